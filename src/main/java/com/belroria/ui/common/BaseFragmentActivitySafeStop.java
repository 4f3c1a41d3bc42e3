/*
 * Runs a batch of asynchronous queries for a subclass and decides, message by message, whether the
 * batch succeeded, should be retried or has failed. prepare must run first: it stores the expected
 * query count, creates the three failure dialogs and builds the UiHandler, with limits from Config
 * chosen by the "USEAPI" preference. initilize resets the concluded count, marks any running
 * ProgressThread DONE, calls the subclass startQueries, and starts a new ProgressThread built with
 * uiHandler 200 ms later. Subclass response handlers pass each Message through extractJSON or
 * extractData. These count a concluded query on success; on recognized failures they stop the
 * thread, call stopSaveDialog and show a dialog. Each UiHandler message compares the concluded
 * count with the expected count and then either calls updateUI, counts toward a restart, or gives
 * up.
 */
package com.belroria.ui.common;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Config;
import com.belroria.Log;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.Utils;

import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * Base activity which runs queries watched by a progress thread. Deals with
 * temporary or permanent connection errors by showing alert messages, and
 * retries by initiating queries again (with some counter limits).
 * <p>
 * Do not forget to call {@link #prepare(String, int)} method, and to
 * {@link #initilize()} queries.
 */
public abstract class BaseFragmentActivitySafeStop extends
        BaseFragmentActivityCheckConnection {

    /**
     * expectedQueries is set once per prepare; countOfConcludedQueries grows by one for each
     * accepted or skipped response and is reset on completion, on restart and in initilize.
     */
    private int expectedQueries, countOfConcludedQueries;
    /**
     * Built in prepare and handed to each new ProgressThread; it must exist before initilize runs.
     */
    private Handler uiHandler;
    private ProgressThread progressThread;
    /**
     * Counts UiHandler messages received while the batch is incomplete; extractData can also set
     * it directly.
     */
    private int handlerCounter;
    /**
     * Counts restarts of the current batch; it is compared with maxAttemptsLimit and cleared when
     * the batch completes.
     */
    private int maxAttemptsCounter;
    private String LOG_PREFIX;

    /**
     * The three dialogs are created in prepare, and the extract methods set their message text
     * before showing them.
     */
    private AlertDialog mAlertDialogFailed;
    private AlertDialog mAlertDialogFailedWithExit;
    private AlertDialog mAlertDialogFailedWithRelogin;

    /**
     * Static, so it holds the activity only through BaseHandler; as a nested class it reads and
     * writes the activity's private counters directly.
     */
    private static class UiHandler extends
            BaseHandler<BaseFragmentActivitySafeStop> {

        private int handlerLimit, maxAttemptsLimit;

        private UiHandler(final BaseFragmentActivitySafeStop activity,
                final int handlerLimit, final int maxAttemptsLimit) {
            super(activity);
            this.handlerLimit = handlerLimit;
            this.maxAttemptsLimit = maxAttemptsLimit;
        }

        @Override
        public void handleMessage(final Message msg) {
            // Incomplete batch: each message counts one step toward handlerLimit.
            if (getActivity().countOfConcludedQueries != getActivity().expectedQueries) {
                getActivity().handlerCounter++;

                if (Log.isDebug()) {
                    Log.d(getActivity().LOG_PREFIX
                            + getActivity().progressThread.getId()
                            + " -> UIhandler"
                            + getActivity().handlerCounter + ", attempts "
                            + getActivity().maxAttemptsCounter
                            + ", concluded queries "
                            + getActivity().countOfConcludedQueries);
                }

                if (getActivity().handlerCounter >= handlerLimit) {
                    // Uses ==, so with maxAttemptsLimit 2 the first two times handlerLimit is
                    // reached trigger restarts (counter 0→1, 1→2), and the third time shows the
                    // try-later dialog.
                    if (getActivity().maxAttemptsCounter == maxAttemptsLimit) {
                        Log.d(getActivity().LOG_PREFIX + "MAXATTEMPTSLIMIT reached!!!!!");
                        // Giving up marks the thread DONE and closes the subclass progress dialog
                        // before the failure dialog appears.
                        getActivity().progressThread.setState(ProgressThread.DONE);
                        getActivity().stopSaveDialog();
                        getActivity().mAlertDialogFailed.setMessage(getActivity().getResources().getString(R.string.try_later));
                        Utils.showDialog(getActivity(), getActivity().mAlertDialogFailed);
                    } else {
                        getActivity().maxAttemptsCounter++;
                        Log.d(getActivity().LOG_PREFIX
                                + getActivity().progressThread.getId()
                                + " -> handler counter == handler limit\nRestart Queries!!!");

                        // Both counters restart from zero, so the new round gets the full
                        // handlerLimit and counts only its own responses; maxAttemptsCounter is
                        // kept.
                        getActivity().handlerCounter = 0;
                        getActivity().countOfConcludedQueries = 0;

                        getActivity().initilize();
                    }
                }
            } else {
                if (Log.isDebug()) {
                    Log.d(getActivity().LOG_PREFIX
                            + getActivity().progressThread.getId()
                            + " -> UIhandler "
                            + getActivity().handlerCounter + ", attempts "
                            + getActivity().maxAttemptsCounter
                            + ", ALL QUERIES CONCLUDED ("
                            + getActivity().countOfConcludedQueries
                            + ")");
                }
                // Completion clears every counter, so a later initilize on the same screen starts
                // fresh; the thread is marked DONE before updateUI runs.
                getActivity().maxAttemptsCounter = 0;
                getActivity().handlerCounter = 0;
                getActivity().countOfConcludedQueries = 0;
                getActivity().progressThread.setState(ProgressThread.DONE);
                getActivity().updateUI();
            }
        }
    };

    /**
     * Called by initilize on each attempt, including restarts, before the new ProgressThread is
     * created.
     */
    protected abstract void startQueries();

    /**
     * Called by UiHandler only once the concluded count equals expectedQueries.
     */
    protected abstract void updateUI();

    /**
     * Called on every stop or failure path in this class, so the subclass must tolerate repeated
     * calls.
     */
    protected abstract void stopSaveDialog();

    /**
     * Extracts JSON object from message and validate for potential connection
     * or permanent errors (router busy etc.). <b>Note: </b> this method does
     * not throw exception, should exception occur, it will be simply logged
     * (printed).
     * 
     * @param handlerTAG
     *            logging (printing) tag
     * @param resultString
     *            key of the result in the JSON response
     */
    protected JSONObject extractJSON(final String handlerTAG,
            final String resultString, final Message msg) {
        // Every path except the two early returns ends in the null at the bottom, so a null result
        // means the caller should not use the response.
        final Bundle extras = msg.getData();
        if (extras != null) {
            try {
                String response = extras.getString("RESPONSEBODY");
                if (Log.isDebug()) {
                    Log.d(LOG_PREFIX
                            + handlerTAG
                            + " query: "
                            + countOfConcludedQueries
                            + "/" + expectedQueries);
                    Log.d(LOG_PREFIX + handlerTAG + " RESPONSEBODY: "
                            + response);
                }
                if (response != null) {
                    // resultString serves both as a plain substring test and as a top-level JSON
                    // key. A body that mentions it only elsewhere makes getString throw; the catch
                    // below logs that and returns null without showing a dialog.
                    if (response.contains(resultString)) {
                        JSONObject jsonObject = new JSONObject(
                                response);
                        String result = jsonObject
                                .getString(resultString);
                        // This is checked before the generic "ERROR" branch because "ERROR_OLD_PW"
                        // also contains "ERROR".
                        if (result.contains("ERROR_OLD_PW")) {
                            stopQueries();
                            stopSaveDialog();
                            mAlertDialogFailed.setMessage(getResources()
                                    .getString(
                                            R.string.current_password_is_wrong));
                            Utils.showDialog(this, mAlertDialogFailed);

                        } else if (result
                                .contains("ERROR_BAD_RADIOID")) {
                            // skip current query, just count it as done
                            countOfConcludedQueries++;
                            return null;
                        } else if (result.contains("ERROR")) {
                            stopQueries();
                            stopSaveDialog();
                            // A handlerTAG containing "get" selects the reading message, any other
                            // tag the saving message, and the raw result text is appended; for
                            // example, the tag "getWifi" gives error_reading followed by the
                            // result.
                            mAlertDialogFailed.setMessage(((handlerTAG
                                    .contains("get")) ? getResources()
                                    .getString(R.string.error_reading)
                                    : getResources().getString(
                                            R.string.error_saving)) + result);
                            Utils.showDialog(this, mAlertDialogFailed);

                        } else if (result.contains("OK") || result.contains("REBOOT")) {
                            countOfConcludedQueries++;
                            return jsonObject;
                        } else {
                            // Nothing is counted or stopped here, so UiHandler keeps ticking
                            // toward handlerLimit and a restart.
                            Log.w(LOG_PREFIX
                                    + handlerTAG
                                    + " wrong api implementation");
                        }
                    } else if (response
                            .contains("LoginResult")
                            && response.contains("ERROR")) {
                        stopQueries();
                        stopSaveDialog();
                        Log.w(LOG_PREFIX
                                + handlerTAG
                                + " session expired");

                        mAlertDialogFailedWithRelogin
                                .setMessage(getResources().getString(
                                        R.string.session_expired));
                        Utils.showDialog(this, mAlertDialogFailedWithRelogin);

                    } else if (response.contains("closed by peer")) {
                        stopQueries();
                        stopSaveDialog();
                        mAlertDialogFailedWithExit
                                .setMessage(getResources().getString(
                                        R.string.refresh_wifi));
                        Utils.showDialog(this, mAlertDialogFailedWithExit);

                    } else if (response.contains("refused")
                            || response.contains("timed out")) {
                        stopQueries();
                        stopSaveDialog();
                        mAlertDialogFailedWithExit
                                .setMessage(getResources().getString(
                                        R.string.reconnect_later));
                        Utils.showDialog(this, mAlertDialogFailedWithExit);

                    } else {
                        // An unrecognized body, or a missing one below, stops the batch and closes
                        // the progress dialog but shows no failure dialog.
                        Log.w(LOG_PREFIX + handlerTAG
                                + " message not recognized");
                        stopQueries();
                        stopSaveDialog();
                    }
                } else {
                    Log.w(LOG_PREFIX + handlerTAG
                            + " no response body");
                    stopQueries();
                    stopSaveDialog();
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }
        return null;
    }

    /**
     * Extracts JSON object from message and validate for potential connection
     * or permanent errors (router busy etc.). <b>Note: </b> this method
     * does not throw exception, should exception occur, it will be simply
     * logged (printed).
     * 
     * @param handlerTAG
     *            logging (printing) tag
     * @param resultStringFirst
     *            first key of the result in the JSON response
     * @param resultStringSecond
     *            second key of the result in the JSON response
     */
    protected JSONObject extractJSON(final String handlerTAG,
            final String resultStringFirst, final String resultStringSecond,
            final Message msg) {
        // Same decisions as the single-key version, but it tries resultStringFirst and then
        // resultStringSecond as the result key, and it has no ERROR_OLD_PW branch.
        final Bundle extras = msg.getData();
        try {
            if (extras != null) {
                String response = extras.getString("RESPONSEBODY");
                if (Log.isDebug()) {
                    Log.d(LOG_PREFIX
                            + handlerTAG
                            + " query: "
                            + countOfConcludedQueries
                            + "/" + expectedQueries);
                    Log.d(LOG_PREFIX + handlerTAG + " RESPONSEBODY: "
                            + response);
                }
                if (response != null) {
                    // The first key wins; when both appear in the body, the second is never read.
                    if (response.contains(resultStringFirst)) {

                        JSONObject jsonObject = new JSONObject(
                                response);
                        String result = jsonObject
                                .getString(resultStringFirst);
                        if (result.contains("ERROR_BAD_RADIOID")) {
                            // skip current query, just count it as done
                            countOfConcludedQueries++;
                            return null;
                        } else if (result.contains("ERROR")) {
                            stopQueries();
                            stopSaveDialog();
                            mAlertDialogFailed.setMessage(((handlerTAG
                                    .contains("get")) ? getResources()
                                    .getString(R.string.error_reading)
                                    : getResources().getString(
                                            R.string.error_saving)) + result);
                            Utils.showDialog(this, mAlertDialogFailed);

                        } else if (result.contains("OK") || result.contains("REBOOT")) {
                            countOfConcludedQueries++;
                            return jsonObject;
                        } else {
                            Log.w(LOG_PREFIX
                                    + handlerTAG
                                    + " wrong api implementation");
                        }
                    } else if (response.contains(resultStringSecond)) {

                        // Reached only when the first key is absent from the body; the result is
                        // judged by the same rules as the first key.
                        JSONObject jsonObject = new JSONObject(
                                response);
                        String result = jsonObject
                                .getString(resultStringSecond);

                        if (result.contains("ERROR_BAD_RADIOID")) {
                            // skip current query, just count it as done
                            countOfConcludedQueries++;
                            return null;
                        } else if (result.contains("ERROR")) {
                            stopQueries();
                            stopSaveDialog();
                            mAlertDialogFailed.setMessage(((handlerTAG
                                    .contains("get")) ? getResources()
                                    .getString(R.string.error_reading)
                                    : getResources().getString(
                                            R.string.error_saving)) + result);
                            Utils.showDialog(this, mAlertDialogFailed);

                        } else if (result.contains("OK") || result.contains("REBOOT")) {
                            countOfConcludedQueries++;
                            return jsonObject;
                        } else {
                            Log.w(LOG_PREFIX
                                    + handlerTAG
                                    + " wrong api implementation");
                        }
                    } else if (response
                            .contains("LoginResult")
                            && response.contains("ERROR")) {
                        stopQueries();
                        stopSaveDialog();

                        mAlertDialogFailedWithRelogin
                                .setMessage(getResources().getString(
                                        R.string.session_expired));
                        Utils.showDialog(this, mAlertDialogFailedWithRelogin);

                    } else if (response.contains("closed by peer")) {
                        stopQueries();
                        stopSaveDialog();

                        mAlertDialogFailedWithExit
                                .setMessage(getResources().getString(
                                        R.string.refresh_wifi));
                        Utils.showDialog(this, mAlertDialogFailedWithExit);

                    } else if (response.contains("refused")
                            || response.contains("timed out")) {
                        stopQueries();
                        stopSaveDialog();
                        mAlertDialogFailedWithExit
                                .setMessage(getResources().getString(
                                        R.string.reconnect_later));
                        Utils.showDialog(this, mAlertDialogFailedWithExit);

                    } else {
                        Log.w(LOG_PREFIX + handlerTAG
                                + " message not recognized");
                        stopQueries();
                        stopSaveDialog();
                    }
                } else {
                    Log.w(LOG_PREFIX + handlerTAG
                            + " no response body");
                    stopQueries();
                    stopSaveDialog();
                }

            }
        } catch (Exception e) {
            Log.e(e);
        }
        return null;
    }

    /**
     * Extracts just Bundle from message and validate for potential problems
     * (signalized by: Too Many, Connection Refused, Read Timed Out, Socket
     * Closed). <b>Note: </b> this method does not throw exception, should
     * exception occur, it will be simply logged (printed).
     * 
     * @param handlerTAG
     *            logging (printing) tag
     * @param resultString
     *            key of the result in the message data
     */
    protected Bundle extractData(final String handlerTAG,
            final String resultString, final Message msg) {
        // Unlike extractJSON, this reads resultString as a key of the bundle itself and returns
        // the whole bundle on success.
        final Bundle extras = msg.getData();

        try {
            if (extras != null) {
                // containsKey can be true for a null value; result.equalsIgnoreCase would then
                // throw, and the catch logs it and returns null.
                if (extras.containsKey(resultString)) {
                    final String result = extras
                            .getString(resultString);
                    if (Log.isDebug()) {
                        Log.d(LOG_PREFIX
                                + handlerTAG
                                + " query: "
                                + countOfConcludedQueries
                                + "/" + expectedQueries);
                        Log.d(LOG_PREFIX + handlerTAG + " result: " + result);
                    }
                    // Matches are exact and case-insensitive, unlike the substring tests in
                    // extractJSON.
                    if (result.equalsIgnoreCase("ERROR")) {
                        // Counts nothing and stops nothing; it sets handlerCounter directly, and
                        // UiHandler compares that value with handlerLimit on its next message.
                        handlerCounter = 35;
                    } else if (result.equalsIgnoreCase("OK")) {
                        countOfConcludedQueries++;
                        return extras;
                    } else if (result
                            .equalsIgnoreCase("html/toomany.htm")) {
                        stopQueries();
                        stopSaveDialog();
                        mAlertDialogFailedWithExit
                                .setMessage(getResources().getString(
                                        R.string.too_many));
                        Utils.showDialog(this, mAlertDialogFailedWithExit);

                    } else if (result
                            .equalsIgnoreCase("refused")
                            || result.equalsIgnoreCase("timed out")) {
                        stopQueries();
                        stopSaveDialog();
                        mAlertDialogFailedWithExit
                                .setMessage(getResources().getString(
                                        R.string.reconnect_later));
                        Utils.showDialog(this, mAlertDialogFailedWithExit);

                    }
                } else if (extras.toString().contains("closed by peer")) {
                    stopQueries();
                    stopSaveDialog();
                    mAlertDialogFailedWithExit
                            .setMessage(getResources().getString(
                                    R.string.refresh_wifi));
                    Utils.showDialog(this, mAlertDialogFailedWithExit);

                } else {
                    Log.w(LOG_PREFIX + handlerTAG
                            + " message not recognized");
                    stopQueries();
                    stopSaveDialog();

                }
            } else {
                Log.w(LOG_PREFIX + handlerTAG
                        + " no response body");
                stopQueries();
                stopSaveDialog();

            }
        } catch (Exception e) {
            Log.e(e);
        }
        return null;
    }

    /*
     * Methods used in this class and directly in other Activities..
     */

    public void prepare(final String logPrefix, final int expectedQueries) {
        // LOG_PREFIX is set here and not in a field initializer, so debug logs before prepare
        // would print "null".
        this.expectedQueries = expectedQueries;
        LOG_PREFIX = logPrefix;

        countOfConcludedQueries = 0;
        maxAttemptsCounter = 0;
        handlerCounter = 0;

        // The extract methods and UiHandler dereference these dialogs on failure, so any response
        // handled before prepare would throw.
        mAlertDialogFailed = AlertDialogFactory.getInstanceOf_alertDialogFailed(this);
        mAlertDialogFailedWithExit = AlertDialogFactory.getInstanceOf_alertDialogFailedWithExit(this);
        mAlertDialogFailedWithRelogin = AlertDialogFactory.getInstanceOf_alertDialogFailedWithRelogin(this);

        // Defaults to false when the key is missing, which selects the NOAPI limits.
        final boolean useapi = getPreferences().getBoolean(
                "USEAPI", false);
        // uiHandler is trying to update UI based on
        // countOfConcludedQueries variables.
        uiHandler = new UiHandler(this, useapi ? Config.HANDLERLIMIT_API
                        : Config.HANDLERLIMIT_NOAPI, useapi ? Config.MAXATTEMPTSLIMIT_API
                        : Config.MAXATTEMPTSLIMIT_NOAPI);
    }

    /**
     * Initializing query on each screen.
     */
    public void initilize() {
        // Cleared here as well as in UiHandler, so responses from an earlier round are not counted
        // toward the new one.
        countOfConcludedQueries = 0;

        // A live earlier thread is marked DONE, and the calling thread then waits 200 ms before
        // new queries are started.
        if (progressThread != null && progressThread.isAlive()) {
            progressThread.setState(ProgressThread.DONE);
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e1) {
                // do nothing
            }
        }
        startQueries();
        // A fresh thread is created on every attempt because a finished Thread cannot be started
        // again.
        progressThread = new ProgressThread(uiHandler,
                400);
        // The start is posted 200 ms later on the calling thread's looper. run reads the
        // progressThread field at run time, so if initilize runs again within that time, the newer
        // thread is the one started.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (!progressThread.isAlive()) {
                        progressThread.start();
                    }
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        }, 200L);
    }

    protected void stopQueries() {
        // Requires initilize to have run at least once; before that progressThread is null.
        progressThread.setState(ProgressThread.DONE);
    }
}
