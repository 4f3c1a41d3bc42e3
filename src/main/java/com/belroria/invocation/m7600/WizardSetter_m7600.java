package com.belroria.invocation.m7600;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Config;
import com.belroria.Log;
import com.belroria.ui.model.IspConfig;
import com.belroria.utils.HttpSingleton;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;

import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Stores the wizard's WAN connection on the WLM-7600: reads the session key from the ISP
 * selection page and sends the wizard save action with it.
 * params: country, ISP, VPI, VCI, encapsulation and, for PPPoE/PPPoA, username and password.
 */
public class WizardSetter_m7600 extends AsyncTask<String, Integer, Long> {

	private static final String LOG_PREFIX = WizardSetter_m7600.class.getSimpleName() + " -> ";

	private Handler mHandler;
	private String mUrl1;
	private String mUrl2;
	private String mRefer;

	/**
	 * @param handler - a link to UI in order to inform when the request is completed.
	 * @param context - to find the router
	 */
	public WizardSetter_m7600(Handler handler, Context context) {
		mHandler = handler;
		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		mUrl1 = webBaseUrl + Config.PATH_M7600_WIZARD_SCANNER_STEP_3;
		mUrl2 = webBaseUrl + Config.PATH_M7600_WIZARD_SETTER;
		mRefer = webBaseUrl + Config.PATH_M7600_WIZARD_SCANNER_STEP_3;
	}

	@Override
	protected Long doInBackground(String... params) {
		Bundle basket = new Bundle();
		Message msg = mHandler.obtainMessage();

		try {
			String sessionKey = getSessionKey();
			if (StringUtils.isBlank(sessionKey)) {
				// It is not possible to continue...!
				basket.putString("WizardSetterResult", "ERROR");
				msg.setData(basket);
				mHandler.sendMessage(msg);
				return null;
			}

			HttpGet request = new HttpGet(mUrl2 + prepareUrlParams(params) + "&sessionKey=" + sessionKey);
			request.addHeader("Referer", mRefer);
			Log.d(LOG_PREFIX + "URL=" + mUrl2);
			Log.d(LOG_PREFIX + "Referer=" + mRefer);

			HttpResponse res = HttpSingleton.getInstance().execute(request);
			String resStr = (res != null) ? EntityUtils.toString(res.getEntity()) : null;

			if (resStr == null) {
				basket.putString("WizardSetterResult", "refused");
			} else if (resStr.contains("toomany")) {
				basket.putString("WizardSetterResult", "html/toomany.htm");
			} else {
				// the UI looks for "Changes saved" in the page
				basket.putString("RESPONSEBODY", resStr);
			}
		} catch (Exception e) {
			Log.e(e);
			basket.clear();
			basket.putString("WizardSetterResult", "ERROR");
		}
		msg.setData(basket);
		mHandler.sendMessage(msg);

		Log.d(LOG_PREFIX + "doInBackground COMPLETED!");
		return null;
	}

	/**
	 * Builds the query of the save action, without the session key.
	 *
	 * @param params country, ISP, VPI, VCI, encapsulation [, username, password]
	 */
	private String prepareUrlParams(String[] params) {
		IspConfig ispConfig = IspConfig.createAdsl(params[1], params[2], params[3], params[4]);

		String connType;
		if (ispConfig.isPPPoE()) connType = "PPPoE";
		else if (ispConfig.isPPPoA()) connType = "PPPoA";
		else if (ispConfig.isDHCP()) connType = "DHCP";
		else if (ispConfig.isBridge()) connType = "Bridge";
		else {
			connType = "";
			Log.e(LOG_PREFIX + "connection type not recognized: " + ispConfig.mEncap);
		}

		String encap;
		if (ispConfig.isVCMUX()) encap = "VCMUX";
		else if (ispConfig.isLLC()) encap = "LLC";
		else encap = "";

		String urlParams = "?action=savapply" +
				"&country=" + Uri.encode(params[0]) +
				"&isp=" + Uri.encode(ispConfig.mIsp) +
				"&vpi=" + Uri.encode(ispConfig.mVpi) +
				"&vci=" + Uri.encode(ispConfig.mVci) +
				"&connType=" + connType +
				"&encap=" + encap;

		// credentials only in the 7-parameter form (PPPoE/PPPoA)
		if (params.length == 7) {
			urlParams += "&username=" + Uri.encode(params[5]) +
					"&password=" + Uri.encode(params[6]);
		}

		Log.d(LOG_PREFIX + "country=" + params[0] + " isp=" + ispConfig.mIsp + " vpi=" + ispConfig.mVpi
				+ " vci=" + ispConfig.mVci + " connType=" + connType + " encap=" + encap);
		return urlParams;
	}

	/**
	 * Gets the session key from the ISP selection page.
	 *
	 * @return session key as string, "" when not found.
	 */
	private String getSessionKey() throws Exception {
		String sessionKey = "";
		HttpGet request = new HttpGet(mUrl1);
		HttpResponse res = HttpSingleton.getInstance().execute(request);
		String resStr = (res != null) ? EntityUtils.toString(res.getEntity()) : null;
		if (!StringUtils.isBlank(resStr)) {
			Scanner s = new Scanner(resStr);
			while (s.hasNextLine()) {
				String line = s.nextLine();
				if (line.contains("loc += '&sessionKey=")) {
					int start = line.indexOf("'");
					int end = line.lastIndexOf("'");
					sessionKey = line.substring(start + 1, end).replace("&sessionKey=", "");
				}
			}
			s.close();
		}
		return sessionKey;
	}

}
