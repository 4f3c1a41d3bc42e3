/*
 * Fetches one page with a single GET and reports it in exactly one message: a null answer as
 * "refused", a body containing "toomany" as the too-many page, and any other body unchanged. The
 * Boolean params are not read.
 */
package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Config;
import com.belroria.Log;
import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;

/**
 * Downloads the ISP list of the WLM-7600. The raw body goes to mHandler under "RESPONSEBODY";
 * failures go under "WizardCountryISPFinderResult" instead.
 */
public class WizardCountryISPFinder_m7600 extends AsyncTask<Boolean, Integer, Long> {

	private static final String LOG_PREFIX = WizardCountryISPFinder_m7600.class.getSimpleName() + " -> ";

	private Handler mHandler;
	private String mUrl;

	public WizardCountryISPFinder_m7600(Handler handler, Context context) {
		mHandler = handler;
		mUrl = NetworkInfoFinder.getWebBaseUrl(context) + Config.PATH_M7600_WIZARD_COUNTRY_ISP;
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		Log.d(LOG_PREFIX + "doInBackground");
		// One message is prepared up front and sent by whichever branch is taken.
		Message msg = mHandler.obtainMessage();
		Bundle basket = new Bundle();

		String resStr = HttpHelper.getHtmlString(mUrl);
		// Every failure inside HttpHelper that yields null is reported as refused, with no finer
		// cause.
		if (resStr == null) {
			basket.putString("WizardCountryISPFinderResult", "refused");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} else if (resStr.contains("toomany")) {
			basket.putString("WizardCountryISPFinderResult", "html/toomany.htm");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} else {
			basket.putString("RESPONSEBODY", resStr);
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}

		Log.d(LOG_PREFIX + "doInBackground COMPLETED!");
		return null;
	}

}
