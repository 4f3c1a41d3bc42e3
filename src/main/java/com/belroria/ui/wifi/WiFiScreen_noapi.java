/*
 * Activity that reads and changes a router's Wi-Fi settings for a 2.4 GHz band and, on dual-band
 * models, a 5 GHz band, on either the main page or the guest page chosen by PAGE_INDEX. Each band
 * is shown in two tables: the first edits the on/off status and SSID, and the second edits the
 * authentication status and password. The flag mIsPageLoading switches the overridden startQueries
 * between reading the settings and writing the one edited table, and updateUI fills both band
 * models from the stored read results once. Read and write threads report back through static
 * handlers, which store result bundles, chain further queries and end the save. A confirmed save
 * shows a non-cancelable progress dialog whose timer thread steps the messages, triggers a Wi-Fi
 * reassociation and finally asks the user to reconnect.
 */
package com.belroria.ui.wifi;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.belroria.invocation.m7600.WiFiGetter_2dot4_m7600;
import com.belroria.invocation.m7600.WiFiGetter_5_m7600;
import com.belroria.invocation.m7600.WiFiPwSetter_m7600;
import com.belroria.invocation.m7600.WiFiSSIDSetter_m7600;
import com.belroria.invocation.noapi.WiFiGetter_2dot4;
import com.belroria.invocation.noapi.WiFiGetter_5;
import com.belroria.invocation.noapi.WiFiPwSetter;
import com.belroria.invocation.noapi.WiFiSSIDSetter;
import com.belroria.ui.common.BaseActivitySafeStop;
import com.belroria.ui.common.BaseHandler;
import com.belroria.ui.common.InfoBlockView;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.ui.common.SimpleProgressThread;
import com.belroria.ui.model.WiFi;
import com.belroria.utils.ConfirmDialogCallback;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

/**
 * Implements ScreenTitleAwareScreen, so the title image and background colour follow mPageIndex.
 */
public class WiFiScreen_noapi extends BaseActivitySafeStop implements ScreenTitleAwareScreen {

	private final static String LOG_PREFIX = WiFiScreen_noapi.class.getSimpleName() + " -> ";
	/**
	 * Band models bound to their own views; the 2.4 GHz one is always shown, the 5 GHz one only
	 * when mIsDualBand is true.
	 */
	private WiFi mWifi_2_4;
	private WiFi mWifi_5;
	/**
	 * True until updateUI finishes the first load. While true, startQueries reads and
	 * stopSaveDialog does nothing; after that, startQueries writes.
	 */
	private boolean mIsPageLoading = true;
	/**
	 * Taken from the ModelDescription preference; when false, the 5 GHz read is never chained on
	 * load and the 5 GHz views are hidden.
	 */
	private boolean mIsDualBand = false;
	/**
	 * Set by a save click once checkArgs passes, and used by startQueries and the m7600 read
	 * handlers to pick the setter: table1 writes status and SSID, table2 writes authentication and
	 * password. They are cleared when the confirmation is cancelled, when a pre-save read fails
	 * and on every save result.
	 */
	private boolean mIsEditing_2_4_table1 = false;
	private boolean mIsEditing_2_4_table2 = false;
	private boolean mIsEditing_5_table1 = false;
	private boolean mIsEditing_5_table2 = false;
	/**
	 * Per table, the edit button is shown while idle, and the save and cancel buttons while that
	 * table is being edited.
	 */
	private Button mSave_2_4_buttonTable1, mEdit_2_4_buttonTable1, mCancel_2_4_buttonTable1;
	private Button mSave_2_4_buttonTable2, mEdit_2_4_buttonTable2, mCancel_2_4_buttonTable2;
	private Button mSave_5_buttonTable1, mEdit_5_buttonTable1, mCancel_5_buttonTable1;
	private Button mSave_5_buttonTable2, mEdit_5_buttonTable2, mCancel_5_buttonTable2;
	/**
	 * Views that only apply to the 5 GHz band; updateUI shows or hides them according to
	 * mIsDualBand.
	 */
	private RelativeLayout mSeparator;
	private TableLayout mTable_5_part1, mTable_5_part2;
	private RelativeLayout mRowButtons_5_part1, mRowButtons_5_part2;
	private TextView mTable5Title, mTableSecurity5Title;
	// info screens
	private InfoBlockView mWifi_2dot4_signalInfoRow1, mWifi_2dot4_ssidInfoRow1, mWifi_2dot4_authInfoRow1, mWifi_2dot4_pwInfoRow1;
	private InfoBlockView mWifi_5_signalInfoRow1, mWifi_5_ssidInfoRow1, mWifi_5_authInfoRow1, mWifi_5_pwInfoRow1;
	// result getters
	protected Bundle mWifi5GetterResult;
	/**
	 * Latest read result for each band. Every read replaces it, including the m7600 read made just
	 * before a save. The accessor methods below return empty or false while it is null.
	 */
	protected Bundle mWifi24GetterResult;

	/**
	 * Recreated each time dialog 0 is built, and stopped either by ProgressHandler at 205 or by
	 * stopSaveDialog.
	 */
	private SimpleProgressThread mSimpleProgressThread;
	/**
	 * Reboot progress dialog, built in onCreateDialog for id 0.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Only created for m7600 models; the read handlers close it when the load or pre-save read
	 * ends.
	 */
	private ProgressDialog mLoadingDialog;
	private Handler mProgressHandler; // refreshes the progress bar for WiFi reboot

	private Handler mSaveNoApiHandler; // handles the Wi-Fi set results
	private Handler mWlan24NoApiHandler; // handles the Wi-Fi get 2.4GHz results
	private Handler mWlan5NoApiHandler; // handles the Wi-Fi get 5GHz results
	private Handler mWlan24NoApiHandler_m7600; // handles the Wi-Fi get 2.4GHz results before a set
	private Handler mWlan5NoApiHandler_m7600; // handles the Wi-Fi get 5GHz results before a set

	/**
	 * 0 selects the main network titles, keys and names, and 1 selects the guest ones. The extra
	 * defaults to 0 when it is absent.
	 */
	private int mPageIndex = 0;
	/**
	 * Taken from the ModelName preference. It chooses the m7600 getters and setters, which carry a
	 * session key, and the blocking loading dialog.
	 */
	private boolean mIsWlm7600 = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both model flags are read from preferences before any view work, because the loading
		// indicator and every later query choice depend on them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_screen_noapi);

		SharedPreferences sp = getPreferences();
		String modelName = sp.getString("ModelName", "");
		mIsWlm7600 = Utils.isWlm7600(modelName);
		Log.d(LOG_PREFIX + "SP_IS_7600v1001: " + mIsWlm7600);
		// dual band flag
		String modelDescription = sp.getString("ModelDescription", "");
		mIsDualBand = Utils.isDualband(modelDescription);
		Log.d(LOG_PREFIX + "DUAL BAND: " + mIsDualBand);
		// Starts every creation in read mode with no table marked for saving.
		mIsPageLoading = true;
		mIsEditing_2_4_table1 = false;
		mIsEditing_2_4_table2 = false;
		mIsEditing_5_table1 = false;
		mIsEditing_5_table2 = false;
		// Bundle.getInt returns 0 for a missing key, so the main page is used unless PAGE_INDEX
		// says otherwise.
		Bundle basket = getIntent().getExtras();
		if (basket != null) {
			mPageIndex = basket.getInt("PAGE_INDEX");
		}

		updateScreenHeader(((TextView) findViewById(R.id.header)));
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		View logo_go_to_home = findViewById(R.id.logo_go_to_home);
		logo_go_to_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton my_menu = (ImageButton) findViewById(R.id.my_menu);
		my_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});

		mSeparator = (RelativeLayout) findViewById(R.id.separator);

		// m7600 gets a blocking progress dialog that the read handlers close; other models only
		// get a long toast.
		if (mIsWlm7600) {
			mLoadingDialog = Utils.showProgressDialog(this, "", getResources().getString(R.string.qr_loading));
		} else {
			Utils.showMessageLong(WiFiScreen_noapi.this, getResources().getString(R.string.loading));
		}

		// Both models start dimmed with setLoadingAlpha, and updateUI switches them to
		// setLoadedAlpha once the values are filled.
		mWifi_2_4 = new WiFi((TextView) findViewById(R.id.title_2dot4), (TextView) findViewById(R.id.status),
				(Switch) findViewById(R.id.status_switch), (TextView) findViewById(R.id.SSID),
				(EditText) findViewById(R.id.SSID_new), (TextView) findViewById(R.id.wifi_authentication_status),
				(Switch) findViewById(R.id.authentication_status_switch), (TextView) findViewById(R.id.wifi_password),
				(EditText) findViewById(R.id.wifi_password_new), this);
		mWifi_2_4.setLoadingAlpha();
		mWifi_5 = new WiFi((TextView) findViewById(R.id.title_5), (TextView) findViewById(R.id.status_5),
				(Switch) findViewById(R.id.status_switch_5), (TextView) findViewById(R.id.SSID_5),
				(EditText) findViewById(R.id.SSID_new_5), (TextView) findViewById(R.id.wifi_authentication_status_5),
				(Switch) findViewById(R.id.authentication_status_switch_5), (TextView) findViewById(R.id.wifi_password_5),
				(EditText) findViewById(R.id.wifi_password_new_5), this);
		mWifi_5.setLoadingAlpha();

		mTable_5_part1 = (TableLayout) findViewById(R.id.table_5_part1);
		mTable_5_part2 = (TableLayout) findViewById(R.id.table_5_part2);
		mRowButtons_5_part1 = (RelativeLayout) findViewById(R.id.row_buttons_5_part1);
		mRowButtons_5_part2 = (RelativeLayout) findViewById(R.id.row_buttons_5_part2);

		/********************* INFO STUFF ***********************************/
		mWifi_2dot4_signalInfoRow1 = (InfoBlockView) findViewById(R.id.wifi_2dot4_signal_info_1);
		mWifi_2dot4_ssidInfoRow1 = (InfoBlockView) findViewById(R.id.wifi_2dot4_ssid_info_1);
		mWifi_2dot4_authInfoRow1 = (InfoBlockView) findViewById(R.id.wifi_2dot4_auth_info_1);
		mWifi_2dot4_pwInfoRow1 = (InfoBlockView) findViewById(R.id.wifi_2dot4_pw_info_1);

		ImageView info_1 = (ImageView) findViewById(R.id.info_1);
		// Each info icon toggles its own info block. Only GONE counts as hidden, so any other
		// visibility state goes to GONE on a click.
		info_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// show or close the info block
				if (mWifi_2dot4_signalInfoRow1.getVisibility() == View.GONE) {
					mWifi_2dot4_signalInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mWifi_2dot4_signalInfoRow1.setVisibility(View.GONE);
				}
			}
		});
		ImageView info_2 = (ImageView) findViewById(R.id.info_2);
		info_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_2dot4_ssidInfoRow1.getVisibility() == View.GONE) {
					mWifi_2dot4_ssidInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mWifi_2dot4_ssidInfoRow1.setVisibility(View.GONE);
				}
			}
		});
		ImageView info_3 = (ImageView) findViewById(R.id.info_3);
		info_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_2dot4_authInfoRow1.getVisibility() == View.GONE) {
					mWifi_2dot4_authInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mWifi_2dot4_authInfoRow1.setVisibility(View.GONE);
				}
			}
		});
		ImageView info_4 = (ImageView) findViewById(R.id.info_4);
		info_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_2dot4_pwInfoRow1.getVisibility() == View.GONE) {
					mWifi_2dot4_pwInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mWifi_2dot4_pwInfoRow1.setVisibility(View.GONE);
				}
			}
		});
		mWifi_5_signalInfoRow1 = (InfoBlockView) findViewById(R.id.wifi_5_signal_info_1);
		mWifi_5_ssidInfoRow1 = (InfoBlockView) findViewById(R.id.wifi_5_ssid_info_1);
		mWifi_5_authInfoRow1 = (InfoBlockView) findViewById(R.id.wifi_5_auth_info_1);
		mWifi_5_pwInfoRow1 = (InfoBlockView) findViewById(R.id.wifi_5_pw_info_1);

		ImageView info_5 = (ImageView) findViewById(R.id.info_5);
		info_5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_5_signalInfoRow1.getVisibility() == View.GONE) {
					mWifi_5_signalInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mWifi_5_signalInfoRow1.setVisibility(View.GONE);
				}
			}
		});
		ImageView info_6 = (ImageView) findViewById(R.id.info_6);
		info_6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_5_ssidInfoRow1.getVisibility() == View.GONE) {
					mWifi_5_ssidInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mWifi_5_ssidInfoRow1.setVisibility(View.GONE);
				}
			}
		});
		ImageView info_7 = (ImageView) findViewById(R.id.info_7);
		info_7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_5_authInfoRow1.getVisibility() == View.GONE) {
					mWifi_5_authInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mWifi_5_authInfoRow1.setVisibility(View.GONE);
				}
			}
		});
		ImageView info_8 = (ImageView) findViewById(R.id.info_8);
		info_8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_5_pwInfoRow1.getVisibility() == View.GONE) {
					mWifi_5_pwInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mWifi_5_pwInfoRow1.setVisibility(View.GONE);
				}
			}
		});
		/********************* INFO STUFF ***********************************/

		/********************* SAVE BUTTON from wlan **********************/
		mSave_2_4_buttonTable1 = (Button) findViewById(R.id.saveButton_2dot4_table1);
		// checkArgs returns "OK" (in any case) when the edits are valid, or else an error text
		// that becomes the dialog message. The flag is set before the confirmation, which is why
		// onCancel clears it. Turning the network off shows a different warning text.
		mSave_2_4_buttonTable1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String status = mWifi_2_4.checkArgs();
				if ("OK".equalsIgnoreCase(status)) {
					mIsEditing_2_4_table1 = true;
					if (mWifi_2_4.isNewStatusEnabled()) {
						showAlertDialogWithReboot(getResources().getString(R.string.dialog_save));
					} else {
						showAlertDialogWithReboot(getResources().getString(R.string.alert_msg_turning_wifi_off));
					}
				} else {
					showAlertDialog(getResources().getString(R.string.invalid_args), status);
				}
			}
		});

		/********************* SAVE BUTTON from wander**********************/
		mSave_2_4_buttonTable2 = (Button) findViewById(R.id.saveButton_2dot4_table2);
		// The password table always confirms with the generic save text, whatever the new status
		// is.
		mSave_2_4_buttonTable2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String status = mWifi_2_4.checkArgs();
				if ("OK".equalsIgnoreCase(status)) {
					mIsEditing_2_4_table2 = true;
					showAlertDialogWithReboot(getResources().getString(R.string.dialog_save));
				} else {
					showAlertDialog(getResources().getString(R.string.invalid_args), status);
				}
			}
		});

		/********************* SAVE BUTTON from wlan **********************/
		mSave_5_buttonTable1 = (Button) findViewById(R.id.saveButton_5_table1);
		mSave_5_buttonTable1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String status = mWifi_5.checkArgs();
				if ("OK".equalsIgnoreCase(status)) {
					mIsEditing_5_table1 = true;
					if (mWifi_5.isNewStatusEnabled()) {
						showAlertDialogWithReboot(getResources().getString(R.string.dialog_save));
					} else {
						showAlertDialogWithReboot(getResources().getString(R.string.alert_msg_turning_wifi_off));
					}
				} else {
					showAlertDialog(getResources().getString(R.string.invalid_args), status);
				}
			}
		});

		/********************* SAVE BUTTON from wander**********************/
		mSave_5_buttonTable2 = (Button) findViewById(R.id.saveButton_5_table2);
		mSave_5_buttonTable2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String status = mWifi_5.checkArgs();
				if ("OK".equalsIgnoreCase(status)) {
					mIsEditing_5_table2 = true;
					showAlertDialogWithReboot(getResources().getString(R.string.dialog_save));
				} else {
					showAlertDialog(getResources().getString(R.string.invalid_args), status);
				}
			}
		});

		/********************* EDIT BUTTONS **********************/
		mEdit_2_4_buttonTable1 = (Button) findViewById(R.id.editButton_2dot4_table1);
		// Opening a table first resets the other three, so one table of the screen is in edit mode
		// at a time. Each band model takes mode 1 for its first table, 2 for its second and 0 for
		// none.
		mEdit_2_4_buttonTable1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "close" the others
				click_cancel_2dot4_table2();
				click_cancel_5_table1();
				click_cancel_5_table2();

				mWifi_2_4.setEditMode(1);
				mEdit_2_4_buttonTable1.setVisibility(View.GONE);
				mCancel_2_4_buttonTable1.setVisibility(View.VISIBLE);
				mSave_2_4_buttonTable1.setVisibility(View.VISIBLE);
			}
		});

		mEdit_2_4_buttonTable2 = (Button) findViewById(R.id.editButton_2dot4_table2);
		mEdit_2_4_buttonTable2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password table can only be edited while the network is enabled; otherwise a
				// toast asks the user to turn Wi-Fi on first.
				if (mWifi_2_4.isStatusEnabled()) {
					// "close" the others
					click_cancel_2dot4_table1();
					click_cancel_5_table1();
					click_cancel_5_table2();

					mWifi_2_4.setEditMode(2);
					mEdit_2_4_buttonTable2.setVisibility(View.GONE);
					mCancel_2_4_buttonTable2.setVisibility(View.VISIBLE);
					mSave_2_4_buttonTable2.setVisibility(View.VISIBLE);
				} else {
					Utils.showMessageLong(
							WiFiScreen_noapi.this,
							getResources().getString(R.string.turn_on_wifi_first)
					);
				}
			}
		});

		mEdit_5_buttonTable1 = (Button) findViewById(R.id.editButton_5_table1);
		mEdit_5_buttonTable1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "close" the others
				click_cancel_2dot4_table1();
				click_cancel_2dot4_table2();
				click_cancel_5_table2();

				mWifi_5.setEditMode(1);
				mEdit_5_buttonTable1.setVisibility(View.GONE);
				mCancel_5_buttonTable1.setVisibility(View.VISIBLE);
				mSave_5_buttonTable1.setVisibility(View.VISIBLE);
			}
		});

		mEdit_5_buttonTable2 = (Button) findViewById(R.id.editButton_5_table2);
		mEdit_5_buttonTable2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWifi_5.isStatusEnabled()) {
					// "close" the others
					click_cancel_2dot4_table1();
					click_cancel_2dot4_table2();
					click_cancel_5_table1();

					mWifi_5.setEditMode(2);
					mEdit_5_buttonTable2.setVisibility(View.GONE);
					mCancel_5_buttonTable2.setVisibility(View.VISIBLE);
					mSave_5_buttonTable2.setVisibility(View.VISIBLE);
				} else {
					Utils.showMessageLong(
							WiFiScreen_noapi.this,
							getResources().getString(R.string.turn_on_wifi_first)
					);
				}
			}
		});

		mCancel_2_4_buttonTable1 = (Button) findViewById(R.id.cancelButton_2dot4_table1);
		mCancel_2_4_buttonTable1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each cancel is reported as an analytics event before the table is reset.
				// stopSaveDialog fires these same listeners through callOnClick, so every save
				// that ends there also sends four such events.
				mEasyTracker.send(
						MapBuilder.createEvent(
								"button",
								"cancel",
								"DM:" + LOG_PREFIX + "cancel edit 2.4GHz t1",
								null
						).build()
				);
				click_cancel_2dot4_table1();
			}
		});

		mCancel_2_4_buttonTable2 = (Button) findViewById(R.id.cancelButton_2dot4_table2);
		mCancel_2_4_buttonTable2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEasyTracker.send(
						MapBuilder.createEvent(
								"button",
								"cancel",
								"DM:" + LOG_PREFIX + "cancel edit 2.4GHz t2",
								null
						).build()
				);
				click_cancel_2dot4_table2();
			}
		});

		mCancel_5_buttonTable1 = (Button) findViewById(R.id.cancelButton_5_table1);
		mCancel_5_buttonTable1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEasyTracker.send(
						MapBuilder.createEvent(
								"button",
								"cancel",
								"DM:" + LOG_PREFIX + "cancel edit 5GHz t1",
								null
						).build()
				);
				click_cancel_5_table1();
			}
		});

		mCancel_5_buttonTable2 = (Button) findViewById(R.id.cancelButton_5_table2);
		mCancel_5_buttonTable2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEasyTracker.send(
						MapBuilder.createEvent(
								"button",
								"cancel",
								"DM:" + LOG_PREFIX + "cancel edit 5GHz t2",
								null
						).build()
				);
				click_cancel_5_table2();
			}
		});

		// The handlers are built before prepare and initilize run, so any query started afterwards
		// has a target to report to.
		mSaveNoApiHandler = new SaveNoApiHandler(this);
		mProgressHandler = new ProgressHandler(this);

		mWlan24NoApiHandler_m7600 = new Wlan24NoApiHandler_m7600(this);
		mWlan24NoApiHandler = new Wlan24NoApiHandler(this);
		mWlan5NoApiHandler = new Wlan5NoApiHandler(this);
		mWlan5NoApiHandler_m7600 = new Wlan5NoApiHandler_m7600(this);

		TextView table24Title = (TextView) findViewById(R.id.title_2dot4);
		mTable5Title = (TextView) findViewById(R.id.title_5);
		mTableSecurity5Title = (TextView) findViewById(R.id.title_5_security);

		// Page 0 uses the plain titles and page 1 the guest titles; any other index keeps the
		// layout's own text.
		if (mPageIndex == 0) {
			table24Title.setText(R.string.title_2dot4);
			mTable5Title.setText(R.string.title_5);
		} else if (mPageIndex == 1) {
			table24Title.setText(R.string.title_2dot4_guest);
			mTable5Title.setText(R.string.title_5_guest);
		}

		// decide what starts during prepare()
		prepare((mIsDualBand) ? 2 : 1);
		initilize();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The screen title is set after creation, with the same split by page as the table titles.
		if (mPageIndex == 0) {
			updateScreenTitle(getString(R.string.wifi_screen_title));
		} else if (mPageIndex == 1) {
			updateScreenTitle(getString(R.string.wifi_guest_screen_title));
		}
	}

	/*
	 * ************************** WIFI INFO GETTERS **************************
	 */

	protected String getWifi5SessionKey_m7600() {
		// Session key from the latest read of each band, or empty when no read has stored a
		// result. The m7600 setters pass it so the write goes with the session of that read.
		return (mWifi5GetterResult != null) ? mWifi5GetterResult.getString("sessionKey", "") : "";
	}

	protected String getWifi24SessionKey_m7600() {
		return (mWifi24GetterResult != null) ? mWifi24GetterResult.getString("sessionKey", "") : "";
	}

	/**
	 * While no result is stored, these fall back to empty strings or false. That happens before
	 * the first read completes, and for a single-band router, where no 5 GHz read starts on load.
	 */
	protected String getWifi5Ssid() {
		return (mWifi5GetterResult != null) ? mWifi5GetterResult.getString("wifi_5_SSID", "") : "";
	}

	protected String getWifi24Ssid() {
		return (mWifi24GetterResult != null) ? mWifi24GetterResult.getString("wifi_2_4_SSID", "") : "";
	}

	protected String getWifi24GuestSsid() {
		return (mWifi24GetterResult != null) ? mWifi24GetterResult.getString("wifi_2_4_guest_SSID", "") : "";
	}

	protected String getWifi5GuestSsid() {
		return (mWifi5GetterResult != null) ? mWifi5GetterResult.getString("wifi_5_guest_SSID", "") : "";
	}

	protected boolean isWifi5Enabled() {
		// Bundle.getBoolean returns false for a missing key, so an incomplete result reads as
		// disabled.
		return (mWifi5GetterResult != null) ?
				mWifi5GetterResult.getBoolean("wifi_5_status") : false;
	}

	protected boolean isWifi24Enabled() {
		return (mWifi24GetterResult != null) ?
				mWifi24GetterResult.getBoolean("wifi_2_4_status") : false;
	}

	protected boolean isWifi5GuestEnabled() {
		return (mWifi5GetterResult != null) ?
				mWifi5GetterResult.getBoolean("wifi_5_guest_status") : false;
	}

	protected boolean isWifi24GuestEnabled() {
		return (mWifi24GetterResult != null) ?
				mWifi24GetterResult.getBoolean("wifi_2_4_guest_status") : false;
	}

	protected boolean isWifi5AuthEnabled() {
		return (mWifi5GetterResult != null) ?
				mWifi5GetterResult.getBoolean("wifi_5_authenticationStatus") : false;
	}

	protected boolean isWifi24AuthEnabled() {
		return (mWifi24GetterResult != null) ?
				mWifi24GetterResult.getBoolean("wifi_2_4_authenticationStatus") : false;
	}

	protected boolean isWifi5GuestAuthEnabled() {
		return (mWifi5GetterResult != null) ?
				mWifi5GetterResult.getBoolean("wifi_5_guest_authenticationStatus") : false;
	}

	protected boolean isWifi24GuestAuthEnabled() {
		return (mWifi24GetterResult != null) ?
				mWifi24GetterResult.getBoolean("wifi_2_4_guest_authenticationStatus") : false;
	}

	protected String getWifi5Password() {
		// Passwords come from the same bundles as the SSIDs, so they reflect the latest read of
		// that band.
		return (mWifi5GetterResult != null) ?
				mWifi5GetterResult.getString("wifi_5_password", "") : "";
	}

	protected String getWifi5GuestPassword() {
		return (mWifi5GetterResult != null) ?
				mWifi5GetterResult.getString("wifi_5_guest_password", "") : "";
	}

	protected String getWifi24Password() {
		return (mWifi24GetterResult != null) ?
				mWifi24GetterResult.getString("wifi_2_4_password", "") : "";
	}

	protected String getWifi24GuestPassword() {
		return (mWifi24GetterResult != null) ?
				mWifi24GetterResult.getString("wifi_2_4_guest_password", "") : "";
	}

	// cancel clickers, wrapped
	protected void click_cancel_5_table2() {
		// Shows the edit button, hides save and cancel, and sets the band's edit mode to 0. The
		// editing flag is left untouched, because it belongs to the save flow.
		mEdit_5_buttonTable2.setVisibility(View.VISIBLE);
		mCancel_5_buttonTable2.setVisibility(View.GONE);
		mSave_5_buttonTable2.setVisibility(View.GONE);
		mWifi_5.setEditMode(0);
	}

	protected void click_cancel_5_table1() {
		mEdit_5_buttonTable1.setVisibility(View.VISIBLE);
		mCancel_5_buttonTable1.setVisibility(View.GONE);
		mSave_5_buttonTable1.setVisibility(View.GONE);
		mWifi_5.setEditMode(0);
	}

	protected void click_cancel_2dot4_table2() {
		mEdit_2_4_buttonTable2.setVisibility(View.VISIBLE);
		mCancel_2_4_buttonTable2.setVisibility(View.GONE);
		mSave_2_4_buttonTable2.setVisibility(View.GONE);
		mWifi_2_4.setEditMode(0);
	}

	protected void click_cancel_2dot4_table1() {
		mEdit_2_4_buttonTable1.setVisibility(View.VISIBLE);
		mCancel_2_4_buttonTable1.setVisibility(View.GONE);
		mSave_2_4_buttonTable1.setVisibility(View.GONE);
		mWifi_2_4.setEditMode(0);
	}

	/**
	 * for reboot
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 produces a dialog; any other id returns null. The dialog cannot be cancelled,
		// and each build starts a new SimpleProgressThread that posts to mProgressHandler.
		Dialog dialog = null;
		switch (id) {
			case 0:
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_first_msg));
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnKeyListener(null);
				// refresh progress bar
				mSimpleProgressThread = new SimpleProgressThread(mProgressHandler);
				mSimpleProgressThread.start();
				dialog = mProgressDialog;
				break;
			default:
				break;
		}
		return dialog;
	}

	/**
	 * starts the get queries while loading the page, the set queries otherwise
	 */
	@Override
	protected void startQueries() {
		// On load only the 2.4 GHz read starts here, and Wlan24NoApiHandler chains the 5 GHz read
		// for dual-band routers. The m7600 getter always uses mode 0, while the other getter takes
		// the page index.
		if (mIsPageLoading) {
			if (mIsWlm7600) {
				new WiFiGetter_2dot4_m7600(mWlan24NoApiHandler, this, 0).start();
			} else {
				new WiFiGetter_2dot4(mWlan24NoApiHandler, mPageIndex, this).start();
			}
		} else { // for set
			// m7600 writes need a session key. The 2.4 GHz paths and the main-page 5 GHz password
			// path read the band again first and let the read handler start the setter; the other
			// two 5 GHz paths reuse the key stored by the load read.
			if (mIsWlm7600) {
				if (mIsEditing_2_4_table1) {
					new WiFiGetter_2dot4_m7600(mWlan24NoApiHandler_m7600, this, 0).start();
				} else if (mIsEditing_5_table1) {
					// Setters are launched through runOnUiThread, so they start on the main thread
					// whichever thread calls startQueries.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The m7600 SSID setter takes the status and SSID of both the main and
							// the guest network, so the untouched network's read values are sent
							// again. For example, on page 1 it gets WIFI_NAMES[3], the read main 5
							// GHz status and SSID, the new guest status and SSID, and then the
							// session key.
							new WiFiSSIDSetter_m7600(mSaveNoApiHandler, WiFiScreen_noapi.this).execute(
									mPageIndex == 0 ? WiFiSSIDSetter.WIFI_NAMES[2] :
											((mPageIndex == 1) ? WiFiSSIDSetter.WIFI_NAMES[3] : ""), // wlan 5G / guest 5G
									mPageIndex == 0 ? String.valueOf(mWifi_5.isNewStatusEnabled()) : String.valueOf(isWifi5Enabled()),
									mPageIndex == 0 ? mWifi_5.getNewSsid() : getWifi5Ssid(),
									mPageIndex == 0 ? String.valueOf(isWifi5GuestEnabled()) : String.valueOf(mWifi_5.isNewStatusEnabled()),
									mPageIndex == 0 ? getWifi5GuestSsid() : mWifi_5.getNewSsid(),
									getWifi5SessionKey_m7600()
							);
						}
					});
				} else if (mIsEditing_2_4_table2) {
					// The 2.4 GHz password read uses getter mode 1 on the main page and mode 0 on
					// the guest page; with any other page index no read starts, and so no write.
					if (mPageIndex == 0) {
						new WiFiGetter_2dot4_m7600(mWlan24NoApiHandler_m7600, this, 1).start();
					} else if (mPageIndex == 1) {
						new WiFiGetter_2dot4_m7600(mWlan24NoApiHandler_m7600, this, 0).start();
					}
				} else if (mIsEditing_5_table2) {
					if (mPageIndex == 0) {
						new WiFiGetter_5_m7600(mWlan5NoApiHandler_m7600, this, 1).start();
					} else if (mPageIndex == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new WiFiPwSetter_m7600(mSaveNoApiHandler, WiFiScreen_noapi.this).execute(
										WiFiSSIDSetter.WIFI_NAMES[3],
										String.valueOf(mWifi_5.isNewAuthStatusEnabled()),
										mWifi_5.getNewPassword(), getWifi5SessionKey_m7600()
								);
							}
						});
					}
				}
			} else {
				// Other models write at once without a session key. The flags are checked in
				// order, so only the first one that is set gets its setter. A page index other
				// than 0 or 1 passes an empty network name.
				if (mIsEditing_2_4_table1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new WiFiSSIDSetter(mSaveNoApiHandler, WiFiScreen_noapi.this).execute(
									(mPageIndex == 0) ? WiFiSSIDSetter.WIFI_NAMES[0] :
											((mPageIndex == 1) ? WiFiSSIDSetter.WIFI_NAMES[1] : ""), // wlan 2.4G / guest 2.4G
									String.valueOf(mWifi_2_4.isNewStatusEnabled()),
									mWifi_2_4.getNewSsid()
							);
						}
					});
				} else if (mIsEditing_5_table1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new WiFiSSIDSetter(mSaveNoApiHandler, WiFiScreen_noapi.this).execute(
									(mPageIndex == 0) ? WiFiSSIDSetter.WIFI_NAMES[2] :
											((mPageIndex == 1) ? WiFiSSIDSetter.WIFI_NAMES[3] : ""), // wlan 5G / guest 5G
									String.valueOf(mWifi_5.isNewStatusEnabled()),
									mWifi_5.getNewSsid()
							);
						}
					});
				} else if (mIsEditing_2_4_table2) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new WiFiPwSetter(mSaveNoApiHandler, WiFiScreen_noapi.this).execute(
									(mPageIndex == 0) ? WiFiSSIDSetter.WIFI_NAMES[0] :
											((mPageIndex == 1) ? WiFiSSIDSetter.WIFI_NAMES[1] : ""), // wlan 2.4G / guest 2.4G
									String.valueOf(mWifi_2_4.isNewAuthStatusEnabled()),
									mWifi_2_4.getNewPassword()
							);
						}
					});
				} else if (mIsEditing_5_table2) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new WiFiPwSetter(mSaveNoApiHandler, WiFiScreen_noapi.this).execute(
									(mPageIndex == 0) ? WiFiSSIDSetter.WIFI_NAMES[2] :
											((mPageIndex == 1) ? WiFiSSIDSetter.WIFI_NAMES[3] : ""), // wlan 5G / guest 5G
									String.valueOf(mWifi_5.isNewAuthStatusEnabled()),
									mWifi_5.getNewPassword()
							);
						}
					});
				}
			}
		}

	}

	/**
	 * updates the viewed data after the queries are done
	 */
	@Override
	protected void updateUI() {
		// Only the first call after a load does any work. Clearing mIsPageLoading at the end makes
		// later calls return at once and sends startQueries to the write branch. If anything
		// throws before that point, the exception is logged and mIsPageLoading stays true.
		try {
			if (mIsPageLoading) {
				String currentSSID = NetworkInfoFinder.getCurrentSSID(this);

				if (mIsDualBand) {
					if (mPageIndex == 0) {
						// loading wlan 2.4 GHz
						String ssid = getWifi24Ssid();
						// The last argument marks whether the phone is on this network. For
						// example, if the phone is on "Home" and the read 2.4 GHz SSID is "Home",
						// it is true, while a 5 GHz SSID of "Home-5G" gives false.
						mWifi_2_4.setValues(isWifi24Enabled(),
								ssid, isWifi24AuthEnabled(),
								getWifi24Password(),
								ssid.equals(currentSSID));

						// loading wlan 5 GHz
						ssid = getWifi5Ssid();
						mWifi_5.setValues(isWifi5Enabled(),
								ssid, isWifi5AuthEnabled(),
								getWifi5Password(),
								ssid.equals(currentSSID));
					} else if (mPageIndex == 1) {
						// loading guest 2.4GHz
						String ssid = getWifi24GuestSsid();
						mWifi_2_4.setValues(isWifi24GuestEnabled(),
								ssid, isWifi24GuestAuthEnabled(),
								getWifi24GuestPassword(),
								ssid.equals(currentSSID));

						// loading guest 5 GHz
						ssid = getWifi5GuestSsid();
						mWifi_5.setValues(isWifi5GuestEnabled(),
								ssid, isWifi5GuestAuthEnabled(),
								getWifi5GuestPassword(),
								ssid.equals(currentSSID));
					}

					// showing
					mWifi_2_4.setLoadedAlpha();
					mWifi_5.setLoadedAlpha();
					mTable5Title.setVisibility(View.VISIBLE);
					mTableSecurity5Title.setVisibility(View.VISIBLE);
					mTable_5_part1.setVisibility(View.VISIBLE);
					mRowButtons_5_part1.setVisibility(View.VISIBLE);
					mTable_5_part2.setVisibility(View.VISIBLE);
					mRowButtons_5_part2.setVisibility(View.VISIBLE);
					mSeparator.setVisibility(View.VISIBLE);

				} else {

					// A single-band router fills only the 2.4 GHz model and hides every 5 GHz
					// view; the separator keeps its layout visibility.
					if (mPageIndex == 0) {
						// loading wlan 2.4 GHz
						String ssid = getWifi24Ssid();
						mWifi_2_4.setValues(isWifi24Enabled(),
								ssid, isWifi24AuthEnabled(),
								getWifi24Password(),
								ssid.equals(currentSSID));

					} else if (mPageIndex == 1) {
						// loading guest 2.4GHz
						String ssid = getWifi24GuestSsid();
						mWifi_2_4.setValues(isWifi24GuestEnabled(),
								ssid, isWifi24GuestAuthEnabled(),
								getWifi24GuestPassword(),
								ssid.equals(currentSSID));
					}

					// showing
					mWifi_2_4.setLoadedAlpha();
					mTable5Title.setVisibility(View.GONE);
					mTableSecurity5Title.setVisibility(View.GONE);
					mTable_5_part1.setVisibility(View.GONE);
					mRowButtons_5_part1.setVisibility(View.GONE);
					mTable_5_part2.setVisibility(View.GONE);
					mRowButtons_5_part2.setVisibility(View.GONE);
				}

				mIsPageLoading = false;
			}
		} catch (Exception ex) {
			Log.e(ex);
		}
	}

	@Override
	public int getScreenTitleImageResId() {
		// Pages 0 and 2 use the Wi-Fi image and colour; any other page uses the guest ones.
		return (mPageIndex == 0 || mPageIndex == 2) ?
				R.drawable.button_wifi :
				R.drawable.button_guest;
	}

	@Override
	public int getScreenTitleImageBackgroundColorResIdDefault() {
		return (mPageIndex == 0 || mPageIndex == 2) ?
				R.color.wifi :
				R.color.guest_wifi;
	}

	@Override
	protected void stopSaveDialog() {
		// Ignored while the page is still loading. It ends the progress thread, closes the reboot
		// dialog and resets all four tables through their cancel buttons, which returns both band
		// models to edit mode 0.
		if (!mIsPageLoading) {
			if (mSimpleProgressThread != null) {
				mSimpleProgressThread.setState(SimpleProgressThread.DONE);
			}
			Utils.hideDialog(mProgressDialog);

			// first tables
			mCancel_2_4_buttonTable1.callOnClick();
			mCancel_5_buttonTable1.callOnClick();
			// second tables
			mCancel_2_4_buttonTable2.callOnClick();
			mCancel_5_buttonTable2.callOnClick();
		}
	}

	/**
	 * asks for confirmation, then starts the set queries and shows the reboot progress
	 */
	private void showAlertDialogWithReboot(String msg) {
		// On OK, prepare(1) and initilize() run again with mIsPageLoading already false, so
		// startQueries now takes the write branch. removeDialog(0) discards the cached dialog, so
		// showDialog(0) calls onCreateDialog again and starts a fresh progress thread.
		showConfirmAlertDialog(getResources().getString(R.string.alert), msg, new ConfirmDialogCallback() {
			@Override
			public void onOk() {
				prepare(1);
				initilize();
				removeDialog(0);
				showDialog(0);
			}

			@Override
			public void onCancel() {
				// Nothing is saved, so no table stays marked for saving.
				mIsEditing_2_4_table1 = mIsEditing_2_4_table2 = mIsEditing_5_table1 = mIsEditing_5_table2 = false;
			}

			@Override
			public void onClosed() {
			}
		});
	}


	/*
	 * **************** PROGRESS BAR REBOOT **************** updates the
	 * progress and the message based on the elapsed time
	 */
	private static class ProgressHandler extends BaseHandler<WiFiScreen_noapi> {
		private ProgressHandler(WiFiScreen_noapi activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The progress value comes from "total". The message changes at 30, 150 and 200. At 70
			// it sets countOfConcludedQueries to 1 and calls WifiManager.reassociate to reconnect
			// the phone to its current access point. At 205 it stops the thread and shows the
			// success alert that asks to reconnect. Each step runs only on its exact value.
			WiFiScreen_noapi a = getActivity();

			int total = msg.getData().getInt("total");
			a.mProgressDialog.setProgress(total);

			if (total == 30) {
				a.mProgressDialog.setMessage(a.getResources().getString(R.string.progress_dialog_please_wait));
			}
			if (total == 70) {
				a.mProgressDialog.setMessage(a.getResources().getString(R.string.dialog_rebooting2));
				a.countOfConcludedQueries = 1;
				WifiManager mWifiManager = (WifiManager) a.getApplication().getSystemService(Context.WIFI_SERVICE);
				mWifiManager.reassociate();
			}
			if (total == 150) {
				a.mProgressDialog.setMessage(a.getResources().getString(R.string.wait_wifi_signal2));
			}
			if (total == 200) {
				a.mProgressDialog.setMessage(a.getResources().getString(R.string.progress_dialog_last_msg));
			}
			if (total == 205) {
				// done
				a.mSimpleProgressThread.setState(SimpleProgressThread.DONE);
				a.showAlertDialogWithRestart(a.getResources().getString(R.string.success),
						a.getResources().getString(R.string.reconnect));
			}
		}
	}

	private static class Wlan24NoApiHandler_m7600 extends BaseHandler<WiFiScreen_noapi> {
		private Wlan24NoApiHandler_m7600(WiFiScreen_noapi activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The read replaces mWifi24GetterResult, so the setter below gets a fresh session key
			// and the current values of the network that is not being edited.
			WiFiScreen_noapi a = getActivity();
			if (a != null) {
				a.mWifi24GetterResult =
						a.extractData("getWlan_2dot4_GHZ_Handler_noAPI", "GetWLan_2dot4_GHZ_noAPIResult", msg);
				// Only an "OK" result triggers the setter. Otherwise the save ends here as a failed
				// save does.
				final boolean queryIsOk = a.mWifi24GetterResult != null && "OK".equalsIgnoreCase(
						a.mWifi24GetterResult.getString("GetWLan_2dot4_GHZ_noAPIResult")
				);

				if (queryIsOk) {
					// Example on page 0: the setter gets WIFI_NAMES[0], the new main status and
					// SSID, the read guest status and SSID, and the key. On page 1 the main values
					// are the read ones and the guest values the new ones.
					if (a.mIsEditing_2_4_table1) {
						new WiFiSSIDSetter_m7600(a.mSaveNoApiHandler, a).execute(
								(a.mPageIndex == 0) ? WiFiSSIDSetter.WIFI_NAMES[0] :
										((a.mPageIndex == 1) ? WiFiSSIDSetter.WIFI_NAMES[1] : ""), // wlan 2.4G / guest 2.4G
								a.mPageIndex == 0 ? String.valueOf(a.mWifi_2_4.isNewStatusEnabled()) : String.valueOf(
										a.isWifi24Enabled()),
								a.mPageIndex == 0 ? a.mWifi_2_4.getNewSsid() : a.getWifi24Ssid(),
								a.mPageIndex == 0 ? String.valueOf(a.isWifi24GuestEnabled()) : String.valueOf(
										a.mWifi_2_4.isNewStatusEnabled()),
								a.mPageIndex == 0 ? a.getWifi24GuestSsid() : a.mWifi_2_4.getNewSsid(),
								a.getWifi24SessionKey_m7600()
						);
					} else if (a.mIsEditing_2_4_table2) {
						new WiFiPwSetter_m7600(a.mSaveNoApiHandler, a).execute(
								(a.mPageIndex == 0) ? WiFiSSIDSetter.WIFI_NAMES[0] :
										((a.mPageIndex == 1) ? WiFiSSIDSetter.WIFI_NAMES[1] : ""),// wlan 2.4G /guest 2.4G
								String.valueOf(a.mWifi_2_4.isNewAuthStatusEnabled()),
								a.mWifi_2_4.getNewPassword(),
								a.getWifi24SessionKey_m7600()
						);
					}
				} else {
					// The failed read clears only the 2.4 GHz flags, then ends the save through
					// stopSaveDialog.
					a.mIsEditing_2_4_table1 = a.mIsEditing_2_4_table2 = false;
					a.stopSaveDialog();
				}
			}
		}
	}

	private static class Wlan5NoApiHandler_m7600 extends BaseHandler<WiFiScreen_noapi> {
		private Wlan5NoApiHandler_m7600(WiFiScreen_noapi activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WiFiScreen_noapi a = getActivity();
			if (a != null) {
				// Only reached from the main-page 5 GHz password path of startQueries. The read
				// refreshes mWifi5GetterResult and its session key before the setter runs.
				a.mWifi5GetterResult = a.extractData("getWlan_5_GHZ_noAPI", "GetWLan_5_GHZ_noAPIResult", msg);
				final boolean queryIsOk = a.mWifi5GetterResult != null && "OK".equalsIgnoreCase(
						a.mWifi5GetterResult.getString("GetWLan_5_GHZ_noAPIResult")
				);

				// This handler runs only for a save, and only the 5 GHz table 2 edit uses it; a failed
				// read ends the save as a failed save does. The loading dialog is closed in every case.
				if (queryIsOk && a.mIsEditing_5_table2) {
					new WiFiPwSetter_m7600(a.mSaveNoApiHandler, a).execute(
							(a.mPageIndex == 0) ? WiFiSSIDSetter.WIFI_NAMES[2] :// wlan 5G
									((a.mPageIndex == 1) ? WiFiSSIDSetter.WIFI_NAMES[3] : ""), // guest 5G
							String.valueOf(a.mWifi_5.isNewAuthStatusEnabled()),
							a.mWifi_5.getNewPassword(),
							a.getWifi5SessionKey_m7600()
					);
				} else if (!queryIsOk) {
					a.mIsEditing_5_table2 = false;
					a.stopSaveDialog();
				}
				Utils.hideDialog(a.mLoadingDialog);
			}
		}
	}

	private static class Wlan24NoApiHandler extends BaseHandler<WiFiScreen_noapi> {
		private Wlan24NoApiHandler(WiFiScreen_noapi activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WiFiScreen_noapi a = getActivity();
			if (a != null) {
				// Load path only. A successful 2.4 GHz read either chains the 5 GHz read or, for a
				// single-band router, ends the loading dialog.
				a.mWifi24GetterResult = a.extractData("getWlan_2dot4_GHZ_Handler_noAPI", "GetWLan_2dot4_GHZ_noAPIResult", msg);
				final boolean queryIsOk = a.mWifi24GetterResult != null
						&& "OK".equalsIgnoreCase(a.mWifi24GetterResult.getString("GetWLan_2dot4_GHZ_noAPIResult"));

				// On a failed read the 5 GHz getter is not chained and the loading dialog is closed.
				if (!queryIsOk) {
					Utils.hideDialog(a.mLoadingDialog);
					return;
				}

				if (a.mIsDualBand) {
					if (a.mIsWlm7600) {
						// The m7600 5 GHz getter uses mode 0 here for both pages, while the other
						// getter takes the page index.
						new WiFiGetter_5_m7600(a.mWlan5NoApiHandler, a, 0).start();
					} else {
						new WiFiGetter_5(a.mWlan5NoApiHandler, a.mPageIndex, a).start();
					}
				} else {
					Utils.hideDialog(a.mLoadingDialog);
				}
			}
		}
	}

	private static class Wlan5NoApiHandler extends BaseHandler<WiFiScreen_noapi> {
		private Wlan5NoApiHandler(WiFiScreen_noapi activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WiFiScreen_noapi a = getActivity();
			if (a != null) {
				// Last step of a dual-band load. Whatever extractData returns is stored without an
				// OK check, and updateUI's accessors fall back to empty or false if it is null.
				a.mWifi5GetterResult = a.extractData("getWlan_5_GHZ_noAPI", "GetWLan_5_GHZ_noAPIResult", msg);
				Utils.hideDialog(a.mLoadingDialog);
			}
		}
	}

	/*
	 * ********************WIFI SETTERS' HANDLER WRAPPERS *********************
	 */

	private static class SaveNoApiHandler extends BaseHandler<WiFiScreen_noapi> {

		private SaveNoApiHandler(WiFiScreen_noapi activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WiFiScreen_noapi a = getActivity();
			if (a != null) {
				// Every save result clears all four editing flags. A null result from extractData
				// ends the save at once through stopSaveDialog; otherwise the reboot dialog runs
				// on until ProgressHandler reaches 205.
				Bundle b = a.extractData("saveHandler", "SetWLanRadiosResult", msg);
				a.mIsEditing_2_4_table1 = false;
				a.mIsEditing_5_table1 = false;
				a.mIsEditing_2_4_table2 = false;
				a.mIsEditing_5_table2 = false;

				if (b == null) {
					a.stopSaveDialog();
				}
			}
		}
	}
}
