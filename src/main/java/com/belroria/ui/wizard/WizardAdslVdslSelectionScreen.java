/*
 * Offers an ADSL or VDSL choice. Each button sends an analytics event through EasyTracker and then
 * moves the host's ViewPager: ADSL goes to the auto/manual selection page and VDSL to the VDSL
 * settings page, both with animation. The tracker is set in onCreate, and the pager is looked up
 * when the view is created.
 */
package com.belroria.ui.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.ui.WizardScreen;

import belroria.mywifi.R;

public class WizardAdslVdslSelectionScreen extends Fragment {

	private EasyTracker mEasyTracker;
	private Button mBtnAdsl;
	private Button mBtnVdsl;
	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before onCreateView, so the click listeners always find the tracker set.
		mEasyTracker = EasyTracker.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(
				R.layout.fragment_wizard_adsl_vdsl_selection_screen, container,
				false);
		mBtnAdsl = (Button) result.findViewById(R.id.wizard_button_adsl);
		mBtnVdsl = (Button) result.findViewById(R.id.wizard_button_vdsl);

		// The cast requires the host to be a WizardScreen. If the fragment is not attached, the
		// pager stays null and a click only sends its event.
		WizardScreen wizardScreen = (WizardScreen) getActivity();
		if (wizardScreen != null) {
			mViewPager = wizardScreen.getViewPager();
		}

		mBtnAdsl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEasyTracker.send(MapBuilder.createEvent("button", "wizard_adsl", "", null).build());
				if (mViewPager != null) {
					mViewPager.setCurrentItem(WizardPageFragmentAdapter.SCREEN_AUTO_MANUAL_SELECTION, true);
				}
			}
		});
		mBtnVdsl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEasyTracker.send(MapBuilder.createEvent("button", "wizard_vdsl", "", null).build());
				if (mViewPager != null) {
					mViewPager.setCurrentItem(WizardPageFragmentAdapter.SCREEN_VDSL_SETTINGS, true);
				}
			}
		});

		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
