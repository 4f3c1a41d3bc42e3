/*
 * Background task that collects device details for the handler in two page reads. The info page is
 * parsed with Jsoup for the uptime and for vendor, serial number and hardware version, which come
 * from an obj1Items string in its fourth script element. The statistics page then gives the
 * connection status and IP address from one table row. Fields that cannot be found keep their
 * defaults, and the combined values are sent as one text block under RESPONSEBODY.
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
import com.belroria.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;

public class IPAddressAndStatusGetter_m7600 extends AsyncTask<Boolean, Integer, Long> {

	private static final String LOG_PREFIX = IPAddressAndStatusGetter_m7600.class.getSimpleName() + " -> ";
	
	private Handler mHandler;
	private String url, url2;
	
	public IPAddressAndStatusGetter_m7600(Handler _mHandler, Context context) {
		
		mHandler = _mHandler;
		String url_ = NetworkInfoFinder.getWebBaseUrl(context);
		url = url_ + "/info.html";
		url2 = url_ + "/statistics.cmd";
		
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		
		Message msg = mHandler.obtainMessage();
		Bundle basket = new Bundle();
		
        String resStr = HttpHelper.getHtmlString(url);
        
        // Uses isBlank, so an empty body is treated like a failed fetch and reported as refused.
        if (StringUtils.isBlank(resStr)) {
        	basket.putString("IPAddressAndStatusGetterResult", "refused");
        	msg.setData(basket);
        	mHandler.sendMessage(msg);
        } else if (resStr.contains("toomany")) {
        	basket.putString("IPAddressAndStatusGetterResult", "html/toomany.htm");
        	msg.setData(basket);
        	mHandler.sendMessage(msg);
        } else {
        	
            String 	vendor = "Belroria", 
            		ipAddress = "--",
            		serialNumber = "--",
            		hardwareVersion = "--",
            		upTime = "--",
					connectionStatus = "Disconnected";
            
            Document htmlDocument = Jsoup.parse(resStr, url);
            if (htmlDocument != null) {

            	try {
            		// Index 3 is the fourth script element; with fewer scripts get throws, which
            		// only leaves the three fields at their defaults.
            		String javaScript = htmlDocument.select("script").get(3).html();
            		
            		if (!StringUtil.isBlank(javaScript)) {
	                	
	                	// Fields are separated by }-{: group 1 is the text from the opening quote
	                	// to the first separator, four fields are skipped, and groups 2 and 3 are
	                	// the sixth and seventh fields. So '{a}-{b}-{c}-{d}-{e}-{f}-{g}' gives f
	                	// and g, and with several matches the last one wins.
	                	final Pattern pattern = Pattern.compile("obj1Items\\s??=\\s??'(.*?)\\}-\\{.*?\\}-\\{.*?\\}-\\{.*?\\}-\\{.*?\\}-\\{(.*?)\\}-\\{(.*?)\\}.*?'");
	                    final Matcher matcher = pattern.matcher(javaScript);
	                    while (matcher.find()) {
	                    	vendor = matcher.group(1);
	                    	serialNumber = matcher.group(2);
	                    	hardwareVersion = matcher.group(3);
	                    }
            		}
            	} catch (Exception e) {
            		Log.e(e);
            	}
            	
            	try {
            		// parents().first() is the direct parent of the #devInfouptime element, and
            		// its second child holds the uptime text.
            		upTime = htmlDocument.select("#devInfouptime").parents().first().child(1).text();
            	} catch (Exception e) {
            		Log.e(e);
            	}
            }
            
            String resStr2 = HttpHelper.getHtmlString(url2);
            
            // A failure here discards the values already read from the info page and reports
            // refused.
            if (StringUtils.isBlank(resStr2)) {
            	basket.putString("IPAddressAndStatusGetterResult", "refused");
            	msg.setData(basket);
            	mHandler.sendMessage(msg);
            } else if (resStr2.contains("toomany")) {
            	basket.putString("IPAddressAndStatusGetterResult", "html/toomany.htm");
            	msg.setData(basket);
            	mHandler.sendMessage(msg);
            } else {
            	
            	htmlDocument = Jsoup.parse(resStr2, url2);
            	
            	if (htmlDocument != null) {
	            	
	            	try {
	            		// Both values come from the cells of the second row in the form's fourth
	            		// child table: index 3 is the status and index 5 is the address.
	            		connectionStatus = htmlDocument.select("body > blockquote > form > table:nth-child(4) > tbody > tr:nth-child(2) > td").get(3).text();
	            	} catch (Exception e) {
	            		Log.e(e);
	            	}
	            	
	            	try {
	            		ipAddress = htmlDocument.select("body > blockquote > form > table:nth-child(4) > tbody > tr:nth-child(2) > td").get(5).text();
	            	} catch (Exception e) {
	            		Log.e(e);
	            	}
	            }
            	
				resStr = "{\n\"IPAddressAndStatusGetterResult\"=\"OK\",\n" +
							"\"Vendor\"=\"" + vendor + "\",\n" +
							"\"SerialNumber\"=\"" + serialNumber + "\",\n" +
							"\"HardwareVersion\"=\"" + hardwareVersion + "\",\n" +
							"\"UpTime\"=\"" + upTime + "\",\n" +
							"\"IPAddress\"=\"" + ipAddress + "\",\n" + 
							"\"ConnectionStatus\"=\"" + connectionStatus + "\"\n" + 
						"}";
				
				Log.d(LOG_PREFIX + resStr);
				basket.putString("RESPONSEBODY", resStr);
				
				msg.setData(basket);
				mHandler.sendMessage(msg);
            }
        }
		
		return null;
	}
	
}
