/*
 * Drives a static IPv6 settings form whose widgets live inside the given view. The form shows or
 * hides table rows as the link-local checkbox, the auto-assignment switch and the auto-config type
 * spinner change. Callers construct it with the view, which wires the listeners, then restore
 * stored values with setValues. They check the form with validateArgs before reading it with
 * getArgs. All three methods share one rule: spinner positions 0 and 2 use the RA lifetime, and
 * position 1 uses start, end and DHCPv6 lifetime. The widget fields are the only state, so the
 * form's current contents are what gets validated and sent.
 */
package com.belroria.ui.model;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;

import com.belroria.utils.StringUtils;

import java.util.HashMap;

import belroria.mywifi.R;

/**
 * Holds no data of its own; every value is read from the widgets when setValues, validateArgs or
 * getArgs runs.
 */
public class IPv6_Static
{
    /**
     * Root view that supplies both the widgets and the resources for the validation messages.
     */
    private View myFragmentView;
    private EditText IPv6Address;
    private EditText SubnetPrefixLength;
    private EditText DefaultGateway;

    private EditText PrimaryDNS;
    private EditText SecondaryDNS;
    private EditText LanIPv6Address;
    private Switch EnableAutoAssignment;
    private Spinner AutoConfigType;
    private CheckBox UseLinkLocal;
    private EditText Start;
    private EditText End;
    private EditText RALifetime;
    private EditText DHCPv6Lifetime;


    /**
     * Looks up each widget by id, so the layout must contain every one of these ids with the
     * matching widget type. The listeners cast each watched widget's parent to TableRow, so each
     * of those widgets must sit directly inside a TableRow.
     */
    public IPv6_Static(View fView)
    {
        myFragmentView = fView;
        UseLinkLocal=((CheckBox)myFragmentView.findViewById(R.id.ipv6_satic_UseLinkLocal));
        IPv6Address = ((EditText)myFragmentView.findViewById(R.id.ipv6_static_IPv6Address));
        SubnetPrefixLength = ((EditText)myFragmentView.findViewById(R.id.ipv6_static_SubnetPrefixLength));
        DefaultGateway = ((EditText)myFragmentView.findViewById(R.id.ipv6_static_DefaultGateway));

        PrimaryDNS = ((EditText)myFragmentView.findViewById(R.id.ipv6_static_PrimaryDNS));
        SecondaryDNS = ((EditText)myFragmentView.findViewById(R.id.ipv6_static_SecondaryDNS));

        LanIPv6Address = ((EditText)myFragmentView.findViewById(R.id.ipv6_static_LanIPv6Address));

        AutoConfigType=((Spinner)myFragmentView.findViewById(R.id.ipv6_static_AutoConfigType));
        EnableAutoAssignment= ((Switch)myFragmentView.findViewById(R.id.ipv6_static_EnableAutoAssignment));

        RALifetime = ((EditText)myFragmentView.findViewById(R.id.ipv6_static_RALifetime));
        Start = ((EditText)myFragmentView.findViewById(R.id.ipv6_static_Start));
        End = ((EditText)myFragmentView.findViewById(R.id.ipv6_static_End));
        DHCPv6Lifetime = ((EditText)myFragmentView.findViewById(R.id.ipv6_static_DHCPv6Lifetime));

        // Checking link-local hides the address, prefix and gateway rows; validateArgs then skips
        // those three fields and getArgs leaves them as "NULL".
        UseLinkLocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    ((TableRow)IPv6Address.getParent()).setVisibility(View.GONE);
                    ((TableRow)SubnetPrefixLength.getParent()).setVisibility(View.GONE);
                    ((TableRow)DefaultGateway.getParent()).setVisibility(View.GONE);
                }
                else
                {
                    ((TableRow)IPv6Address.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)SubnetPrefixLength.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)DefaultGateway.getParent()).setVisibility(View.VISIBLE);
                }
            }
        });


        // Runs on a user tap and also when setValues calls callOnClick. In both cases it lays out
        // the rows from the switch's current state and the spinner's current position.
        EnableAutoAssignment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The argument is cast to Switch, so only the switch itself may be passed in as
                // the clicked view.
                if (((Switch) v).isChecked())
                {
                    ((TableRow)AutoConfigType.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)RALifetime.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)Start.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)End.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)DHCPv6Lifetime.getParent()).setVisibility(View.VISIBLE);

                    // All five rows were just made visible, and this step narrows them by type. If
                    // the position is outside 0 to 2, all five stay visible.
                    int autoConfigType=AutoConfigType.getSelectedItemPosition();
                    // Positions 0 and 2 show the same rows: RA lifetime only.
                    if(autoConfigType==0)
                    {
                        ((TableRow)RALifetime.getParent()).setVisibility(View.VISIBLE);
                        ((TableRow)Start.getParent()).setVisibility(View.GONE);
                        ((TableRow)End.getParent()).setVisibility(View.GONE);
                        ((TableRow)DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
                    }
                    else if(autoConfigType==2)
                    {
                        ((TableRow)RALifetime.getParent()).setVisibility(View.VISIBLE);
                        ((TableRow)Start.getParent()).setVisibility(View.GONE);
                        ((TableRow)End.getParent()).setVisibility(View.GONE);
                        ((TableRow)DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
                    }
                    else if(autoConfigType==1)
                    {
                        ((TableRow)RALifetime.getParent()).setVisibility(View.GONE);
                        ((TableRow)Start.getParent()).setVisibility(View.VISIBLE);
                        ((TableRow)End.getParent()).setVisibility(View.VISIBLE);
                        ((TableRow)DHCPv6Lifetime.getParent()).setVisibility(View.VISIBLE);
                    }
                } else
                {
                    ((TableRow)AutoConfigType.getParent()).setVisibility(View.GONE);
                    ((TableRow)RALifetime.getParent()).setVisibility(View.GONE);
                    ((TableRow)Start.getParent()).setVisibility(View.GONE);
                    ((TableRow)End.getParent()).setVisibility(View.GONE);
                    ((TableRow)DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
                }
            }
        });

        AutoConfigType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Sets the per-type rows only, and only while the auto-assignment switch is on. Positions
            // outside 0 to 2 leave the rows unchanged.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if(!EnableAutoAssignment.isChecked())
                {
                    return;
                }
                if(pos==0)
                {
                    ((TableRow)RALifetime.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)Start.getParent()).setVisibility(View.GONE);
                    ((TableRow)End.getParent()).setVisibility(View.GONE);
                    ((TableRow)DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
                }
                else if(pos==2)
                {
                    ((TableRow)RALifetime.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)Start.getParent()).setVisibility(View.GONE);
                    ((TableRow)End.getParent()).setVisibility(View.GONE);
                    ((TableRow)DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
                }
                else if(pos==1)
                {
                    ((TableRow)RALifetime.getParent()).setVisibility(View.GONE);
                    ((TableRow)Start.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)End.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)DHCPv6Lifetime.getParent()).setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    /**
     * Returns this so a call can be chained onto the constructor.
     */
    public IPv6_Static setValues(SharedPreferences sp)
    {
        String UseLinkLocalS = sp.getString("IPv6_UseLinkLocal", "");
        // Only the stored text "false", in any case, unchecks the box. A missing or empty key
        // gives "", which checks it; so do "False" → unchecked and "yes" → checked.
        UseLinkLocal.setChecked(UseLinkLocalS.equalsIgnoreCase("false") ? false : true);
        UseLinkLocal.callOnClick();

        IPv6Address.setText(sp.getString("IPv6_IPv6Address", ""));
        String PrefixLength = sp.getString("IPv6_PrefixLength", "");
        // An empty or missing prefix length is shown as "0".
        SubnetPrefixLength.setText(PrefixLength.equalsIgnoreCase("") ? "0" : PrefixLength );
        DefaultGateway.setText(sp.getString("IPv6_DefaultGateway", ""));

        PrimaryDNS.setText(sp.getString("IPv6_PrimaryDNS", ""));
        SecondaryDNS.setText(sp.getString("IPv6_SecondaryDNS", ""));

        LanIPv6Address.setText(sp.getString("IPv6_LanIPv6Address", ""));


        String EnableAutoAssignmentS = sp.getString("IPv6_EnableAutoAssignment", "");
        EnableAutoAssignment.setChecked(EnableAutoAssignmentS.equalsIgnoreCase("false") ? false : true);
        String AutoConfigTypeS = sp.getString("IPv6_AutoConfigType", "");
        // A missing type selects position 0. Otherwise the stored text is parsed as an int, so "1"
        // selects the Start/End/DHCPv6 layout, and text that is not an integer makes parseInt
        // throw NumberFormatException.
        AutoConfigType.setSelection(AutoConfigTypeS.equalsIgnoreCase("") ? 0 : Integer.parseInt(AutoConfigTypeS));
        // Both the switch state and the spinner position are set before this call, so the click
        // listener lays out the rows from the restored values.
        EnableAutoAssignment.callOnClick();
        AutoConfigType.callOnClick();

        String StartS = sp.getString("IPv6_Start", "");
        // Empty stored values fall back to Start 1, End 100 and 1440 for both lifetimes. These
        // pass validateArgs for type 1: 1 is not above 100, and 1440 lies within 180 to 43200.
        Start.setText(StartS.equalsIgnoreCase("") ? "1" : StartS);
        String EndS = sp.getString("IPv6_End", "");
        End.setText(EndS.equalsIgnoreCase("") ? "100" : EndS);
        String RAS = sp.getString("IPv6_RALifetime", "");
        RALifetime.setText(RAS.equalsIgnoreCase("") ? "1440" : RAS);
        String DHCPv6S = sp.getString("IPv6_DHCPv6Lifetime", "");
        DHCPv6Lifetime.setText(DHCPv6S.equalsIgnoreCase("") ? "1440" : DHCPv6S);
        return this;
    }

    /**
     * Returns the first failing check's message, looked up from the view's resources, or the
     * literal "OK" when all checks pass. The checks run in order: the address fields unless
     * link-local is on, then the LAN address always, then the fields for the selected type only
     * while auto-assignment is on.
     */
    public String validateArgs()
    {
        if( !UseLinkLocal.isChecked() )
        {
            if (StringUtils.isBlank(IPv6Address.getText().toString()))
            {
                return myFragmentView.getResources().getString(R.string.mandatory_ipv6_addr);
            }
            if (StringUtils.isBlank(SubnetPrefixLength.getText().toString()))
            {
                return myFragmentView.getResources().getString(R.string.mandatory_subnet_prefix_length);
            }
            if(StringUtils.isBlank(DefaultGateway.getText().toString()))
            {
                return myFragmentView.getResources().getString(R.string.mandatory_default_gateway);
            }
        }
        // The LAN address is required whether or not link-local is on.
        if(StringUtils.isBlank(LanIPv6Address.getText().toString()))
        {
            return myFragmentView.getResources().getString(R.string.mandatory_lan_ipv6);
        }

        // With auto-assignment off, none of the per-type fields are checked, even if they hold
        // text.
        if(EnableAutoAssignment.isChecked())
        {
            // A position outside 0 to 2 matches none of these branches and reaches "OK" without
            // per-type checks.
            if(AutoConfigType.getSelectedItemPosition()==0)
            {
                if(StringUtils.isBlank(RALifetime.getText().toString()))
                {
                    return myFragmentView.getResources().getString(R.string.mandatory_ra);
                }
            }
            else if(AutoConfigType.getSelectedItemPosition()==1)
            {
                if(StringUtils.isBlank(Start.getText().toString()))
                {
                    return myFragmentView.getResources().getString(R.string.mandatory_ipv6_start);
                }
                if(StringUtils.isBlank(End.getText().toString()))
                {
                    return myFragmentView.getResources().getString(R.string.mandatory_ipv6_end);
                }
                // Start and End are compared as integers after both pass the blank checks. For
                // example, Start 1 and End 100 pass, while Start 200 and End 100 return the
                // end-bigger message.
                if (Integer.parseInt(Start.getText().toString()) > Integer.parseInt(End.getText().toString()))
                {
                    return myFragmentView.getResources().getString(R.string.ipv6_end_bigger);
                }
                String dhcp=DHCPv6Lifetime.getText().toString();
                if(StringUtils.isBlank(dhcp))
                {
                    return myFragmentView.getResources().getString(R.string.mandatory_dhcpv6);
                }

                // The allowed range is 180 to 43200 inclusive. A value of 100 fails, and the
                // message ends with " 100.". A non-numeric value, or one too large for an int,
                // returns the same message.
                int dhcpValue;
                try
                {
                    dhcpValue = Integer.parseInt(dhcp);
                }
                catch (NumberFormatException e)
                {
                    return myFragmentView.getResources().getString(R.string.dhcpv6_limits) + " " + dhcp +".";
                }
                if((dhcpValue<180) || (dhcpValue>43200))
                {
                    return myFragmentView.getResources().getString(R.string.dhcpv6_limits) + " " + dhcp +".";
                }
            }
            else if(AutoConfigType.getSelectedItemPosition()==2)
            {
                // Type 2 needs the same single field as type 0: the RA lifetime.
                if(StringUtils.isBlank(RALifetime.getText().toString()))
                {
                    return myFragmentView.getResources().getString(R.string.mandatory_ra);
                }

            }
        }

        return "OK";
    }

    /**
     * Builds the request from the widgets' current text without checking it, so callers use
     * validateArgs first.
     */
    public HashMap<String, String> getArgs()
    {
        // Every key the request can carry is first set to "NULL". The map therefore always has the
        // same key set, and any field this form does not fill keeps "NULL".
        HashMap<String,String> requestArgs = new HashMap<String, String>();

        requestArgs.put("UseLinkLocal","NULL");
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

        // The PPPoE-style, 6RD and relay keys are never given values here; they stay "NULL".
        requestArgs.put("6RDType", "NULL");
        requestArgs.put("Prefix", "NULL");
        requestArgs.put("MaskLength", "NULL");

        requestArgs.put("Relay", "NULL");

        // Fixed connection type for this form.
        requestArgs.put("Type", "Static IPv6 Address");


        // String concatenation turns the boolean into "true" or "false".
        requestArgs.put("UseLinkLocal","" + UseLinkLocal.isChecked());
        // When link-local is on, the address, prefix and gateway keys keep "NULL" even if their
        // fields hold text.
        if( !UseLinkLocal.isChecked() )
        {
            requestArgs.put("IPv6Address", IPv6Address.getText().toString());
            requestArgs.put("PrefixLength", SubnetPrefixLength.getText().toString());
            requestArgs.put("DefaultGateway", DefaultGateway.getText().toString());

        }
        // The DNS fields are sent as typed, including empty strings, because they are never
        // required.
        requestArgs.put("PrimaryDNS", PrimaryDNS.getText().toString());
        requestArgs.put("SecondaryDNS", SecondaryDNS.getText().toString());

        requestArgs.put("LanIPv6Address", LanIPv6Address.getText().toString());

        // Only the selected type's fields are copied. Type 1 fills Start, End and DHCPv6Lifetime
        // and leaves RALifetime as "NULL", while types 0 and 2 do the reverse.
        if(EnableAutoAssignment.isChecked())
        {
            requestArgs.put("EnableAutoAssignment", "true");
            if(AutoConfigType.getSelectedItemPosition()==0)
            {
                requestArgs.put("AutoConfigType","0");
                requestArgs.put("RALifetime", RALifetime.getText().toString());
            }
            else if(AutoConfigType.getSelectedItemPosition()==1)
            {
                requestArgs.put("AutoConfigType","1");
                requestArgs.put("Start", Start.getText().toString());
                requestArgs.put("End", End.getText().toString());
                requestArgs.put("DHCPv6Lifetime", DHCPv6Lifetime.getText().toString());
            }
            else if(AutoConfigType.getSelectedItemPosition()==2)
            {
                requestArgs.put("AutoConfigType","2");
                requestArgs.put("RALifetime", RALifetime.getText().toString());
            }
        }
        else
        {
            // With auto-assignment off, AutoConfigType and all four per-type keys keep "NULL".
            requestArgs.put("EnableAutoAssignment", "false");
        }
        return requestArgs;
    }
}
