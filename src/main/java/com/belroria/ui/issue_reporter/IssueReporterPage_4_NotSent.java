/*
 * Inflates the issue reporter's "not sent" page and wires its single button to finish the hosting
 * activity. The layout's fonts are then switched through FontUtils before the view is returned.
 */
package com.belroria.ui.issue_reporter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belroria.utils.FontUtils;

import belroria.mywifi.R;

public class IssueReporterPage_4_NotSent extends Fragment {
    private static final String TAG = "IssueReporterPage_0 -->";
    private Button back_to_the_app;
    private View myFragmentView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restore.
     */
    public IssueReporterPage_4_NotSent() {
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.fragment_issue_reporter_screen_4_not_sent, container, false);

        back_to_the_app = (Button) myFragmentView.findViewById(R.id.back_to_the_app);
        back_to_the_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity closes the whole reporter flow, not just this page,
                // because every page lives inside that activity's pager.
                getActivity().finish();
            }
        });

        FontUtils.setRobotoFont(getActivity(), myFragmentView);
        return myFragmentView;
    }
}
