package com.belroria.ui.expert;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import com.belroria.Log;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.ui.common.SafeStopFragment;
import java.util.HashMap;

import belroria.mywifi.R;

/**
 * Expert screen for the 2.4 GHz and 5 GHz radios and their guest networks. Every on/off setting
 * pairs a Switch with a green "On" or red "Off" label.
 */
public class ExpertWiFiSelectionScreen extends SafeStopFragment
{
	private static final String LOG_PREFIX = ExpertWiFiSelectionScreen.class.getSimpleName() + " -> ";
	
	private boolean mIsDualBand;

	private String mHost;
	
	private Spinner mWifi_2_4_encryptionTypeSpinner;
	private Spinner mWifi_2_4_channelWidthSpinner;
	private Spinner mWifi_2_4_modeSpinner, mWifi_2_4_channelSpinner, mWifi_2_4_authenticationTypeSpinner;
	private Spinner wifi_2_4_guest_channel_width_spinner;
	private Spinner wifi_2_4_guest_channel_spinner;
	private Spinner wifi_2_4_guest_encryption_type_spinner;
	private Spinner wifi_2_4_guest_authentication_type_spinner;
	private Spinner wifi_2_4_guest_mode_spinner;
	
	private Spinner wifi_5_encryption_type_spinner;
	private Spinner wifi_5_channel_width_spinner;
	private Spinner wifi_5_channel_spinner;
	private Spinner wifi_5_mode_spinner;
	private Spinner wifi_5_authentication_type_spinner;
	private Spinner wifi_5_guest_channel_width_spinner;
	private Spinner wifi_5_guest_channel_spinner;
	private Spinner wifi_5_guest_encryption_type_spinner;
	private Spinner wifi_5_guest_authentication_type_spinner;
	private Spinner wifi_5_guest_mode_spinner;
	
	private Switch wifi_5_status_switch;
	private Switch wifi_5_broadcast_ssid_switch;
	private Switch wifi_5_authentication_status_switch;
	
	private Switch wifi_2_4_broadcast_ssid_switch;
	private Switch wifi_2_4_guest_broadcast_ssid_switch;
	
	private Switch wifi_5_guest_broadcast_ssid_switch;
	
	private TextView mWifi_5_status;
	private TextView mWifi_2_4_broadcastSsid;
	private TextView mWifi_5_broadcastSsid;
	private TextView mWifi_2_4_guestBroadcastSsid;
	private TextView mWifi_5_guestBroadcastSsid;
	
	private SharedPreferences mPreferences;
	
	/**
	 * Its items are channel numbers as strings; both 5 GHz channel spinners are positioned through
	 * it.
	 */
	private ArrayAdapter<String> mChannelsAdapter_5;

	private TableRow mWifiTableRow1, mWifiTableRow11;
	private TableRow mWifiTableRow21, mWifiTableRow22, mWifiTableRow23, mWifiTableRow24, mWifiTableRow25
		, mWifiTableRow26, mWifiTableRow27, mWifiTableRow28, mWifiTableRow29, mWifiTableRow30;
	private TableRow mRow3, mRow4, mWifiTableRow23bis, mWifiTableRow31;
	
	private Handler mGetWlanHandler0, mIsDualBandHandler;
	
	/**
	 * Keeps the label text, its colour and the switch in step. setChecked notifies any
	 * checked-change listener when the state changes.
	 */
	protected void set_wifi_5_status(boolean status)
	{
		if (status)
		{
			mWifi_5_status.setText(mResources.getString(R.string.On));
			wifi_5_status_switch.setChecked(true);
			mWifi_5_status.setTextColor(mResources.getColor(R.color.green));
			
			mWifiTableRow23bis.setVisibility(View.VISIBLE);
			mWifiTableRow23.setVisibility(View.VISIBLE);
			mWifiTableRow24.setVisibility(View.VISIBLE);
			mWifiTableRow25.setVisibility(View.VISIBLE);
			mWifiTableRow26.setVisibility(View.VISIBLE);
			mWifiTableRow27.setVisibility(View.VISIBLE);
			mWifiTableRow28.setVisibility(View.VISIBLE);
			mWifiTableRow29.setVisibility(View.VISIBLE);
			mWifiTableRow30.setVisibility(View.VISIBLE);
			
			// Rows under the authentication switch are re-evaluated each time the band is turned
			// on, so they match the switch instead of staying fully visible.
			set_wifi_5_authentication_status(wifi_5_authentication_status_switch.isChecked());
		}
		else
		{
			mWifi_5_status.setText(mResources.getString(R.string.Off));
			wifi_5_status_switch.setChecked(false);
			mWifi_5_status.setTextColor(mResources.getColor(R.color.red));
			
			mWifiTableRow23bis.setVisibility(View.GONE);
			mWifiTableRow23.setVisibility(View.GONE);
			mWifiTableRow24.setVisibility(View.GONE);
			mWifiTableRow25.setVisibility(View.GONE);
			mWifiTableRow26.setVisibility(View.GONE);
			mWifiTableRow27.setVisibility(View.GONE);
			mWifiTableRow28.setVisibility(View.GONE);
			mWifiTableRow29.setVisibility(View.GONE);
			mWifiTableRow30.setVisibility(View.GONE);
		}
		// The band's switch rows stay visible in both states, so the band can be turned back on.
		mWifiTableRow21.setVisibility(View.VISIBLE);
		mWifiTableRow22.setVisibility(View.VISIBLE);
	}	
	
	protected void set_wifi_2_4_broadcast_ssid_status(boolean status)
	{
		if (status)
		{
			mWifi_2_4_broadcastSsid.setText(mResources.getString(R.string.On));
			wifi_2_4_broadcast_ssid_switch.setChecked(true);
			mWifi_2_4_broadcastSsid.setTextColor(mResources.getColor(R.color.green));
		}
		else
		{
			mWifi_2_4_broadcastSsid.setText(mResources.getString(R.string.Off));
			wifi_2_4_broadcast_ssid_switch.setChecked(false);
			mWifi_2_4_broadcastSsid.setTextColor(mResources.getColor(R.color.red));
		}
	}
	
	protected void set_wifi_5_broadcast_ssid_status(boolean status)
	{
		if (status)
		{
			mWifi_5_broadcastSsid.setText(mResources.getString(R.string.On));
			wifi_5_broadcast_ssid_switch.setChecked(true);
			mWifi_5_broadcastSsid.setTextColor(mResources.getColor(R.color.green));
		}
		else
		{
			mWifi_5_broadcastSsid.setText(mResources.getString(R.string.Off));
			wifi_5_broadcast_ssid_switch.setChecked(false);
			mWifi_5_broadcastSsid.setTextColor(mResources.getColor(R.color.red));
		}
	}
	
	protected void set_wifi_2_4_guest_broadcast_ssid_status(boolean status)
	{
		if (status)
		{
			mWifi_2_4_guestBroadcastSsid.setText(mResources.getString(R.string.On));
			wifi_2_4_guest_broadcast_ssid_switch.setChecked(true);
			mWifi_2_4_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.green));
		}
		else
		{
			mWifi_2_4_guestBroadcastSsid.setText(mResources.getString(R.string.Off));
			wifi_2_4_guest_broadcast_ssid_switch.setChecked(false);
			mWifi_2_4_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.red));
		}
	}
	
	protected void set_wifi_5_guest_broadcast_ssid_status(boolean status)
	{
		if (status)
		{
			mWifi_5_guestBroadcastSsid.setText(mResources.getString(R.string.On));
			wifi_5_guest_broadcast_ssid_switch.setChecked(true);
			mWifi_5_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.green));
		}
		else
		{
			mWifi_5_guestBroadcastSsid.setText(mResources.getString(R.string.Off));
			wifi_5_guest_broadcast_ssid_switch.setChecked(false);
			mWifi_5_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.red));
		}
	}
	
	private void restoreSpinnersState()
	{
		try
		{
			// Each block runs only if its section's first row is on screen. isShown also needs
			// every ancestor to be visible, so hidden sections keep their current selections.
			if(mWifiTableRow1.isShown())
			{
					mWifi_2_4_modeSpinner.setSelection(mPreferences.getInt("wifi_2_4_mode_spinner", 0));
					// Only this spinner defaults to index 1; every other spinner defaults to 0.
					mWifi_2_4_channelWidthSpinner.setSelection(mPreferences.getInt("wifi_2_4_channel_width_spinner", 1));
					mWifi_2_4_channelSpinner.setSelection(mPreferences.getInt("wifi_2_4_channel_spinner", 0));
					mWifi_2_4_authenticationTypeSpinner.setSelection(mPreferences.getInt("wifi_2_4_authentication_type_spinner", 0));
		
					if(Log.isDebug())
						Log.d(LOG_PREFIX + "RETRIEVED, encryptionIndex (wifi_2_4_encryption_type_spinner): " + mPreferences.getInt("wifi_2_4_encryption_type_spinner", 333));
					mWifi_2_4_encryptionTypeSpinner.setSelection(mPreferences.getInt("wifi_2_4_encryption_type_spinner", 0));
			}
			
			if(mWifiTableRow11.isShown())
			{
				//Guest spinners
				wifi_2_4_guest_mode_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_mode_spinner", 0));
				wifi_2_4_guest_channel_width_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_channel_width_spinner", 0));
				wifi_2_4_guest_channel_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_channel_spinner", 0));
				wifi_2_4_guest_authentication_type_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_authentication_type_spinner", 0));
				wifi_2_4_guest_encryption_type_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_encryption_type_spinner", 0));
			}
			if(mWifiTableRow21.isShown())
			{
				//5GHz spinners
				wifi_5_mode_spinner.setSelection(mPreferences.getInt("wifi_5_mode_spinner", 0));
				wifi_5_channel_width_spinner.setSelection(mPreferences.getInt("wifi_5_channel_width_spinner", 0));
				// The stored value is a channel number, not a list index, so it is turned into its
				// string and looked up in the adapter. For example, a stored 36 selects the row
				// whose text is "36". A number the adapter lacks gives getPosition -1.
				wifi_5_channel_spinner.setSelection(mChannelsAdapter_5.getPosition(""+mPreferences.getInt("wifi_5_channel_spinner", 0)));
				wifi_5_authentication_type_spinner.setSelection(mPreferences.getInt("wifi_5_authentication_type_spinner", 0));
				
				if(Log.isDebug())
					Log.d(LOG_PREFIX + "RETRIEVED, encryptionIndex (wifi_5_encryption_type_spinner): " + mPreferences.getInt("wifi_5_encryption_type_spinner", 333));
				wifi_5_encryption_type_spinner.setSelection(mPreferences.getInt("wifi_5_encryption_type_spinner", 0));
			}
			if(mWifiTableRow31.isShown())
			{
				//Guest spinners
				wifi_5_guest_mode_spinner.setSelection(mPreferences.getInt("wifi_5_guest_mode_spinner", 0));
				wifi_5_guest_channel_width_spinner.setSelection(mPreferences.getInt("wifi_5_guest_channel_width_spinner", 0));
				wifi_5_guest_channel_spinner.setSelection(mChannelsAdapter_5.getPosition(""+mPreferences.getInt("wifi_5_guest_channel_spinner", 0)));
				wifi_5_guest_authentication_type_spinner.setSelection(mPreferences.getInt("wifi_5_guest_authentication_type_spinner", 0));
				wifi_5_guest_encryption_type_spinner.setSelection(mPreferences.getInt("wifi_5_guest_encryption_type_spinner", 0));
			}
		}
		catch (Exception e)
		{
			Log.e(e);
		}
	}

	private void restoreSwitchesState()
	{
		try
		{
			if(mWifiTableRow1.isShown())
			{
				set_wifi_2_4_status(mPreferences.getBoolean("wifi_2_4_status", true));
				// The broadcast-SSID keys carry a "set_" prefix that the status and authentication
				// keys lack. Reads must use these exact strings.
				set_wifi_2_4_broadcast_ssid_status(mPreferences.getBoolean("set_wifi_2_4_broadcast_ssid_status", true));
				set_wifi_2_4_authentication_status(mPreferences.getBoolean("wifi_2_4_authentication_status", false));
			}
			
			if(mWifiTableRow11.isShown())
			{
				set_wifi_2_4_guest_status(mPreferences.getBoolean("wifi_2_4_guest_status", true));
				set_wifi_2_4_guest_broadcast_ssid_status(mPreferences.getBoolean("set_wifi_2_4_guest_broadcast_ssid_status", true));
				set_wifi_2_4_guest_authentication_status(mPreferences.getBoolean("wifi_2_4_guest_authentication_status", false));
			}
			
			if(mWifiTableRow21.isShown())
			{
				set_wifi_5_status(mPreferences.getBoolean("wifi_5_status", true));
				set_wifi_5_broadcast_ssid_status(mPreferences.getBoolean("set_wifi_5_broadcast_ssid_status", true));
				// set_wifi_5_status may already have applied the switch's current authentication
				// state. This call then applies the stored one.
				set_wifi_5_authentication_status(mPreferences.getBoolean("wifi_5_authentication_status", false));
			}

			if(mWifiTableRow31.isShown())
			{
				set_wifi_5_guest_status(mPreferences.getBoolean("wifi_5_guest_status", true));
				set_wifi_5_guest_broadcast_ssid_status(mPreferences.getBoolean("set_wifi_5_guest_broadcast_ssid_status", true));
				set_wifi_5_guest_authentication_status(mPreferences.getBoolean("wifi_5_guest_authentication_status", false));
			}
		}
		catch (Exception e)
		{
			Log.e(e);
		}
	}
	
	@Override
	protected void startQueries()
	{
		// GetWLanRadios -- sends the single get requests to the device
		HttpHandlerThread thread = new HttpHandlerThread(mHost, "GetWLanRadios", null, mGetWlanHandler0);
		thread.start(); 		
		
		// This map is final so the delayed Runnable can capture it.
		final HashMap<String, String> requestArgs_5_GHZ = new HashMap<String, String>();
		requestArgs_5_GHZ.put("RadioID", "5GHZ");
		requestArgs_5_GHZ.put("SSIDID", "3");
		
		// Send the request after 800ms
		Handler firstQueryHandler = new Handler();
		firstQueryHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The 5 GHz settings reply goes to mIsDualBandHandler, not to mGetWlanHandler0,
				// which takes the radio list.
				HttpHandlerThread thread = new HttpHandlerThread(mHost, "GetWLanRadioSettings", requestArgs_5_GHZ, mIsDualBandHandler);
				thread.start(); 
			}
		}, 800);
	}
	
	@Override
	protected void updateUI()
	{
		// Rows 3 and 4 are only ever shown here, never hidden, so a later false value leaves them
		// visible.
		if (mIsDualBand)
		{
			mRow3.setVisibility(View.VISIBLE);
			mRow4.setVisibility(View.VISIBLE);
		}
	}
	
}
