/*
 * Sends one GET to the router's cloud security CGI to switch its proxy setting on or off, then
 * reports the outcome to a Handler as a string in a Bundle. The constructor fixes the target URL
 * and session key. doInBackground adds the enable flag, the session key and a Referer, runs the
 * request through the shared HTTP client, and posts "OK", "refused" or the toomany page path under
 * a single key.
 */
package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belroria.utils.HttpSingleton;
import com.belroria.utils.NetworkInfoFinder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 
 * Class that executes an AsyncTask in order to set the SCS status of the
 * Belroria WLR-7600
 * 
 */
public class SCSSetter_m7600 extends AsyncTask<Boolean, Integer, Long> {

	private final String TAG = "SCSSetter ->";
	/**
	 * Bundle key under which every result string is sent, so a receiving handler must read this
	 * key.
	 */
	private String MESSAGE_TAG = "SetSCSStatusResult";
	private Context context;
	private Handler mHandler;
	private String url;
	private String urlParams;
	private String refer;
	private String sessionKey;

	public SCSSetter_m7600(Handler handler, Context context, String sessionKey) {
		this.context = context;
		this.mHandler = handler;

		this.url = NetworkInfoFinder.getWebBaseUrl(context) + "/cloudsecurity.cgi";
		this.sessionKey = sessionKey;
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		
		// The message is obtained once and sent from at most one branch below, so each run posts
		// at most one result.
		Message msg = mHandler.obtainMessage();
		Bundle basket = new Bundle();
		
		refer = NetworkInfoFinder.getWebBaseUrl(context) + "/cloudsecurity.html";
		// Only the first argument is read: true gives enblUtmproxy=1 and false gives 0. execute
		// must be passed at least one non-null Boolean, because this line runs before the try
		// block.
		urlParams = "?enblUtmproxy=" + (params[0] ? "1" : "0") + "&sessionKey=" + sessionKey;

		// The query carries the session key, so only the base URL is logged
		Log.v(TAG, "URL="+url);
		Log.v(TAG, "Referer="+refer);
		
		HttpGet request = new HttpGet(url + urlParams);
		// The Referer points at the matching HTML page on the same router.
		request.addHeader("Referer", refer);

		try {
			HttpResponse res = HttpSingleton.getInstance().execute(request);
			// When execute returns null, no message reaches the handler, so a caller
			// waiting on one gets nothing.
			if (res != null) {
				String resStr = EntityUtils.toString(res.getEntity());
				Log.d(TAG, "Received: " + resStr);
				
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
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while executing the request or reading the body, such as a network
			// error, is reported the same way as a null body.
			basket.putString(MESSAGE_TAG, "refused");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}

		Log.d(TAG, "postSCS executed!");
		// The result travels only through the handler; the returned Long is always null.
		return null;
	}

}
