/*
 * Shows and edits a router's Wi-Fi settings for a 2.4 GHz band and an optional 5 GHz band, either
 * for the page picked by the PAGE_INDEX extra (0 or 1). onCreate wires the views, info toggles,
 * edit/save/cancel buttons and four message handlers. startQueries first sends four staggered
 * requests whose JSON replies the handlers store in SharedPreferences, and updateUI then parses
 * those bodies into the two WiFi models. After loading, a save validates the input, asks for
 * confirmation, shows progress dialog 0 and sends SetWLanRadios; the save and progress handlers
 * then drive the dialog text and the final alert. The shared flags mPageLoading, mIsEditing2dot4
 * and mIsEditing5 decide which branch startQueries and updateUI take.
 */
package com.belroria.ui.wifi;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.Log;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.ui.common.BaseActivitySafeStop;
import com.belroria.ui.common.InfoBlockView;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.ui.common.SimpleProgressThread;
import com.belroria.ui.model.WiFi;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.ConfirmDialogCallback;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * Manages 'Wi-Fi' menu in the application.
 * Menu - Wi-Fi 2.4GHz, 5GHz configurations.
 */
public class WiFiScreen extends BaseActivitySafeStop implements ScreenTitleAwareScreen {
	private static final String LOG_PREFIX = WiFiScreen.class.getSimpleName() + " -> ";

	/**
	 * Progress dialog and ticking thread for a save; both are replaced each time dialog 0 is
	 * created, and the handler receives the thread's "total" values.
	 */
	private ProgressDialog mProgressDialog;
	private SimpleProgressThread mSimpleProgressThread;
	private Handler mProgressThreadHandler;

	/**
	 * Load handlers store each band's settings and security replies in preferences; the 5 GHz one
	 * also decides mIsDualBand.
	 */
	private Handler mGetWLan_2dot4_Handler;
	private Handler mGetWLan_5_Handler;
	private Handler mSaveHandler;
	private AlertDialog mAlertSaveOK;
	private AlertDialog mAlertSaveOKWithExit;
	/**
	 * True until updateUI has filled the views once; while true startQueries loads, afterwards it
	 * saves.
	 */
	private boolean mPageLoading;
	private boolean mIsDualBand;
	/**
	 * Mark which band has a confirmed edit pending; startQueries checks 2.4 GHz first, so if both
	 * were set only the 2.4 GHz edit would be sent.
	 */
	private boolean mIsEditing2dot4;
	private boolean mIsEditing5;
	private boolean mForceRelogin;
	/**
	 * Picks the final alert when progress reaches 255: true shows mAlertSaveOK, false the dialog
	 * with exit.
	 */
	private boolean mNoExit;
	private String mHost;
	private int mPageIndex;
	private RelativeLayout mSeparator;
	private WiFi mWifi_2dot4;
	private WiFi mWifi_5;
	private InfoBlockView mWifi_2dot4_signalInfo1;
	private InfoBlockView mWifi_2dot4_ssidInfo1;
	private InfoBlockView mWifi_2dot4_authInfo1;
	private InfoBlockView mWifi_2dot4_pwInfo1;
	private InfoBlockView mWifi_5_signalInfo1;
	private InfoBlockView mWifi_5_ssidInfo1;
	private InfoBlockView mWifi_5_authInfo1;
	private InfoBlockView mWifi_5_pwInfo1;
	private Button mEditButton_2dot4;
	private Button mSaveButton_2dot4;
	private Button mCancelButton_2dot4;
	private Button mEditButton_5;
	private Button mSaveButton_5;
	private Button mCancelButton_5;
	private TextView mTable_5_title;
	private TableLayout mTable5;
	private RelativeLayout mRowButtons5;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_screen);
		// Preferences are shared between the load handlers, which write the reply bodies, and
		// startQueries/updateUI, which read them back.
		final SharedPreferences sp = getPreferences();
		TextView headerTitle = (TextView)findViewById(R.id.header);
		updateScreenHeader(headerTitle);
		mForceRelogin = true;
		mPageLoading = true;
		mIsDualBand = false;
		mIsEditing2dot4 = false;
		mIsEditing5 = false;
		mHost = NetworkInfoFinder.getDaemonAddress(getApplication());
		final Resources r = getResources();
		Bundle basket = getIntent().getExtras();
		// Defaults to page 0 when no extras or no PAGE_INDEX key is present.
		mPageIndex = 0;
		if (basket != null) {
			mPageIndex = basket.getInt("PAGE_INDEX", 0);
		}
		Utils.showMessageLong(this, r.getString(R.string.loading));
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		ImageView logoGoToHome = (ImageView) findViewById(R.id.logo_go_to_home);
		logoGoToHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton myMenuImgBtn = (ImageButton) findViewById(R.id.my_menu);
		myMenuImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});
		mSeparator = (RelativeLayout)findViewById(R.id.separator);		
		mWifi_2dot4 = new WiFi(
				(TextView)findViewById(R.id.title_2dot4),
				(TextView)findViewById(R.id.status),
				(Switch)findViewById(R.id.status_switch),
				(TextView)findViewById(R.id.SSID),
				(EditText)findViewById(R.id.SSID_new),
				(TextView)findViewById(R.id.wifi_authentication_status),
				(Switch)findViewById(R.id.authentication_status_switch),
				(TextView)findViewById(R.id.wifi_password),
				(EditText)findViewById(R.id.wifi_password_new), this);
		mWifi_2dot4.setLoadingAlpha();
		mWifi_5 = new WiFi(
				(TextView)findViewById(R.id.title_5),
				(TextView)findViewById(R.id.status_5),
				(Switch)findViewById(R.id.status_switch_5),
				(TextView)findViewById(R.id.SSID_5),
				(EditText)findViewById(R.id.SSID_new_5),
				(TextView)findViewById(R.id.wifi_authentication_status_5),
				(Switch)findViewById(R.id.authentication_status_switch_5),
				(TextView)findViewById(R.id.wifi_password_5),
				(EditText)findViewById(R.id.wifi_password_new_5), this);
		mWifi_5.setLoadingAlpha();
		mTable5 = (TableLayout)findViewById(R.id.table_5);
		mRowButtons5 = (RelativeLayout)findViewById(R.id.row_buttons_5);
		mWifi_2dot4_signalInfo1 = (InfoBlockView)findViewById(R.id.wifi_2dot4_signal_info_1);
		mWifi_2dot4_ssidInfo1 = (InfoBlockView)findViewById(R.id.wifi_2dot4_ssid_info_1);
		mWifi_2dot4_authInfo1 = (InfoBlockView)findViewById(R.id.wifi_2dot4_auth_info_1);
		mWifi_2dot4_pwInfo1 = (InfoBlockView)findViewById(R.id.wifi_2dot4_pw_info_1);
		ImageView infoImg1 = (ImageView)findViewById(R.id.info_1);
		// Each info icon toggles its InfoBlockView: GONE becomes VISIBLE, any other state
		// (including INVISIBLE) becomes GONE.
		infoImg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_2dot4_signalInfo1.getVisibility() == View.GONE) {
					mWifi_2dot4_signalInfo1.setVisibility(View.VISIBLE);
				} else {
					mWifi_2dot4_signalInfo1.setVisibility(View.GONE);
				}
			}
		});
		ImageView infoImg2 = (ImageView)findViewById(R.id.info_2);
		infoImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_2dot4_ssidInfo1.getVisibility() == View.GONE) {
					mWifi_2dot4_ssidInfo1.setVisibility(View.VISIBLE);
				} else {
					mWifi_2dot4_ssidInfo1.setVisibility(View.GONE);
				}
			}
		});
		ImageView infoImg3 = (ImageView)findViewById(R.id.info_3);
		infoImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_2dot4_authInfo1.getVisibility() == View.GONE) {
					mWifi_2dot4_authInfo1.setVisibility(View.VISIBLE);
				} else {
					mWifi_2dot4_authInfo1.setVisibility(View.GONE);
				}
			}
		});
		ImageView infoImg4 = (ImageView)findViewById(R.id.info_4);
		infoImg4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_2dot4_pwInfo1.getVisibility() == View.GONE) {
					mWifi_2dot4_pwInfo1.setVisibility(View.VISIBLE);
				} else {
					mWifi_2dot4_pwInfo1.setVisibility(View.GONE);
				}
			}
		});
		mWifi_5_signalInfo1 = (InfoBlockView)findViewById(R.id.wifi_5_signal_info_1);
		mWifi_5_ssidInfo1 = (InfoBlockView)findViewById(R.id.wifi_5_ssid_info_1);
		mWifi_5_authInfo1 = (InfoBlockView)findViewById(R.id.wifi_5_auth_info_1);
		mWifi_5_pwInfo1 = (InfoBlockView)findViewById(R.id.wifi_5_pw_info_1);
		ImageView infoImg5 = (ImageView)findViewById(R.id.info_5);
		// Same toggle pattern for the four 5 GHz info blocks.
		infoImg5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_5_signalInfo1.getVisibility() == View.GONE) {
					mWifi_5_signalInfo1.setVisibility(View.VISIBLE);
				} else {
					mWifi_5_signalInfo1.setVisibility(View.GONE);
				}
			}
		});
		ImageView infoImg6 = (ImageView)findViewById(R.id.info_6);
		infoImg6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_5_ssidInfo1.getVisibility() == View.GONE) {
					mWifi_5_ssidInfo1.setVisibility(View.VISIBLE);
				} else {
					mWifi_5_ssidInfo1.setVisibility(View.GONE);
				}
			}
		});
		ImageView infoImg7 = (ImageView)findViewById(R.id.info_7);
		infoImg7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_5_authInfo1.getVisibility() == View.GONE) {
					mWifi_5_authInfo1.setVisibility(View.VISIBLE);
				} else {
					mWifi_5_authInfo1.setVisibility(View.GONE);
				}
			}
		});
		ImageView infoImg8 = (ImageView)findViewById(R.id.info_8);
		infoImg8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_5_pwInfo1.getVisibility() == View.GONE) {
					mWifi_5_pwInfo1.setVisibility(View.VISIBLE);
				} else {
					mWifi_5_pwInfo1.setVisibility(View.GONE);
				}
			}
		});
		mSaveButton_2dot4 = (Button) findViewById(R.id.saveButton_2dot4);
		mSaveButton_2dot4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkArgs returns "OK" (matched case-insensitively) when the input is valid; any
				// other string is shown as the body of the invalid-arguments dialog.
				String checkResult = mWifi_2dot4.checkArgs();
				if ("OK".equalsIgnoreCase(checkResult)) {
					// The flag is set before confirmation so the later save query knows which band
					// to send; onCancel clears it again.
					mIsEditing2dot4 = true;
					// The confirmation text warns differently when the new status turns this band
					// off.
					if (mWifi_2dot4.isNewStatusEnabled()) {
						showAlertDialogWithReboot(getResources().getString(R.string.dialog_save));
					} else {
						showAlertDialogWithReboot(getResources().getString(R.string.alert_msg_turning_wifi_off));
					}
				} else {
					showAlertDialog(getResources().getString(R.string.invalid_args), checkResult);
				}
			}
		});
		mSaveButton_5 = (Button) findViewById(R.id.saveButton_5);
		mSaveButton_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String checkResult = mWifi_5.checkArgs();
				if ("OK".equalsIgnoreCase(checkResult)) {
					mIsEditing5 = true;
					if (mWifi_5.isNewStatusEnabled()) {
						showAlertDialogWithReboot(getResources().getString(R.string.dialog_save));
					} else {
						showAlertDialogWithReboot(getResources().getString(R.string.alert_msg_turning_wifi_off));
					}
				} else {
					showAlertDialog(getResources().getString(R.string.invalid_args), checkResult);
				}
			}
		});
		mEditButton_2dot4 = (Button) findViewById(R.id.editButton_2dot4);
		mEditButton_2dot4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering edit mode swaps Edit for Cancel and Save; the cancel handlers reverse
				// this.
				mWifi_2dot4.setEditMode(true);
				mEditButton_2dot4.setVisibility(View.GONE);
				mCancelButton_2dot4.setVisibility(View.VISIBLE);
				mSaveButton_2dot4.setVisibility(View.VISIBLE);
			}
		});
		mEditButton_5 = (Button) findViewById(R.id.editButton_5);
		mEditButton_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWifi_5.setEditMode(true);
				mEditButton_5.setVisibility(View.GONE);
				mCancelButton_5.setVisibility(View.VISIBLE);
				mSaveButton_5.setVisibility(View.VISIBLE);
			}
		});
		mCancelButton_2dot4 = (Button) findViewById(R.id.cancelButton_2dot4);
		mCancelButton_2dot4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditButton_2dot4.setVisibility(View.VISIBLE);
				mCancelButton_2dot4.setVisibility(View.GONE);
				mSaveButton_2dot4.setVisibility(View.GONE);
				// The analytics event is sent before edit mode is left; stopSaveDialog also
				// reaches this code through callOnClick.
				mEasyTracker.send(MapBuilder
					    .createEvent("button", "cancel", "DM:" + LOG_PREFIX + "cancel edit 2.4GHz", null)
					    .build()
					);
				mWifi_2dot4.setEditMode(false);
			}
		});
		mCancelButton_5 = (Button) findViewById(R.id.cancelButton_5);
		mCancelButton_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditButton_5.setVisibility(View.VISIBLE);
				mCancelButton_5.setVisibility(View.GONE);
				mSaveButton_5.setVisibility(View.GONE);
				mEasyTracker.send(MapBuilder
					    .createEvent("button", "cancel", "DM:" + LOG_PREFIX + "cancel edit 5GHz", null)
					    .build()
					);
				mWifi_5.setEditMode(false);
			}
		});
		// used to support the 'OK' button in alert dialog..
		Button quitButton = new Button(this);
		// The button is never placed in a layout; it only carries a click handler that finishes
		// the activity and is handed to AlertDialogFactory for the save-OK dialog.
		quitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAlertSaveOKWithExit = AlertDialogFactory.getInstanceOf_alertSaveOKWithExit(this);
		mAlertSaveOK = AlertDialogFactory.getInstanceOf_alertSaveOK(this, quitButton);
		mNoExit = false;
		//////////////////////// Messages Handlers //////////////////////
		mSaveHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A null result sends control to stopSaveDialog; otherwise only the dialog text
				// and the progress thread's state change here.
				JSONObject json = extractJSON("saveHandler", "SetWLanRadiosResult", msg);
				// Cleared whatever the outcome, so no edit stays pending after a save reply.
				mIsEditing2dot4 = mIsEditing5 = false;
				
				if (json != null) {
					String res = "";
					try {
						// If the key is missing, the exception is logged and res keeps its initial
						// value, which is not "OK", so the rebooting message is shown.
						res = json.getString("SetWLanRadiosResult");
                    } catch (JSONException e) {
					    Log.e(e);
                    }
					// With mForceRelogin set, as onCreate sets it, only the message changes;
					// otherwise an "OK" reply sets the thread's total to 150 and marks mNoExit,
					// and any other reply shows the rebooting text.
					if (mForceRelogin) {
						mProgressDialog.setMessage(r.getString(R.string.dialog_restarting_wifi));
					} else {
						if ("OK".equals(res)) {
							mSimpleProgressThread.total = 150;
							mNoExit = true;
						} else {
							mProgressDialog.setMessage(r.getString(R.string.dialog_rebooting));
						}
					}
				} else {
					stopSaveDialog();
				}
			}
		};
		mProgressThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each tick carries the progress in the "total" extra; messages change only on
				// exact matches, so a tick that skips 100, 200, 250 or 255 skips that step.
				int total = msg.getData().getInt("total");
				mProgressDialog.setProgress(total);
				if (total == 100) {
					mProgressDialog.setMessage(r.getString(R.string.progress_dialog_please_wait));
				}
				if (total == 200) {
					mProgressDialog.setMessage(r.getString(R.string.wait_wifi_signal2));
				}
				if (total == 250) {
					mProgressDialog.setMessage(r.getString(R.string.progress_dialog_last_msg));
				}
				if (total == 255) {
					// At 255 the thread is marked DONE and the final alert is chosen; mNoExit is
					// reset so the next save starts from the exit variant.
					mSimpleProgressThread.setState(SimpleProgressThread.DONE);
					if (mNoExit) {
						Utils.showDialog(WiFiScreen.this, mAlertSaveOK);
					} else {
						Utils.showDialog(WiFiScreen.this, mAlertSaveOKWithExit);
					}
					mNoExit = false;
				}
			}
		};
		mGetWLan_2dot4_Handler = new Handler() {
			public void handleMessage(final Message msg) {
				// Replies are stored by which result key they carry, so the settings body and the
				// security body of one band never overwrite each other.
				final JSONObject json = extractJSON("getWLan_2dot4_GHZ", "GetWLanRadioSettingsResult", "GetWLanRadioSecurityResult", msg);
				if (json != null) {
					if (json.has("GetWLanRadioSettingsResult")) {
						sp.edit().putString("GetWLanRadioSettingsResultBody_2dot4", json.toString()).commit();
					} else if (json.has("GetWLanRadioSecurityResult")) {
						sp.edit().putString("GetWLanRadioSecurityResultBody_2dot4", json.toString()).commit();
					}
				}
			}
		};
		mGetWLan_5_Handler = new Handler() {
			public void handleMessage(final Message msg) {
				final JSONObject json = extractJSON("getWLan_5_GHZ", "GetWLanRadioSettingsResult", "GetWLanRadioSecurityResult", msg);
				if (json != null) {
					// Any non-null 5 GHz reply marks the router dual band and a null one clears
					// it, so the flag reflects whichever 5 GHz reply was handled last.
					mIsDualBand = true;
					if (json.has("GetWLanRadioSettingsResult")) {
						sp.edit().putString("GetWLanRadioSettingsResultBody_5", json.toString()).commit();
					} else if (json.has("GetWLanRadioSecurityResult")) {
						sp.edit().putString("GetWLanRadioSecurityResultBody_5", json.toString()).commit();
					}
				} else {
					mIsDualBand = false;
				}
			}
		};
		TextView table_2dot4_title = (TextView) findViewById(R.id.title_2dot4);
		mTable_5_title = (TextView) findViewById(R.id.title_5);
		// Index 0 uses the normal band titles, 1 the guest titles; any other index keeps the
		// layout's text.
		if (mPageIndex == 0) {
			table_2dot4_title.setText(R.string.title_2dot4);
			table_2dot4_title.setText(R.string.title_2dot4);
			mTable_5_title.setText(R.string.title_5);
			mTable_5_title.setText(R.string.title_5);
		} else if (mPageIndex == 1) {
			table_2dot4_title.setText(R.string.title_2dot4_guest);
			table_2dot4_title.setText(R.string.title_2dot4_guest);
			mTable_5_title.setText(R.string.title_5_guest);
			mTable_5_title.setText(R.string.title_5_guest);
		}
		//////////////////////// End Messages Handlers //////////////////////
		prepare(sp.getBoolean("USEAPI", false) ? 4 : 1);
		initilize();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Same index rule as the table titles: 0 and 1 pick their own title, other values leave
		// the title unchanged.
		if (mPageIndex == 0) {
			updateScreenTitle(getString(R.string.wifi_screen_title));
		} else if (mPageIndex == 1) {
			updateScreenTitle(getString(R.string.wifi_guest_screen_title));
		}
	}

	/**
	 * Only id 0 is handled; the dialog cannot be dismissed by back or by touching outside.
	 * Activity keeps managed dialogs by id, so dialog 0 is removed before each save shows it,
	 * and every save gets a new dialog and progress thread.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case 0: // save & restart the router...
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_first_msg));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnKeyListener(null);
			// The thread posts its ticks to mProgressThreadHandler and is started as soon as the
			// dialog is built, before the dialog is shown.
			mSimpleProgressThread = new SimpleProgressThread(mProgressThreadHandler);
			mSimpleProgressThread.start();
			dialog = mProgressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void startQueries() {
		if (mPageLoading) {
			HashMap<String, String> requestArgs_2dot4_GHZ = new HashMap<String, String>();
			HashMap<String, String> requestArgs_5_GHZ = new HashMap<String, String>();
			// SSIDID depends on the page: page 0 asks for SSID 1 on 2.4 GHz and 3 on 5 GHz, page 1
			// for 2 and 4; for any other index the maps stay empty.
			if (mPageIndex == 0) {
				requestArgs_2dot4_GHZ.put("RadioID", "2.4GHZ");
				requestArgs_2dot4_GHZ.put("SSIDID", "1");
				requestArgs_5_GHZ.put("RadioID", "5GHZ");
				requestArgs_5_GHZ.put("SSIDID", "3");
			} else if (mPageIndex == 1) {
				requestArgs_2dot4_GHZ.put("RadioID", "2.4GHZ");
				requestArgs_2dot4_GHZ.put("SSIDID", "2");
				requestArgs_5_GHZ.put("RadioID", "5GHZ");
				requestArgs_5_GHZ.put("SSIDID", "4");
			}
			// requests are staggered so they do not hit the router at once
			new HttpHandlerThread(mHost, "GetWLanRadioSettings", requestArgs_2dot4_GHZ, mGetWLan_2dot4_Handler).start();
	        new Handler().postDelayed(new Runnable() {
	            public void run() {
	                new HttpHandlerThread(mHost, "GetWLanRadioSecurity", requestArgs_2dot4_GHZ, mGetWLan_2dot4_Handler).start();
	            }
	        }, 400);
	        new Handler().postDelayed(new Runnable() {
	            public void run() {
	                new HttpHandlerThread(mHost, "GetWLanRadioSettings", requestArgs_5_GHZ, mGetWLan_5_Handler).start();
	            }
	        }, 800);
	        new Handler().postDelayed(new Runnable() {
	            public void run() {
	                new HttpHandlerThread(mHost, "GetWLanRadioSecurity", requestArgs_5_GHZ, mGetWLan_5_Handler).start();
	            }
	        }, 1600);
		} else {
			// The radio index combines band and page: 2.4 GHz gives 0 on page 0 and 1 on page 1, 5
			// GHz gives 2 and 3; another page index leaves it at -1.
			int radio = -1;
			final SharedPreferences sp = getPreferences();
			try {
				if (mIsEditing2dot4) {
					// The save request is built from the bodies stored during loading plus the
					// edits held by the WiFi model; a body that cannot be parsed throws, the catch
					// logs it and no request is sent.
					final JSONObject jstringSettings = new JSONObject(sp.getString("GetWLanRadioSettingsResultBody_2dot4", ""));
					final JSONObject jstringSecurity = new JSONObject(sp.getString("GetWLanRadioSecurityResultBody_2dot4", ""));
					if (mPageIndex == 0) {
						radio = 0;
					} else if (mPageIndex == 1) {
						radio = 1;
					}
					HashMap<String, String> requestArgs = mWifi_2dot4.prepareArgs(radio, jstringSettings, jstringSecurity, mSaveHandler);
					new HttpHandlerThread(mHost, "SetWLanRadios", requestArgs, mSaveHandler).start();
				} else if (mIsEditing5) {
					final JSONObject jstringSettings = new JSONObject(sp.getString("GetWLanRadioSettingsResultBody_5", ""));
					final JSONObject jstringSecurity = new JSONObject(sp.getString("GetWLanRadioSecurityResultBody_5", ""));
					if (mPageIndex == 0) {
						radio = 2;
					} else if (mPageIndex == 1) {
						radio = 3;
					}
					HashMap<String, String> requestArgs = mWifi_5.prepareArgs(radio, jstringSettings, jstringSecurity, mSaveHandler);
					new HttpHandlerThread(mHost, "SetWLanRadios", requestArgs, mSaveHandler).start();			
				}
			} catch (Exception e) {
                Log.e(e);
			}
		}
	}

	@Override
	protected void updateUI() {
		try {
			if (mPageLoading) {
				// The connected SSID is read once so each band can be marked when its SSID equals
				// the network the device is on.
				final String currentSSID = NetworkInfoFinder.getCurrentSSID(this);
				final SharedPreferences sp = getPreferences();
				// Dual band fills both models and shows the 5 GHz title, table, buttons and
				// separator; otherwise only 2.4 GHz is filled and those 5 GHz parts are hidden.
				if (mIsDualBand) {
					final JSONObject jstringSettings = new JSONObject(sp.getString("GetWLanRadioSettingsResultBody_2dot4", ""));
					final JSONObject jstringSecurity = new JSONObject(sp.getString("GetWLanRadioSecurityResultBody_2dot4", ""));
					// getString/getBoolean throw if "SSID", "Enabled" or "Key" is missing; the
					// catch then logs, and mPageLoading stays true.
					String ssid_2dot4 = jstringSettings.getString("SSID");
					mWifi_2dot4.setValues(jstringSettings.getBoolean("Enabled"), ssid_2dot4, jstringSecurity.getBoolean("Enabled"),
							jstringSecurity.getString("Key"), ssid_2dot4.equals(currentSSID));
					final JSONObject jstringSettings2 = new JSONObject(sp.getString("GetWLanRadioSettingsResultBody_5", ""));
					final JSONObject jstringSecurity2 = new JSONObject(sp.getString("GetWLanRadioSecurityResultBody_5", ""));
					String ssid_5 = jstringSettings2.getString("SSID");
					mWifi_5.setValues(jstringSettings2.getBoolean("Enabled"), ssid_5, jstringSecurity2.getBoolean("Enabled"),
							jstringSecurity2.getString("Key"), ssid_5.equals(currentSSID));
					mWifi_2dot4.setLoadedAlpha();
					mWifi_5.setLoadedAlpha();
					mTable_5_title.setVisibility(View.VISIBLE);
					mTable5.setVisibility(View.VISIBLE);
					mRowButtons5.setVisibility(View.VISIBLE);
					mSeparator.setVisibility(View.VISIBLE);
				} else {
					final JSONObject jstringSettings = new JSONObject(sp.getString("GetWLanRadioSettingsResultBody_2dot4", ""));
					final JSONObject jstringSecurity = new JSONObject(sp.getString("GetWLanRadioSecurityResultBody_2dot4", ""));
					String ssid_2dot4 = jstringSettings.getString("SSID");
					mWifi_2dot4.setValues(jstringSettings.getBoolean("Enabled"), ssid_2dot4, jstringSecurity.getBoolean("Enabled"),
							jstringSecurity.getString("Key"), ssid_2dot4.equals(currentSSID));
					mWifi_2dot4.setLoadedAlpha();
					mTable_5_title.setVisibility(View.GONE);
					mTable5.setVisibility(View.GONE);
					mRowButtons5.setVisibility(View.GONE);
					mSeparator.setVisibility(View.GONE);
				}
				// Reached only after every parse succeeded, which switches startQueries to its
				// save branch.
				mPageLoading = false;
			}
		} catch (Exception e) {
            Log.e(e);
		}
	}
	
	@Override
	protected void stopSaveDialog() {
		// Does nothing while loading; after loading it stops the thread, hides the dialog and
		// resets both bands' edit UI through their cancel buttons.
		if (!mPageLoading) {
			if (mSimpleProgressThread != null) {
				mSimpleProgressThread.setState(SimpleProgressThread.DONE);
			}
			Utils.hideDialog(mProgressDialog);
			mCancelButton_2dot4.callOnClick();
			mCancelButton_5.callOnClick();
		}
	}
	
	/**
	 * Confirmation before a save: OK runs the base-class prepare and initilize, then recreates and
	 * shows dialog 0; Cancel drops the pending edit flags.
	 */
	private void showAlertDialogWithReboot(String message) {
		showConfirmAlertDialog(getResources().getString(R.string.alert), message, new ConfirmDialogCallback() {
			@Override
			public void onOk() {
				// Reboot the router...
				WiFiScreen.this.prepare(1);
				WiFiScreen.this.initilize();
				WiFiScreen.this.removeDialog(0);
				WiFiScreen.this.showDialog(0);
			}
			
			@Override
			public void onCancel() {
				// Nothing is saved, so neither band stays marked for saving.
				mIsEditing2dot4 = mIsEditing5 = false;
			}
			
			@Override
			public void onClosed() {
				// Do nothing...
			}
		});
	}
	
	@Override
	public int getScreenTitleImageResId() {
		// Index 0 or 2 picks the Wi-Fi icon, any other index (for example 1) the guest icon.
		return (mPageIndex == 0 || mPageIndex == 2) ? R.drawable.button_wifi : R.drawable.button_guest;
	}
	
	@Override
	public int getScreenTitleImageBackgroundColorResIdDefault() {
		// Uses the same index rule as the icon: 0 or 2 give the Wi-Fi color, anything else the
		// guest color.
		return (mPageIndex == 0 || mPageIndex == 2) ? R.color.wifi : R.color.guest_wifi;
	}
	
}
