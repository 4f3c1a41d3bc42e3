/*
 * Fetches the router's home status page over HTTP and scans it line by line, copying the quoted
 * values of the vendor, serial number, hardware version and uptime variables, plus the connection
 * state and WAN IP address. When the page mentions WLR-3100, a second page is fetched, and the IP
 * and connection state are read from there. The values are joined into brace-wrapped key="value"
 * text. The caller's handler gets exactly one message, whose Bundle holds either "refused",
 * "html/toomany.htm" or that text under RESPONSEBODY. The start, end and line fields are shared
 * scan state and are reset before each page is scanned.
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

public class IPAddressAndStatusGetter extends AsyncTask<Boolean, Integer, Long> {

	private Handler mHandler;
	
    private Context context;
    
    private final String TAG = "IPAddressAndStatusGetter ->";
    private String url;
    private String url3100;
    
	private String line;
	private int start;
	
	private int end; 
    
	public IPAddressAndStatusGetter(Handler handler, Context context){
		this.context = context;
		mHandler = handler;
		// The base URL is resolved once, here, from the context, so a task object always queries
		// the address that was current when it was built.
		url = NetworkInfoFinder.getWebBaseUrl(context) + "/cgi-bin/webproc?getpage=html/index.html&var:language=en_us&var:menu=home&var:page=Hom_status";
		
	}
	
	
	@Override
	protected Long doInBackground(Boolean... params) {
		Log.d(TAG, "IPAddressAndStatusGetter -> doInBackground");
		// A single Message is obtained, and each exit path below fills it and sends it once.
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		
		
		String resStr = HttpHelper.getHtmlString(url);
		
		if (resStr == null) { // request failed, report it as refused
			b.putString("IPAddressAndStatusGetterResult", "refused");
			msg.setData(b);
			mHandler.sendMessage(msg);
		} else { // if we have a valid response continue.
			// Any occurrence of "toomany" anywhere in the page is treated as the device rejecting
			// the request.
			if(!resStr.contains("toomany")){
				Scanner statusScanner = new Scanner(resStr);
				end 		= 0;
				start 		= 0;
				line		= "";
				
				String ipAddress 		 = "--";
				String vendor 			= "--";
				String serialNumber 	= "--";
				String hardwareVersion 	= "--";
				String upTime 			= "--";
				String ConnectionStatus = "Disconnected";
				
				
				boolean foundConnectedRoute = false;
				
				while (statusScanner.hasNextLine()){
					line = statusScanner.nextLine();
					if (StringUtils.isBlank(line))
						continue;
					// This needs the exact spacing of two tabs before the equals sign; the value
					// is the text between the first and last double quote, e.g. `"Acme"` gives
					// Acme.
					if(line.contains("var G_Manufacturer \t\t=")){
						Log.d(TAG, "SCANNER >> " + line);
						start 		= line.indexOf("\"");
						end 		= line.lastIndexOf("\"");
						vendor 		= line.substring(start + 1, end);
						Log.d(TAG, "SCANNER >> " + vendor);
						continue;
					}
					// Both spellings of the variable name are accepted.
					if(line.contains("var G_SerialNumber") || line.contains("var G_SerialNumver")){
						Log.d(TAG, "SCANNER >> " + line);
						start 		 = line.indexOf("\"");
						end 		 = line.lastIndexOf("\"");
						serialNumber = line.substring(start + 1, end);
						Log.d(TAG, "SCANNER >> " + serialNumber);
						continue;
					}
					if(line.contains("var G_HarewareVersion")){
						Log.d(TAG, "SCANNER >> " + line);
						start 			= line.indexOf("\"");
						end 			= line.lastIndexOf("\"");
						hardwareVersion = line.substring(start + 1, end);
						Log.d(TAG, "SCANNER >> " + hardwareVersion);
						continue;
					}
					if(line.contains("var G_UpTime")){
						Log.d(TAG, "SCANNER >> " + line);
						start 	= line.indexOf("\"");
						end 	= line.lastIndexOf("\"");
						upTime 	= line.substring(start + 1, end);
						Log.d(TAG, "SCANNER >> " + upTime);
						continue;
					}
					// Only the WAN entry marked Connected counts, and the IP is read from the
					// first G_WANConn[m][6] line that follows it.
					if(line.contains("G_WANConn[m][3] = \"Connected\";")){
						foundConnectedRoute = true;
						ConnectionStatus = "Connected";
						continue;
					}
					if(foundConnectedRoute && line.contains("G_WANConn[m][6]")){
						
						Log.d(TAG, "SCANNER >> " + line);
						start 		= line.indexOf("\"");
						end 		= line.lastIndexOf("\"");
						ipAddress 	= line.substring(start + 1, end);
						Log.d(TAG, "SCANNER >> " + ipAddress);
						// The scan stops here, so any vendor, serial, hardware or uptime line
						// after the IP line is not read and keeps "--".
						break;
					}
				}
				
				statusScanner.close();
				
				//check if router is WLR-3100, if it is we need one more HTTP GET to retrieve the IP Address
				if(resStr.contains("WLR-3100")){
					
					url3100 = NetworkInfoFinder.getWebBaseUrl(context) +  "/cgi-bin/webproc?getpage=html/index.html&var:menu=home&var:page=Home_ipv4stat";
					String resStr3100 = HttpHelper.getHtmlString(url3100);
					
					if (resStr3100 == null) { // request failed, report it as refused
						b.putString("IPAddressAndStatusGetterResult", "refused");
						msg.setData(b);
						mHandler.sendMessage(msg);
						// A failed second request discards the values already parsed from the
						// first page and reports only "refused".
						return null;
					} else { // if we have a valid response continue.
						if(!resStr3100.contains("toomany")){
							Scanner statusScanner3100 = new Scanner(resStr3100);
							end 	= 0;
							start 	= 0;
							line 	= "";
							while (statusScanner3100.hasNextLine()){
								line = statusScanner3100.nextLine();

								if (StringUtils.isBlank(line)) {
									continue;
								}
								// foundConnectedRoute may already be true from the first page, so
								// the first "//ip addr" line here can be taken even without a
								// quoted "Connected" line on this page.
								if(line.contains("\"Connected\"")){
									foundConnectedRoute = true;
									ConnectionStatus = "Connected";
									continue;
								}
								if(foundConnectedRoute && line.contains("//ip addr")){
									Log.d(TAG, "SCANNER >> " + line);
									start 		= line.indexOf("\"");
									end 		= line.lastIndexOf("\"");
									ipAddress 	= line.substring(start + 1, end);
									Log.d(TAG, "SCANNER >> " + ipAddress);
									break;

								}
							}
							statusScanner3100.close();
						}else{ // too many requests
							b.putString("IPAddressAndStatusGetterResult", "html/toomany.htm");
							msg.setData(b);
							mHandler.sendMessage(msg);
							return null;
						}
					}
				}
				
				// convert to json			
				String jsonStr = new StringBuilder()
				.append("{\n" )
				.append("\"IPAddressAndStatusGetterResult\"=\"OK\",\n")
				.append("\"Vendor\"=\"" + vendor + "\",\n" )
				.append("\"SerialNumber\"=\"" + serialNumber + "\",\n" )
				.append("\"HardwareVersion\"=\"" + hardwareVersion + "\",\n" )
				.append("\"UpTime\"=\"" + upTime + "\",\n" )
				.append("\"IPAddress\"=\"" + ipAddress + "\",\n" )
				.append("\"ConnectionStatus\"=\"" + ConnectionStatus + "\"\n" )
				.append("}")
				.toString();
							
				// The OK marker is inside the text itself, and the Bundle carries only
				// RESPONSEBODY on success.
				b.putString("RESPONSEBODY", jsonStr);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}else{ // too many requests
				b.putString("IPAddressAndStatusGetterResult", "html/toomany.htm");
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}

		Log.d(TAG, "IPAddressAndStatusGetter -> doInBackground COMPLETED!");
		// The result is always null, so callers rely on the handler message and not on
		// onPostExecute.
		return null;
	}

}
