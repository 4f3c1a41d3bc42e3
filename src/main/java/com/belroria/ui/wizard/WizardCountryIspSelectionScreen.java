/*
 * Wizard page where the user picks a country and an ISP, and may add a username, password and
 * encapsulation, then passes the choice to the hosting activity. onCreateView reads the stored
 * model name and wires the spinners and buttons. After 200 ms it starts a background finder whose
 * reply reaches mCountryIspHandler, which parses it into mMap; that feeds fillCountrySpinner,
 * whose selection drives fillISPSpinner, whose selection sets mSelectedIspConfig. onAttach must
 * have set mCallback before the next button is pressed, and showAutoFailedTable only matters if it
 * is called before the view is built.
 */
package com.belroria.ui.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.google.common.collect.Multimap;
import com.belroria.Log;
import com.belroria.invocation.m7600.WizardCountryISPFinder_m7600;
import com.belroria.invocation.noapi.WizardCountryISPFinder;
import com.belroria.ui.WizardScreen;
import com.belroria.ui.model.IspConfig;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.FontUtils;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import belroria.mywifi.R;

public class WizardCountryIspSelectionScreen extends Fragment{

	/**
	 * Config whose ISP name matched the ISP spinner's selection, or null until one matches; for
	 * WLM2600/3600 it is replaced on submit by an ADSL copy carrying mEncap.
	 */
	protected IspConfig mSelectedIspConfig;

	
	private static final String LOG_PREFIX = WizardCountryIspSelectionScreen.class.getSimpleName() + " -> ";

	private View mIspConnectionTypeFieldContainer;
	private View mEncapsulationFieldContainer;

	private Spinner mIspConnectionTypeField;
	private Spinner mEncapsulationField;

	/**
	 * Built by updateEncap from the connection type and encapsulation spinners joined by one
	 * space, e.g. "A" and "B" give "A B"; it is only read on submit for WLM2600/3600.
	 */
	private String mEncap;
	
	private TableLayout mAuthTable;

	/**
	 * Both model flags are set once in onCreateView from the ModelName preference. They choose the
	 * finder and parser, the back target, and whether the credential and encapsulation fields
	 * show.
	 */
	private boolean mIsWlm7600;
	
	private boolean mIsWlm2600Or3600;

	private AlertDialog mInvalidArgsDialog;

	// Helper handler for the UI thread class
	private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());

	// Callback for when the configuration is submitted
	private OnConfigurationSubmittedListener mCallback;

	// Maps each country found by the background task to its ISP configurations
	private Multimap<String, IspConfig> mMap;

	private Spinner mCountrySpinner;

	private Spinner mIspSpinner;

	private EditText mUsernameField;

	private EditText mPasswordField;

	/**
	 * Created with the no-argument Handler constructor in onCreateView, so it is bound to the main
	 * thread's looper and delivers the finder's reply there.
	 */
	private Handler mCountryIspHandler;

	/**
	 * Read only once, in onCreateView, to decide whether the auto-failed table is shown.
	 */
	private boolean mIsShowAutoFailed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_wizard_country_isp_screen, container, false);
        
        // Missing model name defaults to an empty string.
        String modelName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("ModelName", "");
        
        mIsWlm7600 = Utils.isWlm7600(modelName);
        mIsWlm2600Or3600 = Utils.isWlm2600(modelName) || Utils.isWlm3600(modelName);
        
        TableLayout tableAutoFailed = (TableLayout) fragmentView.findViewById(R.id.wizard_auto_failed_table);
        
        mAuthTable = (TableLayout) fragmentView.findViewById(R.id.wizard_auth);
        
        // The country selector
        mCountrySpinner = (Spinner)fragmentView.findViewById(R.id.country_spinner);
        
        // The ISP selector
        mIspSpinner = (Spinner)fragmentView.findViewById(R.id.isp_spinner);
        
        // The username and password editText
        mUsernameField = (EditText)fragmentView.findViewById(R.id.wizard_username);
        mPasswordField = (EditText)fragmentView.findViewById(R.id.wizard_password);
        
        // The error dialog
        mInvalidArgsDialog = AlertDialogFactory.getInstanceOf_invalidArgsDialog(getActivity());

        // The button that takes to the previous wizard page
        Button prevButton = (Button) fragmentView.findViewById(R.id.wizard_country_prev);
		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Mirrors the forward path in WizardIntroScreen, where WLM7600 models skip the
				// auto/manual screen, so back must skip it too.
				if(mIsWlm7600){
					// Go back to the intro screen
					((WizardScreen)getActivity()).getViewPager().setCurrentItem(WizardPageFragmentAdapter.SCREEN_INTRO, false);
					
				} else {
					// Go back to the auto/manual screen
					((WizardScreen)getActivity()).getViewPager().setCurrentItem(WizardPageFragmentAdapter.SCREEN_AUTO_MANUAL_SELECTION, false);
				}
			}
		});
		
		// The button that submits the configuration
        Button nextButton = (Button) fragmentView.findViewById(R.id.wizard_country_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// isShown is true only if the auth table and all its ancestors are visible, so
				// this chooses between the callback overload with credentials and the one without.
				if (mAuthTable.isShown()){
					
					// Authentication fields are shown, check login info
					
					if (!StringUtils.isBlank(mUsernameField.getText().toString()) && 
						!StringUtils.isBlank(mPasswordField.getText().toString())){
						
						// Initialize encapsulation settings
						if(mIsWlm2600Or3600){
							// mEncap is refreshed from the spinners first. The config is then
							// rebuilt keeping ISP, VPI and VCI but with the new encapsulation,
							// overwriting the field, so a second submit rebuilds from the earlier
							// copy.
							updateEncap();
							if (mSelectedIspConfig != null) {
								mSelectedIspConfig = IspConfig.createAdsl(mSelectedIspConfig.mIsp, mSelectedIspConfig.mVpi, mSelectedIspConfig.mVci, mEncap);
							}
						}

						// mSelectedIspConfig may still be null here if no ISP entry matched the
						// selection.
						mCallback.onConfigurationSubmitted((String) mCountrySpinner.getSelectedItem(), mSelectedIspConfig, mUsernameField.getText().toString(), mPasswordField.getText().toString());
												
					} else {
						
						// Show error dialog
						mInvalidArgsDialog.setMessage(getResources().getString(R.string.NoUsernameOrPassword));
						Utils.showDialog(getActivity(), mInvalidArgsDialog);
					}
					
				} else {

					// Auth table hidden: the choice is submitted without credentials.
					mCallback.onConfigurationSubmitted((String) mCountrySpinner.getSelectedItem(), mSelectedIspConfig);
					
				}
			}
		});

		// Update the ISP settings when the user selects a different ISP   		 	 	        
        mIspSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String selectedISPStr = (String) mIspSpinner.getSelectedItem();				
				// Before the finder replies there is no data, so the selection is ignored and the
				// auth table keeps its state.
				if (mMap == null) return;

				// Reset before the scan so that an auth requirement from the previously chosen ISP
				// does not linger.
				mAuthTable.setVisibility(mIsWlm2600Or3600 ? View.VISIBLE : View.GONE);
				
				// There is no break: if several configs share the ISP name, the last one wins, and
				// the table stays visible if any match required auth.
				for(IspConfig ic : mMap.get((String) mCountrySpinner.getSelectedItem())){
						
					if (ic.mIsp.equals(selectedISPStr)){
							
						mSelectedIspConfig = ic;
						
						if (ic.isAuthRequired() || mIsWlm2600Or3600)
						{
							mAuthTable.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        // Update the ISP settings when the user selects a different Country 	 	        
        mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				String selectedCountry = (String) mCountrySpinner.getSelectedItem();
				
				fillISPSpinner(selectedCountry);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        // Prepare handler to handle the results of the background search
        mCountryIspHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				        				
				// Each reply replaces mMap as a whole, using the parser that matches the model.
				String response = msg.getData().getString("RESPONSEBODY");

				if (mIsWlm7600){
					mMap = Utils.parseISPList_m7600(response);
				} else {
					mMap = Utils.parseISPList(response);	
				}
				
				logMap(mMap);
				// Rebuilds the country list and selects the locale's country, which feeds the
				// country listener and so the ISP list.
				fillCountrySpinner(mMap);
				
			}
		};
		

		// Show authentication fields for wlm2600/3600
		mAuthTable.setVisibility(mIsWlm2600Or3600 ? View.VISIBLE : View.GONE);
		
	   	// Show ADSL_VDSL_AUTO_FAILED_TABLE
		if(mIsShowAutoFailed){
			
			// Only reached when showAutoFailedTable was called before this view was created.
			tableAutoFailed.setVisibility(View.VISIBLE);			
		}

        // Apply Roboto font
 		FontUtils.setRobotoFont(getActivity(), fragmentView);
		        
        // Load ISP settings
        mUiThreadHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// If creating or starting the finder throws, the error is only logged; mMap stays
				// null and both spinners stay empty.
				try {
					Log.d(LOG_PREFIX + "loadISPSettings");
					
					
					if(mIsWlm7600){
						new WizardCountryISPFinder_m7600(mCountryIspHandler, getActivity()).execute(true);
					} else {
						new WizardCountryISPFinder(mCountryIspHandler, getActivity()).execute(true);	
					}
					
				} catch (Exception e) {
					
					Log.e(e);
				}
			}
		}, 200);
        
        // Init wlm2600/3600 fields
        mIspConnectionTypeFieldContainer = fragmentView.findViewById(R.id.wizard_isp_connection_type_field_container);
        mEncapsulationFieldContainer = fragmentView.findViewById(R.id.wizard_encapsulation_field_container);
        mIspConnectionTypeField = (Spinner) fragmentView.findViewById(R.id.wizard_isp_connection_type_field);
        mEncapsulationField = (Spinner) fragmentView.findViewById(R.id.wizard_encapsulation_field);
        
        // Both encapsulation spinners rebuild mEncap on every change, so a submit uses their
        // latest values.
        mIspConnectionTypeField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
				updateEncap();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        mEncapsulationField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				updateEncap();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        });

        return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Check if we have to enable the additional wlm2600/3600 settings
		
		if (mIsWlm2600Or3600) {
		
			// Init encap layout
			showEncapFields();
			// onResume runs after onCreateView, so the encapsulation views exist. Calling
			// updateEncap here seeds mEncap even if no spinner event fires.
			updateEncap();
		} else{

			hideEncapFields();
		}
	}
	
	/**
	 * Lists the ISP names stored for the country, sorted case-insensitively (e.g. "beta", "Alpha"
	 * becomes "Alpha", "beta"). A Guava Multimap gives an empty collection for an unknown key, so
	 * that case yields an empty spinner.
	 */
	private void fillISPSpinner(String selectedCountry) {

		if (mMap != null){
			
			// Retrieve ISP list from IspConfig list
			Object[] ispArray = mMap.get(selectedCountry).toArray();
			ArrayList<String> ispList = new ArrayList<String>();
			for(Object o : ispArray){
				ispList.add(((IspConfig)o).mIsp);
			}
			Collections.sort(ispList, String.CASE_INSENSITIVE_ORDER);
			
			// Fill ISP spinner
			ArrayAdapter<String> ispList_ArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_isp, ispList);
			mIspSpinner.setAdapter(ispList_ArrayAdapter);
		}
	}

	/**
	 * Returns early if there is no data or the fragment is detached, since the adapter needs the
	 * activity. Otherwise it sorts the country keys case-insensitively and selects the first entry
	 * that matches the device locale's display country. Five fixed pairs cover names written
	 * differently (display "Italia" picks the entry containing "Italy"); any other country matches
	 * by substring. With no match, position 0, the first country alphabetically, is selected.
	 */
	private void fillCountrySpinner(Multimap<String, IspConfig> map) {
		
		if (map == null||
			getActivity() == null){
			
			return;		
		}
		
		// Get the keys of the map, which are the country names
		Set<String> keys = map.keySet();
		Object[] array = keys.toArray();
		ArrayList<String> keys_array = new ArrayList<String>();
		for(Object key : array){
			keys_array.add(key.toString());
		}
		java.util.Collections.sort(keys_array, String.CASE_INSENSITIVE_ORDER);
		
		// Fill country spinner
		ArrayAdapter<String> country_spinner_ArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, keys_array);
		mCountrySpinner.setAdapter(country_spinner_ArrayAdapter);
		
		
		// Select the current locale country in the spinner
		String locale = getResources().getConfiguration().locale.getDisplayCountry();
		int position = 0;
		
		Log.d(LOG_PREFIX + "SEARCHING COUNTRY: " + locale);
		
		for(int i = 0; i < country_spinner_ArrayAdapter.getCount(); i++){
			
			String country = country_spinner_ArrayAdapter.getItem(i);
			
			if(locale.contains("United Kingdom") && country.contains("UK")){
				position = i;
				break;
			
			} else if(locale.contains("Italia") && country.contains("Italy")){
				position = i;				
				break;
				
			} else if(locale.contains("Deutschland") && country.contains("Germany")){
				position = i;				
				break;
				
			} else if(locale.contains("Nederland") && country.contains("Netherlands")){
				position = i;				
				break;
				
			} else if(locale.contains("Espa") && country.contains("Spain")){
				position = i;				
				break;
				
			} else {
				
				if (country.contains(locale)){
					position = i;
					break;
				}	
			}
		}
		
		Log.d(LOG_PREFIX + "COUNTRY FOUND IN POSITION " + position);
		
		// Select right country item
		mCountrySpinner.setSelection(position);
	}
	
	/**
	 * Writes every country/ISP pair with VPI, VCI and encapsulation to the debug log, or "<null>"
	 * when parsing gave no map.
	 */
	private void logMap(Multimap<String, IspConfig> map){
		
		Log.d(LOG_PREFIX + "READING MAP -------------------");
		
		if (map == null){
			
			Log.d(LOG_PREFIX + "<null>");
			Log.d(LOG_PREFIX + "END READING MAP -------------------");
			return;
		}
		
		for(Iterator<Map.Entry<String, IspConfig>> i = map.entries().iterator(); i.hasNext(); ){
			
			Map.Entry<String, IspConfig> e = i.next();
			String s = e.getKey() + ": " + e.getValue().mIsp + " " + e.getValue().mVpi + " " + e.getValue().mVci + " " + e.getValue().mEncap;
			Log.d(LOG_PREFIX + s);
		}
		
		Log.d(LOG_PREFIX + "END READING MAP -------------------");
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The activity must implement OnConfigurationSubmittedListener. Otherwise attaching
			// fails with a message naming the activity.
			mCallback = (OnConfigurationSubmittedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnConfigurationSubmittedListener");
		}
	}
	
	/**
	 * Only sets the flag; it has an effect only if called before onCreateView builds the view.
	 */
	public void showAutoFailedTable(){
		
		mIsShowAutoFailed = true;
	}
	
	/**
	 * A blank connection type becomes empty, and the encapsulation is appended after a space only
	 * when not blank (per StringUtils.isBlank). So type "X" with blank encapsulation gives "X",
	 * and blank type with "Y" gives " Y".
	 */
	protected void updateEncap(){

		String ispConnectionType = (String) mIspConnectionTypeField.getSelectedItem();
		String encapsulation = (String) mEncapsulationField.getSelectedItem();
		
		if(StringUtils.isBlank(ispConnectionType)) ispConnectionType = "";
		mEncap = ispConnectionType;
		mEncap += StringUtils.isBlank(encapsulation) ? "" : " " + encapsulation;
	}

	protected void showEncapFields() {
		
		mIspConnectionTypeFieldContainer.setVisibility(View.VISIBLE);
		mEncapsulationFieldContainer.setVisibility(View.VISIBLE);
		mIspConnectionTypeField.setEnabled(true);
		mEncapsulationField.setEnabled(true);
	}
	
	/**
	 * Hidden spinners are also disabled, so they cannot be changed while out of view.
	 */
	protected void hideEncapFields() {
		
		mIspConnectionTypeFieldContainer.setVisibility(View.GONE);
		mEncapsulationFieldContainer.setVisibility(View.GONE);
		mIspConnectionTypeField.setEnabled(false);
		mEncapsulationField.setEnabled(false);
	}
}
