/*
 * Renames one of four router wireless entries, enables or disables it, and rewrites the radio
 * settings for its band, as a background task. doInBackground reads the model name from the
 * default SharedPreferences and takes band and index values from the entry name. It then builds
 * one urlencoded form, whose radio-level and per-entry keys follow one of two layouts chosen by
 * Utils.isWlm2600, and posts it through HttpHelper. The result reaches the constructor's handler
 * as a Message under MESSAGE_TAG. WIFI_NAMES is public and WiFiPwSetter compares against it, so
 * both tasks rely on its order and spelling.
 */
package com.belroria.invocation.noapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Takes three String parameters: the entry name from WIFI_NAMES, "true" or "false" for the entry's
 * enable state, and the new SSID.
 */
public class WiFiSSIDSetter extends AsyncTask<String, Integer, Long> {

    private static String TAG = "WiFiSSIDSetter ->";

	/**
	 * Public, so the handler's code can read the reply; WiFiPwSetter replies under the same
	 * string.
	 */
	public static String MESSAGE_TAG = "SetWLanRadiosResult";
    /**
     * Indexes 0 and 2 are the main entries and 1 and 3 the guest entries; several checks below
     * depend on that order.
     */
    public static final String[] WIFI_NAMES = {"2.4 GHz Main", "2.4 GHz Guest", "5 GHz Main", "5 GHz Guest"};
	
	private Handler mHandler;
	private Context context;
	
	public WiFiSSIDSetter(Handler handler, Context context){
		this.context = context;
		mHandler = handler;
	}
	
	@Override
	protected Long doInBackground(String... params) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Chooses which of the two form layouts below gets posted; the model name is read once on
        // each run.
        final boolean isWlm2600 = Utils.isWlm2600(sp.getString("ModelName", ""));
    	
		Message msg = mHandler.obtainMessage();
		Bundle basket = new Bundle();
		
		String POST_URL_SET = "";
		int var_ORRADIO = 0;
		int wlanConfigNumber = 0;
		String var_OS11nMODE = "";
		String var_menu = "";
		String var_page = "";
		// Defaults that stay in use only when the entry name matches nothing; each recognized
		// branch sets all of these values.
		int maxStations = 16;
		int var_XTWSZCOMGuestAccess = 0;
		String var_OOCBW = "40MINUS";

		final String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		
		// var_ORRADIO is 1 for 2.4 GHz and 2 for 5 GHz. wlanConfigNumber is 1, 2, 5 or 6, matching
		// WiFiPwSetter. maxStations is the station limit: 16 on 2.4 GHz and 32 on 5 GHz.
		if( WIFI_NAMES[0].equals(params[0] ))
		{
			POST_URL_SET = webBaseUrl+"/cgi-bin/webproc?getpage=html/index.html&var:menu=24gwlan&var:page=24G_basic";
			var_ORRADIO = 1;
			wlanConfigNumber = 1;
			var_OS11nMODE = "bgn";
			var_menu = "24gwlan";
			var_page = "24G_basic";
			maxStations = 16;
			var_XTWSZCOMGuestAccess = 1;
			var_OOCBW = "40MINUS";
		}
		else if( WIFI_NAMES[1].equals(params[0] ))
		{
			POST_URL_SET = webBaseUrl+"/cgi-bin/webproc?getpage=html/index.html&var:menu=24gwlan&var:page=24G_basic";
			var_ORRADIO = 1;
			wlanConfigNumber = 2;
			var_OS11nMODE = "bgn";
			var_menu = "24gwlan";
			var_page = "24G_basic";		
			maxStations = 16;
			var_XTWSZCOMGuestAccess = 1;
			var_OOCBW = "40MINUS";
		}
		else if( WIFI_NAMES[2].equals(params[0] ))
		{
			POST_URL_SET = webBaseUrl+"/cgi-bin/webproc?getpage=html/index.html&var:menu=5gwlan&var:page=5G_basic";
			var_ORRADIO = 2;
			wlanConfigNumber = 5;
			var_OS11nMODE = "na";
			var_menu = "5gwlan";
			var_page = "5G_basic";
			maxStations = 32;
			// Guest access is 0 only for the 5 GHz main entry; the other three entries send 1, and
			// only the layout where isWlm2600 is false sends it.
			var_XTWSZCOMGuestAccess = 0;
			// "0" on 5 GHz and "40MINUS" on 2.4 GHz; only sent when isWlm2600 is false.
			var_OOCBW = "0";
		}
		else if( WIFI_NAMES[3].equals(params[0] ))
		{
			POST_URL_SET = webBaseUrl+"/cgi-bin/webproc?getpage=html/index.html&var:menu=5gwlan&var:page=5G_basic";
			var_ORRADIO = 2;
			wlanConfigNumber = 6;
			var_OS11nMODE = "na";
			var_menu = "5gwlan";
			var_page = "5G_basic";		
			maxStations = 32;
			var_XTWSZCOMGuestAccess = 1;
			var_OOCBW = "0";
		}
		else
		{
			// The error is only logged; the form is still built and posted with the defaults
			// above, including the empty URL and radio and configuration index 0.
			Log.e(TAG, params[0] +" not recognized!");
		}
		final HttpPost httppost = new HttpPost(POST_URL_SET);
	    try {
	        // Add your data
	        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        
	        // APEnable drops to "0" only when a main entry (index 0 or 2) is switched off, so
	        // turning off a guest entry keeps its radio at "1". Only the non-isWlm2600 layout uses
	        // it.
	        String APEnable = "1";
	        if ((WIFI_NAMES[0].equals(params[0]) || WIFI_NAMES[2].equals(params[0])) && params[1].equals("false")) {
				APEnable = "0";
			}

            // With isWlm2600 the radio-level settings go under WLANConfiguration.<radio> instead
            // of X_TWSZ-COM_Radio.<radio>, and no radio Enable is sent. For "5 GHz Main" this
            // gives WLANConfiguration.2.Standard = "na".
            if (isWlm2600) {
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + var_ORRADIO + ".X_TWSZ-COM_CurrentCountry", " Netherlands"));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + var_ORRADIO + ".Channel", "0"));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + var_ORRADIO + ".Standard", var_OS11nMODE));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_WLAN.WirelessMultiAPIsolationEnable", "0"));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + var_ORRADIO + ".X_TWSZ-COM_APIsolate", "0"));
            } else {
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_Radio." + var_ORRADIO + ".Enable", APEnable));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_Radio." + var_ORRADIO + ".RegulatoryDomain", "NL"));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_Radio." + var_ORRADIO + ".Channel", "0"));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_Radio." + var_ORRADIO + ".AutoChannelEnable", "1"));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_Radio." + var_ORRADIO + ".Standard", var_OS11nMODE));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_Radio." + var_ORRADIO + ".X_TWSZ-COM_APIsolate", "1"));
            }
	        
	        // The navigation fields repeat the menu and page from the URL; unlike WiFiPwSetter,
	        // this form sends no var:arrayid.
	        nameValuePairs.add(new BasicNameValuePair("var:menu", var_menu));
	        nameValuePairs.add(new BasicNameValuePair("var:page", var_page));
	        nameValuePairs.add(new BasicNameValuePair("var:errorpage", var_page));
	        nameValuePairs.add(new BasicNameValuePair("getpage", "html/index.html"));
	        nameValuePairs.add(new BasicNameValuePair("errorpage", "html/index.html"));
	        
	        nameValuePairs.add(new BasicNameValuePair("obj-action", "set"));
			
			if (WIFI_NAMES[0].equals(params[0] ) || WIFI_NAMES[2].equals(params[0])) {
				nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".Enable", "1"));
			}


			// Only the exact string "true" enables the entry; any other value sends "0", and a
			// null params[1] throws.
			if (params[1].equals("true")) {
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".Enable", "1"));
            } else {
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".Enable", "0"));
            }
			
			// params[2] becomes the SSID exactly as given, and SSID advertisement is always turned
			// on.
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".SSID", params[2]));
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".SSIDAdvertisementEnabled", "1"));
			
			// The WMM and bandwidth keys depend on the layout: isWlm2600 sends a fixed "40"
			// bandwidth per entry, while the other layout sends var_OOCBW per radio plus the
			// guest-access flag.
			if (isWlm2600) {
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".X_TWSZ-COM_WMMEnabled", "1"));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".X_TWSZ-COM_Bandwidth", "40"));
            } else {
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".WMMEnable", "1"));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".X_TWSZ-COM_GuestAccess", var_XTWSZCOMGuestAccess + ""));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_Radio." + var_ORRADIO + ".OperatingChannelBandwidth", var_OOCBW));
            }
			// The station limit is the maxStations set above, for example "32" for the 5 GHz
			// entries.
			nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".X_TWSZ-COM_MAXSTATION", maxStations + ""));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        // The reply is handled as in WiFiPwSetter: null gives "refused", a body containing
	        // "toomany" gives "html/toomany.htm", and anything else gives "OK".
	        final String resStr = HttpHelper.postHtmlString(httppost);
	        if (resStr == null) {
	        	basket.putString(MESSAGE_TAG, "refused");
		        msg.setData(basket);
		        mHandler.sendMessage(msg);
        	} else if(resStr.contains("toomany")) {
        		basket.putString(MESSAGE_TAG, "html/toomany.htm");
        	    msg.setData(basket);
        	    mHandler.sendMessage(msg);
        	} else  {                        
        		basket.putString(MESSAGE_TAG, "OK");
        		msg.setData(basket);
        		mHandler.sendMessage(msg);
        	}		        
		} 
        catch (UnsupportedEncodingException e) {
			Log.e("ERROR", "UnsupportedEncodingException in postRenameGuest");
		} 
        catch (IOException e) {
			e.printStackTrace();
			Log.e("ERROR", "IOException in postRenameGuest");
		}	    
	    Log.d(TAG, "executed!");
		// Always returns null; the result travels only through the handler.
		return null;
	}

}
