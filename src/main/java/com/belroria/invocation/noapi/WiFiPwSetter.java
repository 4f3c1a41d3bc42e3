/*
 * Switches Wi-Fi security on or off for one of the four wireless entries named in
 * WiFiSSIDSetter.WIFI_NAMES, through the router's web interface, as a background task.
 * doInBackground takes the entry name and looks up the page URL, the form array id and the
 * configuration index. It builds a urlencoded form that either sets passphrase protection or
 * clears it, then posts the form through HttpHelper. The caller learns the outcome only from a
 * Message sent to the constructor's handler under the key "SetWLanRadiosResult". Entry names must
 * match WIFI_NAMES exactly, so this task depends on that array's order and spelling.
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Takes three String parameters: the entry name, "true" or "false" for security on, and the
 * passphrase used when it is on.
 */
public class WiFiPwSetter extends AsyncTask<String, Integer, Long> {

    private static final String TAG = "WiFiPwSetter ->";
    /**
     * Same key string as WiFiSSIDSetter.MESSAGE_TAG, so one handler can read replies from either
     * task.
     */
    private static final String MESSAGE_TAG = "SetWLanRadiosResult";
    private Handler mHandler;
    private Context context;

    public WiFiPwSetter(android.os.Handler handler, Context context) {
        this.context = context;
        mHandler = handler;
    }

    @Override
    protected Long doInBackground(String... params) {
        // The message is taken up front and sent at most once, from one of the three reply
        // branches below.
        Message msg = mHandler.obtainMessage();
        Bundle basket = new Bundle();
        String POST_URL_SET = "";
        String var_menu = "";
        String var_page = "";
        int arrayId = 0;
        int wlanConfigNumber = 0;
        String AuthMode = "";
        String Encryption = "";
        // Sent as the X_TWSZ-COM_WPAGroupRekey value; every recognized branch sets it to 100, the
        // same as this default.
        int GroupKeyUpdateInterval = 100;
        String KeyType = "";

        final String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);

        // Each entry maps to a form array id and a configuration index one higher: 0/1, 1/2, 4/5
        // and 5/6. For example, "5 GHz Guest" posts var:arrayid=5 and keys under
        // WLANConfiguration.6.
        if (WiFiSSIDSetter.WIFI_NAMES[0].equals(params[0])) {
            POST_URL_SET = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&errorpage=html/index.html&var:language=en_us&var:menu=24gwlan&var:page=24G_security&var:errorpage=24G_security&var:arrayid=0";
            var_menu = "24gwlan";
            var_page = "24G_security";
            arrayId = 0;
            wlanConfigNumber = 1;
            AuthMode = "PSKAuthentication";
            Encryption = "AESEncryption";
            GroupKeyUpdateInterval = 100;
            KeyType = "KeyPassphrase";
        } else if (WiFiSSIDSetter.WIFI_NAMES[1].equals(params[0])) {
            POST_URL_SET = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&errorpage=html/index.html&var:language=en_us&var:menu=24gwlan&var:page=24G_security&var:errorpage=24G_security&var:arrayid=1";
            var_menu = "24gwlan";
            var_page = "24G_security";
            arrayId = 1;
            wlanConfigNumber = 2;
            AuthMode = "PSKAuthentication";
            Encryption = "AESEncryption";
            GroupKeyUpdateInterval = 100;
            KeyType = "KeyPassphrase";
        } else if (WiFiSSIDSetter.WIFI_NAMES[2].equals(params[0])) {
            POST_URL_SET = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&errorpage=html/index.html&var:language=en_us&var:menu=5gwlan&var:page=5G_security&var:errorpage=5G_security&var:arrayid=4";
            var_menu = "5gwlan";
            var_page = "5G_security";
            arrayId = 4;
            wlanConfigNumber = 5;
            AuthMode = "PSKAuthentication";
            Encryption = "AESEncryption";
            GroupKeyUpdateInterval = 100;
            KeyType = "KeyPassphrase";
        } else if (WiFiSSIDSetter.WIFI_NAMES[3].equals(params[0])) {
            POST_URL_SET = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&errorpage=html/index.html&var:language=en_us&var:menu=5gwlan&var:page=5G_security&var:errorpage=5G_security&var:arrayid=5";
            var_menu = "5gwlan";
            var_page = "5G_security";
            arrayId = 5;
            wlanConfigNumber = 6;
            AuthMode = "PSKAuthentication";
            Encryption = "AESEncryption";
            GroupKeyUpdateInterval = 100;
            KeyType = "KeyPassphrase";
        } else {
            // The error is only logged; the code goes on and builds the request with the defaults
            // above, an empty URL and index 0.
            Log.e(TAG, params[0] + " not recognized!");
        }

        final HttpPost httppost = new HttpPost(POST_URL_SET);
        try {
            // Add your data
            final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // These navigation fields repeat values that the URL query string already carries,
            // including the array id.
            nameValuePairs.add(new BasicNameValuePair("var:menu", var_menu));
            nameValuePairs.add(new BasicNameValuePair("var:page", var_page));
            nameValuePairs.add(new BasicNameValuePair("var:errorpage", var_page));
            nameValuePairs.add(new BasicNameValuePair("getpage", "html/index.html"));
            nameValuePairs.add(new BasicNameValuePair("errorpage", "html/index.html"));
            nameValuePairs.add(new BasicNameValuePair("var:arrayid", "" + arrayId));
            nameValuePairs.add(new BasicNameValuePair("obj-action", "set"));

            // Only the exact string "true" turns security on; "True", "false" or any other value
            // takes the else branch and sends open settings. A null params[1] throws
            // NullPointerException here.
            if (params[1].equals("true")) {
                // Security on: beacon type "11i" with AES encryption, PSK authentication, a group
                // rekey value and the passphrase from params[2].
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".BeaconType", "11i"));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".IEEE11iEncryptionModes", Encryption));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".IEEE11iAuthenticationMode", AuthMode));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".IEEE11iEncryptionModes", Encryption));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".X_TWSZ-COM_WPAGroupRekey", "" + GroupKeyUpdateInterval));
                // params[2] is sent unchanged; nothing here checks its length or characters.
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".PreSharedKey.1.KeyPassphrase", params[2]));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".X_TWSZ-COM_PSKExpression", KeyType));
            } else {
                // Security off: beacon type, basic encryption and basic authentication are all set
                // to "None"; params[2] is not read on this path.
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".BeaconType", "None"));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".BasicEncryptionModes", "None"));
                nameValuePairs.add(new BasicNameValuePair(":InternetGatewayDevice.LANDevice.1.WLANConfiguration." + wlanConfigNumber + ".BasicAuthenticationMode", "None"));
            }

            // UrlEncodedFormEntity can throw UnsupportedEncodingException, which is caught
            // separately below.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String resStr = HttpHelper.postHtmlString(httppost);
            // A null reply from HttpHelper is reported to the handler as "refused".
            if (resStr == null) {
                basket.putString(MESSAGE_TAG, "refused");
                msg.setData(basket);
                mHandler.sendMessage(msg);
            } else if (resStr.contains("toomany")) {
                basket.putString(MESSAGE_TAG, "html/toomany.htm");
                msg.setData(basket);
                mHandler.sendMessage(msg);
            } else {
                basket.putString(MESSAGE_TAG, "OK");
                msg.setData(basket);
                mHandler.sendMessage(msg);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("ERROR", "UnsupportedEncodingException in postRenameGuest");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ERROR", "IOException in postRenameGuest");
        }
        Log.d(TAG, "executed!");
        // The Long result is always null; the outcome travels only in the handler message.
        return null;
    }

}
