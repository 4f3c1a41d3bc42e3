package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Config;
import com.belroria.Log;
import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;

import java.util.Scanner;

/**
 * Thread that gets the 5 GHz WiFi details (main and guest) and a session key from the WLM-7600.
 */
public class WiFiGetter_5_m7600 extends Thread {

	private static final String LOG_PREFIX = WiFiGetter_5_m7600.class.getSimpleName() + " -> ";

	public static final String TAG = "GetWLan_5_GHZ_noAPIResult";

	String mWifi_5_SSID = null;
	boolean mWifi_5_status = false;
	String mWifi_5_password = null;
	boolean mWifi_5_authenticationStatus = false;
	String mWifi_5_guest_SSID = null;
	boolean mWifi_5_guest_status = false;
	String mWifi_5_guest_password = null;
	boolean mWifi_5_guest_authenticationStatus = false;

	/**
	 * Taken from the last security page read: the main one with useMode 1, the guest one with
	 * useMode 0.
	 */
	String mSessionKey = "";

	String mUrl1;
	String mUrl2;
	String mUrl3;

	private Handler mHandler;
	private Bundle mBasket;
	private int mUseMode;

	/**
	 * @param handler
	 *            The handler to send messages back
	 * @param context
	 *            The current context
	 * @param useMode
	 *            0 also reads the guest network security details, 1 leaves
	 *            the guest password empty and authentication off.
	 */
	public WiFiGetter_5_m7600(Handler handler, Context context, int useMode) {
		mHandler = handler;

		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		mUrl1 = webBaseUrl + Config.PATH_M7600_WIFI_5;
		mUrl2 = webBaseUrl + Config.PATH_M7600_WIFI_SECURITY_5;
		mUrl3 = webBaseUrl + Config.PATH_M7600_WIFI_SECURITY_5_GUEST;
		mUseMode = useMode;
	}

	@Override
	public void run() {
		mBasket = new Bundle();

		String resStr = HttpHelper.getHtmlString(mUrl1);
		Message msg;
		if (resStr == null) {
			mBasket.putString(TAG, "ERROR");
			msg = mHandler.obtainMessage();
			msg.setData(mBasket);
			mHandler.sendMessage(msg);
		} else if (resStr.contains("refused")) {
			mBasket.putString(TAG, "refused");
			msg = mHandler.obtainMessage();
			msg.setData(mBasket);
			mHandler.sendMessage(msg);
		} else if (resStr.contains("toomany")) {
			mBasket.putString(TAG, "html/toomany.htm");
			msg = mHandler.obtainMessage();
			msg.setData(mBasket);
			mHandler.sendMessage(msg);
		} else {
			Scanner scanner = new Scanner(resStr);
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				if (!StringUtils.isBlank(line)) {
					if (line.contains("var ssid = ")) {
						// The SSID is between the first and last quote; the enable flag is on the
						// very next line.
						int start = line.indexOf("'");
						int end = line.lastIndexOf("'");
						mWifi_5_SSID = line.substring(start + 1, end);
						Log.d(LOG_PREFIX + "wifi_5_SSID: " + mWifi_5_SSID);

						if (StringUtils.isBlank(mWifi_5_SSID)) {
							Log.e(LOG_PREFIX + "wifi_5_SSID is blank, error in reading...");
							sendMessage();
							return;
						}

						String lineEnable = scanner.nextLine();
						start = lineEnable.indexOf("'");
						end = lineEnable.lastIndexOf("'");
						String wifi_5_Status_str = lineEnable.substring(start + 1, end);
						if (wifi_5_Status_str.equals("1")) {
							mWifi_5_status = true;
						} else if (wifi_5_Status_str.equals("0")) {
							mWifi_5_status = false;
						} else {
							Log.e(LOG_PREFIX + "Cannot read wifi_5_status");
						}
						Log.d(LOG_PREFIX + "wifi_5_status: " + mWifi_5_status);
					} else if (line.contains("<tr><td><input type='checkbox' name='wlEnbl_wl1v5'")) {
						mWifi_5_guest_status = line.contains("CHECKED");
						Log.d(LOG_PREFIX + "wifi_5_guest_status: " + mWifi_5_guest_status);

						// The guest SSID is the value='...' on the next line, without backslashes.
						line = scanner.nextLine();
						int start = line.indexOf("value='") + 6;
						int end = line.lastIndexOf("'");
						mWifi_5_guest_SSID = line.substring(start + 1, end).replace("\\", "");
						Log.d(LOG_PREFIX + "wifi_5_guest_SSID: " + mWifi_5_guest_SSID);

						if (StringUtils.isBlank(mWifi_5_guest_SSID)) {
							Log.e(LOG_PREFIX + "wifi_5_guest_SSID is blank, error in reading...");
							sendMessage();
							return;
						}
					} else if (line.contains("var enbl = '0';")) {
						mWifi_5_status = false;
						mWifi_5_guest_status = false;
					}
				}
			}
			scanner.close();

			if (StringUtils.isBlank(mWifi_5_SSID)) {
				Log.e(LOG_PREFIX + "wifi_5_SSID is blank, error in reading...");
				sendMessage();
				return;
			}
			if (StringUtils.isBlank(mWifi_5_guest_SSID)) {
				Log.e(LOG_PREFIX + "wifi_5_guest_SSID is blank, error in reading...");
				sendMessage();
				return;
			}

			// main network security and session key, then the guest's
			if (!readSecurity(mUrl2, false) || mUseMode == 0 && !readSecurity(mUrl3, true)) {
				return;
			}

			if (mUseMode == 1) {
				mWifi_5_guest_password = "";
				mWifi_5_guest_authenticationStatus = false;
			}

			sendMessage();
		}
	}

	/**
	 * Reads a security page, the main network's or the guest's: whether it is protected, its key
	 * and the session key. False after a refused or too-many answer is reported, or after
	 * sendMessage when a value read is blank.
	 */
	private boolean readSecurity(String url, boolean guest) {
		String resStr = HttpHelper.getHtmlString(url);
		if (resStr == null || resStr.contains("toomany")) {
			mBasket.putString(TAG, resStr == null ? "refused" : "html/toomany.htm");
			Message msg = mHandler.obtainMessage();
			msg.setData(mBasket);
			mHandler.sendMessage(msg);
			return false;
		}
		Scanner scanner = new Scanner(resStr);
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			if (line.contains("var mode = 'open';")) {
				setSecurity(guest, false, "");
			} else if (line.contains("var mode = 'psk2';") || line.contains("var mode = 'psk';")) {
				setSecurity(guest, true, guest ? mWifi_5_guest_password : mWifi_5_password);
				// the key is declared five lines below the mode
				for (int i = 0; i <= 4; i++) {
					line = scanner.nextLine();
				}

				if (line.contains("var wpaPskKey =")) {
					int start = line.indexOf("'");
					int end = line.lastIndexOf("'");
					String password = line.substring(start + 1, end).replace("\\", "");
					setSecurity(guest, true, password);

					if (StringUtils.isBlank(password)) {
						Log.e(LOG_PREFIX + (guest ? "wifi_5_guest_password" : "wifi_5_password") + " is blank, error in reading...");
						sendMessage();
						return false;
					}
				}
			} else if (line.contains("var sessionKey='")) {
				int start = line.indexOf("'");
				int end = line.lastIndexOf("'");
				mSessionKey = line.substring(start + 1, end);

				if (StringUtils.isBlank(mSessionKey)) {
					Log.e(LOG_PREFIX + "sessionKey is blank, error in reading...");
					sendMessage();
					return false;
				}
			}
		}
		scanner.close();
		return true;
	}

	private void setSecurity(boolean guest, boolean authenticationStatus, String password) {
		if (guest) {
			mWifi_5_guest_authenticationStatus = authenticationStatus;
			mWifi_5_guest_password = password;
		} else {
			mWifi_5_authenticationStatus = authenticationStatus;
			mWifi_5_password = password;
		}
	}

	/**
	 * Reports OK with all values when both SSIDs and both passwords were read, ERROR otherwise.
	 */
	private void sendMessage() {
		// Passwords and the session key are only reported as present or absent
		Log.d(LOG_PREFIX + "WiFiTask basket:\n" +
				"wifi_5_SSID: " + mWifi_5_SSID + "\n" +
				"wifi_5_status: " + mWifi_5_status + "\n" +
				"wifi_5_password: " + (mWifi_5_password != null ? "<hidden>" : null) + "\n" +
				"wifi_5_authenticationStatus: " + mWifi_5_authenticationStatus + "\n" +
				"wifi_5_guest_SSID: " + mWifi_5_guest_SSID + "\n" +
				"wifi_5_guest_status: " + mWifi_5_guest_status + "\n" +
				"wifi_5_guest_password: " + (mWifi_5_guest_password != null ? "<hidden>" : null) + "\n" +
				"wifi_5_guest_authenticationStatus: " + mWifi_5_guest_authenticationStatus + "\n" +
				"sessionKey: " + (mSessionKey != null ? "<hidden>" : null));

		if (mWifi_5_SSID == null ||
				mWifi_5_password == null ||
				mWifi_5_guest_SSID == null ||
				mWifi_5_guest_password == null) {
			mBasket.putString(TAG, "ERROR");
		} else {
			mBasket.putString(TAG, "OK");
			mBasket.putString("wifi_5_SSID", mWifi_5_SSID);
			mBasket.putBoolean("wifi_5_status", mWifi_5_status);
			mBasket.putString("wifi_5_password", mWifi_5_password);
			mBasket.putBoolean("wifi_5_authenticationStatus", mWifi_5_authenticationStatus);
			mBasket.putString("wifi_5_guest_SSID", mWifi_5_guest_SSID);
			mBasket.putBoolean("wifi_5_guest_status", mWifi_5_guest_status);
			mBasket.putString("wifi_5_guest_password", mWifi_5_guest_password);
			mBasket.putBoolean("wifi_5_guest_authenticationStatus", mWifi_5_guest_authenticationStatus);
			mBasket.putString("sessionKey", mSessionKey);
		}

		Message msg = mHandler.obtainMessage();
		msg.setData(mBasket);
		mHandler.sendMessage(msg);
	}

}
