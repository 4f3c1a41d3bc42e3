/*
 * Starts the device's automatic PVC search and reads back its status on a background thread. The
 * constructor builds the /cgi-bin/webproc URL and requires a non-null Handler. doInBackground
 * posts a form that sets AutoPVCSearch.Enable to 1 and pulls six G_ variables out of the returned
 * script text. It then sends one Message carrying either a RESPONSEBODY summary or a
 * WizardScannerResult of refused, html/toomany.htm or ERROR.
 */
package com.belroria.invocation.noapi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Log;
import com.belroria.utils.HttpHelper;
import com.belroria.utils.HttpSingleton;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class WizardScanner extends AsyncTask<Boolean, Integer, Long> {
	
	private static final String LOG_PREFIX = WizardScanner.class.getSimpleName() 
			+ " -> ";
	private Handler mHandler;
    /**
     * Already carries getpage, var:menu and var:page as query parameters; the POST body adds its
     * own getpage and var:page values, so both sets reach the server.
     */
    private String mUrl;

	/**
	 * Class constructor
	 * @param handler The handler to give feedback
	 */
	public WizardScanner(Handler handler, Context context) {

		setHandler(handler);
		this.mUrl = NetworkInfoFinder.getWebBaseUrl(context)
			+ "/cgi-bin/webproc?getpage=html/index.html&var:menu=basic&var:page=Bas_wansum";
	}

    /**
     * Guards the only assignment of the handler, so doInBackground can call obtainMessage without
     * a null check.
     */
    protected void setHandler(Handler handler) {

        if (handler == null) {

            throw new IllegalArgumentException("'handler' parameter must not be null");
        }
        this.mHandler = handler;
    }

	@Override
	protected Long doInBackground(Boolean... params) {

		// Each outcome below sends this same message exactly once, so it is sent without copying.
		final Message msg = mHandler.obtainMessage();
        final Bundle basket = new Bundle();
        try {

            HttpPost httppost = new HttpPost(mUrl);

            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("obj-action", "set"));
            nameValuePairs.add(new BasicNameValuePair("getpage",
                    "html/page/Wiz_wizard.ajax.js"));
            nameValuePairs.add(new BasicNameValuePair("var:page",
                    "Wiz_wizard"));
            nameValuePairs
                    .add(new BasicNameValuePair(
                            ":InternetGatewayDevice.X_TWSZ-COM_Diagnostics.AutoPVCSearch.Enable",
                            "1"));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String resStr =
					HttpHelper.processRequest(HttpSingleton.getInstance().execute(httppost));

			// The full response is logged only when Log.isDebug() returns true.
			if (Log.isDebug()) {

				Log.d(LOG_PREFIX + String.format("Received POST [%s]:\n%s",
						mUrl, resStr));
			}

            // An empty or blank response is treated as a refused connection and is not parsed.
            if (StringUtils.isBlank(resStr)) {

                basket.putString("WizardScannerResult", "refused");
                msg.setData(basket);
                mHandler.sendMessage(msg);
            }
            else {

                if (resStr.contains("toomany")) {

                    basket.putString("WizardScannerResult",
                            "html/toomany.htm");
                    msg.setData(basket);
                    mHandler.sendMessage(msg);
                }
                else {

                    Scanner scanner = new Scanner(resStr);

                    // Each stays null if its variable never appears or cannot be cut out, and a
                    // later matching line overwrites an earlier value.
                    String G_ScannStatus = null;
                    String G_Encapsulation = null;
                    String G_FoundPVC = null;
                    String G_FoundLinkType = null;
                    String G_Error = null;
                    String G_Error_Msg = null;

                    // read the response line by line; each value sits between the first and last double quote
					while (scanner.hasNextLine()) {

						String line = scanner.nextLine();
						if (StringUtils.isBlank(line)) {

                            continue;
                        }

						if (line.contains("var G_ScannStatus")) {

							// For var G_ScannStatus = "1"; the first and last quotes bracket 1.
							// With no quote both indices are -1, and with one quote begin exceeds
							// end, so substring throws, the exception is swallowed and the
							// variable keeps its previous value.
							int first = line.indexOf("\"");
							int last = line.lastIndexOf("\"");
							try {
								G_ScannStatus = line.substring(first + 1, last);
							} catch (IndexOutOfBoundsException e) {

                            }
							Log.d(LOG_PREFIX + "SCANNER >> " + G_ScannStatus);

                        }
                        else if (line.contains("var G_Encapsulation")) {

							int first = line.indexOf("\"");
							int last = line.lastIndexOf("\"");
							try {

								G_Encapsulation = line.substring(first + 1, last);
							}
							catch (IndexOutOfBoundsException e) {

                            }
							Log.d(LOG_PREFIX + "SCANNER >> " + G_Encapsulation);

                        }
                        else if (line.contains("G_FoundPVC")) {

							// This branch and the G_FoundLinkType one match the name anywhere in a
							// line, not only in its var declaration, so any later line mentioning
							// the name replaces the value.
							int first = line.indexOf("\"");
							int last = line.lastIndexOf("\"");
							try {

								G_FoundPVC = line.substring(first + 1, last);
							}
							catch (IndexOutOfBoundsException e) {

                            }
							Log.d(LOG_PREFIX + "SCANNER >> " + G_FoundPVC);
                        }
                        else if (line.contains("G_FoundLinkType")) {

							int first = line.indexOf("\"");
							int last = line.lastIndexOf("\"");
							try {

								G_FoundLinkType = line.substring(first + 1, last);
							}
							catch (IndexOutOfBoundsException e) {

                            }
							Log.d(LOG_PREFIX + "SCANNER >> " + G_FoundLinkType);
                        }
                        else if (line.contains("G_Error") && !line.contains("G_Error_Msg")) {

							// G_Error_Msg contains G_Error, so the previous condition excludes it
							// to let the next branch capture it; the branch order matters for
							// this.
							int first = line.indexOf("\"");
							int last = line.lastIndexOf("\"");
							try {

								G_Error = line.substring(first + 1, last);
							}
							catch (IndexOutOfBoundsException e) {

                            }

							Log.d(LOG_PREFIX + "SCANNER >> " + G_Error);
                        }
                        else if (line.contains("G_Error_Msg")) {

							int first = line.indexOf("\"");
							int last = line.lastIndexOf("\"");
							try {

								G_Error_Msg = line.substring(first + 1, last);
							}
							catch (IndexOutOfBoundsException e) {

                            }
							Log.d(LOG_PREFIX + "SCANNER >> " + G_Error_Msg);
						}
					}

                    // Keys and values are joined with = rather than :, and a variable that was
                    // never found is written as the text null.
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
            }
        }
        catch (Exception e) {

            // Any exception from the request, the encoding or the parsing ends up here and is
            // reported as ERROR.
            Log.e(e);
            basket.putString("WizardScannerResult", "ERROR");
            msg.setData(basket);
            mHandler.sendMessage(msg);
        }
        // The result is null; callers get the outcome only through the Handler message.
        return null;
	}
}
