/*
 * Offers an automatic or manual path. Each button sends an analytics event and then moves the host
 * WizardScreen's pager: the automatic choice goes to the scanning page with animation, and the
 * manual choice goes to country and ISP selection without animation.
 */
package com.belroria.ui.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.ui.WizardScreen;
import com.belroria.utils.FontUtils;

import belroria.mywifi.R;

public class WizardAutoManualSelectionScreen extends Fragment {

	private EasyTracker mEasyTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEasyTracker = EasyTracker.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = inflater.inflate(
				R.layout.fragment_wizard_auto_manulal_selection_screen,
				container, false);

		Button autoButton = (Button) result
				.findViewById(R.id.wizard_button_auto);
		// The host activity is cast and its pager is fetched at click time with no null check, so
		// the host must be an attached WizardScreen when the button is clicked.
		autoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEasyTracker.send(MapBuilder.createEvent("button", "wizard_auto", "", null).build());
				((WizardScreen) getActivity()).getViewPager().setCurrentItem(WizardPageFragmentAdapter.SCREEN_SCANNING,
						true);
			}
		});
		Button manualButton = (Button) result
				.findViewById(R.id.wizard_button_manual);
		manualButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEasyTracker.send(MapBuilder.createEvent("button", "wizard_manual", "", null).build());
				((WizardScreen) getActivity()).getViewPager().setCurrentItem(WizardPageFragmentAdapter.SCREEN_COUNTRY_ISP_SELECTION,
						false);
			}
		});

		// Runs the font helper over the whole inflated view before it is returned.
		FontUtils.setRobotoFont(getActivity(), result);

		return result;
	}
}
