package com.belroria.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Config;
import com.belroria.Log;
import com.belroria.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * This base activity expects to be informed on how many queries it should wait for.
 * After it can begin to manage the progress screen and alarm the user on
 * some unexpected sequence of events.
 * 
 */
public abstract class BaseActivitySafeStop extends BaseActivityCheckConnection {
    private static final String LOG_PREFIX = BaseActivitySafeStop.class.getSimpleName() + " -> ";
    private ProgressThread progressThread;
    private Handler uiHandler; 
    /**
     * Counts the replies accepted by the extract methods. UiHandler treats a round as done only
     * when this equals numberOfExpectedQueries exactly.
     */
    protected int countOfConcludedQueries;
    /**
     * handlerCounter counts UiHandler ticks in the current attempt without completion.
     * maxAttemptsCounter counts restarts since the last prepare or completed round.
     */
    private int maxAttemptsCounter, handlerCounter, numberOfExpectedQueries=0;


    /**
     * Message the expected number of queries to this activity.
     * 
     * @param expectedQueries the number of queries expected by this activity.
     */
    public void prepare(int expectedQueries) {
        // This must run before initilize. It creates the uiHandler that each new ProgressThread
        // receives and resets every counter for a fresh round.
        numberOfExpectedQueries = expectedQueries;
        countOfConcludedQueries = 0;
        maxAttemptsCounter = 0;
        handlerCounter = 0;
        uiHandler = new UiHandler(this);
    }
    
    /**
     * Starts a round: it stops any running progress thread, asks the subclass to send its queries,
     * then starts a new progress thread 200 ms later. stopQueries dereferences progressThread, so
     * no reply may be handled before the first call.
     */
    public void initilize() {
        countOfConcludedQueries = 0;
        // A still-running thread is given state 0, and the calling thread then sleeps 200 ms. This
        // branch is taken on every restart from UiHandler, because the ticking thread is still
        // alive then.
        if(progressThread!=null && progressThread.isAlive()) {
            progressThread.setState(ProgressThread.DONE); 
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Log.e(e);
            }
        }
        // Queries start before the new ProgressThread is assigned, so a stopQueries call made
        // while they are being sent acts on the previous thread.
        startQueries();
        progressThread = new ProgressThread(uiHandler, 400);
        // The Runnable reads the progressThread field when it runs, not when it is posted. If
        // initilize runs again within 200 ms, the newest thread is the one started. The isAlive
        // check avoids a second start, which Thread.start rejects with an exception.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!progressThread.isAlive()) {
                        progressThread.start();
                    }
                } catch (Exception e) {
                    Log.e(e);
                }
            }}, 200);
    }
    

    /**
     * <p>
     * Extracts a JSONObject from the message received by the handler, with the help of the resultString. 
     * The resultString is the name of the JSONObject return value of the api, used to check incapsulated messages in the RESPONSEBODY.
     * </p>
     * <p>
     * If no JSONObject has been detected it returns null.
     * </p>
     * <p>
     * <code>countOfConcludedQueries</code> is increased when the result contains "OK" or "REBOOT",
     * and also when it contains "ERROR_BAD_RADIOID", in which case null is returned.
     * </p>
     * 
     * @param handlerTAG to recognize who called this method
     * @param resultString the name of the JSONObject return value of the api
     * @param msg the message received from the handler
     * @return a JSONObject extracted from the message received by the handler, with the help of the resultString.
     * 
     */
    protected JSONObject extractJSON(String handlerTAG, String resultString, Message msg) {
        Log.d(LOG_PREFIX + handlerTAG + " in extractJSON()");

        Bundle data = msg.getData();
        JSONObject json;

        try {
            String response = data.getString("RESPONSEBODY");

            if (Log.isDebug()) {
                Log.d(LOG_PREFIX + handlerTAG + " response: " + response);
            }

            if (!StringUtils.isBlank(response)) {
                // The name is matched as a substring anywhere in the body. If it is not a
                // top-level key, getString throws, and the JSONException path returns null without
                // stopping the queries.
                if (response.contains(resultString)) {
                    json = new JSONObject(response);
                    String result = json.getString(resultString);
                    
                    if (Log.isDebug()) {
                        Log.d(LOG_PREFIX + handlerTAG + " " + resultString + ": " + result);
                    }

                    // The specific codes are tested before the generic "ERROR", because they
                    // contain it.
                    if (result.contains("ERROR_OLD_PW")) { 
                        stopQueries();
                        stopSaveDialog();
                        showAlertDialog(getResources().getString(R.string.sorry), getResources().getString(R.string.current_password_is_wrong));
                    } else if (result.contains("ERROR_BAD_RADIOID")) { 
                        // ATTENTION: this is NOT an error.
                        countOfConcludedQueries++;
                        
                        if (Log.isDebug()) {
                            Log.d(LOG_PREFIX + handlerTAG + " " + countOfConcludedQueries + "/" + numberOfExpectedQueries);
                        }
                        return null;
                    } else if (result.contains("ERROR")){
                        stopQueries();
                        stopSaveDialog();
                        showAlertDialog(getResources().getString(R.string.sorry), 
                                (handlerTAG.contains("get") ? getResources().getString(R.string.error_reading) + result : getResources().getString(R.string.error_saving) + result));       
                    } else {
                        // A result with neither OK/REBOOT nor ERROR is only logged. The counter
                        // stays put, so UiHandler keeps ticking and restarts the round at its
                        // limit.
                        if (result.contains("OK") || result.contains("REBOOT")) {
                            countOfConcludedQueries++;
                            
                            if (Log.isDebug()) {
                                Log.d(LOG_PREFIX + handlerTAG + " " + countOfConcludedQueries + "/" + numberOfExpectedQueries);
                            }
                            return json;
                        } else {
                            Log.d(LOG_PREFIX + handlerTAG + " wrong api implementation");
                        }
                    }
                } else if (response.contains("LoginResult") && response.contains("ERROR")) { 
                    // This is reached only when the body lacks resultString. A login failure
                    // restarts the app, and a dropped or refused connection closes it once the
                    // dialog is dismissed.
                    stopQueries();
                    stopSaveDialog();

                    // A login result equal to "ERROR" means the session is expired (or not available).
                    Log.d(LOG_PREFIX + handlerTAG + " session expired");
                    showAlertDialogWithRestart(getResources().getString(R.string.sorry), getResources().getString(R.string.session_expired));
                } else if (response.contains("closed by peer")) { 
                    stopQueries();
                    stopSaveDialog();
                    showAlertDialogWithExit(getResources().getString(R.string.sorry), getResources().getString(R.string.refresh_wifi));
                } else if (response.contains("refused") || response.contains("timed out")) { 
                    stopQueries();
                    stopSaveDialog();
                    showAlertDialogWithExit(getResources().getString(R.string.sorry), getResources().getString(R.string.reconnect_later));
                } else {
                    // Unrecognised bodies stop the round with no dialog, only a log entry.
                    Log.e(LOG_PREFIX + handlerTAG + " message not recognized");
                    stopQueries();
                    stopSaveDialog();
                }
            } else {
                Log.e(LOG_PREFIX + handlerTAG + " no response body");
                stopQueries();
                stopSaveDialog();
            }
        } catch (JSONException e) {
            Log.e(e);
        }
        return null;
    }

    /**
     * <p>
     * Extracts a JSONObject from the message received by the handler, looking first for resultStringSave
     * and then for resultStringGet as the name of the JSONObject return value of the api in the RESPONSEBODY.
     * </p>
     * <p>
     * If no JSONObject has been detected it returns null.
     * </p>
     * <p>
     * <code>countOfConcludedQueries</code> is increased when the result contains "OK" or "REBOOT",
     * and also when it contains "ERROR_BAD_RADIOID", in which case null is returned.
     * </p>
     * 
     * @param handlerTAG to recognize who called this method
     * @param resultStringSave the first name of the JSONObject return value of the api to look for
     * @param resultStringGet the second name of the JSONObject return value of the api to look for
     * @param msg the message received from the handler
     * @return a JSONObject extracted from the message received by the handler, with the help of the result strings.
     * 
     */
    protected JSONObject extractJSON(String handlerTAG, String resultStringSave, String resultStringGet , Message msg) {
        // Handling matches the single-name version, with two names tried in order. There is no
        // "ERROR_OLD_PW" branch, so that code gets the generic error dialog here.
        Log.d(LOG_PREFIX + handlerTAG + " in extractJSON()");

        Bundle data = msg.getData();
        JSONObject json;

        try {
            String response = data.getString("RESPONSEBODY");

            if (Log.isDebug()) {
                Log.d(LOG_PREFIX + handlerTAG + " response: " + response);
            }

            if (!StringUtils.isBlank(response)) {
                // If the body contains both names, only resultStringSave is read.
                if (response.contains(resultStringSave)) {
                    json = new JSONObject(response);
                    String result = json.getString(resultStringSave);
                    
                    if (Log.isDebug()) {
                        Log.d(LOG_PREFIX + handlerTAG + " " + resultStringSave + ": " + result);
                    }

                    if (result.contains("ERROR_BAD_RADIOID")) { 
                        // ATTENTION: this is NOT an error.
                        countOfConcludedQueries++;
                        
                        if (Log.isDebug()) {
                            Log.d(LOG_PREFIX + handlerTAG + " " + countOfConcludedQueries + "/" + numberOfExpectedQueries);
                        }
                        return null;
                    } else if (result.contains("ERROR")){
                        stopQueries();
                        stopSaveDialog();
                        showAlertDialog(getResources().getString(R.string.sorry), 
                                (handlerTAG.contains("get") ? getResources().getString(R.string.error_reading) + result : getResources().getString(R.string.error_saving) + result));       
                    } else {
                        if (result.contains("OK") || result.contains("REBOOT")) {
                            countOfConcludedQueries++;
                            
                            if (Log.isDebug()) {
                                Log.d(LOG_PREFIX + handlerTAG + " " + countOfConcludedQueries + "/" + numberOfExpectedQueries);
                            }
                            return json;
                        } else {
                            Log.d(LOG_PREFIX + handlerTAG + " wrong api implementation");
                        }
                    }
                } else if(response.contains(resultStringGet)) {
                    json = new JSONObject(response);
                    String result = json.getString(resultStringGet);
                    
                    if (Log.isDebug()) {
                        Log.d(LOG_PREFIX + handlerTAG + " " + resultStringGet + ": " + result);
                    }

                    if (result.contains("ERROR_BAD_RADIOID")) { 
                        // ATTENTION: this is NOT an error.
                        countOfConcludedQueries++;
                        
                        if (Log.isDebug()) {
                            Log.d(LOG_PREFIX + handlerTAG + " " + countOfConcludedQueries + "/" + numberOfExpectedQueries);
                        }
                        return null;
                    } else if (result.contains("ERROR")){
                        stopQueries();
                        stopSaveDialog();
                        showAlertDialog(getResources().getString(R.string.sorry), 
                                (handlerTAG.contains("get") ? getResources().getString(R.string.error_reading) + result : getResources().getString(R.string.error_saving) + result));       
                    } else {
                        if (result.contains("OK") || result.contains("REBOOT")) {
                            countOfConcludedQueries++;
                            
                            if (Log.isDebug()) {
                                Log.d(LOG_PREFIX + handlerTAG + " " + countOfConcludedQueries + "/" + numberOfExpectedQueries);
                            }
                            return json;
                        } else {
                            Log.d(LOG_PREFIX + handlerTAG + " wrong api implementation");
                        }
                    }
                } else if (response.contains("LoginResult") && response.contains("ERROR")) { 
                    stopQueries();
                    stopSaveDialog();

                    // A login result equal to "ERROR" means the session is expired (or not available).
                    Log.d(LOG_PREFIX + handlerTAG + " session expired");
                    showAlertDialogWithRestart(getResources().getString(R.string.sorry), getResources().getString(R.string.session_expired));
                } else if (response.contains("closed by peer")) { 
                    stopQueries();
                    stopSaveDialog();
                    showAlertDialogWithExit(getResources().getString(R.string.sorry), getResources().getString(R.string.refresh_wifi));
                } else if (response.contains("refused") || response.contains("timed out")) { 
                    stopQueries();
                    stopSaveDialog();
                    showAlertDialogWithExit(getResources().getString(R.string.sorry), getResources().getString(R.string.reconnect_later));
                } else {
                    Log.e(LOG_PREFIX + handlerTAG + " message not recognized");
                    stopQueries();
                    stopSaveDialog();
                }
            } else {
                Log.e(LOG_PREFIX + handlerTAG + " no response body");
                stopQueries();
                stopSaveDialog();
            }
        } catch (JSONException e) {
            Log.e(e);
        }
        return null;
    }
    
    /**
     * <p>
     * Extracts a Bundle from the message received by the handler, with the help of the resultString. 
     * The resultString is the name of the bundle key, and its value is the String "OK".
     * </p>
     * <p>
     * If no Bundle has been detected it returns null.
     * </p>
     * <p>
     * After this method returns, <code>countOfConcludedQueries</code> is increased only if
     * a Bundle with String value "OK" was detected.
     * </p>
     * 
     * 
     * @param handlerTAG to recognize who called this method
     * @param resultString the name of the bundle key
     * @param msg the message received from the handler
     * @return a Bundle extracted from the message received by the handler, with the help of the resultString.
     * 
     */
    protected Bundle extractData(String handlerTAG, String resultString, Message msg) {
        Log.d(LOG_PREFIX + handlerTAG + " in extractData()");

        Bundle extras = msg.getData();
        
        if (Log.isDebug()) {
            Log.d(LOG_PREFIX + handlerTAG + " Extras: " + extras);
        }

        if (extras != null) {
            if (extras.containsKey(resultString)) {
                String result = extras.getString(resultString);
                
                if (Log.isDebug()) {
                    Log.d(LOG_PREFIX + handlerTAG + " " + resultString + ": " + result);
                }

                // Values are compared exactly with equalsIgnoreCase, unlike the substring checks
                // in extractJSON. Values not listed here fall through and return null without
                // touching any counter.
                if (result.equalsIgnoreCase("ERROR")) {
                    // 35 is at or above both handler limits (26 with USEAPI, 35 without). The next
                    // UiHandler tick therefore counts the attempt as stalled and restarts or gives
                    // up.
                    handlerCounter = 35; // High value in order to restart process.
                } else if (result.equalsIgnoreCase("OK")){
                    countOfConcludedQueries++;
                    if (Log.isDebug()) {
                        Log.d(LOG_PREFIX + handlerTAG + " " + countOfConcludedQueries + "/" + numberOfExpectedQueries);
                    }
                    return extras;
                } else if (result.equalsIgnoreCase("html/toomany.htm")) { 
                    stopQueries();
                    stopSaveDialog();
                    showAlertDialogWithExit(getResources().getString(R.string.sorry), getResources().getString(R.string.too_many));
                } else if (result.equalsIgnoreCase("refused") || result.equalsIgnoreCase("timed out")) { 
                    stopQueries();
                    stopSaveDialog();
                    showAlertDialogWithExit(getResources().getString(R.string.sorry), getResources().getString(R.string.reconnect_later));
                }
            } else if (extras.toString().contains("closed by peer")) { 
                // When the key is missing, the whole Bundle's text is searched for a dropped
                // connection.
                stopQueries();
                stopSaveDialog();
                showAlertDialogWithExit(getResources().getString(R.string.sorry), getResources().getString(R.string.refresh_wifi));
            } else {
                stopQueries();
                stopSaveDialog();
                Log.e(LOG_PREFIX + handlerTAG + " message not recognized");
            }
        } else {
            stopQueries();
            stopSaveDialog();
            Log.e(LOG_PREFIX + handlerTAG + " no response body");
        }
        return null;
    }
    

    /**
     * Only signals the progress thread. It requires initilize to have run, because progressThread
     * is null before that.
     */
    protected void stopQueries() {
        progressThread.setState(ProgressThread.DONE);
    }

    
    /**
     * Trigger start of queries inside the overriding class.
     */
    protected abstract void startQueries();

    
    /**
     * Notify that all queries have ended successfully. 
     */
    protected abstract void updateUI();

    /**
     * Stop the save progress dialog.
     */
    protected abstract void stopSaveDialog();
    
    
    /**
     * This is the Handler given to each ProgressThread. Every message is one tick that checks
     * whether the round is complete.
     */
    private static class UiHandler extends BaseHandler<BaseActivitySafeStop> {
        private UiHandler(BaseActivitySafeStop activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BaseActivitySafeStop activity = getActivity();

            // If the counter reaches the handler limit a problem has occurred. 
            // Restart the process.
            boolean useapi = activity.getPreferences().getBoolean("USEAPI", false);
            // With USEAPI the limits are 26 ticks and 2 restarts, otherwise 35 ticks and 5
            // restarts. Giving up is tested before the increment, so without USEAPI there are six
            // attempts in all, and the sixth stall shows the dialog.
            int handlerLimit = useapi ? Config.HANDLERLIMIT_API : Config.HANDLERLIMIT_NOAPI;
            int maxAttemptsLimit = useapi ? Config.MAXATTEMPTSLIMIT_API : Config.MAXATTEMPTSLIMIT_NOAPI;

            // Completion needs an exact match. A count that overshoots, for example from a
            // duplicate reply, never completes and runs into the tick limit.
            if (activity.countOfConcludedQueries != activity.numberOfExpectedQueries) {
                activity.handlerCounter++;

                if (Log.isDebug()) {
                    Log.d(BaseActivitySafeStop.LOG_PREFIX + activity.progressThread.getId() + " -> UIhandler" + activity.handlerCounter + ", attempts " + activity.maxAttemptsCounter + ", concluded queries " + activity.countOfConcludedQueries);
                }

                // If the handlerCounter reaches the handler limit (which means an unknown problem has occurred) trigger again the queries.
                if (activity.handlerCounter >= handlerLimit) {
                    // Max attempts limit reached!
                    if (activity.maxAttemptsCounter == maxAttemptsLimit) {
                        Log.d(BaseActivitySafeStop.LOG_PREFIX + "MAX ATTEMPTS LIMIT reached!");
                        // Giving up leaves handlerCounter at the limit and maxAttemptsCounter
                        // unchanged; only prepare resets them.
                        activity.progressThread.setState(ProgressThread.DONE);
                        activity.stopSaveDialog();
                        activity.showAlertDialog(activity.getResources().getString(R.string.sorry), activity.getResources().getString(R.string.try_later));
                    } else {
                        // Restart queries
                        activity.maxAttemptsCounter++;

                        if (Log.isDebug()) {
                            Log.d(BaseActivitySafeStop.LOG_PREFIX + activity.progressThread.getId() + " -> handler counter == handler limit\nRestart Queries!");
                        }
                    	
                        // maxAttemptsCounter is kept across restarts, and only the per-attempt
                        // counters go back to zero.
                        activity.handlerCounter = 0;
                        activity.countOfConcludedQueries = 0;

                        // The old progress thread is still alive here, so initilize sleeps 200 ms
                        // on this handler's thread before restarting.
                        activity.initilize();
                    }
                }
            } else {
                if (Log.isDebug()) {
                    Log.d(BaseActivitySafeStop.LOG_PREFIX + activity.progressThread.getId() + " ->+++++++++++++++++++++ UIhandler " + activity.handlerCounter + ", attempts " + activity.maxAttemptsCounter + ", ALL QUERIES CONCLUDED (" + activity.countOfConcludedQueries + ") +++++++++++++++++++++");
                }

                // Resetting all counters
                activity.maxAttemptsCounter = 0;
                activity.handlerCounter = 0;
                activity.countOfConcludedQueries = 0;

                activity.progressThread.setState(ProgressThread.DONE);
                activity.updateUI();
            }
        }
    }
}
