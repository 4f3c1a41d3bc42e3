/*
 * Fetches the router's WAN summary page on a background thread, scrapes quoted values out of its
 * script lines, and posts the outcome to the given Handler as one Bundle message. The whole
 * response is scanned three times: once to collect every connection configuration, once to find
 * the default router value, and once to use that value to locate the connection status. On success
 * the message carries a brace-wrapped key="value" text under "RESPONSEBODY". A failed request or a
 * page containing "toomany" sends a "WANStatusReaderResult" marker instead. The task's Long result
 * is null; the message carries the data.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class WizardWANStatusReader extends AsyncTask<Boolean,Integer,Long>{
	
	private Context context;
	private Handler mHandler;
	private String url;
	/**
	 * Scratch state shared by all three scanning passes, reset before each pass that reads it.
	 */
	private String line;
	private int start;
	private int end;
	private final String TAG = "WANStatusReader ->";

	public WizardWANStatusReader(Handler handler, Context context) {
		this.context = context;
		mHandler = handler;
		// The page address is fixed at construction, so a later change of the base URL does not
		// affect a task already built.
		url = NetworkInfoFinder.getWebBaseUrl(context) 
				+ "/cgi-bin/webproc?getpage=html/index.html&var:menu=basic&var:page=Bas_wansum";
		
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		
		Log.d(TAG,"WANStatusReader -> doInBackground");
		Message msg = mHandler.obtainMessage();
		Bundle basket = new Bundle();

		// A null body is treated as a refused connection and reported as "refused".
		String resStr = HttpHelper.getHtmlString(url);
		
		if(resStr == null){
			basket.putString("WANStatusReaderResult", "refused");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}else{
			// A page mentioning "toomany" gets the marker "html/toomany.htm" in place of any
			// scraped data.
			if ( !resStr.contains("toomany") ){
			
				Scanner listScanner = new Scanner(resStr);
				end = 0;
				start = 0;
				line = "";
				List<String> wanConfigurations = new ArrayList<String>();
				while ( listScanner.hasNextLine() ) { 
					
					line = listScanner.nextLine();
					if (StringUtils.isBlank(line))
						continue;
					if( line.contains("G_WANConn[m][0]") ){
						Log.d(TAG,"SCANNER >> "+line);
						// The value is whatever lies between the first and last double quote, so a
						// line ending in "abc"; yields abc.
						start = line.indexOf("\"");
						end = line.lastIndexOf("\"");
						String config = line.substring(start+1, end);
						wanConfigurations.add(config);
						Log.d(TAG,"SCANNER >> "+config);
					}
				}// END WHILE
				listScanner.close();
				
				
				Scanner statusScanner = new Scanner(resStr);
				end = 0;
				start = 0;
				line = "";
				String G_DefaultRouter = null;
				String ConnectionStatus = null;
				while ( statusScanner.hasNextLine() ) { 
					
					line = statusScanner.nextLine();
					if (StringUtils.isBlank(line))
						continue;
					if (StringUtils.isBlank(line))
						continue;
					if( line.contains("var G_DefaultRouter") ){
						Log.d(TAG,"SCANNER >> "+line);
						start = line.indexOf("\"");
						end = line.lastIndexOf("\"");
						G_DefaultRouter = line.substring(start+1, end);
						Log.d(TAG,"SCANNER >> "+G_DefaultRouter);
						// Only the first matching line counts.
						break;
					}
					
				}// END WHILE
				statusScanner.close();
				
				// With no default router, the status lookup is skipped and ConnectionStatus stays
				// null, which string concatenation writes as "null".
				if ( StringUtils.isBlank(G_DefaultRouter) ){
					
					//Do nothing and go directly to the following section
					
				}else{
					
					Scanner scanner2 = new Scanner(resStr);
					
					while ( scanner2.hasNextLine() ) { 
						
						line = scanner2.nextLine();
						if (StringUtils.isBlank(line))
							continue;
						
						// The first non-blank line containing the router value anchors the status
						// lookup.
						if( line.contains(G_DefaultRouter) ){
							//The status is the third line after the default router
							try{
								scanner2.nextLine();
								scanner2.nextLine();
								line = scanner2.nextLine();
								Log.d(TAG,"SCANNER >> "+line);
								start = line.indexOf("\"");
								end = line.lastIndexOf("\"");
								ConnectionStatus = line.substring(start+1, end);
								Log.d(TAG,"SCANNER >> "+ConnectionStatus);
							}catch( Exception e ){
								e.printStackTrace();
								ConnectionStatus = "Disconnected";
							}
							break;
						}
						
					}// END WHILE
					scanner2.close();
					
				}//END ELSE OF IF ( StringUtils.isBlank(G_DefaultRouter) )
				
				int numberOfConfigurations = wanConfigurations.size();
				
				// The pairs use '=' between quoted keys and values, and one ConfigurationN entry
				// per collected configuration follows NumberOfConfigurations, numbered from 0.
				String jsonStr = "{\n" +
						"\"WANStatusReaderResult\"=\"OK\",\n" +
						"\"G_DefaultRouter\"=\""+G_DefaultRouter+"\",\n" +
						"\"ConnectionStatus\"=\""+ConnectionStatus+"\",\n" +
						"\"NumberOfConfigurations\"=\""+numberOfConfigurations+"\"";
				
				for(int i=0; i<numberOfConfigurations; i++){
					
					jsonStr += ",\n\"Configuration"+i+"\"=\""+wanConfigurations.get(i)+"\"";
					
				}//END FOR
				
				jsonStr += "}";

				basket.putString("RESPONSEBODY", jsonStr);
				msg.setData(basket);
				mHandler.sendMessage(msg);
				
			}else{
				
				basket.putString("WANStatusReaderResult", "html/toomany.htm");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			}
		}
		
		Log.d(TAG,"WANStatusReader -> doInBackground COMPLETED!");
		return null;
	}


}//END CLASS
