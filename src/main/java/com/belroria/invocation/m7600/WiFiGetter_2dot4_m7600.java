/*
 * Reads the 2.4 GHz main and guest WiFi settings from the router's web pages on a background
 * thread and posts them to a Handler in one Bundle. run fetches up to three pages in order: the
 * interface page for SSIDs and on/off states, the security page for SSID index 1 for the main
 * password and session key, and, in use mode 0 only, the page for index 2 for the guest password.
 * Parsed values accumulate in the fields, and sendMessage turns them into OK with values or into
 * ERROR. A null reply, or a reply containing refused or toomany, ends the run with a status
 * message instead.
 */
package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;

import java.util.Scanner;

/**
 * Class that gets the WiFi details from the WLR-7600
 * 
 */
public class WiFiGetter_2dot4_m7600 extends Thread {

	/**
	 * Parsed results. The strings stay null until they are found, and sendMessage treats a null
	 * SSID or password as ERROR.
	 */
	String mWifi_2_4_SSID = null;
	boolean mWifi_2_4_status = false;
	String mWifi_2_4_password = null;
	boolean mWifi_2_4_authenticationStatus = false;
	String mWifi_2_4_guest_SSID = null;
	boolean mWifi_2_4_guest_status = false;
	String mWifi_2_4_guest_password = null;
	boolean mWifi_2_4_guest_authenticationStatus = false;

	/**
	 * Starts as an empty string, so it is never null even when no page supplies a key.
	 */
	String mSessionKey = "";

	String mUrl1;
	String mUrl2;
	String mUrl3;

	private Handler mHandler;
	private Bundle mBasket;
	/**
	 * Only 0 and 1 are handled. With any other value the guest password is never set, and the
	 * result is ERROR.
	 */
	private int mUseMode;

	/**
	 * Serves both as the log tag and as the Bundle key that carries the status string.
	 */
	public static final String TAG = "GetWLan_2dot4_GHZ_noAPIResult";

	/**
	 * 
	 * @param handler
	 *            The handler to send messages back
	 * @param context
	 *            The current context
	 * @param useMode
	 *            0 also reads the guest network security details, 1 leaves
	 *            the guest password empty and authentication off.
	 */
	public WiFiGetter_2dot4_m7600(Handler handler, Context context, int useMode) {
		mHandler = handler;

		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		mUrl1 = webBaseUrl + "/wlswitchinterface0.wl";
		mUrl2 = webBaseUrl + "/wlsecrefresh.wl?wlSsidIdx=1";
		mUrl3 = webBaseUrl + "/wlsecrefresh.wl?wlSsidIdx=2";
		mUseMode = useMode;
	}

	@Override
	public void run() {
		// A fresh Bundle is made for each run and is filled either here with a status or later by
		// sendMessage.
		mBasket = new Bundle();
		
		String resStr = HttpHelper.getHtmlString(mUrl1);
		Message msg;
		// A null first page is reported as ERROR, whereas a null security page later on is
		// reported as refused.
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
						Log.e("LINE", line);
						String lineMainSSID = line;
						// The SSID is the text between the first and last single quote, so var
						// ssid = 'Home'; gives Home.
						int start = line.indexOf("'");
						int end = line.lastIndexOf("'");
						mWifi_2_4_SSID = lineMainSSID.substring(start + 1, end);

						Log.e("wifi_2_4_SSID", mWifi_2_4_SSID);

						if (StringUtils.isBlank(mWifi_2_4_SSID)) {
							Log.e(TAG, "wifi_2_4_SSID is blank, error in reading...");
							Log.e(TAG, lineMainSSID);
							sendMessage();
							return;
						}

						// The enable flag is expected on the line right after the SSID line. A
						// value other than 1 or 0 leaves the status unchanged.
						String lineEnable = scanner.nextLine();
						start = lineEnable.indexOf("'");
						end = lineEnable.lastIndexOf("'");
						String wifi_2_4_Status_str = lineEnable.substring(start + 1, end);
						if (wifi_2_4_Status_str.equals("1")) {
							mWifi_2_4_status = true;
						} else if (wifi_2_4_Status_str.equals("0")) {
							mWifi_2_4_status = false;
						} else {
							Log.e("ERROR", "Cannot read wifi_2_4_status");
						}

						Log.e("wifi_2_4_status", "" + mWifi_2_4_status);
					} else if (line.contains("<tr><td><input type='checkbox' name='wlEnbl_wl0v1'")) {
						String wifi_2_4_Status_str = line;
						Log.e("LINE", wifi_2_4_Status_str);

						// The guest network counts as enabled when its checkbox markup contains
						// CHECKED.
						if (wifi_2_4_Status_str.contains("CHECKED")) {
							mWifi_2_4_guest_status = true;
						} else {
							mWifi_2_4_guest_status = false;
						}

						Log.e("wifi_2_4_guest_status", "" + mWifi_2_4_guest_status);

						line = scanner.nextLine();

						String lineGuestSSID = line;
						// value=' is seven characters long, so start + 1 lands just past its
						// quote. For value='Guest' the substring runs to the last quote and gives
						// Guest. Backslashes are then stripped from the name.
						int start = line.indexOf("value='") + 6;
						int end = line.lastIndexOf("'");
						String guestSSID = lineGuestSSID.substring(start + 1, end);
						mWifi_2_4_guest_SSID = guestSSID.replace("\\", "");

						Log.e("wifi_2_4_guest_SSID", mWifi_2_4_guest_SSID);

						if (StringUtils.isBlank(mWifi_2_4_guest_SSID)) {
							Log.e(TAG, "wifi_2_4_guest_SSID is blank, error in reading...");
							Log.e(TAG, lineGuestSSID);
							sendMessage();
							return;
						}

					} else if (line.contains("var enbl = '0';")) {
						mWifi_2_4_status = false;
						mWifi_2_4_guest_status = false;
					}
				}
			}

			//Check for 2.4 main and guest SSID just in case they are missed somehow above and continue to next request...
			if (StringUtils.isBlank(mWifi_2_4_SSID)) {
				Log.e(TAG, "wifi_2_4_SSID is blank, error in reading...");
				sendMessage();
				return;
			}
			if (StringUtils.isBlank(mWifi_2_4_guest_SSID)) {
				Log.e(TAG, "wifi_2_4_guest_SSID is blank, error in reading...");
				sendMessage();
				return;
			}

			scanner.close();

			// A null or toomany reply here ends the run, as on the first page.
			resStr = HttpHelper.getHtmlString(mUrl2);
			if (resStr == null) {
				mBasket.putString(TAG, "refused");
				msg = mHandler.obtainMessage();
				msg.setData(mBasket);
				mHandler.sendMessage(msg);
				return;
			} else if (resStr.contains("toomany")) {
				mBasket.putString(TAG, "html/toomany.htm");
				msg = mHandler.obtainMessage();
				msg.setData(mBasket);
				mHandler.sendMessage(msg);
				return;
			} else {
				Scanner scanner2 = new Scanner(resStr);
				while (scanner2.hasNextLine()) {
					String line = scanner2.nextLine();
					// An open network gets an empty password, which sendMessage counts as present.
					if (line.contains("var mode = 'open';")) {
						mWifi_2_4_password = "";
						mWifi_2_4_authenticationStatus = false;
					} else if (line.contains("var mode = 'psk2';") || line.contains("var mode = 'psk';")) {
						mWifi_2_4_authenticationStatus = true;
						//The positioning of the line containing the main wifi password 
						//varies based on the incoming data
						//It is easiest to skip 4 lines and read the Key in that one
						for (int i = 0; i <= 4; i++) {
							// The loop runs five times, so the key is looked for on the fifth line
							// after the mode line. If that line holds no key, the password stays
							// null and the result is ERROR.
							line = scanner2.nextLine();
						}

						if (line.contains("var wpaPskKey =")) {
							int start = line.indexOf("'");
							int end = line.lastIndexOf("'");
							String pw = line.substring(start + 1, end);
							pw = pw.replace("\\", "");
							mWifi_2_4_password = pw;

							if (StringUtils.isBlank(mWifi_2_4_password)) {
								Log.e(TAG, "wifi_2_4_password is blank, error in reading...");
								sendMessage();
								return;
							}
						}
					} else if (line.contains("var sessionKey='")) {
						// The session key is the text between the first and last quote of var
						// sessionKey='...'.
						int start = line.indexOf("'");
						int end = line.lastIndexOf("'");
						mSessionKey = line.substring(start + 1, end);

						if (StringUtils.isBlank(mSessionKey)) {
							Log.e(TAG, "sessionKey is blank, error in reading...");
							sendMessage();
							return;
						}
					}
				}
				scanner2.close();
			}

			// The guest security page is parsed the same way as the main one. A session key found
			// here replaces the one read from the main page.
			if (mUseMode == 0) {
				resStr = HttpHelper.getHtmlString(mUrl3);
				if (resStr == null) {
					mBasket.putString(TAG, "refused");
					msg = mHandler.obtainMessage();
					msg.setData(mBasket);
					mHandler.sendMessage(msg);
					return;
				} else if (resStr.contains("toomany")) {
					mBasket.putString(TAG, "html/toomany.htm");
					msg = mHandler.obtainMessage();
					msg.setData(mBasket);
					mHandler.sendMessage(msg);
					return;
				} else {
					Scanner scanner3 = new Scanner(resStr);
					while (scanner3.hasNextLine()) {
						String line = scanner3.nextLine();
						if (line.contains("var mode = 'open';")) {
							mWifi_2_4_guest_password = "";
							mWifi_2_4_guest_authenticationStatus = false;
						} else if (line.contains("var mode = 'psk2';") || line.contains("var mode = 'psk';")) {
							mWifi_2_4_guest_authenticationStatus = true;
							//The positioning of the line containing the guest wifi password 
							//varies based on the incoming data
							//It is easiest to skip 4 lines and read the Key in that one
							for (int i = 0; i <= 4; i++) {
								line = scanner3.nextLine();
							}

							if (line.contains("var wpaPskKey =")) {
								int start = line.indexOf("'");
								int end = line.lastIndexOf("'");
								String pw = line.substring(start + 1, end);
								pw = pw.replace("\\", "");
								mWifi_2_4_guest_password = pw;

								if (StringUtils.isBlank(mWifi_2_4_guest_password)) {
									Log.e(TAG, "wifi_2_4_guest_password is blank, error in reading...");
									sendMessage();
									return;
								}
							}
						} else if (line.contains("var sessionKey='")) {
							int start = line.indexOf("'");
							int end = line.lastIndexOf("'");
							mSessionKey = line.substring(start + 1, end);

							if (StringUtils.isBlank(mSessionKey)) {
								Log.e(TAG, "sessionKey is blank, error in reading...");
								sendMessage();
								return;
							}
						}
					}
					Log.d(TAG, "AFTER SCANNER3 OK");
					scanner3.close();
				}
			} //end - if ( mUseMode == 0 )
			
			// Mode 1 skips the third request and gives the guest fields an open-network default,
			// so the result can still be OK.
			if (mUseMode == 1) {
				mWifi_2_4_guest_password = "";
				mWifi_2_4_guest_authenticationStatus = false;
			}

			sendMessage();
		}
	}
	
	/**
	 * Called at the end of run and from its blank-value exits. It logs a summary, builds the final
	 * Bundle from the fields and posts it through the handler.
	 */
	private void sendMessage() {
		// Passwords and the session key are only reported as present or absent
		Log.d(TAG+".sendMessage()", 
				"WiFiTask basket:\n"+
				"wifi_2_4_SSID: " + mWifi_2_4_SSID+"\n"+
				"wifi_2_4_status: " + mWifi_2_4_status+"\n"+
				"wifi_2_4_password: " + (mWifi_2_4_password != null ? "<hidden>" : null)+"\n"+
				"wifi_2_4_authenticationStatus: " + mWifi_2_4_authenticationStatus+"\n"+
				"wifi_2_4_guest_SSID: " + mWifi_2_4_guest_SSID+"\n"+
				"wifi_2_4_guest_status: " + mWifi_2_4_guest_status+"\n"+
				"wifi_2_4_guest_password: " + (mWifi_2_4_guest_password != null ? "<hidden>" : null)+"\n"+
				"wifi_2_4_guest_authenticationStatus: " + mWifi_2_4_guest_authenticationStatus+"\n"+
				"sessionKey: " + (mSessionKey != null ? "<hidden>" : null));
		
		// Only null is checked here. An empty password from an open network passes, and neither
		// the boolean flags nor the session key are checked.
		if ( mWifi_2_4_SSID == null || 
			 mWifi_2_4_password == null || 
			 mWifi_2_4_guest_SSID == null || 
			 mWifi_2_4_guest_password == null ) { 
			
			mBasket.putString(TAG, "ERROR");
		} else {
			// With OK, each parsed value goes under its own key alongside the status.
			mBasket.putString(TAG, "OK");
			mBasket.putString("wifi_2_4_SSID", mWifi_2_4_SSID);
			mBasket.putBoolean("wifi_2_4_status", mWifi_2_4_status);
			mBasket.putString("wifi_2_4_password", mWifi_2_4_password);
			mBasket.putBoolean("wifi_2_4_authenticationStatus", mWifi_2_4_authenticationStatus);
			mBasket.putString("wifi_2_4_guest_SSID", mWifi_2_4_guest_SSID);
			mBasket.putBoolean("wifi_2_4_guest_status", mWifi_2_4_guest_status);
			mBasket.putString("wifi_2_4_guest_password", mWifi_2_4_guest_password);
			mBasket.putBoolean("wifi_2_4_guest_authenticationStatus", mWifi_2_4_guest_authenticationStatus);
			mBasket.putString("sessionKey", mSessionKey);
		}
		
		Message msg = mHandler.obtainMessage();
		msg.setData(mBasket);
		mHandler.sendMessage(msg);
	}

}
