/*
 * Changes a password on the access point in a background task by posting an HTML form to its web
 * admin page, then reports the outcome to a Handler as a small JSON string. The constructor fixes
 * the target URL. doInBackground builds one of two forms depending on Utils.isWlr3100(urls[2]),
 * using urls[0] and urls[1] as the old and new passwords named in its log lines. Each outcome
 * branch and each caught exception sends one Message whose Bundle holds a RESPONSEBODY string.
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
import com.belroria.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Results reach the caller only through mHandler. The Long return value is always null.
 */
public class PWSetter extends AsyncTask<String, Integer, Long> {
    private final String TAG = "PWSetter ->";

    private String url;
    private Handler mHandler;

    /**
     * appCtx is used only here, so the base URL is fixed at construction. The post always goes to
     * the Too_password page, even when the form fields name the 24G_security page.
     */
    public PWSetter(Handler aHandler, Context appCtx) {
        // here we have network informations
        mHandler = aHandler;
        url = NetworkInfoFinder.getWebBaseUrl(appCtx) + "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_password";
    }

    @Override
    protected Long doInBackground(String... urls) {
        // The message is obtained from mHandler, so it is delivered on the Handler's thread, not
        // on this background thread.
        Message msg = mHandler.obtainMessage();
        Bundle basket = new Bundle();
        HttpPost httppost = new HttpPost(url);

        try {
            // The capacity of 2 is only a starting size; the list grows to 13 entries in the first
            // branch and 7 in the second.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            // check if we have WLR3100 device
            if (Utils.isWlr3100(urls[2])) {
                // Add your data
                nameValuePairs.add(new BasicNameValuePair("obj-action", "set"));
                // In this branch only urls[1] is sent, as the KeyPassphrase of
                // WLANConfiguration.1, and urls[0] is ignored.
                nameValuePairs.add(new BasicNameValuePair("var:menu", "24gwlan"));
                nameValuePairs.add(new BasicNameValuePair("var:page", "24G_security"));
                nameValuePairs.add(new BasicNameValuePair("var:errorpage", "24G_security"));
                nameValuePairs.add(new BasicNameValuePair("getpage", "html/index.html"));
                nameValuePairs.add(new BasicNameValuePair("errorpage", "html/index.html"));
                Log.i(TAG, "NEWPW = ***");

                // send additional hidden form values
                nameValuePairs.add(new BasicNameValuePair("InternetGateway.LANDevice.1.WLANConfiguration.1.WMMEnable", "1"));
                // These fixed values are sent with the passphrase; the KeyPassphrase entry is the
                // only one that carries caller data.
                nameValuePairs.add(new BasicNameValuePair("InternetGateway.LANDevice.1.WLANConfiguration.1.HTMLSelType", "0"));
                nameValuePairs.add(new BasicNameValuePair("InternetGateway.LANDevice.1.WLANConfiguration.2.HTMLSelType", "0"));
                nameValuePairs.add(new BasicNameValuePair("InternetGateway.LANDevice.1.WLANConfiguration.1.BeaconType", "11i"));
                nameValuePairs.add(new BasicNameValuePair("InternetGateway.LANDevice.1.WLANConfiguration.1.IEEE11iEncryptionModes", "AESEncryption"));
                nameValuePairs.add(new BasicNameValuePair("InternetGateway.LANDevice.1.WLANConfiguration.1.IEEE11iAuthenticationModes", "PSKAuthentication"));
                nameValuePairs.add(new BasicNameValuePair("InternetGateway.LANDevice.1.WLANConfiguration.1.PreSharedKey.1.KeyPassphrase", urls[1]));

                // response body examples
                // SUCCESS: { "PWSetterResult":"OK" }
                // FAILURE: { "PWSetterResult":"ERROR" }
            } else {
                // Add your data
                nameValuePairs.add(new BasicNameValuePair("obj-action", "set"));
                nameValuePairs.add(new BasicNameValuePair("var:menu", "toolbox"));
                nameValuePairs.add(new BasicNameValuePair("var:page", "Too_password"));
                nameValuePairs.add(new BasicNameValuePair("var:errorpage", "Too_password"));
                nameValuePairs.add(new BasicNameValuePair("getpage", "html/index.html"));
                nameValuePairs.add(new BasicNameValuePair("errorpage", "html/index.html"));
                // The log lines print a fixed mask rather than either password.
                Log.i(TAG, "OLDPW = ***");
                Log.i(TAG, "NEWPW = ***");
                // Old and new passwords are joined with a colon in a single field, so "abc" and
                // "xyz" are sent as "abc:xyz".
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.X_TWSZ-COM_Authentication.UserList.1.Password", urls[0] + ":" + urls[1]));

                // response body examples
                // SUCCESS: { "PWSetterResult":"OK" }
                // FAILURE: { "PWSetterResult":"ERROR" }
            }
            // This UrlEncodedFormEntity constructor can throw UnsupportedEncodingException, which
            // the first catch below handles.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String resStr = HttpHelper.postHtmlString(httppost);
            // A null body from HttpHelper.postHtmlString is reported as "refused". The checks run
            // in order: "toomany", then "ERROR", then the G_Error markers, which must match
            // exactly, including the tab and trailing space.
            if (resStr == null) {
                basket.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"refused\" }");
                msg.setData(basket);
                mHandler.sendMessage(msg);
            } else if (resStr.contains("toomany")) {
                basket.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"html/toomany.htm\" }");
                msg.setData(basket);
                mHandler.sendMessage(msg);
            } else if (resStr.contains("ERROR")) {
                basket.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"ERROR\" }");
                msg.setData(basket);
                mHandler.sendMessage(msg);
            } else if (resStr.contains("var G_Error\t= \"1\"; ") && resStr.contains("var G_Status\t= \"79700783\";")) {
            	basket.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"ERROR_OLD_PW\" }");
                msg.setData(basket);
                mHandler.sendMessage(msg);
            } else if (resStr.contains("var G_Error\t= \"1\"; ")) {
            	basket.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"Unknown Error.\" }");
                msg.setData(basket);
                mHandler.sendMessage(msg);
            } else {
                // Any body with none of the markers above, including an empty one, is reported as
                // OK.
                basket.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"OK\" }");
                msg.setData(basket);
                mHandler.sendMessage(msg);
            }

        } catch (UnsupportedEncodingException e1) {
            // UnsupportedEncodingException is an IOException subclass, so it is caught first; both
            // clauses send the same ERROR body.
            Log.e(TAG, "UnsupportedEncodingException in PWSetter");
            e1.printStackTrace();
            basket.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"ERROR\" }");
            msg.setData(basket);
            mHandler.sendMessage(msg);
        } catch (IOException e) {
            Log.e(TAG, "IOException in PWSetter");
            e.printStackTrace();
            basket.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"ERROR\" }");
            msg.setData(basket);
            mHandler.sendMessage(msg);
        }

        Log.d(TAG, "PWSetter executed!");
        // The outcome has already been sent through mHandler, so the Long result is only null.
        return null;
    }

}
