/*
 * Posts a reboot form to the device's web interface on an AsyncTask worker thread and reports the
 * outcome to the caller's Handler. The constructor builds the target URL from NetworkInfoFinder's
 * base URL. doInBackground encodes the form fields, sends them through HttpHelper.postHtmlString,
 * and puts one of four result strings under the RESPONSEBODY key of a Bundle attached to a
 * Message. The task's return value is always null, so callers must read the outcome from the
 * handler.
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

public class RebootSetter extends AsyncTask<Boolean, Integer, Long> {

	private final String TAG = "RebootSetter ->";
	/**
	 * Same text as the key written inside each result string below.
	 */
	public static final String MESSAGE_TAG = "RebootResult";

	private String url;

	// handler
	private Handler mHandler;
	private Context context;

	public RebootSetter(Handler asyncHandler, Context context) {
		this.context = context;
		this.mHandler = asyncHandler;
		// The URL is built once here, so the task keeps using the base URL that held at
		// construction time.
		this.url = NetworkInfoFinder.getWebBaseUrl(context)
				+ "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_reboot";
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
		String jsonStr = null;

		HttpPost httppost = new HttpPost(url);
		String resStr;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// obj-action=reboot carries the command, and getpage asks for
			// html/page/restarting.html as the reply.
			nameValuePairs.add(new BasicNameValuePair("obj-action", "reboot"));
			nameValuePairs.add(new BasicNameValuePair("var:noredirect", "1"));
			nameValuePairs.add(new BasicNameValuePair("var:menu", "toolbox"));
			nameValuePairs.add(new BasicNameValuePair("var:page", "Too_reboot"));
			nameValuePairs.add(new BasicNameValuePair("var:errorpage", "Too_reboot"));
			nameValuePairs.add(new BasicNameValuePair("getpage", "html/page/restarting.html"));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			resStr = HttpHelper.postHtmlString(httppost);

			// A null reply from postHtmlString is reported as refused, not as an error.
			if (resStr == null) {
				jsonStr = "{\n\"RebootResult\"=\"refused\"\n}";
				basket.putString("RESPONSEBODY", jsonStr);
				msg.setData(basket);
				mHandler.sendMessage(msg);
			} else if (resStr.contains("toomany")) {
				jsonStr = "{\n\"RebootResult\"=\"html/toomany.htm\"\n}";
				basket.putString("RESPONSEBODY", jsonStr);
				msg.setData(basket);
				mHandler.sendMessage(msg);
			}else{
				// Any other non-null reply counts as OK; the page content is not checked further.
				jsonStr = "{\n\"RebootResult\"=\"OK\"\n}";
				basket.putString("RESPONSEBODY", jsonStr);
				msg.setData(basket);
				mHandler.sendMessage(msg);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException in RebootSetter ->");
			e.printStackTrace();
			jsonStr = "{\n\"RebootResult\"=\"ERROR\"\n}";
			// aggiungo il risultato all'interno del bundle (fascia)
			basket.putString("RESPONSEBODY", jsonStr);
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} catch (IOException e) {
			Log.e(TAG, "IOException in RebootSetter ->");
			e.printStackTrace();
			jsonStr = "{\n\"RebootResult\"=\"ERROR\"\n}";
			// aggiungo il risultato all'interno del bundle (fascia)
			basket.putString("RESPONSEBODY", jsonStr);
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}
		
		Log.d(TAG, "RebootSetter -> executed!");
		return null;
	}

}
