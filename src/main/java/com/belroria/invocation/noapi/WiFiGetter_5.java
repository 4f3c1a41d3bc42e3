/*
 * Performs the same two-page scrape as the 2.4 GHz reader but for the 5 GHz band, using
 * configuration 5 for the main network (index 0) and configuration 6 for the guest network (index
 * 1). run reads the basic page for the enabled flag and SSID, then the security page for
 * authentication and password. The values are stored in fields that sendMessage turns into Bundle
 * entries with an OK or ERROR status under TAG. Each value is the text between the first and last
 * single quote of a fixed line after a marker, and each path that doesn't throw sends exactly one
 * Message to the Handler.
 */
package com.belroria.invocation.noapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;

import java.util.Scanner;

public class WiFiGetter_5 extends Thread 
{
	/**
	 * Status key in the Bundle; its value is OK, ERROR, refused or html/toomany.htm.
	 */
	public static final String TAG = "GetWLan_5_GHZ_noAPIResult";
	
	/**
	 * Only the four fields matching index are reported by sendMessage.
	 */
	String wifi_5_SSID = null;
	boolean wifi_5_status = false;
	String wifi_5_password = null;
	boolean wifi_5_authenticationStatus = false;
	String wifi_5_guest_SSID = null;
	boolean wifi_5_guest_status = false;
	String wifi_5_guest_password = null;
	boolean wifi_5_guest_authenticationStatus = false;
	
	/**
	 * Any index other than these two leads to a Bundle with no status key once both pages are
	 * fetched.
	 */
	private final int GUEST = 1;
	private final int MAIN = 0;
	
	/**
	 * Set up at the start of run and used by sendMessage, so sendMessage depends on run having
	 * started.
	 */
	private Bundle basket;
	private Handler mHandler;
	
	private int index;
	private Message msg;
	
	String url1;
	String url2;
	

	
	/**
	 * page_index picks main (0) or guest (1); url1 points at the 5 GHz basic page and url2 at the
	 * security page, both under the base URL found for the context.
	 */
	public WiFiGetter_5(Handler h, int page_index, Context context)
	{
		super();
		index = page_index;
		mHandler = h;
		
		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
        this.url1 = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&var:menu=5gwlan&var:page=5G_basic";
        this.url2 = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&var:menu=5gwlan&var:page=5G_security";
	}
	
public void run()
{
	msg  = mHandler.obtainMessage();
	basket = new Bundle();						
	Log.i("WiFiTask urlStr0:", url1);
	Log.i("WiFiTask urlStr1:", url2);
	
	Log.d("-->WiFiTask", "MakeRequest");
									
	String resStr = HttpHelper.getHtmlString(url1);
	
	// Here a null first fetch is reported as refused, and the body is not checked for refused
	// text; toomany maps to the toomany page path.
	if (resStr == null)
	{
		basket.putString(TAG, "refused");
		msg.setData(basket);
		mHandler.sendMessage(msg);
		
	}
	else if (resStr.contains("toomany"))
	{
		basket.putString(TAG, "html/toomany.htm");
		msg.setData(basket);
		mHandler.sendMessage(msg);
		
	}
	else
	{//process resStr in order to find the wifi status and the SSID
		Scanner scanner = new Scanner(resStr);  
			
		String line;
		int  start;
		int  end;
		String wifi_5_Status_str;
			
		while (scanner.hasNextLine()) 
		{
			line =  scanner.nextLine();
			if(! StringUtils.isBlank(line))
			{
				// The marker for configuration 5 must be followed by the enable line and then the
				// SSID line, or nextLine throws.
				if ( (index == MAIN) && line.contains("G_Wireless[m] = ['InternetGatewayDevice.LANDevice.1.WLANConfiguration.5.'") )
				{	
					String lineEnable = scanner.nextLine();						      
					// For a line like '0', the first and last quote enclose 0; a line with no
					// quote gives substring(0, -1), which throws.
					start = lineEnable.indexOf("'");
					end   = lineEnable.lastIndexOf("'");
					wifi_5_Status_str = lineEnable.substring(start+1, end);
							
					// Values other than 1 and 0 are only logged and leave the status unchanged.
					if(wifi_5_Status_str.equals("1")) 
						wifi_5_status = true;
					else if(wifi_5_Status_str.equals("0")) 
						wifi_5_status = false;	
					else
						Log.e("ERROR", "Cannot read wifi_5_status");
					
					Log.d("SCANNER >> wifiStatus",  wifi_5_Status_str);
										      
			 
					String lineMainSSID = scanner.nextLine();									
					start = lineMainSSID.indexOf("'");
					end   = lineMainSSID.lastIndexOf("'");
					String mainSSID = lineMainSSID.substring(start+1, end);
							 
					Log.d("SCANNER >> mainSSID",  mainSSID);
					
					// Every backslash is dropped, so an escaped \' becomes a plain quote.
					wifi_5_SSID = mainSSID.replace("\\", "");					    
				    
				    Log.d("SCANNER >> mainSSID noSlashes",  wifi_5_SSID);
				    
				    if(wifi_5_SSID == null){
				    	Log.e(TAG, "wifi_5_SSID is null, error in reading...");
				    	Log.e(TAG, lineMainSSID);
				    	sendMessage();
				    	return;	
				    }
						 
				}
				else if ( (index == GUEST) && line.contains("G_Wireless[m] = ['InternetGatewayDevice.LANDevice.1.WLANConfiguration.6.'") )
				{					
					String lineEnable = scanner.nextLine();									
					start = lineEnable.indexOf("'");
					end   = lineEnable.lastIndexOf("'");
					wifi_5_Status_str = lineEnable.substring(start+1, end);
							
					if(wifi_5_Status_str.equals("1")) 
						wifi_5_guest_status = true;
					else if(wifi_5_Status_str.equals("0")) 
						wifi_5_guest_status = false;
					else
						Log.e("ERROR", "Cannot read wifi_5_guest_status");
					
					
					Log.d("SCANNER >> wifi_GUEST_Status",  wifi_5_Status_str);
								 
					String lineGuestSSID = scanner.nextLine();
					
					start = lineGuestSSID.indexOf("'");
					end   = lineGuestSSID.lastIndexOf("'");
					String guestSSID = lineGuestSSID.substring(start+1, end);
					
					Log.d("SCANNER >> guestSSID",  guestSSID);
					
					wifi_5_guest_SSID = guestSSID.replace("\\", "");
					    
					Log.d("SCANNER >> guestSSID noSlashes",  wifi_5_guest_SSID);
					
					if(wifi_5_guest_SSID == null){
						Log.e(TAG, "wifi_5_guest_SSID is null, error in reading...");
						Log.e(TAG, lineGuestSSID);
						sendMessage();
						return;
					}
				}
				else if (line.contains("var G_Enable                      = \"0\";"))
				{//WiFi is disable, WiFi status is false
					wifi_5_status = false;	
					wifi_5_guest_status = false;
				}
			}							
		}
		
		// A null SSID here means the selected network's marker never appeared, and sendMessage
		// then reports ERROR.
		if((index == MAIN) && (wifi_5_SSID == null)){
			Log.e(TAG, "wifi_5_SSID is null, error in reading...");
			sendMessage();
	    	return;			
		}
		else if((index == GUEST) && (wifi_5_guest_SSID == null)){
			Log.e(TAG, "wifi_5_guest_SSID is null, error in reading...");
			sendMessage();
	    	return;
		}	
		
		scanner.close();
		
		/*Request for Security*/
		
		
		Log.d("-->WiFiTask (security)", "MakeRequest");		
		// A null body from the security fetch is also reported as refused.
		resStr = HttpHelper.getHtmlString(url2);
		if (resStr == null)
		{
			basket.putString(TAG, "refused");
			msg.setData(basket);
			mHandler.sendMessage(msg);	
			return;
		}
				
		if (resStr.contains("toomany"))
		{
			basket.putString(TAG, "html/toomany.htm");
			msg.setData(basket);
			mHandler.sendMessage(msg);
			return;
		}
		
		Scanner scanner2 = new Scanner(resStr);
		
		String beaconType;
		while (scanner2.hasNextLine()) 
		{
			line =  scanner2.nextLine();
			String pw; //pw --> password		
			if(! StringUtils.isBlank(line))
			{
				if ((index == MAIN) && line.contains("\":InternetGatewayDevice.LANDevice.1.WLANConfiguration.5\", //Path")) 
				{
					for(int j=1; j<=18; j++)                       
					{	
						line =  scanner2.nextLine();
						if ( j==2 )
						{
							Log.d("line", line);
							
							start = line.indexOf("'");

							end   = line.lastIndexOf("'");
														
							beaconType = line.substring(start+1, end);							
							
							// A beacon type containing None means no authentication: the password
							// becomes empty and the early break skips the password line.
							if(beaconType.contains("None") )
							{
								wifi_5_password = "";
								
								wifi_5_authenticationStatus = false;
								
								break;
							}
							
							wifi_5_authenticationStatus = true;
						}
						
						// Reached only when the beacon type was not None; backslashes are removed
						// from the password as with the SSID.
						if(j==12)
						{	
							start = line.indexOf("'");
							end   = line.lastIndexOf("'");

						    pw = line.substring(start+1, end);
							
							pw = pw.replace("\\", "");
							
							wifi_5_password = pw;
							
							if(wifi_5_password == null){
								Log.e(TAG, "wifi_5_password is null, error in reading...");
						    	sendMessage();
						    	return;
							}	
						    
						}
						
						
					}	
					
				}
				else if ((index == GUEST) && line.contains("\":InternetGatewayDevice.LANDevice.1.WLANConfiguration.6\", //Path")) 
				{
					// The guest block reads 12 lines, ending on the password line.
					for(int j=1; j<=12; j++)                       
					{	
						line =  scanner2.nextLine();
						if ( j == 2 )
						{
							Log.d("line", line);
							
							start = line.indexOf("'");
							end   = line.lastIndexOf("'");
														
							beaconType = line.substring(start+1, end);							
							
							if(beaconType.contains("None")){
								wifi_5_guest_password = "";
								
								wifi_5_guest_authenticationStatus = false;
								
								break;
							}
						
							wifi_5_guest_authenticationStatus = true;
						}
						
						if(j == 12)
						{								
							start = line.indexOf("'");
							end   = line.lastIndexOf("'");

							pw = line.substring(start+1, end);							
							
							pw = pw.replace("\\", "");
							
							wifi_5_guest_password = pw;
							
					    	if(wifi_5_guest_password == null){
								Log.e(TAG, "wifi_5_guest_password is null, error in reading...");
						    	sendMessage();
						    	return;
							}
						}
						
					}				
						
				}
			}
		}	
		
		
		Log.d(TAG, "AFTER SCANNER2 OK");
		
		scanner2.close();

		
		// If the security marker was not found, the password is still null and this reports ERROR.
		sendMessage();
	}	
	
}
	
	
/**
 * Sets OK with the selected network's SSID, status, password and authentication flag only when
 * both SSID and password are non-null, otherwise ERROR, and then sends the single msg.
 */
private void sendMessage(){
	
	
	if(index == MAIN){
		Log.d(TAG,"WiFiTask basket:"  +
				 "\nwifi_5_SSID: "  +  wifi_5_SSID  +
				 "\nwifi_5_status: " + wifi_5_status +
				 "\nwifi_5_authenticationStatus: " + wifi_5_authenticationStatus); 
		
		if((wifi_5_SSID != null) && (wifi_5_password != null)){
			basket.putString(TAG, "OK");
			basket.putString("wifi_5_SSID", wifi_5_SSID); 
			basket.putBoolean("wifi_5_status", wifi_5_status);  
			basket.putString("wifi_5_password", wifi_5_password);
			basket.putBoolean("wifi_5_authenticationStatus", wifi_5_authenticationStatus);
		}else{
			basket.putString(TAG, "ERROR");
		}
		
	}else if(index == GUEST){
		Log.d(TAG,"WiFiTask basket:"  +
				 "\nwifi_5_guest_SSID: "  +  wifi_5_guest_SSID  +
				 "\nwifi_5_guest_status: " + wifi_5_guest_status +
				 "\nwifi_5_guest_authenticationStatus: " + wifi_5_guest_authenticationStatus); 
		
		if((wifi_5_guest_SSID != null) && (wifi_5_guest_password != null)){
			basket.putString(TAG, "OK");
			basket.putString("wifi_5_guest_SSID", wifi_5_guest_SSID); 
			basket.putBoolean("wifi_5_guest_status", wifi_5_guest_status);  
			basket.putString("wifi_5_guest_password", wifi_5_guest_password);
			basket.putBoolean("wifi_5_guest_authenticationStatus", wifi_5_guest_authenticationStatus);
		}else{
			basket.putString(TAG, "ERROR");
		}
	}
			
	msg.setData(basket);
	mHandler.sendMessage(msg);		
}

}
