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

/**
 * A task used to issue a request to get the lan settings of the target device. Performs multiple HTTP requests to get the data
 * from the main targets and fills gaps with backup targets, for devices that have multiple possible pages and storage
 * approaches for the seeked data. Returns raw data in JSON object.
 */
public class LanSettingGetter extends AsyncTask<Boolean, Integer, Long> {

    private static final String TAG = LanSettingGetter.class.getSimpleName() + " -> ";
    private static final String TAG_RESULT = "GetLanSettingsResult";
    
    /** Handler and context. That came from top. */
	private Handler mHandler;
    private Context mContext;
    
    /** Main targets for HTTP requests. */
    private final String mUrlStatus;
    private final String mUrlDhcp;
    
    /** Backup targets for HTTP requests. */
    private final String mHomeDevice;
    private final String mHomeLan;
    
    
	/**
	 * All four URLs are built once from the base URL at construction time.
	 */
	public LanSettingGetter(Handler handler, Context context) {

		mContext = context;
		mHandler = handler;
		final String webBaseUrl       = NetworkInfoFinder.getWebBaseUrl(context);
		mUrlStatus          = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&var:language=en_us&var:menu=home&var:page=Hom_status";
		mUrlDhcp            = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&var:menu=basic&var:page=Bas_dhcp";
		mHomeDevice         = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&var:menu=home&var:page=Home_device";
		mHomeLan            = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&var:menu=home&var:page=Home_lan";
	}


	/**
	 * Every path ends by sending the summary under RESPONSEBODY, even after a failed request. A
	 * failure first sends its own message, and its result key stays in the shared bundle of the
	 * final message.
	 */
	@Override
	protected Long doInBackground(Boolean... params) {

		/** Values to be filled. */
		String modelName = "--";
		String mac = "--";
		String ip = "--";
		String mask = "--";
		// DHCP is assumed on until a page says otherwise.
		boolean dhcpStatus = true;
		String startIp = "--";
		String endIp = "--";
		String leaseTime = "--";
		String domainName = "--";
				
		final Bundle b = new Bundle();
		String resStr;

		//TBH don't think that need to change model name according to the backup targets, the first value will always be ok.
		String[] cases = {	"var G_lan_dhcp_enable", 	// 0
							"var G_lan_ip_addr", 	// 1
							"var G_lan_mask",  		// 2
							"var G_lan_mac", 		// 3
	    					};

		/***
		 * First HTTP request to the local page. Will test the response and fill the cases. 
		 *
		 */
		resStr = HttpHelper.getHtmlString(mUrlStatus);

		if (resStr == null) { //request failed

			b.putString(TAG_RESULT, "refused");
			Message msg = mHandler.obtainMessage();
			msg.setData(b);
			mHandler.sendMessage(msg);
		} 
		else if (resStr.contains("toomany")){ //too many request
			b.putString(TAG_RESULT, "html/toomany.htm");
			Message msg = mHandler.obtainMessage();
			msg.setData(b);
			mHandler.sendMessage(msg);
		} 
		else { 
			int start	= 0;
			int end 	= 0;
			String line	= "";
			
			//No Null pointer possible
			Scanner statusScanner = new Scanner(resStr);
			
			while (statusScanner.hasNextLine()) {
				line = statusScanner.nextLine();
				if (StringUtils.isBlank(line)) 
					continue;      
				
				
				// There is no break, so the last G_ModelName line on the page wins.
				if(line.contains("var G_ModelName")){ 
					start 		= line.indexOf("\"");  //indices of " char
					end 		= line.lastIndexOf("\"");
					// With no quote at all, start is also -1, so the whole line minus its last
					// character is used.
					if(end == -1) //no last to indicate place 
						end = line.length()-1;
					// The regex matches a literal backslash-slash. For example "AB\/CD" becomes
					// "ABCD", and only the first two parts are kept.
					String[] splitted_str = line.substring(start+1, end).split("\\\\\\/");
					modelName = splitted_str[0];
					if(splitted_str.length > 1 && !StringUtils.isBlank(splitted_str[1]))
						modelName = modelName.concat(splitted_str[1]);
					
					Log.d(TAG, "SCANNER >> " + modelName);
					continue;
				}
			}
			//No Null pointer possible
			statusScanner.close();	
			
			// Result indices follow the order of cases, so reordering cases means changing the
			// reads below.
			String[] results = checkForSimilarities(resStr, cases);
			
			String status = results[0];
			// If the variable is absent the value is "--", which makes dhcpStatus false rather
			// than the default true.
			dhcpStatus= status.equalsIgnoreCase("1") ? true : false;

			ip		= results[1];
			mask 	= results[2];
			mac 	= results[3];
			
			
			/**
			 * If the device is WLR-3100, then we use the second page for taking the informations. 
			 * Otherwise if it's regular router then try on the 3rd page, for the last informations.  
			 */
			if(resStr.contains("WLR-3100")){
				// WLR-3100 values from Home_device override the first page. If this request fails,
				// the first-page values remain and Home_lan is still requested.
				resStr = HttpHelper.getHtmlString(mHomeDevice);
				
				if (resStr == null) { // request failed, report it as refused
					b.putString(TAG_RESULT, "refused");
					Message msg = mHandler.obtainMessage();
					msg.setData(b);
					mHandler.sendMessage(msg);
				} 
				else if (resStr.contains("toomany")){ //too many request
					b.putString(TAG_RESULT, "html/toomany.htm");
					Message msg = mHandler.obtainMessage();
					msg.setData(b);
					mHandler.sendMessage(msg);
				} 
				else { 
					String[] cases3100 = {"G_lan_mac", 	// 0													  
							"var G_lan_ip_addr", 			// 1													  
							"var G_lan_mask",  				// 2														  
							"var G_lan_dhcp_enable", 		// 3													  
							};
					

					// cases3100 uses a different order from the first page, so the indices read
					// below differ too.
					String[] results3100 = checkForSimilarities(resStr, cases3100);
					
					mac 	= results3100[0];
					ip 		= results3100[1];
					mask 	= results3100[2];
					
					String status3100 = results3100[3];
					dhcpStatus= status3100.equalsIgnoreCase("1") ? true : false;
					
				}
				
				resStr = HttpHelper.getHtmlString(mHomeLan);

				if (resStr == null) { // request failed, report it as refused
					b.putString(TAG_RESULT, "refused");
					Message msg = mHandler.obtainMessage();
					msg.setData(b);
					mHandler.sendMessage(msg);
				} 
				else if (resStr.contains("toomany")){ //too many request
					b.putString(TAG_RESULT, "html/toomany.htm");
					Message msg = mHandler.obtainMessage();
					msg.setData(b);
					mHandler.sendMessage(msg);
				} else { // if we have a valid response continue.
					
					cases = new String[] {	"G_MinAddress", 	// 0
							"G_MaxAddress", 	// 1
							"G_DHCPLeaseTime", 	// 2
							"G_DomainName",  	// 3
							};
					
					String[] results4 = checkForSimilarities(resStr, cases);
					startIp 	= results4[0];
					endIp 		= results4[1];
					// The raw lease seconds go through Utils.convertTimeFromSeconds, including
					// "--" when the variable is missing.
					leaseTime 	= Utils.convertTimeFromSeconds(results4[2]);
					domainName 	= results4[3];
					
				}
			} 
			else{			
				// Other routers take the DHCP range from Bas_dhcp.
				resStr = HttpHelper.getHtmlString(mUrlDhcp);

				if (resStr == null) { // request failed, report it as refused
					b.putString(TAG_RESULT, "refused");
					Message msg = mHandler.obtainMessage();
					msg.setData(b);
					mHandler.sendMessage(msg);
				} 
				else if (resStr.contains("toomany")){ //too many request
					b.putString(TAG_RESULT, "html/toomany.htm");
					Message msg = mHandler.obtainMessage();
					msg.setData(b);
					mHandler.sendMessage(msg);
				} else { // if we have a valid response continue.
					
					cases = new String[] {	"G_MinAddress", 	// 0
							"G_MaxAddress", 	// 1
							"G_DHCPLeaseTime", 	// 2
							"G_DomainName",  	// 3
							};
					
					String[] results4 = checkForSimilarities(resStr, cases);
					startIp 	= results4[0];
					endIp 		= results4[1];
					leaseTime 	= Utils.convertTimeFromSeconds(results4[2]);
					domainName 	= results4[3];
					
				}
			}
		}

		// convert to json			
		String jsonStr = new StringBuilder()
		.append("{\n" )
		.append("\"GetLanSettingsResult\"=\"OK\",\n")
		.append("\"ModelName\"=\"" + modelName + "\",\n" )
		.append("\"LanMacAddress\"=\"" + mac + "\",\n" )
		.append("\"IPAddress\"=\"" + ip + "\",\n" )
		.append("\"SubnetMask\"=\"" + mask + "\",\n" )
		.append("\"DHCPServerEnabled\"=\"" + dhcpStatus + "\",\n" )
		.append("\"DHCPStartIP\"=\"" + startIp + "\",\n" )
		.append("\"DHCPEndIP\"=\"" + endIp + "\",\n" )
		.append("\"DHCPLeaseTime\"=\"" + leaseTime + "\",\n" )
		.append("\"DomainName\"=\"" + domainName + "\"\n" )
		.append("}")
		.toString();

		Log.d(TAG, jsonStr);
		b.putString("RESPONSEBODY", jsonStr);
		Message msg = mHandler.obtainMessage();
		msg.setData(b);
		mHandler.sendMessage(msg);


		return null;
	}


	/**
	 * Finds and returns the values of the given cases found in a web page represented as a string.
	 * 
	 * @param responseString the web page as a string
	 * @param cases the cases as most of them can reside in any route of different HTML pages
	 * @return the value of the similarities for each case, in the order given to the cases
	 */
	private String[] checkForSimilarities(String responseString, String[] cases) {
		
		// The array has a fixed size of 50, so more than 50 cases throws. Slots past cases.length
		// stay null.
		String[] results = new String[50];
		int start 		= 0;
		int end 		= 0;
		String line		= "";
		int casesDone    = 0;
		int casesFailed  = 0;
		
		for (int i = 0; i < cases.length; i++) {
		
		// Each case is matched as a substring, and the first non-blank line containing it wins.
		if(responseString.contains(cases[i].toString())){
			results[i] = "--";
						
			//No Null pointer possible
			Scanner statusScanner = new Scanner(responseString);
			
			while (statusScanner.hasNextLine()) {
				line = statusScanner.nextLine();
				if (StringUtils.isBlank(line)) 
					continue;      
				
				if(line.contains(cases[i].toString())){ 
					
					Log.d(TAG, "SCANNER >> " + line);
					
					start 		= line.indexOf("\"");  //indices of " char
					end 		= line.lastIndexOf("\"");
					if(end <= start) //no quoted value on this line
						continue;
					
					String res = line.substring(start+1, end);
					
					Log.d(TAG, "SCANNER >> " + res);
					results[i] = res;
					casesDone++;
					break;
				
				}
			}
			
			//No Null pointer possible
			statusScanner.close();	
		}else{						
			// A case that is missing yields "--", so callers see "--" rather than null for it.
			results[i] = "--";
			casesFailed++;
		}
		
		// casesDone + casesFailed never exceeds i + 1, so this can only break on the last case.
		if(casesDone == (cases.length - casesFailed))
			break;
		}
		
		return results;
	}

}
