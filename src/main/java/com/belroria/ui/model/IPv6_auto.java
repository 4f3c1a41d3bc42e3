/*
 * Binds the IPv6 autoconfiguration form of a fragment view to its widgets, loads it from
 * SharedPreferences, and turns it into request arguments. The constructor looks up every widget
 * and installs listeners that show or hide each field's enclosing TableRow, based on three
 * switches and the spinner position. setValues writes stored values and then fires those listeners
 * through callOnClick so the visible rows match the loaded state. getArgs and validateArgs then
 * read the same widgets, and both use the same switch states to decide which fields count.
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

import java.util.HashMap;

import belroria.mywifi.R;

public class IPv6_auto {

	/**
	 * Used only to reach resources for the validation messages.
	 */
	private View myFragmentView;

	// IPv6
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
	 * The listeners cast every field's parent to TableRow, so the layout must place each field
	 * directly inside a TableRow or a click throws ClassCastException.
	 */
	public IPv6_auto(View f) {
		this.myFragmentView = f;

		// IPv6
		EnableAutoDNS = (Switch) f.findViewById(R.id.ipv6_auto_EnableAutoDNS);
		PrimaryDNS = (EditText) f.findViewById(R.id.ipv6_auto_PrimaryDNS);
		SecondaryDNS = (EditText) f.findViewById(R.id.ipv6_auto_SecondaryDNS);

		EnableDHCPPD = (Switch) f.findViewById(R.id.ipv6_auto_EnableDHCPPD);
		LanIPv6Address = (EditText) f.findViewById(R.id.ipv6_auto_LanIPv6Address);

		EnableAutoIPv6Assignment = (Switch) f.findViewById(R.id.ipv6_auto_EnableAutoAssignment);
		AutoConfigType = (Spinner) f.findViewById(R.id.ipv6_auto_AutoConfigType);
		RALifetime = (EditText) f.findViewById(R.id.ipv6_auto_RALifetime);
		Start = (EditText) f.findViewById(R.id.ipv6_auto_Start);
		End = (EditText) f.findViewById(R.id.ipv6_auto_End);
		DHCPv6Lifetime = (EditText) f.findViewById(R.id.ipv6_auto_DHCPv6Lifetime);

		EnableAutoDNS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (((Switch) view).isChecked()) {
					((TableRow) PrimaryDNS.getParent()).setVisibility(View.GONE);
					((TableRow) SecondaryDNS.getParent()).setVisibility(View.GONE);
				} else {
					((TableRow) PrimaryDNS.getParent()).setVisibility(View.VISIBLE);
					((TableRow) SecondaryDNS.getParent()).setVisibility(View.VISIBLE);
				}
			}
		});

		EnableDHCPPD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (((Switch) view).isChecked()) {
					((TableRow) LanIPv6Address.getParent()).setVisibility(View.GONE);
				} else {
					((TableRow) LanIPv6Address.getParent()).setVisibility(View.VISIBLE);
				}
				// DHCP-PD also decides which lifetime rows the assignment section shows, so the
				// assignment listener is re-run after every DHCP-PD toggle.
				EnableAutoIPv6Assignment.callOnClick();
			}
		});

		// Positions 0 and 2 are handled identically, and the same three-way logic is duplicated in
		// onItemSelected below, so a change to one must be mirrored in the other.
		EnableAutoIPv6Assignment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int autoConfigType;
				if (((Switch) view).isChecked()) {
					((TableRow) AutoConfigType.getParent()).setVisibility(View.VISIBLE);
					((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
					((TableRow) Start.getParent()).setVisibility(View.VISIBLE);
					((TableRow) End.getParent()).setVisibility(View.VISIBLE);
					((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.VISIBLE);

					// Example: with the switch on, position 1 and DHCP-PD on, Start and End are
					// shown while both lifetime rows are hidden.
					autoConfigType = AutoConfigType.getSelectedItemPosition();
					if (autoConfigType == 0) {
						if (EnableDHCPPD.isChecked())
							((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
						else
							((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
						((TableRow) Start.getParent()).setVisibility(View.GONE);
						((TableRow) End.getParent()).setVisibility(View.GONE);
						((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
					} else if (autoConfigType == 2) {
						if (EnableDHCPPD.isChecked())
							((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
						else
							((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
						((TableRow) Start.getParent()).setVisibility(View.GONE);
						((TableRow) End.getParent()).setVisibility(View.GONE);
						((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
					} else if (autoConfigType == 1) {
						((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
						((TableRow) Start.getParent()).setVisibility(View.VISIBLE);
						((TableRow) End.getParent()).setVisibility(View.VISIBLE);

						if (EnableDHCPPD.isChecked())
							((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
						else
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
		AutoConfigType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// With assignment off, the switch listener has already hidden every row in this
				// section, so a spinner change must not reveal them.
				if (!EnableAutoIPv6Assignment.isChecked())
					return;
				if (i == 0) {
					if (EnableDHCPPD.isChecked())
						((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
					else
						((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
					((TableRow) Start.getParent()).setVisibility(View.GONE);
					((TableRow) End.getParent()).setVisibility(View.GONE);
					((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
				} else if (i == 2) {
					if (EnableDHCPPD.isChecked())
						((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
					else
						((TableRow) RALifetime.getParent()).setVisibility(View.VISIBLE);
					((TableRow) Start.getParent()).setVisibility(View.GONE);
					((TableRow) End.getParent()).setVisibility(View.GONE);
					((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
				} else if (i == 1) {
					((TableRow) RALifetime.getParent()).setVisibility(View.GONE);
					((TableRow) Start.getParent()).setVisibility(View.VISIBLE);
					((TableRow) End.getParent()).setVisibility(View.VISIBLE);

					if (EnableDHCPPD.isChecked())
						((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.GONE);
					else
						((TableRow) DHCPv6Lifetime.getParent()).setVisibility(View.VISIBLE);
				}
				return;
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * A missing or empty switch key counts as checked, because only a case-insensitive "false"
	 * unchecks the switch.
	 */
	public IPv6_auto setValues(SharedPreferences prefs) {
		String val = prefs.getString("IPv6_EnableAutoDNS", "");
		EnableAutoDNS.setChecked(!val.equalsIgnoreCase("false"));
		// callOnClick runs the listener directly without toggling the switch, so the checked state
		// set just above is kept while its rows are shown or hidden.
		EnableAutoDNS.callOnClick();
		PrimaryDNS.setText(prefs.getString("IPv6_PrimaryDNS", ""));
		SecondaryDNS.setText(prefs.getString("IPv6_SecondaryDNS", ""));
		
		val = prefs.getString("IPv6_EnableDHCPPD", "");
		EnableDHCPPD.setChecked(!val.equalsIgnoreCase("false"));
		// This also runs the assignment listener before the assignment switch is loaded; the call
		// at the end of this block repeats it with the final state.
		EnableDHCPPD.callOnClick();
		LanIPv6Address.setText(prefs.getString("IPv6_LanIPv6Address", ""));
		
		val = prefs.getString("IPv6_EnableAutoAssignment", "");
		EnableAutoIPv6Assignment.setChecked(!val.equalsIgnoreCase("false"));
		String val2 = prefs.getString("IPv6_AutoConfigType", "");
		// An empty stored type selects position 0, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		AutoConfigType.setSelection( (val2.equalsIgnoreCase("") ? 0: Integer.parseInt(val2)) );
		AutoConfigType.callOnClick();
		// Runs after the selection and the DHCP-PD state are set, so the lifetime and range rows
		// match both.
		EnableAutoIPv6Assignment.callOnClick();
		
		// Empty stored values fall back to defaults: a range of 1 to 100, and 1440 for both
		// lifetimes.
		val2 = prefs.getString("IPv6_Start", "");
		Start.setText( (val2.equalsIgnoreCase("") ? "1": val2) );
		
		val2 = prefs.getString("IPv6_End", "");
		End.setText( (val2.equalsIgnoreCase("") ? "100": val2) );
		
		val2 = prefs.getString("IPv6_RALifetime", "");
		RALifetime.setText( (val2.equalsIgnoreCase("") ? "1440": val2) );
		
		val2 = prefs.getString("IPv6_DHCPv6Lifetime", "");
		DHCPv6Lifetime.setText( (val2.equalsIgnoreCase("") ? "1440": val2) );
		
		// Returns itself so the call can be chained after construction.
		return this;
	}
	
	public HashMap<String, String> getArgs() {
		HashMap<String, String> r = new HashMap<String, String>();

		// Every key starts as the literal "NULL", so the map always carries the full key set. Keys
		// this form never fills, such as Username or MTU, stay "NULL", and the puts below
		// overwrite the rest.
		r.put("UseLinkLocal", "NULL");
		r.put("IPv6Address", "NULL");
		r.put("PrefixLength", "NULL");
		r.put("DefaultGateway", "NULL");
		r.put("PrimaryDNS", "NULL");
		r.put("SecondaryDNS", "NULL");
		r.put("LanIPv6Address", "NULL");
		r.put("EnableAutoAssignment", "NULL");
		r.put("AutoConfigType", "NULL");
		r.put("Start", "NULL");
		r.put("End", "NULL");
		r.put("RALifetime", "NULL");
		r.put("DHCPv6Lifetime", "NULL");
		r.put("IsIPDynamic", "NULL");
		r.put("Username", "NULL");
		r.put("Password", "NULL");
		r.put("Service", "NULL");
		r.put("ReconnectMode", "NULL");
		r.put("MTU", "NULL");
		r.put("EnableAutoDNS", "NULL");
		r.put("EnableDHCPPD", "NULL");
		r.put("6RDType", "NULL");
		r.put("Prefix", "NULL");
		r.put("MaskLength", "NULL");
		r.put("Relay", "NULL");

		r.put("Type", "Autoconfiguration");
		// Switch states are sent as "true" or "false" through string concatenation.
		r.put("EnableAutoDNS", "" + EnableAutoDNS.isChecked());
		// manual DNS servers are only sent when automatic DNS is off
		if(!EnableAutoDNS.isChecked()) {
			r.put("PrimaryDNS", PrimaryDNS.getText().toString());
			r.put("SecondaryDNS", SecondaryDNS.getText().toString());
		}
		r.put("EnableDHCPPD", "" + EnableDHCPPD.isChecked());
		if(!EnableDHCPPD.isChecked())
			r.put("LanIPv6Address", LanIPv6Address.getText().toString());
		
		r.put("EnableAutoAssignment", "" + EnableAutoIPv6Assignment.isChecked());
		if(EnableAutoIPv6Assignment.isChecked()) {
			// The spinner's position index is sent, not its label, for example "1".
			r.put("AutoConfigType", "" + AutoConfigType.getSelectedItemPosition());
			
			// All four assignment fields are sent whenever assignment is on, including those
			// hidden for the selected type.
			r.put("Start", Start.getText().toString());
			r.put("End", End.getText().toString());
			r.put("RALifetime", RALifetime.getText().toString());
			r.put("DHCPv6Lifetime", DHCPv6Lifetime.getText().toString());
		}

		return r;
	}

	/**
	 * Returns "OK" when the form is valid, otherwise the message of the first failing check, in
	 * the order DNS, LAN address, then the assignment fields.
	 */
	public String validateArgs() {
		String res = "OK";
		int autoConfigType;
		
		if(!EnableAutoDNS.isChecked()) {
			if (StringUtils.isBlank(PrimaryDNS.getText().toString()))
				return myFragmentView.getResources().getString(R.string.mandatory_p_dns);
			else if (StringUtils.isBlank(SecondaryDNS.getText().toString()))
				return myFragmentView.getResources().getString(R.string.mandatory_s_dns);
		}
		
		if(!EnableDHCPPD.isChecked()) {
			if (StringUtils.isBlank(LanIPv6Address.getText().toString()))
				return myFragmentView.getResources().getString(R.string.mandatory_lan_ipv6);
		}
		
		if(EnableAutoIPv6Assignment.isChecked()) {
			autoConfigType = AutoConfigType.getSelectedItemPosition();
			// Types 0 and 2 require only the RA lifetime, while type 1 requires the range and the
			// DHCPv6 lifetime.
			if(autoConfigType == 0) {
				if (StringUtils.isBlank(RALifetime.getText().toString()))
		    		return myFragmentView.getResources().getString(R.string.ra_lifetime);
			} else if(autoConfigType == 1) {
				if (StringUtils.isBlank(Start.getText().toString()))
		    		return myFragmentView.getResources().getString(R.string.mandatory_ipv6_start);
				if (StringUtils.isBlank(End.getText().toString()))
		    		return myFragmentView.getResources().getString(R.string.mandatory_ipv6_end);
				// Example: Start 50 and End 10 fail with the end-bigger message, while equal
				// values pass.
				int s = Integer.parseInt(Start.getText().toString());
				int e = Integer.parseInt(End.getText().toString());
				if(s > e)
		    		return myFragmentView.getResources().getString(R.string.ipv6_end_bigger);
				
				String l = DHCPv6Lifetime.getText().toString();
				if (StringUtils.isBlank(l))
		    		return myFragmentView.getResources().getString(R.string.dhcpv6_lifetime);
				int lifetime;
				try {
					// A non-numeric lifetime returns the limits message instead of throwing.
					lifetime = Integer.parseInt(l);
				} catch (NumberFormatException ex) {
		    		return myFragmentView.getResources().getString(R.string.dhcpv6_limits);
				}
				// Both bounds are inclusive: 180 and 43200 pass, while 179 and 43201 fail.
				if(lifetime < 180 || lifetime > 43200)
		    		return myFragmentView.getResources().getString(R.string.dhcpv6_limits);
			} else if(autoConfigType == 2) {
				if (StringUtils.isBlank(RALifetime.getText().toString()))
		    		return myFragmentView.getResources().getString(R.string.ra_lifetime);
			}
		}

		return res;
	}
}
