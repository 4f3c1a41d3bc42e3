/*
 * Shows the router's model and current firmware, lets the user turn automatic firmware upgrade on
 * or off, checks online for newer firmware and installs it. Each router action takes one of three
 * paths: HTTP API calls through HttpHandlerThread when the "USEAPI" preference is set,
 * model-specific classes when mIsWlm7600 is true, and generic no-API classes otherwise. Replies
 * come back as Messages to the Handlers built in onCreate, which update the views, write the
 * "autoFWupgradeSP" preferences and may start AutoFirmwareUpgradeService. Progress is shown in
 * managed dialogs 0, 1 and 2; onPrepareDialog starts a thread that feeds ticks to a handler, and
 * that handler closes the dialog and starts the next step. prepare and initilize run only after
 * every handler exists.
 */
package com.belroria.ui;

import com.belroria.Config;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.AutoFirmwareUpgradeService;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.invocation.m7600.AutoFWupgradeGetter_m7600;
import com.belroria.invocation.m7600.AutoFWupgradeSetter_m7600;
import com.belroria.invocation.m7600.FWUploader_m7600;
import com.belroria.invocation.noapi.AutoFWupgradeGetter;
import com.belroria.invocation.noapi.AutoFWupgradeSetter;
import com.belroria.invocation.noapi.FWUploader;
import com.belroria.ui.common.BaseActivitySafeStop;
import com.belroria.ui.common.CheckUpdatesThread;
import com.belroria.ui.common.InfoBlockView;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.ui.common.SimpleProgressThread;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.AppHandlingUtility;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

public class FirmwareUpgradeScreen extends BaseActivitySafeStop implements ScreenTitleAwareScreen {

	/**
	 * Log tag; the " -> " suffix is part of every message logged here, including the two lines
	 * logged under the service's tag in onCreate.
	 */
	private final String TAG = FirmwareUpgradeScreen.class.getSimpleName() + " -> ";
	private TextView mHeader;

	/**
	 * Both API load queries reply here, so it tells the status reply from the system-information
	 * reply by the result key the JSON contains.
	 */
	private Handler mLoadDataHandler;
	private Handler mLoadDataHandlerNoAPI;
	private Handler mSetAutoFWUpgradeHandler;
	private Handler mSetAutoFWUpgradeHandlerNoAPI;
	/**
	 * Receives ticks for dialog 1 (check for update); only a tick with total 18 starts the real
	 * online check.
	 */
	private Handler mSimulateLodingHandler;
	/**
	 * Shared by SimpleProgressThread ticks and by every download/install reply (HTTP,
	 * model-specific and generic uploaders); the "isSimpleProgressThread" flag in the message data
	 * tells the two kinds apart.
	 */
	private Handler mUpgradeHandler;
	private Switch mAutoFWSwitch;
	private TextView mCurrentFW;
	private TextView mModelName;
	private String mHost;
	private Resources mResources;
	private AlertDialog mAutoFwStatusDialog;
	private AlertDialog mAlertNewFWDialog;
	private AlertDialog mAlertUpgradeFailedDialog;
	/**
	 * Last value the switch reported. Save sends it to the router, and Cancel restores its
	 * opposite.
	 */
	private boolean mIsChecked;
	/**
	 * While false, switch changes made by code are recorded but do not open the confirmation
	 * dialog; it is cleared only around programmatic setChecked calls and set back to true right
	 * after.
	 */
	private boolean mDoShowStatus = true;
	private AlertDialog mWhatsNewDialog;
	private Handler mCheckUpdatesHandler;
	private ScrollView mScrollPane;
	private TextView mWhatsNewContent;
	private LinearLayout mDialogLayout;
	/**
	 * Always the dialog most recently created or prepared, because onCreateDialog and
	 * onPrepareDialog both reassign it; every progress handler writes to this reference.
	 */
	private ProgressDialog mProgressDialog;
	private Toast mToast;
	private ProgressThread mProgressThread;
	private SimpleProgressThread mSimpleProgressThread;
	private Button mCheckNowButton;
	private ImageView mInfoImg;
	private InfoBlockView mFwInfoRow1;
	/**
	 * Filled by mCheckUpdatesHandler together with mNewFwName; Install reads both, so they hold
	 * values only after a check found an update.
	 */
	private String mDownloadUrl;
	/**
	 * Opened with MODE_MULTI_PROCESS and re-fetched before most writes; this file holds the
	 * AutoFWUpgrade flag and the notification flags read at the end of onCreate.
	 */
	private SharedPreferences mServicePreferences;
	private View mLogoGoToHome;
	private Handler mProgressThreadHandler;
	/**
	 * Becomes true on a FINISH reply, so a later "OK" is taken as the answer to Install instead of
	 * to Download; every failure branch sets it back to false.
	 */
	private boolean mIsDownloaded;
	protected String mNewFwName;
	/**
	 * Only set on the mIsWlm7600 path, from the getter's reply, and passed to the model-specific
	 * setter; it stays null until that reply arrives.
	 */
	protected String mSessionKey;
	private boolean mIsWlm7600;
	private ImageButton mMyMenuImg;
	/**
	 * Base texts for the progress messages, cached once; mUpgradeHandler appends zero to three
	 * dots to them.
	 */
	private String mPleaseWait;
	private String mInstalling;
	private String mLoggingOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autofwupgrade_screen);

		mLogoGoToHome = findViewById(R.id.logo_go_to_home);
		mLogoGoToHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // go back to home screen
			}
		});

		// Daemon address used as the target of every HttpHandlerThread started on this screen.
		mHost = NetworkInfoFinder.getDaemonAddress(getApplication()); 

		mResources = getResources();
		mServicePreferences = getSharedPreferences("autoFWupgradeSP", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// Captured by the listeners below; they read "USEAPI" at click time, so a later change to
		// that preference is seen, unlike mIsWlm7600, which is fixed here.
		final SharedPreferences sp = getPreferences();
		mIsWlm7600 = Utils.isWlm7600(sp.getString("ModelName", ""));

		mHeader = (TextView) findViewById(R.id.header);

		updateScreenHeader(mHeader);

		ActionBar ab = getActionBar();
		if (ab != null)
			ab.hide();

		mCurrentFW = (TextView) findViewById(R.id.currentFW);
		mModelName = (TextView) findViewById(R.id.modelName);
		mToast = Toast.makeText(getApplicationContext(), mResources.getString(R.string.loading),
				Toast.LENGTH_LONG);
		mToast.show();

		mMyMenuImg = (ImageButton) findViewById(R.id.my_menu);
		mMyMenuImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});

		// Created before the what's-new dialog because the factory receives it as an argument.
		mAlertNewFWDialog = new AlertDialog.Builder(this).create();
		mWhatsNewDialog = AlertDialogFactory.getInstanceOf_whatsNewDialog(this, mAlertNewFWDialog);
		mCheckNowButton = (Button) findViewById(R.id.checkNowButton);
		mCheckNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sends an analytics event, then opens dialog 1; the online check itself starts
				// only when mSimulateLodingHandler gets its final tick.
				mEasyTracker.send(MapBuilder.createEvent("fw_upgrade", "check_for_update", "", null)
						.build());
				Utils.pause();

				Log.d(TAG, "checkNowButton clicked!");
				showDialog(1);
			}
		});

		// Not cancelable by touch or back key, so the switch change always ends in Save or Cancel.
		mAutoFwStatusDialog = new AlertDialog.Builder(this).create();
		mAutoFwStatusDialog.setTitle(mResources.getString(R.string.confirm_changes));
		mAutoFwStatusDialog.setMessage(mResources.getString(R.string.confirm_changes_msg));
		mAutoFwStatusDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mResources.getString(R.string.save), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "Dialog Save clicked");
						mEasyTracker.send(MapBuilder.createEvent("fw_upgrade", mIsChecked ? "enable"
								: "disable", "", null).build());
						// Same three-way choice as Install. Each path then opens dialog 0, whose
						// ProgressThread drives mProgressThreadHandler while the reply goes to the
						// matching set handler.
						if (sp.getBoolean("USEAPI", false)) {
							HashMap<String, String> requestArgs = new HashMap<String, String>();
							// The flag goes to the router as the text "true" or "false".
							requestArgs.put("Enabled", "" + mIsChecked);
							new HttpHandlerThread(mHost, "SetAutoFWupgradeStatus", requestArgs,
									mSetAutoFWUpgradeHandler).start();
							/** safe stop **/
							showDialog(0);
						} else if (mIsWlm7600) {
							// The model-specific setter also needs the session key received during
							// loading, and receives the new state as its single Boolean argument.
							new AutoFWupgradeSetter_m7600(mSetAutoFWUpgradeHandlerNoAPI, getApplication(),
									mSessionKey).execute(new Boolean[] { Boolean.valueOf(mIsChecked) });
							/** safe stop **/
							showDialog(0);
						} else {
							new AutoFWupgradeSetter(mSetAutoFWUpgradeHandlerNoAPI, getApplication())
									.execute(new Boolean[] { Boolean.valueOf(mIsChecked) });
							/** safe stop **/
							showDialog(0);
						}
					}
				});
		mAutoFwStatusDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				mResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Canceled.
						Log.i(TAG, "Dialog Cancel clicked");
						// Reverting with mDoShowStatus false keeps the dialog closed, but the
						// listener still runs: turning the switch on sets mIsChecked to true, and
						// Cancel then calls setChecked(false), which sets mIsChecked back to
						// false.
						mDoShowStatus = false;
						mAutoFWSwitch.setChecked(!mIsChecked);
						mDoShowStatus = true;
					}
				});
		mAutoFwStatusDialog.setCanceledOnTouchOutside(false);
		mAutoFwStatusDialog.setCancelable(false);

		mAlertNewFWDialog.setTitle(mResources.getString(R.string.new_fw_title));
		mAlertNewFWDialog.setMessage(mResources.getString(R.string.new_fw_msg));
		mAlertNewFWDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mResources.getString(R.string.install), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						mEasyTracker.send(MapBuilder.createEvent("fw_upgrade", "install", "", null)
								.build());

						Log.i(TAG, "Install clicked");
						if (sp.getBoolean("USEAPI", false)) {
							HashMap<String, String> requestArgs = new HashMap<String, String>();
							requestArgs.put("Action", "Download");
							requestArgs.put("Url", mDownloadUrl);
							HttpHandlerThread thread = new HttpHandlerThread(mHost, "UpgradeFW",
									requestArgs, mUpgradeHandler);
							// Dialog 2 starts a SimpleProgressThread that feeds ticks to the same
							// handler that gets the UpgradeFW replies.
							thread.start();
							/** safe stop **/
							showDialog(2);
						} else if (mIsWlm7600) {
							// Without a firmware name from the last check, this path only logs; no
							// upload starts and no progress dialog opens.
							if (mNewFwName == null) {
								Log.e(TAG,
										"mNewFwName is null!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
							} else {

								new FWUploader_m7600(mUpgradeHandler, getApplication(), mDownloadUrl,
										mNewFwName).execute(new Boolean[] { Boolean.valueOf(true) });
								/** safe stop **/
								showDialog(2);
							}
						} else {
							if (mNewFwName == null) {
								Log.e(TAG,
										"mNewFwName is null!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
							} else {

								new FWUploader(mUpgradeHandler, getApplication(), mDownloadUrl,
										mNewFwName).execute(new Boolean[] { Boolean.valueOf(true) });
								/** safe stop **/
								showDialog(2);
							}
						}
					}
				});
		mAlertNewFWDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				mResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Canceled.
						mEasyTracker.send(MapBuilder.createEvent("fw_upgrade", "install_cancelled", "", null)
								.build());
						Log.i(TAG, "Cancel clicked");
					}
				});
		// The what's-new content is placed in that dialog by mCheckUpdatesHandler before this
		// dialog can be shown.
		mAlertNewFWDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				mResources.getString(R.string.whatsnew), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						mEasyTracker.send(MapBuilder.createEvent("fw_upgrade", "whats_new", "", null)
								.build());
						Utils.showDialog(FirmwareUpgradeScreen.this, mWhatsNewDialog);
						Log.i(TAG, "What's new clicked");

					}
				});
		mAlertNewFWDialog.setCanceledOnTouchOutside(false);
		mAlertNewFWDialog.setCancelable(false);

		mAlertUpgradeFailedDialog = AlertDialogFactory.getInstanceOf_alertUpgradeFailed(this);

		mAutoFWSwitch = (Switch) findViewById(R.id.aFW_switch);
		// Disable switch until data are loaded
		mAutoFWSwitch.setClickable(false);
		// Every change updates mIsChecked; the confirmation opens only for changes made while
		// mDoShowStatus is true, which means changes by the user.
		mAutoFWSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG, "The Switch is " + (isChecked ? "on" : "off"));
				mIsChecked = isChecked;
				if (mDoShowStatus)
					Utils.showDialog(FirmwareUpgradeScreen.this, mAutoFwStatusDialog);
			}
		});

		mLoadDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// extractJSON is given both result keys; only a non-null result is processed, and
				// each branch cancels the loading toast when its own reply is OK.
				JSONObject json = extractJSON("loadDataHandler", "GetAutoFWupgradeStatusResult",
						"GetSystemInformationResult", msg);
				if (json != null) {
					if (json.has("GetAutoFWupgradeStatusResult")) {
						try {
							// A result other than OK leaves the switch unclickable, because only
							// this branch enables it.
							if (json.getString("GetAutoFWupgradeStatusResult").equals("OK")) {
								Boolean autoFWupgradeStatus = json.getBoolean("Enabled");
								mServicePreferences = getSharedPreferences("autoFWupgradeSP",
										Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
								mServicePreferences.edit().putBoolean("AutoFWUpgrade", autoFWupgradeStatus)
										.commit();
								Log.i(TAG, "autoFWupgradeStatus = " + autoFWupgradeStatus);
								mDoShowStatus = false;
								mAutoFWSwitch.setChecked(autoFWupgradeStatus);
								// data are loaded, enable the switch
								mAutoFWSwitch.setClickable(true);
								mDoShowStatus = true;
								mToast.cancel();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} else if (json.has("GetSystemInformationResult")) {
						try {
							if (json.getString("GetSystemInformationResult").equals("OK")) {
								String currentFWstr = json.getString("FirmwareVersionGui");
								Log.d(TAG, "FirmwareVersionGui = " + currentFWstr);
								mCurrentFW.setText(currentFWstr);
								// The model name comes from stored preferences, not from the
								// reply; "--" is shown when none is stored.
								mModelName.setText(sp.getString("ModelName", "--"));
								mToast.cancel();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		};

		mLoadDataHandlerNoAPI = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = extractData("loadDataHandler_noAPI", "GetAutoFWupgradeStatusResult",
						msg);
				if (data != null) {
					if (mIsWlm7600) {
						// Stored before the OK check, so the session key is kept even when the
						// status result is not OK.
						mSessionKey = data.getString("sessionKey");
					}
					// One no-API reply carries the status, firmware version and model name; each
					// value is written to both preference files and to the views.
					if (data.getString("GetAutoFWupgradeStatusResult").equals("OK")) {
						Boolean autoFWupgradeStatus = data.getBoolean("AutoFWUpgrade");
						mServicePreferences = getSharedPreferences("autoFWupgradeSP",
								Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
						mServicePreferences.edit().putBoolean("AutoFWUpgrade", autoFWupgradeStatus)
								.commit();
						sp.edit().putBoolean("AutoFWUpgrade", autoFWupgradeStatus).commit();
						Log.d(TAG, "AUTOFWUPGRADE_STATUS = " + autoFWupgradeStatus);
						mDoShowStatus = false;
						mAutoFWSwitch.setChecked(autoFWupgradeStatus);
						// data are loaded, enable the switch
						mAutoFWSwitch.setClickable(true);
						mDoShowStatus = true;
						String currentFWstr = data.getString("FirmwareVersion");
						Log.d(TAG, "FW_VERSION = " + currentFWstr);
						mServicePreferences.edit()
								.putString("FirmwareVersion", currentFWstr).commit();
						sp.edit().putString("FirmwareVersion", currentFWstr).commit();
						mCurrentFW.setText(currentFWstr);
						String modelNameStr = data.getString("ModelName");
						mServicePreferences.edit().putString("ModelName", modelNameStr).commit();
						sp.edit().putString("ModelName", modelNameStr).commit();
						Log.d(TAG, "MODEL_NAME = " + modelNameStr);
						mModelName.setText(modelNameStr);
						mToast.cancel();
					}
				}
			}
		};

		mSetAutoFWUpgradeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Writes the AutoFWUpgrade flag only for a non-null result, and the value mirrors
				// the switch as it is when the reply arrives; the toast is cancelled in every
				// case.
				JSONObject json = extractJSON("setAutoFWupgradeHandler", "SetAutoFWupgradeStatusResult",
						msg);
				if (json != null) {
					if (mAutoFWSwitch.isChecked()) {
						mServicePreferences = getSharedPreferences("autoFWupgradeSP",
								Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
						mServicePreferences.edit().putBoolean("AutoFWUpgrade", true).commit();
						// The running check keeps a second start request from being sent while the
						// service already runs.
						if (isServiceRunning()) {
							Log.i(TAG, "AutoFirmwareUpgradeService is already running");
						} else {
							Log.i(TAG, "Starting a new AutoFirmwareUpgradeService");
							startService(new Intent(getApplicationContext(),
									AutoFirmwareUpgradeService.class));
						}
					} else {
						mServicePreferences = getSharedPreferences("autoFWupgradeSP",
								Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
						mServicePreferences.edit().putBoolean("AutoFWUpgrade", false).commit();
					}
				}
				mToast.cancel();
			}
		};

		mSetAutoFWUpgradeHandlerNoAPI = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = extractData("setAutoFWupgradeHandler_noAPI",
						"SetAutoFWupgradeStatusResult", msg);
				if (data != null) {
					// Same as the API handler, except that the service is started before the flag
					// is committed.
					if (mAutoFWSwitch.isChecked()) {
						if (isServiceRunning()) {
							Log.i(TAG, "AutoFirmwareUpgradeService is already running");
						} else {
							Log.i(TAG, "Starting a new AutoFirmwareUpgradeService");
							startService(new Intent(getApplicationContext(),
									AutoFirmwareUpgradeService.class));
						}
						mServicePreferences = getSharedPreferences("autoFWupgradeSP",
								Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
						mServicePreferences.edit().putBoolean("AutoFWUpgrade", true).commit();
					} else {
						mServicePreferences = getSharedPreferences("autoFWupgradeSP",
								Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
						mServicePreferences.edit().putBoolean("AutoFWUpgrade", false).commit();
					}
				}
				mToast.cancel();
			}
		};

		mProgressThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each tick carries a "total" count. For example, a total of 15 only changes the
				// message, a total of 20 marks the thread DONE and hides dialog 0, and any other
				// value only moves the bar.
				int total = msg.getData().getInt("total");
				mProgressDialog.setProgress(total);
				if (total == 15) {
					mProgressDialog.setMessage(mResources
							.getString(R.string.progress_dialog_last_msg));
				}
				if (total == 20) {
					mProgressThread.setState(ProgressThread.DONE);
					Log.d(TAG, "progressThreadHandler: job completed!");
					Utils.hideDialog(mProgressDialog);
				}
			}
		};

		// The what's-new views are built once and refilled on every successful check.
		mDialogLayout = new LinearLayout(this);
		mDialogLayout.setOrientation(LinearLayout.VERTICAL);
		mScrollPane = new ScrollView(this);
		mWhatsNewContent = new TextView(this);

		mWhatsNewContent.setScroller(new Scroller(getApplication()));

		mCheckUpdatesHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i(TAG, "checkUpdatesHandler");
				Bundle extras = msg.getData();
				// With an update, the fix list is turned into HTML: the first line is bold with a
				// break before it, later lines containing "Firmware" are bold, and the rest are
				// plain lines. For example, "v2\nFirmware 1.1\nFix A" gives bold "v2", bold
				// "Firmware 1.1", then "Fix A".
				if (extras.getBoolean("isThereUpdate")) {
					String fixList = extras.getString("fixList");
					Scanner scanner = new Scanner(fixList);
					String currentLine;
					boolean isFirstLine = true;
					// Cleared first, so text from an earlier check does not pile up.
					mWhatsNewContent.setText("");
					while (scanner.hasNextLine()) {
						currentLine = scanner.nextLine();
						if (isFirstLine) {
							mWhatsNewContent.append(Html.fromHtml("<br><b>" + currentLine
									+ "</b><br>&nbsp"));
							isFirstLine = false;
						} else {

							if (currentLine.contains("Firmware")) {
								mWhatsNewContent.append(Html.fromHtml("<b>" + currentLine
										+ "</b><br>&nbsp"));
							} else {
								mWhatsNewContent.append(Html.fromHtml(currentLine + "<br>"));
							}
						}
					}
					mWhatsNewContent.setTextSize(16);
					// Both removeAllViews calls matter: a ScrollView accepts only one child, and a
					// view that already has a parent cannot be added again.
					mDialogLayout.removeAllViews();
					mDialogLayout.addView(mWhatsNewContent);
					mDialogLayout.setPadding(25, 0, 25, 10);
					mScrollPane.removeAllViews();
					mScrollPane.addView(mDialogLayout);
					mWhatsNewDialog.setView(mScrollPane);
					// The URL and firmware name must be stored before the new-firmware dialog
					// opens, because its Install button reads them.
					mDownloadUrl = extras.getString("downloadUrl");
					mNewFwName = extras.getString("newFWname");
					Utils.showDialog(FirmwareUpgradeScreen.this, mAlertNewFWDialog);
				} else {
					showToast(getResources().getString(R.string.no_update_available));
				}
			}
		};

		mSimulateLodingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int total = msg.getData().getInt("total");
				mProgressDialog.setProgress(total);
				if (total == 18) {
					Log.d(TAG, "simulateLodingHandler: job completed!");
					// Starts the online check only if both model and firmware texts are non-blank,
					// so it needs the load to have finished; otherwise it shows "no update".
					if (!StringUtils.isBlank(mModelName.getText().toString())
							&& !StringUtils.isBlank(mCurrentFW.getText().toString())) {
						Log.i(TAG, "calling \"CheckUpdatesThread\":");
						Log.i(TAG, "...modelName:" + mModelName.getText().toString());
						Log.i(TAG, "...currentFW:" + mCurrentFW.getText().toString());
						new CheckUpdatesThread(mCheckUpdatesHandler, mModelName.getText().toString(),
								mCurrentFW.getText().toString()).start();
					} else {
						showToast(getResources().getString(R.string.no_update_available));
					}
					// The thread is marked DONE and the dialog hidden whether or not a check
					// started.
					mProgressThread.setState(ProgressThread.DONE);
					Utils.hideDialog(mProgressDialog);
				}
			}
		};

		mPleaseWait = mResources.getString(R.string.progress_dialog_please_wait);

		mInstalling = mResources.getString(R.string.progress_dialog_installing);

		mLoggingOut = mResources.getString(R.string.logging_out);

		mUpgradeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				// Ticks come from SimpleProgressThread; every other message is taken as an
				// UpgradeFW reply.
				Boolean isProgressThread = bundle.getBoolean("isSimpleProgressThread", false);
				if (isProgressThread) {
					// Specific totals set the message and cycle the dots. For example, 30 shows
					// mInstalling, 31 adds ".", 33 adds "...", and 34 leaves the text unchanged
					// while the bar moves.
					int total = msg.getData().getInt("total");
					mProgressDialog.setProgress(total);
					if (total == 20) {
						mProgressDialog.setMessage(mPleaseWait);
					}
					if (total == 21) {
						mProgressDialog.setMessage(mPleaseWait + ".");
					}
					if (total == 22) {
						mProgressDialog.setMessage(mPleaseWait + "..");
					}
					if (total == 23) {
						mProgressDialog.setMessage(mPleaseWait + "...");
					}
					if (total == 25) {
						mProgressDialog.setMessage(mPleaseWait);
					}
					if (total == 26) {
						mProgressDialog.setMessage(mPleaseWait + ".");
					}
					if (total == 27) {
						mProgressDialog.setMessage(mPleaseWait + "..");
					}
					if (total == 28) {
						mProgressDialog.setMessage(mPleaseWait + "...");
					}
					if (total == 30) {
						mProgressDialog.setMessage(mInstalling);
					}
					if (total == 31) {
						mProgressDialog.setMessage(mInstalling + ".");
					}
					if (total == 32) {
						mProgressDialog.setMessage(mInstalling + "..");
					}
					if (total == 33) {
						mProgressDialog.setMessage(mInstalling + "...");
					}
					if (total == 35) {
						mProgressDialog.setMessage(mInstalling);
					}
					if (total == 36) {
						mProgressDialog.setMessage(mInstalling + ".");
					}
					if (total == 37) {
						mProgressDialog.setMessage(mInstalling + "..");
					}
					if (total == 38) {
						mProgressDialog.setMessage(mInstalling + "...");
					}
					if (total == 40) {
						mProgressDialog.setMessage(mResources.getString(R.string.not_interrupt));
					}
					if (total == 50) {
						mProgressDialog.setMessage(mPleaseWait);
					}
					if (total == 51) {
						mProgressDialog.setMessage(mPleaseWait + ".");
					}
					if (total == 52) {
						mProgressDialog.setMessage(mPleaseWait + "..");
					}
					if (total == 53) {
						mProgressDialog.setMessage(mPleaseWait + "...");
					}
					if (total == 55) {
						mProgressDialog.setMessage(mPleaseWait);
					}
					if (total == 56) {
						mProgressDialog.setMessage(mPleaseWait + ".");
					}
					if (total == 57) {
						mProgressDialog.setMessage(mPleaseWait + "..");
					}
					if (total == 58) {
						mProgressDialog.setMessage(mPleaseWait + "...");
					}
					if (total == 60) {
						mProgressDialog.setMessage(mPleaseWait + ".");
					}
					if (total == 70) {
						mProgressDialog.setMessage(mResources.getString(R.string.wait_wifi_signal));
					}
					if (total == 80) {
						mProgressDialog.setMessage(mResources.getString(R.string.reconnect));
					}

					if (total == 95) {
						mProgressDialog.setMessage(mLoggingOut);
					}
					if (total == 96) {
						mProgressDialog.setMessage(mLoggingOut + ".");
					}
					if (total == 97) {
						mProgressDialog.setMessage(mLoggingOut + "..");
					}
					if (total == 98) {
						mProgressDialog.setMessage(mLoggingOut + "...");
					}
					// Total 100 is the only tick that ends the flow: it stops the thread, hides
					// the dialog and restarts the app; a failure caught here is only logged.
					if (total == 100) {
						mSimpleProgressThread.setState(SimpleProgressThread.DONE);
						Utils.hideDialog(mProgressDialog);
						Log.d(TAG, "upgradeHandler: job completed!");

						try {
							AppHandlingUtility.restartApp(FirmwareUpgradeScreen.this);
						} catch (Exception e) {
							Log.e(TAG, "APPLICATION CLOSED WHILE MOVING TO LOGIN SCREEN:\n"
									+ (e.getMessage() != null ? e.getMessage()
									: "\n\n" + e.toString()));
						}
					}
				} else {
					// The result is read from "UpgradeFWResult"; if the body is not JSON, the raw
					// body is used, so connection error texts are matched by substring below.
					String responseBody = msg.getData().getString("RESPONSEBODY");

					JSONObject json = null;
					String res;
					try {
						json = new JSONObject(responseBody);
						res = json.getString("UpgradeFWResult");
					} catch (JSONException e) {
						e.printStackTrace();
						res = responseBody;
					}

					// Checked with contains and before every other case. SpaceRequired can be read
					// only when the body parsed as JSON; otherwise the text "null" appears in the
					// message.
					if (res.contains("MORE_SPACE_REQUIRED")) {
						String spaceRequired = null;
						try {
							spaceRequired = json != null ? json.getString("SpaceRequired") : null;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.v(TAG, "InstallationFailed, received: " + res + " " + spaceRequired);
						mSimpleProgressThread.setState(SimpleProgressThread.DONE);
						Utils.hideDialog(mProgressDialog);
						showAlertDialog(
								getResources().getString(R.string.sorry),
								mResources.getString(R.string.more_space_required) + " "
										+ spaceRequired + " MB "
										+ mResources.getString(R.string.free));
					} else if (res.equalsIgnoreCase("OK")) {
						// The first OK answers Download and starts one-second polling with Action
						// DownloadStatus. After FINISH, an OK answers Install and is only logged,
						// and the progress ticks carry the flow to 100.
						if (!mIsDownloaded) {
							Log.v(TAG, "Download OK");
							HashMap<String, String> requestArgs = new HashMap<String, String>();
							requestArgs.put("Action", "DownloadStatus");
							requestArgs.put("Url", "NULL");
							// Waits one second between status polls; the wait is posted and does
							// not block the thread that owns this handler.
							// Only the API path polls. For the other paths no further request is
							// sent from here.
							if (sp.getBoolean("USEAPI", false)) {
								postDownloadStatusPoll(requestArgs);
							}
						} else {
							Log.v(TAG, "Download completed.\nStarting installation...");
						}
					} else if (res.equalsIgnoreCase("DOWNLOADING")) {
						// Each poll reply comes back to this handler, so polling goes on while the
						// router answers DOWNLOADING.
						Log.v(TAG, "Downloading...");
						mProgressDialog.setMessage(mResources.getString(R.string.downloading));
						HashMap<String, String> requestArgs = new HashMap<String, String>();
						requestArgs.put("Action", "DownloadStatus");
						requestArgs.put("Url", "NULL");
						if (sp.getBoolean("USEAPI", false)) {
							postDownloadStatusPoll(requestArgs);
						}
					} else if (res.equalsIgnoreCase("DOWNLOAD_FAIL")) {
						// This and each failure branch below mark the progress thread DONE, hide
						// the dialog and show an alert.
						mIsDownloaded = false;
						Log.v(TAG, "DownloadFail");
						mSimpleProgressThread.setState(SimpleProgressThread.DONE);
						Utils.hideDialog(mProgressDialog);
						Utils.showDialog(FirmwareUpgradeScreen.this, mAlertUpgradeFailedDialog);
					} else if (res.equalsIgnoreCase("FINISH")) {
						// Sends Install on the API path only; the no-API paths send nothing
						// further from here.
						Log.v(TAG, "Download completed, intallation in progress...");
						mProgressDialog.setMessage(mResources
								.getString(R.string.download_completed));
						mIsDownloaded = true;
						HashMap<String, String> requestArgs = new HashMap<String, String>();
						requestArgs.put("Action", "Install");
						requestArgs.put("Url", "NULL");
						if (sp.getBoolean("USEAPI", false)) {
							HttpHandlerThread installThread = new HttpHandlerThread(mHost, "UpgradeFW",
									requestArgs, mUpgradeHandler);
							installThread.start();
						}
					} else if (res.equalsIgnoreCase("FAIL")) {
						mIsDownloaded = false;
						Log.v(TAG, "InstallationFailed");
						mSimpleProgressThread.setState(SimpleProgressThread.DONE);
						Utils.hideDialog(mProgressDialog);
						Utils.showDialog(FirmwareUpgradeScreen.this, mAlertUpgradeFailedDialog);
					} else if (res.contains("LoginResult") && res.contains("ERROR")) {
						// Treated as an expired session only when both texts appear in the result.
						mIsDownloaded = false;
						mSimpleProgressThread.setState(SimpleProgressThread.DONE);
						Utils.hideDialog(mProgressDialog);
						Log.e(TAG, "upgradeHandler session expired " + res);
						showAlertDialog(getResources().getString(R.string.sorry),
								mResources.getString(R.string.session_expired));
					} else if (res.contains("closed by peer") || res.contains("refused")
							|| res.contains("timed out")) {
						// connection errors
						mIsDownloaded = false;

						// Matches socket error texts from the raw body, which reach here through
						// the JSON fallback above.
						mSimpleProgressThread.setState(SimpleProgressThread.DONE);
						Utils.hideDialog(mProgressDialog);

						Log.e(TAG, "upgradeHandler received: " + res);
						showAlertDialog(getResources().getString(R.string.sorry),
								mResources.getString(R.string.refresh_wifi));
					} else {
						// Any other result is logged and shown as the same reconnect alert as a
						// connection error.
						mIsDownloaded = false;
						Log.e(TAG,
								"\n++++++++++++++++++++++++++++++++++++++++++++++++++\n++++++++++++++++++++++++++++++++++++++++++++++++++\n"
										+ " upgradeHandler : message not recognized: " + res
										+ "\n++++++++++++++++++++++++++++++++++++++++++++++++++"
										+
										"\n++++++++++++++++++++++++++++++++++++++++++++++++++");
						mSimpleProgressThread.setState(SimpleProgressThread.DONE);
						Utils.hideDialog(mProgressDialog);
						showAlertDialog(getResources().getString(R.string.sorry),
								mResources.getString(R.string.refresh_wifi));
					}
				}
			}
		};

		mInfoImg = (ImageView) findViewById(R.id.info);
		mFwInfoRow1 = (InfoBlockView) findViewById(R.id.fw_info_1);
		// Each tap toggles the info block between GONE and VISIBLE.
		mInfoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFwInfoRow1.getVisibility() == View.GONE) {
					mFwInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mFwInfoRow1.setVisibility(View.GONE);
				}
			}
		});

		// Matches the number of queries startQueries sends on each path: status plus system
		// information on the API path, one getter otherwise.
		int expectedQueries = sp.getBoolean("USEAPI", false) ? 2 : 1;
		prepare(expectedQueries);
		initilize();

		// If the notification opened this activity, reset its flags and
		// immediately start checking for the new FW.
		mServicePreferences = getSharedPreferences("autoFWupgradeSP", Context.MODE_PRIVATE
				| Context.MODE_MULTI_PROCESS);
		// Both flags are reset before dialog 1 opens, so only the first opening after the flag is
		// set starts a check automatically.
		boolean RedirectToUpdate = mServicePreferences.getBoolean("RedirectToUpdate", false);
		boolean wasNotificationShown = mServicePreferences.getBoolean("wasNotificationShown", false);
		Log.e(AutoFirmwareUpgradeService.class.getSimpleName(), TAG + "--> RedirectToUpdate "
				+ RedirectToUpdate);
		Log.e(AutoFirmwareUpgradeService.class.getSimpleName(), TAG + "--> wasNotificationShown "
				+ wasNotificationShown);
		if (RedirectToUpdate) {
			// reset preferences for next time
			mServicePreferences.edit().putBoolean("RedirectToUpdate", false).commit();
			mServicePreferences.edit().putBoolean("wasNotificationShown", false).commit();
			showDialog(1);
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Set after the base onPostCreate has run.
		updateScreenTitle(getString(R.string.fw_screen_title));
	}

	/*
	 * We check if the service is running or not in order to avoid running multiple
	 * instances of the same service.
	 */
	private boolean isServiceRunning() {
		// Compares class names across all running services; Integer.MAX_VALUE keeps the list from
		// being cut short.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			if (AutoFirmwareUpgradeService.class.getName().equals(service.service.getClassName()))
				return true;
		return false;
	}

	/**
	 * Posts the poll on mUpgradeHandler after 1000 ms and starts a new HttpHandlerThread each
	 * time; the same argument map is reused for every poll.
	 */
	private void postDownloadStatusPoll(final HashMap<String, String> requestArgs) {
		mUpgradeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new HttpHandlerThread(mHost, "UpgradeFW", requestArgs, mUpgradeHandler).start();
			}
		}, 1000);
	}

	/**
	 * Android calls this only the first time each id is shown and keeps the dialog. Ids 0 and 1
	 * use a spinner; id 2 uses a horizontal bar because mUpgradeHandler sets numeric progress. Any
	 * other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dial = null;
		switch (id) {
			case 0:
				Log.e(TAG, "onCreateDialog(0)");
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnKeyListener(null);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(mResources
						.getString(R.string.progress_dialog_first_msg));
				dial = mProgressDialog;
				break;
			case 1:
				Log.e(TAG, "onCreateDialog(1)");
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnKeyListener(null);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(mResources.getString(R.string.checking_online));
				dial = mProgressDialog;
				break;
			case 2:
				Log.e(TAG, "onCreateDialog(2)");
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnKeyListener(null);
				// None of the three dialogs can be dismissed by the user; only the handlers hide
				// them.
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setMessage(mResources.getString(R.string.downloading_new_fw));
				dial = mProgressDialog;
				break;

			default:
				break;
		}
		return dial;
	}

	/**
	 * Runs on every showDialog call. It points mProgressDialog at the cached dialog and restores
	 * the first message, because the handlers change the message during each run.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dial) {
		mProgressDialog = (ProgressDialog) dial;
		switch (id) {
			case 0:
				Log.e(TAG, "onPrepareDialog(0)");
				mProgressDialog.setMessage(mResources.getString(R.string.progress_dialog_first_msg));
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnKeyListener(null);
				// A new thread is started each time the dialog is shown, because earlier threads
				// are set to DONE when their run ends.
				mProgressThread = new ProgressThread(mProgressThreadHandler);
				mProgressThread.start();
				break;
			case 1:
				Log.e(TAG, "onPrepareDialog(1)");
				mProgressDialog.setMessage(mResources.getString(R.string.checking_online));
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnKeyListener(null);
				mProgressThread = new ProgressThread(mSimulateLodingHandler);
				mProgressThread.start();
				break;
			case 2:
				Log.e(TAG, "onPrepareDialog(2)");
				mProgressDialog.setMessage(mResources.getString(R.string.downloading_new_fw));
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnKeyListener(null);
				// The tick delay depends on the path; both values come from Config.
				int delay = getPreferences().getBoolean("USEAPI", false) ? Config.INSTALLATION_DELAY : Config.INSTALLATION_DELAY_NO_API;
				mSimpleProgressThread = new SimpleProgressThread(mUpgradeHandler, delay);
				mSimpleProgressThread.start();
				break;

			default:
				break;
		}
	}

	/**
	 * Posted through runOnUiThread so callers on any thread can use it; reusing mToast means new
	 * text replaces the toast already showing.
	 */
	protected void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.setText(text);
				mToast.show();
			}
		});
	}

	/* START CUSTOM CODE */

	@Override
	protected void startQueries() {
		// get current FW
		setLoadingAlpha();
		// The rows are dimmed until updateUI restores full opacity.
		final SharedPreferences sp = getPreferences();
		if (sp.getBoolean("USEAPI", false)) {
			try {
				// The two API queries are started 200 ms apart, and Thread.sleep blocks the
				// calling thread meanwhile; an interrupt skips the queries not yet started.
				Thread.sleep(200);
				new HttpHandlerThread(mHost, "GetAutoFWupgradeStatus", null, mLoadDataHandler).start();
				Thread.sleep(200);
				new HttpHandlerThread(mHost, "GetSystemInformation", null, mLoadDataHandler).start();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// Reads the model name again, so this choice can differ from mIsWlm7600, which was
			// fixed in onCreate.
			if (Utils.isWlm7600(sp.getString("ModelName", ""))) {
				new AutoFWupgradeGetter_m7600(mLoadDataHandlerNoAPI, this).start();
			} else {
				new AutoFWupgradeGetter(mLoadDataHandlerNoAPI, this).start();
			}
		}

	}

	@Override
	protected void updateUI() {
		setLoadedAlpha();
	}

	@Override
	protected void stopSaveDialog() {
		// no save dialog here
	}

	/**
	 * Casts each view's parent to TableRow, so the layout must keep these three views directly
	 * inside table rows.
	 */
	private void setLoadingAlpha() {
		TableRow modelRow = (TableRow) mModelName.getParent();
		modelRow.setAlpha(0.5f);
		TableRow fwRow = (TableRow) mCurrentFW.getParent();
		fwRow.setAlpha(0.5f);
		TableRow switchRow = (TableRow) mAutoFWSwitch.getParent();
		switchRow.setAlpha(0.5f);

	}

	/**
	 * Undoes setLoadingAlpha on the same three rows.
	 */
	private void setLoadedAlpha() {
		TableRow modelRow = (TableRow) mModelName.getParent();
		modelRow.setAlpha(1f);
		TableRow fwRow = (TableRow) mCurrentFW.getParent();
		fwRow.setAlpha(1f);
		TableRow switchRow = (TableRow) mAutoFWSwitch.getParent();
		switchRow.setAlpha(1f);

	}

	/* END CUSTOM CODE */

	/**
	 * returns the resource id of the icon that must be shown in the top left image view
	 * of the screen title bar.
	 * 
	 */
	@Override
	public int getScreenTitleImageResId() {
		return R.drawable.button_fw;
	}

	/**
	 * Defines the default screen title image background color as a color resource id.
	 * 
	 */
	@Override
	public int getScreenTitleImageBackgroundColorResIdDefault() {
		return R.color.fw;
	}
}
