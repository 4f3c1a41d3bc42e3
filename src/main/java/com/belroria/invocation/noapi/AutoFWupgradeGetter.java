/*
 * Reads, on its own thread, whether the router's automatic firmware upgrade is on, plus the model
 * name and current firmware version. It posts one Bundle to the Handler under
 * GetAutoFWupgradeStatusResult. run fetches the firmware page first, and only if a known upgrade
 * flag is found does it fetch the status page and scan it for model and version. A null first page
 * gives "ERROR", a "toomany" body gives the html/toomany.htm path, and an unrecognised flag gives
 * "ERROR" with no second request. The final result is "OK" only when model, model version and
 * firmware version were all parsed.
 */
package com.belroria.invocation.noapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;

import java.util.Scanner;

public class AutoFWupgradeGetter extends Thread {

	private final String TAG = "AutoFWupgradeGetter ->";
	Handler mHandler;
	String mUrl1, mUrl2;

	public AutoFWupgradeGetter(Handler mHandler, Context context) {
		this.mHandler = mHandler;

		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		mUrl1 = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_firmware";
		mUrl2 = webBaseUrl
				+ "/cgi-bin/webproc?getpage=html/index.html&var:language=en_us&var:menu=home&var:page=Hom_status";
	}

	@Override
	public void run() {
		Bundle basket = new Bundle();

		Log.d(TAG, mUrl1);
		String resStr = HttpHelper.getHtmlString(mUrl1);

		if (resStr == null) {
			basket.putString("GetAutoFWupgradeStatusResult", "ERROR");
			Message msg = mHandler.obtainMessage();
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} else if (resStr.contains("toomany")) {
			basket.putString("GetAutoFWupgradeStatusResult",
					"html/toomany.htm");
			Message msg = mHandler.obtainMessage();
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} else {
			// Set early so the AutoFWUpgrade boolean travels with it, and rewritten once the
			// second page is parsed. The G_AutoUpg forms are tested before the G_AutoUpdate forms,
			// so a page carrying both is decided by G_AutoUpg.
			basket.putString("GetAutoFWupgradeStatusResult", "OK");
			if (resStr.contains("var G_AutoUpg = \"1\"")) {
				basket.putBoolean("AutoFWUpgrade", true);
			} else if (resStr.contains("var G_AutoUpg = \"0\"")) {
				basket.putBoolean("AutoFWUpgrade", false);
			} else if (resStr.contains("var G_AutoUpdate = \"1\"")) {
				basket.putBoolean("AutoFWUpgrade", true);
			} else if (resStr.contains("var G_AutoUpdate = \"0\"")) {
				basket.putBoolean("AutoFWUpgrade", false);
			} else {
				basket.putString("GetAutoFWupgradeStatusResult", "ERROR");
				Log.e(TAG,
						"It is not possible to read the status of AutoFWupgrade!");
				Message msg = mHandler.obtainMessage();
				msg.setData(basket);
				mHandler.sendMessage(msg);
				return;
			}

			Log.d(TAG, "MakeRequest - reading current fw version from\n" + mUrl2);

			Scanner sc;
			String modelVersion = null;
			String fwVersion = null;
			String model = null;

			int start, end;
			String line;

			//GET response
			String resStr2 = HttpHelper.getHtmlString(mUrl2);
			
			// read model name and firmware version from the status page
			if (!StringUtils.isBlank(resStr2)) {
				sc = new Scanner(resStr2);

				while (sc.hasNextLine()) {
					line = sc.nextLine();

					if (StringUtils.isBlank(line))
						continue;

					if (line.contains("var G_ModelName")) {
						// Model and version are split at the first backslash, or at the first
						// slash if there is none, and the version starts two characters past that
						// point: for "X\/v2" the model is "X" and the version "v2".
						if (!line.contains("WLR-3100")) {
							start = line.indexOf("\"");
							end = line.indexOf("\\");
							if (end < 0)
								end = line.indexOf("/");
							if (end < 0)
								continue;

							model = line.substring(start + 1, end);

							start = end;
							end = line.lastIndexOf("\"");

							modelVersion = line.substring(start + 2, end);
						} else {
							// For this model the name is cut from the start of the literal itself
							// up to the first slash, and the version begins right after that
							// slash.
							start = line.indexOf("WLR-3100");
							end = line.indexOf("/");
							if (end < 0)
								continue;

							model = line.substring(start, end);

							start = end;
							end = line.lastIndexOf("\"");

							modelVersion = line.substring(start + 1, end);
						}
						Log.d(TAG, "SCANNER >> " + model + modelVersion);
					}
					if (line.contains("var G_SoftwareVersion")) {
						start = line.indexOf("\"");
						end = line.lastIndexOf("\"");

						fwVersion = line.substring(start + 1, end);
						Log.d(TAG, "SCANNER >> " + fwVersion);
						// The scan stops at the first firmware-version line, so a G_ModelName line
						// appearing after it is never read, and the result then becomes ERROR.
						break;
					} else if (line.contains("var G_ModemFirmwareVersion")) {
						start = line.indexOf("\"");
						end = line.lastIndexOf("\"");

						fwVersion = line.substring(start + 1, end);
						Log.d(TAG, "SCANNER >> " + fwVersion);
						break;
					}

				}
			}

			if (fwVersion == null || model == null || modelVersion == null) {
				Log.e(TAG, "It is not possible to read the currentFW!");
				basket.putString("GetAutoFWupgradeStatusResult", "ERROR");
			} else {
				basket.putString("GetAutoFWupgradeStatusResult", "OK");
				basket.putString("ModelName", model+modelVersion);
				basket.putString("FirmwareVersion", "" + fwVersion);
			}

			Message msg = mHandler.obtainMessage();
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}
	}
}
