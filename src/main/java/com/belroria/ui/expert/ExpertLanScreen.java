/*
 * Shows a router's LAN and DHCP settings and its DHCP client list, and lets the user edit the
 * settings and send them back. Each request runs on an HttpHandlerThread aimed at the daemon
 * address, and the reply comes back to one of the Handler fields. Successful replies are written
 * to default SharedPreferences, and updateUI rebuilds the screen from those stored keys, so the
 * preferences are the only state shared between fetching and display. Edit, Cancel and Save switch
 * each read-only TextView with its editor. A save sends SetLanSettings and shows a blocking
 * progress dialog, driven by ProgressThread messages, until the exit dialog appears.
 */
package com.belroria.ui.expert;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.ui.HomeScreen;
import com.belroria.ui.common.ProgressDialogFragmentBlocking;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.SafeStopFragment;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.FontUtils;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.TranslatorUtility;
import com.belroria.utils.Utils;
import com.belroria.utils.ValidatorUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

public class ExpertLanScreen extends SafeStopFragment {

    /**
     * Log tag: the simple class name with " ->" appended, also used as the analytics label after
     * "EM:".
     */
    private static String TAG = ExpertLanScreen.class.getSimpleName().concat(" ->");

    /**
     * Created in startSaveDialog together with mProgressThread and null until the first save,
     * which is why stopSaveDialog checks both for null.
     */
    private ProgressDialogFragmentBlocking mSaveDialog;
    private AlertDialog mAlertSaveOKwithExitDialog;
    private ProgressThread mProgressThread;
    private View mFragmentView;
    /**
     * Daemon address found once in onCreateView; every request this screen starts goes to it.
     */
    private String mHost;
    private ProgressBar mProgressBar;
    /**
     * One Toast reused by showToast, so a new message replaces the old text instead of queuing a
     * second toast.
     */
    protected Toast mToast;
    private Button mRefreshButton;
    private Button mEditButton;
    private Button mModeButton;
    private Button mSaveButton;
    private Button mCancelButton;
    /**
     * Most settings come as a pair: a TextView shown in view mode and an EditText, Switch or
     * Spinner shown in edit mode. The MAC address has no editor, so it stays the same in both
     * modes.
     */
    private TextView mLanMacAddress;
    private TextView mLanIpAddress;
    private EditText mLanIpAddressNew;
    private TextView mSubnetMask;
    private EditText mSubnetMaskNew;
    private TextView mDomainName;
    private EditText mDomainNameNew;
    private TextView mDhcpStatus;
    private Switch mDhcpStatusSwitch;
    private TextView mStartIp;
    private EditText mStartIpNew;
    private TextView mEndIp;
    private EditText mEndIpNew;
    private TextView mLeaseTime;
    private Spinner mLeaseTimeSpinner;
    /**
     * Cleared and refilled on every updateUI, with four rows per DHCP client.
     */
    private TableLayout mDhcpListTable;
    /**
     * Default shared preferences used as a cache between the HTTP reply handlers and updateUI.
     */
    private SharedPreferences mPreferences;
    /**
     * Set to the client count on each updateUI; nothing in this class reads it back.
     */
    private int mPreviousClientNum;
    /**
     * All four handlers are created in onCreateView on the UI thread, so their handleMessage runs
     * on that thread and can touch views.
     */
    private Handler mProgressThreadHandler;
    private Handler mGetLanSettingsHandler;
    private Handler mGetClientStatusHandler;
    private Handler mSaveHandler;
    private ScrollView mScroll;

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mFragmentView = inflater.inflate(R.layout.fragment_expert_lan_screen, container,
                false);

        mHost = NetworkInfoFinder.getDaemonAddress(getActivity());
        mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        String myTag = getTag();
        Log.d(TAG, "onCreateView(): " + myTag);

        mScroll = (ScrollView) mFragmentView.findViewById(R.id.scroll_lan);

        mLanMacAddress = (TextView) mFragmentView.findViewById(R.id.lan_mac_address);
        mLanIpAddress = (TextView) mFragmentView.findViewById(R.id.lan_ip_address);
        mLanIpAddressNew = (EditText) mFragmentView.findViewById(R.id.lan_ip_address_new);

        mSubnetMask = (TextView) mFragmentView.findViewById(R.id.subnet_mask);
        mSubnetMaskNew = (EditText) mFragmentView.findViewById(R.id.subnet_mask_new);

        mDomainName = (TextView) mFragmentView.findViewById(R.id.domain_name);
        mDomainNameNew = (EditText) mFragmentView.findViewById(R.id.domain_name_new);

        mDhcpStatus = (TextView) mFragmentView.findViewById(R.id.dhcp_status);
        mDhcpStatusSwitch = (Switch) mFragmentView.findViewById(R.id.dhcp_status_switch);

        mStartIp = (TextView) mFragmentView.findViewById(R.id.start_ip);
        mStartIpNew = (EditText) mFragmentView.findViewById(R.id.start_ip_new);

        mEndIp = (TextView) mFragmentView.findViewById(R.id.end_ip);
        mEndIpNew = (EditText) mFragmentView.findViewById(R.id.end_ip_new);

        mLeaseTime = (TextView) mFragmentView.findViewById(R.id.lease_time);
        mLeaseTimeSpinner = (Spinner) mFragmentView.findViewById(R.id.lease_time_spinner);

        mDhcpListTable = (TableLayout) mFragmentView.findViewById(R.id.dhcp_list_table);

        // The four address editors get an IP address text watcher; the domain name editor gets
        // none.
        mLanIpAddressNew.addTextChangedListener(ValidatorUtility
                .getIPAddressValidator(getActivity()));

        mSubnetMaskNew.addTextChangedListener(ValidatorUtility
                .getIPAddressValidator(getActivity()));

        mStartIpNew.addTextChangedListener(ValidatorUtility
                .getIPAddressValidator(getActivity()));

        mEndIpNew.addTextChangedListener(ValidatorUtility
                .getIPAddressValidator(getActivity()));

        RelativeLayout relLayout = (RelativeLayout) mFragmentView.findViewById(R.id.bottomBar);
        relLayout.setVisibility(View.VISIBLE);

        // Max is 1000 and progress stays 0; the bar only shows that loading is under way and is
        // hidden again at the end of updateUI.
        mProgressBar = (ProgressBar) mFragmentView.findViewById(R.id.progressBar);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(1000);
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.VISIBLE);

        // Leaves this screen for HomeScreen and finishes the current activity, so Back does not
        // come back here.
        mModeButton = (Button) mFragmentView.findViewById(R.id.modeButton);
        mModeButton.setText(mResources.getString(R.string.button_dummy_mode));
        // Click listener
        mModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEasyTracker
                        .send(MapBuilder.createEvent("button", "basic_mode_clicked", "", null)
                                .build());
                Intent intent = new Intent(getActivity(), HomeScreen.class);
                startActivity(intent);
                getActivity().finish();
            }

        });

        // Hides Refresh and Edit and shows the progress bar while initialize runs again; updateUI
        // makes the buttons visible again and hides the bar.
        mRefreshButton = (Button) mFragmentView.findViewById(R.id.refreshButton);
        // Click listener
        mRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEasyTracker.send(MapBuilder.createEvent("button", "refresh", "EM:" + TAG, null)
                        .build());
                mRefreshButton.setVisibility(View.GONE);
                mEditButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);

                initialize();
            }

        });

        mCancelButton = (Button) mFragmentView.findViewById(R.id.cancelButton);

        mSaveButton = (Button) mFragmentView.findViewById(R.id.saveButton);

        // Switches to edit mode: each display view is set GONE and its editor VISIBLE, and Save
        // and Cancel take the place of Refresh and Edit.
        mEditButton = (Button) mFragmentView.findViewById(R.id.editButton);
        // Click listener
        mEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEasyTracker.send(MapBuilder.createEvent("button", "edit", "EM:" + TAG, null)
                        .build());
                mRefreshButton.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.VISIBLE);
                mEditButton.setVisibility(View.GONE);
                mSaveButton.setVisibility(View.VISIBLE);

                mLanIpAddress.setVisibility(View.GONE);
                mLanIpAddressNew.setVisibility(View.VISIBLE);

                mSubnetMask.setVisibility(View.GONE);
                mSubnetMaskNew.setVisibility(View.VISIBLE);

                mDomainName.setVisibility(View.GONE);
                mDomainNameNew.setVisibility(View.VISIBLE);

                mDhcpStatus.setVisibility(View.GONE);
                mDhcpStatusSwitch.setVisibility(View.VISIBLE);

                mStartIp.setVisibility(View.GONE);
                mStartIpNew.setVisibility(View.VISIBLE);

                mEndIp.setVisibility(View.GONE);
                mEndIpNew.setVisibility(View.VISIBLE);

                mLeaseTime.setVisibility(View.GONE);
                mLeaseTimeSpinner.setVisibility(View.VISIBLE);
            }

        });

        // Reverses every visibility change made by Edit, then resets the editors so half-typed
        // values do not reappear on the next edit.
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEasyTracker.send(MapBuilder.createEvent("button", "cancel", "EM:" + TAG, null)
                        .build());
                mRefreshButton.setVisibility(View.VISIBLE);
                mCancelButton.setVisibility(View.GONE);
                mEditButton.setVisibility(View.VISIBLE);
                mSaveButton.setVisibility(View.GONE);

                mLanIpAddress.setVisibility(View.VISIBLE);
                mLanIpAddressNew.setVisibility(View.GONE);

                mSubnetMask.setVisibility(View.VISIBLE);
                mSubnetMaskNew.setVisibility(View.GONE);

                mDomainName.setVisibility(View.VISIBLE);
                mDomainNameNew.setVisibility(View.GONE);

                mDhcpStatus.setVisibility(View.VISIBLE);
                mDhcpStatusSwitch.setVisibility(View.GONE);

                mStartIp.setVisibility(View.VISIBLE);
                mStartIpNew.setVisibility(View.GONE);

                mEndIp.setVisibility(View.VISIBLE);
                mEndIpNew.setVisibility(View.GONE);

                mLeaseTime.setVisibility(View.VISIBLE);
                mLeaseTimeSpinner.setVisibility(View.GONE);

                restorePreviousValues();
            }

        });

        // Save only opens a confirmation dialog; the request is built and sent only from its
        // positive button.
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(mResources.getString(R.string.alert));
                alertDialog.setMessage(mResources.getString(R.string.dialog_save));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        mResources.getString(R.string.save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mEasyTracker.send(MapBuilder
                                        .createEvent("button", "save", "EM:" + TAG, null)
                                        .build());
                                Log.i(TAG, "Dialog Save clicked");

                                // The screen returns to view mode before sending, so it keeps
                                // showing the old values until the next refresh.
                                mRefreshButton.setVisibility(View.VISIBLE);
                                mCancelButton.setVisibility(View.GONE);
                                mEditButton.setVisibility(View.VISIBLE);
                                mSaveButton.setVisibility(View.GONE);

                                mLanIpAddress.setVisibility(View.VISIBLE);
                                mLanIpAddressNew.setVisibility(View.GONE);

                                mSubnetMask.setVisibility(View.VISIBLE);
                                mSubnetMaskNew.setVisibility(View.GONE);

                                mDomainName.setVisibility(View.VISIBLE);
                                mDomainNameNew.setVisibility(View.GONE);

                                mDhcpStatus.setVisibility(View.VISIBLE);
                                mDhcpStatusSwitch.setVisibility(View.GONE);

                                mStartIp.setVisibility(View.VISIBLE);
                                mStartIpNew.setVisibility(View.GONE);

                                mEndIp.setVisibility(View.VISIBLE);
                                mEndIpNew.setVisibility(View.GONE);

                                mLeaseTime.setVisibility(View.VISIBLE);
                                mLeaseTimeSpinner.setVisibility(View.GONE);

                                // Empty fields fall back to the current value shown as hint
                                HashMap<String, String> requestArgs = new HashMap<String, String>();

                                String lanIpAddress = mLanIpAddressNew.getText().toString();
                                if (StringUtils.isBlank(lanIpAddress)) {
                                    lanIpAddress = mLanIpAddressNew.getHint().toString();
                                }
                                requestArgs.put("IPAddress", lanIpAddress);

                                String subnetMask = mSubnetMaskNew.getText().toString();
                                if (StringUtils.isBlank(subnetMask)) {
                                    subnetMask = mSubnetMaskNew.getHint().toString();
                                }
                                requestArgs.put("SubnetMask", subnetMask);

                                // Concatenating with "" turns the switch state into the string
                                // "true" or "false".
                                requestArgs.put("DHCPServerEnabled",
                                        "" + mDhcpStatusSwitch.isChecked());

                                String startIp = mStartIpNew.getText().toString();
                                if (StringUtils.isBlank(startIp)) {
                                    startIp = mStartIpNew.getHint().toString();
                                }
                                requestArgs.put("DHCPStartIP", startIp);

                                String endIp = mEndIpNew.getText().toString();
                                if (StringUtils.isBlank(endIp)) {
                                    endIp = mEndIpNew.getHint().toString();
                                }
                                requestArgs.put("DHCPEndIP", endIp);

                                String domainName = mDomainNameNew.getText().toString();
                                if (StringUtils.isBlank(domainName)) {
                                    domainName = mDomainNameNew.getHint().toString();
                                }
                                requestArgs.put("DomainName", domainName);

                                // The spinner position is mapped back to the English lease-time
                                // value, the reverse of leaseTime_toLocal in updateUI.
                                requestArgs.put("DHCPLeaseTime",
                                        TranslatorUtility.leaseTime_toEnglish(mLeaseTimeSpinner
                                                        .getSelectedItemPosition()));

                                // The reply is delivered to mSaveHandler, and the progress dialog
                                // starts right after the thread, whether or not the request
                                // succeeds.
                                HttpHandlerThread thread = new HttpHandlerThread(mHost,
                                        "SetLanSettings", requestArgs,
                                        mSaveHandler);
                                thread.start();
                                // Start progress box:
                                startSaveDialog();
                            }
                        });
                // Declining only logs and records the event; the screen stays in edit mode with
                // the entered values kept.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        mResources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "Dialog Cancel clicked");
                                mEasyTracker.send(MapBuilder.createEvent("button", "cancel",
                                        "EM:" + TAG, null)
                                        .build());
                            }
                        });
                Utils.showDialog(getActivity(), alertDialog);
            }

        });

        // Built once here and shown by mProgressThreadHandler when the save progress reaches its
        // last step.
        mAlertSaveOKwithExitDialog = AlertDialogFactory
                .getInstanceOf_alertSaveOKWithExit(getActivity());

        // Receives progress ticks from ProgressThread in the "total" bundle int. Each tick updates
        // the dialog bar. Only the exact totals 30, 100, 200, 250 and 255 change the message or
        // end the sequence, so a tick that skips one of these values skips that step. mSaveDialog
        // must already exist, and startSaveDialog creates it before it starts the thread.
        mProgressThreadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int total = msg.getData().getInt("total");
                mSaveDialog.setProgress(total);
                if (total == 30) {
                    mSaveDialog.setMessage(mResources
                            .getString(R.string.progress_dialog_please_wait));
                }
                if (total == 100) {
                    mSaveDialog.setMessage(mResources.getString(R.string.dialog_rebooting));
                }
                if (total == 200) {
                    mSaveDialog.setMessage(mResources
                            .getString(R.string.progress_dialog_please_wait));
                }
                if (total == 250) {
                    mSaveDialog.setMessage(mResources
                            .getString(R.string.progress_dialog_last_msg));
                }
                // At 255 the thread is told to stop and the exit dialog is shown; the progress
                // dialog itself is not dismissed here.
                if (total == 255) {
                    mProgressThread.setState(ProgressThread.DONE);
                    Utils.showDialog(getActivity(), mAlertSaveOKwithExitDialog);
                }
            }
        };

        // The SetLanSettings reply is only passed through extractJSON; its return value is
        // ignored, so a successful save changes no stored values.
        mSaveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                extractJSON("saveHandler", "SetLanSettingsResult", msg);
            }
        };

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Only a non-null result from extractJSON is stored, so a failed or empty reply leaves the
        // previously cached settings in place.
        mGetLanSettingsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject json = extractJSON("getLanSettingsHandler", "GetLanSettingsResult",
                        msg);
                if (json != null) {
                    saveLanSettings(json);
                }
            }
        };

        // Same pattern for the client list: a null result keeps the cached client entries.
        mGetClientStatusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject json = extractJSON("getClientStatusHandler",
                        "GetClientStatusResult", msg);
                if (json != null) {
                    saveClientStatus(json);
                }
            }
        };

        mPreviousClientNum = 0;

        // Start inner logic
        prepare(TAG, 2);

        // All handlers and mPreferences are assigned above this point, and startQueries and
        // updateUI depend on them.
        initialize();

        FontUtils.setRobotoFont(getActivity(), mFragmentView);

        return mFragmentView;
    }

    /**
     * Copies the seven LAN/DHCP fields from the reply into preferences. Any missing key or wrong
     * type throws before commit, so the pending edits are dropped and none of that reply is
     * stored.
     */
    protected void saveLanSettings(JSONObject json) {
        try {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("LanIPAddress", json.getString("IPAddress"));
            editor.putString("LanSubnetMask", json.getString("SubnetMask"));
            editor.putString("DomainName", json.getString("DomainName"));
            editor.putBoolean("DHCPServerEnabled", json.getBoolean("DHCPServerEnabled"));
            editor.putString("DHCPStartIP", json.getString("DHCPStartIP"));
            editor.putString("DHCPEndIP", json.getString("DHCPEndIP"));
            editor.putString("DHCPLeaseTime", json.getString("DHCPLeaseTime"));
            // commit writes the changes synchronously, so updateUI reading right after sees the
            // new values.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores clients as indexed keys plus a count. For example, 3 clients give clientNum=3 and
     * keys ClientHostname0 to ClientHostname2, with the same pattern for IP, MAC and expiration.
     * Higher-indexed keys left from an earlier, longer list stay in preferences, but updateUI
     * reads only up to clientNum.
     */
    protected void saveClientStatus(JSONObject json) {
        try {
            SharedPreferences.Editor editor = mPreferences.edit();
            JSONArray clientStatuses = json.getJSONArray("ClientStatuses");
            int numberOfClients = clientStatuses.length();
            // The count goes into the editor first but is committed together with the entries, so
            // a parse error partway through the loop leaves the old count and old entries as they
            // were.
            editor.putInt("clientNum", numberOfClients);
            for (int i = 0; i < numberOfClients; i++) {
                JSONObject client = clientStatuses.getJSONObject(i);
                editor.putString("ClientHostname" + i, client.getString("Hostname"));
                editor.putString("ClientIPAddress" + i, client.getString("IPAddress"));
                editor.putString("ClientMacAddress" + i, client.getString("MacAddress"));
                editor.putString("ClientExpirationTime" + i, client.getString("ExpirationTime"));
            }
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the two fetches on separate threads; each reply goes to its own handler and the two
     * can arrive in either order.
     */
    @Override
    protected void startQueries() {
        try {
            new HttpHandlerThread(mHost, "GetLanSettings", null, mGetLanSettingsHandler).start();
            // Blocks the calling thread for 200 ms to space out the two requests. If this sleep is
            // interrupted, the exception skips the GetClientStatus request.
            Thread.sleep(200);
            new HttpHandlerThread(mHost, "GetClientStatus", null, mGetClientStatusHandler).start();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every view from cached preferences, using "--" where a key is missing, then ends
     * the loading state by hiding the progress bar and showing Refresh and Edit.
     */
    @Override
    protected void updateUI() {

        // General settings
        mLanMacAddress.setText(mPreferences.getString("LanMacAddress", "--"));
        mLanIpAddress.setText(mPreferences.getString("LanIPAddress", "--"));
        // Each editor's hint mirrors the displayed value; Save sends this hint when the field is
        // left blank.
        mLanIpAddressNew.setHint(mLanIpAddress.getText());
        mSubnetMask.setText(mPreferences.getString("LanSubnetMask", "--"));
        mSubnetMaskNew.setHint(mSubnetMask.getText());
        mDomainName.setText(mPreferences.getString("DomainName", "--"));
        mDomainNameNew.setHint(mDomainName.getText());

        // DHCP settings
        boolean dhcpEnabled = mPreferences.getBoolean("DHCPServerEnabled", false);
        // The literal "ON"/"OFF" text is used again by restorePreviousValues to reset the switch,
        // so the two must stay in step.
        mDhcpStatus.setText(dhcpEnabled ? "ON" : "OFF");
        if (dhcpEnabled) {
            mDhcpStatus.setTextColor(mResources.getColor(R.color.green));
        } else {
            mDhcpStatus.setTextColor(mResources.getColor(R.color.red));
        }
        // The switch is synced with the stored state, so entering edit mode starts from the
        // current value.
        mDhcpStatusSwitch.setChecked(dhcpEnabled);
        mStartIp.setText(mPreferences.getString("DHCPStartIP", "--"));
        mStartIpNew.setHint(mStartIp.getText());
        mEndIp.setText(mPreferences.getString("DHCPEndIP", "--"));
        mEndIpNew.setHint(mEndIp.getText());
        mPreferences.getString("DHCPLeaseTime", "--");

        // The stored English lease time is translated into the matching entry of the localized
        // spinner array, and that same text is then used to pick the spinner item.
        String localText = TranslatorUtility.leaseTime_toLocal(
                mPreferences.getString("DHCPLeaseTime", ""),
                mResources.getStringArray(R.array.lease_time_spinner));

        mLeaseTime.setText(localText);
        setLeaseTimeSpinnerItem(localText);

        // Defaults to 0 when no client list has been stored, which gives an empty table.
        int currentClientNum = mPreferences.getInt("clientNum", 0);

        Activity myActivity = getActivity();

        // Clean previous entries
        mDhcpListTable.removeAllViews();

        // Add new entries
        mPreviousClientNum = currentClientNum;
        // Each client adds four label/value rows (hostname, IP address, MAC address, expiration
        // time), so 2 clients give 8 rows. The table is emptied first so refreshes don't pile up
        // duplicates.
        LayoutInflater inflater = LayoutInflater.from(myActivity);
        for (int i = 0; i < currentClientNum; i++) {
            // Inflating with the table as parent but without attaching applies the table's layout
            // params; addView then adds the row.
            View hostNameRow = inflater.inflate(
                    R.layout.item_expert_lan_dhcp_list, mDhcpListTable, false);
            TextView hostNameLabel = (TextView) hostNameRow.findViewById(R.id.label);
            hostNameLabel.setText(R.string.hostname);
            TextView hostNameValue = (TextView) hostNameRow.findViewById(R.id.value);
            hostNameValue.setText(mPreferences.getString("ClientHostname" + i, "--"));
            mDhcpListTable.addView(hostNameRow);

            View ipAddressRow = inflater.inflate(
                    R.layout.item_expert_lan_dhcp_list, mDhcpListTable, false);
            TextView ipAddressLabel = (TextView) ipAddressRow.findViewById(R.id.label);
            ipAddressLabel.setText(R.string.ip_address);
            TextView ipAddressValue = (TextView) ipAddressRow.findViewById(R.id.value);
            ipAddressValue.setText(mPreferences.getString("ClientIPAddress" + i, "--"));
            mDhcpListTable.addView(ipAddressRow);

            View macAddressRow = inflater.inflate(
                    R.layout.item_expert_lan_dhcp_list, mDhcpListTable, false);
            TextView macAddressLabel = (TextView) macAddressRow.findViewById(R.id.label);
            macAddressLabel.setText(R.string.mac_address);
            TextView macAddressValue = (TextView) macAddressRow.findViewById(R.id.value);
            macAddressValue.setText(mPreferences.getString("ClientMacAddress" + i, "--"));
            mDhcpListTable.addView(macAddressRow);

            View expirationTimeRow = inflater.inflate(
                    R.layout.item_expert_lan_dhcp_list, mDhcpListTable, false);
            TextView expirationTimeLabel = (TextView) expirationTimeRow.findViewById(R.id.label);
            expirationTimeLabel.setText(R.string.expiration_time);
            TextView expirationTimeValue = (TextView) expirationTimeRow.findViewById(R.id.value);
            expirationTimeValue.setText(mPreferences.getString("ClientExpirationTime" + i, "--"));
            mDhcpListTable.addView(expirationTimeRow);
        }
        // Reached after the table is built, so the buttons only reappear once data is on screen.
        mProgressBar.setVisibility(View.GONE);
        mRefreshButton.setVisibility(View.VISIBLE);
        mEditButton.setVisibility(View.VISIBLE);

        // Set font
        FontUtils.setRobotoFont(getActivity(), mFragmentView);
    }

    /**
     * Shows the blocking progress dialog and then starts the ProgressThread that feeds
     * mProgressThreadHandler. The dialog must be assigned before the thread starts, because the
     * handler uses it on every tick.
     */
    private void startSaveDialog() {
        mSaveDialog = new ProgressDialogFragmentBlocking();

        Bundle args = new Bundle();
        args.putInt(ProgressDialogFragmentBlocking.BUNDLE_TYPE, ProgressDialogFragmentBlocking.TYPE_OTHERS);
        mSaveDialog.setArguments(args);

        mSaveDialog.show(getFragmentManager(), "fragment_edit_name");

        mProgressThread = new ProgressThread(mProgressThreadHandler);
        mProgressThread.start();
    }

    /**
     * Clears every editor and resets the hints, the switch and the spinner from the values
     * displayed in view mode, so Cancel drops all edits without another request to the daemon.
     */
    private void restorePreviousValues() {
        mLanIpAddressNew.getEditableText().clear();
        mLanIpAddressNew.setHint(mLanIpAddress.getText().toString());

        mSubnetMaskNew.getEditableText().clear();
        mSubnetMaskNew.setHint(mSubnetMask.getText().toString());

        mDomainNameNew.getEditableText().clear();
        mDomainNameNew.setHint(mDomainName.getText().toString());

        // The switch is restored from the "ON" text set in updateUI; any other text, including
        // "OFF", leaves it unchecked.
        mDhcpStatusSwitch.setChecked((mDhcpStatus.getText().toString()).equals("ON"));

        mStartIpNew.setHint(mStartIp.getText().toString());
        mStartIpNew.getEditableText().clear();

        mEndIpNew.setHint(mEndIp.getText().toString());
        mEndIpNew.getEditableText().clear();

        setLeaseTimeSpinnerItem(mLeaseTime.getText().toString());
    }

    /**
     * Finds the index of leaseTime in the localized array by linear scan. If there is no match, it
     * keeps index 0; if the text appears more than once, the last match wins. For example, text
     * equal to element 2 selects item 2.
     */
    private void setLeaseTimeSpinnerItem(String leaseTime) {
        int leaseTimeIndex = 0;

        String[] localArray = mResources.getStringArray(R.array.lease_time_spinner);
        for (int i = 0; i < localArray.length; i++) {
            if (leaseTime.equals(localArray[i])) {
                leaseTimeIndex = i;
            }
        }
        mLeaseTimeSpinner.setSelection(leaseTimeIndex);
    }

    /**
     * Posts to the UI thread so it can be called from worker threads; the shared mToast gets the
     * latest text.
     */
    protected void showToast(final String text) {
        // Run on the UI thread
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mToast.setText(text);
                mToast.show();
            }
        });
    }

    /**
     * Both checks are needed because this can run before any save has created the dialog or
     * thread. Setting DONE stops further progress ticks.
     */
    @Override
    protected void stopSaveDialog() {
        if (mSaveDialog != null) {
            mSaveDialog.dismiss();
        }
        if (mProgressThread != null) {
            mProgressThread.setState(ProgressThread.DONE);
        }
    }

    /**
     * Jumps to the bottom at once, then after 500 ms animates scrollY back to 0 over 800 ms. new
     * Handler() binds to the calling thread's looper, so this must be called from a thread that
     * has one, such as the UI thread.
     */
    public void moveScrollBar() {
        mScroll.fullScroll(ScrollView.FOCUS_DOWN);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ObjectAnimator anim = ObjectAnimator.ofInt(mScroll, "scrollY", 0);
                anim.setDuration(800);
                anim.start();
            }
        }, 500);

    }
}
