/*
 * Binds the 6RD settings form to its views, keeps row visibility in step with the 6RD-type
 * spinner, the auto-assignment switch and the auto-config spinner, and moves data between
 * SharedPreferences, the screen and a request map. The constructor wires the listeners, so
 * setValues can fill the fields and then trigger the switch listener to refresh which LAN rows
 * show. validateArgs returns "OK" or the first error message. getArgs builds a map that always
 * holds the same keys, with "NULL" for anything the current choices do not send. Callers are
 * expected to call validateArgs before getArgs.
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

/**
 * Form model for the IPv6 6RD settings: fills the fields, validates them and builds the request arguments.
 */
public class IPv6_6rd {
    /**
     * Used only to reach the resources that hold validateArgs' error messages.
     */
    private View myFragmentView;
    /**
     * Position 1 shows the 6RD prefix, IPv4 address, mask and relay rows and makes validateArgs
     * require them; position 0 hides them.
     */
    public Spinner SixRDType;
    public EditText Prefix, PrefixLength, Ipv4Address, MaskLength, Relay;
    public EditText PrimaryDNS, SecondaryDNS;
    public EditText LANIPv6Address;
    public Switch EnableAutoAssignment;
    /**
     * Positions 0 and 2 use the RA lifetime row, and position 1 uses the Start, End and DHCPv6
     * lifetime rows, as validateArgs' comments name them.
     */
    public Spinner AutoConfigType;
    public EditText RALifetime, Start, End, DHCPv6Lifetime;

    public IPv6_6rd(View view) {
        myFragmentView = view;
        SixRDType = (Spinner) view.findViewById(R.id.ipv6_6rd_SixRDType_spinner);
        Prefix = (EditText) view.findViewById(R.id.ipv6_6rd_Prefix);
        PrefixLength = (EditText) view.findViewById(R.id.ipv6_6rd_PrefixLength);
        Ipv4Address = (EditText) view.findViewById(R.id.ipv6_6rd_Ipv4Address);
        MaskLength = (EditText) view.findViewById(R.id.ipv6_6rd_MaskLength);
        Relay = (EditText) view.findViewById(R.id.ipv6_6rd_Relay);
        PrimaryDNS = (EditText) view.findViewById(R.id.ipv6_6rd_PrimaryDNS);
        SecondaryDNS = (EditText) view.findViewById(R.id.ipv6_6rd_SecondaryDNS);
        LANIPv6Address = (EditText) view.findViewById(R.id.ipv6_6rd_LANIPv6Address);
        EnableAutoAssignment = (Switch) view.findViewById(R.id.ipv6_6rd_EnableAutoAssignment);
        AutoConfigType = (Spinner) view.findViewById(R.id.ipv6_6rd_AutoConfigType);
        RALifetime = (EditText) view.findViewById(R.id.ipv6_6rd_RALifetime);
        Start = (EditText) view.findViewById(R.id.ipv6_6rd_Start);
        End = (EditText) view.findViewById(R.id.ipv6_6rd_End);
        DHCPv6Lifetime = (EditText) view.findViewById(R.id.ipv6_6rd_DHCPv6Lifetime);

        // Other positions leave the rows' visibility as it was.
        SixRDType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Prefix, PrefixLength, Ipv4Address and MaskLength sit two levels below their
                // TableRow, so the cast is on the grandparent; Relay is a direct child of its row.
                if (position == 0) {
                    ((TableRow) Prefix.getParent().getParent()).setVisibility(View.GONE);
                    ((TableRow) PrefixLength.getParent().getParent()).setVisibility(View.GONE);
                    ((TableRow) Ipv4Address.getParent().getParent()).setVisibility(View.GONE);
                    ((TableRow) MaskLength.getParent().getParent()).setVisibility(View.GONE);
                    ((TableRow) Relay.getParent()).setVisibility(View.GONE);
                } else if (position == 1) {
                    ((TableRow) Prefix.getParent().getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) PrefixLength.getParent().getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) Ipv4Address.getParent().getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) MaskLength.getParent().getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) Relay.getParent()).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Ipv4Address is the only field with a live text watcher; validateArgs does not check it.
        Ipv4Address.addTextChangedListener(ValidatorUtility.getIPAddressValidator(view.getContext()));
        // Must be a click listener because setValues triggers it with callOnClick after restoring
        // the checked state.
        EnableAutoAssignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((Switch) v).isChecked()) {
                    ((TableRow) AutoConfigType.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) Start.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) End.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.VISIBLE);
                    // All four rows are first made visible and then narrowed by the chosen type; a
                    // position other than 0, 1 or 2 leaves all four visible.
                    int pos = AutoConfigType.getSelectedItemPosition();
                    if (pos == 0) {
                        ((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
                        ((TableRow) Start.getParent()).setVisibility(View.GONE);
                        ((TableRow) End.getParent()).setVisibility(View.GONE);
                        ((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
                    } else if (pos == 2) {
                        ((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
                        ((TableRow) Start.getParent()).setVisibility(View.GONE);
                        ((TableRow) End.getParent()).setVisibility(View.GONE);
                        ((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
                    } else if (pos == 1) {
                        ((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
                        ((TableRow) Start.getParent()).setVisibility(View.VISIBLE);
                        ((TableRow) End.getParent()).setVisibility(View.VISIBLE);
                        ((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.VISIBLE);
                    }

                } else {
                    ((TableRow) AutoConfigType.getParent()).setVisibility(View.GONE);
                    ((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
                    ((TableRow) Start.getParent()).setVisibility(View.GONE);
                    ((TableRow) End.getParent()).setVisibility(View.GONE);
                    ((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
                }
            }
        });
        // Applies the same row rules as the switch listener, only while the switch is on, but it
        // never touches the AutoConfigType row itself.
        AutoConfigType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Without this early return, changing the type while the switch is off would bring
                // back rows the switch had hidden.
                if (!EnableAutoAssignment.isChecked()) {
                    return;
                }
                if (position == 0) {
                    ((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) Start.getParent()).setVisibility(View.GONE);
                    ((TableRow) End.getParent()).setVisibility(View.GONE);
                    ((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
                } else if (position == 2) {
                    ((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) Start.getParent()).setVisibility(View.GONE);
                    ((TableRow) End.getParent()).setVisibility(View.GONE);
                    ((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
                } else if (position == 1) {
                    ((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
                    ((TableRow) Start.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) End.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public IPv6_6rd setValues(SharedPreferences sp) {
        //6RD
        String type = sp.getString("IPv6_6RDType", "");
        // Only a stored "1", the position getArgs sends, selects position 1; a missing or other
        // value selects 0.
        SixRDType.setSelection((type.equals("1") ? 1 : 0));
        // Prefix and the DNS and LAN address fields have no fallback and stay empty when nothing
        // is stored.
        Prefix.setText(sp.getString("IPv6_Prefix", ""));
        String prefixL = sp.getString("IPv6_PrefixLength", "");
        PrefixLength.setText((prefixL.equalsIgnoreCase("") ? "32" : prefixL));
        Ipv4Address.setText(sp.getString("IPv6_Ipv4Address", ""));
        String maskL = sp.getString("IPv6_MaskLength", "");
        MaskLength.setText((maskL.equalsIgnoreCase("") ? "0" : maskL));
        String relayStr = sp.getString("IPv6_Relay", "");
        Relay.setText((relayStr.equalsIgnoreCase("") ? "0.0.0.0" : relayStr));
        //DNS servers
        PrimaryDNS.setText(sp.getString("IPv6_PrimaryDNS", ""));
        SecondaryDNS.setText(sp.getString("IPv6_SecondaryDNS", ""));
        //LAN settings
        LANIPv6Address.setText(sp.getString("IPv6_LanIPv6Address", ""));
        String autoAssign = sp.getString("IPv6_EnableAutoAssignment", "");
        // The switch is on unless the stored text is "false" in any case, so a missing key turns
        // it on; getArgs sends "true" or "false" in this form.
        EnableAutoAssignment.setChecked(!autoAssign.equalsIgnoreCase("false"));
        String autoConfigTypeStr = sp.getString("IPv6_AutoConfigType", "");
        // The stored value is used directly as a spinner position, for example "2" selects
        // position 2; text that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        AutoConfigType.setSelection((autoConfigTypeStr.equalsIgnoreCase("") ? 0 : Integer.parseInt(autoConfigTypeStr)));
        //refresh which LAN rows are shown
        AutoConfigType.callOnClick();
        // Runs the switch's click listener so the LAN rows match the restored checked state and
        // auto-config position; it has to follow setChecked and setSelection because the listener
        // reads both.
        EnableAutoAssignment.callOnClick();
        // The LAN text fields are filled after the refresh; visibility does not depend on their
        // text, so this order does not change which rows show.
        String startStr = sp.getString("IPv6_Start", "");
        Start.setText((startStr.equalsIgnoreCase("") ? "1" : startStr));
        String endStr = sp.getString("IPv6_End", "");
        End.setText((endStr.equalsIgnoreCase("") ? "100" : endStr));
        String RAString = sp.getString("IPv6_RALifetime", "");
        RALifetime.setText((RAString.equalsIgnoreCase("") ? "1440" : RAString));
        //LAN settings for DHCPv6
        String DHCPv6LifetimeStr = sp.getString("IPv6_DHCPv6Lifetime", "");
        DHCPv6Lifetime.setText((DHCPv6LifetimeStr.equalsIgnoreCase("") ? "1440" : DHCPv6LifetimeStr));
        return this;
    }

    /**
     * Checks are ordered and the first failing one returns its message, so the user sees one error
     * at a time; a form with no problem returns "OK".
     */
    public String validateArgs() {
        String returnString = "OK";
        // The 6RD fields are checked only when position 1 shows them.
        if (SixRDType.getSelectedItemPosition() == 1) {
            if (StringUtils.isBlank(Prefix.getText().toString())) {
                return myFragmentView.getResources().getString(R.string.mandatory_ipv6_prefix);
            }
            String prefixLength = PrefixLength.getText().toString();
            if (StringUtils.isBlank(prefixLength)) {
                return myFragmentView.getResources().getString(R.string.mandatory_prefix_length);
            }
            // The accepted range is 1 to 63, so "64" or "0" returns the prefix_limits message.
            if ((Integer.parseInt(prefixLength) > 63) || (Integer.parseInt(prefixLength) < 1)) {
                return myFragmentView.getResources().getString(R.string.prefix_limits);
            }
            if (StringUtils.isBlank(MaskLength.getText().toString())) {
                return myFragmentView.getResources().getString(R.string.mandatory_mask_length);
            }
            if (StringUtils.isBlank(Relay.getText().toString())) {
                return myFragmentView.getResources().getString(R.string.mandatory_6rd_relay);
            }
        }
        // With the switch off, none of the LAN auto-assignment fields are checked.
        if (EnableAutoAssignment.isChecked()) {
            if (AutoConfigType.getSelectedItemPosition() == 0) {
                //radvd
                if (StringUtils.isBlank(RALifetime.getText().toString())) {
                    return myFragmentView.getResources().getString(R.string.mandatory_ra);
                }
            } else if (AutoConfigType.getSelectedItemPosition() == 1) {
                //dhcpv6
                if (StringUtils.isBlank(Start.getText().toString())) {
                    return myFragmentView.getResources().getString(R.string.mandatory_ipv6_start);
                }
                if (StringUtils.isBlank(End.getText().toString())) {
                    return myFragmentView.getResources().getString(R.string.mandatory_ipv6_end);
                }
                // Compared as numbers, so Start "20" with End "100" passes, though "20" sorts
                // after "100" as text.
                if (Integer.parseInt(Start.getText().toString()) > Integer.parseInt(End.getText().toString())) {
                    return myFragmentView.getResources().getString(R.string.ipv6_end_bigger);
                }
                String dhcpStr = DHCPv6Lifetime.getText().toString();
                if (StringUtils.isBlank(dhcpStr)) {
                    return myFragmentView.getResources().getString(R.string.mandatory_dhcpv6);
                }
                int dhcpValue;
                // Text that is not a number gives the same message as an out-of-range value.
                try {
                    dhcpValue = Integer.parseInt(dhcpStr);
                } catch (NumberFormatException e) {
                    return myFragmentView.getResources().getString(R.string.dhcpv6_limits) + " " + dhcpStr + ".";
                }
                // The bounds are 180 to 43200 inclusive; "100" returns the dhcpv6_limits text
                // followed by " 100.".
                if ((dhcpValue < 180) || (dhcpValue > 43200)) {
                    return myFragmentView.getResources().getString(R.string.dhcpv6_limits) + " " + dhcpStr + ".";
                }
            } else if (AutoConfigType.getSelectedItemPosition() == 2) {
                //both
                if (StringUtils.isBlank(RALifetime.getText().toString())) {
                    return myFragmentView.getResources().getString(R.string.mandatory_ra);
                }
            }
        }
        return returnString;
    }

    /**
     * Every key is first set to "NULL" so the map always has the same 26 keys, and the puts that
     * follow overwrite the ones this form sends.
     */
    public HashMap<String, String> getArgs() {
        HashMap<String, String> requestArgs = new HashMap<>();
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

        requestArgs.put("Type", "6RD");
        // The spinner position is sent as text, for example "1", which is the value setValues
        // turns back into position 1.
        requestArgs.put("6RDType", "" + SixRDType.getSelectedItemPosition());
        requestArgs.put("Prefix", Prefix.getText().toString());
        requestArgs.put("PrefixLength", PrefixLength.getText().toString());
        requestArgs.put("MaskLength", MaskLength.getText().toString());
        requestArgs.put("Relay", Relay.getText().toString());
        requestArgs.put("PrimaryDNS", PrimaryDNS.getText().toString());
        requestArgs.put("SecondaryDNS", SecondaryDNS.getText().toString());
        requestArgs.put("LanIPv6Address", LANIPv6Address.getText().toString());
        // Reset to "NULL" so the DHCPv6 lifetime goes out only when auto-assignment is on and the
        // block below overwrites it.
        requestArgs.put("DHCPv6Lifetime", "NULL");
        requestArgs.put("EnableAutoAssignment", "" + EnableAutoAssignment.isChecked());
        // When the switch is off, AutoConfigType, Start, End, RALifetime and DHCPv6Lifetime keep
        // "NULL"; when it is on, all four text fields go out whatever the auto-config type.
        if (EnableAutoAssignment.isChecked()) {
            requestArgs.put("AutoConfigType", "" + AutoConfigType.getSelectedItemPosition());
            requestArgs.put("Start", Start.getText().toString());
            requestArgs.put("End", End.getText().toString());
            requestArgs.put("RALifetime", RALifetime.getText().toString());
            requestArgs.put("DHCPv6Lifetime", DHCPv6Lifetime.getText().toString());
        }
        return requestArgs;
    }
}
