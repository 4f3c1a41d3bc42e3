/*
 * Builds a form-encoded request of ATM/WAN settings from wizard input and posts it to the
 * gateway's webproc CGI on an AsyncTask background thread, then reports the outcome to a UI
 * Handler. The constructor resolves the endpoint URL and reads the stored "ModelName" preference
 * once into three model flags. preparePostData combines those flags with the connection type held
 * by IspConfig to choose which parameters go into the body and in what order. doInBackground logs
 * the pairs with passwords masked, posts them through HttpHelper, and for each handled outcome
 * sends one Message whose Bundle holds either a WizardSetterResult code or the raw RESPONSEBODY.
 */
package com.belroria.invocation.noapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belroria.ui.model.IspConfig;
import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts the wizard's WAN settings to the gateway's web interface.
 */
public class WizardSetter extends AsyncTask<String, Integer, Long> {
	/**
	 * Used both as the log tag and as a prefix inside some messages, so those debug lines show it
	 * twice.
	 */
	private final String TAG = "WizardSetter ->";
	/**
	 * Fixed at construction, so every run of this task posts to the same endpoint.
	 */
	private String mUrl;
	private Context mContext;
	/**
	 * Messages are obtained from and sent through this Handler, so results arrive on the Handler's
	 * own thread rather than through onPostExecute.
	 */
	private Handler mHandler;
	/**
	 * Each flag is set from the same "ModelName" preference; when all three are false,
	 * preparePostData takes its default branches.
	 */
	private boolean mIsWlm2600;
	private boolean mIsWlm3600;
	private boolean mIsWlm4700;

	
	/**
	 * @param handler - a link to UI in order to inform when the request is completed.
	 * @param context - to access the shared preferences
	 */
	public WizardSetter(Handler handler, Context context) {
		// link to context:
		mContext = context;

		// link to the handler:
		mHandler = handler;

		// The CGI path is appended to whatever base URL NetworkInfoFinder returns for this
		// context.
		mUrl = NetworkInfoFinder.getWebBaseUrl(context)+"/cgi-bin/webproc";
		
		// Read once here, so a later change to the stored model name does not affect an instance
		// already created.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		mIsWlm2600 = Utils.isWlm2600(sp.getString("ModelName", ""));
		mIsWlm3600 = Utils.isWlm3600(sp.getString("ModelName", ""));
		mIsWlm4700 = Utils.isWlm4700(sp.getString("ModelName", ""));
	}

	
	/**
	 * Do not call this from UI thread 'cause it's "network"
	 */
	@Override
	protected Long doInBackground(String ... params) {
		// One Bundle per run; each outcome below puts a single key into it before it is attached
		// to the Message.
		Bundle basket = new Bundle();

		HttpPost httppost = new HttpPost(mUrl);

		try {
			// Depends on the model flags set in the constructor; callers must pass exactly five or
			// seven strings.
			List<NameValuePair> nameValuePairs = preparePostData(params);

			for (NameValuePair nvp : nameValuePairs) {
				// Masking is by name suffix, so only the Password pair is hidden and the Username
				// pair is logged in full.
				String value = nvp.getName().endsWith(".Password") ? "***" : nvp.getValue();
				Log.v(TAG, nvp.getName() + " " + value);
			}

			// this may throw UnsupportedEncodingException
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			EntityUtils.toString(httppost.getEntity());

			// A null reply from HttpHelper is reported to the UI as "refused"; any non-null body
			// goes through the checks below.
			String resStr = HttpHelper.postHtmlString(httppost);

			if (resStr == null) {
				basket.putString("WizardSetterResult", "refused");
				Message msg = mHandler.obtainMessage();
				msg.setData(basket);
				mHandler.sendMessage(msg);
			}
			else {
				// Tested before the G_Error check, so a body containing "toomany" is reported only
				// as the page path and never sent back as RESPONSEBODY.
				if (resStr.contains("toomany")) {
					basket.putString("WizardSetterResult", "html/toomany.htm");
					Message msg = mHandler.obtainMessage();
					msg.setData(basket);
					mHandler.sendMessage(msg);
				}
				else {
					// the page reports success with a zero error code
					if ( resStr.contains("var G_Error    = \"0\";") ) {
						// OK
						Log.d(TAG,TAG+" OK");
					}
					else {
						// ERROR
						Log.d(TAG,TAG+" ERROR in the web page");
					}

					// put a response body back to the handler so UI can analyze what has happened
					basket.putString("RESPONSEBODY", resStr);
					// Both the OK and the ERROR case reach this send; the G_Error test above only
					// changes the log line.
					Message msg = mHandler.obtainMessage();
					msg.setData(basket);
					mHandler.sendMessage(msg);
				}
				
			}
		}
		catch (UnsupportedEncodingException e) {
			// This catch must stay ahead of the IOException one, because
			// UnsupportedEncodingException is a subclass of IOException and Java rejects an
			// unreachable catch. Both send the same "ERROR" code.
			Log.e(TAG, "UnsupportedEncodingException in WizardSetterResult", e);
			basket.putString("WizardSetterResult", "ERROR");
			Message msg = mHandler.obtainMessage();
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}
		catch (IOException e) {
			Log.e(TAG, "IOException in WizardSetterResult", e);
			basket.putString("WizardSetterResult", "ERROR");
			Message msg = mHandler.obtainMessage();
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}
		Log.d(TAG, TAG+" doInBackground COMPLETED!");
		// The result travels only through the Handler; the Long returned to AsyncTask is null.
		return null;
	}

	
	/**
	 * Returns a list of name-value pairs aka parameters to send to the modem firmware in a POST
	 * 
	 * @param params the parameters:
	 * params[0] connection mode (not used here)
	 * params[1] VPI
	 * params[2] VCI
	 * params[3] encapsulation
	 * params[4] protocol
	 * With 7 parameters (PPPoE/PPPoA):
	 * params[5] username
	 * params[6] password
	 */
	private List<NameValuePair> preparePostData(String[] params) {
		// Username and password stay null in the five-parameter case and are only filled from
		// params[5] and params[6] when seven are given.
		String username = null;
		String password = null;
		IspConfig ispConfig = null;
		
		// The parameter count, not params[0], selects how the array is read; params[0] is only
		// logged.
		if (params.length == 5 ) {
			// dhcp/bridge case
			String connectionMode = params[0];
			// The protocol string in params[4] decides, through IspConfig, which of the PPP, DHCP
			// or bridge branches runs later.
			ispConfig = IspConfig.createAdsl(params[1], params[2], params[3], params[4]);
			Log.i(TAG, "params[0] = " + params[0]);
			Log.i(TAG, "params[1] = " + params[1]);
			Log.i(TAG, "params[2] = " + params[2]);
			Log.i(TAG, "params[3] = " + params[3]);
			Log.i(TAG, "params[4] = " + params[4]);

		}
		else if ( params.length == 7 ) {
			// pppoa / pppoe case
			String connectionMode = params[0];
			ispConfig = IspConfig.createAdsl(params[1], params[2], params[3], params[4]);
			username = params[5];
			password = params[6];
			Log.i(TAG, "params[0] = " + params[0]);
			Log.i(TAG, "params[1] = " + params[1]);
			Log.i(TAG, "params[2] = " + params[2]);
			Log.i(TAG, "params[3] = " + params[3]);
			Log.i(TAG, "params[4] = " + params[4]);
			Log.i(TAG, "params[5] = " + params[5]);
			// The password is masked in the log while the other six values are printed as given.
			Log.i(TAG, "params[6] = " + "***");
		
		}

		String ISPVPI = ispConfig.mVpi;

		String ISPVCI = ispConfig.mVci;
		
		// For VPI "8" and VCI "35" this yields "PVC:8/35", sent as the ATM DestinationAddress.
		String ISPPVC = "PVC:"+ISPVPI+"/"+ISPVCI;

		String ISPEncapValue;
		// VCMUX is checked before LLC; if neither matches, an empty encapsulation value is still
		// sent.
		if (ispConfig.isVCMUX()) ISPEncapValue = "VCMUX";
		else if (ispConfig.isLLC()) ISPEncapValue = "LLC";
		else ISPEncapValue = "";
		   

		// The initial capacity only sizes the first allocation; the list grows as pairs are added,
		// and the add order is the order of fields in the form body.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		// These fixed fields name the action and the pages the CGI should use, and are sent for
		// every model and connection type.
		nameValuePairs.add(new BasicNameValuePair("obj-action", "set"));
		nameValuePairs.add(new BasicNameValuePair("getpage", "html/index.html"));
		nameValuePairs.add(new BasicNameValuePair("errorpage", "html/index.html"));
		nameValuePairs.add(new BasicNameValuePair("var:finish", "1"));
		nameValuePairs.add(new BasicNameValuePair("var:menu", "wizard"));
		nameValuePairs.add(new BasicNameValuePair("var:page", "Wiz_wizard"));
		nameValuePairs.add(new BasicNameValuePair("var:errorpage", "Wiz_wizard"));
		nameValuePairs.add(new BasicNameValuePair("mid", "0438"));
		// not sent for WLM-3600 and WLM-2600
		if (!( (mIsWlm3600) || (mIsWlm2600) )) {
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.X_TWSZ-COM_DSLType", "ATM"));			
		}
		// Everything from here to the ATM encapsulation pair is sent for every connection type,
		// with zero VLAN values and UBR QoS with zero rates.
		nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.X_TWSZ-COM_VLANID", "0"));
		nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.X_TWSZ-COM_VLANPriority", "0"));
		nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.Enable", "1"));
		nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.ATMQoS", "UBR"));
		nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.ATMPeakCellRate", "0"));
		nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.ATMSustainableCellRate", "0"));
		nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.ATMMaximumBurstSize", "0"));
		nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.DestinationAddress", ISPPVC));
		nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.ATMEncapsulation", ISPEncapValue));
		/*
		 * Parameters shared between the connection types; each branch below picks the ones it needs.
		 */
		BasicNameValuePair allExceptBridge = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.X_TWSZ-COM_IGMPEnabled", "0");
		// These pairs are built once so each branch below can add only the ones it needs; only one
		// branch runs, so no pair is added twice.
		BasicNameValuePair bridgeConnectionMode = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_ConnectionMode", "IP");
		BasicNameValuePair bridgeEnable = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.Enable", "1");
		BasicNameValuePair bridgeProtocolType = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_ProtocolType", "IPv4");
		BasicNameValuePair bridgeServiceList = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_ServiceList", "Internet");
		BasicNameValuePair dhcpNatEnabled = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.NATEnabled", "1");
		BasicNameValuePair dhcpNatType = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_NATType", "symmetric");
		BasicNameValuePair dhcpRouteProtocolRx = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.RouteProtocolRx", "Off");
		BasicNameValuePair dhcpRipDirection = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.RipDirection", "Both");
		BasicNameValuePair dhcpDnsOverrideAllowed = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.DNSOverrideAllowed", "0");
		BasicNameValuePair pppConnectionMode = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_ConnectionMode", "PPP");
		BasicNameValuePair pppEnable = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.Enable", "1");
		BasicNameValuePair pppProtocolType = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_ProtocolType", "IPv4");
		BasicNameValuePair pppServiceList = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_ServiceList", "Internet");
		BasicNameValuePair pppNatEnabled = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.NATEnabled", "1");
		BasicNameValuePair pppNatType = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_NATType", "symmetric");
		BasicNameValuePair pppRouteProtocolRx = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.RouteProtocolRx", "Off");
		BasicNameValuePair pppRipDirection = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.RipDirection", "Both");
		BasicNameValuePair pppDnsOverrideAllowed = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.DNSOverrideAllowed", "0");
		BasicNameValuePair pppConnectionType = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.ConnectionType", "IP_Routed");
		BasicNameValuePair pppAuthenticationProtocol = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.PPPAuthenticationProtocol", "Auto");
		BasicNameValuePair pppConnectionTrigger = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.ConnectionTrigger", "AlwaysOn");
		BasicNameValuePair pppMaxMruSize = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.MaxMRUSize", "1492");
		BasicNameValuePair pppMaxMtuSize = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.MaxMTUSize", "1492");
		BasicNameValuePair pppLcpEcho = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.PPPLCPEcho", "30");
		BasicNameValuePair pppLcpEchoRetry = new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.PPPLCPEchoRetry", "0");
		
		// Protocol checks run in the order PPP, DHCP, bridge; the first match decides the whole
		// connection block.
		if ( (ispConfig.isPPPoE()) || (ispConfig.isPPPoA()) ) {
			if (!mIsWlm3600) {
				// The StaticIPAddress pair is sent with an empty value for every model except when
				// mIsWlm3600 is set.
				nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.X_TWSZ-COM_StaticIPAddress", ""));

				// The IGMP pair is sent in the PPP case only when none of the three model flags is
				// set.
				if ((!mIsWlm4700) && (!mIsWlm2600) && (!mIsWlm3600)) {
					nameValuePairs.add(allExceptBridge);
				}
			}

			// With mIsWlm4700 set, or with no flag set, both ConnectionMode "PPP" and NAT type are
			// sent; mIsWlm2600 or mIsWlm3600 drops both.
			if ((!mIsWlm2600) && (!mIsWlm3600)) {
				nameValuePairs.add(pppConnectionMode);
				nameValuePairs.add(pppNatType);
			}

			// These four PPP pairs are sent for every model.
			nameValuePairs.add(pppEnable);
			nameValuePairs.add(pppProtocolType);
			nameValuePairs.add(pppServiceList);
			nameValuePairs.add(pppNatEnabled);

			// RouteProtocolRx follows the same model rule as ConnectionMode above.
			if ( (!mIsWlm3600) && (!mIsWlm2600) ) {
				nameValuePairs.add(pppRouteProtocolRx);
			}
			
			// Connection type, authentication, trigger, MRU/MTU of 1492 and the LCP echo settings
			// are sent unchanged for every model.
			nameValuePairs.add(pppConnectionType);
			nameValuePairs.add(pppAuthenticationProtocol);
			nameValuePairs.add(pppConnectionTrigger);
			nameValuePairs.add(pppMaxMruSize);
			nameValuePairs.add(pppMaxMtuSize);
			nameValuePairs.add(pppLcpEcho);
			nameValuePairs.add(pppLcpEchoRetry);

			// only sent for WLM-4700
			if (mIsWlm4700) {
				nameValuePairs.add(pppDnsOverrideAllowed);
			}

			// Username and password come straight from params[5] and params[6] and are
			// form-encoded with the rest of the body.
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.Username", username));
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.Password", password));

			String lynkType;
			String wanName;
			// PPPoE is sent with link type "EoA"; the else branch covers PPPoA, because only those
			// two protocols reach this block.
			if (ispConfig.isPPPoE()) {
				lynkType = "EoA";
				wanName = "PPPoE_0_1";
			}
			else {
				// PPPoA definitely
				lynkType = "PPPoA";
				// WLM-4700, WLM-3600 and WLM-2600 use the "D_" prefix
				if ((mIsWlm4700) || (mIsWlm3600) || (mIsWlm2600)) {
					// Example: PPPoA with mIsWlm2600 set gives link type "PPPoA" and name
					// "D_PPPoA_0_1"; with no flag set the name computed here is not used.
					wanName = "D_PPPoA_0_1";
				} else {
					wanName = "PPPoA_0_1";
				}
			}

			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.LinkType", lynkType));

			// Only when one of the three model flags is set is the name computed above sent;
			// otherwise the fixed name below is sent for both PPPoE and PPPoA.
			if ((mIsWlm3600) || (mIsWlm2600) || (mIsWlm4700)) {
				nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.Name", wanName));
			}
			else {
				nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANPPPConnection.0.Name", "PPoA_0_4"));
			}
		}
		else if (ispConfig.isDHCP()) {
			// Unlike the PPP case, the DHCP case sends the IGMP pair for every model.
			nameValuePairs.add(allExceptBridge);
			// The DHCP case reuses the bridge connection pairs and adds the NAT and routing pairs
			// for WANIPConnection.
			nameValuePairs.add(bridgeConnectionMode);
			nameValuePairs.add(bridgeEnable);
			nameValuePairs.add(bridgeProtocolType);
			nameValuePairs.add(bridgeServiceList);
			nameValuePairs.add(dhcpNatEnabled);
			nameValuePairs.add(dhcpNatType);
			nameValuePairs.add(dhcpRouteProtocolRx);

			// not sent for WLM-3600
			if (!mIsWlm3600) {
				// RipDirection is the only DHCP pair that depends on a model flag.
				nameValuePairs.add(dhcpRipDirection);
			}

			// The DNS override pair is sent for every model in the DHCP case, while the PPP case
			// sends it only when mIsWlm4700 is set.
			nameValuePairs.add(dhcpDnsOverrideAllowed);
			// The DHCP connection is described as an EoA link with a routed IP connection that
			// gets its address by DHCP.
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.LinkType", "EoA"));
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.ConnectionType", "IP_Routed"));
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.Name", "DHCP_0_3"));
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.AddressingType", "DHCP"));
		}
		else if (ispConfig.isBridge()) {
			// The bridge case sends the same four connection pairs as DHCP but no IGMP, routing or
			// DNS pairs.
			nameValuePairs.add(bridgeConnectionMode);
			nameValuePairs.add(bridgeEnable);
			nameValuePairs.add(bridgeProtocolType);
			nameValuePairs.add(bridgeServiceList);
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANDSLLinkConfig.LinkType", "EoA"));
			// the connection type is sent twice: first "Routed", then "Bridged"
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.ConnectionType", "IP_Routed"));
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.ConnectionType", "IP_Bridged"));
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.Name", "Bridge_0_1"));
			// These NAT pairs carry the same names and values as dhcpNatType and dhcpNatEnabled
			// but are built inline here.
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.X_TWSZ-COM_NATType", "symmetric"));
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.WANDevice.1.WANConnectionDevice.0.WANIPConnection.0.NATEnabled", "1"));
		}
		else {
			// Reached when the protocol matches none of the four checks; the list then holds only
			// the common and ATM pairs and is still returned and posted.
			Log.e(TAG, "ASK ALEX: Static => Should never get to here!");
		}

		// The returned list is logged and then encoded as the request body by doInBackground.
		return nameValuePairs;
	}

}
