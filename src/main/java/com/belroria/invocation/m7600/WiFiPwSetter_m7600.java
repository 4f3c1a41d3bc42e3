package com.belroria.invocation.m7600;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.belroria.Config;
import com.belroria.Log;
import com.belroria.invocation.noapi.WiFiSSIDSetter;
import com.belroria.utils.NetworkInfoFinder;


/**
 * Task that sets the security of one network of the WLM-7600. params[0] is a
 * WiFiSSIDSetter.WIFI_NAMES entry, params[1] "true" selects WPA2-PSK and any other value an open
 * network, params[2] is the passphrase (sent only with "true"), params[3] the session key read by
 * the band's getter.
 */
public class WiFiPwSetter_m7600 extends AsyncTask<String, Integer, Long> {

	private static final String LOG_PREFIX = WiFiPwSetter_m7600.class.getSimpleName() + " -> ";

	private Handler mHandler;
	private String mWebBaseUrl;

	public WiFiPwSetter_m7600(Handler handler, Context context) {
		mHandler = handler;
		mWebBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
	}

	@Override
	protected Long doInBackground(String... params) {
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

		WiFiSSIDSetter_m7600.send(mHandler, url + urlParams, refer);

		Log.d(LOG_PREFIX + "executed!");
		return null;
	}

}
