/*
 * Shows the wizard's last page, whose single button records a "wizard_completed" button event
 * through EasyTracker and then finishes the hosting activity.
 */
package com.belroria.ui.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.utils.FontUtils;

import belroria.mywifi.R;

/**
 * Class for wizard completed screen.
 */

public class WizardCompletedScreen extends Fragment {

    private EasyTracker mEasyTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is fetched once in onCreate so the click listener can reuse it.
        mEasyTracker = EasyTracker.getInstance(getActivity());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wizard_completed_screen, container, false);
        Button completedButton = (Button) v.findViewById(R.id.wizard_completed);
        completedButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event uses category "button", action "wizard_completed", an empty label and
                // a null value.
                mEasyTracker.send(MapBuilder.createEvent("button", "wizard_completed",
                        "", null).build());
                // Finishing the activity closes the whole wizard, not just this page.
                getActivity().finish();
            }
        });

        FontUtils.setRobotoFont(getActivity(), v);
        return v;
    }
}
