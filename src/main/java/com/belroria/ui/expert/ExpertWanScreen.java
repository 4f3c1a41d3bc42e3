/*
 * A settings screen for a router's WAN side that fetches the IPv4 and IPv6 status and
 * configuration over HTTP, caches each reply in the default shared preferences and repaints its
 * text fields from those cached values. Shared preferences are the state that everything hangs on:
 * the Get handlers write keys, updateUI reads them for display, and the IPv4_* and IPv6_* model
 * objects load their edit fields from the same store. Edit mode swaps a type label for a spinner,
 * inflates the connection-type table from a view stub and fills it through a model object. On save
 * the entered values are validated into an argument map and posted as a Set request, while a
 * blocking progress dialog, driven by a progress thread, steps through its messages and ends on an
 * exit dialog.
 */
package com.belroria.ui.expert;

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
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.ui.HomeScreen;
import com.belroria.ui.common.ProgressDialogFragmentBlocking;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.SafeStopFragment;
import com.belroria.ui.model.IPv4_DS_Lite;
import com.belroria.ui.model.IPv4_Dynamic;
import com.belroria.ui.model.IPv4_L2TP;
import com.belroria.ui.model.IPv4_PPPoE;
import com.belroria.ui.model.IPv4_PPTP;
import com.belroria.ui.model.IPv4_Russia;
import com.belroria.ui.model.IPv4_Static;
import com.belroria.ui.model.IPv6_6rd;
import com.belroria.ui.model.IPv6_LinkLocal;
import com.belroria.ui.model.IPv6_PPPoE;
import com.belroria.ui.model.IPv6_Static;
import com.belroria.ui.model.IPv6_auto;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.FontUtils;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.TranslatorUtility;
import com.belroria.utils.Utils;
import com.belroria.utils.ValidatorUtility;

import java.util.HashMap;

import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * Overrides the SafeStopFragment hooks startQueries, stopQueries, updateUI and stopSaveDialog. It
 * also uses the inherited mResources and mEasyTracker fields and the prepare, initialize and
 * extractJSON helpers.
 */
public class ExpertWanScreen extends SafeStopFragment {

	/**
	 * The trailing " -> " is kept because TAG serves as the log tag and is also appended to
	 * analytics labels, as in "EM:" + TAG + "Save IPv4".
	 */
	private static final String TAG = ExpertWanScreen.class.getSimpleName()
			+ " -> ";
	/**
	 * Protocol selectors that are passed to inflateSettingTable. They are not spinner positions.
	 */
	private static final int IPv4 = 0;
	private static final int IPv6 = 1;
	
	private Button mModeButton;
	private Button mRefreshButton;
	private Button mSaveButton;
	private Button mEditButton;
	private Button mCancelButton;
	private View mFragmentView;
	private SharedPreferences mPreferences;
	private TextView mIpv4WanStatusTxt;
	private TextView mIpv4WanMacAddressTxt;
	private TextView mIpv4WanIpAddressTxt;
	private TextView mIpv4WanSubnetMaskTxt;
	private TextView mIpv4WanDefaultGatewayTxt;
	private TextView mIpv4WanFixrowPrimaryDnsTxt;
	private TextView mIpv4WanFixrowSecondaryDnsTxt;
	private TextView mIpv6WanEnableDhcppdTxt;
	private TextView mIpv6WanWanLinklocal;
	private TextView mIpv6WanStatusTxt;
	private TextView mIpv6WanIpAddressTxt;
	private TextView mIpv6WanTunnelLinkLocalTxt;
	private TextView mIpv6WanDefaultGatewayTxt;
	private TextView mIpv6WanLanIpv6AddressTxt;
	private TextView mIpv6WanLanLinklocalTxt;
	private TextView mIpv6WanPrimaryDnsTxt;
	private TextView mIpv6WanSecondaryDnsTxt;
	/**
	 * Each type label shows the localized connection type in view mode. Edit mode hides the label
	 * and shows the matching spinner in its place.
	 */
	private TextView mIpv6TypeTxt;
	private TextView mIpv4TypeTxt;
	/**
	 * Each table stays null until its view stub is inflated for the first time. hideInflatedTable
	 * therefore null-checks each one before hiding it.
	 */
	private TableLayout mTableIpv4StaticIpAddress;
	private TableLayout mTableIpv4DynamicIpAddress;
	private TableLayout mTableIpv4PppOverEthernet;
	private TableLayout mTableIpv4Pptp;
	private TableLayout mTableIpv4L2tp;
	private TableLayout mTableIpv4DsLite;
	private TableLayout mTableIpv4RussiaL2tp;
	private TableLayout mTableIpv6StaticIpAddress;
	private TableLayout mTableIpv6PppOverEthernet;
	private TableLayout mTableIpv6Autoconfiguration;
	private TableLayout mTableIpv6_6rd;
	private TableLayout mTableIpv6LinkLocalOnly;
	/**
	 * Whether a spinner is shown acts as the edit-mode flag. Save, Cancel and hideInflatedTable
	 * test isShown() to decide which protocol is being edited.
	 */
	private Spinner mIpv4WanTypeSpinner;
	private Spinner mIpv6WanTypeSpinner;
	/**
	 * A new thread is created for each save. Its messages reach mProgressThreadHandler, which
	 * updates mSaveDialog.
	 */
	private ProgressThread mProgressThread;
	private Handler mProgressThreadHandler;
	private ProgressDialogFragmentBlocking mSaveDialog;
	private AlertDialog mAlertSaveOKwithExitDialog;
	private ProgressBar mProgressBar;
	private AlertDialog mInvalidArgsDialog;
	/**
	 * Each model is built from mFragmentView and filled from mPreferences when its table is shown.
	 * prepareIPv4Args and prepareIPv6Args later read these models back through getArgs and
	 * validateArgs.
	 */
	private IPv4_Static mIpv4Static;
	private IPv4_Dynamic mIpv4Dynamic;
	private IPv4_PPPoE mIpv4Pppoe;
	private IPv4_PPTP mIpv4Pptp;
	private IPv4_L2TP mIpv4L2tp;
	private IPv4_DS_Lite mIpv4Dslite;
	private IPv4_Russia mIpv4Russia;
	private IPv6_Static mIpv6Static;
	private IPv6_PPPoE mIpv6Pppoe;
	private IPv6_auto mIpv6Auto;
	private IPv6_LinkLocal mIpv6Linklocal;
	private IPv6_6rd mIpv6_6rd;
	private AlertDialog mEditDialog;
	/**
	 * The daemon address that every HttpHandlerThread request in this class is sent to.
	 */
	private String mHost;
	/**
	 * Each Get handler receives the reply to one of the four requests sent in startQueries and
	 * stores that reply in preferences.
	 */
	private Handler mGetIPv4WanSettingsHandler;
	private Handler mGetIPv6WanSettingsHandler;
	private Handler mGetIpv4WanStatusHandler;
	private Handler mGetIpv6WanStatusHandler;
	private Handler mSaveHandler;

	/**
	 * Binds every view and attaches every listener and handler before the first queries start, so
	 * that replies always find their handler set. The handlers are created on the thread that runs
	 * onCreateView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_expert_wan_screen,
				container, false);

		// This is the same preference store that the Get handlers write, updateUI reads and the
		// model setValues calls read.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mHost = NetworkInfoFinder.getDaemonAddress(getActivity());

		// TextViews
		mIpv4WanStatusTxt=(TextView)mFragmentView.findViewById(R.id.ipv4_wan_status);
		mIpv4WanMacAddressTxt=(TextView)mFragmentView.findViewById(R.id.ipv4_wan_mac_address);
		mIpv4WanIpAddressTxt=(TextView)mFragmentView.findViewById(R.id.ipv4_wan_ip_address);
		mIpv4WanSubnetMaskTxt=(TextView)mFragmentView.findViewById(R.id.ipv4_wan_subnet_mask);
		mIpv4WanDefaultGatewayTxt=(TextView)mFragmentView.findViewById(R.id.ipv4_wan_default_gateway);
		mIpv4WanFixrowPrimaryDnsTxt=(TextView)mFragmentView.findViewById(R.id.ipv4_wan_fixrow_primaryDns);
		mIpv4WanFixrowSecondaryDnsTxt=(TextView)mFragmentView.findViewById(R.id.ipv4_wan_fixrow_secondaryDns);
		mIpv4TypeTxt=(TextView)mFragmentView.findViewById(R.id.ipv4_type);
		mIpv4WanTypeSpinner=(Spinner)mFragmentView.findViewById(R.id.ipv4_type_spinner);
		mIpv6WanStatusTxt=(TextView)mFragmentView.findViewById(R.id.ipv6_wan_status);
		mIpv6TypeTxt=(TextView)mFragmentView.findViewById(R.id.ipv6_type);
		mIpv6WanTypeSpinner=(Spinner)mFragmentView.findViewById(R.id.ipv6_type_spinner);
		mIpv6WanIpAddressTxt=(TextView)mFragmentView.findViewById(R.id.ipv6_wan_ip_address);
		mIpv6WanTunnelLinkLocalTxt=(TextView)mFragmentView.findViewById(R.id.ipv6_wan_tunnel_link_local);
		mIpv6WanDefaultGatewayTxt=(TextView)mFragmentView.findViewById(R.id.ipv6_wan_default_gateway);
		mIpv6WanLanIpv6AddressTxt=(TextView)mFragmentView.findViewById(R.id.ipv6_wan_lan_ipv6_address);
		mIpv6WanLanLinklocalTxt=(TextView)mFragmentView.findViewById(R.id.ipv6_wan_lan_linklocal);
		mIpv6WanPrimaryDnsTxt=(TextView)mFragmentView.findViewById(R.id.ipv6_wan_primaryDns);
		mIpv6WanSecondaryDnsTxt=(TextView)mFragmentView.findViewById(R.id.ipv6_wan_secondaryDns);
		mIpv6WanEnableDhcppdTxt=(TextView)mFragmentView.findViewById(R.id.ipv6_wan_enable_dhcppd);
		mIpv6WanWanLinklocal=(TextView)mFragmentView.findViewById(R.id.ipv6_wan_wan_linklocal);
		
		// Layouts
		RelativeLayout relLayout = (RelativeLayout)mFragmentView.findViewById(R.id.bottomBar);
		// Makes the bottom bar visible. It holds the mode, refresh, edit, save and cancel buttons.
		relLayout.setVisibility(View.VISIBLE);
		
		mProgressBar=(ProgressBar)mFragmentView.findViewById(R.id.progressBar);
		// Shows the progress bar while the first round of queries runs. updateUI hides it again
		// once the results are painted.
		mProgressBar.setProgress(0);
		mProgressBar.setMax(1000);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.VISIBLE);
		
		// Maps the picked position to an English type name and rebuilds the IPv4 edit table for
		// that type. The name has to match one of the literals tested in inflateSettingTable, or
		// no table is shown.
		mIpv4WanTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v, int position,long id) {
				String connection_type = TranslatorUtility.IPv4Type_toEnglish(position);
				
				inflateSettingTable(mFragmentView, connection_type,IPv4);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		mIpv6WanTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v, int position,long id) {
				// Uses the same mapping for IPv6. The name is tested against the IPv6 literals in
				// inflateSettingTable.
				String connection_type = TranslatorUtility.IPv6Type_toEnglish(position);
				inflateSettingTable(mFragmentView, connection_type,IPv6);

				if ("6RD".equalsIgnoreCase(connection_type)) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		mModeButton = (Button)mFragmentView.findViewById(R.id.modeButton);
		mRefreshButton = (Button)mFragmentView.findViewById(R.id.refreshButton);
		mEditButton = (Button)mFragmentView.findViewById(R.id.editButton);
		mSaveButton = (Button)mFragmentView.findViewById(R.id.saveButton);
		mCancelButton = (Button)mFragmentView.findViewById(R.id.cancelButton);
		// The mode button switches back to the basic home screen.
		mModeButton.setText(mResources.getString(R.string.button_dummy_mode));

		mModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEasyTracker.send(MapBuilder.createEvent("button",
						"basic_mode_clicked", "", null).build());
				// Starts HomeScreen and finishes the hosting activity, so that pressing back does
				// not return to this screen.
				Intent e = new Intent(getActivity(), HomeScreen.class);
				startActivity(e);
				getActivity().finish();
			}
		});

		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets both status labels to the "checking" text in black and hides the refresh
				// and edit buttons. It then calls initialize again. updateUI restores both buttons
				// when the repaint is done.
				mEasyTracker.send(MapBuilder.createEvent("button", "refresh",
						"EM:" + TAG, null).build());

				mIpv4WanStatusTxt.setText(mResources.getString(R.string.checking));
				mIpv4WanStatusTxt.setTextColor(mResources.getColor(R.color.black));
				mIpv6WanStatusTxt.setText(mResources.getString(R.string.checking));
				mIpv6WanStatusTxt.setTextColor(mResources.getColor(R.color.black));
				mRefreshButton.setVisibility(View.GONE);
				mEditButton.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				initialize();
			}
		});

		// Asks which protocol to edit. The positive button picks IPv6, the neutral button picks
		// IPv4 and the negative button only logs a cancel event.
		mEditDialog = new AlertDialog.Builder(getActivity()).create();
		mEditDialog.setTitle(mResources.getString(R.string.select_connection_title));
		mEditDialog.setMessage(mResources
				.getString(R.string.select_connection_text));
		mEditDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				"IPv6", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEasyTracker.send(MapBuilder.createEvent("button",
								"edit", "EM:" + TAG
										+ "Edit IPv6", null).build());
						mEditButton.setVisibility(View.GONE);
						mRefreshButton.setVisibility(View.GONE);
						mSaveButton.setVisibility(View.VISIBLE);
						mCancelButton.setVisibility(View.VISIBLE);
						// Reads the type cached by saveIPv6Settings. If no settings reply has been
						// stored yet, the empty default matches no IPv6 branch in
						// inflateSettingTable, so no table appears.
						String ipv6_type = mPreferences.getString("IPv6_Type","");
						inflateSettingTable(mFragmentView, ipv6_type,IPv6);
						// Hiding the label and showing the spinner puts the screen into IPv6 edit
						// mode, which Save and Cancel later detect through isShown().
						mIpv6TypeTxt.setVisibility(View.GONE);
						mIpv6WanTypeSpinner.setVisibility(View.VISIBLE);
					}
		});

		mEditDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				"IPv4", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEasyTracker.send(MapBuilder.createEvent("button",
								"edit", "EM:" + TAG
										+ "Edit IPv4", null).build());
						mEditButton.setVisibility(View.GONE);
						mRefreshButton.setVisibility(View.GONE);
						mSaveButton.setVisibility(View.VISIBLE);
						mCancelButton.setVisibility(View.VISIBLE);
						// The empty default for IPv4 makes inflateSettingTable log "Cannot read
						// IPv4 Wan Settings" and show no table.
						String ipv4_type = mPreferences.getString("IPv4_Type", "");
						inflateSettingTable(mFragmentView, ipv4_type,IPv4);
						mIpv4TypeTxt.setVisibility(View.GONE);
						mIpv4WanTypeSpinner.setVisibility(View.VISIBLE);
					}
		});

		mEditDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				mResources.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEasyTracker.send(MapBuilder.createEvent(
								"button", "cancel", "EM:" + TAG
										+ "cancel edit selection", null).build());
					}
		});

		// With both flags off, the dialog can only be closed through one of its three buttons.
		mEditDialog.setCanceledOnTouchOutside(false);
		mEditDialog.setCancelable(false);

		// Edit
		mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showDialog(getActivity(), mEditDialog);
			}
		});

		// These factory dialogs are built once and reused. prepareIPv4Args and prepareIPv6Args set
		// a new message on mInvalidArgsDialog before each showing.
		mInvalidArgsDialog = AlertDialogFactory.getInstanceOf_invalidArgsDialog(getActivity());
		mAlertSaveOKwithExitDialog = AlertDialogFactory.getInstanceOf_alertSaveOKWithExit(getActivity());


		// One handler serves both IPv4 and IPv6 saves, which is why it passes both result member
		// names to extractJSON.
		mSaveHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String member="SetIPv4WanSettingsResult";
				extractJSON("saveHandler", member, "SetIPv6WanSettingsResult", msg);
			}
		};

		// Save
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// prepareIPv4Args and prepareIPv6Args show mInvalidArgsDialog and return null when
				// validation fails. The confirmation dialog below is therefore shown only when a
				// valid map exists.
				HashMap<String, String> args=null;
				if (mIpv4WanTypeSpinner.isShown()) {
					args = prepareIPv4Args(TranslatorUtility
						.IPv4Type_toEnglish(mIpv4WanTypeSpinner.getSelectedItemPosition()));
				}
				if (mIpv6WanTypeSpinner.isShown()){
					args = prepareIPv6Args(TranslatorUtility
							.IPv6Type_toEnglish(mIpv6WanTypeSpinner.getSelectedItemPosition()));
				}
				if (args!=null){
					AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
					mAlertDialog.setTitle(mResources.getString(R.string.alert));
					mAlertDialog.setMessage(mResources.getString(R.string.dialog_save));
					mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							mResources.getString(R.string.save), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// When the user confirms, the arguments are built again from
									// the current fields and posted. Each branch starts the
									// request thread first and then opens the progress dialog.
									if (mIpv4WanTypeSpinner.isShown()){
										mEasyTracker.send(MapBuilder.createEvent("button","save", "EM:" + TAG+ "Save IPv4", null).build());
										HashMap<String, String> args = prepareIPv4Args(TranslatorUtility
												.IPv4Type_toEnglish(mIpv4WanTypeSpinner.getSelectedItemPosition()));
										if (args != null) {
											// The request runs on its own thread. Its reply is
											// delivered to mSaveHandler and not to this listener.
											HttpHandlerThread httpRequest = new HttpHandlerThread(mHost, "SetIPv4WanSettings", args, mSaveHandler);
											httpRequest.start();
											startSaveDialog();
										}	
									}
									if (mIpv6WanTypeSpinner.isShown()){
										mEasyTracker.send(MapBuilder.createEvent("button","save", "EM:" + TAG + "Save IPv6", null).build());
										HashMap<String, String> args = prepareIPv6Args(TranslatorUtility
												.IPv6Type_toEnglish(mIpv6WanTypeSpinner.getSelectedItemPosition()));
										if (args != null) {
											HttpHandlerThread httpRequest = new HttpHandlerThread(mHost, "SetIPv6WanSettings", args, mSaveHandler);
											httpRequest.start();
											startSaveDialog();
										}	
									}

								}
					});
					mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
							mResources.getString(R.string.cancel),new DialogInterface.OnClickListener() {           	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mEasyTracker.send(MapBuilder.createEvent("button","cancel", "EM:" + TAG + "cancel save dialog", null).build());
								}
					});
					Utils.showDialog(getActivity(), mAlertDialog);
				}
			}
		});

		// Cancel
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the buttons back in their view-mode state. hideInflatedTable has to run
				// before either spinner is hidden, because it checks isShown() to decide which
				// protocol's tables to hide.
				mEditButton.setVisibility(View.VISIBLE);
				mSaveButton.setVisibility(View.GONE);
				mCancelButton.setVisibility(View.GONE);
				mRefreshButton.setVisibility(View.VISIBLE);
				hideInflatedTable();
				// The if/else if restores at most one protocol, the one whose spinner is currently
				// shown, and logs which edit was cancelled.
				if (mIpv4WanTypeSpinner.isShown()) {
					mEasyTracker.send(MapBuilder.createEvent("button",
							"cancel", "EM:" + TAG +
									"cancel ipv4 editing", null).build());
					mIpv4TypeTxt.setVisibility(View.VISIBLE);
					mIpv4WanTypeSpinner.setVisibility(View.GONE);
				}else if (mIpv6WanTypeSpinner.isShown()) {
					mEasyTracker.send(MapBuilder.createEvent("button","cancel", "EM:" + TAG+ "cancel ipv6 editing", null).build());
					mIpv6TypeTxt.setVisibility(View.VISIBLE);
					mIpv6WanTypeSpinner.setVisibility(View.GONE);
				}
			}
		});

		// Handlers
		mGetIPv4WanSettingsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// extractJSON returns null when no result object can be taken from the message,
				// and in that case nothing is stored. These handlers only write preferences. The
				// screen is repainted by updateUI, not here.
				JSONObject ans=extractJSON("getIPv4WanSettingsHandler", "GetIPv4WanSettingsResult", msg);
				if (ans!=null)
					saveIPv4Settings(ans);
			}
		};

		mGetIPv6WanSettingsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject ans=extractJSON("getIPv6WanSettingsHandler", "GetIPv6WanSettingsResult", msg);
				if (ans!=null)
					saveIPv6Settings(ans);
			}
		};

		mGetIpv4WanStatusHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject ans=extractJSON("getIpv4WanStatusHandler", "GetIpv4WanStatusResult", msg);
				if (ans!=null)
					saveIPv4Status(ans);
			}
		};

		mGetIpv6WanStatusHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject ans=extractJSON("getIpv6WanStatusHandler", "GetIpv6WanStatusResult", msg);
				if (ans!=null)
					saveIPv6Status(ans);
			}
		};

		// Save ProgressThreadHandler
		mProgressThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// "total" is the counter that ProgressThread places in the message bundle. Each
				// value is passed to the dialog as its progress.
				int total = msg.getData().getInt("total");
				mSaveDialog.setProgress(total);
				// Messages change only on exact matches. For example, a total of 150 switches to
				// the rebooting text, while 151 changes nothing.
				if (total == 80) {
					mSaveDialog.setMessage(mResources
							.getString(R.string.progress_dialog_please_wait));
				}
				if (total == 150) {
					mSaveDialog.setMessage(mResources.getString(R.string.dialog_rebooting));
				}
				if (total == 220) {
					mSaveDialog.setMessage(mResources
							.getString(R.string.progress_dialog_please_wait));
				}
				if (total == 290) {
					mSaveDialog.setMessage(mResources
							.getString(R.string.progress_dialog_last_msg));
				}
				// At 295 the thread is marked DONE and the save-OK dialog, which exits the screen,
				// is shown.
				if (total == 295) {
					mProgressThread.setState(ProgressThread.DONE);
					Utils.showDialog(getActivity(),mAlertSaveOKwithExitDialog);
				}
			}
		};
		
		// The count 4 matches the four HttpHandlerThread requests that startQueries sends.
		prepare(TAG, 4); // 4 queries sent in startQueries()
		initialize();  
		
		// Roboto font
		FontUtils.setRobotoFont(getActivity(), mFragmentView);

		return mFragmentView;
	}

	/**
	 * Creates a new blocking dialog and a new ProgressThread for each save. The dialog is assigned
	 * before the thread starts, because the progress handler calls mSaveDialog.setProgress as soon
	 * as the first total arrives.
	 */
	private void startSaveDialog() {
		mSaveDialog=new ProgressDialogFragmentBlocking();
		Bundle bundle=new Bundle();
		bundle.putInt(ProgressDialogFragmentBlocking.BUNDLE_TYPE, ProgressDialogFragmentBlocking.TYPE_OTHERS);
		mSaveDialog.setArguments(bundle);
		mSaveDialog.show(getFragmentManager(), "fragment_edit_name");
		mProgressThread = new ProgressThread(mProgressThreadHandler);
		mProgressThread.start();
	}
	
	@Override
	protected void stopSaveDialog() {
		if (mSaveDialog!=null) {
			mSaveDialog.dismiss();
		}
		if (mProgressThread!=null) {
			mProgressThread.setState(ProgressThread.DONE);
		}
	}


	
	@Override
	protected void stopQueries() {
		super.stopQueries();
		updateUI();
	}

	@Override
	protected void startQueries() {
		try {	                	
			HttpHandlerThread httpRequest1 = new HttpHandlerThread(mHost, "GetIpv4WanStatus", null, mGetIpv4WanStatusHandler);
			httpRequest1.start();
			Thread.sleep(200);
			HttpHandlerThread httpRequest2 = new HttpHandlerThread(mHost, "GetIpv6WanStatus", null, mGetIpv6WanStatusHandler);
			httpRequest2.start();
			Thread.sleep(200);
			HttpHandlerThread httpRequest3 = new HttpHandlerThread(mHost, "GetIPv4WanSettings", null, mGetIPv4WanSettingsHandler);
			httpRequest3.start();
			Thread.sleep(200);
			HttpHandlerThread httpRequest4 = new HttpHandlerThread(mHost, "GetIPv6WanSettings", null, mGetIPv6WanSettingsHandler);
			httpRequest4.start();
		} catch (InterruptedException e) {
			Log.e(TAG,e.getMessage(),e);
		}
	}

	@Override
	protected void updateUI() {
		String type=mPreferences.getString("IPv4_Type", "");
		String[] translated_types=mResources.getStringArray(R.array.ipv4_type_spinner_array);
		// The cached English type name is turned into the matching localized entry of the spinner
		// string array.
		String temp = TranslatorUtility.IPv4Type_toLocal(type,translated_types);
		mIpv4TypeTxt.setText(temp);
		
		String status=mPreferences.getString("Ipv4WanStatus_Status", "Not present");
		// Only "CONNECTED", in any letter case, gives green. For example, "connected" shows green,
		// while the default "Not present" shows the disconnected text in red.
		if ("CONNECTED".equalsIgnoreCase(status)) {
			mIpv4WanStatusTxt.setText(mResources.getString(R.string.connected));
			mIpv4WanStatusTxt.setTextColor(mResources.getColor(R.color.green));
		}else{
			mIpv4WanStatusTxt.setText(mResources.getString(R.string.disconnected));
			mIpv4WanStatusTxt.setTextColor(mResources.getColor(R.color.red));
		}
		
		temp=mPreferences.getString("Ipv4WanStatus_MacAddress", "XX:XX:XX:XX:XX:XX");
		mIpv4WanMacAddressTxt.setText(temp);
		temp=mPreferences.getString("Ipv4WanStatus_IPAddress", "--");
		mIpv4WanIpAddressTxt.setText(temp);
		temp=mPreferences.getString("Ipv4WanStatus_SubnetMask", "--");
		mIpv4WanSubnetMaskTxt.setText(temp);
		temp=mPreferences.getString("Ipv4WanStatus_Gateway", "--");
		mIpv4WanDefaultGatewayTxt.setText(temp);
		temp=mPreferences.getString("Ipv4WanStatus_PrimaryDNS", "--");
		mIpv4WanFixrowPrimaryDnsTxt.setText(temp);
		temp=mPreferences.getString("Ipv4WanStatus_SecondaryDNS", "--");
		mIpv4WanFixrowSecondaryDnsTxt.setText(temp);

		type=mPreferences.getString("IPv6_Type", "");
		translated_types=mResources.getStringArray(R.array.ipv6_type_spinner_array);
		temp=TranslatorUtility.IPv6Type_toLocal(type,translated_types);
		mIpv6TypeTxt.setText(temp);
		
		status=mPreferences.getString("Ipv6WanStatus_Status", "--");
		if ("CONNECTED".equalsIgnoreCase(status)) {
			mIpv6WanStatusTxt.setText(mResources.getString(R.string.connected));
			mIpv6WanStatusTxt.setTextColor(mResources.getColor(R.color.green));
		}else{
			mIpv6WanStatusTxt.setText(mResources.getString(R.string.disconnected));
			mIpv6WanStatusTxt.setTextColor(mResources.getColor(R.color.red));
		}
				
		// Shows the tunnel link-local row only for 6RD. inflateIpv6StatusTable below sets this row
		// again for every known type, so this line only has a lasting effect when the type is
		// blank or unknown.
		if ("6RD".equalsIgnoreCase(mPreferences.getString("IPv6_Type", ""))){
			((TableRow)mIpv6WanTunnelLinkLocalTxt.getParent()).setVisibility(View.VISIBLE);
		}
		else {
			((TableRow)mIpv6WanTunnelLinkLocalTxt.getParent()).setVisibility(View.GONE);
		}
		
		temp=mPreferences
				.getString("Ipv6WanStatus_IPv6Address", "--");
		mIpv6WanIpAddressTxt.setText(temp);
		temp=mPreferences
				.getString("Ipv6WanStatus_TunnelLinkLocal", "--");
		mIpv6WanTunnelLinkLocalTxt.setText(temp);
		temp=mPreferences
				.getString("Ipv6WanStatus_DefaultGateway", "--");
		mIpv6WanDefaultGatewayTxt.setText(temp);
		temp=mPreferences
				.getString("Ipv6WanStatus_LanIPv6Address", "--");
		mIpv6WanLanIpv6AddressTxt.setText(temp);
		temp=mPreferences
				.getString("Ipv6WanStatus_LANLinkLocal", "--");
		mIpv6WanLanLinklocalTxt.setText(temp);
		temp=mPreferences
				.getString("Ipv6WanStatus_PrimaryDNS", "--");
		mIpv6WanPrimaryDnsTxt.setText(temp);
		temp=mPreferences
				.getString("Ipv6WanStatus_SecondaryDNS", "--");
		mIpv6WanSecondaryDnsTxt.setText(temp);
		temp=mPreferences
				.getString("Ipv6WanStatus_EnableDHCPPD", "--");
		mIpv6WanEnableDhcppdTxt.setText(temp);
		temp=mPreferences
				.getString("Ipv6WanStatus_WANLinkLocal", "--");
		mIpv6WanWanLinklocal.setText(temp);
		
		// Adjusts which IPv6 status rows are visible for the cached type before the busy state
		// ends.
		inflateIpv6StatusTable(mFragmentView, mPreferences.getString("IPv6_Type", ""));
		// Ends the busy state that the refresh click and onCreateView started.
		mProgressBar.setVisibility(View.GONE);
		mRefreshButton.setVisibility(View.VISIBLE);
		mEditButton.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Hides only the tables of the protocol whose spinner is shown, and does nothing when neither
	 * spinner is shown. The tables are hidden rather than removed, because a ViewStub can be
	 * inflated only once and later visits reuse the stored table.
	 */
	protected void hideInflatedTable() {
		if (mIpv4WanTypeSpinner.isShown()) {
			if (mTableIpv4StaticIpAddress != null) {
				mTableIpv4StaticIpAddress.setVisibility(View.GONE);
			}
			if (mTableIpv4DynamicIpAddress != null) {
				mTableIpv4DynamicIpAddress.setVisibility(View.GONE);
			}
			if (mTableIpv4PppOverEthernet != null) {
				mTableIpv4PppOverEthernet.setVisibility(View.GONE);
			}
			if (mTableIpv4Pptp != null) {
				mTableIpv4Pptp.setVisibility(View.GONE);
			}
			if (mTableIpv4L2tp != null) {
				mTableIpv4L2tp.setVisibility(View.GONE);
			}
			if (mTableIpv4RussiaL2tp != null) {
				mTableIpv4RussiaL2tp.setVisibility(View.GONE);
			}
			if (mTableIpv4DsLite != null) {
				mTableIpv4DsLite.setVisibility(View.GONE);
			}
		}
		else if (mIpv6WanTypeSpinner.isShown()) {		
			if (mTableIpv6StaticIpAddress != null) {
				mTableIpv6StaticIpAddress.setVisibility(View.GONE);
			}
			if (mTableIpv6PppOverEthernet != null) {
				mTableIpv6PppOverEthernet.setVisibility(View.GONE);
			}
			if (mTableIpv6Autoconfiguration != null) {
				mTableIpv6Autoconfiguration.setVisibility(View.GONE);
			}
			if (mTableIpv6_6rd != null) {
				mTableIpv6_6rd.setVisibility(View.GONE);
			}
			if (mTableIpv6LinkLocalOnly != null) {
				mTableIpv6LinkLocalOnly.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inflates nothing despite its name. It sets the visibility of the parent TableRow for each of
	 * nine IPv6 status labels according to the type. Each of those labels must sit directly inside
	 * a TableRow, or the casts fail. A blank type only logs, and an unknown non-blank type leaves
	 * every row as it was. For example, "Link-Local only" leaves only the LAN and WAN link-local
	 * rows visible.
	 */
	protected void inflateIpv6StatusTable(View myFragmentView, String type) {

		if (StringUtils.isBlank(type)) {
			Log.e(TAG, "inflateIpv6StatusTable -> Cannot read IPv6 Wan Settings");
		} else if ("Static IPv6 Address".equalsIgnoreCase(type)) {
			((TableRow)mIpv6WanIpAddressTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanTunnelLinkLocalTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanDefaultGatewayTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanLanIpv6AddressTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanLanLinklocalTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanPrimaryDnsTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanSecondaryDnsTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanEnableDhcppdTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanWanLinklocal.getParent()).setVisibility(View.GONE);
		} else if ("PPP over Ethernet".equalsIgnoreCase(type)) {
			((TableRow)mIpv6WanIpAddressTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanTunnelLinkLocalTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanDefaultGatewayTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanLanIpv6AddressTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanLanLinklocalTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanPrimaryDnsTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanSecondaryDnsTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanEnableDhcppdTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanWanLinklocal.getParent()).setVisibility(View.GONE);
		} else if ("Autoconfiguration".equalsIgnoreCase(type)) {
			((TableRow)mIpv6WanIpAddressTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanTunnelLinkLocalTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanDefaultGatewayTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanLanIpv6AddressTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanLanLinklocalTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanPrimaryDnsTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanSecondaryDnsTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanEnableDhcppdTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanWanLinklocal.getParent()).setVisibility(View.GONE);
		} else if ("6RD".equalsIgnoreCase(type)) {
			((TableRow)mIpv6WanIpAddressTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanTunnelLinkLocalTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanDefaultGatewayTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanLanIpv6AddressTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanLanLinklocalTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanPrimaryDnsTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanSecondaryDnsTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanEnableDhcppdTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanWanLinklocal.getParent()).setVisibility(View.GONE);
		}
		else if ("Link-Local only".equalsIgnoreCase(type)) {
			((TableRow)mIpv6WanIpAddressTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanTunnelLinkLocalTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanDefaultGatewayTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanLanIpv6AddressTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanLanLinklocalTxt.getParent()).setVisibility(View.VISIBLE);
			((TableRow)mIpv6WanPrimaryDnsTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanSecondaryDnsTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanEnableDhcppdTxt.getParent()).setVisibility(View.GONE);
			((TableRow)mIpv6WanWanLinklocal.getParent()).setVisibility(View.VISIBLE);	
		}
	}

	/**
	 * Works in two phases for either protocol. The first phase inflates the type's view stub. The
	 * second builds the type's model from preferences, moves the spinner to the type's position
	 * and shows the table. Type names are matched ignoring case. Any name that is not listed
	 * inflates and shows nothing.
	 */
	protected void inflateSettingTable(View myFragmentView, String type,int protocol) {

		if (protocol == IPv4) {
			// Hides the tables of whichever protocol is currently in edit mode, so that only the
			// newly chosen type's table remains visible.
			hideInflatedTable();
			// Once a stub has been inflated it is gone from the layout, so findViewById returns
			// null on a later visit and the inflate call throws. The exception is caught and
			// logged, the field keeps the table from the earlier visit, and the second phase still
			// runs. For example, picking PPTP twice inflates the table once and shows it both
			// times.
			try {
				if (StringUtils.isBlank(type)) {
					Log.e(TAG, "Cannot read IPv4 Wan Settings");
				} else if ("Static IP Address".equalsIgnoreCase(type)) { 
					mTableIpv4StaticIpAddress = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv4_static_ip_address)).inflate();
				} else if ("Dynamic IP Address".equalsIgnoreCase(type)) {
					mTableIpv4DynamicIpAddress = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv4_dynamic_ip_address)).inflate();
				} else if ("PPP over Ethernet".equalsIgnoreCase(type)) {
					mTableIpv4PppOverEthernet = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv4_ppp_over_ethernet)).inflate();
				} else if ("PPTP".equalsIgnoreCase(type)) {
					mTableIpv4Pptp = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv4_pptp)).inflate();
				} else if ("L2TP".equalsIgnoreCase(type)) {
					mTableIpv4L2tp = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv4_l2tp)).inflate();
				} else if ("Russia L2TP".equalsIgnoreCase(type)) {
					mTableIpv4RussiaL2tp = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv4_russia_l2tp)).inflate();
				} else if ("DS-Lite".equalsIgnoreCase(type)) {
					mTableIpv4DsLite = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv4_ds_lite)).inflate();
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "IPv4 (" + type + ") already inflated", e);
			}
			
			// A new model object is created on every call, so the fields are reloaded from
			// preferences each time and earlier unsaved input is replaced.
			try {
				if ("Static IP Address".equalsIgnoreCase(type)) {
					mIpv4Static = new IPv4_Static(myFragmentView).setValues(mPreferences);
					// The position must match where the English name sits in the spinner mapping.
					// Here position 0 is the static type.
					mIpv4WanTypeSpinner.setSelection(0);
					mTableIpv4StaticIpAddress.setVisibility(View.VISIBLE);
				}else if ("Dynamic IP Address".equalsIgnoreCase(type)) {
					mIpv4Dynamic = new IPv4_Dynamic(myFragmentView).setValues(mPreferences);
					mIpv4WanTypeSpinner.setSelection(1);
					mTableIpv4DynamicIpAddress.setVisibility(View.VISIBLE);
				}else if ("PPP over Ethernet".equalsIgnoreCase(type)) {
					mIpv4Pppoe = new IPv4_PPPoE(myFragmentView).setValues(mPreferences);
					mIpv4WanTypeSpinner.setSelection(2);
					mTableIpv4PppOverEthernet.setVisibility(View.VISIBLE);
				}else if ("PPTP".equalsIgnoreCase(type)) {
					mIpv4Pptp = new IPv4_PPTP(myFragmentView).setValues(mPreferences);
					mIpv4WanTypeSpinner.setSelection(3);
					mTableIpv4Pptp.setVisibility(View.VISIBLE);
				}else if ("L2TP".equalsIgnoreCase(type)) {
					mIpv4L2tp = new IPv4_L2TP(myFragmentView).setValues(mPreferences);
					mIpv4WanTypeSpinner.setSelection(4);
					mTableIpv4L2tp.setVisibility(View.VISIBLE);
				}else if ("Russia L2TP".equalsIgnoreCase(type)) {
					// This is the only model that also takes a context.
					mIpv4Russia = new IPv4_Russia(myFragmentView,
							myFragmentView.getContext())
							.setValues(mPreferences);
					mIpv4WanTypeSpinner.setSelection(5);
					mTableIpv4RussiaL2tp.setVisibility(View.VISIBLE);
				}else if ("DS-Lite".equalsIgnoreCase(type)) {
					mIpv4Dslite = new IPv4_DS_Lite(myFragmentView).setValues(mPreferences);
					mIpv4WanTypeSpinner.setSelection(6);
					mTableIpv4DsLite.setVisibility(View.VISIBLE);
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "IPv4 Unable to update table values", e);
			}
		}
		
		else if (protocol == IPv6) {
			hideInflatedTable();
			// Unlike the IPv4 branch, a blank IPv6 type falls through both phases without any log
			// entry.
			try {
				if ("Static IPv6 Address".equalsIgnoreCase(type)) {
					mTableIpv6StaticIpAddress = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv6_static_ip_address)).inflate();
					mIpv6WanTypeSpinner.setSelection(0);
				} else if ("PPP over Ethernet".equalsIgnoreCase(type)) {
					mTableIpv6PppOverEthernet = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv6_ppp_over_ethernet)).inflate();
					mIpv6WanTypeSpinner.setSelection(1);
				} else if ("Autoconfiguration".equalsIgnoreCase(type)) {
					mTableIpv6Autoconfiguration = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv6_autoconfiguration)).inflate();
					mIpv6WanTypeSpinner.setSelection(2);
				} else if ("6RD".equalsIgnoreCase(type)) {
					mTableIpv6_6rd = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv6_6rd)).inflate();
					mIpv6WanTypeSpinner.setSelection(3);
				} else if ("Link-Local only".equalsIgnoreCase(type)) {
					mTableIpv6LinkLocalOnly = (TableLayout) ((ViewStub) myFragmentView.findViewById(R.id.stub_table_ipv6_link_local_only)).inflate();
					mIpv6WanTypeSpinner.setSelection(4);
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "IPv6 already inflated", e);
			}
			// Repeats the spinner selection and fills the model from preferences. A table that was
			// already inflated is made visible again through its stored field.
			try {
				if (type
						.equalsIgnoreCase("Static IPv6 Address")) {
					mIpv6Static = new IPv6_Static(myFragmentView)
							.setValues(mPreferences);
					mIpv6WanTypeSpinner.setSelection(0);
					mTableIpv6StaticIpAddress.setVisibility(View.VISIBLE);
				} else if (type
						.equalsIgnoreCase("PPP over Ethernet")) {
					mIpv6Pppoe = new IPv6_PPPoE(myFragmentView)
							.setValues(mPreferences);
					mIpv6WanTypeSpinner.setSelection(1);
					mTableIpv6PppOverEthernet.setVisibility(View.VISIBLE);
				} else if (type
						.equalsIgnoreCase("Autoconfiguration")) {
					mIpv6Auto = new IPv6_auto(myFragmentView)
							.setValues(mPreferences);
					mIpv6WanTypeSpinner.setSelection(2);
					mTableIpv6Autoconfiguration.setVisibility(View.VISIBLE);
				} else if (type
						.equalsIgnoreCase("6RD")) {
					mIpv6_6rd = new IPv6_6rd(myFragmentView).setValues(mPreferences);
					mIpv6WanTypeSpinner.setSelection(3);
					mTableIpv6_6rd.setVisibility(View.VISIBLE);
				} else if (type
						.equalsIgnoreCase("Link-Local only")) {
					mIpv6Linklocal = new IPv6_LinkLocal(myFragmentView).setValues(mPreferences);
					mIpv6WanTypeSpinner.setSelection(4);
					mTableIpv6LinkLocalOnly.setVisibility(View.VISIBLE);
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "IPv6 Unable to update table values", e);
			}
		}
		
		// Set Roboto Font
		FontUtils.setRobotoFont(getActivity(), myFragmentView);
	}

	/**
	 * Copies each status field from the reply through getStringAndRemoveNULL into an
	 * "Ipv4WanStatus_" key. commit writes the values synchronously, so updateUI reads the new
	 * values afterwards. The stored Type is not used for display here, since updateUI takes the
	 * type from "IPv4_Type".
	 */
	protected void saveIPv4Status(JSONObject jstring){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("Ipv4WanStatus_Status",ValidatorUtility.getStringAndRemoveNULL(jstring, "Status"));
		editor.putString("Ipv4WanStatus_IPAddress",ValidatorUtility.getStringAndRemoveNULL(jstring, "IPAddress"));
		editor.putString("Ipv4WanStatus_SubnetMask",ValidatorUtility.getStringAndRemoveNULL(jstring, "SubnetMask"));
		editor.putString("Ipv4WanStatus_Gateway",ValidatorUtility.getStringAndRemoveNULL(jstring, "Gateway"));
		editor.putString("Ipv4WanStatus_MacAddress",ValidatorUtility.getStringAndRemoveNULL(jstring, "MacAddress"));
		editor.putString("Ipv4WanStatus_PrimaryDNS",ValidatorUtility.getStringAndRemoveNULL(jstring, "PrimaryDNS"));
		editor.putString("Ipv4WanStatus_SecondaryDNS",ValidatorUtility.getStringAndRemoveNULL(jstring, "SecondaryDNS"));
		editor.putString("Ipv4WanStatus_Type",ValidatorUtility.getStringAndRemoveNULL(jstring, "Type"));
		editor.commit();
	}

	/**
	 * Stores the IPv6 status under "Ipv6WanStatus_" keys. updateUI reads all of them except Type.
	 */
	protected void saveIPv6Status(JSONObject jstring){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("Ipv6WanStatus_Status",ValidatorUtility.getStringAndRemoveNULL(jstring, "Status"));
		editor.putString("Ipv6WanStatus_Type",ValidatorUtility.getStringAndRemoveNULL(jstring, "Type"));
		editor.putString("Ipv6WanStatus_IPv6Address",ValidatorUtility.getStringAndRemoveNULL(jstring, "IPv6Address"));
		editor.putString("Ipv6WanStatus_TunnelLinkLocal",ValidatorUtility.getStringAndRemoveNULL(jstring, "TunnelLinkLocal"));
		editor.putString("Ipv6WanStatus_DefaultGateway",ValidatorUtility.getStringAndRemoveNULL(jstring, "DefaultGateway"));
		editor.putString("Ipv6WanStatus_LanIPv6Address",ValidatorUtility.getStringAndRemoveNULL(jstring, "LanIPv6Address"));
		editor.putString("Ipv6WanStatus_LANLinkLocal",ValidatorUtility.getStringAndRemoveNULL(jstring, "LANLinkLocal"));
		editor.putString("Ipv6WanStatus_PrimaryDNS",ValidatorUtility.getStringAndRemoveNULL(jstring, "PrimaryDNS"));
		editor.putString("Ipv6WanStatus_SecondaryDNS",ValidatorUtility.getStringAndRemoveNULL(jstring, "SecondaryDNS"));
		editor.putString("Ipv6WanStatus_EnableDHCPPD",ValidatorUtility.getStringAndRemoveNULL(jstring, "EnableDHCPPD"));
		editor.putString("Ipv6WanStatus_WANLinkLocal",ValidatorUtility.getStringAndRemoveNULL(jstring, "WANLinkLocal"));
		editor.commit();
	}
	
	/**
	 * Stores the IPv6 configuration under "IPv6_" keys. "IPv6_Type" chooses the edit table and the
	 * status rows, and the IPv6 model objects are filled from this same preference store.
	 */
	protected void saveIPv6Settings(JSONObject jstring){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("IPv6_Type",ValidatorUtility.getStringAndRemoveNULL(jstring, "Type"));
		editor.putString("IPv6_UseLinkLocal",ValidatorUtility.getStringAndRemoveNULL(jstring, "UseLinkLocal"));
		editor.putString("IPv6_IPv6Address",ValidatorUtility.getStringAndRemoveNULL(jstring, "IPv6Address"));
		editor.putString("IPv6_PrefixLength",ValidatorUtility.getStringAndRemoveNULL(jstring, "PrefixLength"));
		editor.putString("IPv6_DefaultGateway",ValidatorUtility.getStringAndRemoveNULL(jstring, "DefaultGateway"));
		editor.putString("IPv6_PrimaryDNS",ValidatorUtility.getStringAndRemoveNULL(jstring, "PrimaryDNS"));
		editor.putString("IPv6_SecondaryDNS",ValidatorUtility.getStringAndRemoveNULL(jstring, "SecondaryDNS"));
		editor.putString("IPv6_LanIPv6Address",ValidatorUtility.getStringAndRemoveNULL(jstring, "LanIPv6Address"));
		editor.putString("IPv6_EnableAutoAssignment",ValidatorUtility.getStringAndRemoveNULL(jstring, "EnableAutoAssignment"));
		editor.putString("IPv6_AutoConfigType",ValidatorUtility.getStringAndRemoveNULL(jstring, "AutoConfigType"));
		editor.putString("IPv6_Start",ValidatorUtility.getStringAndRemoveNULL(jstring, "Start"));
		editor.putString("IPv6_End",ValidatorUtility.getStringAndRemoveNULL(jstring, "End"));
		editor.putString("IPv6_RALifetime",ValidatorUtility.getStringAndRemoveNULL(jstring, "RALifetime"));
		editor.putString("IPv6_DHCPv6Lifetime",ValidatorUtility.getStringAndRemoveNULL(jstring, "DHCPv6Lifetime"));
		editor.putString("IPv6_IsIPDynamic",ValidatorUtility.getStringAndRemoveNULL(jstring, "IsIPDynamic"));
		editor.putString("IPv6_Username",ValidatorUtility.getStringAndRemoveNULL(jstring, "Username"));
		editor.putString("IPv6_Password",ValidatorUtility.getStringAndRemoveNULL(jstring, "Password"));
		editor.putString("IPv6_Service",ValidatorUtility.getStringAndRemoveNULL(jstring, "Service"));
		editor.putString("IPv6_ReconnectMode",ValidatorUtility.getStringAndRemoveNULL(jstring, "ReconnectMode"));
		editor.putString("IPv6_MTU",ValidatorUtility.getStringAndRemoveNULL(jstring, "MTU"));
		editor.putString("IPv6_EnableAutoDNS",ValidatorUtility.getStringAndRemoveNULL(jstring, "EnableAutoDNS"));
		editor.putString("IPv6_EnableDHCPPD",ValidatorUtility.getStringAndRemoveNULL(jstring, "EnableDHCPPD"));
		editor.putString("IPv6_6RDType",ValidatorUtility.getStringAndRemoveNULL(jstring, "6RDType"));
		editor.putString("IPv6_Prefix",ValidatorUtility.getStringAndRemoveNULL(jstring, "Prefix"));
		editor.putString("IPv6_MaskLength",ValidatorUtility.getStringAndRemoveNULL(jstring, "MaskLength"));
		editor.putString("IPv6_Relay",ValidatorUtility.getStringAndRemoveNULL(jstring, "Relay"));
		editor.putString("IPv6_WANLinkLocal",ValidatorUtility.getStringAndRemoveNULL(jstring, "WANLinkLocal"));
		editor.putString("IPv6_LANLinkLocal",ValidatorUtility.getStringAndRemoveNULL(jstring, "LANLinkLocal"));
		editor.commit();
	}
	
	/**
	 * Stores the IPv4 configuration under "IPv4_" keys. "IPv4_Type" drives the type label and the
	 * edit table, and the IPv4 models read from this store through setValues.
	 */
	protected void saveIPv4Settings(JSONObject jstring){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("IPv4_Type",ValidatorUtility.getStringAndRemoveNULL(jstring, "Type"));
		editor.putString("IPv4_IPAddress",ValidatorUtility.getStringAndRemoveNULL(jstring, "IPAddress"));
		editor.putString("IPv4_SubnetMask",ValidatorUtility.getStringAndRemoveNULL(jstring, "SubnetMask"));
		editor.putString("IPv4_Gateway",ValidatorUtility.getStringAndRemoveNULL(jstring, "Gateway"));
		editor.putString("IPv4_PrimaryDNS",ValidatorUtility.getStringAndRemoveNULL(jstring, "PrimaryDNS"));
		editor.putString("IPv4_SecondaryDNS",ValidatorUtility.getStringAndRemoveNULL(jstring, "SecondaryDNS"));
		editor.putString("IPv4_Hostname",ValidatorUtility.getStringAndRemoveNULL(jstring, "Hostname"));
		editor.putString("IPv4_MacAddress",ValidatorUtility.getStringAndRemoveNULL(jstring, "MacAddress"));
		editor.putString("IPv4_CloneMac",ValidatorUtility.getStringAndRemoveNULL(jstring, "CloneMac"));
		editor.putString("IPv4_Username",ValidatorUtility.getStringAndRemoveNULL(jstring, "Username"));
		editor.putString("IPv4_Password",ValidatorUtility.getStringAndRemoveNULL(jstring, "Password"));
		editor.putString("IPv4_Service",ValidatorUtility.getStringAndRemoveNULL(jstring, "Service"));
		editor.putString("IPv4_MTU",ValidatorUtility.getStringAndRemoveNULL(jstring, "MTU"));
		editor.putString("IPv4_ConnectionType",ValidatorUtility.getStringAndRemoveNULL(jstring, "ConnectionType"));
		editor.putString("IPv4_IdleTime",ValidatorUtility.getStringAndRemoveNULL(jstring, "IdleTime"));
		editor.putString("IPv4_ConnectionId",ValidatorUtility.getStringAndRemoveNULL(jstring, "ConnectionId"));
		editor.putString("IPv4_IsIPDynamic",ValidatorUtility.getStringAndRemoveNULL(jstring, "IsIPDynamic"));
		editor.putString("IPv4_DefaultGateway",ValidatorUtility.getStringAndRemoveNULL(jstring, "DefaultGateway"));
		editor.putString("IPv4_L2TPGateway",ValidatorUtility.getStringAndRemoveNULL(jstring, "L2TPGateway"));
		editor.putString("IPv4_PPTPGateway",ValidatorUtility.getStringAndRemoveNULL(jstring, "PPTPGateway"));	
		editor.putString("IPv4_MultiWanBridgePort",ValidatorUtility.getStringAndRemoveNULL(jstring, "MultiWanBridgePort"));
		editor.putString("IPv4_DSLiteConfigurationManual",ValidatorUtility.getStringAndRemoveNULL(jstring, "DSLiteConfigurationManual"));
		editor.putString("IPv4_AFTRIPv6Address",ValidatorUtility.getStringAndRemoveNULL(jstring, "AFTRIPv6Address"));
		editor.putString("IPv4_B4IPv4Address",ValidatorUtility.getStringAndRemoveNULL(jstring, "B4IPv4Address"));
		editor.putString("IPv4_Ipv6WanAddress",ValidatorUtility.getStringAndRemoveNULL(jstring, "Ipv6WanAddress"));
		editor.putString("IPv4_Ipv6WanDefaultGateway",ValidatorUtility.getStringAndRemoveNULL(jstring, "Ipv6WanDefaultGateway"));
		editor.commit();
	}
	
	/**
	 * Returns the argument map for the chosen IPv4 type, or null. Static and dynamic types are
	 * returned without a validateArgs check. Every other type must get "OK" from validateArgs, in
	 * any letter case. Otherwise the text returned by validateArgs becomes the message of the
	 * invalid-arguments dialog. A blank or unknown type also returns null.
	 */
	private HashMap<String, String> prepareIPv4Args(String type){
		if (StringUtils.isBlank(type)) {
			Log.e(TAG, "Type not recognized in prepareArgs");
		} else {
			if ("Static IP Address".equalsIgnoreCase(type)) { 
				// Assumes the model field was set when the table was shown. Without that, getArgs
				// is called on null.
				return mIpv4Static.getArgs();
			} else if ("Dynamic IP Address".equalsIgnoreCase(type)) {
				return mIpv4Dynamic.getArgs();
			} else if ("PPP over Ethernet".equalsIgnoreCase(type)) {
				if ("OK".equalsIgnoreCase(mIpv4Pppoe.validateArgs())) {
					return mIpv4Pppoe.getArgs();
				}else{ 
					mInvalidArgsDialog.setMessage(mIpv4Pppoe.validateArgs());
					Utils.showDialog(getActivity(), mInvalidArgsDialog);
				}
			} else if ("PPTP".equalsIgnoreCase(type)) {
				if ("OK".equalsIgnoreCase(mIpv4Pptp.validateArgs())) {
					return mIpv4Pptp.getArgs();
				}else{
					mInvalidArgsDialog.setMessage(mIpv4Pptp.validateArgs());
					Utils.showDialog(getActivity(), mInvalidArgsDialog);
				}
			} else if ("L2TP".equalsIgnoreCase(type)) {
				if ("OK".equalsIgnoreCase(mIpv4L2tp.validateArgs())){
					return mIpv4L2tp.getArgs();
				}else{
					mInvalidArgsDialog.setMessage(mIpv4L2tp.validateArgs());
					Utils.showDialog(getActivity(), mInvalidArgsDialog);
				}
			} else if ("Russia L2TP".equalsIgnoreCase(type)) {
				if ("OK".equalsIgnoreCase(mIpv4Russia.validateArgs())){
					return mIpv4Russia.getArgs();
				}else{
					mInvalidArgsDialog.setMessage(mIpv4Russia.validateArgs());
					Utils.showDialog(getActivity(), mInvalidArgsDialog);
				}
			} else if ("DS-Lite".equalsIgnoreCase(type)) {
				if ("OK".equalsIgnoreCase(mIpv4Dslite.validateArgs())) {
					// DS-Lite also requires the IPv6 type label to read "Autoconfiguration". If it
					// reads anything else, the save is refused with the change_ipv6_first message.
					if ("Autoconfiguration".equalsIgnoreCase(mIpv6TypeTxt.getText().toString())) {
						return mIpv4Dslite.getArgs();
					}else { 
						mInvalidArgsDialog.setMessage(mResources.getString(R.string.change_ipv6_first));
					Utils.showDialog(getActivity(), mInvalidArgsDialog);
	        		}
				}else{
					mInvalidArgsDialog.setMessage(mIpv4Dslite.validateArgs());
					Utils.showDialog(getActivity(), mInvalidArgsDialog);
				}
			}
		}
		return null;	
	}
	
	/**
	 * Mirrors prepareIPv4Args for IPv6. Every type except "Link-Local only" must pass validateArgs
	 * first. Link-local returns its map without validation, and an unknown type returns null.
	 */
	private HashMap<String, String> prepareIPv6Args(String type){
		if ("Static IPv6 Address".equalsIgnoreCase(type)) {
			if ("OK".equalsIgnoreCase(mIpv6Static.validateArgs())) {
				return mIpv6Static.getArgs();
			}else{
				mInvalidArgsDialog.setMessage(mIpv6Static.validateArgs());
				Utils.showDialog(getActivity(), mInvalidArgsDialog);
			}
		} 
		if ("PPP over Ethernet".equalsIgnoreCase(type)) {
			// The result of this first call is not used. The check on the next line calls
			// validateArgs again and tests that result.
			mIpv6Pppoe.validateArgs();
			if ("OK".equalsIgnoreCase(mIpv6Pppoe.validateArgs())) {
				return mIpv6Pppoe.getArgs();
			}else{
				mInvalidArgsDialog.setMessage(mIpv6Pppoe.validateArgs());
				Utils.showDialog(getActivity(), mInvalidArgsDialog);
			}
		} else if ("Autoconfiguration".equalsIgnoreCase(type)) {
			if ("OK".equalsIgnoreCase(mIpv6Auto.validateArgs())) {
				return mIpv6Auto.getArgs();
			}else{
				mInvalidArgsDialog.setMessage(mIpv6Auto.validateArgs());
				Utils.showDialog(getActivity(), mInvalidArgsDialog);
			}
		} else if ("6RD".equalsIgnoreCase(type)) {
			if ("OK".equalsIgnoreCase(mIpv6_6rd.validateArgs())) {
				return mIpv6_6rd.getArgs();
			}else{
				mInvalidArgsDialog.setMessage(mIpv6_6rd.validateArgs());
				Utils.showDialog(getActivity(), mInvalidArgsDialog);
			}
		} else if ("Link-Local only".equalsIgnoreCase(type)) {
			return mIpv6Linklocal.getArgs();
		}
		// Reached when validation failed after the dialog was shown, or when the type matched none
		// of the branches.
		return null;
	}
}
