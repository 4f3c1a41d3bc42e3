/*
 * Lets the user choose between the router IP address that NetworkInfoFinder detects and one typed
 * in by hand, and stores that choice. The screen opens read-only. Edit unlocks the switch and the
 * text field, Cancel puts back the last snapshot, and Save writes the choice to the activity's
 * preferences. After a save, a spinner that cannot be dismissed is shown while a ProgressThread
 * reports progress to progressThreadHandler. When the reported total reaches 15 the handler
 * restarts the app. The snapshot fields are refreshed after the screen loads and after each save,
 * so Cancel always returns to the last committed state.
 */
package com.belroria.ui.settings;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.ui.common.BaseActivity;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.AppHandlingUtility;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.ValidatorUtility;

import belroria.mywifi.R;

public class ChangeRouterIPScreen extends BaseActivity implements ScreenTitleAwareScreen {
	
	private final String TAG = ChangeRouterIPScreen.class.getSimpleName() + " -> ";
	
	// Switch to use a manually entered router IP address
	private Switch router_ip_switch;

	// Switch to use a manually entered router IP address (old value)
	private boolean router_ip_switch_old;

	// Edit text box to modify router IP address
	private EditText router_ip_manual;

	// Edit text box to modify router IP address (old value)
	private String router_ip_manual_old;

	// Tell the system to use the manual ip address (global user settings)
	public static String ISROUTERIPMANUAL = "isRouterIPManual";

	// Manual Ip address = value entered by user (global user settings)
	public static String MANUALROUTERIP = "manualRouterIP";
	
	// Button logic
	private Button cancelButton;
	private Button saveButton;
	private Button editButton;
	
	/**
	 * A new dialog is created on each save in myShowDialog. It is shown before the thread starts,
	 * so it already exists when the handler first calls setProgress on it.
	 */
	protected ProgressDialog progressDialog;
	protected ProgressThread progressThread;
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread and may touch
	 * the dialog directly.
	 */
	private Handler progressThreadHandler;
	
	private View logo_go_to_home;	
	private TextView header;
	private TableLayout table_router_ip;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.DefaultTheme);
		setContentView(R.layout.activity_change_router_ip_screen);
		
		// Final because the Save listener captures it to write both preference keys.
		final SharedPreferences sp = getPreferences();
		
		header = (TextView)findViewById(R.id.header);
		updateScreenHeader(header);
		
		getActionBar().hide();
		
		logo_go_to_home = (View)findViewById(R.id.logo_go_to_home);
		logo_go_to_home.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		ImageButton ib = (ImageButton)findViewById(R.id.my_menu);
		ib.setVisibility(View.GONE);

		table_router_ip = (TableLayout) findViewById(R.id.table_router_ip);
		
		saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "Save clicked");
				mEasyTracker.send(MapBuilder
			      .createEvent("button",     // Event category (required)
			                   "save_router_ip",  // Event action (required)
			                   "",   // Event label
			                   null)            // Event value
			      .build());
				// With the switch on, both the flag and the typed address are stored. With it off,
				// only the flag is cleared, and any address stored earlier stays under
				// MANUALROUTERIP.
				if (router_ip_switch.isChecked() == true)
				{
					// Each edit().commit() pair is a separate synchronous write, so the flag is on
					// disk before the address is written.
					sp.edit().putBoolean(ISROUTERIPMANUAL, true).commit();
					String tmp = router_ip_manual.getText().toString();
					sp.edit().putString(MANUALROUTERIP, tmp).commit();
					Log.i(TAG, "##### SETTING NEW ROUTER IP: " +  tmp + " #####");
				}
				else {
					sp.edit().putBoolean(ISROUTERIPMANUAL, false).commit();
					Log.i(TAG, "##### ROUTER IP NOT CHANGED ####");
				}	
				editButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				
				// The snapshot is taken after saving, so a later Cancel restores the saved values
				// rather than the ones from before this edit.
				rememberCurrentValues();
				enableEditing(false);

				// Id 0 is the only case myShowDialog handles; it starts the restart countdown.
				myShowDialog(0);
			}
		});
		
		editButton = (Button) findViewById(R.id.editButton);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				saveButton.setVisibility(View.VISIBLE);
				
				enableEditing(true);
			}
		});
		
		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);

				setPreviousValues();
				enableEditing(false);
			}
		});		

		router_ip_manual = (EditText) findViewById(R.id.router_ip_manual);
		// The hint shows the detected address whenever the field is empty.
		router_ip_manual.setHint(NetworkInfoFinder.getRouterIP(this));
        // Every text change is passed through the TextWatcher that ValidatorUtility supplies.
        router_ip_manual.addTextChangedListener(ValidatorUtility.getIPAddressValidator(this));

        // Get Switch reference
		router_ip_switch = (Switch) findViewById(R.id.router_ip_switch);

 		progressThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getResources();
				int total = msg.getData().getInt("total");
				progressDialog.setProgress(total);
				// Totals below 15 only move the dialog; for example, 14 updates it, and 15 or more
				// marks the thread DONE, restarts the app and closes the dialog.
				if (total >= 15) {
					progressThread.setState(ProgressThread.DONE);				
					AppHandlingUtility.restartApp(ChangeRouterIPScreen.this);
					progressDialog.dismiss();
				}
			}
		};		
				
		// The switch state is read from preferences and defaults to off when nothing has been
		// saved yet.
		router_ip_switch.setChecked(sp.getBoolean(ChangeRouterIPScreen.ISROUTERIPMANUAL, false));
		// The field is filled from NetworkInfoFinder.getRouterIP, not read back from
		// MANUALROUTERIP here.
		router_ip_manual.setText(NetworkInfoFinder.getRouterIP(this));

		// Snapshot the loaded values first, so a Cancel before any save restores exactly what was
		// shown on open.
		rememberCurrentValues();
		enableEditing(false);
    }

    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // set the screen title
        updateScreenTitle(getString(R.string.router_ip_title));
    }
	
	
	/**
	 * Restores the values captured by rememberCurrentValues, undoing any unsaved edits.
	 */
	protected void setPreviousValues() {
		// Restore the remembered values
    	router_ip_manual.setText(router_ip_manual_old);
    	router_ip_switch.setChecked(router_ip_switch_old);		
	}
	
	private void rememberCurrentValues() {
		router_ip_switch_old = router_ip_switch.isChecked();
		router_ip_manual_old = router_ip_manual.getText().toString();
	}
	
	protected void enableEditing(boolean enabled) {
		router_ip_switch.setEnabled(enabled);
		router_ip_manual.setEnabled(enabled);
	}
 	
	private void myShowDialog(int id) 
	{
		switch (id) {
			case 0:
				progressDialog = new ProgressDialog(this);
				// Cancel, touch and key handling are all switched off so the user cannot dismiss
				// the dialog before the app restarts.
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnKeyListener(null);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getResources().getString(R.string.dialog_rebooting_router_ip));
				progressDialog.show();
				// A new thread is started for each save, bound to the handler that reacts to its
				// messages.
				progressThread = new ProgressThread(progressThreadHandler);
				progressThread.start();			
				break;
		}
	}
	
    @Override
	public int getScreenTitleImageResId() {
		return R.drawable.settings;
	}

	@Override
	public int getScreenTitleImageBackgroundColorResIdDefault() {
		return R.color.wifi;
	}

}
