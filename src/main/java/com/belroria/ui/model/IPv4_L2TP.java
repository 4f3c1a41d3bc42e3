/*
 * Drives the L2TP form of an IPv4 WAN settings screen. The constructor looks up each widget in the
 * given view, attaches address validators to the four address fields, and wires the dynamic-IP
 * switch and the connection-type spinner to show or hide table rows. setValues fills the widgets
 * from SharedPreferences and reapplies the row visibility. getArgs turns the current widget state
 * into a request map, and validateArgs returns either a message naming the first missing required
 * field or "OK". The methods share only the widget fields, so getArgs and validateArgs read
 * whatever the user or setValues last left in them.
 */
package com.belroria.ui.model;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;

import com.belroria.utils.StringUtils;
import com.belroria.utils.ValidatorUtility;

import java.util.HashMap;

import belroria.mywifi.R;

public class IPv4_L2TP {

	/**
	 * Kept so validateArgs can resolve its message strings from this view's resources.
	 */
	private View mFragmentView;

	private EditText mUsername, mPassword;
	private EditText mHostname, mIpAddress, mSubnetMask, mL2tpGateway,
			mDefaultGateway, mMtu, mIdleTime, mMacAddress;
	private Switch mIpDynamic, mCloneMac;
	private Spinner mConnectionType;

	public IPv4_L2TP(View myFragmentView) {

		mFragmentView = myFragmentView;

		// Each id must exist in the inflated layout, because findViewById returns null otherwise
		// and the listener setup below would then throw a NullPointerException.
		mIpDynamic = (Switch) myFragmentView
				.findViewById(R.id.ipv4_l2tp_IsIPDynamic);
		mHostname = (EditText) myFragmentView
				.findViewById(R.id.ipv4_l2tp_Hostname);
		mMacAddress = (EditText) myFragmentView
				.findViewById(R.id.ipv4_l2tp_MacAddress);
		mCloneMac = (Switch) myFragmentView
				.findViewById(R.id.ipv4_l2tp_CloneMac);

		mUsername = (EditText) myFragmentView
				.findViewById(R.id.ipv4_l2tp_Username);
		mPassword = (EditText) myFragmentView
				.findViewById(R.id.ipv4_l2tp_Password);
		mIpAddress = (EditText) myFragmentView
				.findViewById(R.id.ipv4_l2tp_IPAddress);
		mSubnetMask = (EditText) myFragmentView
				.findViewById(R.id.ipv4_l2tp_SubnetMask);
		mL2tpGateway = (EditText) myFragmentView
				.findViewById(R.id.ipv4_l2tp_L2TPGateway);
		mDefaultGateway = (EditText) myFragmentView
				.findViewById(R.id.ipv4_l2tp_DefaultGateway);
		mMtu = (EditText) myFragmentView.findViewById(R.id.ipv4_l2tp_MTU);
		mIdleTime = (EditText) myFragmentView
				.findViewById(R.id.ipv4_l2tp_IdleTime);
		mConnectionType = (Spinner) myFragmentView
				.findViewById(R.id.ipv4_l2tp_ConnectionType_spinner);

		// The validator is requested once per field, so each of the four address fields gets its
		// own call to getIPAddressValidator.
		mIpAddress.addTextChangedListener(ValidatorUtility
				.getIPAddressValidator(myFragmentView.getContext()));
		mSubnetMask.addTextChangedListener(ValidatorUtility
				.getIPAddressValidator(myFragmentView.getContext()));
		mDefaultGateway.addTextChangedListener(ValidatorUtility
				.getIPAddressValidator(myFragmentView.getContext()));
		mL2tpGateway.addTextChangedListener(ValidatorUtility
				.getIPAddressValidator(myFragmentView.getContext()));

		// This runs on click rather than on checked change, so only a user tap reaches it, and
		// setValues applies the same visibility itself. Rows are reached through getParent, so
		// each widget must sit directly inside a TableRow or the cast fails.
		mIpDynamic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (((Switch) v).isChecked()) {
					((TableRow) mHostname.getParent()).setVisibility(View.VISIBLE);
					((TableRow) mMacAddress.getParent()).setVisibility(View.VISIBLE);
					((TableRow) mCloneMac.getParent()).setVisibility(View.VISIBLE);
					((TableRow) mIpAddress.getParent()).setVisibility(View.GONE);
					((TableRow) mSubnetMask.getParent()).setVisibility(View.GONE);
					((TableRow) mDefaultGateway.getParent()).setVisibility(View.GONE);
				} else {
					((TableRow) mHostname.getParent()).setVisibility(View.GONE);
					((TableRow) mMacAddress.getParent()).setVisibility(View.GONE);
					((TableRow) mCloneMac.getParent()).setVisibility(View.GONE);
					((TableRow) mIpAddress.getParent()).setVisibility(View.VISIBLE);
					((TableRow) mSubnetMask.getParent()).setVisibility(View.VISIBLE);
					((TableRow) mDefaultGateway.getParent()).setVisibility(View.VISIBLE);
				}
			}
		});

		// Position 1 is the only selection that shows the idle-time row; every other position
		// hides it.
		mConnectionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position == 1) {
					((TableRow) mIdleTime.getParent()).setVisibility(View.VISIBLE);
				} else {
					((TableRow) mIdleTime.getParent()).setVisibility(View.GONE);
				}
			}

			// When nothing is selected, the idle-time row keeps whatever visibility it last had.
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	public IPv4_L2TP setValues(SharedPreferences sp) {
		// Any stored value other than "false" (in any case) checks the switch. A missing key reads
		// as "", so dynamic addressing is the default.
		mIpDynamic.setChecked(!"false".equalsIgnoreCase(sp.getString("IPv4_IsIPDynamic", "")));

		// setChecked does not fire the click listener, so the rows are set here to match the
		// loaded state.
		if (mIpDynamic.isChecked()) {
			((TableRow) mHostname.getParent()).setVisibility(View.VISIBLE);
			((TableRow) mMacAddress.getParent()).setVisibility(View.VISIBLE);
			((TableRow) mCloneMac.getParent()).setVisibility(View.VISIBLE);
			((TableRow) mIpAddress.getParent()).setVisibility(View.GONE);
			((TableRow) mSubnetMask.getParent()).setVisibility(View.GONE);
			((TableRow) mDefaultGateway.getParent()).setVisibility(View.GONE);
		} else {
			((TableRow) mHostname.getParent()).setVisibility(View.GONE);
			((TableRow) mMacAddress.getParent()).setVisibility(View.GONE);
			((TableRow) mCloneMac.getParent()).setVisibility(View.GONE);
			((TableRow) mIpAddress.getParent()).setVisibility(View.VISIBLE);
			((TableRow) mSubnetMask.getParent()).setVisibility(View.VISIBLE);
			((TableRow) mDefaultGateway.getParent()).setVisibility(View.VISIBLE);
		}

		// The stored hostname is loaded as text, so an untouched field sends it.
		mHostname.setText(ValidatorUtility.removeNULL(sp.getString("IPv4_Hostname", "")));

		// This text is always replaced by one of the two branches below. For example, with cloning
		// on and a stored "" the field shows zeros, and with cloning off it shows zeros whatever
		// is stored.
		String mac = sp.getString("IPv4_MacAddress", "00:00:00:00:00:00");
		mMacAddress.setText(mac);
		// Only a stored "true" (in any case) turns cloning on; a missing key reads as "" and
		// leaves it off.
		mCloneMac.setChecked(sp.getString("IPv4_CloneMac", "").equalsIgnoreCase("true") ? true : false);
		if (mCloneMac.isChecked()) {
			mMacAddress.setText(StringUtils.isBlank(mac) ? "00:00:00:00:00:00" : ValidatorUtility.addDotsToMacAddress(mac));
		} else {
			mMacAddress.setText("00:00:00:00:00:00");
		}

		mUsername.setText(sp.getString("IPv4_Username", ""));
		mPassword.setText(sp.getString("IPv4_Password", ""));
		mIpAddress.setText(sp.getString("IPv4_IPAddress", ""));
		mSubnetMask.setText(sp.getString("IPv4_SubnetMask", ""));
		mDefaultGateway.setText(sp.getString("IPv4_DefaultGateway", ""));
		mL2tpGateway.setText(sp.getString("IPv4_L2TPGateway", ""));
		// The defaults 1400 and 10 apply only when the key is absent. A stored empty string loads
		// as an empty field, and getArgs then sends 1400 and 10 for it.
		mMtu.setText(sp.getString("IPv4_MTU", "1400"));
		String position = sp.getString("IPv4_ConnectionType", "");
		// The stored value is the index that getArgs sent. A blank value selects index 0, and a
		// non-numeric value makes parseInt throw NumberFormatException.
		mConnectionType.setSelection(StringUtils.isBlank(position) ? 0 : Integer.parseInt(position));
		mConnectionType.callOnClick();
		mIdleTime.setText(sp.getString("IPv4_IdleTime", "10"));

		// Returning this lets a caller construct and load in one expression, as in new
		// IPv4_L2TP(view).setValues(sp).
		return this;
	}

	public HashMap<String, String> getArgs() {

		// Every key in the request starts as the literal string "NULL", and only the L2TP fields
		// are overwritten below. Keys such as Gateway, PrimaryDNS, Service and PPTPGateway
		// therefore keep "NULL".
		HashMap<String, String> requestArgs = new HashMap<String, String>();
		requestArgs.put("IPAddress", "NULL");
		requestArgs.put("SubnetMask", "NULL");
		requestArgs.put("Gateway", "NULL");
		requestArgs.put("PrimaryDNS", "NULL");
		requestArgs.put("SecondaryDNS", "NULL");
		requestArgs.put("Hostname", "NULL");
		requestArgs.put("MacAddress", "NULL");
		requestArgs.put("CloneMac", "NULL");
		requestArgs.put("Username", "NULL");
		requestArgs.put("Password", "NULL");
		requestArgs.put("Service", "NULL");
		requestArgs.put("MTU", "NULL");
		requestArgs.put("ConnectionType", "NULL");
		requestArgs.put("IdleTime", "NULL");
		requestArgs.put("ConnectionId", "NULL");
		requestArgs.put("IsIPDynamic", "NULL");
		requestArgs.put("DefaultGateway", "NULL");
		requestArgs.put("L2TPGateway", "NULL");
		requestArgs.put("PPTPGateway", "NULL");
		requestArgs.put("MultiWanBridgePort", "NULL");
		requestArgs.put("DSLiteConfigurationManual", "NULL");
		requestArgs.put("AFTRIPv6Address", "NULL");
		requestArgs.put("B4IPv4Address", "NULL");

		requestArgs.put("Type", "L2TP");
		// IsIPDynamic and CloneMac are sent as "true"/"false".
		requestArgs.put("IsIPDynamic", String.valueOf(mIpDynamic.isChecked()));
		// Fields are read whether or not their row is visible, so a static address typed before
		// switching to dynamic is still sent alongside the dynamic fields.
		requestArgs.put("Hostname", mHostname.getText().toString());
		requestArgs.put("MacAddress", mMacAddress.getText().toString());
		requestArgs.put("CloneMac", String.valueOf(mCloneMac.isChecked()));
		requestArgs.put("IPAddress", mIpAddress.getText().toString());
		requestArgs.put("SubnetMask", mSubnetMask.getText().toString());
		requestArgs.put("DefaultGateway", mDefaultGateway.getText().toString());
		requestArgs.put("Username", mUsername.getText().toString());
		requestArgs.put("Password", mPassword.getText().toString());
		requestArgs.put("L2TPGateway", mL2tpGateway.getText().toString());
		// A blank MTU becomes "1400" and a blank idle time becomes "10", the same defaults that
		// setValues uses for missing keys.
		requestArgs.put("MTU", StringUtils.isBlank(mMtu.getText().toString()) ? "1400" : mMtu.getText().toString());
		// Sends the index of the selected item, which setValues selects again.
		requestArgs.put("ConnectionType", "" + mConnectionType.getSelectedItemPosition());
		requestArgs.put("IdleTime", StringUtils.isBlank(mIdleTime.getText().toString()) ? "10" : mIdleTime.getText().toString());

		return requestArgs;
	}
	
	/**
	 * Returns the first failing message, or the literal "OK" when all checks pass, so callers
	 * compare against "OK". Only blankness is tested here. For example, in static mode with the IP
	 * filled and the subnet blank, the result is mandatory_subnet_mask even if the username is
	 * also blank.
	 */
	public String validateArgs() {

		if (!mIpDynamic.isChecked()) {
			if (StringUtils.isBlank(mIpAddress.getText().toString())) {
				return mFragmentView.getResources().getString(R.string.mandatory_ipv4);
			} else if (StringUtils.isBlank(mSubnetMask.getText().toString())) {
				return mFragmentView.getResources().getString(R.string.mandatory_subnet_mask);
			} else if (StringUtils.isBlank(mDefaultGateway.getText().toString())) {
				return mFragmentView.getResources().getString(R.string.mandatory_default_gateway);
			}
		}

		String message;

		// Unlike the static-address checks above, these checks move focus to the missing field.
		if (StringUtils.isBlank(mUsername.getText().toString())) {
			mUsername.requestFocus();
			message = mFragmentView.getResources().getString(R.string.mandatory_username);
		} else if (StringUtils.isBlank(mPassword.getText().toString())) {
			mPassword.requestFocus();
			message = mFragmentView.getResources().getString(R.string.mandatory_password);
		} else if (StringUtils.isBlank(mL2tpGateway.getText().toString())) {
			mL2tpGateway.requestFocus();
			message = mFragmentView.getResources().getString(R.string.mandatory_l2tpgateway);
		} else {
			message = "OK";
		}

		return message;
	}
}
