/*
 * Lets the user reboot the device and waits out the restart behind a progress dialog. Tapping the
 * reboot button starts a ProgressThread that feeds ProgressHandler. At the same time it sends the
 * reboot request through one of three routes: the HTTP API thread, or one of two setter classes
 * chosen by model, each given RebootHandler. RebootHandler passes the reply to extractJSON, which
 * closes the dialog and shows an error dialog on a recognized failure but leaves it open on
 * success. ProgressHandler updates the dialog text as its count grows and restarts the app once
 * the count reaches 365.
 */
package com.belroria.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.Log;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.invocation.m7600.RebootSetter_m7600;
import com.belroria.invocation.noapi.RebootSetter;
import com.belroria.ui.common.BaseActivityCheckConnection;
import com.belroria.ui.common.BaseHandler;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.AppHandlingUtility;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import org.json.JSONObject;

import belroria.mywifi.R;

public class RebootScreen extends BaseActivityCheckConnection implements ScreenTitleAwareScreen {

    private static final String LOG_PREFIX = RebootScreen.class.getSimpleName() + " -> ";

    private ProgressDialog mProgressDialog;
    private ProgressThread mProgressThread;
    private Handler mProgressHandler;
    private Handler mRebootHandler;
    /**
     * Set from the stored ModelName in onCreate; when the API is not used it picks
     * RebootSetter_m7600 over RebootSetter.
     */
    private boolean mIsWlm7600;
    /**
     * Both failure dialogs are built once in onCreate and reused; each failure case only swaps the
     * message before showing one of them.
     */
    private AlertDialog mAlertDialogFailed;
    private AlertDialog mAlertDialogFailedWithExit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot_screen);
        // SplashScreen clears ModelName to an empty string at start and writes it back after a
        // login without the API.
        mIsWlm7600 = Utils.isWlm7600(getPreferences().getString("ModelName",""));
        mAlertDialogFailed = AlertDialogFactory.getInstanceOf_alertDialogFailed(RebootScreen.this);
        mAlertDialogFailedWithExit = AlertDialogFactory.getInstanceOf_alertDialogFailedWithExit(RebootScreen.this);

        updateScreenHeader((TextView) findViewById(R.id.header));

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        final View gotoHomeControl = findViewById(R.id.logo_go_to_home);
        gotoHomeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final ImageButton menuButton = (ImageButton) findViewById(R.id.my_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                showMenu(_v);
            }
        });

        final Button rebootButton = (Button) findViewById(R.id.reboot_button);
        rebootButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _v) {
                mEasyTracker.send(MapBuilder.createEvent("button","reboot_dummy","",null).build());
                // The dialog and the progress thread start before the request is sent, so the
                // countdown runs however the request goes. mProgressHandler is already set here
                // because this listener can only fire after onCreate has returned.
                mProgressDialog = Utils.showProgressDialog(RebootScreen.this, "",
                        getResources().getString(R.string.dialog_rebooting));
                mProgressThread = new ProgressThread(mProgressHandler);
                mProgressThread.start();
                // SplashScreen stores USEAPI as true only when the JSON LoginResult is OK;
                // otherwise the reboot goes through a model-specific setter.
                if (getPreferences().getBoolean("USEAPI",false)) {
                    HttpHandlerThread thread = new HttpHandlerThread(NetworkInfoFinder.getDaemonAddress(RebootScreen.this),
                            "Reboot", null, mRebootHandler);
                    thread.start();
                } else {
                    if (mIsWlm7600) {
                        new RebootSetter_m7600(mRebootHandler, RebootScreen.this).execute(true);
                    } else {
                        new RebootSetter(mRebootHandler, RebootScreen.this).execute(true);
                    }
                }
            }
        });

        // create progress and reboot handlers
        mProgressHandler = new ProgressHandler(this);
        // Assigning the handlers last is enough because only the click listener above reads them.
        mRebootHandler = new RebootHandler(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateScreenTitle(getString(R.string.reboot));
    }

    /**
     * Closes the progress dialog and sets the countdown thread's state to DONE; the thread may be
     * null if no reboot was started.
     */
    private void stopSaveDialog() {
        Utils.hideDialog(mProgressDialog);
        if (mProgressThread!= null) {
            mProgressThread.setState(ProgressThread.DONE);
        }
    }

    /**
     * Returns the parsed reply only when the body contains resultString and that field's value
     * contains "OK"; any other outcome returns null. Most of those also close the progress dialog,
     * and recognized errors show a dialog. "ERROR" is tested before "OK", so a value containing
     * both counts as a failure. Example: {"RebootResult":"ERROR busy"} with tag rebootHandler
     * shows error_saving followed by "ERROR busy", since the tag has no "get". Exceptions, such as
     * a JSONException from malformed text, are only logged.
     */
    protected JSONObject extractJSON(String handlerTAG, String resultString, Message msg) {
        Log.d(LOG_PREFIX + handlerTAG);
        JSONObject jstring = null;
        // retrieve the message data from response message
        final Bundle data = msg.getData();
        try {
            String response = data.getString("RESPONSEBODY");
            if (Log.isDebug()) Log.d(LOG_PREFIX + handlerTAG + ": RESPONSEBODY: " + response);
            if (!StringUtils.isBlank(response)) {
                // A plain substring test: the key name appearing anywhere in the body sends it to
                // JSON parsing.
                if(response.contains(resultString)) {
                    jstring = new JSONObject(response);
                    String result = jstring.getString(resultString);
                    if (result.contains("ERROR")) {
                        stopSaveDialog();
                        mAlertDialogFailed.setMessage((handlerTAG.contains("get") ? getResources().getString(R.string.error_reading) :
                                getResources().getString(R.string.error_saving))+result);
                        Utils.showDialog(RebootScreen.this, mAlertDialogFailed);
                    } else if (result.contains("OK")) {
                        return jstring;
                    } else {
                        Log.e(LOG_PREFIX + handlerTAG + ": wrong api implementation");
                        stopSaveDialog();
                    }
                } else {
                    // Without the result key, the body is matched against known login and
                    // connection failure texts in this order; the first match wins, and every
                    // matched case uses the dialog with exit.
                    if (response.contains("LoginResult") && response.contains("ERROR")) { // LoginResult = ERROR
                        Log.e(LOG_PREFIX + handlerTAG + ": session expired");
                        stopSaveDialog();
                        mAlertDialogFailedWithExit.setMessage(getResources().getString(R.string.session_expired));
                        Utils.showDialog(RebootScreen.this, mAlertDialogFailedWithExit);
                    } else if (response.contains("closed by peer")) {
                        stopSaveDialog();
                        mAlertDialogFailedWithExit.setMessage(getResources().getString(R.string.refresh_wifi));
                        Utils.showDialog(RebootScreen.this, mAlertDialogFailedWithExit);
                    } else if (response.contains("refused") || response.contains("timed out")) {
                        stopSaveDialog();
                        mAlertDialogFailedWithExit.setMessage(getResources().getString(R.string.reconnect_later));
                        Utils.showDialog(RebootScreen.this, mAlertDialogFailedWithExit);
                    } else {
                        stopSaveDialog();
                        Log.e(LOG_PREFIX + handlerTAG + ": message not recognized");
                    }
                }
            } else {
                stopSaveDialog();
                Log.e(LOG_PREFIX + handlerTAG + ": no response body");
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return null;
    }

    @Override
    public int getScreenTitleImageResId() {
        return R.drawable.button_power;
    }

    @Override
    public int getScreenTitleImageBackgroundColorResIdDefault() {
        return R.color.wifi;
    }

    private static class RebootHandler extends BaseHandler<RebootScreen> {
        private RebootHandler(RebootScreen activity) {
            super(activity);
        }
        /**
         * The parsed object is discarded; on success nothing is closed, so the progress countdown
         * carries on to the app restart.
         */
        public void handleMessage(Message msg) {
            getActivity().extractJSON("rebootHandler", "RebootResult", msg);
        }
    }

    private static class ProgressHandler extends BaseHandler<RebootScreen> {

        private ProgressHandler(RebootScreen activity) {
            super(activity);
        }

        /**
         * Reads the int stored under "total" in each message, which is 0 when the key is absent.
         */
        public void handleMessage(Message msg) {

            final Resources r = getActivity().getResources();
            ProgressDialog progressDialog = getActivity().mProgressDialog;

            int total = msg.getData().getInt("total");
            if (progressDialog != null) {
                progressDialog.setProgress(total);
            }

            // At 365 or more the dialog closes, the thread is set DONE and the app restarts; this
            // is how a successful reboot ends.
            if (total >= 365) {
                Utils.hideDialog(progressDialog);
                getActivity().mProgressThread.setState(ProgressThread.DONE);
                AppHandlingUtility.restartApp(getActivity());
            } else {
                // The tests cascade, so the highest threshold reached wins: total 200 passes 90
                // and 180 but not 270, leaving wait_wifi_signal2. Below 90 the message stays empty
                // and the dialog text is left unchanged.
                String message = "";
                if (total >= 90) message = r.getString(R.string.progress_dialog_please_wait);
                if (total >= 180) message = r.getString(R.string.wait_wifi_signal2);
                if (total >= 270) message = r.getString(R.string.progress_dialog_please_wait);
                if (total >= 360) message = r.getString(R.string.progress_dialog_last_msg);
                if (progressDialog != null && !StringUtils.isBlank(message)) {
                    progressDialog.setMessage(message);
                }
            }
        }
    }

}
