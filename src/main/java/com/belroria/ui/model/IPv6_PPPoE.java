/*
 * Binds the widgets of an IPv6 PPPoE settings form inside a fragment view and keeps their table
 * rows shown or hidden to match the switches and the auto-configuration spinner. The constructor
 * looks up every widget and installs listeners that toggle the parent TableRow of dependent
 * fields. setValues then loads saved strings from SharedPreferences and fires those click
 * listeners so the visibility matches the loaded state. validateArgs checks the current entries
 * and returns either an error text or "OK", and getArgs turns the form into a request map in which
 * unused keys stay "NULL".
 */
package com.belroria.ui.model;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;

import com.belroria.utils.StringUtils;

import java.util.HashMap;

import belroria.mywifi.R;

public class IPv6_PPPoE {

	/**
	 * Kept so validateArgs can reach the view's Resources for its error strings.
	 */
	private View myFragmentView = null;

	public Switch IsIPDynamic;
	public EditText IPv6Address;
	
	public EditText Username;
	public EditText Password;
	public EditText Service;
	public Switch ReconnectMode;
	public EditText MTU;
	public Switch EnableAutoDNS;
	public EditText PrimaryDNS;
	public EditText SecondaryDNS;
	public Switch EnableDHCPPD;
	public EditText LanIPv6Address;
	public Switch EnableAutoIPv6Assignment;
	public Spinner AutoConfigType;
	public EditText Start;
	public EditText End;
	public EditText RALifetime;
	public EditText DHCPv6Lifetime;
	

	/**
	 * Every listed widget must exist in the layout under its id; each one is cast to a fixed
	 * widget type, and each dependent field is assumed to sit directly in a TableRow, because the
	 * listeners cast getParent() to TableRow.
	 */
	public IPv6_PPPoE(View myFragmentView) {
		this.myFragmentView = myFragmentView;
		this.IsIPDynamic = (Switch) myFragmentView
				.findViewById(R.id.ipv6_pppoe_IsIPDynamic);
		this.IPv6Address = (EditText) myFragmentView
				.findViewById(R.id.ipv6_pppoe_IPv6Address);
		
		
		this.Username = (EditText) myFragmentView
				.findViewById(R.id.ipv6_pppoe_Username);
		this.Password = (EditText) myFragmentView
				.findViewById(R.id.ipv6_pppoe_Password);
		this.Service = (EditText) myFragmentView
				.findViewById(R.id.ipv6_pppoe_Service);
		this.ReconnectMode = (Switch) myFragmentView
				.findViewById(R.id.ipv6_pppoe_ReconnectMode);
		this.MTU = (EditText) myFragmentView.findViewById(R.id.ipv6_pppoe_MTU);
		this.EnableAutoDNS = (Switch) myFragmentView
				.findViewById(R.id.ipv6_pppoe_EnableAutoDNS);
		this.PrimaryDNS = (EditText) myFragmentView
				.findViewById(R.id.ipv6_pppoe_PrimaryDNS);
		this.SecondaryDNS = (EditText) myFragmentView
				.findViewById(R.id.ipv6_pppoe_SecondaryDNS);
		this.EnableDHCPPD = (Switch) myFragmentView
				.findViewById(R.id.ipv6_pppoe_EnableDHCPPD);
		this.LanIPv6Address = (EditText) myFragmentView
				.findViewById(R.id.ipv6_pppoe_LanIPv6Address);
		this.EnableAutoIPv6Assignment = (Switch) myFragmentView
				.findViewById(R.id.ipv6_pppoe_EnableAutoAssignment);
		this.AutoConfigType = (Spinner) myFragmentView
				.findViewById(R.id.ipv6_pppoe_AutoConfigType);
		
		this.RALifetime = (EditText) myFragmentView
				.findViewById(R.id.ipv6_pppoe_RALifetime);
		this.Start = (EditText) myFragmentView
				.findViewById(R.id.ipv6_pppoe_Start);
		this.End = (EditText) myFragmentView.findViewById(R.id.ipv6_pppoe_End);
		this.DHCPv6Lifetime = (EditText) myFragmentView
				.findViewById(R.id.ipv6_pppoe_DHCPv6Lifetime);

		
			// A checked switch means the address is dynamic, so the manual IPv6 address row is
			// hidden; unchecked shows it.
			this.IsIPDynamic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (((Switch) v).isChecked()) {
						((TableRow) IPv6Address.getParent()).setVisibility(View.GONE);
					} else {
						((TableRow) IPv6Address.getParent()).setVisibility(View.VISIBLE);
					}
					
				}
			});
			
			// With automatic DNS on, both DNS rows are hidden together; turning it off shows both
			// for manual entry.
			this.EnableAutoDNS.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (((Switch) v).isChecked()) {
						((TableRow) PrimaryDNS.getParent()).setVisibility(View.GONE);
						((TableRow) SecondaryDNS.getParent()).setVisibility(View.GONE);
					} else {
						((TableRow) PrimaryDNS.getParent()).setVisibility(View.VISIBLE);
						((TableRow) SecondaryDNS.getParent()).setVisibility(View.VISIBLE);
					}
					
				}
			});
			
			// DHCP-PD on hides the LAN IPv6 address row, because getArgs and validateArgs only use
			// that field when DHCP-PD is off.
			this.EnableDHCPPD.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (((Switch) v).isChecked()) {
						((TableRow) LanIPv6Address.getParent()).setVisibility(View.GONE);
					} else {
						((TableRow) LanIPv6Address.getParent()).setVisibility(View.VISIBLE);
					}
					
					// The auto-assignment rows also depend on EnableDHCPPD, so that listener is
					// rerun to recompute them whenever this switch changes.
					EnableAutoIPv6Assignment.callOnClick();				
				}
			});
			
			// Each row is first made visible, and the spinner position then hides whatever that
			// mode does not use; when the switch is off, all five rows are hidden.
			this.EnableAutoIPv6Assignment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (((Switch) v).isChecked()) {
						((TableRow) AutoConfigType.getParent()).setVisibility(View.VISIBLE);
						((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
						((TableRow) Start.getParent()).setVisibility(View.VISIBLE);
						((TableRow) End.getParent()).setVisibility(View.VISIBLE);						
						((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.VISIBLE);
						
						// Example: with position 1 and DHCP-PD on, Start and End stay visible
						// while the RA and DHCPv6 lifetime rows are hidden.
						int position = AutoConfigType.getSelectedItemPosition();
						// Positions 0 and 2 share the same layout: only the RA lifetime row can
						// show, and only while DHCP-PD is off.
						if(position==0){
							if(EnableDHCPPD.isChecked()){
								((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
							} else {
								((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
							}		
							((TableRow) Start.getParent()).setVisibility(View.GONE);
							((TableRow) End.getParent()).setVisibility(View.GONE);
							((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);	
							
						} else if(position==2){
							
							if(EnableDHCPPD.isChecked()){
								((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
							} else {
								((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
							}							
							((TableRow) Start.getParent()).setVisibility(View.GONE);
							((TableRow) End.getParent()).setVisibility(View.GONE);
							((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
						}else if(position==1){
							((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
							((TableRow) Start.getParent()).setVisibility(View.VISIBLE);
							((TableRow) End.getParent()).setVisibility(View.VISIBLE);							
							// In position 1 the DHCPv6 lifetime row follows DHCP-PD the same way
							// the RA lifetime row does in the other modes.
							if(EnableDHCPPD.isChecked()){
								((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);	
							} else {
								((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.VISIBLE);	
							}
							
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
			
			// Repeats the per-position rules of the auto-assignment listener so that picking a new
			// mode updates the rows without toggling the switch.
			this.AutoConfigType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position,
						long id) {
					// While auto-assignment is off, every dependent row stays hidden as that
					// switch's listener left it, so a selection change does nothing.
					if(!EnableAutoIPv6Assignment.isChecked()){
						return;
					}
					if(position==0){
						if(EnableDHCPPD.isChecked()){
							((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
						} else {
							((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
						}		
						((TableRow) Start.getParent()).setVisibility(View.GONE);
						((TableRow) End.getParent()).setVisibility(View.GONE);
						((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);	
						
					} else if(position==2){
						
						if(EnableDHCPPD.isChecked()){
							((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
						} else {
							((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
						}							
						((TableRow) Start.getParent()).setVisibility(View.GONE);
						((TableRow) End.getParent()).setVisibility(View.GONE);
						((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
					}else if(position==1){
						((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
						((TableRow) Start.getParent()).setVisibility(View.VISIBLE);
						((TableRow) End.getParent()).setVisibility(View.VISIBLE);							
						if(EnableDHCPPD.isChecked()){
							((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);	
						} else {
							((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.VISIBLE);	
						}
						
					}
				}
 
				// With nothing selected, the rows keep their current visibility.
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				
			});
		
	}

	/**
	 * setChecked does not invoke an OnClickListener, so each switch load is followed by
	 * callOnClick to apply that switch's row visibility. Returns this so calls can be chained.
	 */
	public IPv6_PPPoE setValues(SharedPreferences settings) {
		String IsIPDynamic = settings.getString("IPv6_IsIPDynamic", "");
		// Any saved value other than "false" (ignoring case), including a missing key that reads
		// as "", loads as checked.
		this.IsIPDynamic.setChecked(IsIPDynamic.equalsIgnoreCase("false") ? false
				: true);	
		this.IsIPDynamic.callOnClick();
		
		this.IPv6Address.setText(settings.getString("IPv6_IPv6Address", ""));
		this.Username.setText(settings.getString("IPv6_Username", ""));
		this.Password.setText(settings.getString("IPv6_Password", ""));
		this.Service.setText(settings.getString("IPv6_Service", ""));	
		
		
		String ReconnectMode = settings.getString("IPv6_ReconnectMode", "");
		// Only "false", as getArgs sends it, unchecks this switch; a missing key or any other
		// value loads as checked.
		this.ReconnectMode.setChecked(ReconnectMode.equalsIgnoreCase("false") ? false
				: true);	
		this.ReconnectMode.callOnClick();
		String MTU = settings.getString("IPv6_MTU", "");
		// An empty or missing MTU is filled with 1492, the top of the range validateArgs accepts.
		this.MTU.setText(MTU.equalsIgnoreCase("") ? "1492" : MTU);
		
		String EnableAutoDNS = settings.getString("IPv6_EnableAutoDNS", "");
		this.EnableAutoDNS.setChecked(EnableAutoDNS.equalsIgnoreCase("false") ? false
				: true);	
		this.EnableAutoDNS.callOnClick();
		
		
		this.PrimaryDNS.setText(settings.getString("IPv6_PrimaryDNS", ""));	
		this.SecondaryDNS.setText(settings.getString("IPv6_SecondaryDNS", ""));	
		
		// DHCP-PD
		String EnableDHCPPD = settings.getString("IPv6_EnableDHCPPD", "");
		this.EnableDHCPPD.setChecked(EnableDHCPPD.equalsIgnoreCase("false") ? false
				: true);	
		// This is loaded before the auto-assignment settings, because the auto-assignment listener
		// reads EnableDHCPPD and this click also triggers that listener.
		this.EnableDHCPPD.callOnClick();
		
		this.LanIPv6Address.setText(settings.getString("IPv6_LanIPv6Address", ""));		
		
		String EnableAutoAssignment = settings.getString("IPv6_EnableAutoAssignment", "");
		// This switch is not clicked here; its listener runs at the end, after the spinner
		// position is restored, so it reads the loaded mode and not the old one.
		this.EnableAutoIPv6Assignment.setChecked(EnableAutoAssignment.equalsIgnoreCase("false") ? false
				: true);		
				
		//enableautoassignment
		//autoconfig
		String autoconfig = settings.getString("IPv6_AutoConfigType", "");
		// A missing type selects position 0; any stored value must be an integer string, as
		// getArgs writes it.
		this.AutoConfigType.setSelection((autoconfig.equalsIgnoreCase("") ? 0 : Integer.parseInt(autoconfig)));
		this.EnableAutoIPv6Assignment.callOnClick();
		(this.AutoConfigType).callOnClick();
			
		//start,end,ra,dhcpv6
		String start = settings.getString("IPv6_Start", "");
		// Missing pool values default to a start of 1 and an end of 100, which passes the
		// start-not-after-end check.
		this.Start.setText(start.equalsIgnoreCase("") ? "1"
				: start);

		String end = settings.getString("IPv6_End", "");
		this.End.setText(end.equalsIgnoreCase("") ? "100"
				: end);

		String raLifetime = settings.getString("IPv6_RALifetime", "");
		// Both lifetimes default to 1440; for DHCPv6 this lies inside the 180 to 43200 range
		// checked in validateArgs.
		this.RALifetime.setText(raLifetime.equalsIgnoreCase("") ? "1440"
				: raLifetime);
		
		
		String dhcpv6Lifetime = settings.getString("IPv6_DHCPv6Lifetime", "");
		this.DHCPv6Lifetime.setText(dhcpv6Lifetime.equalsIgnoreCase("") ? "1440"
				: dhcpv6Lifetime);
		
		
		return this;
	}

	/**
	 * Checks run in a fixed order and the first failure returns its localized message; "OK" is
	 * returned only if every check passes. The conditional checks mirror the fields that getArgs
	 * actually sends.
	 */
	public String validateArgs() {
		Resources res = myFragmentView.getResources();
		
		// The address is only required when the dynamic switch is off, because the row is hidden
		// and not sent otherwise.
		if (!this.IsIPDynamic.isChecked()) {
			if (StringUtils.isBlank(this.IPv6Address.getText().toString()))
				return res
						.getString(R.string.mandatory_ipv6_addr);
		}
		
		if (StringUtils.isBlank(this.Username.getText().toString()))
			return res
					.getString(R.string.mandatory_username);
		if (StringUtils.isBlank(this.Password.getText().toString()))
			return res
					.getString(R.string.mandatory_password);
		if (StringUtils.isBlank(this.MTU.getText().toString()))
			return res
					.getString(R.string.mandatory_mtu);
		
		// MTU must lie between 1280 and 1492 inclusive: for example, 1500 returns the mtu_limits
		// message, while 1280 passes.
		if(!(Integer.parseInt(this.MTU.getText().toString())>= 1280 && Integer
				.parseInt(this.MTU.getText().toString()) <= 1492))
			return res
					.getString(R.string.mtu_limits);
		
		if(!this.EnableAutoDNS.isChecked()){
			if (StringUtils.isBlank(this.PrimaryDNS.getText().toString()))
				return res
						.getString(R.string.mandatory_p_dns);
			if (StringUtils.isBlank(this.SecondaryDNS.getText().toString()))
				return res
						.getString(R.string.mandatory_s_dns);				
		}

		if(!this.EnableDHCPPD.isChecked()){
			if (StringUtils.isBlank(this.LanIPv6Address.getText().toString()))
				return res
						.getString(R.string.mandatory_lan_ipv6);
		}
		

		// Only the fields of the chosen mode are required: RA lifetime for positions 0 and 2, and
		// the start, end and DHCPv6 lifetime for position 1.
		if (this.EnableAutoIPv6Assignment.isChecked()) {
			if (AutoConfigType.getSelectedItemPosition() == 0) {
				if (StringUtils.isBlank(RALifetime.getText().toString()))
					return res.getString(R.string.mandatory_ra);
			}else if (AutoConfigType.getSelectedItemPosition() == 1) {
				if (StringUtils.isBlank(Start.getText().toString()))
					return res.getString(R.string.mandatory_ipv6_start);
				if (StringUtils.isBlank(End.getText().toString()))
					return res.getString(R.string.mandatory_ipv6_end);
				
				// Compared as integers, so a start of 50 with an end of 10 is rejected, while
				// equal values pass.
				if(Integer.parseInt(Start.getText().toString())>Integer.parseInt(End.getText().toString()))
					return res.getString(R.string.ipv6_end_bigger);
				
				String dhcpv6Lifetime = DHCPv6Lifetime.getText().toString();
				
				if (StringUtils.isBlank(dhcpv6Lifetime))
					return res.getString(R.string.mandatory_dhcpv6);
				int dhcpv6LifetimeValue;
				// A non-numeric lifetime is reported with the same limits message as an
				// out-of-range one; for example, "abc" yields the message followed by " abc.".
				try {
					dhcpv6LifetimeValue = Integer.parseInt(dhcpv6Lifetime);
				} catch (NumberFormatException e) {
					return res.getString(R.string.dhcpv6_limits)+" "+dhcpv6Lifetime+".";
				}
				// The range 180 to 43200 is inclusive at both ends, so 179 fails and 180 passes.
				if(!(dhcpv6LifetimeValue>= 180 && dhcpv6LifetimeValue <= 43200))
					return res.getString(R.string.dhcpv6_limits)+" "+dhcpv6Lifetime+".";
			} else if (AutoConfigType.getSelectedItemPosition() == 2) {
				if (StringUtils.isBlank(RALifetime.getText().toString()))
					return res.getString(R.string.mandatory_ra);
			}
			
			
		}
		return "OK";
	}

	/**
	 * The map holds the keys of other IPv6 connection modes too, such as prefix and relay, all
	 * left as "NULL", so one request shape serves every mode.
	 */
	public HashMap<String, String> getArgs() {

		// Every key starts as NULL; the fields used by this mode overwrite it below
		HashMap<String, String> requestArgs = new HashMap<String, String>();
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
		requestArgs.put("Username","NULL");
		requestArgs.put("Password", "NULL");
		requestArgs.put("Service", "NULL");
		requestArgs.put("ReconnectMode", "NULL");
		requestArgs.put("MTU","NULL");
		requestArgs.put("EnableAutoDNS", "NULL");
		
		requestArgs.put("EnableDHCPPD", "NULL");

		requestArgs.put("6RDType", "NULL");
		requestArgs.put("Prefix", "NULL");
		requestArgs.put("MaskLength", "NULL");
		requestArgs.put("Relay", "NULL");
		
		// Type is the only key that always carries a fixed non-NULL value.
		requestArgs.put("Type", "PPP over Ethernet");
		
		// Booleans are sent as "true" or "false", which setValues reads back with its "false"
		// test.
		requestArgs.put("IsIPDynamic", this.IsIPDynamic.isChecked() + "");
		if (!this.IsIPDynamic.isChecked()) {
			requestArgs.put("IPv6Address", this.IPv6Address.getText().toString());
		}
		
		
		requestArgs.put("Username", this.Username.getText().toString());
		requestArgs.put("Password", this.Password.getText().toString());
		requestArgs.put("Service", this.Service.getText().toString());
		requestArgs.put("ReconnectMode", ReconnectMode.isChecked() + "");
		requestArgs.put("MTU", this.MTU.getText().toString());
		requestArgs.put("EnableAutoDNS", EnableAutoDNS.isChecked() + "");
		if(!EnableAutoDNS.isChecked()){
			requestArgs.put("PrimaryDNS", PrimaryDNS.getText().toString());
			requestArgs.put("SecondaryDNS", SecondaryDNS.getText().toString());
		}
		requestArgs.put("EnableDHCPPD", EnableDHCPPD.isChecked() + "");
		if(!EnableDHCPPD.isChecked()){
			requestArgs.put("LanIPv6Address", LanIPv6Address.getText().toString());
		}
		
		requestArgs.put("EnableAutoAssignment", EnableAutoIPv6Assignment.isChecked() + "");
		if(EnableAutoIPv6Assignment.isChecked()){
			// The mode is sent as its spinner index, the same integer string setValues parses. All
			// four pool and lifetime fields are sent whenever auto-assignment is on, whatever the
			// mode.
			requestArgs.put("AutoConfigType", AutoConfigType.getSelectedItemPosition() + "");
			requestArgs.put("Start", this.Start.getText().toString());
			requestArgs.put("End", this.End.getText().toString());
			requestArgs.put("RALifetime", this.RALifetime.getText().toString());
			requestArgs.put("DHCPv6Lifetime", this.DHCPv6Lifetime.getText().toString());
		}
		
		// No validation is done here, so callers are expected to check validateArgs for "OK"
		// first.
		return requestArgs;
	}

}
