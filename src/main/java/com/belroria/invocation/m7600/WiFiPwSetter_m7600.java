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
 * Task that sets the security of one network of the WLM-7600. params[0] is a
 * WiFiSSIDSetter.WIFI_NAMES entry, params[1] "true" selects WPA2-PSK and any other value an open
 * network, params[2] is the passphrase (sent only with "true"), params[3] the session key read by
 * the band's getter.
 */
public class WiFiPwSetter_m7600 extends AsyncTask<String, Integer, Long> {

	private static final String LOG_PREFIX = WiFiPwSetter_m7600.class.getSimpleName() + " -> ";
	private static final String MESSAGE_TAG = "SetWLanRadiosResult";

	private Handler mHandler;
	private String mWebBaseUrl;

	public WiFiPwSetter_m7600(Handler handler, Context context) {
		mHandler = handler;
		mWebBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
	}

	@Override
	protected Long doInBackground(String... params) {
		Message msg = mHandler.obtainMessage();
		Bundle basket = new Bundle();

		// wlSsidIdx is 1 and 2 for main and guest on 2.4 GHz, 5 and 6 on 5 GHz; the referer is
		// that network's security page.
		String wlSsidIdx = "";
		String refer = "";
		if (WiFiSSIDSetter.WIFI_NAMES[0].equals(params[0])) {
			wlSsidIdx = "1";
			refer = mWebBaseUrl + Config.PATH_M7600_WIFI_SECURITY_2DOT4;
		} else if (WiFiSSIDSetter.WIFI_NAMES[1].equals(params[0])) {
			wlSsidIdx = "2";
			refer = mWebBaseUrl + Config.PATH_M7600_WIFI_SECURITY_2DOT4_GUEST;
		} else if (WiFiSSIDSetter.WIFI_NAMES[2].equals(params[0])) {
			wlSsidIdx = "5";
			refer = mWebBaseUrl + Config.PATH_M7600_WIFI_SECURITY_5;
		} else if (WiFiSSIDSetter.WIFI_NAMES[3].equals(params[0])) {
			wlSsidIdx = "6";
			refer = mWebBaseUrl + Config.PATH_M7600_WIFI_SECURITY_5_GUEST;
		} else {
			Log.e(LOG_PREFIX + params[0] + " not recognized!");
		}

		String url = mWebBaseUrl + Config.PATH_M7600_WIFI_PASSWORD_SETTER;
		String urlParams = "?wlSsidIdx=" + wlSsidIdx;
		if ("true".equals(params[1])) {
			urlParams += "&mode=psk2" + "&wpaPskKey=" + Uri.encode(params[2]);
		} else {
			urlParams += "&mode=open";
		}
		urlParams += "&sessionKey=" + params[3];

		// The query carries the passphrase and the session key, so only the base URL is logged
		Log.d(LOG_PREFIX + "URL=" + url);
		Log.d(LOG_PREFIX + "Referer=" + refer);

		HttpGet request = new HttpGet(url + urlParams);
		request.addHeader("Referer", refer);

		try {
			HttpResponse res = HttpSingleton.getInstance().execute(request);
			String resStr = (res != null) ? EntityUtils.toString(res.getEntity()) : null;

			if (resStr == null) {
				basket.putString(MESSAGE_TAG, "refused");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			} else if (resStr.contains("toomany")) {
				basket.putString(MESSAGE_TAG, "html/toomany.htm");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			} else {
				basket.putString(MESSAGE_TAG, "OK");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			}
		} catch (ConnectException e) {
			Log.e(e);
			basket.putString(MESSAGE_TAG, "refused");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			// no message, as in the other Wi-Fi setters
			Log.e(e);
		}

		Log.d(LOG_PREFIX + "executed!");
		return null;
	}

}
