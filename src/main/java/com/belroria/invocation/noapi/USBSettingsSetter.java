/*
 * Posts USB/Samba settings to the device's web interface and reports the outcome to the caller's
 * Handler, always under the RESPONSEBODY key. Callers pass at least six strings to execute:
 * params[0] is the mode, params[1] the server name, params[2] the workgroup and params[5] the
 * password, while params[3] and params[4] are not read. doInBackground builds the form, posts it
 * through HttpHelper.postHtmlString, and classifies the reply by text matching. The posted URL
 * names the toolbox page, while the form's var:menu and var:page fields name advanced/Adv_samba.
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

public class USBSettingsSetter extends AsyncTask<String, Integer, Long> {

	private final String TAG = "USBSettingsSetter ->";

	private String url;

	// handler
	private Handler mHandler;
	private Context context;

	public USBSettingsSetter(Handler asyncHandler, Context context) {
		this.context = context;
		this.mHandler = asyncHandler;
		this.url=NetworkInfoFinder.getWebBaseUrl(context)
				+ "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_belroria";
	}
	/**
	 * The system calls this to perform work in a worker thread and delivers it
	 * the parameters given to AsyncTask.execute()
	 */
	@Override
	protected Long doInBackground(String... params) {

		Log.d(TAG, "USBSettingsSetter -> doInBackground");
		
		// definisco il messaggio
		Message msg = mHandler.obtainMessage();
		// definisco il bundle
		Bundle basket = new Bundle();

		HttpPost httppost = new HttpPost(url);
		String resStr;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("obj-action", "set"));
			nameValuePairs.add(new BasicNameValuePair("getpage", "html/index.html"));
			nameValuePairs.add(new BasicNameValuePair("errorpage", "html/index.html"));
			nameValuePairs.add(new BasicNameValuePair("var:menu", "advanced"));
			nameValuePairs.add(new BasicNameValuePair("var:page", "Adv_samba"));
			nameValuePairs.add(new BasicNameValuePair("var:errorpage", "Adv_samba"));
			// Only "1" (ignoring case) selects Server; any other value selects NetUSB. This
			// matches the getter, which maps Server back to 1.
			if (params[0].equalsIgnoreCase("1")) // mode
				nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_KC_SAMBA.USBMode", "Server"));
			else // any other mode
				nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_KC_SAMBA.USBMode", "NetUSB"));
			
			//params[3]-->description: non sarà inviato!!!!!!
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_KC_SAMBA.Workgroup", params[2]));
			// The server name from params[1] goes to the NetbiosName field, the same field the
			// getter reads as ServerName.
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_KC_SAMBA.NetbiosName", params[1]));
			// Fewer than six arguments throws ArrayIndexOutOfBoundsException here. The catch-all
			// below turns it into a refused message.
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_KC_SAMBA.Newpassword", params[5]));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			resStr = HttpHelper.postHtmlString(httppost);

			// Null, toomany, refused and ERROR are tested in this order before the G_Error check,
			// so a page containing the text ERROR anywhere is reported as refused.
			if (resStr == null) {
				basket.putString("RESPONSEBODY","refused");
				// aggiungo il risultato all'interno del bundle (fascia)
				msg.setData(basket);
				mHandler.sendMessage(msg);

			} else if (resStr.contains("toomany")) {
				basket.putString("RESPONSEBODY","html/toomany.htm");
				// aggiungo il risultato all'interno del bundle (fascia)
				msg.setData(basket);
				mHandler.sendMessage(msg);

			}else if (resStr.contains("refused")) {
				basket.putString("RESPONSEBODY","refused");
				// aggiungo il risultato all'interno del bundle (fascia)
				msg.setData(basket);
				mHandler.sendMessage(msg);

			}else if (resStr.contains("ERROR")) {
				basket.putString("RESPONSEBODY","refused");
				// aggiungo il risultato all'interno del bundle (fascia)
				msg.setData(basket);
				mHandler.sendMessage(msg);

			}else{
				// Success needs the exact text var G_Error, one tab, = "0";. Any other page
				// produces the ERROR result string.
				if ((resStr.contains("var G_Error\t= \"0\";"))){ // success
					Log.d(TAG, "USBSettingsSetter -> OK");
					basket.putString("RESPONSEBODY", "{\n"+"\"SetUSBportSettingsResult\"=\"OK\""+"\n}");
				}
				else{ // error
					// On failure the whole returned page is printed to standard output as well as
					// logged.
					System.out.println(resStr);
					Log.d(TAG, "USBSettingsSetter -> ERROR in the web page");
					basket.putString("RESPONSEBODY", "{\n"+"\"SetUSBportSettingsResult\"=\"ERROR\""+"\n}");
				}
				
				// aggiungo il risultato all'interno del bundle (fascia)
				msg.setData(basket);
				mHandler.sendMessage(msg);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException in USBSettingsSetter ->");
			e.printStackTrace();
			basket.putString("RESPONSEBODY","refused");
			// aggiungo il risultato all'interno del bundle (fascia)
			msg.setData(basket);
			mHandler.sendMessage(msg);

		} catch (IOException e) {
			Log.e(TAG, "IOException in USBSettingsSetter ->");
			e.printStackTrace();
			basket.putString("RESPONSEBODY","refused");
			// aggiungo il risultato all'interno del bundle (fascia)
			msg.setData(basket);
			mHandler.sendMessage(msg);

		} catch (Exception e) {
			Log.e(TAG, "Exception in USBSettingsSetter ->");
			e.printStackTrace();
			basket.putString("RESPONSEBODY","refused");
			// aggiungo il risultato all'interno del bundle (fascia)
			msg.setData(basket);
			mHandler.sendMessage(msg);

		}

		Log.d(TAG, "USBSettingsSetter -> doInBackground COMPLETED!");
		
		return null;
	}
}
