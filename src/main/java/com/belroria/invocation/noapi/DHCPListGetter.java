/*
 * Reads the router's DHCP client list page and posts it to the Handler as a list of client
 * records. doInBackground fetches the page once. A null body gives "refused" and a "toomany" body
 * gives the html/toomany.htm path under GetClientStatusResult. Otherwise it scans for each
 * "LanHosts[m][0]" marker and reads the next four lines as host name, MAC, IP and expiration time.
 * It builds one JSON object per client into a ClientStatuses array sent under RESPONSEBODY.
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
import com.belroria.utils.Utils;

import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHCPListGetter extends AsyncTask<Boolean, Integer, Long> {

	private final String TAG_RESULT = "GetClientStatusResult";
	private final String TAG = "DHCPListGetter ->";
	/** Application context */
	private Context context;
	/** Handler for send msg to UI **/
	private Handler mHandler;
	/** Router Web URI */
	private String url;
	/** Variables for using scanner */
	private String line;
	private int end, start;

	public DHCPListGetter(Handler mHandler, Context context) {
		this.context = context;
		this.mHandler = mHandler;

		url = NetworkInfoFinder.getWebBaseUrl(context)
				+ "/cgi-bin/webproc?getpage=html/index.html&var:menu=home&var:page=Hom_dhcplist";
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		Log.d(TAG, TAG + " doInBackground");

		Message msg = mHandler.obtainMessage();
		Bundle basket = new Bundle();

		String resStr = HttpHelper.getHtmlString(url);

		if (resStr == null) {
			basket.putString(TAG_RESULT, "refused");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} else if (resStr.contains("toomany")) {
			basket.putString(TAG_RESULT, "html/toomany.htm");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} else {
			Scanner statusScanner = new Scanner(resStr);

			end = 0;
			start = 0;
			line = "";

			// With no marker in the page the array stays empty and the reply is still OK with an
			// empty ClientStatuses list.
			JSONArray ClientStatuses = new JSONArray();
			try {
				String Hostname = "";
				String MacAddress = "";
				String IPAddress = "";
				String ExpirationTime = "";

				while (statusScanner.hasNextLine()) {
					line = statusScanner.nextLine();

					if (StringUtils.isBlank(line))
						continue;

					if (line.contains("LanHosts[m][0]")) {

						// The four values sit on the four lines right after the marker, in the
						// fixed order host name, MAC, IP, expiry. Each is the text between the
						// first and last double quote on its line, so a line "PC1", gives PC1.
						line = statusScanner.nextLine();
						Log.d(TAG, "SCANNER >> " + line);
						start = line.indexOf("\"");
						end = line.lastIndexOf("\"");

						Hostname = line.substring(start + 1, end);

						Log.d(TAG, "SCANNER >> " + Hostname);

						line = statusScanner.nextLine();
						Log.d(TAG, "SCANNER >> " + line);
						start = line.indexOf("\"");
						end = line.lastIndexOf("\"");

						MacAddress = line.substring(start + 1, end);

						Log.d(TAG, "SCANNER >> " + MacAddress);

						line = statusScanner.nextLine();
						Log.d(TAG, "SCANNER >> " + line);
						start = line.indexOf("\"");
						end = line.lastIndexOf("\"");

						IPAddress = line.substring(start + 1, end);

						Log.d(TAG, "SCANNER >> " + IPAddress);

						line = statusScanner.nextLine();

						Log.d(TAG, "SCANNER >> " + line);
						start = line.indexOf("\"");
						end = line.lastIndexOf("\"");
						
						ExpirationTime = line.substring(start + 1, end);

						Log.d(TAG, "SCANNER >> " + ExpirationTime);

						// Now build the JSON obj
						JSONObject clientStatus = new JSONObject();
						clientStatus.put("Hostname", Hostname);
						clientStatus.put("IPAddress", IPAddress);
						clientStatus.put("MacAddress", MacAddress);
						clientStatus.put("ExpirationTime",
								Utils.convertTimeFromSeconds(ExpirationTime));

						ClientStatuses.put(clientStatus);
					}
				}

				statusScanner.close();

				// The result flag is spliced in as text by dropping the object string's opening
				// brace and prefixing the header. For example, {"ClientStatuses":[]} becomes
				// {\n"GetClientStatusResult"="OK",\n"ClientStatuses":[]}.
				JSONObject getClientStatusesResponse = new JSONObject();
				getClientStatusesResponse.put("ClientStatuses", ClientStatuses);

				// Put the result header in front of the JSON object's fields

				String jsonStr = "{\n\"" + TAG_RESULT + "\"=\"OK\"" + ",\n"
						+ (getClientStatusesResponse.toString()).substring(1);

				// Log the response for testing
				System.out.println(jsonStr);

				basket.putString("RESPONSEBODY", jsonStr);

			} catch (JSONException e) {
				// On a JSON error the message is still sent, but RESPONSEBODY was never set, so
				// the handler receives an empty Bundle.
				e.printStackTrace();
			}

			msg.setData(basket);
			mHandler.sendMessage(msg);
		}

		Log.d(TAG, TAG + " doInBackground COMPLETED!");
		return null;
	}
}
