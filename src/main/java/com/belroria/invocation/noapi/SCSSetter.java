/*
 * Sets the SCS enable flag through the device's web interface and reports whether the returned
 * page shows the requested state. doInBackground takes the desired state from params[0] and posts
 * it with the toolbox/Too_belroria form fields through HttpHelper.postHtmlString. It then checks
 * the returned HTML for the G_SCSEnable JavaScript assignment. The result goes to the caller's
 * Handler as a Bundle string under SetSCSStatusResult: refused, html/toomany.htm, OK or ERROR. The
 * task must be started with at least one Boolean, because params[0] is read without a length
 * check.
 */
package com.belroria.invocation.noapi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class SCSSetter extends AsyncTask<Boolean, Integer, Long> {

	private final String TAG = "SCSSetter ->";

	private String url;

	// handler
	private Handler mHandler;
	private Context context;

	public SCSSetter(Handler asyncHandler, Context context) {
		this.context = context;
		this.mHandler = asyncHandler;
		this.url = NetworkInfoFinder.getWebBaseUrl(context)
				+ "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_belroria";
	}

	/**
	 * The system calls this to perform work in a worker thread and delivers it
	 * the parameters given to AsyncTask.execute()
	 */
	@Override
	protected Long doInBackground(Boolean... params) {

		// definisco il messaggio
		Message msg = mHandler.obtainMessage();
		// definisco il bundle
		Bundle basket = new Bundle();

		HttpPost httppost = new HttpPost(url);
		String resStr;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// true posts 1 and false posts 0 for the same cloud enable field, so exactly one of
			// the two values is sent.
			if (params[0]) // if it has to be enabled
				nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_SITCOM-COM_CLOUD.Enable", "1"));
			else
				// disabled
				nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_SITCOM-COM_CLOUD.Enable", "0"));

			nameValuePairs.add(new BasicNameValuePair("obj-action", "set"));
			nameValuePairs.add(new BasicNameValuePair("var:menu", "toolbox"));
			nameValuePairs.add(new BasicNameValuePair("var:page", "Too_belroria"));
			nameValuePairs.add(new BasicNameValuePair("var:errorpage", "Too_belroria"));
			nameValuePairs.add(new BasicNameValuePair("getpage", "html/index.html"));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			resStr = HttpHelper.postHtmlString(httppost);

			// A null reply is reported as refused and the page is not inspected.
			if (resStr == null) {
				basket.putString("SetSCSStatusResult", "refused");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			} else if (resStr.contains("toomany")) {
				basket.putString("SetSCSStatusResult", "html/toomany.htm");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			}else{
				// The match is exact, including the two tabs before the equals sign. For example,
				// a page containing var G_SCSEnable, two tabs, = "1"; together with params[0] true
				// gives OK. Any other spacing falls through to ERROR.
				if ((resStr.contains("var G_SCSEnable \t\t= \"1\";")) && (params[0])) // enabled and succ
					basket.putString("SetSCSStatusResult", "OK");
				else if ((resStr.contains("var G_SCSEnable \t\t= \"0\";")) && (!params[0])) // disabled and succ
					basket.putString("SetSCSStatusResult", "OK");
				else{ // error
					// Reached when the page shows the opposite state or has no recognizable
					// G_SCSEnable line.
					basket.putString("SetSCSStatusResult", "ERROR");
					Log.e(TAG, "It is not possible to set the status of SCS!");
				}
				// aggiungo il risultato all'interno del bundle (fascia)
				msg.setData(basket);
				mHandler.sendMessage(msg);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException in postSCS");
			e.printStackTrace();
			basket.putString("SetSCSStatusResult", "ERROR");
			// aggiungo il risultato all'interno del bundle (fascia)
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} catch (IOException e) {
			Log.e(TAG, "IOException in postSCS");
			e.printStackTrace();
			basket.putString("SetSCSStatusResult", "ERROR");
			// aggiungo il risultato all'interno del bundle (fascia)
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}
		
		Log.d(TAG, "postSCS executed!");
		return null;
	}

}
