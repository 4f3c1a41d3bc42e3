/*
 * First wizard page: pressing start sends an analytics event, then picks the next page from the
 * router model stored in preferences. VDSL-capable models go to ADSL/VDSL selection, WLM7600 goes
 * straight to country/ISP, and others go to auto/manual. The tracker is fetched in onCreate, which
 * runs before onCreateView, so it is ready when the button is pressed.
 */
package com.belroria.ui.wizard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.ui.WizardScreen;
import com.belroria.utils.FontUtils;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

public class WizardIntroScreen extends Fragment {

	
	private EasyTracker mEasyTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mEasyTracker = EasyTracker.getInstance(getActivity());
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_wizard_intro_screen, container, false);

        // The button that starts the wizard
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Button wizardStartButton = (Button) fragmentView.findViewById(R.id.wizard_start);
        wizardStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Track button "wizard_start"
				mEasyTracker.send(MapBuilder
	        		    .createEvent("button",     // Category
	        		                 "wizard_start",  // Action
	        		                 "",  // Label
	        		                 null)  // Value
	        		    .build()
	        		);
				
				// Read at click time rather than at view creation, so the model current when the
				// button is pressed is used.
				String modelName = sp.getString("ModelName", "");
				
				// The VDSL check comes first, so a VDSL-capable model goes to ADSL/VDSL selection
				// whatever else it is.
				if(Utils.isVdslSupported(modelName)){
					
					// Go to ADSL/VDSL selection screen
					((WizardScreen)getActivity()).getViewPager().setCurrentItem(WizardPageFragmentAdapter.SCREEN_ADSL_VDSL_SELECTION, false);
					
				} else{
					
					boolean isWlm7600 = Utils.isWlm7600(modelName);
					
					// The 7600 jump is instant, while the auto/manual jump in the else branch
					// passes true to scroll smoothly.
					if(isWlm7600){
						
						// Go to country/ISP screen
						((WizardScreen)getActivity()).getViewPager().setCurrentItem(WizardPageFragmentAdapter.SCREEN_COUNTRY_ISP_SELECTION, false);
						
					} else {
					
						// Go to auto-manual screen
						((WizardScreen)getActivity()).getViewPager().setCurrentItem(WizardPageFragmentAdapter.SCREEN_AUTO_MANUAL_SELECTION, true);						
					}
				}
			}
		});
		
		// Apply Roboto font
		FontUtils.setRobotoFont(getActivity(), fragmentView);
		
		return fragmentView;
	}
}
