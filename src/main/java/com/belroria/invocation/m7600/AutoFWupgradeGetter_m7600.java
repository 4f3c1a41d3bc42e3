/*
 * Runs on its own thread to read the device's automatic firmware upgrade flag, its session key and
 * the current firmware version, then passes them to the handler in a Bundle. It first reads the
 * firmware page, which supplies the flag and the session key. It then reads the info page, which
 * supplies the version. Outcomes are reported under GetAutoFWupgradeStatusResult as OK, ERROR or
 * the toomany page path, with AutoFWUpgrade, sessionKey and FirmwareVersion added as each is
 * found.
 */
package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Log;
import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;

import java.util.Scanner;

public class AutoFWupgradeGetter_m7600 extends Thread {

	private static final String LOG_PREFIX = AutoFWupgradeGetter_m7600.class.getSimpleName() + " -> ";
	
	private Handler mHandler;
	private String url1;
	private String url2;
	
	public AutoFWupgradeGetter_m7600(Handler _mHandler, Context context) {
		mHandler = _mHandler;
		String url = NetworkInfoFinder.getWebBaseUrl(context);
		url1 = url + "/firmware.html";
		url2 = url + "/info.html";

	}
	
	@Override
	public void run() {

		Message msg = mHandler.obtainMessage();
		Bundle basket = new Bundle();
		
		Log.d(LOG_PREFIX + "Reading current autoFWupgrade status from\n" + url1);
		try {
			String resStr = HttpHelper.getHtmlString(url1);
			if (resStr == null) {
				basket.putString("GetAutoFWupgradeStatusResult", "ERROR");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			} else if (resStr.contains("toomany")) {
				basket.putString("GetAutoFWupgradeStatusResult", "html/toomany.htm");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			} else {
				basket.putString("GetAutoFWupgradeStatusResult", "OK");
				// OK is put first and is overwritten with ERROR below when the variable is set to
				// neither exactly '1' nor exactly '0'.
				if (resStr.contains("var enbleAutoUpgrade = '1'")) {
					basket.putBoolean("AutoFWUpgrade", true);
				} else if (resStr.contains("var enbleAutoUpgrade = '0'")) {
					basket.putBoolean("AutoFWUpgrade", false);
				} else {
					basket.putString("GetAutoFWupgradeStatusResult", "ERROR");
					Log.e(LOG_PREFIX + "It is not possible to read the status of AutoFWupgrade!");
					msg.setData(basket);
					mHandler.sendMessage(msg);
					return;
				}
				
				Scanner statusScanner = new Scanner(resStr);
				String line;
				while (statusScanner.hasNextLine()) {
					line = statusScanner.nextLine();
					if (! StringUtils.isBlank(line)) {

						// For a line such as loc += '&sessionKey=abc12'; the first and last quotes
						// enclose &sessionKey=abc12, and removing the prefix leaves abc12; if
						// several lines match, the last one wins.
						if (line.contains("loc += '&sessionKey=")) {
							int start = line.indexOf("'");
							int end = line.lastIndexOf("'");
							String sk = line.substring(start+1, end);
							sk = sk.replace("&sessionKey=", "");
							Log.d(LOG_PREFIX + "sessionKey: " + sk);
							basket.putString("sessionKey", sk);
							
							if (StringUtils.isBlank(sk)) {
								
								Log.e(LOG_PREFIX + "sessionKey is blank, error in reading...");
								basket.putString("GetAutoFWupgradeStatusResult", "ERROR");
								msg.setData(basket);
								mHandler.sendMessage(msg);
								return;

							}
						}	
					}
				}
				
				// get fw version
				Log.d(LOG_PREFIX + "Reading current fw version from\n" + url2);
				String fwVersion = null;
				String infoResStr = HttpHelper.getHtmlString(url2);
				if (! StringUtils.isBlank(infoResStr)) {
					Scanner infoScanner = new Scanner(infoResStr);
					while (infoScanner.hasNextLine()) {
						line = infoScanner.nextLine();
						if (! StringUtils.isBlank(line)) {

							if (line.contains("var obj1Items =")) {
								// 12 is the length of the marker, so start lands on the version
								// text: for ...}-{1.0.5}-{... the text up to the next }- is 1.0.5.
								// If no }- follows, end is -1 and substring throws, which ends in
								// the catch block's ERROR message.
								int start = line.indexOf("{WLM-7600}-{") + 12;
								line = line.substring(start);
								int end = line.indexOf("}-");
								
								fwVersion = line.substring(0, end);
								Log.d(LOG_PREFIX + "fwVersion: " , fwVersion);
							}	
						}
					}
				}
				
				// A failed or unmatched info page keeps the flag and sessionKey already in the
				// basket but sets the result back to ERROR.
				if (StringUtils.isBlank(fwVersion)) {
					Log.e(LOG_PREFIX + "It is not possible to read the currentFW!");
					basket.putString("GetAutoFWupgradeStatusResult", "ERROR");
				} else {
					basket.putString("GetAutoFWupgradeStatusResult", "OK");
					basket.putString("ModelName", "WLM-7600v1001");
					basket.putString("FirmwareVersion", fwVersion);
				}
				
				msg.setData(basket);
				mHandler.sendMessage(msg);
			}
        } catch (Exception e) {
        	Log.e(e);
        	Message errMsg = mHandler.obtainMessage();
        	Bundle errBasket = new Bundle();
        	errBasket.putString("GetAutoFWupgradeStatusResult", "ERROR");
        	errMsg.setData(errBasket);
        	mHandler.sendMessage(errMsg);
        }
	}
	
}
