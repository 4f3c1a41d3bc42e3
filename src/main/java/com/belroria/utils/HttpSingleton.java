package com.belroria.utils;

import com.belroria.Config;
import android.util.Log;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * A singleton of HttpClient to be used in all the connections. It's needed to
 * ensure that only one 'session' is always opened with the server. Using this
 * singleton allows all calls to share the same 'session', only assigning the
 * required URL to each call.
 *
 */
public class HttpSingleton {
	private final static String TAG = "HttpSingleton -->";
	private static HttpClient instance = null;
	
	/**
	 * Builds the client on the first call and returns that same client until destroyHttpClient()
	 * clears it, so cookies and credentials carry over between calls.
	 */
	public static HttpClient getInstance() {
		if (instance == null) {
			// Instantiate only on the first call
			instance = new DefaultHttpClient() {
				@Override
				protected HttpParams createHttpParams() {
					// Modified default values of original
					HttpParams params = super.createHttpParams();
					
				    // With Expect: 100-continue, a POST sends its headers first and waits for the
				    // server's go-ahead before sending the body.
				    HttpProtocolParams.setUseExpectContinue(params, true);
					// Support circular redirects
					params.setParameter("http.protocol.allow-circular-redirects", true);
					params.setParameter("http.protocol.handle-redirects", true);

					// Connection and Socket methods timeout in 30 seconds
					HttpConnectionParams.setConnectionTimeout(params, Config.TIMEOUT_CONNECTION);
					// Both values are in milliseconds: 30000 = 30 s to connect, and 30 s of
					// silence while waiting for data.
					HttpConnectionParams.setSoTimeout(params, Config.TIMEOUT_SOCKET);

					return params;
				}
				
				@Override
				protected CookieStore createCookieStore() {
					// Each new client gets its own empty cookie store, so a destroyed session's
					// cookies are never reused.
					return new BasicCookieStore();
				}
			};
		} else {
			Log.d(TAG, TAG + " instance reused");
		}
		
		return instance;
	}
	
	/**
	 * Clears credentials and cookies, then shuts down the connections; nulling the field makes the
	 * next getInstance() start a fresh session.
	 */
	public static void destroyHttpClient() {
		if ( instance == null) {
			Log.d(TAG, "HttpSingleton is NULL");
		} else {
			try {
				((AbstractHttpClient) instance).getCredentialsProvider().clear();
				((AbstractHttpClient) instance).getCookieStore().clear();
			} catch (Exception e) {
				Log.e(TAG, "Exception in HttpSingleton");
				e.printStackTrace();
			}
			
			Log.d(TAG, TAG + " instance destroyed");
			
			// Runs even when clearing failed, because the catch above does not return.
			instance.getConnectionManager().shutdown();
			instance = null;
		}
	}
}
