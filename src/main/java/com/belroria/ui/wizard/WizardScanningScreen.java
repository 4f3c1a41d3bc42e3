/*
 * Shows a progress bar while a line scan runs, stores the scan result in the default
 * SharedPreferences, and reports the outcome to the hosting Activity once the bar reaches its end.
 * On creation it clears earlier result keys and builds two handlers: mWizardHandler receives the
 * scanner's JSON result and saves it, and mProgressBarHandler receives ticks from a
 * ProgressThread. startQueries starts the thread and a model-specific scanner, and updateUI makes
 * later ticks jump ahead. When a tick reaches the maximum, the saved keys decide which of the
 * three OnAutoScanFailedListener callbacks fires. If the result never arrives, the "--" defaults
 * lead to onAutoScanFailed.
 */
package com.belroria.ui.wizard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belroria.Log;
import com.belroria.invocation.m7600.WizardScanner_m7600;
import com.belroria.invocation.noapi.WizardScanner;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.SafeStopFragment;
import com.belroria.utils.FontUtils;
import com.belroria.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * Needs a hosting Activity that implements OnAutoScanFailedListener, which onAttach enforces, and
 * it relies on inherited setup from SafeStopFragment that onCreateView configures.
 */
public class WizardScanningScreen extends SafeStopFragment {
    private static final String LOG_PREFIX = WizardScanningScreen.class.getSimpleName() + " -> ";

    /**
     * Ticker thread for the bar; it is created lazily in startQueries and set to null in
     * stopSaveDialog, so at most one is referenced at a time.
     */
    private ProgressThread mProgressBarThread;

    private Handler mWizardHandler;

    private Handler mProgressBarHandler;

    private ProgressBar mProgressBar;

    private SharedPreferences mSharedPreferences;

    private OnAutoScanFailedListener mCallback;

    /**
     * Becomes true once a result has been handled through updateUI; it is reset to false whenever
     * a new scan starts.
     */
    private boolean mAccelerate = false;

    /**
     * Holds the model check read from the "ModelName" preference; it picks the bar length, the
     * scanner class and the path taken when the page becomes visible.
     */
    private boolean mIsWlm7600;

    // The container Activity must implement this interface so the frag can
    // deliver messages
    public interface OnAutoScanFailedListener {
        /**
         * Called when the scan succeeded with a link type that is neither PPPoE nor PPPoA; the
         * third argument is the link type and encapsulation joined by a space.
         */
        public void onAutoScanSucceded_NoAuthRequired(String lastVpi, String lastVci, String lastLinkAndEncapsulation);

        /**
         * Called when the scan succeeded with a PPPoE or PPPoA link, so the next step must ask for
         * credentials.
         */
        public void onAutoScanSucceded_AuthRequired(String lastVpi, String lastVci, String lastLinkAndEncapsulation);

        /**
         * Called when the stored status does not contain "SUCCESS", including when no result was
         * saved and the "--" default is read.
         */
        public void onAutoScanFailed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // A missing "ModelName" reads as an empty string, which then goes down the non-7600
        // branch.
        mIsWlm7600 = Utils.isWlm7600(mSharedPreferences.getString(
                "ModelName", ""));

        final int max;
        // Bar length in progress units: 900 for the 7600 model and 500 otherwise. The same value
        // is passed to setLimits below.
        if (mIsWlm7600) {
            max = 900;
        }
        else {
            max = 500;
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wizard_scanning_screen,
                container, false);

        mWizardHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only a non-null JSON object leads to anything: it is saved first, so the
                // progress handler can read the keys later.
                JSONObject jObj = extractJSON("wizardHandler", "WizardUtilityResult", msg);
                if (jObj != null) {
                    //Save to sharedPref
                    saveToSharedPref(jObj);

                    // Only the 7600 branch switches on acceleration here. For other models
                    // mAccelerate changes only if something else calls updateUI.
                    if (mIsWlm7600) {
                        updateUI();
                    }

                }
            }
        };

        // Progress
        mProgressBar = (ProgressBar) v
                .findViewById(R.id.ProgressBarWizard);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(max);

        // Final copy of max that the anonymous handler captures.
        final int max_INT = max;

        mProgressBarHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The thread sends its running count in the "total" key of the message data.
                    int total = msg.getData().getInt("total");
                    mProgressBar.setProgress(total);

                    // Speed up the progress once the scan result has arrived
                    if (mAccelerate) {
                        // Writes the tick plus a quarter back into the thread, for example 200
                        // becomes 250. This makes the bar reach the maximum sooner after the
                        // result is in.
                        mProgressBarThread.total = total + ((total) / 4);
                    }

                    // Runs once the bar is full. The bar is clamped to the maximum, the thread is
                    // marked DONE, and the stored result is evaluated.
                    if (total >= max_INT) {
                        mProgressBar.setProgress(max_INT);
                        mProgressBarThread.setState(ProgressThread.DONE);

                        String G_ScannStatus = mSharedPreferences
                                .getString("G_ScannStatus", "--");
                        final String G_Encapsulation = mSharedPreferences
                                .getString("G_Encapsulation", "--");
                        final String G_FoundPVC = mSharedPreferences
                                .getString("G_FoundPVC", "--");
                        final String G_FoundLinkType = mSharedPreferences
                                .getString("G_FoundLinkType", "--");

                        final String VPI;
                        final String VCI;
                        // G_FoundPVC is expected as "VPI/VCI", so "8/35" gives VPI "8" and VCI
                        // "35". Any exception thrown here is caught and logged by the outer catch,
                        // and then no callback fires.
                        if (G_ScannStatus.contains("SUCCESS")) {
                            String[] arr_G_FoundPVC = G_FoundPVC.split("\\/");
                            VPI = arr_G_FoundPVC[0];
                            VCI = arr_G_FoundPVC[1];
                        } else {
                            VPI = "";
                            VCI = "";
                        }

                        if (Log.isDebug()) {
                            Log.d(LOG_PREFIX + "DECIDE : "
                                    + "\nG_ScannStatus " + G_ScannStatus
                                    + "\nG_FoundLinkType " + G_FoundLinkType
                                    + "\nG_Encapsulation " + G_Encapsulation
                                    + "\nG_FoundPVC " + G_FoundPVC
                                    + "\nVPI " + VPI
                                    + "\nVCI " + VCI
                            );
                        }

                        if (G_ScannStatus.contains("SUCCESS")) {
                            // PPPoE or PPPoA links need authentication, so they go to the
                            // credentials branch; any other successful link type needs none.
                            if (Utils.isPPPoE(G_FoundLinkType) ||
                                    Utils.isPPPoA(G_FoundLinkType)) {
                                Log.d(LOG_PREFIX + "DECIDE STEP1: ");
                                mCallback.onAutoScanSucceded_AuthRequired(VPI, VCI, G_FoundLinkType + " " + G_Encapsulation);
                            } else {
                                Log.d(LOG_PREFIX + "DECIDE STEP2: ");
                                mCallback.onAutoScanSucceded_NoAuthRequired(VPI, VCI, G_FoundLinkType + " " + G_Encapsulation);
                            }
                        } else {
                            Log.d(LOG_PREFIX + "DECIDE STEP3: ");
                            mCallback.onAutoScanFailed();
                        }
                    }
                } catch (Exception ex) {
                    Log.e(ex);
                }
            }
        };

        FontUtils.setRobotoFont(getActivity(), v);

        // Removes the previous scan's keys so that a stale SUCCESS cannot decide this run; until
        // new results are saved, reads return "--".
        cleanSharedPref();

        setUpdateDelay(200);

        setLimits(max, 0);

        prepare(LOG_PREFIX, 1);

        // Starts each view with no acceleration, even if a previous view had it on.
        mAccelerate = false;

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mIsWlm7600) {
                startQueries();
            }
            else {
                initialize();
            }
        }
        else {
            stopSaveDialog();
        }
    }

    @Override
    protected void startQueries() {
        mAccelerate = false;

        // Guard so that repeated visibility changes do not start a second thread while one is
        // still referenced.
        if (mProgressBarThread == null) {
            mProgressBarThread = new ProgressThread(mProgressBarHandler);
            mProgressBarThread.start();
        }

        mUIThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsWlm7600) {
                    new WizardScanner_m7600(mWizardHandler, getActivity())
                            .execute(true);
                }
                else {
                    new WizardScanner(mWizardHandler, getActivity())
                            .execute(true);
                }
            }
        });
    }

    @Override
    protected void updateUI() {
        mAccelerate = true;
    }

    /**
     * Resets the progress bar and stops the progress thread when this
     * fragment is no longer visible.
     */
    @Override
    protected void stopSaveDialog() {
        // Counts this as a concluded query in the inherited counter before the thread is dropped.
        mCountOfConcludedQueries++;
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
        }
        if (mProgressBarThread != null) {
            // Marking the thread DONE before dropping the reference lets the next startQueries
            // create a fresh thread.
            mProgressBarThread.setState(ProgressThread.DONE);
            mProgressBarThread = null;
        }
    }

    private void cleanSharedPref() {
        SharedPreferences.Editor sp_edit = mSharedPreferences.edit();

        sp_edit.remove("G_ScannStatus");
        sp_edit.remove("G_Encapsulation");
        sp_edit.remove("G_FoundPVC");
        sp_edit.remove("G_FoundLinkType");
        sp_edit.remove("G_Error");
        sp_edit.remove("G_Error_Msg");

        sp_edit.commit(); // commit changes
    }

    private void saveToSharedPref(JSONObject jObj) {
        // getString throws if any of the six keys is missing. Because commit comes after all puts,
        // nothing is stored in that case, and the scan is then treated as failed.
        try {
            SharedPreferences.Editor sp_edit = mSharedPreferences.edit();

            sp_edit.putString("G_ScannStatus", jObj.getString("G_ScannStatus"));
            sp_edit.putString("G_Encapsulation", jObj.getString("G_Encapsulation"));
            sp_edit.putString("G_FoundPVC", jObj.getString("G_FoundPVC"));
            sp_edit.putString("G_FoundLinkType", jObj.getString("G_FoundLinkType"));
            sp_edit.putString("G_Error", jObj.getString("G_Error"));
            sp_edit.putString("G_Error_Msg", jObj.getString("G_Error_Msg"));

            sp_edit.commit(); // commit changes

        } catch (JSONException e) {
            Log.e(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that container activity implement the callback interface
        if (!(activity instanceof OnAutoScanFailedListener)) {
            // Fails fast at attach time, so the progress handler can call mCallback without
            // checking its type.
            throw new IllegalArgumentException(activity.toString()
                    + " must implement OnAutoScanFailedListener");
        }

        mCallback = (OnAutoScanFailedListener) activity;
    }

}
