package com.belroria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import com.belroria.Config;
import com.belroria.Log;
import com.belroria.ui.settings.ChangeRouterIPScreen;

public class NetworkInfoFinder {
    private static final String LOG_PREFIX = NetworkInfoFinder.class.getSimpleName() + " -> ";
	
	/**
	 * The value stored under this key is the access point's BSSID (MAC), not the SSID name.
	 */
	public static final String SP_CURRENT_CONNECTION = "CurrentConnection";
	
	/**
	 * Helper method to verify if the current user's connection has changed when compared with
	 * a previously stored connection. This method uses the last connection info stored in the
	 * received SharedPreferences from key 'SP_CURRENT_CONNECTION'.
	 * @param context Application context.
	 * @param sp Reference to the SharedPreferences that will be checked for the last connection.
	 * @return 'true' if the current connection is different than the one stored in the SharedPreferences.
	 * 'false' if the current connection is the same than the one stored in the SharedPreferences.
	 * @throws IllegalArgumentException
	 */
	public static boolean isConnectionChanged (Context context, SharedPreferences sp) throws IllegalArgumentException {
	    // Returns true whenever Wi-Fi is down, even if the MAC matches. The comparison ignores
	    // case, so "AA:BB" equals "aa:bb".
	    Bundle bundle = getCurrentNetworkInfo(context);
	    boolean isConnected = bundle.getBoolean("isConnected", false);
		String mac = bundle.getString("mac", "");
		// With nothing stored yet the default is "", so any non-empty current MAC counts as
		// changed.
		String previouslyStoredConnection = sp.getString(SP_CURRENT_CONNECTION, "");
		
		// Verify if router's MAC address has changed
		return ( !isConnected || !mac.equalsIgnoreCase(previouslyStoredConnection) );
	}
	
	/**
	 * Stores in the received SharedPreferences an entry for the key SP_CURRENT_CONNECTION which
	 * describes the user's current connection info (i.e. SSID MAC address). The method:
	 * getCurrentNetworkInfo can be used to verify the current network SSID.
	 * @param context Application context.
	 * @param sp Reference to the SharedPreferences that will store the info.
	 * @throws IllegalArgumentException
	 */
	public static void saveCurrentConnection(Context context, SharedPreferences sp) throws IllegalArgumentException {
		if (sp == null) {
			throw new IllegalArgumentException("'sp' parameter must not be null");
		}
		
		// Stores whatever MAC is current, which is "" when Wi-Fi is not connected.
		String mac = getCurrentSSIDMacAddress(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SP_CURRENT_CONNECTION, mac);
		// commit() writes synchronously, so the value is persisted before this method returns.
		editor.commit();
		
		Log.d(LOG_PREFIX + "Connection saved: " + mac);
	}
	
	/**
	 * Obtains the SSID info of the current connection. The method considers Config.isEmulator()
	 * to obtain values for an emulator. The result is returned through a Bundle object which
	 * contains the following information: isQueryOk, isConnected, ssid (the network SSID),
	 * mac (the SSID MAC address) and isBelroria.
	 * @param context Application's context.
	 * @return Bundle with the information of the current connection.
	 * @throws IllegalArgumentException
	 */
	public static Bundle getCurrentNetworkInfo(Context context) throws IllegalArgumentException {
		if (context == null) {
			throw new IllegalArgumentException("'context' parameter must not be null");
		}
		
		boolean isConnected = false;
		boolean isQueryOk = false;
		String ssid = "";
		String mac = "";
		
		// On an emulator no system service is queried, and the result always reports connected
		// with the Config values.
		if (Config.isEmulator()) {
			// Values set for running on an emulator
			isQueryOk = true;
			isConnected = true;
			ssid = Config.getRouterSSID();
			mac = Config.getRouterMacAddress();
		} else {
			ConnectivityManager connManager;
			connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// Only Wi-Fi counts; a phone on mobile data reports isConnected false.
			NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			isConnected = ((networkInfo != null) && (networkInfo.isConnected()));
			
			if (isConnected) {
				try {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo connectionInfo = wifiManager.getConnectionInfo();
					
					if (connectionInfo != null) {
						// Obtain WiFi network name (SSID)
						ssid = connectionInfo.getSSID();
						if (!StringUtils.isBlank(ssid)) {
							// getSSID wraps decodable names in double quotes, e.g. "\"Home\""
							// becomes Home. Each side is stripped separately, so a lone quote is
							// removed as well.
							if (ssid.startsWith("\"")) {
								ssid = ssid.substring(1);
							}
							if (ssid.endsWith("\"")) {
								ssid = ssid.substring(0, ssid.length() - 1);
							}
						}
						
						// The BSSID, not the SSID, is what gets stored and compared to detect a
						// change of router.
						mac = connectionInfo.getBSSID(); // RouterMac
						
						// Set only after the info is read; an exception leaves isQueryOk false
						// while isConnected stays true.
						isQueryOk = true;
					}
				} catch (Exception e) {
					Log.e(e);
				}
			}
			
		}
		

		Bundle bundle = new Bundle();
		
		bundle.putBoolean("isQueryOk", isQueryOk);
		bundle.putBoolean("isConnected", isConnected);
		bundle.putString("ssid", ssid);
		bundle.putString("mac", mac);
		// Derived from the MAC, so an empty MAC always gives isBelroria false.
		bundle.putBoolean("isBelroria", isBelroria(mac));
		
		
		Log.d(LOG_PREFIX + bundle);
		
		return bundle;
	}
	
	/**
	 * Verifies if the received SSID MAC address belongs to a supported router. Any
	 * non-blank MAC address is accepted.
	 * @param mac SSID MAC address of the user's current connected network.
	 * @return 'true' when the MAC address is not blank.
	 */
	public static boolean isBelroria (String mac) {
		// Any non-blank MAC gives true; null or blank gives false.
		boolean result = false;
		
		if ( !StringUtils.isBlank(mac) ) {
			mac.trim();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns the IP address of the user's mobile phone.
	 * @param context Application context.
	 * @return WiFi IP address of the user's mobile phone in String format.
	 * Empty String is returned on errors.
	 * @throws IllegalArgumentException
	 */
	public static String getPhoneIP(Context context) throws IllegalArgumentException {
		if (context == null) {
			throw new IllegalArgumentException("'context' parameter must not be null");
		}
		
		String result = "";
		
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					result = Formatter.formatIpAddress(wifiInfo.getIpAddress());
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	
	/**
	 * Identifies and returns the router's IP address. A manually assigned address from the
	 * preferences is used when enabled, otherwise the DHCP gateway. Config.getRouterIp() is
	 * used as the default value.
	 * @param context Application context reference.
	 * @return The router's IP address as a String value.
	 * @throws IllegalArgumentException
	 */
	public static String getRouterIP (Context context) throws IllegalArgumentException {
		if (context == null) {
			throw new IllegalArgumentException("'context' parameter must not be null");
		}
		
		// The Config default applies when neither branch below replaces it.
		String address = Config.getRouterIp();
		
		// Use values from preferences instead
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isRouterIPManual = sp.getBoolean(ChangeRouterIPScreen.ISROUTERIPMANUAL, false);
		
		if (isRouterIPManual) {
			// Use manually assigned value
			address = sp.getString(ChangeRouterIPScreen.MANUALROUTERIP, Config.getRouterIp());
		} else if (!Config.isEmulator()) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
				if (dhcpInfo != null && dhcpInfo.gateway != 0) {
					address = Formatter.formatIpAddress(dhcpInfo.gateway);
				}
			}
		}
		
		Log.d(LOG_PREFIX + "ROUTER IP address is " + address);
		return address;
	}
	
	/**
	 * Returns the full URL using HTTPS to the internal daemon. It uses the value
	 * Config.getApiPort() as the daemon's port and the string returned by NetworkInfoFinder.getRouterIP(context)
	 * @param context Context used to obtain the Router's IP.
	 * @return URL to the internal daemon as string.
	 * @throws IllegalArgumentException
	 */
	public static String getDaemonAddress(Context context) throws IllegalArgumentException{
		return "https://" + NetworkInfoFinder.getRouterIP(context) + ":" + Config.getApiPort() + "/";
	}
	
	/**
	 * Returns the Web base URL address of the Router. Use of a slash and path file could
	 * be added at the end of the string. Otherwise, the web server's default file will be loaded.
	 * @param context Application's context.
	 * @return Base URL to the router's web base page, without a trailing slash.
	 * @throws IllegalArgumentException
	 */
	public static String getWebBaseUrl(Context context) throws IllegalArgumentException {
		// There is no trailing slash, so callers append "/" plus the path themselves.
		return "http://" + getRouterIP(context) + ":" + Config.getWebPort();
	}
	
	/**
	 * Returns the SSID MAC address for the current connection on the network.
	 * Empty String is returned on errors.
	 * @param context Application context.
	 * @return SSID MAC address.
	 * @throws IllegalArgumentException
	 */
	public static String getCurrentSSIDMacAddress(Context context) throws IllegalArgumentException {
		// Each of these single-value getters queries the system again, so several calls in a row
		// may see different connection states.
		return getCurrentNetworkInfo(context).getString("mac", "");
	}
	
	/**
	 * Returns the current SSID name of the network connection.
	 * @param context Application's Context.
	 * @return SSID name as String, empty String is returned on errors.
	 * @throws IllegalArgumentException
	 */
	public static String getCurrentSSID(Context context) throws IllegalArgumentException {
		return getCurrentNetworkInfo(context).getString("ssid", "");
	}
	
	/**
	 * Obtains the status of the network connection. Considers the value of
	 * Config.isEmulator(). Throws an exception if context is null.
	 * @param context Application's Context.
	 * @return 'true' on wireless connection, otherwise 'false'.
	 * @throws IllegalArgumentException
	 */
	public static boolean isConnected(Context context) throws IllegalArgumentException {
		return getCurrentNetworkInfo(context).getBoolean("isConnected", false);
	}

	/**
	 * Obtains the status of the current network connection. The connection is
	 * validated via WiFi checking and the SSID MAC address check of isBelroria.
	 * Throws an exception if 'context' is null.
	 * @param context Application's Context.
	 * @return 'true' on wireless connection and accepted SSID MAC address, otherwise 'false'.
	 * @throws IllegalArgumentException
	 */
	public static boolean isConnectedAndIsBelroria(Context context) throws IllegalArgumentException {
		// Both flags are read from one bundle, so they describe the same snapshot of the
		// connection.
		Bundle bundle = getCurrentNetworkInfo(context);
		
		return bundle.getBoolean("isConnected", false) && bundle.getBoolean("isBelroria", false);
	}
	
	/**
	 * Verifies if it could establish an Internet connection by pinging the Google DNS
	 * public IP address 8.8.8.8
	 * @return 'true' if communication with the Google DNS server is established, otherwise 'false'
	 */
	public static boolean isInternetReachable () {
		return isPingable("8.8.8.8");
	}
	
	/**
	 * Attempts to ping the specified address using the system's ping command.
	 * @param addressToPing IP address to be pinged as String.
	 * @return 'true' if a connection could be established, otherwise it returns 'false'
	 */
	public static boolean isPingable (String addressToPing) {
		boolean result = false;
		Runtime runtime = Runtime.getRuntime();
		Process mIpAddrProcess = null;
		
		try {
			// Runs ping without a shell and sends a single packet (-c 1); exec splits the command
			// on whitespace, so the address must be one token.
			mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 " + addressToPing);
			
			// Blocks the calling thread until ping exits, with no time limit set here; exit value
			// 0 means a reply arrived.
			int mExitValue = mIpAddrProcess.waitFor();
			
			if (mExitValue == 0) {
				// Update information when ping was successful
				result = true;
			}
		} catch (Exception e) {
			// Any failure is treated as not pingable
		} finally {
			if (mIpAddrProcess != null) {
				mIpAddrProcess.destroy();
			}
		}
		
		return result;
	}
	
}
