/*
 * Binds the dynamic-IP section of a WAN settings form: hostname, MAC address and a MAC-clone
 * switch. Turning the switch on fills the MAC field with the device's Wi-Fi MAC; turning it off
 * resets it to all zeros. setValues loads the three fields from SharedPreferences keys prefixed
 * "IPv4_". getArgs builds the same 24-key request map as IPv4_DS_Lite.getArgs, with Type set to
 * "Dynamic IP Address" and the three dynamic-IP values filled in.
 */
package com.belroria.ui.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.belroria.utils.StringUtils;
import com.belroria.utils.ValidatorUtility;

import java.util.HashMap;

import belroria.mywifi.R;

public class IPv4_Dynamic {
    public EditText Hostname;
    public EditText MacAddress;
    public Switch CloneMac;

    public IPv4_Dynamic(final View myFragmentView){
        this.Hostname = (EditText) myFragmentView.findViewById(R.id.ipv4_dy_Hostname);
        this.MacAddress = (EditText) myFragmentView.findViewById(R.id.ipv4_dy_MacAdress);

        this.CloneMac = (Switch) myFragmentView.findViewById(R.id.ipv4_dy_CloneMac);
        this.CloneMac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When the switch turns on, the MAC is read from the current Wi-Fi connection info
                // and upper-cased. A null address falls back to all zeros.
                if (b) {
                    WifiManager manager = (WifiManager) myFragmentView.getContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = manager.getConnectionInfo();
                    String address = info.getMacAddress();
                    MacAddress.setText(address == null ? "00:00:00:00:00:00" : address.toUpperCase());
                } else {
                    MacAddress.setText("00:00:00:00:00:00");
                }
            }
        });

    }


    public IPv4_Dynamic setValues(SharedPreferences sp){
        // The stored hostname goes only into the hint, not the text. getArgs sends that hint
        // whenever the user leaves the field blank.
        this.Hostname.setHint(ValidatorUtility.removeNULL(sp.getString("IPv4_Hostname", "")));

        final String mac = sp.getString("IPv4_MacAddress", "");
        // This text is provisional. setChecked below fires the switch listener whenever the state
        // changes, and that listener overwrites the field. The branch that follows then sets the
        // final value, so a stored MAC wins over the device MAC.
        this.MacAddress.setText(StringUtils.isBlank(mac) ? "00:00:00:00:00:00" : mac);

        this.CloneMac.setChecked(sp.getString("IPv4_CloneMac", "").equalsIgnoreCase("true"));

        if (this.CloneMac.isChecked()) {
            this.MacAddress.setText(StringUtils.isBlank(mac) ? "00:00:00:00:00:00" : ValidatorUtility.addDotsToMacAddress(mac));
        } else {
            this.MacAddress.setText("00:00:00:00:00:00");
        }
        return this;
    }

    public HashMap<String, String> getArgs(){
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
        requestArgs.put("Type", "Dynamic IP Address");

        // A blank field resends the hint, which is the stored hostname. For example, with the hint
        // "router1" and empty text, "Hostname" maps to "router1".
        requestArgs.put("Hostname", StringUtils.isBlank(this.Hostname.getText().toString()) ? this.Hostname.getHint().toString() : this.Hostname.getText().toString());
        // The MAC is sent exactly as displayed, including all zeros when cloning is off.
        requestArgs.put("MacAddress", this.MacAddress.getText().toString());
        // CloneMac is sent as "true" or "false", the form setValues reads.
        requestArgs.put("CloneMac", "" + this.CloneMac.isChecked());

        return requestArgs;
    }
}
