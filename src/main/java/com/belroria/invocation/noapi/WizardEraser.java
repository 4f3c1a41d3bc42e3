/*
 * Deletes a list of WAN configuration objects through the device's web interface on a background
 * thread, with one form POST to /cgi-bin/webproc per entry, and reports to the caller's Handler.
 * doInBackground walks the list in order, stops early on a refused connection or a "toomany" page,
 * and then sends a final RESPONSEBODY=OK message.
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
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class WizardEraser extends AsyncTask<String, Integer, Long> {


	private final String TAG = "WizardEraser ->";

	private Iterator<NameValuePair> it;
	private Handler mHandler;
	private Context context;
	private String url;
	private List<String> configsToErase;


	/**
	 * The handler is used without a null check, so callers must pass one.
	 */
	public WizardEraser(Handler handler, Context context, List<String> wanConfigurations) {

		this.context = context;
		this.configsToErase = wanConfigurations;
		this.mHandler = handler;
		this.url = NetworkInfoFinder.getWebBaseUrl(context) + "/cgi-bin/webproc";
	}

	@Override
	protected Long doInBackground(String... strings) {

		Log.d(TAG, "WizardEraser -> doInBackground");

		// Every send goes through Message.obtain(msg), which yields a new Message, so this
		// template is never enqueued itself and can serve every report.
		final Message msg = mHandler.obtainMessage();
		final int size = configsToErase.size();
		Log.d(TAG, size + " wan configs to erase");
		for (int i = 0; i < size; i++) {
			final String toErase = configsToErase.get(i);
			Log.d(TAG, "...erasing (" + i + "/" + size + "): " + toErase);
			Bundle basket = new Bundle();
			HttpPost httppost = new HttpPost(url);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("mid", "0430"));
				nameValuePairs.add(new BasicNameValuePair("obj-action", "del"));
				nameValuePairs.add(new BasicNameValuePair("var:menu", "basic"));
				nameValuePairs.add(new BasicNameValuePair("var:page", "Bas_wansum"));
				nameValuePairs.add(new BasicNameValuePair("var:errorpage", "Bas_wansum"));
				nameValuePairs.add(new BasicNameValuePair("getpage", "html/index.html"));
				nameValuePairs.add(new BasicNameValuePair("obj-action", "del"));
				nameValuePairs.add(new BasicNameValuePair("errorpage", "html/index.html"));
				// The del-obj value must end with a dot: "A.B.1" is sent as "A.B.1.", while
				// "A.B.1." is sent unchanged.
				if (toErase.endsWith(".")) {
					nameValuePairs.add(new BasicNameValuePair("del-obj", toErase));
				}
				else {
					nameValuePairs.add(new BasicNameValuePair("del-obj", toErase + "."));
				}

				for (it = nameValuePairs.iterator(); it.hasNext(); ) {
					NameValuePair next = it.next();
					Log.v(TAG, next.getName() + " " + next.getValue());
				}


				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// The reply is checked in order: null, then "toomany", then an exact G_Error "0"
				// marker with a tab before the equals sign for success; any other page is only
				// logged and the next entry is tried.
				String resStr = HttpHelper.postHtmlString(httppost);

				// A null body is reported as refused, and the break skips the remaining entries.
				if (resStr == null) {
					basket.putString("WizardEraserResult", "refused");
					msg.setData(basket);
					mHandler.sendMessage(Message.obtain(msg));
					break;
				}
				else if (resStr.contains("toomany")) {
					basket.putString("WizardEraserResult", "html/toomany.htm");
					msg.setData(basket);
					mHandler.sendMessage(Message.obtain(msg));
					break;
				}
				else if (resStr.contains("var G_Error\t= \"0\";")) {
					// MEANS OK
					Log.d(TAG, "WizardEraser -> OK");
				}
				else {
					Log.d(TAG, "WizardEraser -> ERROR in the web page");
				}
			} catch (UnsupportedEncodingException e) {
				// Neither catch breaks, so after an encoding or I/O failure the ERROR message goes
				// out and the loop continues.
				Log.e(TAG, "UnsupportedEncodingException in WizardEraser");
				e.printStackTrace();
				basket.putString("WizardEraserrResult", "ERROR");
				msg.setData(basket);
				mHandler.sendMessage(Message.obtain(msg));
			} catch (IOException e) {
				Log.e(TAG, "IOException in WizardEraser");
				e.printStackTrace();
				basket.putString("WizardEraserResult", "ERROR");
				msg.setData(basket);
				mHandler.sendMessage(Message.obtain(msg));
			}
		}

		// Reached after a break as well, so the receiver gets this OK even after a refused or
		// toomany message.
		Bundle basket = new Bundle();
		basket.putString("RESPONSEBODY", "OK");
		msg.setData(basket);
		mHandler.sendMessage(Message.obtain(msg));
		Log.d(TAG, "WizardEraser -> doInBackground COMPLETED!");
		return null;
	}
}
