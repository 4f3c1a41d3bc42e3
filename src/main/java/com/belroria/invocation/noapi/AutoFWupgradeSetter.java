/*
 * Turns the router's automatic firmware upgrade on or off by posting its firmware form, then
 * checks the page returned by that POST to confirm the new state. doInBackground takes the wanted
 * state as params[0] and sends the form through the shared HttpSingleton client. It posts one
 * message to the Handler under SetAutoFWupgradeStatusResult. A null body gives "refused" and a
 * "toomany" body gives the html/toomany.htm path. A returned G_AutoUpg flag that matches the
 * request gives "OK", and any other reply or I/O failure gives "ERROR".
 */
package com.belroria.invocation.noapi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belroria.utils.HttpHelper;
import com.belroria.utils.HttpSingleton;
import com.belroria.utils.NetworkInfoFinder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AutoFWupgradeSetter extends AsyncTask<Boolean, Integer, Long> {

	private final String TAG = "AutoFWupgradeSetter ->";

	/** Application context */
	private Context context;
	/** Handler for send msg to UI **/
	private Handler mHandler;
	/** Router Web URI */
	private String url;

	public AutoFWupgradeSetter(Handler mHandler, Context context) {
		this.context = context;
		this.mHandler = mHandler;
		url = NetworkInfoFinder.getWebBaseUrl(context)
				+ "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_firmware";
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		Message msg = mHandler.obtainMessage();
		Bundle basket = new Bundle();
		HttpPost httppost = new HttpPost(url);
		// Each of the three catches sends one ERROR message so the caller still gets an answer.
		// UnsupportedEncodingException and ClientProtocolException are IOException subclasses, so
		// they must be caught before it.
		try {
			// params[0] tells whether the automatic upgrade is to be enabled

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			// params[0] must be present and non-null, since it is unboxed here. true sends "1" and
			// false sends "0" for the enable field.
			if (params[0]) {
				nameValuePairs.add(new BasicNameValuePair(
						":InternetGatewayDevice.X_SITCOM-COM_AUTOUPGRADE.Enable",
						"1"));
			} else {
				nameValuePairs.add(new BasicNameValuePair(
						":InternetGatewayDevice.X_SITCOM-COM_AUTOUPGRADE.Enable",
						"0"));
			}

			// The fixed fields ask for a set action and name the firmware page as both the page to
			// return and the error page.
			nameValuePairs.add(new BasicNameValuePair("obj-action", "set"));
			nameValuePairs.add(new BasicNameValuePair("var:menu", "toolbox"));
			nameValuePairs.add(new BasicNameValuePair("var:page",
					"Too_firmware"));
			nameValuePairs.add(new BasicNameValuePair("var:errorpage",
					"Too_firmware"));
			nameValuePairs.add(new BasicNameValuePair("getpage",
					"html/index.html"));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = HttpSingleton.getInstance().execute(
					httppost);

			String resStr = HttpHelper.processRequest(response);

			if (resStr == null) {
				basket.putString("SetAutoFWupgradeStatusResult", "refused");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			} else if (resStr.contains("toomany")) {
				basket.putString("SetAutoFWupgradeStatusResult",
						"html/toomany.htm");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			} else {
				// Only the G_AutoUpg form is matched here. A request to enable whose reply has
				// G_AutoUpg = "0", or no such line at all, is reported as ERROR.
				if (resStr.contains("var G_AutoUpg = \"1\"") && params[0])
					basket.putString("SetAutoFWupgradeStatusResult",
							"OK");
				else if (resStr.contains("var G_AutoUpg = \"0\"")
						&& !params[0])
					basket.putString("SetAutoFWupgradeStatusResult",
							"OK");
				else {
					basket.putString("SetAutoFWupgradeStatusResult", "ERROR");
					Log.e(TAG,
							"It is not possible to set the status of autoFWupgrade!");
				}

				msg.setData(basket);
				mHandler.sendMessage(msg);
			}
		} catch (UnsupportedEncodingException e) {
			// writing error to Log
			Log.e(TAG,
					"UnsupportedEncodingException in postAutoFWupgrade");
			e.printStackTrace();
			basket.putString("SetAutoFWupgradeStatusResult", "ERROR");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} catch (ClientProtocolException e) {
			// writing error to Log
			Log.e(TAG,
					"ClientProtocolException in postAutoFWupgrade");
			e.printStackTrace();
			basket.putString("SetAutoFWupgradeStatusResult", "ERROR");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} catch (IOException e) {
			// writing error to Log
			Log.e(TAG, "IOException in postAutoFWupgrade");
			e.printStackTrace();
			basket.putString("SetAutoFWupgradeStatusResult", "ERROR");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}
		Log.d(TAG, "postAutoFWupgrade executed!");
		return null;
	}
}
