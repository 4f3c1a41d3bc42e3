/*
 * Background task that turns the device's automatic firmware upgrade on or off with one GET to its
 * autoupgrade CGI, then reports the outcome to the handler under SetAutoFWupgradeStatusResult. The
 * request carries the session key given to the constructor and a Referer pointing at the firmware
 * page, the same page from which the getter task reads its sessionKey value.
 */
package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Log;
import com.belroria.utils.HttpSingleton;
import com.belroria.utils.NetworkInfoFinder;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class AutoFWupgradeSetter_m7600 extends AsyncTask<Boolean, Integer, Long> {

	private static final String MESSAGE_TAG = "SetAutoFWupgradeStatusResult";
	
	private static final String LOG_PREFIX = AutoFWupgradeSetter_m7600.class.getSimpleName() + " -> ";

	private String sessionKey = null;
	private String url;
	private String refer;
	private String urlParams;
	private Handler mHandler;
	
	public AutoFWupgradeSetter_m7600(Handler handler, Context context, String _sessionKey) {
		
		sessionKey = _sessionKey;
		mHandler = handler;
		String baseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		url = baseUrl + "/autoupgrade.cgi";
		refer = baseUrl + "/firmware.html";
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		
		Message msg = mHandler.obtainMessage();
		Bundle basket = new Bundle();
		
		// execute must receive at least one Boolean, and the first must be non-null: true sends
		// enblAutoUpgrade=1 and false sends 0.
		urlParams = "?" + "enblAutoUpgrade=" + (params[0] ? "1" : "0") + "&sessionKey=" + sessionKey;
		
		Log.d(LOG_PREFIX + "URL=" + url + urlParams);
		Log.d(LOG_PREFIX + "Referer=" + refer);
        
		HttpGet request = new HttpGet(url + urlParams);
		request.addHeader("Referer", refer);
        
		HttpResponse res = null;

		String resStr = null;
        // Transport errors are only logged; they leave res null, which falls through to the
        // refused result.
        try {
        	res = HttpSingleton.getInstance().execute(request);

        } catch (ClientProtocolException e) {
        	Log.e(e);
        } catch (IOException e) {
        	Log.e(e);
		}
        
        if (res != null) {
        	try {
        		resStr = EntityUtils.toString(res.getEntity());

        	} catch (ParseException e) {
        		Log.e(e);
        	} catch (IOException e) {
        		Log.e(e);
        	}
        }
        
        // Any readable body without toomany counts as OK, so the content of the reply is not
        // checked for success.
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
		
		Log.d(LOG_PREFIX + "postAutoFWupgrade executed!");
		// The Long result is always null; the handler message is the only output.
		return null;
	}
}
