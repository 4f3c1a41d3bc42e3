/*
 * Fetches the advanced Adv_samba page from the device and extracts its USB/Samba settings into a
 * brace-delimited key=value string for the caller's Handler. doInBackground downloads the HTML
 * with HttpHelper.getHtmlString and scans it line by line for the G_SambaEnable, G_Workgroup,
 * G_NetbiosName and G_Newpassword assignments. From each such line it keeps the text between the
 * first and last double quote. Refused and toomany replies are sent under
 * GetUSBportSettingsResult, while a parsed page is sent under RESPONSEBODY, so the receiver has to
 * check both keys.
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
import com.belroria.utils.StringUtils;

import java.util.Scanner;

public class USBSettingsGetter extends AsyncTask<Boolean, Integer, Long> {

	private final String TAG = "USBSettingsGetter ->";

	private String url;

	// handler
	private Handler mHandler;
	private Context context;
	
	/**
	 * Scan state kept in fields; it is reset before each parse and used only inside
	 * doInBackground.
	 */
	private String line;
	private int start, end;

	public USBSettingsGetter(Handler asyncHandler, Context context) {
		this.context = context;
		this.mHandler = asyncHandler;
		url = NetworkInfoFinder.getWebBaseUrl(context)
				+ "/cgi-bin/webproc?getpage=html/index.html&var:menu=advanced&var:page=Adv_samba";
	}

	/**
	 * The system calls this to perform work in a worker thread and delivers it
	 * the parameters given to AsyncTask.execute()
	 */
	@Override
	protected Long doInBackground(Boolean... params) {

		Log.d(TAG, "USBSettingsGetter -> doInBackground");
		
		
		// definisco il messaggio
		Message msg = mHandler.obtainMessage();
		// definisco il bundle
		Bundle basket = new Bundle();
		
		String resStr = HttpHelper.getHtmlString(url);
		
		if (resStr == null) {
			basket.putString("GetUSBportSettingsResult", "refused");
			// aggiungo il risultato all'interno del bundle (fascia)
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} else if (resStr.contains("toomany")) {
			basket.putString("GetUSBportSettingsResult", "html/toomany.htm");
			// aggiungo il risultato all'interno del bundle (fascia)
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}else{
		
		Scanner usbScanner=new Scanner(resStr);
		end = 0;
		start = 0;
		line = "";
		String mode = "", serverName = "", workGroup = "", password = "";
		// The else-if chain gives each line at most one match, and a later matching line
		// overwrites an earlier value.
		while (usbScanner.hasNextLine()) {
			line = usbScanner.nextLine();
			if (!StringUtils.isBlank(line)){
				if (line.contains("var G_SambaEnable")) {
					Log.d(TAG, "SCANNER >> "+line);
					// For the line var G_Workgroup = "HOME"; start and end are the two quote
					// positions, and substring(start+1, end) yields HOME.
					start = line.indexOf("\"");
					end = line.lastIndexOf("\"");
					mode = line.substring(start+1, end);
					Log.d(TAG, "SCANNER >> "+mode);
				} else if (line.contains("var G_Workgroup")) {
					Log.d(TAG, "SCANNER >> "+line);
					start = line.indexOf("\"");
					end = line.lastIndexOf("\"");
					workGroup = line.substring(start+1, end);
					Log.d(TAG, "SCANNER >> "+workGroup);
				} else if (line.contains("var G_NetbiosName")) {
					Log.d(TAG, "SCANNER >> "+line);
					start = line.indexOf("\"");
					end = line.lastIndexOf("\"");
					serverName = line.substring(start+1, end);
					Log.d(TAG, "SCANNER >> "+serverName);
				} else if (line.contains("var G_Newpassword")) {
					start = line.indexOf("\"");
					end = line.lastIndexOf("\"");
					password = line.substring(start+1, end);
				}
			}
		}
		usbScanner.close();
		
		// Mode becomes 1 when the page value equals Server (ignoring case) and 2 for anything
		// else, including a missing line. Description and UserName are fixed, and the values are
		// inserted without escaping.
		String jsonStr = "{\n\"GetUSBportSettingsResult\"=\"OK\",\n"+
				"\"Mode\"=\""+((mode.equalsIgnoreCase("Server")) ? "1" : "2")+"\",\n"+
				"\"ServerName\"=\""+serverName+"\",\n"+
				"\"WorkGroup\"=\""+workGroup+"\",\n"+
				"\"Description\"=\""+"--"+"\",\n"+
				"\"UserName\"=\""+"admin" +"\",\n"+
				"\"Password\"=\""+password+"\"\n"+
				"}";
		
		// aggiungo il risultato all'interno del bundle (fascia)
		basket.putString("RESPONSEBODY", jsonStr);
		msg.setData(basket);
		mHandler.sendMessage(msg);
		}
		Log.d(TAG, "USBSettingsGetter -> doInBackground COMPLETED!");
		
		return null;
	}

}
