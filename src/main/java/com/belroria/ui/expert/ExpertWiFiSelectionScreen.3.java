package com.belroria.ui.expert;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import com.belroria.ui.common.ProgressDialogFragmentBlocking;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.SafeStopFragment;

import belroria.mywifi.R;

/**
 * Fragment for the expert Wi-Fi settings. Each On/Off setter keeps a switch, its status label and
 * a group of table rows in step, and the status setters hand their nested rows on to the matching
 * authentication setter.
 */
public class ExpertWiFiSelectionScreen extends SafeStopFragment {

	private ProgressThread mProgressThread;
	private Handler mProgressThreadHandler;
	private ProgressDialogFragmentBlocking mSaveDialog;
	
	private Switch wifi_2_4_status_switch;
	private Switch wifi_2_4_authentication_status_switch;
	private Switch wifi_5_authentication_status_switch;
	private Switch wifi_2_4_guest_status_switch;
	private Switch wifi_5_guest_status_switch;
	private Switch wifi_2_4_guest_authentication_status_switch;
	private Switch wifi_5_guest_authentication_status_switch;
	
	private TextView mWifi_2_4_status;
	private TextView mWifi_5_authenticationStatus;
	private TextView mWifi_2_4_authenticationStatus;
	private TextView mWifi_2_4_guestAuthenticationStatus;
	private TextView mWifi_5_guestAuthenticationStatus;
	private TextView mWifi_2_4_guestStatus;
	private TextView mWifi_5_guestStatus;
	
	private TableRow mWifiTableRow1;
	private TableRow mWifiTableRow2;
	private TableRow mWifiTableRow3;
	private TableRow mWifiTableRow3bis;
	private TableRow mWifiTableRow4;
	private TableRow mWifiTableRow5;
	private TableRow mWifiTableRow6;
	private TableRow mWifiTableRow7;
	private TableRow mWifiTableRow8;
	private TableRow mWifiTableRow9;
	private TableRow mWifiTableRow10;
	private TableRow mWifiTableRow11;
	private TableRow mWifiTableRow12;
	private TableRow mWifiTableRow13;
	private TableRow mWifiTableRow13bis;
	private TableRow mWifiTableRow14;
	private TableRow mWifiTableRow15;
	private TableRow mWifiTableRow16;
	private TableRow mWifiTableRow17;
	private TableRow mWifiTableRow18;
	private TableRow mWifiTableRow19;
	private TableRow mWifiTableRow20;
	
	private TableRow mWifiTableRow28;
	private TableRow mWifiTableRow29;
	private TableRow mWifiTableRow30;
	private TableRow mWifiTableRow31;
	private TableRow mWifiTableRow32;
	private TableRow mWifiTableRow33;
	private TableRow mWifiTableRow33bis;
	private TableRow mWifiTableRow34;
	private TableRow mWifiTableRow35;
	private TableRow mWifiTableRow36;
	private TableRow mWifiTableRow37;
	private TableRow mWifiTableRow38;
	private TableRow mWifiTableRow39;
	private TableRow mWifiTableRow40;

	/**
	 * Each call replaces mSaveDialog and mProgressThread, so stopSaveDialog only reaches the most
	 * recent dialog and thread.
	 */
	private void startSaveDialog() {
		
		mSaveDialog = new ProgressDialogFragmentBlocking();
		
		Bundle b = new Bundle();
		b.putInt("TYPE", 0);
		
		mSaveDialog.setArguments(b);
		mSaveDialog.show(getFragmentManager(), "fragment_edit_name");
		
		// The thread is built with whatever mProgressThreadHandler holds at this moment.
		mProgressThread = new ProgressThread(mProgressThreadHandler);
		mProgressThread.start();	
	}
	
	/**
	 * Safe to call before startSaveDialog: both fields start null, so nothing is dismissed or
	 * stopped.
	 */
	@Override
	protected void stopSaveDialog() {
		
		// Close the progress dialog once the work is done
		if (mSaveDialog != null) {
			mSaveDialog.dismiss();
		}

		// Stop the progress thread
		if (mProgressThread != null) {
			mProgressThread.setState(0);
		}
	}

	/**
	 * Rows 18–20 follow only the argument. The guest status switch is not checked, so passing true
	 * while guest is off still shows these rows.
	 */
	protected void set_wifi_2_4_guest_authentication_status(boolean status) {

		if (status) {
			mWifi_2_4_guestAuthenticationStatus.setText(
					mResources.getString(R.string.On));
			wifi_2_4_guest_authentication_status_switch.setChecked(true);
			mWifi_2_4_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow18.setVisibility(View.VISIBLE);
			mWifiTableRow19.setVisibility(View.VISIBLE);
			mWifiTableRow20.setVisibility(View.VISIBLE);
		}else {
			mWifi_2_4_guestAuthenticationStatus.setText(
					mResources.getString(R.string.Off));
			wifi_2_4_guest_authentication_status_switch.setChecked(false);
			mWifi_2_4_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow18.setVisibility(View.GONE);
			mWifiTableRow19.setVisibility(View.GONE);
			mWifiTableRow20.setVisibility(View.GONE);
		}
	}

	protected void set_wifi_5_guest_authentication_status(boolean status) {

		if (status) {
			mWifi_5_guestAuthenticationStatus.setText(
					mResources.getString(R.string.On));
			wifi_5_guest_authentication_status_switch.setChecked(true);
			mWifi_5_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow38.setVisibility(View.VISIBLE);
			mWifiTableRow39.setVisibility(View.VISIBLE);
			mWifiTableRow40.setVisibility(View.VISIBLE);

		}else {
			mWifi_5_guestAuthenticationStatus.setText(
					mResources.getString(R.string.Off));
			wifi_5_guest_authentication_status_switch.setChecked(false);
			mWifi_5_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow38.setVisibility(View.GONE);
			mWifiTableRow39.setVisibility(View.GONE);
			mWifiTableRow40.setVisibility(View.GONE);

		}
	}

	/**
	 * Rows 13bis–20 are hidden together when guest is off. When it is on, they are all shown first
	 * and rows 18–20 are then handed to the guest authentication setter.
	 */
	protected void set_wifi_2_4_guest_status(boolean status) {

		if (status) {
			mWifi_2_4_guestStatus.setText(
					mResources.getString(R.string.On));
			wifi_2_4_guest_status_switch.setChecked(true);
			mWifi_2_4_guestStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow13bis.setVisibility(View.VISIBLE);
			mWifiTableRow13.setVisibility(View.VISIBLE);
			mWifiTableRow14.setVisibility(View.VISIBLE);
			mWifiTableRow15.setVisibility(View.VISIBLE);
			mWifiTableRow16.setVisibility(View.VISIBLE);
			mWifiTableRow17.setVisibility(View.VISIBLE);
			mWifiTableRow18.setVisibility(View.VISIBLE);
			mWifiTableRow19.setVisibility(View.VISIBLE);
			mWifiTableRow20.setVisibility(View.VISIBLE);
			// Must come after the VISIBLE block above. It hides rows 18–20 again when the guest
			// authentication switch is off, so that switch's last state wins.
			set_wifi_2_4_guest_authentication_status(
							wifi_2_4_guest_authentication_status_switch.isChecked());
		}else {
			mWifi_2_4_guestStatus.setText(
					mResources.getString(R.string.Off));
			wifi_2_4_guest_status_switch.setChecked(false);
			mWifi_2_4_guestStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow13bis.setVisibility(View.GONE);
			mWifiTableRow13.setVisibility(View.GONE);
			mWifiTableRow14.setVisibility(View.GONE);
			mWifiTableRow15.setVisibility(View.GONE);
			mWifiTableRow16.setVisibility(View.GONE);
			mWifiTableRow17.setVisibility(View.GONE);
			mWifiTableRow18.setVisibility(View.GONE);
			mWifiTableRow19.setVisibility(View.GONE);
			mWifiTableRow20.setVisibility(View.GONE);
		}
		// Rows 11 and 12 stay visible whatever the status, so the guest switch can still be
		// reached when guest is off.
		mWifiTableRow11.setVisibility(View.VISIBLE);
		mWifiTableRow12.setVisibility(View.VISIBLE);
	}

	/**
	 * Rows 33bis–40 follow the same pattern as the 2_4 guest setter, with rows 38–40 handed to the
	 * 5 guest authentication setter.
	 */
	protected void set_wifi_5_guest_status(boolean status) {

		if (status) {
			mWifi_5_guestStatus.setText(
					mResources.getString(R.string.On));
			wifi_5_guest_status_switch.setChecked(true);
			mWifi_5_guestStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow33bis.setVisibility(View.VISIBLE);
			mWifiTableRow33.setVisibility(View.VISIBLE);
			mWifiTableRow34.setVisibility(View.VISIBLE);
			mWifiTableRow35.setVisibility(View.VISIBLE);
			mWifiTableRow36.setVisibility(View.VISIBLE);
			mWifiTableRow37.setVisibility(View.VISIBLE);
			mWifiTableRow38.setVisibility(View.VISIBLE);
			mWifiTableRow39.setVisibility(View.VISIBLE);
			mWifiTableRow40.setVisibility(View.VISIBLE);
			// Runs after rows 38–40 were made visible, so a guest authentication switch that is
			// off hides them again.
			set_wifi_5_guest_authentication_status(
					wifi_5_guest_authentication_status_switch.isChecked());
		}else {
			mWifi_5_guestStatus.setText(
					mResources.getString(R.string.Off));
			wifi_5_guest_status_switch.setChecked(false);
			mWifi_5_guestStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow33bis.setVisibility(View.GONE);
			mWifiTableRow33.setVisibility(View.GONE);
			mWifiTableRow34.setVisibility(View.GONE);
			mWifiTableRow35.setVisibility(View.GONE);
			mWifiTableRow36.setVisibility(View.GONE);
			mWifiTableRow37.setVisibility(View.GONE);
			mWifiTableRow38.setVisibility(View.GONE);
			mWifiTableRow39.setVisibility(View.GONE);
			mWifiTableRow40.setVisibility(View.GONE);
		}
		// Rows 31 and 32 are always shown, whatever the status.
		mWifiTableRow31.setVisibility(View.VISIBLE);
		mWifiTableRow32.setVisibility(View.VISIBLE);
	}

	/**
	 * Rows 8–10 follow only the argument, not the 2_4 status switch. Calling this directly can
	 * show them while their section is hidden.
	 */
	protected void set_wifi_2_4_authentication_status(boolean status) {

		if (status) {
			mWifi_2_4_authenticationStatus.setText(
					mResources.getString(R.string.On));
			wifi_2_4_authentication_status_switch.setChecked(true);
			mWifi_2_4_authenticationStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow8.setVisibility(View.VISIBLE);
			mWifiTableRow9.setVisibility(View.VISIBLE);
			mWifiTableRow10.setVisibility(View.VISIBLE);
		}else {
			mWifi_2_4_authenticationStatus.setText(
					mResources.getString(R.string.Off));
			wifi_2_4_authentication_status_switch.setChecked(false);
			mWifi_2_4_authenticationStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow8.setVisibility(View.GONE);
			mWifiTableRow9.setVisibility(View.GONE);
			mWifiTableRow10.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows 28–30 follow only the argument, not any band status switch.
	 */
	protected void set_wifi_5_authentication_status(boolean status) {

		if (status) {
			mWifi_5_authenticationStatus.setText(
					mResources.getString(R.string.On));
			wifi_5_authentication_status_switch.setChecked(true);
			mWifi_5_authenticationStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow28.setVisibility(View.VISIBLE);
			mWifiTableRow29.setVisibility(View.VISIBLE);
			mWifiTableRow30.setVisibility(View.VISIBLE);
		}else {
			mWifi_5_authenticationStatus.setText(
					mResources.getString(R.string.Off));
			wifi_5_authentication_status_switch.setChecked(false);
			mWifi_5_authenticationStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow28.setVisibility(View.GONE);
			mWifiTableRow29.setVisibility(View.GONE);
			mWifiTableRow30.setVisibility(View.GONE);
		}
	}

	/**
	 * On shows rows 3bis–10 and then hands rows 8–10 to the authentication setter. Off hides all
	 * of them whatever the authentication switch says.
	 */
	protected void set_wifi_2_4_status(boolean status) {
		
		if (status) {
			mWifi_2_4_status.setText(mResources.getString(R.string.On));
			wifi_2_4_status_switch.setChecked(true);
			mWifi_2_4_status.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow3bis.setVisibility(View.VISIBLE);
			mWifiTableRow3.setVisibility(View.VISIBLE);
			mWifiTableRow4.setVisibility(View.VISIBLE);
			mWifiTableRow5.setVisibility(View.VISIBLE);
			mWifiTableRow6.setVisibility(View.VISIBLE);
			mWifiTableRow7.setVisibility(View.VISIBLE);
			mWifiTableRow8.setVisibility(View.VISIBLE);
			mWifiTableRow9.setVisibility(View.VISIBLE);
			mWifiTableRow10.setVisibility(View.VISIBLE);
			// Order matters: rows 8–10 were just made visible, and this hides them again when the
			// authentication switch is off.
			set_wifi_2_4_authentication_status(
						wifi_2_4_authentication_status_switch.isChecked());
		}else {
			mWifi_2_4_status.setText(mResources.getString(R.string.Off));
			wifi_2_4_status_switch.setChecked(false);
			mWifi_2_4_status.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow3bis.setVisibility(View.GONE);
			mWifiTableRow3.setVisibility(View.GONE);
			mWifiTableRow4.setVisibility(View.GONE);
			mWifiTableRow5.setVisibility(View.GONE);
			mWifiTableRow6.setVisibility(View.GONE);
			mWifiTableRow7.setVisibility(View.GONE);
			mWifiTableRow8.setVisibility(View.GONE);
			mWifiTableRow9.setVisibility(View.GONE);
			mWifiTableRow10.setVisibility(View.GONE);
		}
		// Rows 1 and 2 are shown in both branches, so the band switch stays visible when the band
		// is off.
		mWifiTableRow1.setVisibility(View.VISIBLE);
		mWifiTableRow2.setVisibility(View.VISIBLE);
	}

}
