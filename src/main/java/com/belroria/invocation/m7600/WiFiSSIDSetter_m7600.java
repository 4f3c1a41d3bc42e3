package com.belroria.invocation.m7600;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Config;
import com.belroria.Log;
import com.belroria.invocation.noapi.WiFiSSIDSetter;
import com.belroria.utils.HttpSingleton;
import com.belroria.utils.NetworkInfoFinder;

import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Task that sets the status and SSID of the main and the guest network of one band of the
 * WLM-7600. params[0] is a WiFiSSIDSetter.WIFI_NAMES entry (it picks the band), params[1] and
 * params[2] the main status ("true" enables) and SSID, params[3] and params[4] the guest status
 * and SSID, params[5] the session key read by the band's getter.
 */
public class WiFiSSIDSetter_m7600 extends AsyncTask<String, Integer, Long> {

	private static final String LOG_PREFIX = WiFiSSIDSetter_m7600.class.getSimpleName() + " -> ";
	private static final String MESSAGE_TAG = "SetWLanRadiosResult";

	private Handler mHandler;
	private String mWebBaseUrl;

	public WiFiSSIDSetter_m7600(Handler handler, Context context) {
		mHandler = handler;
		mWebBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
	}

	@Override
	protected Long doInBackground(String... params) {
		String refer = "";
		// name of the guest network's fields on the band's page
		String guestIf = "";
		if (WiFiSSIDSetter.WIFI_NAMES[0].equals(params[0]) || WiFiSSIDSetter.WIFI_NAMES[1].equals(params[0])) {
			refer = mWebBaseUrl + Config.PATH_M7600_WIFI_2DOT4;
			guestIf = "wl0v1";
		} else if (WiFiSSIDSetter.WIFI_NAMES[2].equals(params[0]) || WiFiSSIDSetter.WIFI_NAMES[3].equals(params[0])) {
			refer = mWebBaseUrl + Config.PATH_M7600_WIFI_5;
			guestIf = "wl1v5";
		} else {
			Log.e(LOG_PREFIX + params[0] + " not recognized!");
		}

		String url = mWebBaseUrl + Config.PATH_M7600_WIFI_SSID_SETTER;
		String urlParams = "?" +
				"wlEnbl=" + ("true".equals(params[1]) ? "1" : "0") +
				"&wlSsid=" + Uri.encode(params[2]) +
				"&wlEnbl_" + guestIf + "=" + ("true".equals(params[3]) ? "1" : "0") +
				"&wlSsid_" + guestIf + "=" + Uri.encode(params[4]) +
				"&sessionKey=" + params[5];

		// The query carries the session key, so only the base URL is logged
		Log.d(LOG_PREFIX + "URL=" + url);
		Log.d(LOG_PREFIX + "Referer=" + refer);

		send(mHandler, url + urlParams, refer);

		Log.d(LOG_PREFIX + "executed!");
		return null;
	}

	/**
	 * Sends a Wi-Fi action with its Referer through the shared client and hands the handler
	 * SetWLanRadiosResult: OK, refused, or the too-many page. Other failures send no message, as in
	 * the other Wi-Fi setters.
	 */
	static void send(Handler handler, String urlWithQuery, String refer) {
		HttpGet request = new HttpGet(urlWithQuery);
		request.addHeader("Referer", refer);

		String result = null;
		try {
			HttpResponse res = HttpSingleton.getInstance().execute(request);
			String resStr = (res != null) ? EntityUtils.toString(res.getEntity()) : null;
			result = resStr == null ? "refused" : resStr.contains("toomany") ? "html/toomany.htm" : "OK";
		} catch (ConnectException e) {
			Log.e(e);
			result = "refused";
		} catch (Exception e) {
			Log.e(e);
		}
		if (result != null) {
			Message msg = handler.obtainMessage();
			Bundle basket = new Bundle();
			basket.putString(MESSAGE_TAG, result);
			msg.setData(basket);
			handler.sendMessage(msg);
		}
	}
}
