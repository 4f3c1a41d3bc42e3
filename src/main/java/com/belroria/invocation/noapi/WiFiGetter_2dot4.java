/*
 * Runs on its own thread to read the 2.4 GHz Wi-Fi settings for either the main network (page
 * index 0) or the guest network (page index 1) by scraping two router web pages, then hands the
 * result to the caller's Handler in one Message. run fetches the basic page to get the enabled
 * flag and SSID, then the security page to get the authentication state and password. Values are
 * picked out by finding marker lines and reading the text between the first and last single quote
 * of fixed lines after them. The parsed values sit in fields shared with sendMessage, which can
 * only be called after run has created msg and basket.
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

public class WiFiGetter_2dot4 extends Thread 
{
	/**
	 * Bundle key whose value tells the receiver the outcome: OK, ERROR, refused or
	 * html/toomany.htm.
	 */
	public static final String TAG = "GetWLan_2dot4_GHZ_noAPIResult";
	
	/**
	 * Parsed results; sendMessage reads only the four fields that match the page index, so the
	 * other four stay at their defaults in the report.
	 */
	String wifi_2_4_SSID = null;
	boolean wifi_2_4_status = false;
	String wifi_2_4_password = null;
	boolean wifi_2_4_authenticationStatus = false;
	String wifi_2_4_guest_SSID = null;
	boolean wifi_2_4_guest_status = false;
	String wifi_2_4_guest_password = null;
	boolean wifi_2_4_guest_authenticationStatus = false;

	
	/**
	 * Values compared against index; for any other index no marker branch matches, and a run that
	 * gets past both fetches sends a Bundle with no status key.
	 */
	private final int GUEST = 1;
	private final int MAIN = 0;

	/**
	 * Both basket and msg are created at the start of run; msg is obtained once per run and sent
	 * at most once.
	 */
	private Bundle basket;
	private Handler mHandler;
	private int index;
	private Message msg;
	
	String url1;
	String url2;
	
	
	/**
	 * Builds the basic-page URL (url1) and the security-page URL (url2) from the base URL found
	 * for the given context; page_index picks main (0) or guest (1).
	 */
	public WiFiGetter_2dot4(Handler h, int page_index, Context context)
	{
		super();
		this.index = page_index;
		this.mHandler = h;
		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
        this.url1 = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&var:menu=24gwlan&var:page=24G_basic";
        this.url2 = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&var:menu=24gwlan&var:page=24G_security";
        
	}

	/**
	 * Each exit path that doesn't throw sends exactly one message: either an error status set
	 * directly here, or the parsed fields through sendMessage.
	 */
	public void run()
	{
		msg  = mHandler.obtainMessage();
		basket = new Bundle();
				
		Log.i("WiFiTask urlStr0:", url1);
		Log.i("WiFiTask urlStr1:", url2);
		
		Log.d("-->WiFiTask", "MakeRequest");									
		String resStr = HttpHelper.getHtmlString(url1);
		
		// The first fetch maps null to ERROR, a body containing refused to refused, and one
		// containing toomany to the toomany page path; the checks run in that order, so a body
		// with both words reports refused.
		if (resStr == null)
		{
			basket.putString(TAG, "ERROR");
			msg.setData(basket);
    		mHandler.sendMessage(msg);
		}
		else if (resStr.contains("refused"))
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
			String wifi_2_4_Status_str;
			int  start;
			int  end;
			
			while (scanner.hasNextLine()) 
			{
				line =  scanner.nextLine();
				Log.v("LINE", line);
					
				if(! StringUtils.isBlank(line))
				{
					// The marker for configuration 1 must be followed by the enable line and then
					// the SSID line; nextLine throws if either is missing.
					if ( (index == MAIN) && line.contains("G_Wireless[m] = ['InternetGatewayDevice.LANDevice.1.WLANConfiguration.1.'") )
					{								
						String lineEnable = scanner.nextLine();	 
						 
						// Takes the text between the first and last single quote, so a line such
						// as '1', yields 1; a line with no quote gives substring(0, -1), which
						// throws.
						start = lineEnable.indexOf("'");
						end   = lineEnable.lastIndexOf("'");
						wifi_2_4_Status_str = lineEnable.substring(start+1, end);
						
						// Any value other than 1 or 0 only logs and leaves the status as it was.
						if(wifi_2_4_Status_str.equals("1")) 
							wifi_2_4_status = true;
						else if(wifi_2_4_Status_str.equals("0")) 
							wifi_2_4_status = false;	
						else
							Log.e("ERROR", "Cannot read wifi_2_4_status");
						
						
						Log.d("SCANNER >> wifiStatus", wifi_2_4_Status_str);					      
		 
						String lineMainSSID = scanner.nextLine();
						start = lineMainSSID.indexOf("'");
						end   = lineMainSSID.lastIndexOf("'");
						String mainSSID = lineMainSSID.substring(start+1, end);
						
					    Log.d("SCANNER >> mainSSID",  mainSSID);
					    
					    // Removes every backslash, so an escaped quote such as \' in the page
					    // becomes a plain quote.
					    wifi_2_4_SSID = mainSSID.replace("\\", "");					    
					    
					    Log.d("SCANNER >> mainSSID noSlashes",  wifi_2_4_SSID);
					    	
					    if(wifi_2_4_SSID == null){
					    	Log.e(TAG, "wifi_2_4_SSID is null, error in reading...");
					    	Log.e(TAG, lineMainSSID);
					    	sendMessage();
					    	return;	
					    }
					}
					else if ( (index == GUEST) && line.contains("G_Wireless[m] = ['InternetGatewayDevice.LANDevice.1.WLANConfiguration.2.'") )
					{							
						String lineEnable = scanner.nextLine();
						 
						start = lineEnable.indexOf("'");
						end   = lineEnable.lastIndexOf("'");
						wifi_2_4_Status_str = lineEnable.substring(start+1, end);
						
						if(wifi_2_4_Status_str.equals("1")) 
							wifi_2_4_guest_status = true;
						else if(wifi_2_4_Status_str.equals("0")) 
							wifi_2_4_guest_status = false;	
						else
							Log.e("ERROR", "Cannot read wifi_2_4_guest_status");
						
						
						Log.d("SCANNER >> wifi_GUEST_Status",  wifi_2_4_Status_str);
						
		 
						String lineGuestSSID = scanner.nextLine();
						
						start = lineGuestSSID.indexOf("'");
						end   = lineGuestSSID.lastIndexOf("'");
						String guestSSID = lineGuestSSID.substring(start+1, end);
						
					    Log.d("SCANNER >> guestSSID",  guestSSID);
					    
					    wifi_2_4_guest_SSID = guestSSID.replace("\\", "");
					    
					    Log.d("SCANNER >> guestSSID noSlashes",  wifi_2_4_guest_SSID);
					    
					    if(wifi_2_4_guest_SSID == null){
					    	Log.e(TAG, "wifi_2_4_guest_SSID is null, error in reading...");
					    	Log.e(TAG, lineGuestSSID);
					    	sendMessage();
					    	return;
					    }
					}
					else if (line.contains("var G_Enable                      = \"0\";"))
					{//WiFi is disable, WiFi status is false
						wifi_2_4_status = false;	
						wifi_2_4_guest_status = false;
					}							
				}
			}
						
			// If no marker for the selected network was found, the SSID is still null and
			// sendMessage reports ERROR.
			if((index == MAIN) && (wifi_2_4_SSID == null)){
				Log.e(TAG, "wifi_2_4_SSID is null, error in reading...");
				sendMessage();
		    	return;			
			}
			else if((index == GUEST) && (wifi_2_4_guest_SSID == null)){
				Log.e(TAG, "wifi_2_4_guest_SSID is null, error in reading...");
				sendMessage();
		    	return;
			}	    	
			scanner.close();
			
			
			/*Request for Security*/
			
			
			
			
			Log.d("-->WiFiTask (security)", "MakeRequest");					
			// Unlike the first fetch, a null body here is reported as refused, and refused text in
			// the body is not checked.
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
				String pw;
				
				if(! StringUtils.isBlank(line))
				{
					// After the path marker the loop consumes up to 18 following lines; the second
					// holds the beacon type and the twelfth the password, each read between the
					// first and last quote.
					if ((index == MAIN) && line.contains("\":InternetGatewayDevice.LANDevice.1.WLANConfiguration.1\", //Path")) 
					{
						int j;
						for(j=1; j<=18; j++)                       
						{	
							line =  scanner2.nextLine();
							
							if ( j==2 )
							{
								Log.d("line", line);
								
								start = line.indexOf("'");
								end   = line.lastIndexOf("'");
								beaconType = line.substring(start+1, end);		
																		
								// An open network, whose beacon type contains None, gets an empty
								// password and leaves the block early, so the j == 12 step never
								// runs.
								if(beaconType.contains("None") )
								{
									wifi_2_4_password = "";
									wifi_2_4_authenticationStatus = false;
									break;											
								}
								
								// Any other beacon type turns authentication on, and the password
								// is then taken from the twelfth line.
								wifi_2_4_authenticationStatus = true;								
							}
							
							if(j==12)
							{									
								start = line.indexOf("'");
								end   = line.lastIndexOf("'");
								pw = line.substring(start+1, end);
								
								pw = pw.replace("\\", "");
								
								wifi_2_4_password = pw;
								
								if(wifi_2_4_password == null){
									Log.e(TAG, "wifi_2_4_password is null, error in reading...");
							    	sendMessage();
							    	return;
								}
						    }
				
						}				
						
					}
					else if ((index == GUEST) && line.contains("\":InternetGatewayDevice.LANDevice.1.WLANConfiguration.2\", //Path") ) 
					{
						int j;
						// The guest block stops at the twelfth line, right after the password.
						for(j=1; j<=12; j++)                       
						{	
							line =  scanner2.nextLine();
							
							if ( j == 2 )
							{
								Log.d("line", line);
								
								start = line.indexOf("'");
								end   = line.lastIndexOf("'");
								
								beaconType = line.substring(start+1, end);							
								
								if(beaconType.contains("None") )
								{
									wifi_2_4_guest_password = "";
									
									wifi_2_4_guest_authenticationStatus = false;
									
									break;
								}
							
								wifi_2_4_guest_authenticationStatus = true;
							}
							
							if (j == 12)
							{
								start = line.indexOf("'");
								end   = line.lastIndexOf("'");
		
							    pw = line.substring(start+1, end);
								
								pw = pw.replace("\\", "");
								
								wifi_2_4_guest_password = pw;
								
						    	if(wifi_2_4_guest_password == null){
									Log.e(TAG, "wifi_2_4_guest_password is null, error in reading...");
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
			 
			// Reached after both pages are scanned; if the security marker was never seen the
			// password stays null and sendMessage reports ERROR.
			sendMessage();
		}
		
		
	}
	
	/**
	 * Sets status OK and adds the selected network's four values only when both its SSID and
	 * password are non-null, otherwise sets ERROR, then sends msg; run must have created basket
	 * and msg first.
	 */
	private void sendMessage(){
		
		
		if(index == MAIN){
			Log.d(TAG + ".sendMessage()","WiFiTask basket:"  +
					 "\nwifi_2_4_SSID: "  +  wifi_2_4_SSID  +
					 "\nwifi_2_4_status: " + wifi_2_4_status +
					 "\nwifi_2_4_authenticationStatus: " + wifi_2_4_authenticationStatus); 
			
			if((wifi_2_4_SSID != null) && (wifi_2_4_password != null)){
				basket.putString(TAG, "OK");
				basket.putString("wifi_2_4_SSID", wifi_2_4_SSID); 
				basket.putBoolean("wifi_2_4_status", wifi_2_4_status);  
				basket.putString("wifi_2_4_password", wifi_2_4_password);
				basket.putBoolean("wifi_2_4_authenticationStatus", wifi_2_4_authenticationStatus);
			}else{
				basket.putString(TAG, "ERROR");
			}
			
		}else if(index == GUEST){
			Log.d(TAG + ".sendMessage()","WiFiTask basket:"  +
					 "\nwifi_2_4_guest_SSID: "  +  wifi_2_4_guest_SSID  +
					 "\nwifi_2_4_guest_status: " + wifi_2_4_guest_status +
					 "\nwifi_2_4_guest_authenticationStatus: " + wifi_2_4_guest_authenticationStatus); 
			
			if((wifi_2_4_guest_SSID != null) && (wifi_2_4_guest_password != null)){
				basket.putString(TAG, "OK");
				basket.putString("wifi_2_4_guest_SSID", wifi_2_4_guest_SSID); 
				basket.putBoolean("wifi_2_4_guest_status", wifi_2_4_guest_status);  
				basket.putString("wifi_2_4_guest_password", wifi_2_4_guest_password);
				basket.putBoolean("wifi_2_4_guest_authenticationStatus", wifi_2_4_guest_authenticationStatus);
			}else{
				basket.putString(TAG, "ERROR");
			}
		}
				
		msg.setData(basket);
		mHandler.sendMessage(msg);		
	}
		
	 
}
