/*
 * Binds five address fields, shows stored or default addresses as hints, and turns the fields into
 * a request map with the same 24 keys as IPv4_Russia and Type "Static IP Address". The constructor
 * attaches an IP-address watcher to every field. setValues should run before getArgs so that each
 * field has a hint, because getArgs sends the hint whenever a field's text is empty.
 */
package com.belroria.ui.model;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.belroria.utils.ValidatorUtility;

import java.util.HashMap;

import belroria.mywifi.R;

public class IPv4_Static {
    public EditText IPAddress;
    public EditText SubnetMask;
    public EditText Gateway;
    public EditText PrimaryDNS;
    public EditText SecondaryDNS;

    public IPv4_Static(View v) {
        this.IPAddress = (EditText) v.findViewById(R.id.ipv4_stat_IPAddress);
        this.SubnetMask = (EditText) v.findViewById(R.id.ipv4_stat_SubnetMask);
        this.Gateway = (EditText) v.findViewById(R.id.ipv4_stat_Gateway);
        this.PrimaryDNS = (EditText) v.findViewById(R.id.ipv4_stat_PrimaryDNS);
        this.SecondaryDNS = (EditText) v.findViewById(R.id.ipv4_stat_SecondaryDNS);
        this.IPAddress.addTextChangedListener(ValidatorUtility.getIPAddressValidator(v.getContext()));
        this.SubnetMask.addTextChangedListener(ValidatorUtility.getIPAddressValidator(v.getContext()));
        this.Gateway.addTextChangedListener(ValidatorUtility.getIPAddressValidator(v.getContext()));
        this.PrimaryDNS.addTextChangedListener(ValidatorUtility.getIPAddressValidator(v.getContext()));
        this.SecondaryDNS.addTextChangedListener(ValidatorUtility.getIPAddressValidator(v.getContext()));
    }


    /**
     * The values are set as hints, not text, so the fields appear empty until the user types.
     * Blank IP, mask and gateway preferences get default hints, while the DNS hints may be the
     * empty string.
     */
    public IPv4_Static setValues(SharedPreferences sp) {
        this.IPAddress.setHint(sp.getString("IPv4_IPAddress", "").equalsIgnoreCase("") ? "172.1.1.1" : sp.getString("IPv4_IPAddress", ""));
        this.SubnetMask.setHint(sp.getString("IPv4_SubnetMask", "").equalsIgnoreCase("") ? "255.255.0.0" : sp.getString("IPv4_SubnetMask", ""));
        this.Gateway.setHint(sp.getString("IPv4_Gateway", "").equalsIgnoreCase("") ? "172.1.1.254" : sp.getString("IPv4_Gateway", ""));
        this.PrimaryDNS.setHint(sp.getString("IPv4_PrimaryDNS", ""));
        this.SecondaryDNS.setHint(sp.getString("IPv4_SecondaryDNS", ""));

        return this;
    }

    /**
     * All 24 keys start as "NULL" and only the five address keys are overwritten, so keys such as
     * Username and MTU reach the caller as "NULL".
     */
    public HashMap<String, String> getArgs() {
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
        requestArgs.put("Type", "Static IP Address");

        // Empty fields fall back to the hint shown to the user
        requestArgs.put("IPAddress", this.IPAddress.getText().toString().equalsIgnoreCase("") ? this.IPAddress.getHint().toString() : this.IPAddress.getText().toString());
        requestArgs.put("SubnetMask", this.SubnetMask.getText().toString().equalsIgnoreCase("") ? this.SubnetMask.getHint().toString() : this.SubnetMask.getText().toString());
        requestArgs.put("Gateway", this.Gateway.getText().toString().equalsIgnoreCase("") ? this.Gateway.getHint().toString() : this.Gateway.getText().toString());
        requestArgs.put("PrimaryDNS", this.PrimaryDNS.getText().toString().equalsIgnoreCase("") ? this.PrimaryDNS.getHint().toString() : this.PrimaryDNS.getText().toString());
        requestArgs.put("SecondaryDNS", this.SecondaryDNS.getText().toString().equalsIgnoreCase("") ? this.SecondaryDNS.getHint().toString() : this.SecondaryDNS.getText().toString());

        return requestArgs;
    }
}
