/*
 * Backs the PPPoE form of the IPv4 WAN settings. The constructor binds the username, password,
 * service, MTU, idle-time and connection-type widgets and makes the spinner show the idle-time row
 * only at position 1. setValues loads these widgets from SharedPreferences with defaults, getArgs
 * builds the request map with every unused key set to "NULL", and validateArgs requires only a
 * username and a password. The widget fields are public, so other code can read or change them
 * between these calls.
 */
package com.belroria.ui.model;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.belroria.utils.StringUtils;

import java.util.HashMap;

import belroria.mywifi.R;

public class IPv4_PPPoE {
	
	/**
	 * Used only by validateArgs to look up message strings.
	 */
	private View myFragmentView;
	
    public EditText Username,Password,Service,MTU,IdleTime;
    public Spinner ConnectionType;
    
	
			
    public IPv4_PPPoE(View myFragmentView)
	{
    	this.myFragmentView = myFragmentView;
	    
		Username = (EditText)myFragmentView.findViewById(R.id.ipv4_pppoe_Username);
	    Password = (EditText)myFragmentView.findViewById(R.id.ipv4_pppoe_Password);
	    Service = (EditText)myFragmentView.findViewById(R.id.ipv4_pppoe_Service);
	    MTU = (EditText)myFragmentView.findViewById(R.id.ipv4_pppoe_MTU);
	    ConnectionType = (Spinner)myFragmentView.findViewById(R.id.ipv4_pppoe_ConnectionType);
	    IdleTime = (EditText)myFragmentView.findViewById(R.id.ipv4_pppoe_IdleTime);
	    
	    ConnectionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				// The idle time row is only shown for the second connection type
				if(position==1)
				{
					((TableRow)IdleTime.getParent()).setVisibility(View.VISIBLE);
				}
				else
				{
					((TableRow)IdleTime.getParent()).setVisibility(View.GONE);
				}
			}

	    	// When nothing is selected, the idle-time row keeps its current visibility.
	    	public void onNothingSelected(AdapterView<?> arg0) {}
		});		
	}
    
    
    /**
     * Returns this so loading can be chained onto construction.
     */
    public IPv4_PPPoE setValues(SharedPreferences sp)
    {
    	
	    Username.setText(sp.getString("IPv4_Username", ""));
	    Password.setText(sp.getString("IPv4_Password", ""));
	    Service.setText(sp.getString("IPv4_Service", ""));
	    String MTUStr = sp.getString("IPv4_MTU", "");
	    // A blank or missing stored MTU shows 1400, while getArgs sends 1492 for a blank field. A
	    // form loaded with no stored MTU therefore sends 1400 unless the user clears the field, in
	    // which case it sends 1492.
	    MTU.setText(StringUtils.isBlank(MTUStr)?"1400":MTUStr);
	    String position = sp.getString("IPv4_ConnectionType", "");
	    // A blank value selects index 0, and a non-numeric stored value makes parseInt throw
	    // NumberFormatException.
	    ConnectionType.setSelection(StringUtils.isBlank(position)?0:Integer.parseInt(position));
	    ConnectionType.callOnClick();
	    String IdleTimeStr = sp.getString("IPv4_IdleTime", "");
	    // Here a stored empty string falls back to the default as well as a missing key, unlike
	    // the L2TP form.
	    IdleTime.setText(StringUtils.isBlank(IdleTimeStr)?"10":IdleTimeStr);
    	return this;
    }

    
    public HashMap<String, String> getArgs()
    { 
    	HashMap<String, String> requestArgs = new HashMap<String, String>();
    	
    	// Every key starts as the literal "NULL", so the address, DNS, gateway and MAC keys keep
    	// that value in a PPPoE request.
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
		
		
		// The Type label picks the WAN mode; only Username, Password, Service, MTU, ConnectionType
		// and IdleTime are filled after it.
		requestArgs.put("Type", "PPP over Ethernet");
		requestArgs.put("Username", Username.getText().toString());
		requestArgs.put("Password", Password.getText().toString());
		requestArgs.put("Service", Service.getText().toString());
		// A blank MTU sends 1492 and a blank idle time sends 10. The connection type is sent as
		// the selected index, which setValues selects again.
		requestArgs.put("MTU",StringUtils.isBlank(MTU.getText().toString())?"1492":MTU.getText().toString());
		requestArgs.put("ConnectionType",""+ConnectionType.getSelectedItemPosition());
		requestArgs.put("IdleTime",StringUtils.isBlank(IdleTime.getText().toString())?"10":IdleTime.getText().toString());      
        return requestArgs;
    }
    
    /**
     * Checks username and then password for blankness and returns "OK" when both are filled. It
     * moves no focus, and Service, MTU and idle time may be left blank.
     */
    public String validateArgs(){
    	
    	String message;
    	
    	if(StringUtils.isBlank(Username.getText().toString())) {
    		message = myFragmentView.getResources().getString(R.string.mandatory_username);
    	}  else if(StringUtils.isBlank(Password.getText().toString())) {
    		message = myFragmentView.getResources().getString(R.string.mandatory_password);
    	} else {
    		message = "OK";
    	}
    	return message;
    }


}
