/*
 * Fetches the router's /statistics.cmd page on a background thread and reports the WAN connection
 * state to the UI through the given Handler. The constructor fixes the page URL from the web base
 * URL that NetworkInfoFinder returns. doInBackground fetches the page once and posts exactly one
 * message. A null body gives "refused", and a body containing "toomany" gives the html/toomany.htm
 * path. Any other body yields a brace-wrapped key=value text under RESPONSEBODY, built from the
 * parsed status.
 */
package com.belroria.invocation.m7600;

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

public class WizardWANStatusReader_m7600 extends AsyncTask<Boolean, Integer, Long> {

	private final String TAG = "WANStatusReader ->";

	/** Application context */
	private Context context;
	/** Handler for send msg to UI **/
	private Handler mHandler;
	/** Router Web URI */
	private String url;

	private String line;
	private int end, start;

	public WizardWANStatusReader_m7600(Handler mHandler, Context context) {
		this.context = context;
		this.mHandler = mHandler;
		url = NetworkInfoFinder.getWebBaseUrl(context)
				+ "/statistics.cmd";
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		Log.d(TAG, TAG + " doInBackground");
		Message msg = mHandler.obtainMessage();
		Bundle basket = new Bundle();
		
		// Stays "Disconnected" when the MAC Address header is never found or the chosen status
		// line is blank, so a page without that table reads as down.
		String ConnectionStatus = "Disconnected";
		
		String resStr = HttpHelper.getHtmlString(url);

		if (resStr == null) {
			basket.putString("WANStatusReaderResult", "refused");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} else if (resStr.contains("toomany")) {
			basket.putString("WANStatusReaderResult", "html/toomany.htm");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} else {
			Scanner statusScanner = new Scanner(resStr);

			end = 0;
			start = 0;
			line = "";

			while (statusScanner.hasNextLine()) {
				line = statusScanner.nextLine();

				if (StringUtils.isBlank(line) || !line.contains("<th class='hd' id='strMacAddress'>MAC Address</th>"))
					continue;

				// The connection state is on the 8th line after the table header
				for (int i = 0; i < 10; i++) {
					line = statusScanner.nextLine();

					// i == 7 is the eighth line after the header; the loop still consumes ten
					// lines, and the outer break ends the scan after the first header match.
					if(i == 7){

						Log.e("LINE", line);
						if (!StringUtils.isBlank(line)) {
							if(line.contains("Connected"))
								ConnectionStatus = "Connected";
							else
								ConnectionStatus = "Disconnected";
						}
					}
				}

				break;
			}

			statusScanner.close();
			
			// Only ConnectionStatus is parsed; the default-router and configuration-count fields
			// are always the fixed values "" and "0".
			String jsonStr = "{\n\"WANStatusReaderResult\"=\"OK\"," + "\n"
					+ "\"G_DefaultRouter\"=\"" + "" + "\"," + "\n"
					+ "\"ConnectionStatus\"=\"" + ConnectionStatus + "\"," + "\n"
					+ "\"NumberOfConfigurations\"=\"" + "0" + "\"";

			jsonStr += "}";

			basket.putString("RESPONSEBODY", jsonStr);
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} // else (if it doesn't contain "toomany" )

		Log.d(TAG, TAG + " doInBackground COMPLETED!");

		return null;
	}

}
