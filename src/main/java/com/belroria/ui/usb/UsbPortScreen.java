/*
 * Activity screen that reads and writes a device's USB port settings: either a file server mode
 * with name, workgroup, description, user and password fields, or a network mode with none of
 * them, optionally for one of two ports. Loading and saving share startQueries and updateUI, which
 * branch on mPageLoading. While it is true, the settings are fetched over the HTTP API or through
 * USBSettingsGetter and cached as JSON in preferences. Once updateUI has filled the form it is
 * cleared, so the next run sends the form instead. A save shows a progress dialog driven by
 * SimpleProgressThread, and the result handlers push its counter forward on success before a
 * closing dialog appears. The USEAPI preference picks the transport, and the model name decides
 * whether the two-port selector is shown and whether modem rows are hidden.
 */
package com.belroria.ui.usb;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.invocation.noapi.USBSettingsGetter;
import com.belroria.invocation.noapi.USBSettingsSetter;
import com.belroria.ui.common.BaseActivitySafeStop;
import com.belroria.ui.common.InfoBlockView;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.ui.common.SimpleProgressThread;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;
import com.belroria.utils.ValidatorUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * Implements ScreenTitleAwareScreen so the shared title bar can take the USB icon and colour
 * returned by the two methods at the end.
 */
public class UsbPortScreen extends BaseActivitySafeStop
        implements ScreenTitleAwareScreen {

    private final String TAG = UsbPortScreen.class.getSimpleName() + " -> ";

    /**
     * One toast reused for the loading notice and for validation messages; updateUI cancels it.
     */
    private Toast mToast;
    private TextView mHeader;
    private ActionBar mActionBar;
    private ImageButton mMyMenu;
    private Resources mResources;
    /**
     * Daemon address resolved once in onCreate and passed to every HttpHandlerThread.
     */
    private String mHost;
    private Handler mGetUSB2portSettingsHandler;
    private Handler mGetUSBportSettingsHandlerNoApi;
    private Handler mGetUSBportSettingsHandler;
    private InfoBlockView mUsbInfoRow1;
    private InfoBlockView mUsbInfoRow4;
    private ImageView mUsbInfoIcon2;
    private ImageView mUsbInfoIcon1;
    /**
     * Server and net mode radios; processRadioButtonClick keeps them exclusive by unchecking the
     * other one.
     */
    private List<RadioButton> mRadioButtons;
    private RadioButton mUsbServerModeRadio;
    private RadioButton mUsbNetModeRadio;
    private RadioButton mUsbPort1Radio;
    private RadioButton mUsbPort2Radio;
    /**
     * Port 1 and port 2 radios, kept exclusive by processRadioButtonUSBportsClick.
     */
    private ArrayList<RadioButton> mRadioButtonsUSBPorts;
    private EditText mServerName;
    private EditText mWorkgroup;
    private EditText mDescription;
    private EditText mUsername;
    private TextView mUsernameTextview;
    private EditText mNewPw;
    private TableRow mServerNameRow;
    private TableRow mWorkgroupRow;
    private TableRow mDescriptionRow;
    private TableRow mUsernameRow;
    private TableRow mNewPwRow;
    private TableLayout mTableServerMode;
    private TableLayout mTableNetUsb;
    private TableLayout mTableUsbPortSelection;
    private Button mSaveUsbButton;
    /**
     * Read from preferences with an empty default, which contains no WLM and so keeps every row.
     */
    private String mModelName;
    private ProgressDialog mProgressDialog;
    private Handler mProgressThreadHandler;
    private SimpleProgressThread mSimpleProgressThread;
    private Handler mSetUSBportSettingsHandler;
    private Handler mSetUS2BportSettingsHandler;
    private View mLogoGoToHome;
    /**
     * Created in code and never placed in the layout; it is handed to the save-OK dialog, and
     * clicking it stops the progress dialog.
     */
    private Button mQuitButton;
    private AlertDialog mAlertSaveOKDialog;
    /**
     * Set by a successful set reply; at counter 255 it picks the dialog with the quit button over
     * the one that exits, then goes back to false.
     */
    protected boolean mNoExit;
    private Handler mSetUSBportSettingsHandlerNoApi;
    private AlertDialog mAlertSaveOKWithExitDialog;
    /**
     * True until the first updateUI; it steers startQueries between fetching and saving and makes
     * fadeOutInTables skip hiding during the load.
     */
    private boolean mPageLoading;
    /**
     * Derived from the model name; with USEAPI it enables the port selector, the second fetch and
     * the choice between the two set calls.
     */
    private boolean mIsTwoIndependentUsbSupported;
    /**
     * True when the checked port radio carries the USBPort1 tag.
     */
    private boolean mIsPort1;

    @SuppressWarnings("boxing")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_screen);
        this.mResources = this.getResources();
        // Shown at once as a loading notice and cancelled in updateUI.
        this.mToast = Toast.makeText(this.getApplicationContext(), R.string.loading, Toast.LENGTH_LONG);
        this.mToast.show();
        this.mHeader = (TextView) this.findViewById(R.id.header);
        updateScreenHeader(this.mHeader);
        this.getActionBar().hide();
        this.mMyMenu = (ImageButton) this.findViewById(R.id.my_menu);
        this.mMyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UsbPortScreen.this.showMenu(v);
            }
        });
        this.mLogoGoToHome = this.findViewById(R.id.logo_go_to_home);
        this.mLogoGoToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UsbPortScreen.this.finish();
            }
        });
        this.mTableNetUsb = (TableLayout) this.findViewById(R.id.table_net_usb);
        this.mTableServerMode = (TableLayout) this.findViewById(R.id.table_server_mode);
        this.mRadioButtonsUSBPorts = new ArrayList<RadioButton>();
        this.mTableUsbPortSelection = (TableLayout) this.findViewById(R.id.table_usb_port_selection);
        this.mUsbPort1Radio = (RadioButton) this.findViewById(R.id.usb_port_1_radio);
        this.mUsbPort2Radio = (RadioButton) this.findViewById(R.id.usb_port_2_radio);
        this.mRadioButtonsUSBPorts.add(this.mUsbPort1Radio);
        this.mRadioButtonsUSBPorts.add(this.mUsbPort2Radio);
        // Each port radio forwards only the checked transition, so unchecking the other radio
        // inside the handler does not call it again.
        for (final RadioButton radio : this.mRadioButtonsUSBPorts) {
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        UsbPortScreen.this.processRadioButtonUSBportsClick(buttonView);
                    }
                }
            });
        }
        this.mServerNameRow = (TableRow) this.findViewById(R.id.server_name_row);
        this.mWorkgroupRow = (TableRow) this.findViewById(R.id.workgroup_row);
        this.mDescriptionRow = (TableRow) this.findViewById(R.id.description_row);
        this.mUsernameRow = (TableRow) this.findViewById(R.id.username_row);
        this.mNewPwRow = (TableRow) this.findViewById(R.id.new_pw_row);
        this.mServerName = (EditText) this.findViewById(R.id.server_name);
        this.mWorkgroup = (EditText) this.findViewById(R.id.workgroup);
        this.mDescription = (EditText) this.findViewById(R.id.description);
        this.mUsername = (EditText) this.findViewById(R.id.username);
        this.mUsernameTextview = (TextView) this.findViewById(R.id.username_textview);
        this.mNewPw = (EditText) this.findViewById(R.id.new_pw);
        this.mRadioButtons = new ArrayList<RadioButton>();
        this.mUsbServerModeRadio = (RadioButton) this.findViewById(R.id.usb_server_mode_radio);
        this.mUsbNetModeRadio = (RadioButton) this.findViewById(R.id.usb_net_mode_radio);
        this.mRadioButtons.add(this.mUsbServerModeRadio);
        this.mRadioButtons.add(this.mUsbNetModeRadio);
        // Same pattern as the port radios: only a radio becoming checked reaches
        // processRadioButtonClick.
        for (final RadioButton radio : this.mRadioButtons) {
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        UsbPortScreen.this.processRadioButtonClick(buttonView);
                    }
                }
            });
        }
        this.mUsbInfoRow4 = (InfoBlockView) this.findViewById(R.id.usb_info_4);
        this.mUsbInfoIcon2 = (ImageView) this.findViewById(R.id.usb_info_icon_2);
        // Each info icon toggles its InfoBlockView; GONE becomes VISIBLE, and any other state,
        // INVISIBLE included, becomes GONE.
        this.mUsbInfoIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (UsbPortScreen.this.mUsbInfoRow4.getVisibility() == View.GONE) {
                    UsbPortScreen.this.mUsbInfoRow4.setVisibility(View.VISIBLE);
                } else {
                    UsbPortScreen.this.mUsbInfoRow4.setVisibility(View.GONE);
                }
            }
        });
        this.mUsbInfoRow1 = (InfoBlockView) this.findViewById(R.id.usb_info_1);
        this.mUsbInfoIcon1 = (ImageView) this.findViewById(R.id.usb_info_icon_1);
        this.mUsbInfoIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (UsbPortScreen.this.mUsbInfoRow1.getVisibility() == View.GONE) {
                    UsbPortScreen.this.mUsbInfoRow1.setVisibility(View.VISIBLE);
                } else {
                    UsbPortScreen.this.mUsbInfoRow1.setVisibility(View.GONE);
                }
            }
        });
        this.mHost = NetworkInfoFinder.getDaemonAddress(this.getApplication());
        // model name
        final SharedPreferences sp = this.getPreferences();
        // sp is captured by the get handlers below to cache the fetched JSON.
        this.mModelName = sp.getString("ModelName", "");
        final String modelDescription = sp.getString("ModelDescription", "--");

        this.mActionBar = getActionBar();
        this.mActionBar.setTitle(modelDescription + " | " + this.mModelName);

        // Makes the first startQueries run a fetch.
        this.mPageLoading = true;
        this.mSaveUsbButton = (Button) this.findViewById(R.id.save_usb_button);
        this.mSaveUsbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // In server mode the five text fields are validated first. The string
                // concatenation turns any return value, even null, into text, and only a
                // case-insensitive OK goes on to initilize; other text is shown as a toast. With
                // neither mode radio checked, the click does nothing.
                if (UsbPortScreen.this.mUsbServerModeRadio.isChecked()) {
                    final String response = "" + ValidatorUtility.isValidSambaServerConfiguration(
                            UsbPortScreen.this.mResources, UsbPortScreen.this.mServerName,
                            UsbPortScreen.this.mWorkgroup, UsbPortScreen.this.mUsername, UsbPortScreen.this.mNewPw);
                    if (response.equalsIgnoreCase("OK")) {
                        UsbPortScreen.this.mEasyTracker
                                .send(MapBuilder.createEvent("button", "save", "usb_server_mode", null).build());
                        UsbPortScreen.this.initilize();
                    } else {
                        UsbPortScreen.this.showToast(response);
                    }
                } else if (UsbPortScreen.this.mUsbNetModeRadio.isChecked()) {
                    UsbPortScreen.this.mEasyTracker
                            .send(MapBuilder.createEvent("button", "save", "usb_net_mode", null).build());
                    UsbPortScreen.this.initilize();
                }
            }
        });
        // Caches the port 1 result under jsonUSBSettings, the key read by updateUI and
        // showUSBPort1Settings; a null result from extractJSON leaves the stored copy unchanged.
        this.mGetUSBportSettingsHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final JSONObject json = UsbPortScreen.this.extractJSON("getUSBportSettingsHandler",
                        "GetUSBportSettingsResult", msg);
                if (json != null) {
                    sp.edit().putString("jsonUSBSettings", json.toString()).commit();
                }
            }
        };
        // Caches the port 2 result under jsonUSB2Settings for showUSBPort2Settings; a null result
        // leaves the old copy.
        this.mGetUSB2portSettingsHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final JSONObject json = UsbPortScreen.this.extractJSON("getUSB2portSettingsHandler",
                        "GetUSB2portSettingsResult", msg);
                if (json != null) {
                    sp.edit().putString("jsonUSB2Settings", json.toString()).commit();
                }
            }
        };
        // quit button
        this.mQuitButton = new Button(this);
        this.mQuitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UsbPortScreen.this.stopSaveDialog();
            }
        });
        // alert dialog OK
        this.mAlertSaveOKWithExitDialog = AlertDialogFactory.getInstanceOf_alertSaveOKWithExit(this);
        this.mAlertSaveOKDialog = AlertDialogFactory.getInstanceOf_alertSaveOK(this, this.mQuitButton);
        this.mNoExit = false;
        // progress dialog
        this.mProgressThreadHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final int total = msg.getData().getInt("total");
                UsbPortScreen.this.mProgressDialog.setProgress(total);
                if (total == 30) {
                    UsbPortScreen.this.mProgressDialog
                            .setMessage(UsbPortScreen.this.mResources.getString(R.string.progress_dialog_please_wait));
                }
                if (total == 100) {
                    UsbPortScreen.this.mProgressDialog
                            .setMessage(UsbPortScreen.this.mResources.getString(R.string.dialog_rebooting2));
                }
                if (total == 200) {
                    UsbPortScreen.this.mProgressDialog
                            .setMessage(UsbPortScreen.this.mResources.getString(R.string.wait_wifi_signal2));
                }
                if (total == 250) {
                    UsbPortScreen.this.mProgressDialog
                            .setMessage(UsbPortScreen.this.mResources.getString(R.string.progress_dialog_last_msg));
                }
                // 255 ends the run: the thread is marked DONE and one of the two closing dialogs
                // is shown.
                if (total == 255) {
                    UsbPortScreen.this.mSimpleProgressThread.setState(SimpleProgressThread.DONE);
                    if (UsbPortScreen.this.mNoExit) {
                        Utils.showDialog(UsbPortScreen.this, UsbPortScreen.this.mAlertSaveOKDialog);
                    } else {
                        Utils.showDialog(UsbPortScreen.this, UsbPortScreen.this.mAlertSaveOKWithExitDialog);
                    }
                    UsbPortScreen.this.mNoExit = false;
                }
            }
        };
        // Handles the port 1 or single-port set reply. A parse failure leaves res empty, so it
        // counts as a failure. OK moves the counter to 240, asks for the quit-button dialog and
        // writes the form into the jsonUSBSettings cache, so the port shows the saved values
        // without refetching. A null reply closes the progress dialog at once.
        this.mSetUSBportSettingsHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final JSONObject json = UsbPortScreen.this.extractJSON("setUSBportSettingsHandler",
                        "SetUSBportSettingsResult", msg);
                if (json != null) {
                    String res = "";
                    try {
                        res = json.getString("SetUSBportSettingsResult");
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    if (res.equals("OK")) {
                        UsbPortScreen.this.mSimpleProgressThread.total = 240;
                        UsbPortScreen.this.mNoExit = true;
                        UsbPortScreen.this.storeSavedSettings("jsonUSBSettings");
                    } else {
                        // On a reply other than OK the dialog keeps running with the reboot
                        // message, and with mNoExit still false it ends in the exit dialog.
                        UsbPortScreen.this.mProgressDialog
                                .setMessage(UsbPortScreen.this.mResources.getString(R.string.dialog_rebooting));
                    }
                } else {
                    UsbPortScreen.this.stopSaveDialog();
                }
            }
        };
        // Port 2 counterpart of the handler above, storing the form into jsonUSB2Settings on OK.
        this.mSetUS2BportSettingsHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final JSONObject json = UsbPortScreen.this.extractJSON("setUSBportSettingsHandler",
                        "SetUSB2portSettingsResult", msg);
                if (json != null) {
                    String res = "";
                    try {
                        res = json.getString("SetUSB2portSettingsResult");
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    if (res.equals("OK")) {
                        UsbPortScreen.this.mSimpleProgressThread.total = 240;
                        UsbPortScreen.this.mNoExit = true;
                        UsbPortScreen.this.storeSavedSettings("jsonUSB2Settings");
                    } else {
                        UsbPortScreen.this.mProgressDialog
                                .setMessage(UsbPortScreen.this.mResources.getString(R.string.dialog_rebooting));
                    }
                } else {
                    UsbPortScreen.this.stopSaveDialog();
                }
            }
        };
        this.mSetUSBportSettingsHandlerNoApi = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                extractData("setUSBportSettingsHandler_noAPI", "SetUSBportSettingsResult", msg);
            }
        };
        this.mGetUSBportSettingsHandlerNoApi = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final Bundle data = extractData("getUSBportSettingsHandler_noAPI", "getUSBportSettingsResult", msg);
                if (data != null) {
                    final Boolean scsStatus = data.getBoolean("SCSStatus");
                }
            }
        };
        // Applies the WLM row hiding before any mode radio has been checked.
        hideSettingsNotForModem();
        this.mIsTwoIndependentUsbSupported = Utils.isTwoIndependentUsbSupported(this.mModelName);
        // The port selector is only made visible here, when the API is used and the model supports
        // two independent ports.
        if (sp.getBoolean("USEAPI", false)) {
            if (this.mIsTwoIndependentUsbSupported) {
                this.mTableUsbPortSelection.setVisibility(View.VISIBLE);
                prepare(2);
            } else {
                prepare(1);
            }
        } else {
            prepare(1);
        }
        this.initilize();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateScreenTitle(getString(R.string.USB_port_settings));
    }

    /**
     * For models whose name contains WLM, this hides the description row and shows the username as
     * plain text instead of an editable field. It runs again after every mode switch, because
     * processRadioButtonClick makes the description row visible in server mode.
     */
    private void hideSettingsNotForModem() {
        if (this.mModelName.contains("WLM")) {
            this.mDescriptionRow.setVisibility(View.GONE);
            this.mUsername.setVisibility(View.GONE);
            this.mUsernameTextview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Only id 0 is handled: a non-cancellable spinner kept in mProgressDialog for the progress
        // handler and stopSaveDialog; any other id yields null. Managed dialogs are created once
        // and then reused, so per-save setup lives in onPrepareDialog.
        Dialog dialog = null;
        switch (id) {
        case 0: {
            Log.e(this.TAG, "onCreateDialog()");
            this.mProgressDialog = new ProgressDialog(this);
            this.mProgressDialog.setCancelable(false);
            this.mProgressDialog.setCanceledOnTouchOutside(false);
            this.mProgressDialog.setOnKeyListener(null);
            this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.mProgressDialog.setMessage(this.getResources().getString(R.string.progress_dialog_first_msg));
            dialog = this.mProgressDialog;
            break;
        }
        default:
            dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        switch (id) {
        case 0: {
            Log.e(this.TAG, "onPrepareDialog()");
            // Resets the text, since the reused dialog may still show the last message of the
            // previous save.
            this.mProgressDialog.setMessage(this.getResources().getString(R.string.progress_dialog_first_msg));
            // Every showing starts its own counter thread, reporting to mProgressThreadHandler.
            this.mSimpleProgressThread = new SimpleProgressThread(this.mProgressThreadHandler);
            this.mSimpleProgressThread.start();
            break;
        }
        default:
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread, and reuses the single toast
     * rather than creating new ones.
     */
    protected void showToast(final String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UsbPortScreen.this.mToast.setText(text);
                UsbPortScreen.this.mToast.show();
            }
        });
    }

    @SuppressWarnings("boxing")
    @Override
    protected void startQueries() {
        // Fetch branch: dims and locks the form, then loads the settings.
        if (this.mPageLoading) {
            setLoadingAlpha();
            if (this.getPreferences().getBoolean("USEAPI", false)) {
                // The port 1 fetch starts after 1000 ms and, for two-port models, the port 2 fetch
                // after 1500 ms, so the two requests begin half a second apart.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new HttpHandlerThread(UsbPortScreen.this.mHost, "GetUSBportSettings", null,
                                UsbPortScreen.this.mGetUSBportSettingsHandler).start();
                    }
                }, 1000);
                if (this.mIsTwoIndependentUsbSupported) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new HttpHandlerThread(UsbPortScreen.this.mHost, "GetUSB2portSettings", null,
                                    UsbPortScreen.this.mGetUSB2portSettingsHandler).start();
                        }
                    }, 1500);
                }
            } else {
                // Without the API the getter reports to the same handler as the HTTP call, so the
                // result is cached under jsonUSBSettings either way.
                new USBSettingsGetter(this.mGetUSBportSettingsHandler, this).execute(true);
            }
        } else {
            // Save branch: Mode is 2 when net mode is checked and 1 otherwise, so server mode
            // sends Mode=1. The text fields are sent even in net mode, where their rows are
            // hidden.
            if (this.getPreferences().getBoolean("USEAPI", false)) {
                final HashMap<String, String> requestArgs = new HashMap<String, String>();
                requestArgs.put("Mode", this.mUsbNetModeRadio.isChecked() ? "2" : "1");
                requestArgs.put("ServerName", this.mServerName.getText().toString());
                requestArgs.put("WorkGroup", this.mWorkgroup.getText().toString());
                requestArgs.put("Description", this.mDescription.getText().toString());
                requestArgs.put("UserName", this.mUsername.getText().toString());
                requestArgs.put("Password", this.mNewPw.getText().toString());
                // On two-port models, port 1 checked sends SetUSBportSettings and anything else
                // sends SetUSB2portSettings, each with its own reply handler.
                if (this.mIsTwoIndependentUsbSupported) {
                    countOfConcludedQueries++;
                    if (this.mUsbPort1Radio.isChecked()) {
                        new HttpHandlerThread(this.mHost, "SetUSBportSettings", requestArgs,
                                this.mSetUSBportSettingsHandler).start();
                    } else {
                        new HttpHandlerThread(this.mHost, "SetUSB2portSettings", requestArgs,
                                this.mSetUS2BportSettingsHandler).start();
                    }
                } else {
                    new HttpHandlerThread(this.mHost, "SetUSBportSettings", requestArgs,
                            this.mSetUSBportSettingsHandler).start();
                }
                // Shows the progress dialog; onPrepareDialog starts its counter thread.
                this.showDialog(0);
            } else {
                // The non-API save sends the same six values in the order mode, server name,
                // workgroup, description, user name, password. Its reply goes to
                // mSetUSBportSettingsHandler, so the port 1 cache is updated on success.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new USBSettingsSetter(UsbPortScreen.this.mSetUSBportSettingsHandler,
                                UsbPortScreen.this).execute(UsbPortScreen.this.mUsbNetModeRadio.isChecked() ? "2" : "1",
                                        UsbPortScreen.this.mServerName.getText().toString(),
                                        UsbPortScreen.this.mWorkgroup.getText().toString(),
                                        UsbPortScreen.this.mDescription.getText().toString(),
                                        UsbPortScreen.this.mUsername.getText().toString(),
                                        UsbPortScreen.this.mNewPw.getText().toString());
                    }
                });
                this.showDialog(0);
            }
        }
    }

    @Override
    protected void updateUI() {
        // Only the first call after loading fills the form; later calls just cancel the toast.
        if (this.mPageLoading) {
            setLoadedAlpha();
            if (this.mIsTwoIndependentUsbSupported) {
                // If port 1 was unchecked, checking it fires its listener, which fills the form
                // from the port 1 cache through showUSBPort1Settings; no text validators are
                // attached in this path.
                this.mUsbPort1Radio.setChecked(true);
            } else {
                // Single-port models read the port 1 cache directly. Mode 2 checks net mode and 1
                // checks server mode; any other number leaves both unchecked. A missing key throws
                // JSONException after the earlier fields were set, and the validators below are
                // then skipped.
                final String jsonString = this.getPreferences().getString("jsonUSBSettings", null);
                if (jsonString != null) {
                    try {
                        final JSONObject json = new JSONObject(jsonString);
                        final int mode = json.getInt("Mode");
                        this.mUsbNetModeRadio.setChecked(mode == 2);
                        this.mUsbServerModeRadio.setChecked(mode == 1);
                        this.mServerName.setText(json.getString("ServerName"));
                        this.mWorkgroup.setText(json.getString("WorkGroup"));
                        this.mDescription.setText(json.getString("Description"));
                        this.mUsername.setText(json.getString("UserName"));
                        this.mUsernameTextview.setText(json.getString("UserName"));
                        this.mNewPw.setText(json.getString("Password"));
                        // allow underscores only when the stored names already contain one
                        if (!this.mServerName.getText().toString().contains("_")
                                && !this.mWorkgroup.getText().toString().contains("_")) {
                            // The limit is 15 characters for each field except the description,
                            // which allows 47.
                            this.mServerName
                                    .addTextChangedListener(ValidatorUtility.getAlphannumericAndDashValidatorWithLimit(this, 15));
                            this.mWorkgroup
                                    .addTextChangedListener(ValidatorUtility.getAlphannumericAndDashValidatorWithLimit(this, 15));
                            this.mDescription
                                    .addTextChangedListener(ValidatorUtility.getAlphannumericAndDashValidatorWithLimit(this, 47));
                            this.mUsername
                                    .addTextChangedListener(ValidatorUtility.getAlphannumericAndDashValidatorWithLimit(this, 15));
                            this.mNewPw.addTextChangedListener(ValidatorUtility.getAlphannumericAndDashValidatorWithLimit(this, 15));
                        } else {
                            this.mServerName.addTextChangedListener(
                                    ValidatorUtility.getAlphannumericDashAndUnderscoreValidatorWithLimit(this, 15));
                            this.mWorkgroup.addTextChangedListener(
                                    ValidatorUtility.getAlphannumericDashAndUnderscoreValidatorWithLimit(this, 15));
                            this.mDescription.addTextChangedListener(
                                    ValidatorUtility.getAlphannumericDashAndUnderscoreValidatorWithLimit(this, 47));
                            this.mUsername.addTextChangedListener(
                                    ValidatorUtility.getAlphannumericDashAndUnderscoreValidatorWithLimit(this, 15));
                            this.mNewPw.addTextChangedListener(
                                    ValidatorUtility.getAlphannumericDashAndUnderscoreValidatorWithLimit(this, 15));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            this.mToast.cancel();
            // Cleared here, so the next startQueries run saves instead of fetching.
            this.mPageLoading = false;
        } else {
            this.mToast.cancel();
        }
    }

    @Override
    protected void stopSaveDialog() {
        // Both checks cover the case where no save has started yet, since the dialog and thread
        // only exist after the first showDialog(0).
        if (this.mProgressDialog != null) {
            Utils.hideDialog(this.mProgressDialog);
        }
        if (this.mSimpleProgressThread != null) {
            this.mSimpleProgressThread.setState(SimpleProgressThread.DONE);
        }
    }

    /**
     * Dims to half opacity and disables the mode radios, the save button and the port table while
     * fetching; setLoadedAlpha undoes each step. The info rows' parents are cast to TableLayout,
     * so each row must sit directly inside one.
     */
    public void setLoadingAlpha() {
        ((TableLayout) this.mUsbInfoRow1.getParent()).setAlpha(0.5f);
        ((TableLayout) this.mUsbInfoRow4.getParent()).setAlpha(0.5f);
        this.mUsbServerModeRadio.setClickable(false);
        this.mUsbNetModeRadio.setClickable(false);
        this.mSaveUsbButton.setClickable(false);
        this.mTableUsbPortSelection.setAlpha(0.5f);
        this.mTableUsbPortSelection.setClickable(false);
    }

    public void setLoadedAlpha() {
        ((TableLayout) this.mUsbInfoRow1.getParent()).setAlpha(1f);
        ((TableLayout) this.mUsbInfoRow4.getParent()).setAlpha(1f);
        this.mUsbServerModeRadio.setClickable(true);
        this.mUsbNetModeRadio.setClickable(true);
        this.mSaveUsbButton.setClickable(true);
        this.mTableUsbPortSelection.setAlpha(1f);
        this.mTableUsbPortSelection.setClickable(true);
    }

    /**
     * Unchecks every mode radio except the clicked one. It then shows the five server rows when
     * the clicked radio's tag is ServerMode and hides them otherwise. A radio without a tag would
     * throw at getTag().toString().
     */
    private void processRadioButtonClick(final CompoundButton buttonView) {
        for (final RadioButton radio : this.mRadioButtons) {
            if (!(radio == buttonView)) {
                radio.setChecked(false);
            } else {
                final Boolean isServerMode = radio.getTag().toString().equalsIgnoreCase("ServerMode");
                this.mServerNameRow.setVisibility(isServerMode ? View.VISIBLE : View.GONE);
                this.mWorkgroupRow.setVisibility(isServerMode ? View.VISIBLE : View.GONE);
                this.mDescriptionRow.setVisibility(isServerMode ? View.VISIBLE : View.GONE);
                this.mUsernameRow.setVisibility(isServerMode ? View.VISIBLE : View.GONE);
                this.mNewPwRow.setVisibility(isServerMode ? View.VISIBLE : View.GONE);
                hideSettingsNotForModem();
            }
        }
    }

    /**
     * Same exclusivity for the port radios; the USBPort1 tag loads the port 1 cache, and any other
     * tag loads the port 2 cache.
     */
    protected void processRadioButtonUSBportsClick(final CompoundButton buttonView) {
        for (final RadioButton radio : this.mRadioButtonsUSBPorts) {
            if (!(radio == buttonView)) {
                radio.setChecked(false);
            } else {
                this.mIsPort1 = radio.getTag().toString().equalsIgnoreCase("USBPort1");
                if (this.mIsPort1) {
                    showUSBPort1Settings();
                } else {
                    showUSBPort2Settings();
                }
            }
        }
    }

    /**
     * Refills the form from the port 2 cache. Setting the mode radios fires their listeners, so
     * the server rows follow the stored mode. With no cache, the form keeps the values already
     * shown.
     */
    private void showUSBPort2Settings() {
        Log.i(this.TAG, "showUSBPort2Settings");
        fadeOutInTables();
        final String jsonString = this.getPreferences().getString("jsonUSB2Settings", null);
        if (jsonString != null) {
            try {
                final JSONObject json = new JSONObject(jsonString);
                final int mode = json.getInt("Mode");
                this.mUsbNetModeRadio.setChecked(mode == 2);
                this.mUsbServerModeRadio.setChecked(mode == 1);
                this.mServerName.setText(json.getString("ServerName"));
                this.mWorkgroup.setText(json.getString("WorkGroup"));
                this.mDescription.setText(json.getString("Description"));
                this.mUsername.setText(json.getString("UserName"));
                this.mUsernameTextview.setText(json.getString("UserName"));
                this.mNewPw.setText(json.getString("Password"));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Port 1 counterpart reading jsonUSBSettings; a missing key stops the filling at that field.
     */
    private void showUSBPort1Settings() {
        Log.i(this.TAG, "showUSBPort1Settings");
        fadeOutInTables();
        final String jsonString = this.getPreferences().getString("jsonUSBSettings", null);
        if (jsonString != null) {
            try {
                final JSONObject json = new JSONObject(jsonString);
                final int mode = json.getInt("Mode");
                this.mUsbNetModeRadio.setChecked(mode == 2);
                this.mUsbServerModeRadio.setChecked(mode == 1);
                this.mServerName.setText(json.getString("ServerName"));
                this.mWorkgroup.setText(json.getString("WorkGroup"));
                this.mDescription.setText(json.getString("Description"));
                this.mUsername.setText(json.getString("UserName"));
                this.mUsernameTextview.setText(json.getString("UserName"));
                this.mNewPw.setText(json.getString("Password"));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the form into the JSON stored under key, keeping any other fields the device
     * returned, or starts a new object if nothing is cached. For example, a cached Mode 1 with an
     * Extra field becomes Mode 2 with Extra kept when net mode is checked. commit writes
     * synchronously, so a port switch right after sees the new values.
     */
    private void storeSavedSettings(final String key) {
        try {
            final String stored = this.getPreferences().getString(key, null);
            final JSONObject json = stored != null ? new JSONObject(stored) : new JSONObject();
            json.put("Mode", this.mUsbNetModeRadio.isChecked() ? 2 : 1);
            json.put("ServerName", this.mServerName.getText().toString());
            json.put("WorkGroup", this.mWorkgroup.getText().toString());
            json.put("Description", this.mDescription.getText().toString());
            json.put("UserName", this.mUsername.getText().toString());
            json.put("Password", this.mNewPw.getText().toString());
            this.getPreferences().edit().putString(key, json.toString()).commit();
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the mode tables and save button, except during the first load, and shows them again
     * 200 ms later so a port switch is visible. The delayed show runs in both cases.
     */
    private void fadeOutInTables() {
        if (!this.mPageLoading) {
            this.mTableNetUsb.setVisibility(View.GONE);
            this.mTableServerMode.setVisibility(View.GONE);
            this.mSaveUsbButton.setVisibility(View.GONE);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UsbPortScreen.this.mTableNetUsb.setVisibility(View.VISIBLE);
                UsbPortScreen.this.mTableServerMode.setVisibility(View.VISIBLE);
                UsbPortScreen.this.mSaveUsbButton.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * Icon and background colour resources for the shared title bar.
     */
    @Override
    public int getScreenTitleImageResId() {
        return R.drawable.button_usb;
    }

    @Override
    public int getScreenTitleImageBackgroundColorResIdDefault() {
        return R.color.scs;
    }
}
