/*
 * Shows a splash screen and, after a fixed delay, either opens LoginScreen or logs in
 * automatically with stored credentials. An automatic login starts a ConnectThread that reports to
 * ConnectionResultHandler, while a ProgressThread ticks TimeoutHandler as a watchdog. The shared
 * flag mIsResponseReceived tells the watchdog to stand down once any reply arrives. The watchdog
 * restarts the query a bounded number of times before offering WiFi settings. The result handler
 * chooses between HomeScreen, LoginScreen and an exit dialog. It also records in preferences
 * whether the API is used and, for non-API logins, the model and firmware details.
 */
package com.belroria.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.belroria.Config;
import com.belroria.Log;
import com.belroria.ui.common.BaseActivity;
import com.belroria.ui.common.BaseHandler;
import com.belroria.ui.common.ConnectThread;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.settings.Eula;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.ConfirmDialogCallback;
import com.belroria.utils.ConfirmDialogType;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

public class SplashScreen extends BaseActivity {

    /**
     * Delay in milliseconds, as taken by postDelayed, before the runnable posted in onResume
     * decides where to go.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 2200;
    private static final String LOG_PREFIX = SplashScreen.class.getSimpleName() + " -> ";

    private Handler mTimeoutHandler;
    private Handler mConnectionResultHandler;
    private final Handler mSplashHandler = new Handler();
    private ProgressThread mProgressThread;
    /**
     * Ticks of TimeoutHandler since the current query started; reset on every restart and once a
     * reply is in.
     */
    private int mHandlerCounter;
    /**
     * Restarts made so far in the current series of queries; compared against
     * Config.MAXATTEMPTSLIMIT_LOGIN.
     */
    private int mMaxAttemptsCounter;
    /**
     * ConnectionResultHandler sets this on any reply, even a null body, so the next timeout tick
     * ends the watchdog.
     */
    private boolean mIsResponseReceived;
    private String mUsername;
    private String mPassword;
    private String mHost;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        boolean exit = false;
        try {
            // getExtras() returns null when the intent carries no extras; the resulting exception
            // is swallowed and exit stays false.
            exit = getIntent().getExtras().getBoolean("EXIT");
        } catch(Exception e) {
        }
        if(exit){
            // finish() does not return from onCreate, so the setup below still runs for an exiting
            // instance.
            finish();
        }

        mProgressBar = (ProgressBar)findViewById(R.id.progress);
        // Google Analytics OptOut
        boolean currentOptOut = GoogleAnalytics.getInstance(SplashScreen.this).getAppOptOut();
        boolean savedOptOut = getPreferences().getBoolean("GA_OPTOUT", false);
        if (Log.isDebug()) Log.d(LOG_PREFIX + "GA_OPTOUT (current/saved): " + currentOptOut + "/" + savedOptOut);
        // The stored GA_OPTOUT preference overrides the opt-out currently held by the analytics
        // library; the current value is only logged.
        GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(savedOptOut);

        // init values
        SharedPreferences.Editor editor = getPreferences().edit();
        // Clears the results of any earlier login before a new one. ConnectionResultHandler writes
        // them again, and RebootScreen reads USEAPI and ModelName.
        editor.putBoolean("USEAPI",false);
        editor.putBoolean("AutoFWUpgrade",false);
        editor.putString("ModelName","");
        editor.putString("ModelDescription","");
        editor.putString("FirmwareVersion","");
        editor.commit();

        // initialize query parameters
        mIsResponseReceived = false;
        mMaxAttemptsCounter = 0;
        mHandlerCounter = 0;

        // initialize timeout and connection result handlers
        mTimeoutHandler = new TimeoutHandler(this);
        mConnectionResultHandler = new ConnectionResultHandler(this);
        mIsResponseReceived = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new delayed run is posted on every resume; onPause removes any run still pending.
        mSplashHandler.postDelayed(new Runnable() {
            // Runs on the main thread once the delay has passed. Auto-login happens only when the
            // EULA reports no new version and isAutoLogin is stored; in every other case
            // LoginScreen is shown.
            public void run() {
                Eula eula = new Eula(SplashScreen.this);
                SharedPreferences sp = getPreferences();
                if (!eula.isNewVersion() && sp.getBoolean("isAutoLogin",false)) {
                    mUsername = sp.getString("username", "");
                    mPassword = sp.getString("password", "");
                    mHost = NetworkInfoFinder.getDaemonAddress(getApplication());
                    startQuery();
                } else {
                    Intent mainIntent = new Intent(SplashScreen.this, LoginScreen.class);
                    mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.t24));
                    mProgressBar.setBackground(getResources().getDrawable(R.drawable.t24));
                    SplashScreen.this.startActivity(mainIntent);
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    public void onPause() {
        // Removing all pending callbacks cancels the delayed navigation if the screen leaves the
        // foreground before the delay ends; onResume posts it again.
        mSplashHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Marks any still running watchdog thread DONE when the activity goes away.
        stopQuery();
        super.onDestroy();
    }

    private void startQuery() {
        // A watchdog still alive from the previous attempt is marked DONE. The UI thread then
        // sleeps 200 ms before a new one is created, so two watchdogs do not tick the same
        // counters at once.
        if (mProgressThread != null && mProgressThread.isAlive()) {
            mProgressThread.setState(ProgressThread.DONE);
            try {
                Thread.sleep(200);
            } catch(InterruptedException e){
                Log.e(e);
            }
        }

        // no answer timeout
        final int noAnswerTimeout = 400;

        // This thread's messages are what drive TimeoutHandler; noAnswerTimeout is handed to it
        // unchanged.
        mProgressThread = new ProgressThread(mTimeoutHandler, noAnswerTimeout);

        mProgressThread.start();

        // send login request to server
        final ConnectThread connectThread = ConnectThread.getInstance(getApplication(), mHost, mUsername, mPassword, mConnectionResultHandler);

        // getInstance can yield null. Then no login request goes out, the flag never gets set, and
        // only the watchdog runs on to its restarts and the no-answer dialog.
        if (connectThread != null){
            connectThread.start();
        }
    }

    private void stopQuery() {
        if (mProgressThread != null && mProgressThread.isAlive()) {
            mProgressThread.setState(ProgressThread.DONE);
        }
    }

    /**
     * OK opens the WiFi settings and Cancel finishes the splash; closing the dialog any other way
     * does nothing and leaves the splash on screen.
     */
    private void createNoAnswerDialog(){
        Utils.showConfirmDialog(this, getResources().getString(R.string.check_your_connection),
                getResources().getString(R.string.communication_error), ConfirmDialogType.CHANGE_NET_QUIT,
                new ConfirmDialogCallback() {
                    @Override
                    public void onOk() {
                        Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(i);
                    }
                    @Override
                    public void onCancel() {
                        finish(); // finish current activity
                    }
                    @Override
                    public void onClosed() {
                    }
                });
    }

    private static class TimeoutHandler extends BaseHandler<SplashScreen> {
        private TimeoutHandler(SplashScreen activity) {
            super(activity);
        }
        /**
         * Each tick while no reply is in raises mHandlerCounter. When it equals
         * Config.HANDLERLIMIT_LOGIN, the query restarts and mMaxAttemptsCounter goes up by one.
         * Once mMaxAttemptsCounter already equals Config.MAXATTEMPTSLIMIT_LOGIN at that point, the
         * watchdog stops and the no-answer dialog appears. With an attempts limit of 2 this gives
         * the first query plus 2 restarts, three in all.
         */
        public void handleMessage(Message msg) {
            if (!getActivity().mIsResponseReceived) {
                getActivity().mHandlerCounter++;
                if (Log.isDebug()) Log.d(LOG_PREFIX + getActivity().mProgressThread.getId() + " -> LOGIN timeoutHandler"+getActivity().mHandlerCounter+", attempts "+getActivity().mMaxAttemptsCounter);
                // NO ANSWER
                if(getActivity().mHandlerCounter == Config.HANDLERLIMIT_LOGIN) {
                    if(getActivity().mMaxAttemptsCounter == Config.MAXATTEMPTSLIMIT_LOGIN) {
                        Log.d(LOG_PREFIX + "MAXATTEMPTSLIMIT reached!!!!!");
                        getActivity().stopQuery();
                        getActivity().mMaxAttemptsCounter = 0;
                        getActivity().mHandlerCounter = 0;
                        getActivity().createNoAnswerDialog();
                    } else {
                        getActivity().mMaxAttemptsCounter++;
                        if (Log.isDebug()) Log.d(LOG_PREFIX + getActivity().mProgressThread.getId() + " -> handler counter == handler limit" + "\nRestart Queries!!!");
                        getActivity().mHandlerCounter = 0;
                        getActivity().startQuery();
                    }
                }
            } else {
                // A reply has arrived, so this tick resets both counters and stops the watchdog.
                if (Log.isDebug()) Log.d(LOG_PREFIX + getActivity().mProgressThread.getId() + " ->+++++++++++++++++++++ LOGIN timeoutHandler " + getActivity().mHandlerCounter + ", attempts " + getActivity().mMaxAttemptsCounter + ", QUERY CONCLUDED +++++++++++++++++++++");
                getActivity().mMaxAttemptsCounter = 0;
                getActivity().mHandlerCounter = 0;
                getActivity().stopQuery();
            }
        }
    }

    private static class ConnectionResultHandler extends BaseHandler<SplashScreen> {

        private ConnectionResultHandler(SplashScreen activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // The body is matched by substring before any JSON parsing, so the order of these
            // tests decides the outcome: a JSON body that contains "refused" takes that branch and
            // is never parsed.
            final Bundle extras = msg.getData();
            final String result = extras.getString("RESPONSEBODY");

            // Setting the flag first means every outcome below, including a null body or a parse
            // failure, ends the watchdog on its next tick. The two HomeScreen paths release
            // nothing more, while every other path also calls releaseIntanceAndConnection.
            ConnectThread.releaseInstance();
            getActivity().mIsResponseReceived = true;

            try {
                if(result!=null) {
                    // Non-API login: the model details arrive as extras on the same message. They
                    // are saved with USEAPI false and also attached to crash reports as custom
                    // keys.
                    if(result.contains("LOGIN_OK_NO_API")) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.login_ok, Toast.LENGTH_SHORT).show();
                        getActivity().stopQuery();
                        final String ModelName = extras.getString("ModelName","");
                        final String ModelDescription = extras.getString("ModelDescription","");
                        final String FirmwareVersion = extras.getString("FirmwareVersion","");
                        // put settings values
                        SharedPreferences.Editor editor = getActivity().getPreferences().edit();
                        editor.putBoolean("USEAPI",false);
                        editor.putString("ModelName",ModelName);
                        editor.putString("ModelDescription",ModelDescription);
                        editor.putString("FirmwareVersion",FirmwareVersion);
                        editor.commit();
                        Crashlytics.setString("MODEL_NAME",ModelName);
                        Crashlytics.setString("MODEL_DESCRIPTION",ModelDescription);
                        Crashlytics.setString("FW_VERSION",FirmwareVersion);
                        // launch intent
                        final Intent intent = new Intent(getActivity(), HomeScreen.class);
                        getActivity().mProgressBar.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.t24));
                        getActivity().mProgressBar.setBackground(getActivity().getResources().getDrawable(R.drawable.t24));
                        getActivity().startActivity(intent);
                    } else if(result.contains("html/toomany.htm")){
                        getActivity().mProgressBar.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.t24));
                        getActivity().mProgressBar.setBackground(getActivity().getResources().getDrawable(R.drawable.t24));
                        getActivity().stopQuery();
                        final AlertDialog mAlertDialogFailedWithExit = AlertDialogFactory.getInstanceOf_alertDialogFailedWithExit(getActivity());
                        mAlertDialogFailedWithExit.setMessage(getActivity().getResources().getString(R.string.too_many));
                        Utils.showDialog(getActivity(), mAlertDialogFailedWithExit);
                        ConnectThread.releaseIntanceAndConnection();
                    } else if(result.contains("refused")){
                        getActivity().mProgressBar.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.t24));
                        getActivity().mProgressBar.setBackground(getActivity().getResources().getDrawable(R.drawable.t24));
                        getActivity().stopQuery();
                        final Intent mainIntent = new Intent(getActivity(), LoginScreen.class);
                        getActivity().startActivity(mainIntent);
                        ConnectThread.releaseIntanceAndConnection();
                    } else {
                        getActivity().stopQuery();
                        // Anything else must be JSON with a LoginResult field. getString throws
                        // JSONException when that field is missing, which, like unparsable text,
                        // lands in the catch block below.
                        final JSONObject jstring = new JSONObject(result);
                        final String loginResult = jstring.getString("LoginResult");

                        // OK stores USEAPI true, which later sends RebootScreen through the HTTP
                        // API thread, and opens HomeScreen. ERROR goes to LoginScreen. Any other
                        // value asks WifiManager to reassociate before showing LoginScreen.
                        if ("OK".equals(loginResult)) {
                            // display feedback message for user
                            Toast.makeText(getActivity(), R.string.login_ok, Toast.LENGTH_SHORT).show();
                            getActivity().stopQuery();
                            getActivity().getPreferences().edit().putBoolean("USEAPI",true).commit();

                            // launch intent
                            final Intent intent = new Intent(getActivity(), HomeScreen.class);
                            getActivity().mProgressBar.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.t24));
                            getActivity().mProgressBar.setBackground(getActivity().getResources().getDrawable(R.drawable.t24));
                            getActivity().startActivity(intent);
                        } else if ("ERROR".equals(loginResult)) {
                            getActivity().stopQuery();
                            final Intent mainIntent = new Intent(getActivity(), LoginScreen.class);
                            getActivity().startActivity(mainIntent);
                            ConnectThread.releaseIntanceAndConnection();
                        } else {
                            getActivity().stopQuery();
                            Log.d(LOG_PREFIX + "RECONNECTED TO WiFi");
                            final WifiManager wifiManager = (WifiManager) getActivity().getApplication().getSystemService(Context.WIFI_SERVICE);
                            wifiManager.reassociate();
                            final Intent mainIntent = new Intent(getActivity(), LoginScreen.class);
                            getActivity().startActivity(mainIntent);
                            ConnectThread.releaseIntanceAndConnection();
                        }
                    }
                } else {
                    // A null body means no reply text came back: a toast tells the user and
                    // LoginScreen opens.
                    getActivity().mProgressBar.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.t24));
                    getActivity().mProgressBar.setBackground(getActivity().getResources().getDrawable(R.drawable.t24));
                    getActivity().stopQuery();
                    Log.d(LOG_PREFIX + "No response from the server");
                    Toast.makeText(getActivity().getApplicationContext(), "No response from the server", Toast.LENGTH_SHORT).show();
                    final Intent mainIntent = new Intent(getActivity(), LoginScreen.class);
                    getActivity().startActivity(mainIntent);
                    ConnectThread.releaseIntanceAndConnection();
                }

            } catch (JSONException e) {
                // Non-JSON reply or missing LoginResult: a WiFi reconnect is requested, unlike the
                // reassociate used for an unknown LoginResult, and the user falls back to
                // LoginScreen.
                getActivity().mProgressBar.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.t24));
                getActivity().mProgressBar.setBackground(getActivity().getResources().getDrawable(R.drawable.t24));
                getActivity().stopQuery();
                Log.d(LOG_PREFIX + "RECONNECTED TO WiFi");
                final WifiManager wifiManager = (WifiManager) getActivity().getApplication().getSystemService(Context.WIFI_SERVICE);
                wifiManager.reconnect();
                final Intent mainIntent = new Intent(getActivity(), LoginScreen.class);
                getActivity().startActivity(mainIntent);
                ConnectThread.releaseIntanceAndConnection();
            }
        }

    }

}
