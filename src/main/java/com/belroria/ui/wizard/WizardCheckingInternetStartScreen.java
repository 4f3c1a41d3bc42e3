/*
 * Runs a timed progress bar while the router's WAN status is checked, then moves the wizard's
 * ViewPager to the completed page or back to the intro page. Becoming visible starts a
 * ProgressThread whose messages drive the bar, and schedules a status read 10 seconds later. The
 * status and eraser handlers write the shared flags mDoAccelerate and mIsConnected. The progress
 * handler reads those flags on each tick, so a status result both speeds the bar up and picks the
 * page shown when it reaches MAX. For non-7600 models, a reply that is not connected can launch a
 * WizardEraser on the listed WAN configurations, and that eraser's reply feeds back into the same
 * flags.
 */
package com.belroria.ui.wizard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belroria.Log;
import com.belroria.invocation.m7600.WizardWANStatusReader_m7600;
import com.belroria.invocation.noapi.WizardEraser;
import com.belroria.invocation.noapi.WizardWANStatusReader;
import com.belroria.ui.WizardScreen;
import com.belroria.ui.common.ProgressThread;
import com.belroria.utils.FontUtils;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * Class for wizards checking internet start screen.
 */

public class WizardCheckingInternetStartScreen extends Fragment {

    private static final String LOG_PREFIX = WizardCheckingInternetStartScreen.class.getSimpleName() + " -> ";
    /**
     * Serves both as the progress bar maximum and as the threshold at which the check ends and the
     * page changes.
     */
    private static final int MAX = 500;
    /**
     * Set by the status or eraser handlers once a result is in; while true, each progress tick
     * pushes the thread's total 20% further.
     */
    private boolean mDoAccelerate;
    /**
     * Decides the destination page when the bar fills: completed when true, intro when false.
     */
    private boolean mIsConnected;
    private boolean mIsWlm7600;
    private ProgressBar mProgressBar;
    private Handler mProgressBarHandler;
    private ProgressThread mProgressThread;
    /**
     * Bound to the main looper so the delayed status read and the eraser launch run on the UI
     * thread.
     */
    private Handler mUiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so a pending read can be cancelled when the page is hidden or shown again.
     */
    private Runnable mWanStatusReadRunnable;
    private Handler mWanEraserHandler;
    private Handler mWanStatusReaderHandler;

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The model name comes from the default shared preferences key "ModelName". It selects the
        // status reader class and decides whether an eraser handler is needed.
        mIsWlm7600 = Utils.isWlm7600(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
                "ModelName", ""));
        View v = inflater.inflate(R.layout.fragment_wizard_checking_internet_screen_before_wizard, container, false);
        mProgressBar = (ProgressBar) v.findViewById(R.id.ProgressBarWizardCheckingBefore);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(MAX);
        // Each initializer checks for null, so calling them again from setUserVisibleHint creates
        // each handler at most once.
        initializeProgressBarHandler();
        initializeWanStatusReaderHandler();
        if (!mIsWlm7600) {
            initializeWanEraserHandler();
        }
        FontUtils.setRobotoFont(getActivity(), v);
        return v;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#setUserVisibleHint(boolean)
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initializeProgressBarHandler();
            initializeWanStatusReaderHandler();
            if (!mIsWlm7600) {
                initializeWanEraserHandler();
            }
            // Flags are cleared on every showing, so a result from an earlier visit cannot speed
            // up this run or pick its target page.
            mDoAccelerate = false;
            mIsConnected = false;
            mProgressThread = new ProgressThread(mProgressBarHandler);
            mProgressThread.start();
            // Cancels any read still pending from an earlier showing before the runnable is
            // replaced, so only one delayed read is queued.
            mUiThreadHandler.removeCallbacks(mWanStatusReadRunnable);
            mWanStatusReadRunnable = new Runnable() {

                @Override
                public void run() {
                    // Exceptions from building or starting the reader, for example when
                    // getActivity() is null after detaching, are logged rather than thrown on the
                    // UI thread.
                    try {
                        if (mIsWlm7600) {
                            new WizardWANStatusReader_m7600(mWanStatusReaderHandler, getActivity())
                                    .execute(new Boolean[] { Boolean.valueOf(true) });
                        } else {
                            new WizardWANStatusReader(mWanStatusReaderHandler, getActivity())
                                    .execute(new Boolean[] { Boolean.valueOf(true) });
                        }
                    } catch (Exception e) {
                        Log.e(e);
                    }
                }
            };
            // The status read starts 10000 ms after the page becomes visible; until a result
            // arrives, the bar advances at the thread's own pace.
            mUiThreadHandler.postDelayed(mWanStatusReadRunnable, 10000);
        } else {
            // Hiding the page cancels the pending read, resets the bar and stops the thread, so
            // leaving early never triggers navigation.
            mUiThreadHandler.removeCallbacks(mWanStatusReadRunnable);
            if (mProgressBar != null) {
                mProgressBar.setProgress(0);
            }
            if (mProgressThread != null) {
                mProgressThread.setState(ProgressThread.DONE);
            }
        }
    }

    /**
     * Method for initializing progress bar handler.
     */
    private void initializeProgressBarHandler() {
        try {
            if (mProgressBarHandler == null) {
                mProgressBarHandler = new Handler() {

                    /*
                     * (non-Javadoc)
                     *
                     * @see android.os.Handler#handleMessage(android.os.Message)
                     */
                    @Override
                    public void handleMessage(Message msg) {
                        int total = msg.getData().getInt("total");
                        // The bar shows the raw total reported by the thread before any
                        // acceleration is applied.
                        mProgressBar.setProgress(total);
                        if (mDoAccelerate) {
                            // Writes back a larger total into the thread, e.g. total 100 becomes
                            // 120 and total 400 becomes 480, so the bar reaches MAX sooner once a
                            // result is known.
                            mProgressThread.total = total + (total / 5);
                        }

                        // Uses >= because an accelerated total can jump past 500 instead of
                        // landing on it exactly.
                        if (total >= MAX) {
                            // The thread's total is zeroed, the bar is pinned to MAX and the
                            // thread is marked DONE before navigating, so this branch does not
                            // repeat on later ticks.
                            mProgressThread.total = 0;
                            mProgressBar.setProgress(MAX);
                            mProgressThread.setState(ProgressThread.DONE);
                            WizardScreen wizardScreen = (WizardScreen) getActivity();
                            if (wizardScreen != null) {
                                ViewPager viewPager = wizardScreen.getViewPager();
                                if (viewPager != null) {
                                    if (mIsConnected) {
                                        // The jump to the completed page is not animated (false),
                                        // while the return to intro scrolls smoothly (true).
                                        viewPager.setCurrentItem(WizardPageFragmentAdapter.SCREEN_COMPLETED, false);
                                    } else {
                                        viewPager.setCurrentItem(WizardPageFragmentAdapter.SCREEN_INTRO, true);
                                    }
                                }
                            }
                        }
                    }
                };
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Initialize WAN Status Reader handler.
     */
    private void initializeWanStatusReaderHandler() {
        if (mWanStatusReaderHandler == null) {
            mWanStatusReaderHandler = new Handler() {

                /*
                 * (non-Javadoc)
                 *
                 * @see android.os.Handler#handleMessage(android.os.Message)
                 */
                @Override
                public void handleMessage(Message msg) {
                    // The reader delivers its response text under the "RESPONSEBODY" key; a
                    // missing value gives null, which the blank check below treats like an empty
                    // reply.
                    String res = msg.getData().getString("RESPONSEBODY");
                    if (mIsWlm7600) {
                        if (!StringUtils.isBlank(res)) {
                            // Connected requires both substrings "OK" and "Connected" anywhere in
                            // the reply; for this model any reply, even a blank one, ends the wait
                            // by setting mDoAccelerate.
                            if (res.contains("OK") && res.contains("Connected")) {
                                mDoAccelerate = true;
                                mIsConnected = true;
                            } else {
                                mDoAccelerate = true;
                                mIsConnected = false;
                            }
                        } else {
                            mDoAccelerate = true;
                            mIsConnected = false;
                        }
                    } else {
                        if (!StringUtils.isBlank(res)) {
                            if (res.contains("OK") && res.contains("Connected")) {
                                mDoAccelerate = true;
                                mIsConnected = true;
                            } else {
                                // From here on the reply is treated as a JSON WAN configuration
                                // listing; if parsing fails, the object stays null and neither
                                // flag is changed.
                                mIsConnected = false;
                                JSONObject wanConfigurationStatus = null;
                                try {
                                    wanConfigurationStatus = new JSONObject(res);
                                } catch (Exception ex) {
                                    // Do nothing.
                                }
                                if (wanConfigurationStatus != null) {
                                    int numberOfConfigurations = 0;
                                    try {
                                        // The count is stored as a string and parsed; a missing
                                        // key or a non-numeric value leaves it at 0, which is
                                        // handled like an empty listing.
                                        numberOfConfigurations = Integer.parseInt(wanConfigurationStatus
                                                .getString("NumberOfConfigurations"));
                                    } catch (Exception ex) {
                                        // Do nothing.
                                    }
                                    if (numberOfConfigurations > 0) {
                                        final List<String> wanConfigurations = new ArrayList<String>();
                                        String wanConfiguration = null;
                                        // Keys are numbered from zero, e.g. NumberOfConfigurations
                                        // "2" reads Configuration0 and Configuration1; missing or
                                        // blank entries are skipped.
                                        for (int i = 0; i < numberOfConfigurations; i++) {
                                            wanConfiguration = null;
                                            try {
                                                wanConfiguration = wanConfigurationStatus
                                                        .getString("Configuration" + i);
                                            } catch (Exception ex) {
                                                // Do nothing.
                                            }
                                            if (!StringUtils.isBlank(wanConfiguration)) {
                                                if (Log.isDebug()) {
                                                    Log.d(LOG_PREFIX + "Found Config: " + wanConfiguration);
                                                }
                                                wanConfigurations.add(wanConfiguration);
                                            }
                                        }
                                        // The eraser only starts when at least one usable
                                        // configuration was found; its reply, handled by
                                        // mWanEraserHandler, is what then sets the flags.
                                        if (!wanConfigurations.isEmpty()) {
                                            mUiThreadHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    new WizardEraser(mWanEraserHandler, getActivity(),
                                                            wanConfigurations).execute("");

                                                }
                                            });
                                        }
                                    } else {
                                        // No configurations are listed, so there is nothing to
                                        // erase; the bar speeds up with mIsConnected left false,
                                        // which leads back to the intro page.
                                        mDoAccelerate = true;
                                    }
                                }
                            }
                        } else {
                            // A blank reply for this model only marks it not connected and does
                            // not set acceleration, so the bar keeps its normal pace.
                            mIsConnected = false;
                        }
                    }
                }
            };
        }
    }

    /**
     * Initialize WAN Eraser handler.
     */
    private void initializeWanEraserHandler() {
        if (mWanEraserHandler == null) {
            mWanEraserHandler = new Handler() {

                /*
                 * (non-Javadoc)
                 *
                 * @see android.os.Handler#handleMessage(android.os.Message)
                 */
                @Override
                public void handleMessage(Message msg) {
                    String res = msg.getData().getString("RESPONSEBODY");
                    if (!StringUtils.isBlank(res)) {
                        // Only a reply containing "OK" ends the wait early, and it still routes to
                        // the intro page; any other reply leaves both flags unchanged.
                        if (res.contains("OK")) {
                            mDoAccelerate = true;
                            mIsConnected = false;
                        }
                    }
                }
            };
        }
    }

}
