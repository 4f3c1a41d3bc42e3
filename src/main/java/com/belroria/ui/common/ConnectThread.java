/*
 * Logs in to a router's web interface on a background thread and reports its model name,
 * description and firmware version to a Handler. run tries two plain web pages in turn through
 * connectNoApi, which sends a GET on the shared HttpSingleton client and scrapes the HTML of a 2xx
 * reply. If neither page yields a usable result, connectApi hands the login to an
 * HttpHandlerThread. A static field holds at most one instance: getInstance returns null while one
 * exists, so callers must call a release method before the next attempt. The scraped fields are
 * shared between connectNoApi and the parse methods.
 */
package com.belroria.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belroria.Config;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.utils.HttpSingleton;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ConnectThread extends Thread {

	private static final String TAG = ConnectThread.class.getSimpleName() + " -> "; 
	/**
	 * Set by getInstance and cleared only by the release methods; run never clears it, so a
	 * finished thread still blocks new instances.
	 */
	private static ConnectThread sInstance = null;
	
	private Context mContext;
	private String mHost;
	private String mUsername;
	private String mPassword;
	private Handler mHandler;
	
	private String mModelName;
	private String mModelDescription;
	private String mFwVersion;
	
	
	private ConnectThread(Context context,String hostStr, String usernameStr, String passwordStr, Handler connectionResultHandler) {
		mContext = context;
		mHost = hostStr;
		mUsername = usernameStr;
		mPassword = passwordStr;
		mHandler = connectionResultHandler;
	}
	
	
	/**
	 * The thread returned here is not started; the caller must start it.
	 */
	public static ConnectThread getInstance(Context context,String hostStr, String usernameStr, String passwordStr, Handler connectionResultHandler) {
		if (ConnectThread.sInstance == null) {
			ConnectThread.sInstance = new ConnectThread(context,hostStr,usernameStr,passwordStr,connectionResultHandler);
		}else{
			Log.d(TAG, TAG + " instance busy");
			return null;
		}

		return ConnectThread.sInstance;

	}

	public static void releaseIntanceAndConnection() {
		// Tears down the shared client through HttpSingleton, then frees the instance slot.
		HttpSingleton.destroyHttpClient();
		releaseInstance();
	}
	
	public static void releaseInstance() {
		ConnectThread.sInstance = null;
		Log.d(TAG, TAG + " instance and connection released");
	}

	
	@Override
	public void run() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
				// The first page's result is sent whenever it is non-null, even if no model name
				// was parsed; the /info.html result must also carry a non-blank model name before
				// it is sent.
				Bundle basket = connectNoApi("/cgi-bin/webproc?getpage=html/index.html&var:language=en_us&var:menu=home&var:page=Hom_status");
				if(basket != null) {
					msg.setData(basket);
					mHandler.sendMessage(msg);
				}else {
					basket = connectNoApi("/info.html");
					if(basket != null && !StringUtils.isBlank(mModelName)) {
						msg.setData(basket);
						mHandler.sendMessage(msg);
					}else {
						// On this path run sends nothing itself; the Handler is passed on to
						// HttpHandlerThread together with the Login action.
						connectApi();
					}
				}
			
		}
	}

	
	/**
	 * Sends the credentials as AdminUsername and AdminPassword arguments of a Login call to mHost
	 * on a new thread, and returns at once.
	 */
	private void connectApi(){
		Log.d(TAG,"ATTEMPTING CONNECT API");
		HashMap<String, String> requestArgs = new HashMap<String, String>();
		requestArgs.put("AdminUsername", mUsername);
		requestArgs.put("AdminPassword", mPassword);
		HttpHandlerThread thread = new HttpHandlerThread(mHost, "Login", requestArgs,mHandler);
		thread.start();
	}
	
	
	
	/**
	 * Returns a Bundle only for a 2xx reply. It returns null for any other status, for no response
	 * and for any exception, and that null is what makes run fall through to the next attempt.
	 */
	private Bundle connectNoApi(String method){
		String invocationUri = NetworkInfoFinder.getWebBaseUrl(mContext) + method;				
		
		Log.d(TAG,"ATTEMPTING CONNECT NO API: "+ invocationUri);
		Bundle result = null;
		try{
			HttpClient httpClient = HttpSingleton.getInstance();
			HttpGet request = new HttpGet(invocationUri);
			// Credentials are registered only when both are non-blank, scoped to the router IP and
			// the configured web port, on the client that every HttpSingleton caller shares; the
			// cast requires that client to be an AbstractHttpClient.
			if (!StringUtils.isBlank(mUsername) && !StringUtils.isBlank(mPassword)) {
				AuthScope scope = new AuthScope(NetworkInfoFinder.getRouterIP(mContext), Config.getWebPort());
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(mUsername, mPassword);
				((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(scope, creds);
			}

			
			HttpResponse httpResponse = httpClient.execute(request);
			
			if (httpResponse != null) {
				HttpEntity httpEntity = httpResponse.getEntity();
				String html = "";
				if (httpEntity != null) {
					// The body is read fully before the status check, and consumeContent releases
					// the entity so the shared client's connection can be reused.
					html = EntityUtils.toString(httpEntity);
					httpEntity.consumeContent();
				}
				int status = httpResponse.getStatusLine().getStatusCode();
				if (status >= 200 && status < 300) {
					
					result = new Bundle();
					
					// When the body refers to html/toomany.htm, that marker is returned under
					// RESPONSEBODY and no model fields are parsed or added.
					if(html.contains("html/toomany.htm")) {
						result.putString("RESPONSEBODY", "html/toomany.htm");
					}else {

						// The three fields copied into the Bundle below may be empty strings if no
						// parser matched.
						parseAndSetModelInfo(html);
					
						result.putString("RESPONSEBODY", "LOGIN_OK_NO_API");
						Log.d(TAG, "====================================");
						Log.d(TAG, "MODEL_DESCRIPTION = " + mModelDescription);
						Log.d(TAG, "MODEL_NAME = " + mModelName);
						Log.d(TAG, "FW_VERSION = " + mFwVersion);
						Log.d(TAG, "====================================");
	
						result.putString("ModelName", mModelName);
						result.putString("ModelDescription", mModelDescription);
						result.putString("FirmwareVersion", mFwVersion);
					}
				}
			} 
		}catch(Exception e){
			Log.e(TAG,e.getMessage(),e);
		}
		return result;
	}
	
	
	
	
	
	/**
	 * All three fields are cleared first so that no value from an earlier call survives. A page
	 * containing the marker string goes only to the 7600 parser. Any other page tries the default
	 * parser, then 4700 and then 3100, as long as any field is still blank.
	 */
	private void parseAndSetModelInfo(final String html) {
		mModelName = "";
		mModelDescription = "";
		mFwVersion = "";

		if(!StringUtils.isBlank(html)) {
		    try {
				final Document htmlDocument = Jsoup.parse(html, "");
				if(html.contains("WLM-7600")) {
					parseAndSetModelInfo_7600(htmlDocument);
				}else {
					parseAndSetModelInfo_default(htmlDocument);
					// Each fallback reassigns the fields it reads, so a value found by an earlier
					// parser can be replaced, even by "" when a pattern does not match.
					if(StringUtils.isBlank(mModelName) || StringUtils.isBlank(mModelDescription) || StringUtils.isBlank(mFwVersion)) {
						parseAndSetModelInfo_4700(htmlDocument);
					}
					if(StringUtils.isBlank(mModelName) || StringUtils.isBlank(mModelDescription) || StringUtils.isBlank(mFwVersion)) {
						parseAndSetModelInfo_3100(htmlDocument);
					}
				}
			} catch (Exception e) {
				Log.w(TAG,e.getMessage(),e);
			}
			
			if(!StringUtils.isBlank(mModelName)) {
				try {
					// Slashes and backslashes are removed from the model name, so "AB/C" becomes
					// "ABC".
					mModelName = mModelName.replace("/", "");
					mModelName = mModelName.replace("\\", "");
				}catch(Exception e) {

				}
			}
			
			if(!StringUtils.isBlank(mModelDescription)) {
				mModelDescription= mModelDescription.replace("Belroria Wireless", "Wi-Fi");
			}

			// When scraping found no description, Utils.isWlm4700 on the cleaned name decides
			// whether a fixed one is supplied.
			if(Utils.isWlm4700(mModelName) && StringUtils.isBlank(mModelDescription)) {
				mModelDescription= "VDSL2/ADSL Modem Router Wi-Fi AC750";
			}
		}
	}
	
	
	
	/**
	 * Reads the sixth script element (index 5); with fewer scripts, get throws, the exception is
	 * caught and nothing is set. The name and version come from G_ModelName and G_SoftwareVersion,
	 * and the description comes from the page title when it is non-blank.
	 */
	private void parseAndSetModelInfo_default(final Document htmlDocument) {
		if(htmlDocument != null) {
			final Elements javaScriptElements = htmlDocument.select("script");
			if(javaScriptElements != null && !javaScriptElements.isEmpty()) {
				Element javaScriptElement = null;
				try {
					javaScriptElement = javaScriptElements.get(5);
				}catch(Exception e) {
					//nothing to do here
				}
				if(javaScriptElement != null) {
					String javaScript = javaScriptElement.toString();
					if(!StringUtils.isBlank(javaScript)) {
						try {
							// Element.toString includes the script tag and its body. The pattern
							// needs whitespace before var and around '=', and the class [\"|']
							// accepts a double quote, a single quote or '|'. Group 1 is the
							// shortest text up to the next such character, so ' var G_ModelName =
							// "X1";' yields X1.
							mModelName = parseAndGetFromJavaScript(javaScript,Pattern.compile("\\s+?var\\s+?G_ModelName\\s+?=\\s+?[\"|'](.*?)[\"|']"));
						}catch(Exception e) {
							//nothing to do here
						}
						
						final String htmlTitle = htmlDocument.title();
						if(!StringUtils.isBlank(htmlTitle)) {
							mModelDescription = htmlTitle;
						}
						
						try {
							mFwVersion = parseAndGetFromJavaScript(javaScript,Pattern.compile("\\s+?var\\s+?G_SoftwareVersion\\s+?=\\s+?[\"|'](.*?)[\"|']"));
						}catch(Exception e) {
							//nothing to do here
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Uses the same script index as the default parser, but the description comes from
	 * G_ModelDescription rather than the title, so a page without that variable ends with an empty
	 * description.
	 */
	private void parseAndSetModelInfo_4700(final Document htmlDocument) {
		if(htmlDocument != null) {
			final Elements javaScriptElements = htmlDocument.select("script");
			if(javaScriptElements != null && !javaScriptElements.isEmpty()) {
				Element javaScriptElement = null;
				try {
					javaScriptElement = javaScriptElements.get(5);
				}catch(Exception e) {
					//nothing to do here
				}
				if(javaScriptElement != null) {
					String javaScript = javaScriptElement.toString();
					if(!StringUtils.isBlank(javaScript)) {
						
						try {
							mModelName = parseAndGetFromJavaScript(javaScript,Pattern.compile("\\s+?var\\s+?G_ModelName\\s+?=\\s+?[\"|'](.*?)[\"|']"));
						}catch(Exception e) {
							
						}
						
						try {
							mModelDescription = parseAndGetFromJavaScript(javaScript,Pattern.compile("\\s+?var\\s+?G_ModelDescription\\s+?=\\s+?[\"|'](.*?)[\"|']"));
						}catch(Exception e) {
							//nothing to do here
						}
						
						try {
							mFwVersion = parseAndGetFromJavaScript(javaScript,Pattern.compile("\\s+?var\\s+?G_SoftwareVersion\\s+?=\\s+?[\"|'](.*?)[\"|']"));
						}catch(Exception e) {
							//nothing to do here
						}
					}
				}
			}
		}
	}

	
	/**
	 * Uses the fourth script element (index 3) and its obj1Items variable. All the work sits in
	 * one try, so a failure part way through leaves the fields set up to that point.
	 */
	private void parseAndSetModelInfo_7600(final Document htmlDocument) {
		if(htmlDocument != null) {
			final Elements javaScriptElements = htmlDocument.select("script");
			if(javaScriptElements != null && !javaScriptElements.isEmpty()) {
				Element javaScriptElement = null;
				try {
					javaScriptElement = javaScriptElements.get(3);
				}catch(Exception e) {
					//nothing to do here
				}
				if(javaScriptElement != null) {
					String javaScript = javaScriptElement.toString();
					if(!StringUtils.isBlank(javaScript)) {
						try {
							
							String obj1Items = parseAndGetFromJavaScript(javaScript,Pattern.compile("\\s+?var\\s+?obj1Items\\s+?=\\s+?[\"|'](.*?)[\"|']"));
							
							// token 3 holds the model name, token 11 the firmware version
							StringTokenizer t = new StringTokenizer(obj1Items, "}-{");  
							int i = 0;
				            while ( t.hasMoreElements() ) {  
				                String token = t.nextToken();
				                
				                if(i == 3) {
				                	mModelName = token;
				                }
				                
				                if(i == 11) {
				                	mFwVersion = token;
				                	break;
				                }
				                
				                i++;
				            }

				            // Because '-' is a delimiter, a name stored as "WLM-..." arrives
				            // without its prefix, so the prefix is put back here; an empty name
				            // stays empty.
				            if(!StringUtils.isBlank(mModelName) && !mModelName.startsWith("WLM-")) {
				            	mModelName = "WLM-" + mModelName;
				            }
				             
				            mModelDescription = "Wi-Fi Modem Router X7 AC1600";
						}catch(Exception e) {
							//nothing to do here
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Works like the default parser but reads the eighth script element (index 7) and takes the
	 * version from G_ModemFirmwareVersion.
	 */
	private void parseAndSetModelInfo_3100(final Document htmlDocument) {
		if(htmlDocument != null) {
			final Elements javaScriptElements = htmlDocument.select("script");
			if(javaScriptElements != null && !javaScriptElements.isEmpty()) {
				Element javaScriptElement = null;
				try {
					javaScriptElement = javaScriptElements.get(7);
				}catch(Exception e) {
					//nothing to do here
				}
				if(javaScriptElement != null) {
					String javaScript = javaScriptElement.toString();
					if(!StringUtils.isBlank(javaScript)) {
						try {
							mModelName = parseAndGetFromJavaScript(javaScript,Pattern.compile("\\s+?var\\s+?G_ModelName\\s+?=\\s+?[\"|'](.*?)[\"|']"));
						}catch(Exception e) {
							//nothing to do here
						}
						
						final String htmlTitle = htmlDocument.title();
						if(!StringUtils.isBlank(htmlTitle)) {
							mModelDescription = htmlTitle;
						}
						
						try {
							mFwVersion = parseAndGetFromJavaScript(javaScript,Pattern.compile("\\s+?var\\s+?G_ModemFirmwareVersion\\s+?=\\s+?[\"|'](.*?)[\"|']"));
						}catch(Exception e) {
							//nothing to do here
						}
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Scans all matches and returns the first non-blank group 1. If every match is blank, the last
	 * one found is returned; with no match, a blank script or a null pattern, the result is "".
	 */
	private String parseAndGetFromJavaScript(final String javaScript, final Pattern p) throws IllegalStateException{
		String result = "";
		if(!StringUtils.isBlank(javaScript) && p != null) {
			Matcher m = p.matcher(javaScript);
			while(m.find()) {
				result = m.group(1);
				if(!StringUtils.isBlank(result)) {
					break;
				}
			}
		}
		
		return result;
	}
	
}
