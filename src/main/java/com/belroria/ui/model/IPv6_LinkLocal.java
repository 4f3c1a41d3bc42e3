/*
 * Shows the stored LAN and WAN link-local addresses and builds the request map for the link-local
 * only mode. setValues only fills the two text views, with empty text when a key is missing, and
 * returns this for chaining. getArgs sends no field values: it sets Type and puts "NULL" for the
 * same 25 other keys the 6RD form's getArgs sets, so both forms send the same key set.
 */
package com.belroria.ui.model;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import belroria.mywifi.R;

/**
 * Form model for the IPv6 link-local only settings: shows the addresses and builds the request arguments.
 */
public class IPv6_LinkLocal {
    public TextView LANLinkLocal, WANLinkLocal;

    public IPv6_LinkLocal(View view) {
        LANLinkLocal = (TextView) view.findViewById(R.id.ipv6_link_LANLinkLocal);
        WANLinkLocal = (TextView) view.findViewById(R.id.ipv6_link_WANLinkLocal);
    }

    public IPv6_LinkLocal setValues(SharedPreferences sp) {
        LANLinkLocal.setText(sp.getString("IPv6_LANLinkLocal", ""));
        WANLinkLocal.setText(sp.getString("IPv6_WANLinkLocal", ""));
        return this;
    }

    public HashMap<String, String> getArgs() {
        HashMap<String, String> requestArgs = new HashMap<>();
        // Only Type carries a value; the two addresses shown on screen are not part of the
        // request.
        requestArgs.put("Type", "Link-Local only");
        requestArgs.put("UseLinkLocal", "NULL");
        requestArgs.put("IPv6Address", "NULL");
        requestArgs.put("PrefixLength", "NULL");
        requestArgs.put("DefaultGateway", "NULL");
        requestArgs.put("PrimaryDNS", "NULL");
        requestArgs.put("SecondaryDNS", "NULL");
        requestArgs.put("LanIPv6Address", "NULL");
        requestArgs.put("EnableAutoAssignment", "NULL");
        requestArgs.put("AutoConfigType", "NULL");
        requestArgs.put("Start", "NULL");
        requestArgs.put("End", "NULL");
        requestArgs.put("RALifetime", "NULL");
        requestArgs.put("DHCPv6Lifetime", "NULL");
        requestArgs.put("IsIPDynamic", "NULL");
        requestArgs.put("Username", "NULL");
        requestArgs.put("Password", "NULL");
        requestArgs.put("Service", "NULL");
        requestArgs.put("ReconnectMode", "NULL");
        requestArgs.put("MTU", "NULL");
        requestArgs.put("EnableAutoDNS", "NULL");
        requestArgs.put("EnableDHCPPD", "NULL");
        requestArgs.put("6RDType", "NULL");
        requestArgs.put("Prefix", "NULL");
        requestArgs.put("MaskLength", "NULL");
        requestArgs.put("Relay", "NULL");
        return requestArgs;
    }
}
