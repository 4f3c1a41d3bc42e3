/*
 * Shows and edits a router's cloud security settings: an on/off status stored on the router, plus
 * six service switches, two threat counters and subscription data read from an online page through
 * a WebView. On a supported model, onCreate calls the base-class prepare(2) and initilize(). The
 * startQueries override then reads the status through the HTTP API or a model-specific getter;
 * when the status is on, that handler runs SCSOnlineGetter, whose handler fills the checkboxes and
 * counters before updateUI lays everything out. Saving the status sends it to the router, while
 * saving services injects JavaScript into the same WebView. Both saves open a progress dialog
 * whose ProgressThread feeds the handler that updates messages, reloads the data and closes the
 * dialog; flags and the last online result are fields shared by these callbacks.
 */
package com.belroria.ui.cloud_security;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.Log;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.invocation.m7600.SCSGetter_m7600;
import com.belroria.invocation.m7600.SCSSetter_m7600;
import com.belroria.invocation.noapi.SCSGetter;
import com.belroria.invocation.noapi.SCSSetter;
import com.belroria.ui.common.BaseActivitySafeStop;
import com.belroria.ui.common.InfoBlockView;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.CustomNotification;
import com.belroria.utils.MyWebViewClient;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.SCSOnlineGetter;
import com.belroria.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * Implements ScreenTitleAwareScreen through the two title resource getters at the end, and
 * overrides the BaseActivitySafeStop hooks startQueries, updateUI and stopSaveDialog that run the
 * load cycle.
 */
public class CloudSecurityScreenWithServices extends BaseActivitySafeStop implements ScreenTitleAwareScreen {
	private static final String LOG_PREFIX = CloudSecurityScreenWithServices.class.getSimpleName() + " -> ";
	private TextView mHeader;
	private View mLogoGoToHomeImg;
	private ImageButton mMyMenuImg;

	private CustomNotification mCustomNotification;

	/**
	 * Last known enabled state of the service on the router; the status save sets it to the switch
	 * value before the request is sent, so a repeat save with the same value only cancels.
	 */
	private boolean mStatus;
	/**
	 * Last subscription flag from an OK online read; while false, updateUI hides the services
	 * buttons and unchecks every box.
	 */
	private boolean mSubscriptionStatus;
	/**
	 * Session key from the m7600 status getter, passed to SCSSetter_m7600 when the status is saved
	 * without the API.
	 */
	private String mSessionKey;
	private boolean mIsWlm7600;
	private ProgressDialog mProgressDialogStatus;
	private ProgressDialog mProgressDialogServices;
	private ProgressThread mProgressThread2;
	private WebView mWebview;
	private String mHost;
	private Toast mToast;
	/**
	 * Gates both startQueries and updateUI: true from onCreate and again when a save reloads the
	 * data, false once updateUI has applied a load.
	 */
	private boolean mIsPageLoading;
	/**
	 * Set by a services save when at least one service key was compared, so the next OK online
	 * read checks the saved values against what the page reports.
	 */
	private boolean mIsCheckSavedCorrectly;
	/**
	 * Marks a status save in progress so the progress handler knows which branch to take at its
	 * milestones; cleared by that handler.
	 */
	private boolean mStatusSavedClicked;
	private boolean mServicesSavedClicked;
	/**
	 * Checkbox values captured at the last services save, one per SCS_SERVICES index, compared
	 * against the next online read.
	 */
	private ArrayList<Boolean> mModifiedCheckBoxesValues;
	/**
	 * True once an OK online read contains at least one service key, false after a failed read;
	 * together with internet reachability it decides whether the edit buttons are shown.
	 */
	private boolean mIsCloudReachable;
	private Drawable mEnabledDrawable;
	private Drawable mDisabledDrawable;

	// UI PAGE
	private ScrollView mScsSupportedViews;
	private Switch mScsSwitch;
	private Button mStatusEditButtonStatus;
	private Button mStatusSaveButtonStatus;
	private Button mStatusCancelButtonStatus;
	private TextView mScsStatus;
	private ScrollView mScsNotSupportedViews;
	private Button mScsFindOutMoreButton;
	private TextView mMaliciousDownloadsCount;
	private TextView mUnsafeSitesCount;
	private TableRow mRemainingDaysRow;
	private TextView mScsSubscriptionStatus;
	private TextView mRemainingDays;
	private Button mExtendSubscriptionButton;
	private TextView mScsEnterCode;
	private CheckBox mAntivirusCheckbox;
	private CheckBox mAntiphishingCheckbox;
	private CheckBox mUrlFilteringCheckbox;
	private CheckBox mExploitPreventionCheckbox;
	private CheckBox mTrackingProtectionCheckbox;
	private CheckBox mAdBlockingCheckbox;
	private Button mServicesEditButtonStatus;
	private Button mServicesSaveButtonStatus;
	private Button mServicesCancelButtonStatus;

	// PROTECTION DIALOGS
	private AlertDialog mStopDialog;
	private InfoBlockView mScsInfoRow1;
	private ImageView mScsInfoImg;
	private InfoBlockView mAntivirusCheckboxInfoRow1;
	private View mAntivirusCheckboxInfo;
	private InfoBlockView mAntiphishingCheckboxInfoRow1;
	private ImageView mAntiphishingCheckboxInfoImg;
	private InfoBlockView mUrlFilteringCheckboxInfoRow1;
	private ImageView mUrlFilteringCheckboxInfoImg;
	private InfoBlockView mExploitPreventionCheckboxInfoRow1;
	private ImageView mExploitPreventionCheckboxInfoImg;
	private InfoBlockView mTrackingProtectionCheckboxInfoRow1;
	private ImageView mTrackingProtectionCheckboxInfoImg;
	private InfoBlockView mAdBlockingCheckboxInfoRow1;
	private ImageView mAdBlockingCheckboxInfoImg;
	private RelativeLayout mScsServicesButtons;
	private RelativeLayout mScsProtectionButtons;
	/**
	 * Extras of the last OK online read, used as the baseline for change detection and undo; it
	 * starts as an empty Bundle, so a services save before any read finds no changes and just
	 * cancels.
	 */
	private Bundle mExtrasOfSCSOnlineGetter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scs_screen_new);
		// Reset before any read, so the edit buttons stay hidden until an OK online read proves
		// the cloud is reachable.
		mIsCloudReachable = false;
		mExtrasOfSCSOnlineGetter = new Bundle();
		mHost = NetworkInfoFinder.getDaemonAddress(getApplication());
		SharedPreferences sp = getPreferences();
		// The stored model name selects the m7600 path for the no-API getter and setter, and later
		// decides whether the screen is supported at all.
		mIsWlm7600 = Utils.isWlm7600(sp.getString("ModelName", ""));
		mStatus = false;
		// True so the first startQueries/updateUI pass performs the full load.
		mIsPageLoading = true;
		mEnabledDrawable = getResources().getDrawable(R.drawable.enabled_16);
		mDisabledDrawable = getResources().getDrawable(R.drawable.disabled_16);

		mHeader = (TextView) findViewById(R.id.header);
		updateScreenHeader(mHeader);

		// The screen draws its own header and menu, so the platform action bar is hidden when
		// present.
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		mLogoGoToHomeImg = findViewById(R.id.logo_go_to_home);
		mLogoGoToHomeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); }});
		
		mMyMenuImg = (ImageButton) findViewById(R.id.my_menu);
		mMyMenuImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});

		mCustomNotification = new CustomNotification(CloudSecurityScreenWithServices.this);
		// START SCS

		mScsSupportedViews = (ScrollView) findViewById(R.id.scs_supported_view_group);
		mScsStatus = (TextView) findViewById(R.id.scs_status);
		mScsSwitch = (Switch) findViewById(R.id.scs_switch);
		mStatusEditButtonStatus = (Button) findViewById(R.id.scs_status_editButtonStatus);
		mStatusSaveButtonStatus = (Button) findViewById(R.id.scs_status_saveButtonStatus);
		mStatusCancelButtonStatus = (Button) findViewById(R.id.scs_status_cancelButtonStatus);
		mScsNotSupportedViews = (ScrollView) findViewById(R.id.scs_not_supported_view_gourp);
		mScsFindOutMoreButton = (Button) findViewById(R.id.scs_find_out_more_button);
		mMaliciousDownloadsCount = (TextView) findViewById(R.id.MaliciousDownloadsCount);
		mUnsafeSitesCount = (TextView) findViewById(R.id.UnsafeSitesCount);
		mRemainingDaysRow = (TableRow) findViewById(R.id.remaining_days_row);
		mScsSubscriptionStatus = (TextView) findViewById(R.id.scs_subscription_status);
		mRemainingDays = (TextView) findViewById(R.id.remaining_days);
		mScsProtectionButtons = (RelativeLayout) findViewById(R.id.scs_protection_buttons);
		mExtendSubscriptionButton = (Button) findViewById(R.id.extend_subscription_button);
		mScsEnterCode = (TextView) findViewById(R.id.scs_enter_code);
		mAntivirusCheckbox = (CheckBox) findViewById(R.id.AntivirusCheckbox);
		mAntiphishingCheckbox = (CheckBox) findViewById(R.id.AntiphishingCheckbox);
		mUrlFilteringCheckbox = (CheckBox) findViewById(R.id.UrlFilteringCheckbox);
		mExploitPreventionCheckbox = (CheckBox) findViewById(R.id.ExploitPreventionCheckbox);
		mTrackingProtectionCheckbox = (CheckBox) findViewById(R.id.TrackingProtectionCheckbox);
		mAdBlockingCheckbox = (CheckBox) findViewById(R.id.AdBlockingCheckbox);
		mScsServicesButtons = (RelativeLayout) findViewById(R.id.scs_services_buttons);
		mServicesEditButtonStatus = (Button) findViewById(R.id.scs_services_editButtonStatus);
		mServicesSaveButtonStatus = (Button) findViewById(R.id.scs_services_saveButtonStatus);
		mServicesCancelButtonStatus = (Button) findViewById(R.id.scs_services_cancelButtonStatus);

		mExtendSubscriptionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends an analytics event, then hands the subscription page to whatever app
				// handles ACTION_VIEW for it.
				Utils.pause();
				mEasyTracker.send(MapBuilder.createEvent("belroria_cloud_security", "subscribe", "", null)
						.build());
				String url = "https://shop.cloudsecure.example/";
				Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browse);
			}
		});

		// Only unchecking reacts here, showing the off notification as a warning before the change
		// is saved; the status is sent only by the save button.
		mScsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					mCustomNotification.show(getResources().getString(R.string.scs_off_notification),
							16);
				}
			}
		});

		mScsFindOutMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.pause();
				mEasyTracker.send(MapBuilder.createEvent("belroria_cloud_security", "find_out_more", "",
						null).build());
				// getDisplayLanguage returns the language name written in that language, so it is
				// matched against native names: for example, an Italian default locale gives
				// "italiano" and maps to "it", and "español" contains "espa" and maps to "es".
				String language = Locale.getDefault().getDisplayLanguage();

				Log.d(LOG_PREFIX + "detected language: " + language);

				if (language.equals("italiano")) {
					language = "it";
				} else if (language.equals("Deutsch")) {
					language = "de";
				} else if (language.contains("espa")) {
					language = "es";
				} else if (language.contains("fran")) {
					language = "fr";
				} else if (language.contains("Nederlands")) {
					language = "nl";
				} else if (language.contains("portugu")) {
					language = "pt";
				} else {
					// Any language not listed falls back to the English page.
					language = "en";
				}

				String url = "http://www.routervendor.example/" + language + "/cloud-security/347";
				Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browse);

			}
		});

		// Status edit mode swaps the text label for the switch and shows save and cancel.
		mStatusEditButtonStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one editor is open at a time: an open services edit is cancelled first,
				// which also restores its checkboxes.
				if (mServicesSaveButtonStatus.isShown()) {
					mServicesCancelButtonStatus.callOnClick();
				}
				mStatusEditButtonStatus.setVisibility(View.GONE);
				mStatusSaveButtonStatus.setVisibility(View.VISIBLE);
				mStatusCancelButtonStatus.setVisibility(View.VISIBLE);
				mScsStatus.setVisibility(View.GONE);
				mScsSwitch.setVisibility(View.VISIBLE);
				// The switch starts from the label rather than mStatus, so it matches what the
				// user sees; the comparison ignores case against the On string.
				mScsSwitch.setChecked(mScsStatus.getText().toString()
						.equalsIgnoreCase(getResources().getString(R.string.On)));
			};
		});

		// Services edit mode enables the six checkboxes, closing an open status edit first in the
		// same way.
		mServicesEditButtonStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStatusSaveButtonStatus.isShown()) {
					mStatusCancelButtonStatus.callOnClick();
				}

				mServicesEditButtonStatus.setVisibility(View.GONE);
				mServicesSaveButtonStatus.setVisibility(View.VISIBLE);
				mServicesCancelButtonStatus.setVisibility(View.VISIBLE);
				enableCheckboxes();
			};
		});

		mStatusCancelButtonStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStatusEditButtonStatus.setVisibility(View.VISIBLE);
				mStatusSaveButtonStatus.setVisibility(View.GONE);
				mStatusCancelButtonStatus.setVisibility(View.GONE);
				mScsStatus.setVisibility(View.VISIBLE);
				mScsSwitch.setVisibility(View.GONE);
			}
		});

		// Cancelling services edit disables the boxes and puts back the values from the last OK
		// online read.
		mServicesCancelButtonStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mServicesEditButtonStatus.setVisibility(View.VISIBLE);
				mServicesSaveButtonStatus.setVisibility(View.GONE);
				mServicesCancelButtonStatus.setVisibility(View.GONE);
				disableCheckboxes();
				undoCheckboxesValues();
			}
		});

		mStatusSavedClicked = false;
		mStatusSaveButtonStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the switch still matches mStatus, nothing changed, and the save behaves like
				// cancel without sending any request.
				if ((mScsSwitch.isChecked() && mStatus) || (!mScsSwitch.isChecked() && !mStatus)) {
					mStatusCancelButtonStatus.callOnClick();
				} else {
					mEasyTracker.send(MapBuilder.createEvent("belroria_cloud_security",
							mScsSwitch.isChecked() ? "enable" : "disable", "", null)
							.build());
					// Setting the flag before the request lets the progress handler run its
					// status-save branch; mStatus is updated right away, ahead of the router's
					// reply.
					mStatusSavedClicked = true;
					mStatus = mScsSwitch.isChecked();
					mCustomNotification.closeNotification();
					updateSCSRouterSettings();
				}
			}
		});

		mIsCheckSavedCorrectly = false;
		mServicesSavedClicked = false;
		mServicesSaveButtonStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean areServicesModified = false;
				// A fresh list is built on each save, so the values compared by the online handler
				// are those of the latest save.
				mModifiedCheckBoxesValues = new ArrayList<Boolean>();
				CheckBox[] checkBoxes = { mAntivirusCheckbox, mAntiphishingCheckbox, mUrlFilteringCheckbox,
						mExploitPreventionCheckbox, mTrackingProtectionCheckbox, mAdBlockingCheckbox };

				int i;
				// The checkBoxes array must stay in the same order as SCS_SERVICES, because index
				// i pairs a service key with its checkbox. Only keys present in the last OK online
				// read are compared. A missing key does not count as a change, but every checkbox
				// adds a saved value so the list stays aligned with SCS_SERVICES.
				for (i = 0; i < SCSOnlineGetter.SCS_SERVICES.length; i++) {
					mModifiedCheckBoxesValues.add(checkBoxes[i].isChecked());
					if (mExtrasOfSCSOnlineGetter.containsKey(SCSOnlineGetter.SCS_SERVICES[i])) {
						boolean value = mExtrasOfSCSOnlineGetter.getBoolean(SCSOnlineGetter.SCS_SERVICES[i]);
						if (checkBoxes[i].isChecked() != value)
							areServicesModified = true;
						mIsCheckSavedCorrectly = true;
					}
				}

				// With no difference from the last online read, no JavaScript is injected and no
				// dialog is opened.
				if (!areServicesModified) {
					mServicesCancelButtonStatus.callOnClick();
				} else {
					mServicesSavedClicked = true;
					// The WebView it drives is assigned only by a status handler that found the
					// service on, and updateUI shows the services buttons only in that case.
					updateSCSOnlineSettings();
				}
			}

		});

		// DIALOGS PROTECTION
		mStopDialog = AlertDialogFactory.getInstanceOf_stopDialog(this);

		mScsInfoRow1 = (InfoBlockView) findViewById(R.id.scs_info_1);
		mScsInfoImg = (ImageView) findViewById(R.id.scs_info);
		// Each info icon toggles its text block: a block that is GONE becomes VISIBLE, and any
		// other visibility becomes GONE.
		mScsInfoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mScsInfoRow1.getVisibility() == View.GONE) {
					mScsInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mScsInfoRow1.setVisibility(View.GONE);
				}
			}
		});

		mAntivirusCheckboxInfoRow1 = (InfoBlockView) findViewById(R.id.AntivirusCheckbox_info_1);
		mAntivirusCheckboxInfo = (ImageView) findViewById(R.id.AntivirusCheckboxInfo);
		mAntivirusCheckboxInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAntivirusCheckboxInfoRow1.getVisibility() == View.GONE) {
					mAntivirusCheckboxInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mAntivirusCheckboxInfoRow1.setVisibility(View.GONE);
				}
			}
		});

		mAntiphishingCheckboxInfoRow1 = (InfoBlockView) findViewById(R.id.AntiphishingCheckbox_info_1);
		mAntiphishingCheckboxInfoImg = (ImageView) findViewById(R.id.AntiphishingCheckboxInfo);
		mAntiphishingCheckboxInfoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAntiphishingCheckboxInfoRow1.getVisibility() == View.GONE) {
					mAntiphishingCheckboxInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mAntiphishingCheckboxInfoRow1.setVisibility(View.GONE);
				}
			}
		});

		mUrlFilteringCheckboxInfoRow1 = (InfoBlockView) findViewById(R.id.UrlFilteringCheckbox_info_1);
		mUrlFilteringCheckboxInfoImg = (ImageView) findViewById(R.id.UrlFilteringCheckboxInfo);
		mUrlFilteringCheckboxInfoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUrlFilteringCheckboxInfoRow1.getVisibility() == View.GONE) {
					mUrlFilteringCheckboxInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mUrlFilteringCheckboxInfoRow1.setVisibility(View.GONE);
				}
			}
		});

		mExploitPreventionCheckboxInfoRow1 = (InfoBlockView) findViewById(R.id.ExploitPreventionCheckbox_info_1);
		mExploitPreventionCheckboxInfoImg = (ImageView) findViewById(R.id.ExploitPreventionCheckboxInfo);
		mExploitPreventionCheckboxInfoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExploitPreventionCheckboxInfoRow1.getVisibility() == View.GONE) {
					mExploitPreventionCheckboxInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mExploitPreventionCheckboxInfoRow1.setVisibility(View.GONE);
				}
			}
		});

		mTrackingProtectionCheckboxInfoRow1 = (InfoBlockView) findViewById(R.id.TrackingProtectionCheckbox_info_1);
		mTrackingProtectionCheckboxInfoImg = (ImageView) findViewById(R.id.TrackingProtectionCheckboxInfo);
		mTrackingProtectionCheckboxInfoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTrackingProtectionCheckboxInfoRow1.getVisibility() == View.GONE) {
					mTrackingProtectionCheckboxInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mTrackingProtectionCheckboxInfoRow1.setVisibility(View.GONE);
				}
			}
		});

		mAdBlockingCheckboxInfoRow1 = (InfoBlockView) findViewById(R.id.AdBlockingCheckbox_info_1);
		mAdBlockingCheckboxInfoImg = (ImageView) findViewById(R.id.AdBlockingCheckboxInfo);
		mAdBlockingCheckboxInfoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdBlockingCheckboxInfoRow1.getVisibility() == View.GONE) {
					mAdBlockingCheckboxInfoRow1.setVisibility(View.VISIBLE);
				} else {
					mAdBlockingCheckboxInfoRow1.setVisibility(View.GONE);
				}
			}
		});

		// Builds the enter-code sentence with its clickable part once, whether or not the model is
		// supported.
		prepareLinkEnterCode();

		// END SCS

		if (!Utils.isScsSupported(sp.getString("ModelName", ""))) {
			// An unsupported model shows only the explanatory group and starts no queries; no
			// toast is created, so mToast stays null.
			mScsSupportedViews.setVisibility(View.GONE);
			mScsNotSupportedViews.setVisibility(View.VISIBLE);
		} else {
			// The long loading toast is cancelled by updateUI once the data has been applied.
			mToast = Toast.makeText(getApplicationContext(), R.string.loading, Toast.LENGTH_LONG);
			mToast.show();
			// Arms the base class with the value 2 and starts its load cycle, which ends in
			// startQueries and later updateUI.
			prepare(2);

			initilize();

		}
		// Checkboxes start read-only in both branches; only services edit mode enables them.
		disableCheckboxes();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		updateScreenTitle(getString(R.string.scs_screen_title));

	}

	// START SCS HANDLERS

	private Handler mScsOnlineGetterHandler;
	/**
	 * Created lazily and reused, so every online read, including reloads after a save, reports to
	 * this same handler on the thread that first called the getter.
	 */
	protected Handler getScsOnlineGetterHandler() {
		if (mScsOnlineGetterHandler == null) {
			mScsOnlineGetterHandler = new Handler() {

				// Failure dialogs are kept in handler fields, and each report that needs one
				// creates a new dialog.
				private AlertDialog alertDialogFailed2;
				private AlertDialog alertDialogFailed3;

				@Override
				public void handleMessage(Message msg) {
					Bundle extras = msg.getData();

					String result = extras.getString("SCSOnlineGetterResult");
					// Only the literal result "OK" counts as success; a missing or different
					// result, including null, takes the failure branch.
					if ("OK".equals(result)) {
						// Kept whole so the services save and its cancel compare against, and
						// restore from, exactly this read.
						mExtrasOfSCSOnlineGetter = extras;
						CheckBox[] checkBoxes = { mAntivirusCheckbox, mAntiphishingCheckbox, mUrlFilteringCheckbox,
								mExploitPreventionCheckbox, mTrackingProtectionCheckbox, mAdBlockingCheckbox };

						int i;
						// Index i pairs SCS_SERVICES with the checkbox array in the same order;
						// keys absent from the read leave their checkbox unchanged.
						for (i = 0; i < SCSOnlineGetter.SCS_SERVICES.length; i++) {
							if (extras.containsKey(SCSOnlineGetter.SCS_SERVICES[i])) {
								// One service key is enough to mark the cloud reachable for
								// updateUI.
								mIsCloudReachable = true;
								boolean value = extras.getBoolean(SCSOnlineGetter.SCS_SERVICES[i]);
								checkBoxes[i].setChecked(value);

								// After a services save, each value read back is compared with the
								// saved one; the Boolean from the list unboxes, so the values are
								// compared. For example, saving antivirus on and reading it back
								// off gives a mismatch at index 0.
								if (mIsCheckSavedCorrectly) {
									// If it is not what I saved
									if (mModifiedCheckBoxesValues.get(i) != value) {
										// The flag is cleared at the first mismatch, so one save
										// raises at most one error dialog even if several services
										// differ.
										mIsCheckSavedCorrectly = false;
										alertDialogFailed3 = AlertDialogFactory
												.getInstanceOf_alertDialogFailed(CloudSecurityScreenWithServices.this);

										alertDialogFailed3.setButton(DialogInterface.BUTTON_NEUTRAL, getResources()
												.getString(R.string.close),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {

													}
												});

										alertDialogFailed3.setMessage(getResources().getString(R.string.scs_error_2));
										Utils.showDialog(CloudSecurityScreenWithServices.this, alertDialogFailed3);
									}
								}
							}
						}
						// The check is meant only for the read right after a save, so the flag is
						// cleared whether or not anything differed.
						if (mIsCheckSavedCorrectly) {
							mIsCheckSavedCorrectly = false;
						}

						// Counters arrive as strings and are shown as given; a missing key leaves
						// the previous text, which is "--" after a switch-off.
						if (extras.containsKey(SCSOnlineGetter.THREATS_COUNTERS[0])) {
							String value = extras.getString(SCSOnlineGetter.THREATS_COUNTERS[0]);
							mMaliciousDownloadsCount.setText(value);
						}

						if (extras.containsKey(SCSOnlineGetter.THREATS_COUNTERS[1])) {
							String value = extras.getString(SCSOnlineGetter.THREATS_COUNTERS[1]);
							mUnsafeSitesCount.setText(value);
						}

						// Subscription fields are updated only when the key is present, so without
						// it mSubscriptionStatus keeps its previous value.
						if (extras.containsKey("Subscription")) {
							mSubscriptionStatus = extras.getBoolean("Subscription");

							if (mSubscriptionStatus) {
								mScsSubscriptionStatus.setText(getResources().getString(R.string.scs_activated));
								mScsSubscriptionStatus.setTextColor(getResources().getColor(R.color.green));

								// The remaining-days row is made visible only for an active
								// subscription and is not hidden again here when the subscription
								// has expired.
								mRemainingDaysRow.setVisibility(View.VISIBLE);

								if (extras.containsKey("ExpirationDate")) {
									String expiration_date = extras.getString("ExpirationDate");
								}

								if (extras.containsKey("DaysRemaining")) {
									String days = extras.getString("DaysRemaining");
									mRemainingDays.setText(days);
									Log.d(LOG_PREFIX + "remaining_days: " + days);
								}
							} else {
								mScsSubscriptionStatus.setText(getResources().getString(R.string.scs_expired));
								mScsSubscriptionStatus.setTextColor(getResources().getColor(R.color.red));
							}
						}
					} else {
						// A failed read clears reachability, so updateUI hides the edit buttons,
						// and the user is shown an error dialog.
						mIsCloudReachable = false;
						alertDialogFailed2 = AlertDialogFactory
								.getInstanceOf_alertDialogFailed(CloudSecurityScreenWithServices.this);

						alertDialogFailed2.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(
								R.string.close),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});

						alertDialogFailed2.setMessage(getResources().getString(R.string.scs_error_1));
						Utils.showDialog(CloudSecurityScreenWithServices.this, alertDialogFailed2);
					}

					// Counted on every report, success or failure, so the base class sees the
					// online read as finished.
					countOfConcludedQueries++;
				}
			};
		}
		return mScsOnlineGetterHandler;
	}

	private Handler mScsStatusGetterHandler;

	/**
	 * Handles the status read over the HTTP API; the JSON is extracted by extractJSON using the
	 * result key shown.
	 */
	protected Handler getScsStatusGetterHandler() {
		if (mScsStatusGetterHandler == null) {
			mScsStatusGetterHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					JSONObject json = extractJSON("getSCSStatusHandler", "GetSCSStatusResult", msg);

					// A null result is dropped without changing mStatus or the query counter.
					if (json != null) {
						try {
							mStatus = json.getBoolean("Enabled");

							// When the service is on, the WebView gets a client built with the
							// stored password, and the online read runs; its own handler then
							// counts the query. When it is off, this handler counts the query
							// itself.
							if (mStatus) {
								mWebview = (WebView) findViewById(R.id.webview);
								String passwordStr = getPreferences().getString("password", "");
								WebViewClient myWebViewClient = new MyWebViewClient(passwordStr);
								mWebview.setWebViewClient(myWebViewClient);
								new SCSOnlineGetter(getScsOnlineGetterHandler(), mWebview).run();
							} else
								countOfConcludedQueries++;
						} catch (Exception e) {
							// Any JSON or WebView failure is only logged; mStatus keeps whatever
							// value was set before the exception.
							Log.e(e);
						}
					}
				}
			};
		}
		return mScsStatusGetterHandler;
	}

	private Handler mScsStatusSetterHandler;

	/**
	 * The reply to an API status save is only extracted; the visible outcome comes from the
	 * progress handler and the reload it starts.
	 */
	protected Handler getScsStatusSetterHandler() {
		if (mScsStatusSetterHandler == null) {
			mScsStatusSetterHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					extractJSON("setSCSHandler", "SetSCSStatusResult", msg);
				}
			};
		}
		return mScsStatusSetterHandler;
	}

	private Handler mScsStatusGetterHandlerNoAPI;

	/**
	 * Same flow as the API status handler, but reads a Bundle with an SCSStatus flag from the
	 * no-API getters.
	 */
	protected Handler getScsStatusGetterHandler_noAPI() {
		if (mScsStatusGetterHandlerNoAPI == null) {
			mScsStatusGetterHandlerNoAPI = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle data = extractData("getSCSStatusHandler_noAPI", "GetSCSStatusResult", msg);

					if (data != null) {
						mStatus = data.getBoolean("SCSStatus");
						if (mIsWlm7600) {
							// Only the m7600 getter's session key is stored, for use by
							// SCSSetter_m7600 on the next save.
							mSessionKey = data.getString("sessionKey");
						}
						if (mStatus) {
							mWebview = (WebView) findViewById(R.id.webview);
							String passwordStr = getPreferences().getString("password", "");
							WebViewClient myWebViewClient = new MyWebViewClient(passwordStr);
							mWebview.setWebViewClient(myWebViewClient);
							new SCSOnlineGetter(getScsOnlineGetterHandler(), mWebview).run();
						} else
							countOfConcludedQueries++;
					}
				}
			};
		}
		return mScsStatusGetterHandlerNoAPI;
	}

	private Handler mScsStatusSetterHandlerNoAPI;

	/**
	 * The reply to a no-API status save is only extracted; progress and reload are driven by the
	 * progress thread.
	 */
	protected Handler getmScsStatusSetterHandlerNoAPI() {
		if (mScsStatusSetterHandlerNoAPI == null) {
			mScsStatusSetterHandlerNoAPI = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					extractData("setSCSStatusHandler_noAPI", "SetSCSStatusResult", msg);
				}
			};
		}
		return mScsStatusSetterHandlerNoAPI;
	}

	private Handler mProgressHandler;

	/**
	 * Receives the running total from ProgressThread and acts at four totals: 18, 23, 48 and 53. A
	 * status save that turns the service off stops the thread at 23; other saves reach 48, which
	 * reloads the data, and 53, which closes the dialogs.
	 */
	protected Handler getProgressHandler() {
		if (mProgressHandler == null) {
			mProgressHandler = new Handler() {
				public void handleMessage(Message msg) {
					int total = msg.getData().getInt("total");
					Log.d(LOG_PREFIX + "progressHandler --> TOTAL = " + total);

					if (total == 18) {
						// Switching off needs no cloud read, so the dialog says completed instead
						// of reading from the cloud.
						if (mStatusSavedClicked && !mScsSwitch.isChecked()) {
							mProgressDialogStatus.setMessage(getResources().getString(R.string.completed));
						} else {
							if (mProgressDialogStatus != null)
								mProgressDialogStatus
										.setMessage(getResources().getString(R.string.scs_reading_from_cloud));
							if (mProgressDialogServices != null)
								mProgressDialogServices
										.setMessage(getResources().getString(R.string.scs_reading_from_cloud));
						}

					}

					if (total == 23) {

						// A status save is handled first; the services-save flag is checked only
						// when no status save is flagged.
						if (mStatusSavedClicked) {
							mStatusSavedClicked = false;
							// Switching on only updates the label, and the thread carries on to
							// the reload at 48.
							if (mScsSwitch.isChecked()) {
								Log.d(LOG_PREFIX + "progressHandler --> TOTAL = " + total
										+ "mStatusSavedClicked continue thread");

								mScsStatus.setText(getResources().getString(R.string.On));

							} else {
								Log.d(LOG_PREFIX + "progressHandler --> TOTAL = " + total
										+ "mStatusSavedClicked end thread");

								// Switching off clears everything shown from the cloud to "--",
								// unchecks all boxes, leaves edit mode, closes the dialog and
								// stops the thread, so no reload follows.
								mScsStatus.setText(getResources().getString(R.string.Off));

								mScsProtectionButtons.setVisibility(View.GONE);
								mScsServicesButtons.setVisibility(View.GONE);

								mMaliciousDownloadsCount.setText("--");
								mUnsafeSitesCount.setText("--");

								mScsSubscriptionStatus.setText("--");
								mScsSubscriptionStatus.setTextColor(getResources().getColor(R.color.black));

								mRemainingDays.setText("--");

								CheckBox[] checkBoxes = { mAntivirusCheckbox, mAntiphishingCheckbox,
										mUrlFilteringCheckbox, mExploitPreventionCheckbox, mTrackingProtectionCheckbox,
										mAdBlockingCheckbox };

								int i;
								for (i = 0; i < SCSOnlineGetter.SCS_SERVICES.length; i++) {
									checkBoxes[i].setChecked(false);
								}

								mStatusEditButtonStatus.setVisibility(View.VISIBLE);
								mStatusSaveButtonStatus.setVisibility(View.GONE);
								mStatusCancelButtonStatus.setVisibility(View.GONE);
								mScsStatus.setVisibility(View.VISIBLE);
								mScsSwitch.setVisibility(View.GONE);

								Utils.hideDialog(mProgressDialogStatus);
								mProgressThread2.setState(ProgressThread.DONE);
							}

						} else if (mServicesSavedClicked) {
							Log.d(LOG_PREFIX + "progressHandler --> TOTAL = " + total
									+ "mStatusSavedClicked(false) end thread");

							// A services save only clears its flag here; the services dialog stays
							// up until the later milestones.
							mServicesSavedClicked = false;
						}
					}

					if (total == 48) {
						if (mProgressDialogStatus != null)
							mProgressDialogStatus.setMessage(getResources().getString(R.string.completed));
						if (mProgressDialogServices != null)
							mProgressDialogServices.setMessage(getResources().getString(R.string.completed));

						// Reopening the load cycle makes startQueries and updateUI run again, so
						// the status, services and counters are read back after the change; the
						// services check happens in that read.
						mIsPageLoading = true; // it prepares again for load and
												// run services and counters
						prepare(2);
						initilize();
					}

					// Final milestone: closes whichever progress dialogs exist and stops the
					// thread.
					if (total == 53) {
						Log.d(LOG_PREFIX + "progressHandler --> TOTAL = " + total + "end thread");
						if (mProgressDialogStatus != null)
							Utils.hideDialog(mProgressDialogStatus);
						if (mProgressDialogServices != null)
							Utils.hideDialog(mProgressDialogServices);
						mProgressThread2.setState(ProgressThread.DONE);
					}
				}
			};
		}
		return mProgressHandler;
	}

	/**
	 * Restores checkboxes from the last read only if that read reported OK; services missing from
	 * it keep their current state.
	 */
	private void undoCheckboxesValues() {
		if (mExtrasOfSCSOnlineGetter != null && mExtrasOfSCSOnlineGetter.containsKey("SCSOnlineGetterResult")) {
			String result = mExtrasOfSCSOnlineGetter.getString("SCSOnlineGetterResult");
			if ("OK".equals(result)) {
				CheckBox[] checkBoxes = { mAntivirusCheckbox, mAntiphishingCheckbox, mUrlFilteringCheckbox,
						mExploitPreventionCheckbox, mTrackingProtectionCheckbox, mAdBlockingCheckbox };
				int i;
				for (i = 0; i < SCSOnlineGetter.SCS_SERVICES.length; i++) {
					if (mExtrasOfSCSOnlineGetter.containsKey(SCSOnlineGetter.SCS_SERVICES[i])) {
						boolean value = mExtrasOfSCSOnlineGetter.getBoolean(SCSOnlineGetter.SCS_SERVICES[i]);
						checkBoxes[i].setChecked(value);
					}
				}
			}
		}
	}

	/**
	 * The six checkboxes are disabled whenever they are not in edit mode.
	 */
	private void disableCheckboxes() {
		mAntivirusCheckbox.setEnabled(false);
		mAntiphishingCheckbox.setEnabled(false);
		mUrlFilteringCheckbox.setEnabled(false);
		mExploitPreventionCheckbox.setEnabled(false);
		mTrackingProtectionCheckbox.setEnabled(false);
		mAdBlockingCheckbox.setEnabled(false);
	}

	private void enableCheckboxes() {
		mAntivirusCheckbox.setEnabled(true);
		mAntiphishingCheckbox.setEnabled(true);
		mUrlFilteringCheckbox.setEnabled(true);
		mExploitPreventionCheckbox.setEnabled(true);
		mTrackingProtectionCheckbox.setEnabled(true);
		mAdBlockingCheckbox.setEnabled(true);

	}

	/**
	 * Used when there is no active subscription, so no service is shown as on.
	 */
	private void uncheckCheckboxes() {
		mAntivirusCheckbox.setChecked(false);
		mAntiphishingCheckbox.setChecked(false);
		mUrlFilteringCheckbox.setChecked(false);
		mExploitPreventionCheckbox.setChecked(false);
		mTrackingProtectionCheckbox.setChecked(false);
		mAdBlockingCheckbox.setChecked(false);
	}

	/**
	 * The USEAPI preference chooses between the HTTP API and the page-based setters, and the m7600
	 * model needs the session key read earlier by its getter.
	 */
	private void updateSCSRouterSettings() {
		if (getPreferences().getBoolean("USEAPI", false)) {
			HashMap<String, String> requestArgs = new HashMap<String, String>();
			// The API receives the flag as the string "true" or "false".
			requestArgs.put("Enabled", "" + mScsSwitch.isChecked());
			new HttpHandlerThread(mHost, "SetSCSStatus", requestArgs, getScsStatusSetterHandler()).start();
		} else {
			if (mIsWlm7600) {
				new SCSSetter_m7600(getmScsStatusSetterHandlerNoAPI(), CloudSecurityScreenWithServices.this,
						mSessionKey).execute(mScsSwitch.isChecked());
			} else {
				new SCSSetter(getmScsStatusSetterHandlerNoAPI(), CloudSecurityScreenWithServices.this)
						.execute(mScsSwitch.isChecked());
			}
		}

		// Opens dialog 0, whose preparation starts the progress thread that drives the rest of the
		// save.
		showDialog(0);
	}

	// Invoke javascript

	private void updateSCSOnlineSettings() {

		// Each call runs a javascript: URL in the online page, setting the page checkbox that has
		// the same id as the native checkbox to its current value.
		mWebview.loadUrl("javascript:(function(){" + "document.getElementById('AntivirusCheckbox').checked = "
				+ mAntivirusCheckbox.isChecked() + ";})()");
		mWebview.loadUrl("javascript:(function(){" + "document.getElementById('AntiphishingCheckbox').checked = "
				+ mAntiphishingCheckbox.isChecked() + ";})()");
		mWebview.loadUrl("javascript:(function(){" + "document.getElementById('UrlFilteringCheckbox').checked = "
				+ mUrlFilteringCheckbox.isChecked() + ";})()");
		mWebview.loadUrl("javascript:(function(){" + "document.getElementById('ExploitPreventionCheckbox').checked = "
				+ mExploitPreventionCheckbox.isChecked() + ";})()");
		mWebview.loadUrl("javascript:(function(){" + "document.getElementById('TrackingProtectionCheckbox').checked = "
				+ mTrackingProtectionCheckbox.isChecked() + ";})()");
		mWebview.loadUrl("javascript:(function(){" + "document.getElementById('AdBlockingCheckbox').checked = "
				+ mAdBlockingCheckbox.isChecked() + ";})()");

		// Applying the page form after all six values are set sends the change; the outcome is
		// checked by the read that the progress thread's reload triggers.
		mWebview.loadUrl("javascript:(function(){document.getElementById('ApplyButton').click();})()");

		// Dialog 1 is the services progress dialog; preparing it starts the progress thread.
		showDialog(1);
	}

	private void prepareLinkEnterCode() {
		String p1 = getResources().getString(R.string.enter_code_part_1);
		String p2 = getResources().getString(R.string.enter_code_part_2);
		// The message is part 1, a space, part 2 and a period; only part 2 becomes the link.
		String msg = p1 + " " + p2 + '.';

		SpannableString ss = new SpannableString(msg);
		String link_string = p2;

		// indexOf finds the first occurrence, so if part 2 also appears inside part 1, the link
		// lands there. For example, parts "Got a code?" and "Enter it" give start 12 and end 20.
		int link_start = msg.indexOf(link_string);
		int link_end = link_start + link_string.length();

		String link_substring = "";

		// When part 2 is not found, no span is set and the text is shown without a link.
		if (link_start != -1 && link_end != -1) {
			link_substring = msg.substring(link_start, link_end);
		}

		if (Log.isDebug()) {
			Log.d(LOG_PREFIX + "link " + link_string);
			Log.d(LOG_PREFIX + "link_substring (stard/end)" + link_substring + "(" + link_start + "/" + link_end + ")");
		}

		ClickableSpan link_span = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				mEasyTracker.send(MapBuilder.createEvent("belroria_cloud_security", "enter_code", "", null)
						.build());
				String url = "http://activate.cloudsecure.example/renew.aspx";
				Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browse);
			}
		};

		if (link_start != -1 && link_end != -1) {
			ss.setSpan(link_span, link_start, link_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		mScsEnterCode.setText(ss);
		mScsEnterCode.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Builds each progress dialog once per id through the activity-managed dialog API; the dialogs
	 * can't be cancelled by back or outside touches, so they close only through the handlers.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// An unknown id returns null.
		ProgressDialog dialog = null;

		switch (id) {
		case 0:
			mProgressDialogStatus = new ProgressDialog(CloudSecurityScreenWithServices.this);
			mProgressDialogStatus.setCancelable(false);
			mProgressDialogStatus.setCanceledOnTouchOutside(false);
			mProgressDialogStatus.setOnKeyListener(null);
			mProgressDialogStatus.setProgressStyle(0);
			mProgressDialogStatus.setMessage(getResources().getString(R.string.progress_dialog_first_msg));
			dialog = mProgressDialogStatus;
			break;
		case 1:
			mProgressDialogServices = new ProgressDialog(CloudSecurityScreenWithServices.this);
			mProgressDialogServices.setCancelable(false);
			mProgressDialogServices.setCanceledOnTouchOutside(false);
			mProgressDialogServices.setOnKeyListener(null);
			mProgressDialogServices.setProgressStyle(0);
			mProgressDialogServices.setMessage(getResources().getString(R.string.updating_scs_online_settings));
			dialog = mProgressDialogServices;
			break;
		default:
			break;
		}

		return dialog;
	}

	/**
	 * Runs each time a managed dialog is shown: it resets the reused dialog's message and starts a
	 * new ProgressThread, replacing the reference in mProgressThread2.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			mProgressDialogStatus.setMessage(getResources().getString(R.string.progress_dialog_first_msg));

			mProgressThread2 = new ProgressThread(getProgressHandler());
			mProgressThread2.start();
			break;
		case 1:
			mProgressDialogServices.setMessage(getResources().getString(R.string.updating_scs_online_settings));

			mProgressThread2 = new ProgressThread(getProgressHandler());
			mProgressThread2.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs only while a load is pending; the edit button is dimmed and unclickable until updateUI.
	 */
	@Override
	protected void startQueries() {
		if (mIsPageLoading) {
			setLoadingAlpha();
			if (!NetworkInfoFinder.isInternetReachable()) {
				// Without internet no read is started, so the counter is bumped twice directly,
				// the edit button is disabled and greyed, and an error dialog is shown.
				countOfConcludedQueries++;
				countOfConcludedQueries++;
				AlertDialog dialog = new AlertDialog.Builder(CloudSecurityScreenWithServices.this).create();
				dialog.setTitle(getResources().getString(R.string.scs_error_3_title));
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.close),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

				dialog.setMessage(getResources().getString(R.string.scs_error_3));
				// setLoadedAlpha later restores only clickability and alpha, so this disabled
				// state and grey background remain for the rest of the screen's life.
				mStatusEditButtonStatus.setEnabled(false);
				mStatusEditButtonStatus.setBackgroundColor(Color.parseColor("#CCCCCC"));
				Utils.showDialog(CloudSecurityScreenWithServices.this, dialog);
			} else {
				// USEAPI picks the JSON API getter; otherwise the m7600 model has its own getter,
				// and every other model uses the generic one.
				if (getPreferences().getBoolean("USEAPI", false)) {
					new HttpHandlerThread(mHost, "GetSCSStatus", null, getScsStatusGetterHandler()).start();
				} else // it's assumed to be wlm7600 or others
				{
					if (mIsWlm7600) {
						new SCSGetter_m7600(getScsStatusGetterHandler_noAPI(), CloudSecurityScreenWithServices.this)
								.start();
					} else {
						new SCSGetter(getScsStatusGetterHandler_noAPI(), CloudSecurityScreenWithServices.this).start();
					}

				}
			}
		}
	}

	/**
	 * Applies a finished load only once per cycle; on later calls it just cancels the loading
	 * toast.
	 */
	@Override
	protected void updateUI() {
		if (mIsPageLoading) {
			setLoadedAlpha();
			if (Log.isDebug()) {
				Log.d(LOG_PREFIX + "status " + mStatus);
				Log.d(LOG_PREFIX + "isCloudReachable " + mIsCloudReachable);
			}
			if (mStatus) {
				mScsStatus.setText(getResources().getString(R.string.On));
				mScsSwitch.setChecked(true);
				// Edit buttons appear only when the service is on, the internet is reachable and
				// an online read returned service data.
				if (NetworkInfoFinder.isInternetReachable() && mIsCloudReachable) {
					mScsProtectionButtons.setVisibility(View.VISIBLE);
					mScsServicesButtons.setVisibility(View.VISIBLE);
				} else {
					mScsProtectionButtons.setVisibility(View.GONE);
					mScsServicesButtons.setVisibility(View.GONE);
				}
			} else {
				mScsStatus.setText(getResources().getString(R.string.Off));
				mScsSwitch.setChecked(false);
				mScsProtectionButtons.setVisibility(View.GONE);
				mScsServicesButtons.setVisibility(View.GONE);
				// With the service off, the off notification is shown only when the internet is
				// reachable.
				if (NetworkInfoFinder.isInternetReachable()) {
					mCustomNotification.show(getResources().getString(R.string.scs_off_notification),
							16);
				}
			}

			Log.d(LOG_PREFIX + "subscription_status " + mSubscriptionStatus);
			// An inactive or unknown subscription overrides the above by hiding the services
			// buttons and unchecking every box.
			if (!mSubscriptionStatus) {
				mScsServicesButtons.setVisibility(View.GONE);
				uncheckCheckboxes();
			}

			// Both editors are reset to view mode and the checkboxes disabled, whatever state a
			// save left them in.
			mStatusEditButtonStatus.setVisibility(View.VISIBLE);
			mStatusSaveButtonStatus.setVisibility(View.GONE);
			mStatusCancelButtonStatus.setVisibility(View.GONE);
			mServicesEditButtonStatus.setVisibility(View.VISIBLE);
			mServicesSaveButtonStatus.setVisibility(View.GONE);
			mServicesCancelButtonStatus.setVisibility(View.GONE);
			mScsStatus.setVisibility(View.VISIBLE);
			mScsSwitch.setVisibility(View.GONE);

			disableCheckboxes();

			if (mProgressDialogStatus != null)
				Utils.hideDialog(mProgressDialogStatus);
			if (mProgressDialogServices != null)
				Utils.hideDialog(mProgressDialogServices);
			if (mToast != null)
				mToast.cancel();
			// Cleared here and set again only by a reload after a save.
			mIsPageLoading = false;
		} else {
			// Outside a load cycle, the toast created in onCreate is cancelled again.
			mToast.cancel();
		}
	}

	// END SCS HANDLERS

	@Override
	protected void stopSaveDialog() {

	}

	/**
	 * Dims the status edit button and blocks taps while a load is running.
	 */
	private void setLoadingAlpha() {
		mStatusEditButtonStatus.setClickable(false);
		mStatusEditButtonStatus.setAlpha(0.5f);
	}

	/**
	 * Undoes setLoadingAlpha once updateUI has applied the data.
	 */
	private void setLoadedAlpha() {
		mStatusEditButtonStatus.setClickable(true);
		mStatusEditButtonStatus.setAlpha(1f);
	}

	/**
	 * Icon shown in the screen title by ScreenTitleAwareScreen.
	 */
	@Override
	public int getScreenTitleImageResId() {
		return R.drawable.button_cloud;
	}

	/**
	 * Default background colour resource behind that title icon.
	 */
	@Override
	public int getScreenTitleImageBackgroundColorResIdDefault() {
		return R.color.scs;
	}

}
