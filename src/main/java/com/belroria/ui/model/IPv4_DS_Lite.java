/*
 * Binds the DS-Lite section of a WAN settings form to views found inside a given fragment view.
 * The constructor finds the fields, makes taps on the two read-only IPv6 fields show a "not
 * editable" toast, and makes spinner position 1 reveal the table row that holds the AFTR field.
 * setValues fills the form from SharedPreferences keys prefixed "IPv4_", and getArgs turns the
 * current input into a request map. validateArgs returns either an error message or "OK". Call the
 * constructor first and setValues next, so the hint that getArgs and the user see reflects stored
 * values.
 */
package com.belroria.ui.model;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.utils.StringUtils;

import java.util.HashMap;

import belroria.mywifi.R;

public class IPv4_DS_Lite {
    private View myFragmentView;
    public Spinner DSLiteConfiguration_spinner;
    public EditText AFTRIPv6Address;
    public TextView Ipv6WanAddress;
    public TextView Ipv6WanDefaultGateway;
    /**
     * The B4 address is shown in two parts: this read-only prefix up to the last dot, and the
     * editable last part in B4IPv4Address_new.
     */
    public TextView B4IPv4Address_fix;
    public EditText B4IPv4Address_new;
    /**
     * A single Toast instance is shared by both read-only fields, so repeated taps re-show the
     * same toast instead of stacking new ones.
     */
    private Toast fieldNotEditableToast;


    public IPv4_DS_Lite(View myFragmentView) {
        this.myFragmentView = myFragmentView;
        AFTRIPv6Address = (EditText) myFragmentView.findViewById(R.id.ipv4_ds_AFTRIPv6Address);
        Ipv6WanAddress = (TextView) myFragmentView.findViewById(R.id.ipv4_ds_Ipv6WanAddress);
        Ipv6WanDefaultGateway = (TextView) myFragmentView.findViewById(R.id.ipv4_ds_Ipv6WanDefaultGateway);
        DSLiteConfiguration_spinner = (Spinner) myFragmentView.findViewById(R.id.ipv4_ds_DSLiteConfiguration_spinner);
        B4IPv4Address_fix = (TextView) myFragmentView.findViewById(R.id.ipv4_ds_B4IPv4Address_fix);
        B4IPv4Address_new = (EditText) myFragmentView.findViewById(R.id.ipv4_ds_B4IPv4Address_new);

        fieldNotEditableToast = Toast.makeText(myFragmentView.getContext(),
                myFragmentView.getResources().getString(R.string.not_editable),
                200);

        Ipv6WanAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldNotEditableToast.show();
            }
        });

        Ipv6WanDefaultGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldNotEditableToast.show();
            }
        });

        // manage spinner
        DSLiteConfiguration_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 1 is the manual setting; setValues maps a stored "true" to it. The AFTR
                // field's parent is cast to TableRow, so that layout nesting is required or a
                // ClassCastException is thrown.
                if (i == 1) {
                    ((TableRow) AFTRIPv6Address.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((TableRow) AFTRIPv6Address.getParent()).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    public IPv4_DS_Lite setValues(SharedPreferences sp){
        // The stored flag is compared case-insensitively. A missing key defaults to "false", which
        // selects position 0 and hides the AFTR row.
        if (sp.getString("IPv4_DSLiteConfigurationManual", "false").equalsIgnoreCase("true")) {
            // The row visibility is set directly here instead of relying on the spinner's
            // selection listener to do it.
            DSLiteConfiguration_spinner.setSelection(1);
            ((TableRow) AFTRIPv6Address.getParent()).setVisibility(View.VISIBLE);
        } else {
            DSLiteConfiguration_spinner.setSelection(0);
            ((TableRow) AFTRIPv6Address.getParent()).setVisibility(View.GONE);
        }

        String afterIpv6 = sp.getString("IPv4_AFTRIPv6Address", "");
        if (StringUtils.isBlank(afterIpv6)) {
            AFTRIPv6Address.setText("");
        } else {
            AFTRIPv6Address.setText(afterIpv6);
        }

        Ipv6WanAddress.setText(sp.getString("IPv4_Ipv6WanAddress", "--"));
        Ipv6WanDefaultGateway.setText(sp.getString("IPv4_Ipv6WanDefaultGateway", "--"));

        String b4 = sp.getString("IPv4_B4IPv4Address", "--");
        if(b4.contains(".")){
            int lastDot = b4.lastIndexOf(".");
            String b4Fix = b4.substring(0, lastDot+1);
            String b4New = b4.substring(lastDot+1);
            B4IPv4Address_fix.setText(b4Fix);
            B4IPv4Address_new.setText(b4New);
        }else{
            B4IPv4Address_fix.setText("192.0.0.");
            B4IPv4Address_new.setText("2");
        }

        // set hints value to what we have currently on the router
        AFTRIPv6Address.setHint(AFTRIPv6Address.getText());

        return this;
    }

    /**
     * Every key is first set to "NULL", giving a fixed set of 24 keys whatever the form holds. The
     * three DS-Lite keys are then overwritten with form values. The keys here carry no "IPv4_"
     * prefix, unlike the preference keys read in setValues.
     */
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
        requestArgs.put("Type", "DS-Lite");

        requestArgs.put("DSLiteConfigurationManual", DSLiteConfiguration_spinner.getSelectedItemPosition() == 1 ? "true" : "false");
        requestArgs.put("AFTRIPv6Address", AFTRIPv6Address.getText().toString());
        requestArgs.put("B4IPv4Address", B4IPv4Address_new.getText().toString());

        return requestArgs;
    }

    /**
     * Fails only when the manual setting is chosen and the AFTR field is blank. Success is
     * signalled by the literal "OK", so no error message may equal that string.
     */
    public String validateArgs(){
        if ((DSLiteConfiguration_spinner.getSelectedItemPosition() == 1)
                && (StringUtils.isBlank(AFTRIPv6Address.getText().toString()))){
            return myFragmentView.getResources().getString(R.string.mandatory_after);
        }
        return "OK";
    }
}
