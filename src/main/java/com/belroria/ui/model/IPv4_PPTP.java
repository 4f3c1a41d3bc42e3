/*
 * Binds the widgets of a PPTP IPv4 WAN settings form and moves values between them,
 * SharedPreferences and a request map. The constructor looks up every field and wires listeners.
 * The IP-mode switch shows either the hostname/MAC/clone rows (dynamic) or the IP/mask/gateway
 * rows (static), and the connection-type spinner shows the idle-time row only at position 1.
 * setValues fills the form from "IPv4_"-prefixed preference keys and returns this, so it can be
 * chained after construction. getArgs and validateArgs then read the current widget state: one
 * builds the request, the other returns "OK" or the first localized error.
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

public class IPv4_PPTP {
    /**
     * Kept after construction only so validateArgs can reach getResources for its error strings.
     */
    private View mFragmentView;

    private Switch mIpDynamic;
    private EditText mHostname;
    private EditText mMacAddress;
    private Switch mCloneMac;

    private EditText mUsername;
    private EditText mPassword;

    private EditText mIpAddress;
    private EditText mSubnetMask;
    private EditText mPptpGateway;
    private EditText mConnectionId;
    private EditText mDefaultGateway;
    private EditText mMtu;
    private EditText mIdleTime;

    /**
     * Its selected position, not its item text, is what gets stored and sent as ConnectionType.
     */
    private Spinner mConnectionType;



    /**
     * The casts assume the layout uses these exact widget types, or a ClassCastException is thrown
     * here. Each field's enclosing TableRow is later shown or hidden through getParent, so every
     * one of these widgets must sit directly inside a TableRow.
     */
    public IPv4_PPTP(final View view) {
        mFragmentView = view;

        mIpDynamic       = (Switch) view.findViewById(R.id.ipv4_pptp_IsIPDynamic);
        mHostname        = (EditText) view.findViewById(R.id.ipv4_pptp_Hostname);
        mMacAddress      = (EditText) view.findViewById(R.id.ipv4_pptp_MacAddress);
        mCloneMac        = (Switch) view.findViewById(R.id.ipv4_pptp_CloneMac);
        mUsername        = (EditText) view.findViewById(R.id.ipv4_pptp_Username);
        mPassword        = (EditText) view.findViewById(R.id.ipv4_pptp_Password);
        mIpAddress       = (EditText) view.findViewById(R.id.ipv4_pptp_IPAddress);
        mSubnetMask      = (EditText) view.findViewById(R.id.ipv4_pptp_SubnetMask);
        mPptpGateway     = (EditText) view.findViewById(R.id.ipv4_pptp_PPTPGateway);
        mConnectionId    = (EditText) view.findViewById(R.id.ipv4_pptp_ConnectionId);
        mDefaultGateway  = (EditText) view.findViewById(R.id.ipv4_pptp_DefaultGateway);
        mMtu             = (EditText) view.findViewById(R.id.ipv4_pptp_MTU);
        mIdleTime        = (EditText) view.findViewById(R.id.ipv4_pptp_IdleTime);
        mConnectionType  = (Spinner)  view.findViewById(R.id.ipv4_pptp_ConnectionType_spinner);


        // The four address fields (IP, mask, default gateway, PPTP gateway) get a validator from
        // ValidatorUtility that reacts as the user types.
        mIpAddress.addTextChangedListener(ValidatorUtility.getIPAddressValidator(view.getContext()));
        mSubnetMask.addTextChangedListener(ValidatorUtility.getIPAddressValidator(view.getContext()));
        mDefaultGateway.addTextChangedListener(ValidatorUtility.getIPAddressValidator(view.getContext()));
        mPptpGateway.addTextChangedListener(ValidatorUtility.getIPAddressValidator(view.getContext()));

        // A click listener, unlike a checked-change listener, runs only on user taps, not on
        // setChecked. That is why setValues repeats this same row toggling itself.
        mIpDynamic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean on = ((Switch) v).isChecked();
                if (on) {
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


        // Position 1 shows the idle-time row and any other position hides it. The field's value is
        // still sent by getArgs while its row is hidden.
        mConnectionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TableRow) mIdleTime.getParent()).setVisibility(position==1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Every getString call supplies a default, so missing keys fall back to blanks or the numeric
     * defaults seen below.
     */
    public IPv4_PPTP setValues(SharedPreferences sharedPref) {

        // Only a stored "false" (in any case) turns the switch off. A missing key yields "", so a
        // fresh install starts in dynamic mode.
        mIpDynamic.setChecked(!("false".equalsIgnoreCase(sharedPref.getString("IPv4_IsIPDynamic", ""))));

        // setChecked does not fire the click listener, so the rows must be toggled here to match
        // the restored state.
        if( mIpDynamic.isChecked()) {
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

        // Loaded as text, so an untouched field sends the stored hostname.
        mHostname.setText(ValidatorUtility.removeNULL(sharedPref.getString("IPv4_Hostname", "")));

        String mac = sharedPref.getString("IPv4_MacAddress", "00:00:00:00:00:00");
        mMacAddress.setText(mac);

        //clonemac
        mCloneMac.setChecked(sharedPref.getString("IPv4_CloneMac", "").equalsIgnoreCase("true"));
        // With clone on, a stored "" becomes "00:00:00:00:00:00" and a non-blank value is
        // reformatted by addDotsToMacAddress. With clone off the field always shows the all-zero
        // address, whatever was stored.
        if (mCloneMac.isChecked()) {
            mMacAddress.setText(StringUtils.isBlank(mac) ? "00:00:00:00:00:00" : ValidatorUtility.addDotsToMacAddress(mac));
        } else {
            mMacAddress.setText("00:00:00:00:00:00");
        }

        mUsername.setText(sharedPref.getString("IPv4_Username", ""));
        mPassword.setText(sharedPref.getString("IPv4_Password", ""));
        mIpAddress.setText(sharedPref.getString("IPv4_IPAddress", ""));
        mSubnetMask.setText(sharedPref.getString("IPv4_SubnetMask", ""));
        mDefaultGateway.setText(sharedPref.getString("IPv4_DefaultGateway", ""));

        mPptpGateway.setText(sharedPref.getString("IPv4_PPTPGateway", ""));
        // The stored id is shown only as a hint, so the field's text stays empty. Unless the user
        // types, getArgs sends "0".
        mConnectionId.setHint(sharedPref.getString("IPv4_ConnectionId", "0"));
        mMtu.setText(sharedPref.getString("IPv4_MTU", "1400"));

        String connectionType = sharedPref.getString("IPv4_ConnectionType", "");
        // A blank or missing value selects position 0. A non-numeric stored value makes parseInt
        // throw NumberFormatException.
        mConnectionType.setSelection(!StringUtils.isBlank(connectionType) ? Integer.parseInt(connectionType) : 0);
        mConnectionType.callOnClick();

        mIdleTime.setText(sharedPref.getString("IPv4_IdleTime", "10"));

        return this;
    }

    /**
     * Returns a fresh map on each call, and every value is a String.
     */
    public HashMap<String, String> getArgs() {
        HashMap<String, String> requestArgs = new HashMap<>();
        // Every key the request carries is first set to the literal "NULL". Keys this form never
        // fills, such as PrimaryDNS, Service or L2TPGateway, therefore still appear in the map.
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


        requestArgs.put("Type", "PPTP");
        // Concatenating the boolean gives "true" or "false", replacing the "NULL" placeholder
        // above.
        requestArgs.put("IsIPDynamic", mIpDynamic.isChecked() + "");
        requestArgs.put("Hostname", mHostname.getText().toString());
        requestArgs.put("MacAddress", mMacAddress.getText().toString());
        // CloneMac is sent as "true"/"false", like IsIPDynamic above.
        requestArgs.put("CloneMac", String.valueOf(mCloneMac.isChecked()));
        requestArgs.put("Username", mUsername.getText().toString());
        requestArgs.put("Password", mPassword.getText().toString());
        requestArgs.put("IPAddress", mIpAddress.getText().toString());
        requestArgs.put("SubnetMask", mSubnetMask.getText().toString());
        requestArgs.put("DefaultGateway", mDefaultGateway.getText().toString());
        // A blank or whitespace-only MTU is sent as "1400". Any other text is sent unchanged,
        // without a range or numeric check here.
        requestArgs.put("MTU", StringUtils.isBlank(mMtu.getText().toString()) ? "1400" : mMtu.getText().toString());
        // Sends the selected item's position, which setValues restores the spinner by.
        requestArgs.put("ConnectionType", "" + mConnectionType.getSelectedItemPosition());
        // These fall back to "10" and "0" the same way MTU falls back to "1400". For example, an
        // empty idle-time box sends "10".
        requestArgs.put("IdleTime", StringUtils.isBlank(mIdleTime.getText().toString()) ? "10" : mIdleTime.getText().toString());
        requestArgs.put("ConnectionId", StringUtils.isBlank(mConnectionId.getText().toString()) ? "0" : mConnectionId.getText().toString());

        requestArgs.put("PPTPGateway", mPptpGateway.getText().toString());
        return requestArgs;
    }


    /**
     * Checks run in a fixed order and stop at the first failure. For example, in dynamic mode with
     * username "admin" and a blank password, the result is the mandatory_password string and focus
     * moves to the password box.
     */
    public String validateArgs() {
        String message = "OK";

        //Static IPv4
        if( !mIpDynamic.isChecked() ) {
            // These three static-mode checks return at once and, unlike the checks below, do not
            // move focus. They are skipped entirely while the dynamic switch is on.
            if (StringUtils.isBlank(mIpAddress.getText().toString())) {
                return mFragmentView.getResources().getString(R.string.mandatory_ipv4);
            }
            if (StringUtils.isBlank(mSubnetMask.getText().toString())) {
                return mFragmentView.getResources().getString(R.string.mandatory_subnet_mask);
            }
            if (StringUtils.isBlank(mDefaultGateway.getText().toString())) {
                return mFragmentView.getResources().getString(R.string.mandatory_default_gateway);
            }
        }


        //User/Pass
        if (StringUtils.isBlank(mUsername.getText().toString())) {
            // Only the first blank field among username, password and PPTP gateway is reported and
            // focused. Fixing it can reveal the next one on a later call.
            message = mFragmentView.getResources().getString(R.string.mandatory_username);
            mUsername.requestFocus();
        } else if (StringUtils.isBlank(mPassword.getText().toString())) {
            message = mFragmentView.getResources().getString(R.string.mandatory_password);
            mPassword.requestFocus();
        } else if( StringUtils.isBlank(mPptpGateway.getText().toString())) {
            message = mFragmentView.getResources().getString(R.string.mandatory_pptpgateway);
            mPptpGateway.requestFocus();
        }


        // Still "OK" here only when every required field for the current mode is non-blank.
        // Address formats are not rechecked at this point.
        return message;
    }
}
