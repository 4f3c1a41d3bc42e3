package com.belroria.utils;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
	private final String TAG = "MyWebViewClient ->";
	private String password;
	
	public MyWebViewClient(String pw) {
		password = pw;
	}
	
	/**
	 * This runs after every page load, including pages reached after logging in, so the fill and
	 * the click repeat each time. Backslashes are escaped before quotes so the backslashes added
	 * later are not doubled again. A null password becomes the text null.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		// This method will be executed each time a page finished loading 
		Log.e(TAG, "PAGE HAS FINISHED !!!!!!!!!");
		
		// Escape the password for a single-quoted JavaScript string
		String escapedPassword = String.valueOf(password)
				.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		
		// Using helper to retrieve the webpage's password field by id
		view.loadUrl("javascript:(function(){" +
				"document.getElementById('Password').value='" + escapedPassword + "';" +
				"})()");
		// The fill is queued before the click below, so the form submits with the password already
		// set.
		Log.e(TAG, "PASSWORD FILLED");
		
		// Using helper to retrieve the webpage's login button field by id
		view.loadUrl("javascript:(function(){" +
				"document.getElementById('LoginButton').click();" +
				"})()");
		Log.e(TAG, "LoginButton CLICKED");
	}
	
}
