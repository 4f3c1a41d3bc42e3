/*
 * Builds a list of router maintenance tools, filtered by the stored model name, and opens a tool's
 * screen when it is tapped; the two reboot entries instead ask for confirmation first. Confirming
 * a reboot starts an HttpHandlerThread with the "Reboot" or "RebootFactory" command and shows a
 * spinner that a ProgressThread advances through mProgressThreadHandler. The spinner returns the
 * user to LoginScreen when the progress total reaches 255. The router's reply comes back through
 * mRebootHandler or mResetHandler into extractJSON, which on a failure stops the spinner and shows
 * an error dialog. The static sTools list is shared by the adapter labels and the click lookup, so
 * both must describe the same order.
 */
package com.belroria.ui.expert;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belroria.invocation.HttpHandlerThread;
import com.belroria.ui.ChangePasswordScreen;
import com.belroria.ui.FirmwareUpgradeScreen;
import com.belroria.ui.LoginScreen;
import com.belroria.ui.cloud_security.CloudSecurityScreen;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.usb.UsbPortScreen;
import com.belroria.ui.usb.UsbPortScreen_m7600;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

public class ExpertToolsSelectionScreen extends ListFragment {
    private static final String TAG = ExpertToolsSelectionScreen.class.getSimpleName() + " -> ";
    /**
     * Static, so it is shared by every instance of this fragment; onCreateView rebuilds it, and
     * onListItemClick indexes it by list position.
     */
    private static List<ToolsItemWrapper> sTools = new ArrayList<ToolsItemWrapper>();
    private Resources mResources;
    private Handler mRebootHandler;
    private Handler mResetHandler;
    private Handler mProgressThreadHandler;
    private ProgressDialog mProgressDialog;
    private ProgressThread mProgressThread;
    private AlertDialog mRebootDialog, mResetDialog;
    private AlertDialog mAlertDialogFailed; // error dialog
    private AlertDialog mAlertDialogFailedWithExit; // error dialog with exit
    /**
     * Set from the stored model name in onCreateView; when true, clicks resolve screens through
     * getActivityClassFor7600.
     */
    private boolean mIsWlm7600 = false;
    /**
     * Daemon address used as the target of both reboot requests.
     */
    private String mHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because dialog texts and ToolsItemWrapper.toString both read strings through
        // it.
        mResources = getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mHost = NetworkInfoFinder.getDaemonAddress(getActivity());
        // An empty string is used when no model name has been stored, and the Utils checks below
        // then decide which items stay in the list.
        String modelName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
                        "ModelName", "");
        mIsWlm7600 = Utils.isWlm7600(modelName);

        // Clearing first keeps a recreated view from appending a second copy of every item to the
        // shared static list.
        sTools.clear();
        sTools.add(new ToolsItemWrapper(ToolsItem.CLOUD_SECURITY));
        sTools.add(new ToolsItemWrapper(ToolsItem.AUTO_FIRMWARE_UPDATE));
        sTools.add(new ToolsItemWrapper(ToolsItem.REBOOT_WITH_FACTORY_SETTINGS));
        sTools.add(new ToolsItemWrapper(ToolsItem.REBOOT_AND_KEEP_CURRENT_SETTINGS));
        sTools.add(new ToolsItemWrapper(ToolsItem.CHANGE_PASSWORD_SCREEN));
        sTools.add(new ToolsItemWrapper(ToolsItem.USB_PORT_SETTINGS));

        if (Utils.isUsbSupported(modelName)) {
            // keep USB port settings
        } else {
            // Removal works with a fresh wrapper because ToolsItemWrapper.equals compares only the
            // enum constant.
            sTools.remove(new ToolsItemWrapper(ToolsItem.USB_PORT_SETTINGS));
        }

        if (Utils.isScsSupported(modelName)) {
            // keep Cloud Security settings
        } else {
            sTools.remove(new ToolsItemWrapper(ToolsItem.CLOUD_SECURITY));
        }

        // The adapter gets an array copy and labels rows with the wrapper's toString, so positions
        // match sTools only while the list stays unchanged; for example, with USB and cloud
        // security both removed, position 0 is AUTO_FIRMWARE_UPDATE.
        ArrayAdapter<ToolsItemWrapper> adapter = new ArrayAdapter<ToolsItemWrapper>(inflater.getContext(),
                        android.R.layout.simple_list_item_1, sTools.toArray(new ToolsItemWrapper[sTools.size()]));
        setListAdapter(adapter);

        mAlertDialogFailed = AlertDialogFactory.getInstanceOf_alertDialogFailed(getActivity());
        mAlertDialogFailedWithExit = AlertDialogFactory.getInstanceOf_alertDialogFailedWithExit(getActivity());

        // Confirmation for the factory-settings reboot; its positive button sends the request and
        // opens the resetting progress dialog.
        mResetDialog = new AlertDialog.Builder(getActivity()).create();
        mResetDialog.setTitle(mResources.getString(R.string.alert));
        mResetDialog.setMessage(mResources.getString(R.string.dialog_reset_msg));
        mResetDialog.setButton(DialogInterface.BUTTON_POSITIVE, mResources.getString(R.string.reset),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // deal with AlertDialog button the positive
                                Log.i(TAG, "Reset clicked");
                                HttpHandlerThread thread;
                                // mResetHandler is read when the button is clicked, and it is
                                // assigned later in this method before the dialog can be shown, so
                                // the reply has a handler; the null argument sends no extra
                                // request data.
                                thread = new HttpHandlerThread(mHost, "RebootFactory", null, mResetHandler);
                                thread.start();
                                // Id 1 selects the "resetting" progress message in myShowDialog.
                                myShowDialog(1);
                            }
                        });
        mResetDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mResources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "Cancel clicked");
                            }
                        });

        // Touching outside and pressing back are both disabled, so only the two buttons can close
        // the dialog.
        mResetDialog.setCanceledOnTouchOutside(false);
        mResetDialog.setCancelable(false);

        mRebootDialog = new AlertDialog.Builder(getActivity()).create();
        mRebootDialog.setTitle(mResources.getString(R.string.alert));
        mRebootDialog.setMessage(mResources.getString(R.string.dialog_reboot_msg));
        mRebootDialog.setButton(DialogInterface.BUTTON_POSITIVE, mResources.getString(R.string.reboot),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // deal with AlertDialog button the positive
                                Log.i(TAG, "Save clicked");
                                HttpHandlerThread thread;
                                // Same flow as the reset dialog but with the "Reboot" command, and
                                // replies go to mRebootHandler.
                                thread = new HttpHandlerThread(mHost, "Reboot", null, mRebootHandler);
                                thread.start();
                                // Id 0 selects the "rebooting" progress message.
                                myShowDialog(0);
                            }
                        });
        mRebootDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mResources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "Cancel clicked");
                            }
                        });

        mRebootDialog.setCanceledOnTouchOutside(false);
        mRebootDialog.setCancelable(false);

        // Created on the thread running onCreateView, so handleMessage runs there; the value
        // returned by extractJSON is ignored, so a successful result leaves the spinner running
        // until the progress count finishes.
        mRebootHandler = new Handler() {
            public void handleMessage(Message msg) {
                extractJSON("rebootHandler", "RebootResult", msg);
            }
        };
        mResetHandler = new Handler() {
            public void handleMessage(Message msg) {
                extractJSON("resetHandler", "RebootFactoryResult", msg);
            }
        };

        // Maps progress counts to messages: at exactly 30, 100, 200 and 250 the text changes, and
        // at 255 the flow ends; a value like 120 only updates the progress and keeps the text set
        // at 100.
        mProgressThreadHandler = new Handler() {
            public void handleMessage(Message msg) {
                int total = msg.getData().getInt("total");

                mProgressDialog.setProgress(total);

                if (total == 30) {

                    mProgressDialog.setMessage(mResources.getString(R.string.progress_dialog_please_wait));

                }

                if (total == 100) {

                    mProgressDialog.setMessage(mResources.getString(R.string.dialog_rebooting));

                }

                if (total == 200) {

                    mProgressDialog.setMessage(mResources.getString(R.string.wait_wifi_signal2));

                }

                if (total == 250) {

                    mProgressDialog.setMessage(mResources.getString(R.string.progress_dialog_last_msg));

                }

                if ((total == 255)) {

                    // Marks the progress thread done before hiding the dialog and leaving for the
                    // login screen.
                    mProgressThread.setState(ProgressThread.DONE);
                    Utils.hideDialog(mProgressDialog);

                    // The fragment may already be detached when the count reaches 255, and without
                    // this check getActivity() would be null.
                    if (getActivity() != null) {
                        getActivity().navigateUpTo(new Intent(getActivity(), LoginScreen.class));
                    }

                }

            }
        };

        // Returns ListFragment's default list view, which the adapter set above fills.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        l.setTextFilterEnabled(true);
        // Position maps straight into sTools, which matches the adapter's array because both were
        // built in the same onCreateView pass.
        ToolsItemWrapper selectedToolsItem = sTools.get(position);
        if (selectedToolsItem != null) {
            Class activityClazz;
            // On the 7600 model the only difference is the USB entry, which opens
            // UsbPortScreen_m7600 instead of UsbPortScreen.
            if (mIsWlm7600) {
                activityClazz = selectedToolsItem.getActivityClassFor7600();
            } else {
                activityClazz = selectedToolsItem.getActivityClass();
            }
            // A null class marks a reboot item, which is handled by dialog instead of a new
            // screen.
            if (activityClazz != null) {
                startActivity(new Intent(getActivity(), activityClazz));
            } else {
                // Only the two reboot constants have a null class, and the switch has no default,
                // so any other item does nothing here.
                switch (selectedToolsItem.getToolsItem()) {
                    case REBOOT_WITH_FACTORY_SETTINGS:
                        Utils.showDialog(getActivity(), mResetDialog);
                        break;
                    case REBOOT_AND_KEEP_CURRENT_SETTINGS:
                        Utils.showDialog(getActivity(), mRebootDialog);
                        break;
                }
            }
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Id 0 is the plain reboot and id 1 is the factory reset; any other id does nothing. Each call
     * replaces mProgressDialog and mProgressThread with new instances, which stopSaveDialog and
     * the progress handler then use.
     */
    private void myShowDialog(int id) {
        switch (id) {
            case 0:
                Log.e(TAG, "myShowDialog(0)");
                // do the work to define the dialog
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnKeyListener(null);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                mProgressDialog.setMessage(mResources.getString(R.string.dialog_rebooting));
                Utils.showDialog(getActivity(), mProgressDialog);
                // The thread reports its count to mProgressThreadHandler, which updates this
                // dialog and ends the flow.
                mProgressThread = new ProgressThread(mProgressThreadHandler);
                mProgressThread.start();
                break;

            case 1:
                Log.e(TAG, "myShowDialog(1)");
                // do the work to define the dialog
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnKeyListener(null);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                mProgressDialog.setMessage(mResources.getString(R.string.dialog_resetting));
                Utils.showDialog(getActivity(), mProgressDialog);
                // Same setup as case 0, differing only in the initial message.
                mProgressThread = new ProgressThread(mProgressThreadHandler);
                mProgressThread.start();
                break;

        }
    }

    /**
     * The null checks let extractJSON call this on any failure path, even if no progress dialog or
     * thread has been created yet.
     */
    private void stopSaveDialog() {
        if (mProgressDialog != null) {
            Utils.hideDialog(mProgressDialog);
        }
        if (mProgressThread != null) {
            mProgressThread.setState(ProgressThread.DONE);
        }
    }

    /**
     * Returns the parsed reply only when the body contains resultString and that field's value
     * contains "OK"; every other path returns null. "ERROR" is tested before "OK", so a value
     * containing both counts as an error. For example, a body of {"RebootResult":"OK"} is returned
     * as a JSONObject, while a body containing "refused" shows the reconnect-later dialog.
     */
    protected JSONObject extractJSON(String handlerTAG, String resultString, Message msg) {

        Log.i(TAG, handlerTAG);
        Bundle data = msg.getData();

        try {
            // The body is read from the message bundle under the "RESPONSEBODY" key;
            // StringUtils.isBlank then routes a missing or blank body to the final else branch.
            String response = data.getString("RESPONSEBODY");

            if (!StringUtils.isBlank(response)) {

                // This is a substring test on the raw text, so getString below throws a
                // JSONException if the name appears only somewhere other than as a top-level key.
                if (response.contains(resultString)) {

                    JSONObject jstring;

                    jstring = new JSONObject(response);

                    String result = jstring.getString(resultString);

                    Log.e(TAG, handlerTAG + " received: " + result);

                    if (result.contains("ERROR")) {

                        stopSaveDialog();

                        Log.v(TAG, handlerTAG + " " + result);

                        // Neither handler in this class passes a tag containing "get", so the
                        // saving error text is used here, with the raw result appended.
                        mAlertDialogFailed.setMessage((handlerTAG.contains("get") ? mResources.getString(R.string.error_reading)
                                        : mResources.getString(R.string.error_saving))
                        + result);

                        Utils.showDialog(getActivity(), mAlertDialogFailed);

                    } else if (result.contains("OK")) {
                        return jstring;

                    } else {
                        stopSaveDialog();
                        Log.e(TAG, handlerTAG + " wrong api implementation :" + result);
                    }

                } else if (response.contains("LoginResult") && response.contains("ERROR")) {

                    // A LoginResult error in place of the expected result is treated as an expired
                    // session, and the dialog offers exit.
                    stopSaveDialog();
                    Log.e(TAG, handlerTAG + " session expired " + response);

                    mAlertDialogFailedWithExit.setMessage(mResources.getString(R.string.session_expired));
                    Utils.showDialog(getActivity(), mAlertDialogFailedWithExit);
                } else if ((response.contains("closed by peer"))) {
                    stopSaveDialog();
                    Log.e(TAG, handlerTAG + "  received: " + response);

                    mAlertDialogFailedWithExit.setMessage(mResources.getString(R.string.refresh_wifi));
                    Utils.showDialog(getActivity(), mAlertDialogFailedWithExit);

                } else if ((response.contains("refused")) || (response.contains("timed out"))) {

                    stopSaveDialog();
                    Log.e(TAG, handlerTAG + "  received: " + response);

                    mAlertDialogFailedWithExit.setMessage(mResources.getString(R.string.reconnect_later));
                    Utils.showDialog(getActivity(), mAlertDialogFailedWithExit);
                } else {
                    // Any non-blank body that matches no known pattern stops the progress and is
                    // only logged, with no dialog for the user.
                    stopSaveDialog();
                    Log.e(TAG,
                                    "\n++++++++++++++++++++++++++++++++++++++++++++++++++\n++++++++++++++++++++++++++++++++++++++++++++++++++"
                                                    + handlerTAG + " : message not recognized: " + response
                                                    + "\n++++++++++++++++++++++++++++++++++++++++++++++++++\n++++++++++++++++++++++++++++++++++++++++++++++++++");

                }
            } else {
                // An empty or missing body is handled the same way: progress stops and the case is
                // only logged.
                stopSaveDialog();
                Log.e(TAG,
                                "\n++++++++++++++++++++++++++++++++++++++++++++++++++\n++++++++++++++++++++++++++++++++++++++++++++++++++"
                                                + handlerTAG
                                                + " : no response body \n++++++++++++++++++++++++++++++++++++++++++++++++++\n++++++++++++++++++++++++++++++++++++++++++++++++++");
            }
        } catch (JSONException e) {
            // Only logs; the progress dialog is not stopped on this path, and the method returns
            // null.
            Log.e(TAG, "Invalid JSON", e);

        }
        return null;
    }

    /**
     * An inner class rather than a static one, so toString can reach the fragment's mResources to
     * turn the item's string id into its label.
     */
    class ToolsItemWrapper {
        private ToolsItem mToolsItem;

        public ToolsItemWrapper(ToolsItem toolsItem) {
            super();
            // Rejecting null here keeps mToolsItem non-null for equals, hashCode and toString.
            if (toolsItem == null) {
                throw new IllegalArgumentException("'toolsItem' parameter must not be null");
            }
            mToolsItem = toolsItem;
        }

        public Class getActivityClass() {
            return mToolsItem.getActivityClass();
        }

        public Class getActivityClassFor7600() {
            return mToolsItem.getActivityClassFor7600();
        }

        public ToolsItem getToolsItem() {
            return mToolsItem;
        }

        /**
         * Two wrappers are equal when they hold the same enum constant, which is what lets the
         * remove calls in onCreateView match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            ToolsItemWrapper that = (ToolsItemWrapper) o;

            if (mToolsItem != that.mToolsItem)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return (mToolsItem != null ? mToolsItem.hashCode() : 0);
        }

        @Override
        public String toString() {
            // This text is what the ArrayAdapter shows for each row.
            return mResources.getString(mToolsItem.getTextResId());
        }
    }

    /**
     * Each constant pairs a label string with the screen it opens; the two reboot items have no
     * screen, which makes onListItemClick show a confirmation dialog. Declaration order is only
     * the enum's order; the visible list order comes from onCreateView.
     */
    enum ToolsItem {
        CLOUD_SECURITY(R.string.belroria_cloud_security, CloudSecurityScreen.class), AUTO_FIRMWARE_UPDATE(
                        R.string.auto_firmware_upgrade, FirmwareUpgradeScreen.class), REBOOT_WITH_FACTORY_SETTINGS(
                        R.string.reboot_with_factory_settings, null), REBOOT_AND_KEEP_CURRENT_SETTINGS(
                        R.string.reboot_and_keep_current_settings, null), CHANGE_PASSWORD_SCREEN(
                        R.string.change_password, ChangePasswordScreen.class), USB_PORT_SETTINGS(
                        R.string.USB_port_settings, UsbPortScreen.class);

        private int mTextResId;
        private Class mActivityClazz;

        ToolsItem(int textResId, Class activityClazz) {
            mTextResId = textResId;
            mActivityClazz = activityClazz;
        }

        public int getTextResId() {
            return mTextResId;
        }

        public Class getActivityClass() {
            return mActivityClazz;
        }

        /**
         * Only USB_PORT_SETTINGS is remapped for the 7600 model; every other item falls back to
         * its regular screen or null.
         */
        public Class getActivityClassFor7600() {
            Class clazz;
            if (this == USB_PORT_SETTINGS) {
                clazz = UsbPortScreen_m7600.class;
            } else {
                clazz = getActivityClass();
            }
            return clazz;
        }
    }

}
