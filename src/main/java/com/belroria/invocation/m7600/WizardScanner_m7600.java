/*
 * Makes three requests in order, each needing the previous one: the wizard page gives the session
 * key, the start request carries that key with the wizard page as Referer, and the result page is
 * parsed. Each failure ends the task with a single message under "WizardScannerResult"; success
 * sends the parsed values under "RESPONSEBODY". One Message and one Bundle serve every branch, and
 * each path sends exactly once; any exception becomes "ERROR".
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
import com.belroria.utils.HttpSingleton;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;

import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Asks the WLM-7600 to scan for the WAN connection: reads the session key from the wizard page,
 * starts the scan and parses the G_ variables of the ISP selection page into one string for the
 * handler.
 */
public class WizardScanner_m7600 extends AsyncTask<Boolean, Integer, Long> {

	private static final String LOG_PREFIX = WizardScanner_m7600.class.getSimpleName() + " -> ";

	private Handler mHandler;
	private String mUrl1;
	private String mUrl2;
	private String mUrl3;

	/**
	 * @param handler The handler to give feedback
	 */
	public WizardScanner_m7600(Handler handler, Context context) {
		// Fails at construction instead of later on the background thread.
		if (handler == null) {
			throw new IllegalArgumentException("'handler' parameter must not be null");
		}
		mHandler = handler;

		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		mUrl1 = webBaseUrl + Config.PATH_M7600_WIZARD_SCANNER_STEP_1;
		mUrl2 = webBaseUrl + Config.PATH_M7600_WIZARD_SCANNER_STEP_2;
		mUrl3 = webBaseUrl + Config.PATH_M7600_WIZARD_SCANNER_STEP_3;
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		final Message msg = mHandler.obtainMessage();
		final Bundle basket = new Bundle();
		try {
			// 1. session key from the wizard page
			String resStr = HttpHelper.getHtmlString(mUrl1);
			// Unlike the start request, a blank page here counts as refused too.
			if (StringUtils.isBlank(resStr)) {
				basket.putString("WizardScannerResult", "refused");
				msg.setData(basket);
				mHandler.sendMessage(msg);
				return null;
			}
			if (resStr.contains("toomany")) {
				basket.putString("WizardScannerResult", "html/toomany.htm");
				msg.setData(basket);
				mHandler.sendMessage(msg);
				return null;
			}
			String sessionKey = "";
			Scanner s = new Scanner(resStr);
			while (s.hasNextLine()) {
				String line = s.nextLine();
				// The last matching line wins. For loc += '&sessionKey=123' the quotes give
				// &sessionKey=123 and the replace leaves 123.
				if (line.contains("loc += '&sessionKey=")) {
					int start = line.indexOf("'");
					int end = line.lastIndexOf("'");
					sessionKey = line.substring(start + 1, end).replace("&sessionKey=", "");
				}
			}
			s.close();
			// Without a key the start request cannot be built.
			if (StringUtils.isBlank(sessionKey)) {
				Log.e(LOG_PREFIX + "sessionKey is blank, error in reading...");
				basket.putString("WizardScannerResult", "ERROR");
				msg.setData(basket);
				mHandler.sendMessage(msg);
				return null;
			}

			// 2. start the scan
			Log.d(LOG_PREFIX + "URL=" + mUrl2);
			// The key is appended straight onto mUrl2, with no separator and no encoding.
			HttpGet request = new HttpGet(mUrl2 + sessionKey);
			request.addHeader("Referer", mUrl1);
			HttpResponse res = HttpSingleton.getInstance().execute(request);
			// The start response is only checked for refused or too-many; its content is not
			// parsed.
			resStr = (res != null) ? EntityUtils.toString(res.getEntity()) : null;
			if (resStr == null) {
				basket.putString("WizardScannerResult", "refused");
				msg.setData(basket);
				mHandler.sendMessage(msg);
				return null;
			}
			if (resStr.contains("toomany")) {
				basket.putString("WizardScannerResult", "html/toomany.htm");
				msg.setData(basket);
				mHandler.sendMessage(msg);
				return null;
			}

			// 3. scan result
			resStr = HttpHelper.getHtmlString(mUrl3);
			// The whole page is logged only in debug builds.
			if (Log.isDebug()) {
				Log.d(LOG_PREFIX + String.format("Received GET [%s]:\n%s", mUrl3, resStr));
			}
			if (StringUtils.isBlank(resStr)) {
				basket.putString("WizardScannerResult", "refused");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			} else if (resStr.contains("toomany")) {
				basket.putString("WizardScannerResult", "html/toomany.htm");
				msg.setData(basket);
				mHandler.sendMessage(msg);
			} else {
				String G_ScannStatus = null;
				String G_Encapsulation = null;
				String G_FoundPVC = null;
				String G_FoundLinkType = null;
				String G_Error = null;
				String G_Error_Msg = null;

				// each value sits between the first and last single quote of its line
				Scanner scanner = new Scanner(resStr);
				while (scanner.hasNextLine()) {
					String line = scanner.nextLine();
					if (StringUtils.isBlank(line)) {
						continue;
					}
					String value = null;
					try {
						// With no quote both indexes are -1 and substring(0, -1) throws, so the
						// line is skipped; with a single quote both indexes match and the value is
						// the empty string.
						value = line.substring(line.indexOf("'") + 1, line.lastIndexOf("'"));
					} catch (IndexOutOfBoundsException e) {
						// no quoted value on this line
					}
					if (value == null) {
						continue;
					}

					if (line.contains("var G_ScannStatus")) {
						G_ScannStatus = value;
					} else if (line.contains("var G_Encapsulation")) {
						G_Encapsulation = value;
					} else if (line.contains("G_FoundPVC")) {
						G_FoundPVC = value;
					} else if (line.contains("G_FoundLinkType")) {
						G_FoundLinkType = value;
					} else if (line.contains("G_Error") && !line.contains("G_Error_Msg")) {
						G_Error = value;
					} else if (line.contains("G_Error_Msg")) {
						G_Error_Msg = value;
					}
				}
				scanner.close();

				// Each value is inserted as read, without escaping, and a variable not found in
				// the page appears as the text null.
				String jsonStr = "{\n"
						+ "\"WizardUtilityResult\"=\"OK\",\n"
						+ "\"G_ScannStatus\"=\"" + G_ScannStatus + "\",\n"
						+ "\"G_Encapsulation\"=\"" + G_Encapsulation + "\",\n"
						+ "\"G_FoundPVC\"=\"" + G_FoundPVC + "\",\n"
						+ "\"G_FoundLinkType\"=\"" + G_FoundLinkType + "\",\n"
						+ "\"G_Error\"=\"" + G_Error + "\",\n"
						+ "\"G_Error_Msg\"=\"" + G_Error_Msg + "\"\n"
						+ "}";

				basket.putString("RESPONSEBODY", jsonStr);
				msg.setData(basket);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.e(e);
			basket.putString("WizardScannerResult", "ERROR");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}
		return null;
	}
}
