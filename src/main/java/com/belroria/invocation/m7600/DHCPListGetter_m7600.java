/*
 * Background task that scrapes the DHCP client table from the device's client list page and hands
 * it to the handler as JSON-like text under RESPONSEBODY. The first table in the page is cut out
 * and split into rows and cells. Each data row becomes an object with Hostname, IPAddress,
 * MacAddress and ExpirationTime. Fetch failures are reported under GetClientStatusResult instead,
 * and a page whose table cannot be found or parsed yields a message with an empty Bundle.
 */
package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Log;
import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DHCPListGetter_m7600 extends AsyncTask<Boolean, Integer, Long> {

	private static final String TAG_GET_CLIENT_STATUS_RESULT = "GetClientStatusResult";
	private static final String TAG_CLIENT_STATUSES = "ClientStatuses";
	
	private static final String LOG_PREFIX = DHCPListGetter_m7600.class.getSimpleName() + " -> ";

	private Handler handler = null;
	private String url;

	public DHCPListGetter_m7600(Handler _handler, Context context) {
		
		handler = _handler;
		url = NetworkInfoFinder.getWebBaseUrl(context) + "/clientlist.html";
	}

	protected Handler getHandler() {
		return handler;
	}

	/**
	 * Rejects null because doInBackground calls obtainMessage on the handler without a check.
	 */
	protected void setHandler(Handler handler) {
		if (handler == null) {
			throw new IllegalArgumentException("'handler' parameter must not be null");
		}
		
		this.handler = handler;
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		
		Message msg = getHandler().obtainMessage();
		Bundle basket = new Bundle();
		
        String resStr = HttpHelper.getHtmlString(url);
        
        if (resStr == null) {
        	basket.putString(TAG_GET_CLIENT_STATUS_RESULT, "refused");
        } else if (resStr.contains("toomany")) {
        	basket.putString(TAG_GET_CLIENT_STATUS_RESULT, "html/toomany.htm");
        } else {
        	
			// Both markers are first occurrences, so only the first table is read; if the end
			// comes before the start, substring throws and the catch leaves the basket empty.
			int startIndex = resStr.indexOf("<table border");
			int endIndex = resStr.indexOf("</table>");
			
			if (startIndex > -1 && endIndex > -1) {
				try {
					resStr = resStr.substring(startIndex, endIndex);
					
					Log.d(LOG_PREFIX + "DHCP TABLE\n" + resStr);
	    			
	    			String[] tds, trs = resStr.split("<tr>");
	    			
	    			if (trs != null && trs.length > 0) {
	    	
						String tmpField, ipAddress, macAddress, expirationTime, hostName;
						
	    				ipAddress = macAddress = expirationTime = hostName = "--";
	    				JSONArray clientStatuses = new JSONArray();
	    				
	    				// the first two chunks precede the data rows
	        			for (int i = 2; i < trs.length; i++) {
	        				// Reset for each row, so a row with fewer cells shows -- rather than
	        				// the previous row's values.
	        				ipAddress = macAddress = expirationTime = hostName = "--";
	        				
	        				tmpField = trs[i];
	        				// Closing tags are removed before splitting on <td>, so chunk 0 is the
	        				// text before the first cell; cells 1, 2, 3 and 7 then give host name,
	        				// MAC, IP and expiry.
	        				tmpField = tmpField.replace("</td>", "");
	        				tmpField = tmpField.replace("</tr>", "");
	        				tds = tmpField.split("<td>");
	        				
	        				for (int j = 0; j < tds.length; j++) { 
	        	
	        					tmpField = tds[j];
	        					
	        					switch (j) {
	        					case 3:
	        						ipAddress = tmpField;
	        						break;
	        					case 2:
	        						macAddress = tmpField;
	        						break;
	        					case 1:
	        						hostName = tmpField;
	        						break;
	        					case 7:
	        						expirationTime = tmpField;
	        						break;
	        					default:
	        						// do nothing
	        					}
	        				}

	        				JSONObject client = new JSONObject();
	        				client.put("Hostname",		hostName);
	        				client.put("IPAddress",		ipAddress);
	        				client.put("MacAddress",	macAddress);
	        				client.put("ExpirationTime",expirationTime);
	        				
	        				if (Log.isDebug()) {
	        					Log.d(LOG_PREFIX + "DHCP client (scrapped from HTML): " + client);
	        				}
	        				
	        				clientStatuses.put(client);
	        			}
	        			
	        			JSONObject jsonResponse = new JSONObject();
	        			jsonResponse.put(TAG_CLIENT_STATUSES, clientStatuses);
	        			
	        			// Drops the opening brace of the JSON text and puts the result line in
	        			// front, so {"ClientStatuses":[...]} becomes the header line followed by
	        			// "ClientStatuses":[...]}.
	        			resStr = "{\n\"" + TAG_GET_CLIENT_STATUS_RESULT + "\"=\"OK\",\n" 
	        					+ jsonResponse.toString().substring(1);
	        			
	        			Log.d(LOG_PREFIX + "Assembled (from HTML data scrapping) RESPONSEBODY: " + resStr);
	        			
	        			basket.putString("RESPONSEBODY", resStr);
	    			}
				} catch (Exception e) {
					Log.e(e);
				}
			}
        }
        
        msg.setData(basket);
        getHandler().sendMessage(msg);
		
		return null;
	}
}
