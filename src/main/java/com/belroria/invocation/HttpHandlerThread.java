/*
 * Runs one request to a device's JSON web service on a background thread and reports the outcome
 * to an Android Handler. The constructor checks and stores the host, method name, argument map and
 * handler. run() builds the URL from host and method, builds a body by matching the method name
 * against the constants below, sends it through HttpHandler, then posts a single Message. Any
 * exception during building or sending is logged, and the Message still goes out with code -1 and
 * a null body. Each instance carries one call's state; as a Thread it can be started once.
 */
package com.belroria.invocation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Log;
import com.belroria.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpHandlerThread extends Thread {
	
	/**
	 * Method names for the service. Each is appended to the URL path and compared, exactly and
	 * case-sensitively, in prepareRequestBody to pick the body template.
	 */
	public static final String CHANGEPW = "ChangeLoginPw",
			CHECKALIVE = "CheckAlive",
			GETSYSTEMTHROUGHPUT = "GetSystemThroughput",
			DOWNLOADDEVICECONFIGFILE = "DownloadDeviceConfigFile",
			GESTSCSSTATUS = "GetSCSStatus",
			SETSCSSTATUS = "SetSCSStatus",
			UPGRADEFW = "UpgradeFW",
			LOGIN = "Login",
			GETDEVICESETTINGS = "GetDeviceSettings",
			GETSYSTEMINFO = "GetSystemInformation",
			GETIPV4WANSETTINGS = "GetIPv4WanSettings",
			GETIPV4WANSTATUS = "GetIpv4WanStatus",
			GETIPV6WANSTATUS = "GetIpv6WanStatus",
			GETLANSETTINGS = "GetLanSettings",
			GETWLANRADIOS= "GetWLanRadios",
			GETWLANRADIOSSETTING = "GetWLanRadioSettings",
			GETLANACCESSCONTROLLIST = "GetLanAccessControlList",
			GETACCESSCONTROLLIST = "GetAccessControlList",
			GETCLIENTSTATUS = "GetClientStatus",
			GETBLOCKEDCLIENTLIST = "GetBlockedClientList",
			EDITBLOCKEDCLIENTLIST = "EditBlockedClientList",
			SETACCESSCONTROLLIST = "SetAccessControlList",
			ADDACCESSCONTROLLIST = "AddAccessControlList",
			DELETEACCESSCONTROLLIST = "DeleteAccessControlList",
			SETLANACCESSCONTROLLIST = "SetLanAccessControlList",
			ADDLANACCESSCONTROLLIST = "AddLanAccessControlList",
			REBOOT = "Reboot",
			REBOOTFACTORY = "RebootFactory",
			DELETEBLOCKEDCLIENTLIST = "DeleteBlockedClientList",
			DELETELANACCESSCONTROLLIST = "DeleteLanAccessControlList";

	/**
	 * These constants take part in the same URL and body matching as the names above; a method
	 * name outside all of them reaches the final else in prepareRequestBody.
	 */
	public static final String GETAUTOFWUPGRADESTATUS = "GetAutoFWupgradeStatus";
	public static final String SETAUTOFWUPGRADESTATUS = "SetAutoFWupgradeStatus";
	public static final String SETWLANRADIOS = "SetWLanRadios";
	public static final String GETIPV6WANSETTINGS = "GetIPv6WanSettings";
	public static final String SETIPV6WANSETTINGS = "SetIPv6WanSettings";
	public static final String GETWLANRADIOSSECURITY = "GetWLanRadioSecurity";
	public static final String GETWANSETTINGS = "GetWanSettings";
	public static final String SETWANSETTINGS = "SetWanSettings";
	public static final String GETUSBPORTSETTINGS = "GetUSBportSettings";
	public static final String GETUSB2PORTSETTINGS = "GetUSB2portSettings";
	public static final String SETUSBPORTSETTINGS = "SetUSBportSettings";
	public static final String SETUSB2PORTSETTINGS = "SetUSB2portSettings";
	public static final String SETIPV4WANSETTINGS = "SetIPv4WanSettings";
	public static final String SETLANSETTINGS = "SetLanSettings";



	/**
	 * Used only when an unknown method name is logged in prepareRequestBody.
	 */
	private static final String LOG_PREFIX = HttpHandlerThread.class.getSimpleName() + " -> ";
	
	/**
	 * Stored trimmed and used as the URL prefix with no separator added, so it must already end
	 * with whatever separator the path needs.
	 */
	private String host;
	/**
	 * Stored trimmed, so surrounding spaces do not break the exact equals() matches in
	 * prepareRequestBody.
	 */
	private String wsApiMethod;
	/**
	 * May be null after construction; getRequestArgs swaps in an empty map on first use, so every
	 * lookup then yields null.
	 */
	private Map<String, String> requestArgs;
	/**
	 * Receives the single result Message from run(); the constructor guarantees it is non-null, so
	 * run() calls it without a check.
	 */
	private Handler handler;
	

	/**
	 * The setters run in this order, so a blank host throws before the method name or handler is
	 * checked. The argument map is not validated at all.
	 */
	public HttpHandlerThread(String host, String wsApiMethod, Map<String, String> requestArgs, Handler handler) {
		setHost(host);
		setWsApiMethod(wsApiMethod);
		setHandler(handler);
		setRequestArgs(requestArgs);
	}


	protected String getHost() {
		return host;
	}
	
	/**
	 * Rejects whatever StringUtils.isBlank reports as blank with IllegalArgumentException, then
	 * keeps the trimmed value.
	 */
	protected void setHost(String host) {
		if (StringUtils.isBlank(host)) {
			throw new IllegalArgumentException("'host' parameter must not be blank");
		}
		this.host = host.trim();
	}

	protected String getWsApiMethod() {
		return wsApiMethod;
	}

	/**
	 * Same rule as setHost: blank is rejected, otherwise the trimmed name is kept.
	 */
	protected void setWsApiMethod(String wsApiMethod) {
		if (StringUtils.isBlank(wsApiMethod)) {
			throw new IllegalArgumentException("'wsApiMethod' parameter must not be blank");
		}
		this.wsApiMethod = wsApiMethod.trim();
	}

	/**
	 * Creates the map lazily and keeps it in the field, so later calls return the same instance.
	 */
	protected Map<String, String> getRequestArgs() {
		if(requestArgs == null) {
			requestArgs = new HashMap<>();
		}
		return requestArgs;
	}
	
	
	/**
	 * Keeps the caller's map reference as given, so entries the caller changes before run() reads
	 * them are seen by prepareRequestBody.
	 */
	protected void setRequestArgs(Map<String,String> args) {
		requestArgs = args;
	}
	
	
	/**
	 * Plain concatenation: a host of "h/" and the method "Login" give "h/json/Login". Without a
	 * trailing separator on the host, "json" is glued onto the last segment.
	 */
	protected String getRequestUrl() {
		return getHost() + "json/" + getWsApiMethod();
	}
	
	
	protected Handler getHandler() {
		return handler;
	}
	
	
	/**
	 * Null is refused here so that run() can always post its result without a null check.
	 */
	protected void setHandler(Handler handler) {
		if (handler == null) {
			throw new IllegalArgumentException("'handler' parameter must not be null");
		}
		this.handler = handler;
	}
	
	@Override
	public void run() {
		// These defaults are what the receiver sees when anything in the try block fails: code -1
		// and a null body.
		String responseBody = null;
    	int responseCode = -1;
    	
		try {
			// prepareRequestBody is evaluated before HttpHandler is constructed, so a fault in
			// building the body is caught below just like a network fault.
			HttpHandler restClient = new HttpHandler(getRequestUrl(), prepareRequestBody(), null);
			responseBody = restClient.sendRequest();
			// Read only after sendRequest returns normally; if sending throws, the code keeps its
			// -1 default.
			responseCode = restClient.getResponseCode();
		} catch (Exception e) {
			Log.e(e);
		}

        // obtainMessage ties the Message to this handler. sendMessage then queues it for the
        // handler's own thread, which is how the result leaves this worker thread.
        Message msg = getHandler().obtainMessage();
        Bundle b = new Bundle();
        // Receivers must read these exact keys. A body that is null here means the request failed
        // or returned nothing.
        b.putInt("RESPONSECODE", responseCode);
        b.putString("RESPONSEBODY", responseBody);
        msg.setData(b);
        getHandler().sendMessage(msg);
	}
	
	
	// Escapes a value for use inside a JSON string literal; null stays null
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// The backslash is replaced first. Otherwise the backslashes added for quotes and control
		// characters would be doubled again; for example a"b becomes a\"b rather than a\\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}
	
	
	 /**
	  * Walks an if/else chain on the method name. Each branch yields an empty string for calls
	  * that take no input, a hand-built JSON object, or a plain-text message. Every JSON value is
	  * written as a quoted string, numbers and flags included. A missing map key gives null from
	  * escapeJson, which concatenation renders as the four characters null inside the quotes.
	  */
	 private String prepareRequestBody() {
	    	String msg;
	    	String wsApiMethod = getWsApiMethod();
	    	Map<String, String> requestArgs = getRequestArgs();
	    	// With AdminUsername "u" and AdminPassword "p" this yields the object {"AdminUsername"
	    	// : "u", "AdminPassword" : "p"}, with the newlines and spaces laid out as written.
	    	if(LOGIN.equals(wsApiMethod)) {
	    		msg = "" +
						"{\n" +
						"  \"AdminUsername\" : \""+escapeJson(requestArgs.get("AdminUsername"))+"\"," +
						"\n \"AdminPassword\" : \""+escapeJson(requestArgs.get("AdminPassword"))+"\" \n" +
						"}";
	    	}
	    	else if(CHANGEPW.equals(wsApiMethod)) {
	    		msg = "" +
						"{\n" +
						"  \"OldPw\" : \""+escapeJson(requestArgs.get("OldPw"))+"\"," +
						"\n \"NewPw\" : \""+escapeJson(requestArgs.get("NewPw"))+"\" \n" +
						"}";
	    	}
	    	else if(CHECKALIVE.equals(wsApiMethod)) {
	    		msg = "TO BE IMPLEMENTED";
	    	}
	    	else if(GETDEVICESETTINGS.equals(wsApiMethod)) {
	    		// An empty body marks a call that sends no parameters. The same holds for every
	    		// branch below that assigns "".
	    		msg = "";
	    	}
			else if(GETSYSTEMTHROUGHPUT.equals(wsApiMethod)) {
				msg = "";
			}
	    	else if(GETSYSTEMINFO.equals(wsApiMethod)) {
	    		msg = "";
	    	}
	    	else if(GETWLANRADIOS.equals(wsApiMethod)) {
	    		msg = "";
	    	}
	    	else if(GETWLANRADIOSSETTING.equals(wsApiMethod)) {
	    		// Reads the RadioID and SSIDID keys. GETWLANRADIOSSECURITY below builds a body of
	    		// the same shape from the same keys.
	    		msg = "" +
						"{\n" +
						"  \"RadioID\" : \""+escapeJson(requestArgs.get("RadioID"))+"\"," +
						"\n \"SSIDID\" : \""+escapeJson(requestArgs.get("SSIDID"))+"\" \n" +
						"}";
	    	}
	    	else if(SETWLANRADIOS.equals(wsApiMethod)) {
	    		// Each JSON key is read from the argument map under the identical name, including
	    		// the dotted "Enable802.1x". Callers must therefore use these exact strings as map
	    		// keys.
	    		msg = "" +
						"{\n" +
						" \"RadioID\" : \""+escapeJson(requestArgs.get("RadioID"))+"\"," +
						"\n "+"\"SSIDID\":\""+escapeJson(requestArgs.get("SSIDID"))+"\"," +
						"\n "+"\"RadioEnabled\":\""+escapeJson(requestArgs.get("RadioEnabled"))+"\"," +
						"\n "+"\"Mode\":\""+escapeJson(requestArgs.get("Mode"))+"\"," +
						"\n "+"\"SSID\":\""+escapeJson(requestArgs.get("SSID"))+"\"," +
						"\n "+"\"SSIDBroadcast\":\""+escapeJson(requestArgs.get("SSIDBroadcast"))+"\"," +
						"\n "+"\"ChannelWidth\":\""+escapeJson(requestArgs.get("ChannelWidth"))+"\"," +
						"\n "+"\"Channel\":\""+escapeJson(requestArgs.get("Channel"))+"\"," +
						"\n "+"\"AuthenticationEnabled\":\""+escapeJson(requestArgs.get("AuthenticationEnabled"))+"\"," +
						"\n "+"\"Type\":\""+escapeJson(requestArgs.get("Type"))+"\"," +
						"\n "+"\"Encryption\":\""+escapeJson(requestArgs.get("Encryption"))+"\"," +
						"\n "+"\"Key\":\""+escapeJson(requestArgs.get("Key"))+"\"," +
						"\n "+"\"Enable802.1x\":\""+escapeJson(requestArgs.get("Enable802.1x"))+"\"," +
						"\n "+"\"RadiusIP\":\""+escapeJson(requestArgs.get("RadiusIP"))+"\"," +
						"\n "+"\"RadiusPort\":\""+escapeJson(requestArgs.get("RadiusPort"))+"\"," +
						"\n "+"\"RadiusPassword\":\""+escapeJson(requestArgs.get("RadiusPassword"))+"\"" +
						"\n\n}";
	    	}
	    	else if(GETWLANRADIOSSECURITY.equals(wsApiMethod)) {
	    		msg = "" +
						"{\n" +
						"  \"RadioID\" : \""+escapeJson(requestArgs.get("RadioID"))+"\"," +
						"\n \"SSIDID\" : \""+escapeJson(requestArgs.get("SSIDID"))+"\" \n" +
						"}";
	    	}
	    	else if(GETLANSETTINGS.equals(wsApiMethod)) {
	    		msg = "";
	    	}
	    	else if(SETLANSETTINGS.equals(wsApiMethod)) {
	    		// Seven LAN fields, each copied from the map entry with the same name. Absent
	    		// entries are sent as the string null rather than being left out.
	    		msg = "" +
						"{\n" +
						" \"IPAddress\" : \""+escapeJson(requestArgs.get("IPAddress"))+"\"," +
						"\n "+"\"SubnetMask\":\""+escapeJson(requestArgs.get("SubnetMask"))+"\"," +
						"\n "+"\"DHCPServerEnabled\":\""+escapeJson(requestArgs.get("DHCPServerEnabled"))+"\"," +
						"\n "+"\"DHCPLeaseTime\":\""+escapeJson(requestArgs.get("DHCPLeaseTime"))+"\"," +
						"\n "+"\"DHCPStartIP\":\""+escapeJson(requestArgs.get("DHCPStartIP"))+"\"," +
						"\n "+"\"DHCPEndIP\":\""+escapeJson(requestArgs.get("DHCPEndIP"))+"\"," +
						"\n "+"\"DomainName\":\""+escapeJson(requestArgs.get("DomainName"))+"\" \n" +
						"}";
	    	}
	    	else if(GETCLIENTSTATUS.equals(wsApiMethod)) {
	    		msg = "";
	    	}
	    	else if(GETBLOCKEDCLIENTLIST.equals(wsApiMethod)) {
	    		msg = "";
	    	}
	    	else if(EDITBLOCKEDCLIENTLIST.equals(wsApiMethod)) {
	    		msg = "TO BE IMPLEMENTED";
	    	}
	    	else if(DELETEBLOCKEDCLIENTLIST.equals(wsApiMethod)) {
	    		msg = "";
	    	}
			else if(GETIPV4WANSTATUS.equals(wsApiMethod)) {
				msg = "";
			}
			else if(GETIPV6WANSTATUS.equals(wsApiMethod)) {
	    		msg = "";
			}
			else if(GETIPV4WANSETTINGS.equals(wsApiMethod)) {
	    		msg = "";
			}
			else if(SETIPV4WANSETTINGS.equals(wsApiMethod)) {
	    		// Sends every IPv4 WAN field every time, whatever the Type. Callers that leave a
	    		// field unset get the string null for it, not an omitted key.
	    		msg = "" +
						"{\n" +
						" \"Type\":\""+escapeJson(requestArgs.get("Type"))+"\",\n" +
						"\"IPAddress\":\""+escapeJson(requestArgs.get("IPAddress"))+"\",\n" +
						"\"SubnetMask\":\""+escapeJson(requestArgs.get("SubnetMask"))+"\",\n" +
						"\"Gateway\":\""+escapeJson(requestArgs.get("Gateway"))+"\",\n" +
						"\"PrimaryDNS\":\""+escapeJson(requestArgs.get("PrimaryDNS"))+"\",\n" +
						"\"SecondaryDNS\":\""+escapeJson(requestArgs.get("SecondaryDNS"))+"\",\n" +
						"\"Hostname\":\""+escapeJson(requestArgs.get("Hostname"))+"\",\n" +
						"\"MacAddress\":\""+escapeJson(requestArgs.get("MacAddress"))+"\",\n" +
						"\"CloneMac\":\""+escapeJson(requestArgs.get("CloneMac"))+"\",\n" +
						"\"Username\":\""+escapeJson(requestArgs.get("Username"))+"\",\n" +
						"\"Password\":\""+escapeJson(requestArgs.get("Password"))+"\",\n" +
						"\"Service\":\""+escapeJson(requestArgs.get("Service"))+"\",\n" +
						"\"MTU\":\""+escapeJson(requestArgs.get("MTU"))+"\",\n" +
						"\"ConnectionType\":\""+escapeJson(requestArgs.get("ConnectionType"))+"\",\n" +
						"\"IdleTime\":\""+escapeJson(requestArgs.get("IdleTime"))+"\",\n" +
						"\"ConnectionId\":\""+escapeJson(requestArgs.get("ConnectionId"))+"\",\n" +
						"\"IsIPDynamic\":\""+escapeJson(requestArgs.get("IsIPDynamic"))+"\",\n" +
						"\"DefaultGateway\":\""+escapeJson(requestArgs.get("DefaultGateway"))+"\",\n" +
						"\"L2TPGateway\":\""+escapeJson(requestArgs.get("L2TPGateway"))+"\",\n" +
						"\"PPTPGateway\":\""+escapeJson(requestArgs.get("PPTPGateway"))+"\",\n" +
						"\"MultiWanBridgePort\":\""+escapeJson(requestArgs.get("MultiWanBridgePort"))+"\",\n" +
						"\"DSLiteConfigurationManual\":\""+escapeJson(requestArgs.get("DSLiteConfigurationManual"))+"\",\n" +
						"\"AFTRIPv6Address\":\""+escapeJson(requestArgs.get("AFTRIPv6Address"))+"\",\n" +
						"\"B4IPv4Address\":\""+escapeJson(requestArgs.get("B4IPv4Address"))+"\"\n" +
						"}";
	    	}
	    	else if(GETIPV6WANSETTINGS.equals(wsApiMethod)) {
	    		msg = "";
	    	}
	    	else if(SETIPV6WANSETTINGS.equals(wsApiMethod)) {
	    		// As with the IPv4 body, every field is always present. The JSON key "6RDType" is
	    		// filled from the map key of the same spelling.
	    		msg = "" +
						"{\n" +
						"\"Type\":\""+escapeJson(requestArgs.get("Type"))+"\",\n" +
						"\"UseLinkLocal\":\""+escapeJson(requestArgs.get("UseLinkLocal"))+"\",\n" +
						"\"IPv6Address\":\""+escapeJson(requestArgs.get("IPv6Address"))+"\",\n" +
						"\"PrefixLength\":\""+escapeJson(requestArgs.get("PrefixLength"))+"\",\n" +
						"\"DefaultGateway\":\""+escapeJson(requestArgs.get("DefaultGateway"))+"\",\n" +
						"\"PrimaryDNS\":\""+escapeJson(requestArgs.get("PrimaryDNS"))+"\",\n" +
						"\"SecondaryDNS\":\""+escapeJson(requestArgs.get("SecondaryDNS"))+"\",\n" +
						"\"LanIPv6Address\":\""+escapeJson(requestArgs.get("LanIPv6Address"))+"\",\n" +
						"\"EnableAutoAssignment\":\""+escapeJson(requestArgs.get("EnableAutoAssignment"))+"\",\n" +
						"\"AutoConfigType\":\""+escapeJson(requestArgs.get("AutoConfigType"))+"\",\n" +
						"\"Start\":\""+escapeJson(requestArgs.get("Start"))+"\",\n" +
						"\"End\":\""+escapeJson(requestArgs.get("End"))+"\",\n" +
						"\"RALifetime\":\""+escapeJson(requestArgs.get("RALifetime"))+"\",\n" +
						"\"DHCPv6Lifetime\":\""+escapeJson(requestArgs.get("DHCPv6Lifetime"))+"\",\n" +
						"\"IsIPDynamic\":\""+escapeJson(requestArgs.get("IsIPDynamic"))+"\",\n" +
						"\"Username\":\""+escapeJson(requestArgs.get("Username"))+"\",\n" +
						"\"Password\":\""+escapeJson(requestArgs.get("Password"))+"\",\n" +
						"\"Service\":\""+escapeJson(requestArgs.get("Service"))+"\",\n" +
						"\"ReconnectMode\":\""+escapeJson(requestArgs.get("ReconnectMode"))+"\",\n" +
						"\"MTU\":\""+escapeJson(requestArgs.get("MTU"))+"\",\n" +
						"\"EnableAutoDNS\":\""+escapeJson(requestArgs.get("EnableAutoDNS"))+"\",\n" +
						"\"EnableDHCPPD\":\""+escapeJson(requestArgs.get("EnableDHCPPD"))+"\",\n" +
						"\"6RDType\":\""+escapeJson(requestArgs.get("6RDType"))+"\",\n" +
						"\"Prefix\":\""+escapeJson(requestArgs.get("Prefix"))+"\",\n" +
						"\"MaskLength\":\""+escapeJson(requestArgs.get("MaskLength"))+"\",\n" +
						"\"Relay\":\""+escapeJson(requestArgs.get("Relay"))+"\"\n" +
						"}";
	    	}
	    	else if(GETWANSETTINGS.equals(wsApiMethod)) {
	    		msg = "";
	    	}
	    	else if(SETWANSETTINGS.equals(wsApiMethod)) {
	    		msg = "TO BE IMPLEMENTED";
	    	}
	    	else if(GETACCESSCONTROLLIST.equals(wsApiMethod)) {
	    		// Only RadioID is sent; the remaining access-control bodies add MacAddress,
	    		// Comment, EnabledMacFilter or DeleteMacAddress alongside it.
	    		msg = "" +
						"{\n" +
						" \"RadioID\":\""+escapeJson(requestArgs.get("RadioID"))+"\"\n" +
						"}";
	    	}
	    	else if(SETACCESSCONTROLLIST.equals(wsApiMethod)) {
	    		msg = "" +
						"{\n" +
						" \"RadioID\":\""+escapeJson(requestArgs.get("RadioID"))+"\",\n" +
						"\"EnabledMacFilter\":\""+escapeJson(requestArgs.get("EnabledMacFilter"))+"\"\n" +
						"}";
	    	}
	    	else if(ADDACCESSCONTROLLIST.equals(wsApiMethod)) {
	    		msg = "" +
						"{\n" +
						" \"RadioID\":\""+escapeJson(requestArgs.get("RadioID"))+"\",\n" +
						"\"MacAddress\":\""+escapeJson(requestArgs.get("MacAddress"))+"\",\n" +
						" \"Comment\":\""+escapeJson(requestArgs.get("Comment"))+"\" \n" +
						"}";
	    	}
	    	else if(DELETEACCESSCONTROLLIST.equals(wsApiMethod)) {
	    		msg = "" +
						"{\n" +
						" \"RadioID\":\""+escapeJson(requestArgs.get("RadioID"))+"\",\n" +
						"\"DeleteMacAddress\":\""+escapeJson(requestArgs.get("DeleteMacAddress"))+"\"\n" +
						" }";
	    	}
	    	else if(GETLANACCESSCONTROLLIST.equals(wsApiMethod)) {
	    		msg = "";
	    	}
	    	else if(SETLANACCESSCONTROLLIST.equals(wsApiMethod)) {
	    		// The LAN access-control bodies carry no RadioID. Otherwise they mirror the radio
	    		// ones that follow the same pattern.
	    		msg = "" +
						"{\n" +
						" \"EnabledMacFilter\":\""+escapeJson(requestArgs.get("EnabledMacFilter"))+"\",\n" +
						" \"TrafficType\":\""+escapeJson(requestArgs.get("TrafficType"))+"\" \n" +
						"}";
	    	}
	    	else if(ADDLANACCESSCONTROLLIST.equals(wsApiMethod)) {
	    		msg = "" +
						"{\n" +
						" \"MacAddress\":\""+escapeJson(requestArgs.get("MacAddress"))+"\",\n" +
						" \"Comment\":\""+escapeJson(requestArgs.get("Comment"))+"\" \n" +
						"}";
	    	}
	    	else if(DELETELANACCESSCONTROLLIST.equals(wsApiMethod)) {
	    		msg = "" +
						"{\n" +
						" \"DeleteMacAddress\":\""+escapeJson(requestArgs.get("DeleteMacAddress"))+"\"\n" +
						" }";
	    	}
	    	else if(GETUSBPORTSETTINGS.equals(wsApiMethod) || GETUSB2PORTSETTINGS.equals(wsApiMethod)) {
	    		msg = "";
	    	}
	    	else if(SETUSBPORTSETTINGS.equals(wsApiMethod) || SETUSB2PORTSETTINGS.equals(wsApiMethod)) {
	    		// Builds the same six-field body for both port method names. The key is
	    		// "UserName", not the "Username" used by the WAN bodies, so callers must match
	    		// each spelling.
	    		msg = "" +
						"{\n" +
						" \"Mode\":\""+escapeJson(requestArgs.get("Mode"))+"\",\n" +
						" \"ServerName\":\""+escapeJson(requestArgs.get("ServerName"))+"\",\n" +
						" \"WorkGroup\":\""+escapeJson(requestArgs.get("WorkGroup"))+"\",\n" +
						" \"Description\":\""+escapeJson(requestArgs.get("Description"))+"\",\n" +
						" \"UserName\":\""+escapeJson(requestArgs.get("UserName"))+"\",\n" +
						" \"Password\":\""+escapeJson(requestArgs.get("Password"))+"\" \n" +
						"}";
	    	}
			else if(GETAUTOFWUPGRADESTATUS.equals(wsApiMethod)) {
				msg = "";
			}
			else if(SETAUTOFWUPGRADESTATUS.equals(wsApiMethod)) {
				msg = "" +
						"{\n" +
						"  \"Enabled\" : \""+escapeJson(requestArgs.get("Enabled"))+"\"" +
						"\n}";
			}
			else if(UPGRADEFW.equals(wsApiMethod)) {
	    		// Chooses the body by substring tests on Action, in this order. "Download" sends
	    		// the caller's Url. "DownloadStatus" also contains "Download", so it is excluded
	    		// there and handled by the second test together with "Install".
	    		String action = requestArgs.get("Action");
	    		// A blank or absent Action yields a text message instead of JSON. That text is
	    		// returned as the body like any other branch.
	    		if(StringUtils.isBlank(action)) {
	    			msg = "ACTION NOT RECOGNIZED: " + action;
	    		}
	    		else {
	    			// contains() matches anywhere in the value, so an action such as
	    			// "StartDownload" also takes this branch.
	    			if(action.contains("Download") && !action.contains("DownloadStatus")) {
	    				msg = "" +
								"{\n" +
								" \"Action\":\""+escapeJson(action)+"\"," +
								"\n \"Url\":\""+escapeJson(requestArgs.get("Url"))+"\" \n" +
								"}";
	    			}
	    			else if(action.contains("DownloadStatus") || action.contains("Install")) {
	    				msg = "" +
								"{\n" +
								" \"Action\":\""+escapeJson(action)+"\"," +
								"\n \"Url\":\"NULL\" \n" +
								"}";
	    			}
	    			else {
	    				msg = "ACTION NOT RECOGNIZED: " + action;
	    			}
	    		}
	    	}
	    	else if(GESTSCSSTATUS.equals(wsApiMethod)) {
	    		msg = "";
	    	}
	    	else if(SETSCSSTATUS.equals(wsApiMethod)) {
	    		msg = "" +
						"{\n" +
						"  \"Enabled\" : \""+escapeJson(requestArgs.get("Enabled"))+"\"" +
						"\n}";
	    	}
	    	else if(REBOOTFACTORY.equals(wsApiMethod)) {
	    		msg = "";
	    	}
	    	else if(REBOOT.equals(wsApiMethod)) {
	    		msg = "";
	    	}
			else if(DOWNLOADDEVICECONFIGFILE.equals(wsApiMethod)) {
				msg = "";
			}
	    	else {
	    		// An unknown name is logged with LOG_PREFIX, and this text is still returned.
	    		// run() therefore sends it to host + "json/" + name rather than aborting.
	    		msg = "WS API method not found: " + wsApiMethod;
	    		Log.e(LOG_PREFIX + msg);
	    	}
	    	return msg;
	    }
}
