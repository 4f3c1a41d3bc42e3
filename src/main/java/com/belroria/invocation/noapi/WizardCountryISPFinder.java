/*
 * Downloads the router's Country_ISP.js script as a background task and passes its text to a
 * handler. The constructor picks the URL once from the "ModelName" preference. It uses a direct
 * path for the model where Utils.isWlm3600 is true and a webproc getpage request otherwise.
 * doInBackground fetches the script with HttpHelper.getHtmlString and sends exactly one Message.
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

import org.apache.http.client.methods.HttpPost;

public class WizardCountryISPFinder extends AsyncTask<Boolean, Integer, Long> {

	private Handler mHandler;
	private Context context;
	/**
	 * Holds a relative path until the constructor turns it into a full URL, which the task then
	 * uses.
	 */
	private String url = "/html/js/Country_ISP.js";
    private boolean mIsWlm3600;
	private final String TAG = "WizardCountryISPFinder ->";
	
	public WizardCountryISPFinder(android.os.Handler handler, Context context) {
		this.context = context;
		mHandler = handler;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        mIsWlm3600 = Utils.isWlm3600(sp.getString("ModelName", ""));
        if (mIsWlm3600) {
            url = NetworkInfoFinder.getWebBaseUrl(context)+url;
        } else {
            url = NetworkInfoFinder.getWebBaseUrl(context)+"/cgi-bin/webproc?getpage=html/page/Country_ISP.js";
        }
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		Log.d(TAG, "WizardCountryISPFinder -> doInBackground");
		Message msg = mHandler.obtainMessage();
  		Bundle basket = new Bundle();
	    final HttpPost httppost = new HttpPost(url);
	    final String resStr = HttpHelper.getHtmlString(url);
	    // Failures go under the key "WizardCountryISPFinderResult" and the script text under
	    // "RESPONSEBODY", so the handler must check both keys.
	    if (resStr == null) {
                basket.putString("WizardCountryISPFinderResult", "refused");
                msg.setData(basket);
                mHandler.sendMessage(msg);
        } else if(resStr.contains("toomany")) {
    		basket.putString("WizardCountryISPFinderResult", "html/toomany.htm");
    	    msg.setData(basket);
    	    mHandler.sendMessage(msg);
    	}
    	else{
            basket.putString("RESPONSEBODY", resStr);
            msg.setData(basket);
            mHandler.sendMessage(msg);
    	}
	    
	    Log.d(TAG, "WizardCountryISPFinder -> doInBackground COMPLETED!");
		// The Boolean parameters are never read, and the result is always null.
		return null;
	}

}
