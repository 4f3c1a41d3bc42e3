/*
 * Runs as a worker thread that fetches a status page over HTTP, scans it line by line for
 * protection-service icons, threat counters and subscription notices, and posts what it found to
 * the caller's Handler as a Message whose Bundle is keyed by the constants declared here. The
 * WebView passed in only gets its settings changed and a page load started; nothing is read back
 * from it. Under TAG_RESULT the receiver finds refused when the fetch returned null, OK after a
 * full scan, or FAIL when fetching or parsing throws.
 */
package com.belroria.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import java.util.Scanner;

public class SCSOnlineGetter extends Thread {

    /**
     * Each name is both the text searched for in a page line and the Bundle key under which that
     * service's boolean on/off state is stored.
     */
    public static final String[] SCS_SERVICES = new String[]{
            "AntivirusImage",
            "AntiphishingImage",
            "UnsafeWebsiteImage",
            "ExploitPreventionImage",
            "DNTImage",
            "AdBlockingImage"
    };
    /**
     * Each name is searched for in a page line and also used as the Bundle key for the counter
     * text found on that line.
     */
    public static final String[] THREATS_COUNTERS = new String[]{
            "MaliciousDownloadsCount",
            "UnsafeSitesCount"
    };
    public static final String TAG_RESULT = "SCSOnlineGetterResult";
    public static final String EXPIRATION_DATE = "ExpirationDate";
    public static final String DAYS_REMAINING = "DaysRemaining";
    public static final String SUBSCRIPTION = "Subscription";
    private final String TAG = "SCSOnlineGetter ->";
    private static final String ON = "ON";
    private static final String OFF = "OFF";
    String url = "http://splash.vendor-cloud.example/Default.aspx?redirected=true";
    Handler handler;
    private WebView webview;

    public SCSOnlineGetter(Handler h, WebView webview) {
        handler = h;
        this.webview = webview;
    }

    /**
     * Set while scanning each line; receivers only see the value copied into the Bundle under
     * SUBSCRIPTION.
     */
    private boolean tmp_subscription_status;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void run() {
        Message msg = handler.obtainMessage();
        Bundle basket = new Bundle();

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSaveFormData(false);
        webview.getSettings().setSavePassword(false);

        webview.loadUrl("http://configure.vendor-cloud.example");

        try {
            // Relaxes this thread's StrictMode policy so the blocking HTTP read below is not
            // flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            String resStr = HttpHelper.getHtmlString(url);
            if (resStr == null) {
                basket.putString(SCSOnlineGetter.TAG_RESULT, "refused");
                msg.setData(basket);
                handler.sendMessage(msg);

            } else {
                basket.putString(SCSOnlineGetter.TAG_RESULT, "OK");
                Scanner scanner = new Scanner(resStr);

                while (scanner.hasNextLine()) {

                    String line = scanner.nextLine();
                    if (StringUtils.isBlank(line)) {
                        continue;
                    }
                    // The first service name found in the line decides it: a disabled_16.png icon
                    // on that line stores false, any other line mentioning the service stores
                    // true.
                    for (String SCS_SERVICE : SCS_SERVICES) {
                        if (line.contains(SCS_SERVICE)) {
                            if (line.contains("disabled_16.png")) {
                                Log.e(TAG, SCS_SERVICE + " OFF");
                                basket.putBoolean(SCS_SERVICE, false);
                            } else {
                                basket.putBoolean(SCS_SERVICE, true);
                            }
                            break;
                        }
                    }

                    for (String THREATS_COUNTER : THREATS_COUNTERS) {
                        if (line.contains(THREATS_COUNTER)) {
                            // The counter is the text between the first > and the last < of the
                            // line, e.g. <span id="UnsafeSitesCount">3</span> yields 3.
                            int start = line.indexOf(">");
                            int end = line.lastIndexOf("<");
                            String value = line.substring(start + 1, end);
                            basket.putString(THREATS_COUNTER, value);
                        }
                    }

                    tmp_subscription_status = false;

                    if (line.contains("subscription is expired")) {
                        tmp_subscription_status = false;
                        basket.putBoolean(SUBSCRIPTION, tmp_subscription_status);

                    } else if (line.contains("subscription is activated")) {
                        tmp_subscription_status = true;
                        basket.putBoolean(SUBSCRIPTION, tmp_subscription_status);

                        // the line after the activation notice may hold the expiration date and the remaining days
                        line = scanner.nextLine();

                        // The stored expiration value runs from the label itself up to the closing
                        // span, so it keeps the Expiration date: prefix; a missing label, or no
                        // line after the notice, throws and the run ends with FAIL.
                        if (line.contains(SCSOnlineGetter.EXPIRATION_DATE)) {

                            Log.i(TAG, "line= " + line);

                            int start = line.lastIndexOf("Expiration date: ");
                            int end = line.indexOf("</span>");

                            String value = line.substring(start, end);
                            basket.putString(SCSOnlineGetter.EXPIRATION_DATE, value);
                        }


                        if (line.contains(SCSOnlineGetter.DAYS_REMAINING)) {

                            Log.i(TAG, "line= " + line);
                            // Takes the text between the first ( and the following remaining),
                            // e.g. (12 days remaining) gives 12 days.
                            int start = line.indexOf("(");
                            int end = line.indexOf(" remaining)");

                            String value = line.substring(start + 1, end);
                            basket.putString(SCSOnlineGetter.DAYS_REMAINING, value);
                        }


                    }
                }
                msg.setData(basket);
                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            Log.e(TAG, "It's not possible to read the online SCS settings");
            e.printStackTrace();
            // Overwrites an earlier OK, while keys already put during the scan stay in the same
            // bundle and are sent with it.
            basket.putString(SCSOnlineGetter.TAG_RESULT, "FAIL");
            msg.setData(basket);
            handler.sendMessage(msg);
        }
    }
}
