/*
 * Submits a VDSL WAN setup to the router's web form handler in a single POST. The task takes nine
 * strings from its caller and matches the mode, IP-version and encapsulation labels against
 * resource string arrays. It uses the mode and IP-version positions to pick a name prefix, a
 * protocol-type value and one of three builders. Each builder appends its mode-specific fields to
 * one shared list, which already holds the form control fields and the DSL link settings common to
 * every mode. The reply page is then checked for a throttling marker and for a zero error value,
 * and only the zero error value leads to onOk.
 */
package com.belroria.invocation.m4700;

import android.content.Context;
import android.util.Log;

import com.belroria.invocation.api.ApiAsyncTask;
import com.belroria.invocation.api.ApiBadRequestException;
import com.belroria.invocation.api.ApiForbiddenException;
import com.belroria.invocation.api.ApiTooManyRequestsException;
import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import belroria.mywifi.R;

/**
 * Background work runs in doApiCallInBackground. The URL and label lists are fixed in the
 * constructor and only read afterwards.
 */
public class WizardVdsl_m4700 extends ApiAsyncTask<String, Void, Void>
{
    public static final String TAG = WizardVdsl_m4700.class.getSimpleName();

    /**
     * These three tables are read by position: the mode index feeds CONN_MODES and NAME_PARTS, and
     * the IP-version index feeds PROTOCOL_TYPES. The resource arrays must therefore keep this
     * order and hold at most three entries. A mode index of 3 would throw on NAME_PARTS before the
     * switch's default case is reached.
     */
    private static final String[] CONN_MODES = { "PPP", "IP", "IP" };
    private static final String[] PROTOCOL_TYPES = { "IPv4", "IPv6", "IPv4_6" };
    private static final String[] NAME_PARTS = { "PPPoE", "DHCP", "Bridge" };

    /**
     * Form handler URL, built from the device's web base URL plus the CGI path.
     */
    private String mUrl;

    /**
     * Fixed-size lists over the resource arrays, kept only so that indexOf can turn a caller's
     * label into a table position.
     */
    private List<String> mConnectionTypes;
    private List<String> mIpVersions;
    private List<String> mEncapsulations;

    public WizardVdsl_m4700(Context context)
    {
        mUrl = NetworkInfoFinder.getWebBaseUrl(context) + "/cgi-bin/webproc";
        mConnectionTypes = Arrays.asList(context.getResources().getStringArray(R.array.IspConnectionTypes));
        mIpVersions = Arrays.asList(context.getResources().getStringArray(R.array.IPVersions));
        mEncapsulations = Arrays.asList(context.getResources().getStringArray(R.array.Encapsulations));
    }

    @Override
    protected Void doApiCallInBackground(String... params) throws Exception
    {
        HttpPost httppost = new HttpPost(mUrl);

        // Caller contract: mode, IP version, encapsulation, VLAN id, VLAN priority, prefix
        // delegation flag, IA_NA-only flag, login, password, in that order. Fewer than nine values
        // throws ArrayIndexOutOfBoundsException here.
        String ispMode = params[0];
        String ipVer = params[1];
        String encap = params[2];
        String vlanId = params[3];
        String priority = params[4];
        String prefixDelegation = params[5];
        String ianaOnly = params[6];

        String login = params[7];
        String password = params[8];

        // indexOf uses equals, so a label must match a resource entry exactly, including case; any
        // other text yields -1.
        int ispModeIdx = mConnectionTypes.indexOf(ispMode);
        int ipVerIdx = mIpVersions.indexOf(ipVer);
        int encapIdx = mEncapsulations.indexOf(encap);

        // If any of the three labels is unknown, the request fails before anything is sent to the
        // device.
        if (ispModeIdx == -1 || ipVerIdx == -1 || encapIdx == -1)
        {
            throw new ApiBadRequestException();
        }

        // The name joins the mode prefix, the VLAN id and the priority, then appends the last
        // decimal digit of the clock with no separator. For example, mode index 0, VLAN "10",
        // priority "0" and a time ending in 7 give "D_PPPoE_10_07".
        String name = String.format("D_%s_%s_%s%d", NAME_PARTS[ispModeIdx], vlanId, priority, System.currentTimeMillis() % 10);

        // LinkedList keeps insertion order, so the form is posted with the control fields first,
        // then the common link fields, then the mode fields.
        List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
        // Control fields for the web handler: a set action, plus the pages and wizard variables
        // that the device renders after success or error.
        nameValuePairs.add(new BasicNameValuePair("obj-action", "set"));
        nameValuePairs.add(new BasicNameValuePair("getpage", "html/index.html"));
        nameValuePairs.add(new BasicNameValuePair("errorpage", "html/index.html"));
        nameValuePairs.add(new BasicNameValuePair("var:finish", "1"));
        nameValuePairs.add(new BasicNameValuePair("var:menu", "wizard"));
        nameValuePairs.add(new BasicNameValuePair("var:page", "Wiz_wizard"));
        nameValuePairs.add(new BasicNameValuePair("var:errorpage", "Wiz_wizard"));
        nameValuePairs.add(new BasicNameValuePair("mid", "0438"));

        // These five link-level fields go into every request, whatever the mode: PTM DSL type, the
        // caller's VLAN id and priority, the enabled link, and EoA link type.
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.X_TWSZ-COM_DSLType", "PTM"));

        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.X_TWSZ-COM_VLANID", vlanId));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.X_TWSZ-COM_VLANPriority", priority));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.Enable", "1"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.LinkType", "EoA"));

        // Each case passes the index-resolved IP version, so the builders can use it directly as a
        // PROTOCOL_TYPES position (0 to 2).
        switch (ispModeIdx)
        {
            case 0:
                buildPPPoE(nameValuePairs, name, ipVerIdx, login, password, prefixDelegation, ianaOnly);
                break;

            case 1:
                buildDynamicIP(nameValuePairs, name, ipVerIdx, prefixDelegation, ianaOnly);
                break;

            case 2:
                buildIPBridge(nameValuePairs, name, ipVerIdx, prefixDelegation, ianaOnly);
                break;

            default:
                Log.e(TAG, "Unknown ISP mode index: " + ispModeIdx);
        }

        // Fields are URL-encoded in list order as the POST body.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        // A null reply is reported as ApiForbiddenException, not as a general failure.
        String resStr = HttpHelper.postHtmlString(httppost);
        if (resStr == null)
        {
            throw new ApiForbiddenException();
        }

        // The throttling marker is checked before the error value, so a page that contains both is
        // reported as too many requests.
        if (resStr.contains("toomany"))
        {
            throw new ApiTooManyRequestsException();
        }

        // Success needs the literal G_Error declaration with a tab before the equals sign and a
        // value of "0". Any change in spacing or in the value falls to the else branch.
        if (resStr.contains("var G_Error\t= \"0\";"))
        {
            Log.d(TAG, TAG + " OK");
            onOk(null);
        }
        else
        {
            // This path only logs: no exception is thrown and onOk is not called, so the task ends
            // quietly.
            Log.d(TAG, TAG + " ERROR in the web page");
        }

        return null;
    }

    /**
     * Fills the WANPPPConnection object with routed, NAT-enabled, always-on PPP settings,
     * including the caller's login and password. The IPv6 options are added only when the IP
     * version is not IPv4-only.
     */
    private void buildPPPoE(List<NameValuePair> nameValuePairs, String name, int ipVer, String login, String password, String prefixDelegation,
                            String ianaOnly)
    {
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_ConnectionMode", CONN_MODES[0]));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.Enable", "1"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.Name", name));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_ProtocolType", PROTOCOL_TYPES[ipVer]));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_ServiceList", "Internet"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.NATEnabled", "1"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_NATType", "symmetric"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.ConnectionType", "IP_Routed"));

        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.Username", login));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.Password", password));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.PPPAuthenticationProtocol", "Auto"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.ConnectionTrigger", "AlwaysOn"));

        // A 1492-byte MRU and MTU matches the 1500-byte Ethernet payload minus the 8-byte PPPoE
        // header.
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.MaxMRUSize", "1492"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.MaxMTUSize", "1492"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.PPPLCPEcho", "30"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.PPPLCPEchoRetry", "0"));

        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_StaticIPAddress", ""));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.DNSOverrideAllowed", "0"));

        // ipVer is 1 for IPv6 and 2 for dual stack, so both add DHCP IPv6 addressing, the caller's
        // prefix delegation and IA_NA flags, and IPv6 DNS enabled. For IPv4-only (0),
        // prefixDelegation and ianaOnly are never sent.
        if (ipVer > 0)
        {
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_IPv6Config.IPv6AddressList.1.AddressingType", "DHCP"));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_IPv6Config.IPv6PrefixDelegationEnabled", prefixDelegation));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_IPv6Config.DHCP6cForAddress", ianaOnly));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_IPv6Config.IPv6DNSEnabled", "1"));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_IPv6Config.IPv6DNSOverrideAllowed", "0"));
        }
    }

    /**
     * Fills the WANIPConnection object for a routed, NAT-enabled link that takes its IPv4 address
     * by DHCP. The IPv6 router, address, DNS and prefix fields follow only for IPv6 or dual stack.
     */
    private void buildDynamicIP(List<NameValuePair> nameValuePairs, String name, int ipVer, String prefixDelegation, String ianaOnly)
    {
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_ConnectionMode", CONN_MODES[1]));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.Enable", "1"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.Name", name));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_ProtocolType", PROTOCOL_TYPES[ipVer]));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_ServiceList", "Internet"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.NATEnabled", "1"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_NATType", "symmetric"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.DNSOverrideAllowed", "0"));

        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.AddressingType", "DHCP"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.ConnectionType", "IP_Routed"));

        if (ipVer > 0)
        {
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_IPv6Config.IPv6DefaultRouterList.1.ConfigType", "OTHER"));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_IPv6Config.IPv6AddressList.1.AddressingType", "DHCP"));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_IPv6Config.IPv6DNSOverrideAllowed", "0"));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_IPv6Config.IPv6PrefixDelegationEnabled", prefixDelegation));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_IPv6Config.DHCP6cForAddress", ianaOnly));
        }
    }

    /**
     * Writes to the same WANIPConnection object as buildDynamicIP, with the same "IP" connection
     * mode. The difference lies in the fields set further down.
     */
    private void buildIPBridge(List<NameValuePair> nameValuePairs, String name, int ipVer, String prefixDelegation, String ianaOnly)
    {
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_ConnectionMode", CONN_MODES[2]));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.Enable", "1"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.Name", name));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_ProtocolType", PROTOCOL_TYPES[ipVer]));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_ServiceList", "Internet"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.NATEnabled", "1"));
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_NATType", "symmetric"));

        // IP_Bridged is the only value that sets this mode apart. Unlike buildDynamicIP, no IPv4
        // AddressingType or DNSOverrideAllowed field is sent.
        nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.ConnectionType", "IP_Bridged"));

        // Same IPv6 block as buildDynamicIP, so for IPv4-only the prefixDelegation and ianaOnly
        // arguments are ignored here too.
        if (ipVer > 0)
        {
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_IPv6Config.IPv6DefaultRouterList.1.ConfigType", "OTHER"));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_IPv6Config.IPv6AddressList.1.AddressingType", "DHCP"));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_IPv6Config.IPv6DNSOverrideAllowed", "0"));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_IPv6Config.IPv6PrefixDelegationEnabled", prefixDelegation));
            nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_IPv6Config.DHCP6cForAddress", ianaOnly));
        }
    }
}
