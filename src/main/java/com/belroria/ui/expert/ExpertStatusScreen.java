/*
 * Shows a router's vendor, model, serial, hardware and firmware versions, time and uptime, and may
 * start the automatic firmware upgrade service. When the USEAPI preference is set, startQueries
 * sends three HTTP requests to the daemon address. Each reply is handled on the main thread: it is
 * parsed, written to the default SharedPreferences, and then startAutoFirmwareUpgradeService is
 * called. That method acts only once the base class's concluded-query count reaches the expected
 * count. updateUI reads the same preference keys back into the views, so the preferences are the
 * state shared between the handlers and the screen.
 */
package com.belroria.ui.expert;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.AutoFirmwareUpgradeService;
import com.belroria.Log;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.ui.HomeScreen;
import com.belroria.ui.common.SafeStopFragment;
import com.belroria.utils.FontUtils;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

import org.json.JSONObject;

import belroria.mywifi.R;

public class ExpertStatusScreen extends SafeStopFragment {

    /**
     * Prepended to every debug message so this screen's log lines can be told apart.
     */
    private static final String LOG_PREFIX = ExpertStatusScreen.class.getSimpleName() + " -> ";


    private SharedPreferences mSharedPreferences;
    /**
     * Holds the multi-process "autoFWupgradeSP" file, which lets the upgrade service, possibly in
     * another process, read the AutoFWUpgrade flag.
     */
    private SharedPreferences mServiceSharedPreferences;

    private TextView mTitleTextView;
    private TextView mVendorNameTextView;
    private TextView mModelNameTextView;
    private TextView mProductSnTextView;
    private TextView mHwVersionTextView;
    private TextView mFwVersionTextView;
    private TextView mFwDateTextView;
    private TextView mTimeTextView;
    private TextView mUpTimeTextView;
    private ProgressBar mProgressBar;
    private Button mRefreshButton;

    /**
     * Created with the no-argument Handler constructor inside onCreateView, so they are bound to
     * the main looper and their handleMessage bodies may touch views and preferences.
     */
    private Handler mGetDeviceSettingsHandler;
    private Handler mGetSystemInfoHandler;
    private Handler mGetAutoFWupgradeInfoHandler;

    /**
     * Address that all three HTTP requests in startQueries are sent to; it is resolved once per
     * view creation.
     */
    private String mHost;

    /**
     * Created lazily on first use and cached; getActivity() must be non-null when this is first
     * called.
     */
    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null)
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        return mSharedPreferences;
    }

    private SharedPreferences getServiceSharedPreferences() {
        if (mServiceSharedPreferences == null)
            mServiceSharedPreferences = getActivity().getSharedPreferences("autoFWupgradeSP", Context.MODE_MULTI_PROCESS);

        return mServiceSharedPreferences;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_expert_status_screen, container, false);
        // Resolved before the handlers and initialize() run, so startQueries always sees a host.
        mHost = NetworkInfoFinder.getDaemonAddress(getActivity());

        mTitleTextView = (TextView) fragmentView.findViewById(R.id.title);
        mVendorNameTextView = (TextView) fragmentView.findViewById(R.id.vendor_name);
        mModelNameTextView = (TextView) fragmentView.findViewById(R.id.model_name);
        mProductSnTextView = (TextView) fragmentView.findViewById(R.id.product_sn);
        mHwVersionTextView = (TextView) fragmentView.findViewById(R.id.hw_version);
        mFwVersionTextView = (TextView) fragmentView.findViewById(R.id.fw_version);
        mFwDateTextView = (TextView) fragmentView.findViewById(R.id.fw_date);
        mTimeTextView = (TextView) fragmentView.findViewById(R.id.time);
        mUpTimeTextView = (TextView) fragmentView.findViewById(R.id.up_time);

        RelativeLayout relLayout = (RelativeLayout) fragmentView.findViewById(R.id.bottomBar);
        relLayout.setVisibility(View.VISIBLE);

        mProgressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(1000);
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.VISIBLE);

        Button modeButton = (Button) fragmentView.findViewById(R.id.modeButton);
        modeButton.setText(mResources.getString(R.string.button_dummy_mode));
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyTracker.send(MapBuilder.createEvent("button",     /* Event category (required) */
                        "basic_mode_clicked",    /* Event action (required) */
                        "",   /* Event label */
                        null)            /* Event value */
                        .build());

                // Finishing the current activity after starting HomeScreen means Back does not
                // return to this screen.
                Intent intent = new Intent(getActivity(), HomeScreen.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        mRefreshButton = (Button) fragmentView.findViewById(R.id.refreshButton);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the progress bar in place of the refresh button; updateUI swaps them back
                // once results are shown.
                mProgressBar.setVisibility(View.VISIBLE);
                mRefreshButton.setVisibility(View.GONE);
                // Reruns the same initialize() that ends onCreateView, which leads back to
                // startQueries.
                initialize();
            }
        });

        mGetDeviceSettingsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only a non-null result is saved and counted toward starting the service; with no
                // usable JSON the reply is ignored.
                JSONObject json = extractJSON("getDeviceSettingsHandler", "GetDeviceSettingsResult", msg);
                if (json != null) {
                    saveDeviceSettings(json);
                    startAutoFirmwareUpgradeService();
                }
            }
        };

        mGetAutoFWupgradeInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject json = extractJSON("getAutoFWupgradeInfoHandler", "GetAutoFWupgradeStatusResult", msg);
                if (json != null) {
                    try {
                        Boolean autoFWupgradeStatus = json.getBoolean("Enabled");
                        Log.d(LOG_PREFIX + "AutoFWUpgrade = " + autoFWupgradeStatus);
                        // The flag is written to both preference files: the service file for the
                        // upgrade service, and the default file because
                        // startAutoFirmwareUpgradeService reads it from there.
                        getServiceSharedPreferences().edit().putBoolean("AutoFWUpgrade", autoFWupgradeStatus).commit();
                        getSharedPreferences().edit().putBoolean("AutoFWUpgrade", autoFWupgradeStatus).commit();
                        startAutoFirmwareUpgradeService();
                    } catch (Exception e) {
                        // A missing or non-boolean "Enabled" makes getBoolean throw, so neither
                        // file is updated and the start check for this reply is skipped.
                        Log.e(e);
                    }
                }
            }
        };

        mGetSystemInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject json = extractJSON("getSystemInfoHandler", "GetSystemInformationResult", msg);
                if (json != null) {
                    saveSystemInfo(json);
                    startAutoFirmwareUpgradeService();
                }
            }
        };

        // The 3 matches the three requests startQueries sends, and is the count the start check
        // compares against.
        prepare(LOG_PREFIX, 3);
        initialize();

        FontUtils.setRobotoFont(getActivity(), fragmentView);

        return fragmentView;
    }

    // Once all queries are done, starts the service for users who enabled automatic firmware upgrade
    private void startAutoFirmwareUpgradeService() {
        // Each handler calls this, but only the call that finds concluded equal to expected goes
        // further. For example, after two of three replies nothing happens, and after the third
        // the service may start.
        if (mCountOfConcludedQueries == mExpectedQueries) {
            if (isServiceRunning()) {
                Log.d(LOG_PREFIX + "AutoFirmwareUpgradeService is already running");
            } else {
                // Defaults to false, so a device that never reported an AutoFWUpgrade flag does
                // not get the service.
                if (!getSharedPreferences().getBoolean("AutoFWUpgrade", false)) {
                    Log.d(LOG_PREFIX + "AutoFirmwareUpgradeService will not be started");
                } else {
                    Log.d(LOG_PREFIX + "Starting a new AutoFirmwareUpgradeService");
                    getActivity().startService(
                            new Intent(getActivity().getApplicationContext(), AutoFirmwareUpgradeService.class));
                }
            }
        }
    }

    // On failure the service is assumed to be running
    private boolean isServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getActivity().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            // Scans every running service with no cap and matches by fully qualified class name.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (AutoFirmwareUpgradeService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e(e);
        }
        // Reached only after an exception; returning true stops the caller from starting a second
        // copy when the check itself failed.
        return true;
    }

    @Override
    protected void stopSaveDialog() {

    }

    @Override
    protected void startQueries() {
        // With USEAPI unset or absent, no requests are sent, and the concluded count never reaches
        // 3 through these handlers.
        if (getSharedPreferences().getBoolean("USEAPI", false)) {
            try {
                new HttpHandlerThread(mHost, "GetDeviceSettings", null, mGetDeviceSettingsHandler).start();
                // Requests are spaced 200 ms apart. If the sleep is interrupted, the catch below
                // ends the method and the later requests are not sent.
                Thread.sleep(200);
                new HttpHandlerThread(mHost, "GetSystemInformation", null, mGetSystemInfoHandler).start();
                Thread.sleep(200);
                new HttpHandlerThread(mHost, "GetAutoFWupgradeStatus", null, mGetAutoFWupgradeInfoHandler).start();
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    protected void updateUI() {
        SharedPreferences sp = getSharedPreferences();

        Utils.FullModelName fullModelName = Utils.updateScreenHeaderAndGetModelDescription(mTitleTextView, sp, mResources);

        // The text from the shared header helper is written to the title again, so the title
        // always ends up as the full model name.
        mTitleTextView.setText(fullModelName.toString());

        // "--" is shown for any key not yet saved, for example before the first successful reply.
        mVendorNameTextView.setText(sp.getString("VendorName", "--"));
        mModelNameTextView.setText(sp.getString("ModelName", "--"));
        mProductSnTextView.setText(sp.getString("ProductSN", "--"));
        mHwVersionTextView.setText(sp.getString("HardwareVersion", "--"));
        mFwVersionTextView.setText(sp.getString("FirmwareVersion", "--"));
        mFwDateTextView.setText(sp.getString("FirmwareDate", "--"));
        mTimeTextView.setText(sp.getString("Time", "--"));
        mUpTimeTextView.setText(sp.getString("UpTime", "--"));
        mProgressBar.setVisibility(View.GONE);
        mRefreshButton.setVisibility(View.VISIBLE);

        sp.getString("ModelName", "");

        ActionBar actionBar = getActivity().getActionBar();
        // getActionBar() can return null, for example under a theme without an action bar, so the
        // title is set only when one exists.
        if (actionBar != null)
            actionBar.setTitle(fullModelName.getModelName());
    }

    private void saveDeviceSettings(JSONObject json) {
        try {
            SharedPreferences.Editor spEditor = getSharedPreferences().edit();
            // JSONObject.getString throws on a missing key, so if, say, "ProductSN" is absent,
            // commit is never reached and none of these values are saved.
            spEditor.putString("VendorName", json.getString("VendorName"));
            spEditor.putString("ModelName", json.getString("ModelName"));
            spEditor.putString("ModelDescription", json.getString("ModelDescription"));
            spEditor.putString("ProductSN", json.getString("ProductSN"));
            spEditor.putString("HardwareVersion", json.getString("HardwareVersion"));
            spEditor.putString("WanMacAddress", json.getString("WanMacAddress"));
            spEditor.putString("LanMacAddress", json.getString("LanMacAddress"));
            spEditor.putString("WlanMacAddress", json.getString("WlanMacAddress"));
            spEditor.putString("ModelName", json.getString("ModelName"));
            spEditor.commit();
        } catch (Exception e) {
            Log.e(e);
        }
    }

    private void saveSystemInfo(JSONObject json) {
        try {
            // The daemon's "FirmwareVersionGui" value is stored under "FirmwareVersion", the key
            // updateUI reads for the firmware field.
            String currentFWstr = json.getString("FirmwareVersionGui");
            Log.d(LOG_PREFIX, "FirmwareVersionGui = " + currentFWstr);

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString("FirmwareVersion", currentFWstr);
            editor.putString("Time", json.getString("Time"));
            editor.putString("UpTime", json.getString("UpTime"));
            editor.putString("FirmwareDate", json.getString("FirmwareDate"));
            editor.putString("FirmwareVersion", currentFWstr);
            // Any missing key among Time, UpTime or FirmwareDate throws before this commit,
            // leaving the previously saved system info unchanged.
            editor.commit();
        } catch (Exception e) {
            Log.e(e);
        }
    }
}
