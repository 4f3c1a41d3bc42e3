/*
 * Binds the widgets of an L2TP connection form from a view, fills them from SharedPreferences and
 * turns them back into a request map. The constructor attaches listeners for three things:
 * swapping the rows between the dynamic set (hostname, MAC, clone MAC) and the static set (IP,
 * mask, default gateway), showing the idle-time row for spinner position 1, and refusing a fourth
 * bridged port. setValues runs after construction. Its setChecked calls fire the port listeners,
 * and it repeats the row swapping itself. getArgs reads the widgets back, and validateArgs checks
 * them and returns "OK" or the first error text.
 */
package com.belroria.ui.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.Toast;

import com.belroria.utils.StringUtils;
import com.belroria.utils.ValidatorUtility;

import java.util.HashMap;

import belroria.mywifi.R;

public class IPv4_Russia {
    /**
     * Created once in the constructor and reused by all four port listeners, so repeated refusals
     * show the same toast object.
     */
    public Toast toast;
    public Spinner ConnectionType;
    public Switch IsIPDynamic;
    public Switch CloneMac;
    public EditText Hostname;
    public EditText MacAddress;
    public EditText IPAddress;
    public EditText SubnetMask;
    public EditText DefaultGateway;
    public EditText L2TPGateway;
    public EditText Username;
    public EditText Password;
    public EditText MTU;
    public EditText IdleTime;
    public CheckBox MultiWan_1;
    public CheckBox MultiWan_2;
    public CheckBox MultiWan_3;
    public CheckBox MultiWan_4;
    /**
     * Kept so validateArgs can reach resources for its error messages.
     */
    private View myFragmentView;

    /**
     * Every id must exist in v's layout. Each field whose row is toggled must sit directly inside
     * a TableRow, or the casts in the listeners and in setValues throw ClassCastException.
     */
    public IPv4_Russia(View v, Context context) {
        this.myFragmentView = v;
        this.MultiWan_1 = (CheckBox) v.findViewById(R.id.ipv4_russ_MultiWan_1);
        this.MultiWan_2 = (CheckBox) v.findViewById(R.id.ipv4_russ_MultiWan_2);
        this.MultiWan_3 = (CheckBox) v.findViewById(R.id.ipv4_russ_MultiWan_3);
        this.MultiWan_4 = (CheckBox) v.findViewById(R.id.ipv4_russ_MultiWan_4);
        this.IsIPDynamic = (Switch) v.findViewById(R.id.ipv4_russ_IsIPDynamic);
        this.Hostname = (EditText) v.findViewById(R.id.ipv4_russ_Hostname);
        this.MacAddress = (EditText) v.findViewById(R.id.ipv4_russ_MacAddress);
        this.CloneMac = (Switch) v.findViewById(R.id.ipv4_russ_CloneMac);
        this.Username = (EditText) v.findViewById(R.id.ipv4_russ_Username);
        this.Password = (EditText) v.findViewById(R.id.ipv4_russ_Password);
        this.IPAddress = (EditText) v.findViewById(R.id.ipv4_russ_IPAddress);
        this.SubnetMask = (EditText) v.findViewById(R.id.ipv4_russ_SubnetMask);
        this.L2TPGateway = (EditText) v.findViewById(R.id.ipv4_russ_L2TPGateway);
        this.DefaultGateway = (EditText) v.findViewById(R.id.ipv4_russ_DefaultGateway);
        this.MTU = (EditText) v.findViewById(R.id.ipv4_russ_MTU);
        this.IdleTime = (EditText) v.findViewById(R.id.ipv4_russ_IdleTime);
        this.ConnectionType = (Spinner) v.findViewById(R.id.ipv4_russ_ConnectionType_spinner);

        // Only the four address fields get an IP-address watcher. Hostname, MAC, MTU, idle time
        // and the credentials have none.
        this.IPAddress.addTextChangedListener(ValidatorUtility.getIPAddressValidator(v.getContext()));
        this.SubnetMask.addTextChangedListener(ValidatorUtility.getIPAddressValidator(v.getContext()));
        this.DefaultGateway.addTextChangedListener(ValidatorUtility.getIPAddressValidator(v.getContext()));
        this.L2TPGateway.addTextChangedListener(ValidatorUtility.getIPAddressValidator(v.getContext()));

        // An OnClickListener fires on user taps but not on setChecked, which is why setValues
        // repeats this row swapping after it loads the switch. Checked shows the hostname, MAC and
        // clone-MAC rows and hides the IP, mask and default-gateway rows; unchecked does the
        // reverse.
        this.IsIPDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((Switch)v).isChecked()) {
                    ((TableRow)Hostname.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)MacAddress.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)CloneMac.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)IPAddress.getParent()).setVisibility(View.GONE);
                    ((TableRow)SubnetMask.getParent()).setVisibility(View.GONE);
                    ((TableRow)DefaultGateway.getParent()).setVisibility(View.GONE);
                }
                else {
                    ((TableRow)Hostname.getParent()).setVisibility(View.GONE);
                    ((TableRow)MacAddress.getParent()).setVisibility(View.GONE);
                    ((TableRow)CloneMac.getParent()).setVisibility(View.GONE);
                    ((TableRow)IPAddress.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)SubnetMask.getParent()).setVisibility(View.VISIBLE);
                    ((TableRow)DefaultGateway.getParent()).setVisibility(View.VISIBLE);
                }
            }
        });

        this.ConnectionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only position 1 shows the idle-time row. Any other position hides it, including
                // 0, which setValues uses when nothing is stored. getArgs still sends IdleTime
                // while the row is hidden.
                if(position == 1)
                    ((TableRow)IdleTime.getParent()).setVisibility(View.VISIBLE);
                else
                    ((TableRow)IdleTime.getParent()).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.toast = Toast.makeText(context, context.getResources().getString(R.string.multiWanBridgeWarning), Toast.LENGTH_LONG);

        // Not all four ports may be bridged at once
        this.MultiWan_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked(false) re-enters this listener with isChecked false, so the condition
                // fails and the listener does not loop. Example: ports 2, 3 and 4 are checked and
                // the user checks 1, so 1 is cleared again and the toast shows.
                if(isChecked && MultiWan_2.isChecked() && MultiWan_3.isChecked() && MultiWan_4.isChecked()) {
                    MultiWan_1.setChecked(false);
                    toast.show();
                }
            }
        });

        this.MultiWan_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && MultiWan_1.isChecked() && MultiWan_3.isChecked() && MultiWan_4.isChecked()) {
                    MultiWan_2.setChecked(false);
                    toast.show();
                }
            }
        });

        this.MultiWan_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && MultiWan_2.isChecked() && MultiWan_1.isChecked() && MultiWan_4.isChecked()) {
                    MultiWan_3.setChecked(false);
                    toast.show();
                }
            }
        });

        this.MultiWan_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setValues checks ports 1 to 4 in order, so port 4 is checked last. A stored
                // "1111" therefore loads with ports 1 to 3 checked, port 4 cleared and the warning
                // toast shown.
                if(isChecked && MultiWan_2.isChecked() && MultiWan_3.isChecked() && MultiWan_1.isChecked()) {
                    MultiWan_4.setChecked(false);
                    toast.show();
                }
            }
        });
    }

    /**
     * Missing keys read as "", so empty preferences load all ports unchecked, dynamic mode on, an
     * all-zero MAC, MTU 1400, spinner position 0 and idle time 10. Returns this so the call can be
     * chained after the constructor.
     */
    public IPv4_Russia setValues(SharedPreferences sp) {
        String MultiWanStr = sp.getString("IPv4_MultiWanBridgePort", "");
        // A non-blank stored value must have at least four characters, or the substring calls
        // below throw StringIndexOutOfBoundsException.
        if (StringUtils.isBlank(MultiWanStr)) {
            MultiWanStr = "0000";
        }

        // Port 4 is the leftmost character, port 1 the rightmost
        String MultiWan1Str = MultiWanStr.substring(3);
        String MultiWan2Str = MultiWanStr.substring(2, 3);
        String MultiWan3Str = MultiWanStr.substring(1, 2);
        String MultiWan4Str = MultiWanStr.substring(0, 1);

        // Only an exact "1" checks a port. Example: "0101" checks ports 1 and 3. Each setChecked
        // here fires that port's listener.
        this.MultiWan_1.setChecked(MultiWan1Str.equalsIgnoreCase("1"));
        this.MultiWan_2.setChecked(MultiWan2Str.equalsIgnoreCase("1"));
        this.MultiWan_3.setChecked(MultiWan3Str.equalsIgnoreCase("1"));
        this.MultiWan_4.setChecked(MultiWan4Str.equalsIgnoreCase("1"));

        // Any stored value other than "false" (case-insensitive), including a missing key, puts
        // the form in dynamic mode.
        this.IsIPDynamic.setChecked(!sp.getString("IPv4_IsIPDynamic", "").equalsIgnoreCase("false"));

        // Repeats the click listener's swap, because setChecked above does not trigger it.
        if(this.IsIPDynamic.isChecked()) {
            ((TableRow)this.Hostname.getParent()).setVisibility(View.VISIBLE);
            ((TableRow)this.MacAddress.getParent()).setVisibility(View.VISIBLE);
            ((TableRow)this.CloneMac.getParent()).setVisibility(View.VISIBLE);
            ((TableRow)this.IPAddress.getParent()).setVisibility(View.GONE);
            ((TableRow)this.SubnetMask.getParent()).setVisibility(View.GONE);
            ((TableRow)this.DefaultGateway.getParent()).setVisibility(View.GONE);
        }
        else {
            ((TableRow)this.Hostname.getParent()).setVisibility(View.GONE);
            ((TableRow)this.MacAddress.getParent()).setVisibility(View.GONE);
            ((TableRow)this.CloneMac.getParent()).setVisibility(View.GONE);
            ((TableRow)this.IPAddress.getParent()).setVisibility(View.VISIBLE);
            ((TableRow)this.SubnetMask.getParent()).setVisibility(View.VISIBLE);
            ((TableRow)this.DefaultGateway.getParent()).setVisibility(View.VISIBLE);
        }

        // Hostname is loaded as text. getArgs reads the text, so an untouched field sends the
        // stored value.
        this.Hostname.setText(ValidatorUtility.removeNULL(sp.getString("IPv4_Hostname", "")));

        // The MAC field ends up holding the stored address passed through addDotsToMacAddress only
        // when clone MAC is stored as "true" and the address is not blank. In every other case it
        // shows all zeros.
        String strMac = sp.getString("IPv4_MacAddress", "");
        this.MacAddress.setText(StringUtils.isBlank(strMac) ? "00:00:00:00:00:00" : strMac);
        this.CloneMac.setChecked(sp.getString("IPv4_CloneMac", "").equalsIgnoreCase("true"));
        if(this.CloneMac.isChecked()) {
            this.MacAddress.setText(StringUtils.isBlank(strMac) ? "00:00:00:00:00:00" : ValidatorUtility.addDotsToMacAddress(strMac));
        }
        else {
            this.MacAddress.setText("00:00:00:00:00:00");
        }

        // Credentials, addresses and the L2TP gateway load as plain text with no defaults. Blank
        // values stay blank, and validateArgs reports the required ones.
        this.Username.setText(sp.getString("IPv4_Username", ""));
        this.Password.setText(sp.getString("IPv4_Password", ""));
        this.IPAddress.setText(sp.getString("IPv4_IPAddress", ""));
        this.SubnetMask.setText(sp.getString("IPv4_SubnetMask", ""));
        this.DefaultGateway.setText(sp.getString("IPv4_DefaultGateway", ""));
        this.L2TPGateway.setText(sp.getString("IPv4_L2TPGateway", ""));

        // A blank MTU loads as 1400, the same fallback getArgs sends for a blank field.
        String strMTU = sp.getString("IPv4_MTU", "");
        this.MTU.setText(StringUtils.isBlank(strMTU) ? "1400" : strMTU);

        String strConnectionType = sp.getString("IPv4_ConnectionType", "");
        // The stored value is the spinner position that getArgs writes. A non-numeric value makes
        // parseInt throw NumberFormatException.
        int connectionTypePos = StringUtils.isBlank(strConnectionType) ? 0 : Integer.parseInt(strConnectionType);
        this.ConnectionType.setSelection(connectionTypePos);
        this.ConnectionType.callOnClick();

        String strIdleTime = sp.getString("IPv4_IdleTime", "");
        // A blank idle time loads as 10, matching the fallback in getArgs.
        this.IdleTime.setText(StringUtils.isBlank(strIdleTime) ? "10" : strIdleTime);

        return this;
    }

    /**
     * Every key first gets the literal "NULL", then this form overwrites its own keys. Keys it
     * never fills, such as Gateway, the DNS keys, Service, ConnectionId and the PPTP and DS-Lite
     * keys, reach the caller as "NULL". IPv4_Static starts from the same 24 keys, so callers get
     * one map shape for both types. Hidden rows are still read, so the static address fields are
     * sent even in dynamic mode.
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
        requestArgs.put("Type", "Russia L2TP");

        // Port 4 is the leftmost character, port 1 the rightmost
        String strMultiWanBridgePort = "";
        // Example: with ports 1 and 3 checked this builds "0101", the layout that setValues parses
        // back.
        if(this.MultiWan_4.isChecked())
            strMultiWanBridgePort += "1";
        else
            strMultiWanBridgePort += "0";
        if(this.MultiWan_3.isChecked())
            strMultiWanBridgePort += "1";
        else
            strMultiWanBridgePort += "0";
        if(this.MultiWan_2.isChecked())
            strMultiWanBridgePort += "1";
        else
            strMultiWanBridgePort += "0";
        if(this.MultiWan_1.isChecked())
            strMultiWanBridgePort += "1";
        else
            strMultiWanBridgePort += "0";
        requestArgs.put("MultiWanBridgePort", strMultiWanBridgePort);

        // The booleans are sent as "true" or "false", which setValues reads back for IsIPDynamic
        // and CloneMac.
        requestArgs.put("IsIPDynamic", "" + this.IsIPDynamic.isChecked());
        requestArgs.put("Hostname", this.Hostname.getText().toString());
        requestArgs.put("MacAddress", this.MacAddress.getText().toString());
        requestArgs.put("CloneMac", "" + this.CloneMac.isChecked());
        requestArgs.put("IPAddress", this.IPAddress.getText().toString());
        requestArgs.put("SubnetMask", this.SubnetMask.getText().toString());
        requestArgs.put("DefaultGateway", this.DefaultGateway.getText().toString());
        requestArgs.put("Username", this.Username.getText().toString());
        requestArgs.put("Password", this.Password.getText().toString());
        requestArgs.put("L2TPGateway", this.L2TPGateway.getText().toString());
        // A blank MTU or idle time becomes 1400 or 10 here rather than staying "NULL".
        requestArgs.put("MTU", StringUtils.isBlank(this.MTU.getText().toString()) ? "1400" : this.MTU.getText().toString());
        // Sends the selected item's position, which setValues selects again.
        requestArgs.put("ConnectionType", "" + this.ConnectionType.getSelectedItemPosition());
        requestArgs.put("IdleTime", StringUtils.isBlank(this.IdleTime.getText().toString()) ? "10" : this.IdleTime.getText().toString());

        return requestArgs;
    }

    /**
     * Checks in order: IP, mask and default gateway (only when the switch is off), then username,
     * password and L2TP gateway. It returns the message of the first check that fails. Only
     * blankness is tested here, and only the last three checks move focus to the failing field.
     */
    public String validateArgs() {
        String resultMessage = "OK";

        if (!this.IsIPDynamic.isChecked()) {
            if (StringUtils.isBlank(this.IPAddress.getText().toString())) {
                resultMessage = myFragmentView.getResources().getString(R.string.mandatory_ipv4);
                return resultMessage;
            }

            if (StringUtils.isBlank(this.SubnetMask.getText().toString())) {
                resultMessage = myFragmentView.getResources().getString(R.string.mandatory_subnet_mask);
                return resultMessage;
            }

            if (StringUtils.isBlank(this.DefaultGateway.getText().toString())) {
                resultMessage = myFragmentView.getResources().getString(R.string.mandatory_default_gateway);
                return resultMessage;
            }
        }

        if (StringUtils.isBlank(this.Username.getText().toString())) {
            this.Username.requestFocus();
            resultMessage = myFragmentView.getResources().getString(R.string.mandatory_username);
            return resultMessage;
        }

        if (StringUtils.isBlank(this.Password.getText().toString())) {
            this.Password.requestFocus();
            resultMessage = myFragmentView.getResources().getString(R.string.mandatory_password);
            return resultMessage;
        }

        if (StringUtils.isBlank(this.L2TPGateway.getText().toString())) {
            this.L2TPGateway.requestFocus();
            resultMessage = myFragmentView.getResources().getString(R.string.mandatory_l2tpgateway);
            return resultMessage;
        }

        return resultMessage;
    }
}
