/*
 * Shows and edits the daemon's LAN MAC filter list. The fragment loads the access-control list and
 * the filter switch state, lets the user add MAC addresses typed by hand or picked from the
 * daemon's DHCP client list, removes entries, and toggles filtering. Each daemon call runs on an
 * HttpHandlerThread, and its reply arrives on one of the Handlers built in onCreateView, so those
 * fields must be set before any request is sent. The ACL table (rows tagged with their MAC) and
 * the DHCP panel (groups tagged dhcp_client_N, each followed by a spacer tagged
 * SPACE_dhcp_client_N) are changed before the daemon answers, and undoAdding rolls back a rejected
 * add. A DHCP group's alpha doubles as its selection state: 0.5 means its MAC is in the ACL and
 * 1.0 means it is not.
 */
package com.belroria.ui.expert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.ui.HomeScreen;
import com.belroria.ui.common.ProgressDialogFragmentBlocking;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.SafeStopFragment;
import com.belroria.utils.FontUtils;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;
import com.belroria.utils.ValidatorUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

public class ExpertACLWireScreen extends SafeStopFragment {

	/**
	 * Log prefix, also reused as the analytics label of the refresh event ("EM:" + TAG).
	 */
	private static String TAG = ExpertACLWireScreen.class.getSimpleName()
			+ " -> ";
	/**
	 * Each of the five request handlers receives the reply of one daemon call; mHandler only
	 * serves the progress thread created at the end of onCreateView.
	 */
	private Handler mGetClientStatusHandler;
	private Handler mGetLanACLHandler;
	private Handler mSetLanACLHandler;
	private Handler mAddLanACLHandler;
	private Handler mDeleteLanACLHandler;
	private Handler mHandler;

	private View mFragmentView;
	private EditText mNewMacAddress;
	private TableLayout mTableAdd;
	private TableLayout mTableAcl;
	private Button mBackButton;
	private Button mAddClientButton;
	private Button mDoneButton;
	private Button mRefreshButton;
	private Button mAddButton;
	private Button mModeButton;
	private Switch mMacFilterSwitch;
	private TableRow mListEmptyRow;
	private ProgressBar mProgressBar;
	/**
	 * The filter state the user last chose; the confirmation dialog's Yes sends it as
	 * EnabledMacFilter.
	 */
	private boolean mIsMacFilterSwitchOn;
	/**
	 * Turns true only after the ACL reply has been applied, so the switch listener ignores the
	 * setChecked made while loading.
	 */
	private boolean mIsLoadingCompleted;

	private String mHost;
	/**
	 * A single shared Toast whose text is replaced, so repeated warnings update one toast instead
	 * of queueing several.
	 */
	private Toast mToast;
	private AlertDialog mMacFilterSwitchAlertDialog;
	/**
	 * First warning is shown when filtering is switched on with an empty list; the second is shown
	 * when a remove button empties the list while filtering is on.
	 */
	private AlertDialog mEmptyListAlertDialog;
	private AlertDialog mEmptyListAlertDialog2;

	// progress dialog
	private ProgressDialogFragmentBlocking mSaveDialog;
	/**
	 * Replaced by a new instance on every startSaveDialog call; the first instance reports to
	 * mHandler, later ones to mProgressThreadHandler.
	 */
	private ProgressThread mProgressThread;
	private Handler mProgressThreadHandler;
	// number of rows added always fixed in acl table, even when list is empty
	private final int TABLE_ACL_FIXED_ROWS = 8;
	/**
	 * Number of DHCP client groups last added to mTableAdd; the removal loops rebuild the
	 * dhcp_client_i and spacer tags from it, so it must match what was actually added.
	 */
	private int mPreviousClientNum;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Widgets, dialogs and all reply handlers are assigned first, and prepare and initialize
		// run last, so every handler field exists before initialize is called.
		mFragmentView = inflater.inflate(
				R.layout.fragment_expert_acl_wire_screen, container, false);
		// Establish the daemon address
		mHost = NetworkInfoFinder.getDaemonAddress(getActivity());
		String myTag = getTag();
		Log.d(TAG, "onCreateView(): " + myTag);
		// init mToast
		mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		// init loading
		mIsLoadingCompleted = false;

		// init widgets
		mNewMacAddress = (EditText) mFragmentView
				.findViewById(R.id.new_mac_address);
		mNewMacAddress = (EditText) mFragmentView
				.findViewById(R.id.new_mac_address);
		mMacFilterSwitch = (Switch) mFragmentView
				.findViewById(R.id.mac_filter_switch);
		mTableAdd = (TableLayout) mFragmentView.findViewById(R.id.table_add);
		mTableAcl = (TableLayout) mFragmentView.findViewById(R.id.table_acl);
		mListEmptyRow = (TableRow) mFragmentView.findViewById(R.id.list_empty);
		// make the bottom bar visible
		RelativeLayout relLayout = (RelativeLayout) mFragmentView
				.findViewById(R.id.bottomBar);
		relLayout.setVisibility(View.VISIBLE);

		/*******************************************
		 * PROGRESS BAR *
		 */
		mProgressBar = (ProgressBar) mFragmentView
				.findViewById(R.id.progressBar);
		mProgressBar.setProgress(0);
		mProgressBar.setMax(1000);
		mProgressBar.setProgress(0);
		// Stays visible until mGetLanACLHandler applies the list or mHandler receives a message.
		mProgressBar.setVisibility(View.VISIBLE);

		/*******************************************
		 * BACK BUTTON *
		 */
		mBackButton = (Button) mFragmentView.findViewById(R.id.backButton);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back to the firewall selection page by taking the pager adapter's fragment
				// at index 5 and calling showList; the adapter must hold an
				// ExpertFirewallSelectionScreen at that index or the cast throws.
				ViewPager mViewPager = (ViewPager) getActivity().findViewById(
						R.id.pager);
				ExpertFirewallSelectionScreen fragment = (ExpertFirewallSelectionScreen) ((ExpertModeScreen.AppSectionsPagerAdapter) mViewPager
						.getAdapter()).getFragment(5);
				fragment.showList();
			}
		});

		/*******************************************
		 * mMacFilterSwitch ALERT DIALOG *
		 */
		mMacFilterSwitchAlertDialog = new AlertDialog.Builder(getActivity())
				.create();
		// Confirms a switch toggle: Yes sends the new state to the daemon, No moves the switch
		// back.
		mMacFilterSwitchAlertDialog.setTitle(mResources
				.getString(R.string.confirm_changes));
		mMacFilterSwitchAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				mResources.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "Dialog YES clicked");

						// analytics
						mEasyTracker.send(MapBuilder.createEvent("button",
								mIsMacFilterSwitchOn ? "acl_enabled"
										: "acl_disabled", "", null).build());

						// "" + boolean yields "true" or "false", so EnabledMacFilter carries the
						// choice as text; TrafficType is always sent as "false".
						HashMap<String, String> requestArgs = new HashMap<String, String>();
						requestArgs.put("EnabledMacFilter", "" + mIsMacFilterSwitchOn);
						requestArgs.put("TrafficType", "false");

						// The reply goes to mSetLanACLHandler, which only parses it; the blocking
						// save dialog started next covers the wait.
						new HttpHandlerThread(mHost, "SetLanAccessControlList",
								requestArgs, mSetLanACLHandler).start();
						startSaveDialog();
					}
				});
		mMacFilterSwitchAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				mResources.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "Dialog NO clicked");
						// mIsMacFilterSwitchOn already holds the requested state, so its negation
						// is the position the switch had before the toggle.
						mMacFilterSwitch.setChecked(!mIsMacFilterSwitchOn);
					}
				});
		// Neither an outside tap nor the back key closes it, so either Yes or No must run.
		mMacFilterSwitchAlertDialog.setCanceledOnTouchOutside(false);
		mMacFilterSwitchAlertDialog.setCancelable(false);

		// not clickable until the ACL data has been loaded
		mMacFilterSwitch.setClickable(false);
		mMacFilterSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.d(TAG,
								"The Switch is " + (isChecked ? "on" : "off"));
						// wait for data to be loaded before allow switching
						if (mIsLoadingCompleted) {
							mIsMacFilterSwitchOn = isChecked;
							// Switching filtering on while the empty-list row is visible is
							// refused with a warning instead of the confirmation dialog.
							if (mIsMacFilterSwitchOn
									&& mListEmptyRow.getVisibility() == View.VISIBLE) {
								Utils.showDialog(getActivity(),
										mEmptyListAlertDialog);
								// internal switch off so no new query is
								// asked to fw
								mIsMacFilterSwitchOn = false;
								mMacFilterSwitch.setChecked(false);
							} else {
								Utils.showDialog(getActivity(),
										mMacFilterSwitchAlertDialog);
							}
						}
					}
				});

		/*******************************************************
		 * EMPTY LIST + ENABLED SWITCH NOTIFY + ADD/REMOVE WARNING *
		 */
		mEmptyListAlertDialog = new AlertDialog.Builder(getActivity())
				.create();
		mEmptyListAlertDialog.setTitle(mResources
				.getString(R.string.be_careful));
		mEmptyListAlertDialog.setMessage(mResources
				.getString(R.string.acl_alert));
		mEmptyListAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				mResources.getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "Dialog Close clicked");
					}
				});
		mEmptyListAlertDialog.setCanceledOnTouchOutside(false);
		mEmptyListAlertDialog.setCancelable(false);
		/******************************************************************/
		mEmptyListAlertDialog2 = new AlertDialog.Builder(getActivity())
				.create();
		// Second warning, opened from a remove button's confirmation when the last entry has gone
		// and the switch is checked.
		mEmptyListAlertDialog2.setTitle(mResources
				.getString(R.string.be_careful));
		mEmptyListAlertDialog2.setMessage(mResources
				.getString(R.string.acl_alert2));
		mEmptyListAlertDialog2.setButton(AlertDialog.BUTTON_POSITIVE,
				mResources.getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "Dialog Close clicked");
					}
				});
		mEmptyListAlertDialog2.setCanceledOnTouchOutside(false);
		mEmptyListAlertDialog2.setCancelable(false);

		/*******************************************
		 * ADD BUTTON *
		 */
		mAddButton = (Button) mFragmentView.findViewById(R.id.add_button);
		// Width 0 with weight 0.3 lets the row share its width out by weight; the height is fixed
		// at 65 pixels.
		mAddButton.setLayoutParams(new TableRow.LayoutParams(0, 65, 0.3f));
		// when you touch it, change its color and font weight
		mAddButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing highlights the button; releasing restores it and runs the add logic,
				// which happens only on ACTION_UP.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mAddButton.setTextColor(mResources
							.getColor(R.color.azure));
					mAddButton.setTypeface(null, Typeface.BOLD);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mAddButton.setTypeface(null, Typeface.NORMAL);
					mAddButton.setTextColor(mResources.getColor(R.color.black));
					final String new_mac_address_str = mNewMacAddress
							.getEditableText().toString();
					// An invalid MAC gets a toast; a valid one is checked for duplicates before
					// the reason dialog opens.
					if (ValidatorUtility.isValidMacAddress(new_mac_address_str)) {
						// There are two duplicate checks because findViewWithTag matches a tag
						// exactly while isMACInACLTable ignores case, so "AA:BB:CC:DD:EE:FF" is
						// rejected even when the list holds "aa:bb:cc:dd:ee:ff".
						if (mFragmentView.findViewWithTag(new_mac_address_str) != null
								|| isMACInACLTable(new_mac_address_str)) {
							mToast.setText(mResources
									.getString(R.string.mac_already_in_acl));
							mToast.show();
						} else {
							// set up the input
							final EditText input = new EditText(getActivity());
							// allow no more than 16 characters
							input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									16) });
							input.setHint(mResources
									.getString(R.string.no_reason));
							input.addTextChangedListener(ValidatorUtility
									.getLengthValidator(getActivity(), 16));
							// get the client id just in case
							final String clientId = isMACInDHCPList(new_mac_address_str);
							final Boolean isMACInDHCPListFlag = clientId == null ? false
									: true;
							// The default comment is the matching DHCP client's hostname,
							// otherwise the no-reason text; for example, hostname
							// "livingroom-laptop" (17 characters) becomes the hint
							// "livingroom-la...".
							String reason = isMACInDHCPListFlag ? getDHCPClientHostname(clientId)
									: mResources.getString(R.string.no_reason);
							input.setHint(shrinkComment(reason));
							// alert
							new AlertDialog.Builder(getActivity())
									.setTitle(
											mResources
													.getString(R.string.enter_reason_title))
									.setMessage(
											mResources
													.getString(R.string.enter_reason_msg))
									.setView(input)
									.setPositiveButton(
											"Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// colors the dhcp table
													// entry
													// if it exists
													if (isMACInDHCPListFlag) {
														setDHCPClientClicked(clientId);
													}
													String s;
													// If the user typed nothing, the hint text becomes
													// the comment stored in the row and sent to the
													// daemon.
													if (input
															.getEditableText()
															.toString()
															.equalsIgnoreCase("")) {
														s = input.getHint()
																.toString();
													} else {
														s = input
																.getEditableText()
																.toString();
													}
													// create and add a new row
													// children of table_acl
													TableRow newRow = createACLRow(
															new_mac_address_str,
															s);
													// The first real entry hides the empty-list
													// placeholder.
													if (mListEmptyRow
															.getVisibility() == View.VISIBLE) {
														mListEmptyRow
																.setVisibility(View.GONE);
													}
													// The new row is appended as the last child;
													// undoAdding relies on this to remove it if the
													// daemon rejects the add.
													mTableAcl
															.addView(newRow);
													mTableAcl.requestFocus();
													mNewMacAddress
															.getEditableText()
															.clear();
													// The table is updated before the daemon replies;
													// mAddLanACLHandler calls undoAdding on failure.
													addClientQuery(
															new_mac_address_str,
															s);
													// analytics
													mEasyTracker
															.send(MapBuilder
																	.createEvent(
																			"button",
																			"add_cient_completed",
																			"via manual input",
																			null)
																	.build());
													// The font is applied again because the new row's
													// views were created after the last font pass.
													FontUtils
															.setRobotoFont(
																	getActivity(),
																	mFragmentView);
													Log.v(TAG,
															"ADDED to table_acl, row with tag= "
																	+ new_mac_address_str);
												}
											})
									.setNegativeButton(
											"Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											}).show();
						}
					} else {
						mToast.setText(mResources
								.getString(R.string.mac_invalid));
						mToast.show();
					}
				}
				return false;
			}
		});

		/*******************************************
		 * Mode Button *
		 */
		// when you touch it, start activity
		// it runs on main thread
		mModeButton = (Button) mFragmentView.findViewById(R.id.modeButton);
		mModeButton.setText(mResources.getString(R.string.button_dummy_mode));
		mModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// analytics
				mEasyTracker.send(MapBuilder.createEvent("button",
						"basic_mode_clicked", "", null).build());
				// Switches to basic mode by starting HomeScreen and finishing the current
				// activity, so the back key does not return here.
				Intent intent = new Intent(getActivity(), HomeScreen.class);
				startActivity(intent);
				getActivity().finish();
			}
		});

		/*******************************************
		 * Refresh Button *
		 */
		// when you touch it, start a query to get the current dhcp clients
		// it runs on main thread
		mRefreshButton = (Button) mFragmentView.findViewById(R.id.refreshButton);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// analytics
				mEasyTracker.send(MapBuilder.createEvent("button", "refresh",
						"EM:" + TAG, null).build());
				// The refresh button is hidden and the spinner shown until mGetClientStatusHandler
				// or updateDHCPList puts the buttons back.
				mRefreshButton.setPressed(true);
				mRefreshButton.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				refresh();
			}
		});

		/*******************************************
		 * Add Client Button *
		 */
		// when you touch it, start a query to get the current dhcp clients
		// it runs on main thread
		mAddClientButton = (Button) mFragmentView.findViewById(R.id.addClientButton);
		mAddClientButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add and back stay hidden while waiting; the reply handler restores them, either
				// through updateDHCPList or through its failure branch.
				mAddClientButton.setVisibility(View.GONE);
				mBackButton.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				// analytics
				mEasyTracker.send(MapBuilder.createEvent("button",
						"add_cient_start", "", null).build());
				// get the list of clients
				new HttpHandlerThread(mHost, "GetClientStatus", null,
						mGetClientStatusHandler).start();
			}
		});

		/*******************************************
		 * Done Button *
		 */
		// when you touch it, it removes all the clients in dhcp table
		// it runs on main thread
		mDoneButton = (Button) mFragmentView.findViewById(R.id.doneButton);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the DHCP panel: restores the main buttons and removes every client group
				// and spacer by the same tags updateDHCPList gave them.
				mRefreshButton.setVisibility(View.GONE);
				mAddClientButton.setVisibility(View.VISIBLE);
				mBackButton.setVisibility(View.VISIBLE);
				mDoneButton.setVisibility(View.GONE);
				mTableAdd.setVisibility(View.GONE);
				Log.i(TAG, "CLIENTS# in DHCP: " + mPreviousClientNum);
				for (int i = 0; i < mPreviousClientNum; i++) {
					mTableAdd.removeView(mFragmentView.findViewWithTag("dhcp_client_" + i));
					mTableAdd.removeView(mFragmentView.findViewWithTag("SPACE_dhcp_client_" + i));
				}
			}
		});

		/*********************************************************************
		 * PROGRESS BAR HANDLER + SAVE_DIALOG *
		 */
		mProgressThreadHandler = new Handler() {
			public void handleMessage(Message msg) {
				// total is the progress thread's count; at 25 the dialog shows its last message,
				// and at 28 the thread is marked done and the dialog closes.
				int total = msg.getData().getInt("total");
				mSaveDialog.setProgress(total);
				// last waiting message
				if (total == 25) {
					mSaveDialog.setMessage(mResources
							.getString(R.string.progress_dialog_last_msg));
				}
				if (total == 28) {
					mProgressThread.setState(ProgressThread.DONE);
					// silently close the progress dialog
					stopSaveDialog();
				}
			}
		};

		/*******************************************
		 * MUST-HAVE HANDLERS *
		 */
		// HANDLE GetClientStatus reply from daemon
		mGetClientStatusHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// visualize mTableAdd properly
				mTableAdd.setVisibility(View.VISIBLE);
				JSONObject json = extractJSON("getClientStatusHandler",
						"GetClientStatusResult", msg);
				// A null result from extractJSON is treated as a failed query.
				if (json != null) {
					updateDHCPList(json);
				} else {
					mProgressBar.setVisibility(View.GONE);
					// A visible Done button means the panel was already open (the refresh path),
					// so only refresh comes back; otherwise this was the first add-client query,
					// and add and back return.
					if (mDoneButton.getVisibility() == View.VISIBLE) {
						mRefreshButton.setVisibility(View.VISIBLE);
					} else {
						mAddClientButton.setVisibility(View.VISIBLE);
						mBackButton.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		// HANDLE GetLanAccessControlList reply from daemon
		mGetLanACLHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject json = extractJSON("getLanACLHandler",
						"GetLanAccessControlListResult", msg);
				if (json != null) {
					try {
						// This fires the switch listener, but mIsLoadingCompleted is still false,
						// so no dialog opens.
						mMacFilterSwitch.setChecked(json
								.getBoolean("EnabledMacFilter"));
						JSONArray clientList = json.getJSONArray("ClientList");
						int clientListLength = clientList.length();
						// With an empty list the placeholder row stays visible, which later blocks
						// switching filtering on.
						if (clientListLength > 0) {
							mListEmptyRow.setVisibility(View.GONE);
						}
						// create a new row in the table that is children of
						// mTableAcl
						for (int i = 0; i < clientListLength; i++) {
							JSONObject client = clientList.getJSONObject(i);
							// Each row is tagged with its MAC by createACLRow, which the duplicate
							// checks and removals look up.
							TableRow newClient = createACLRow(
									client.getString("MacAddress"),
									client.getString("Comment"));
							mTableAcl.addView(newClient);
							Log.v(TAG, "ADDED to table_acl, row with tag= "
									+ client.getString("MacAddress"));
						}
						// remove the progress bar, show the buttons
						mProgressBar.setVisibility(View.GONE);
						mAddClientButton.setVisibility(View.VISIBLE);
						mBackButton.setVisibility(View.VISIBLE);
						// wait for data to be loaded before allow switching
						mIsLoadingCompleted = true;
						mMacFilterSwitch.setClickable(true);
						FontUtils.setRobotoFont(getActivity(), mFragmentView);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// HANDLE SetLanAccessControlList reply from daemon
		mSetLanACLHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The result is parsed and dropped.
				extractJSON("setLanACLHandler", "SetLanAccessControlListResult",
						msg);
				// UI has already been updated at the time when the request
				// was sent to the daemon
			}
		};
		// HANDLE AddLanAccessControlList reply from daemon
		mAddLanACLHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject json = extractJSON("addLanACLHandler",
						"AddLanAccessControlListResult", msg);
				// No usable reply, or a result text containing "ERROR", rolls back the row that
				// was added optimistically.
				if (json == null) {
					undoAdding();
				} else {
					try {
						String replay = json
								.getString("AddLanAccessControlListResult");
						if (replay.contains("ERROR")) {
							undoAdding();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// HANDLE DeleteLanAccessControlList reply from daemon
		mDeleteLanACLHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				extractJSON("deleteLanACLHandler",
						"DeleteLanAccessControlListResult", msg);
				// UI has already been updated at the time when the request
				// was sent to the daemon
			}
		};
		// Starts at 0, so the first updateDHCPList has nothing to remove.
		mPreviousClientNum = 0;

		/*******************************************
		 * OTHER COSTANT HANDLERS *
		 */
		// HANDLE mProgressThread
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message from the first progress thread hides the bar and stops that thread.
				mProgressBar.setVisibility(View.GONE);
				// stops the progress thread
				mProgressThread.setState(ProgressThread.DONE);
			}
		};
		// initializes the progress thread
		mProgressThread = new ProgressThread(mHandler);
		// prepare and initialize belong to the base class and run only after every handler above
		// exists.
		prepare(TAG, 1);
		// start the must-have queries
		initialize();
		// will apply to mFragmentView all font changes
		FontUtils.setRobotoFont(getActivity(), mFragmentView);
		return mFragmentView;
	}

	/**
	 * Rebuilds the DHCP panel from a GetClientStatus reply: removes the previous groups, adds one
	 * group plus spacer per client, and marks the clients already in the ACL.
	 */
	protected void updateDHCPList(JSONObject json) {
		try {
			Activity myActivity = getActivity();

			// remove previous list (changed number of clients)
			Log.v("************previous", "" + mPreviousClientNum);
			// Removes groups by the previous count; for example, with 5 previous and 3 current
			// clients, tags 0 to 4 and their spacers are removed, then 0 to 2 are added.
			for (int i = 0; i < mPreviousClientNum; i++) {
				mTableAdd.removeView(mFragmentView.findViewWithTag("dhcp_client_" + i));
				mTableAdd.removeView(mFragmentView.findViewWithTag("SPACE_dhcp_client_" + i));
			}

			// extract clients from JSON object
			JSONArray clientStatuses = json.getJSONArray("ClientStatuses");
			// The new count is saved before the groups are built, so Done and the next refresh
			// remove exactly these groups.
			mPreviousClientNum = clientStatuses.length();
			Log.v("************current", "" + mPreviousClientNum);
			Log.i(TAG, "CLIENTS# in DHCP: " + mPreviousClientNum);

			// creates a new table layout for each client
			for (int i = 0; i < clientStatuses.length(); i++) {
				JSONObject client = clientStatuses.getJSONObject(i);
				final TableLayout newClient = createClientGroup(i, client,
						myActivity);
				mTableAdd.addView(newClient);
				// change background color if MAC in ACL list
				if (isMACInACLList(client)) {
					setDHCPClientClicked("dhcp_client_" + i);
				}
				// create a blank row, used as space between the row of
				// different client
				TextView space = new TextView(myActivity);
				TableRow blankRow = new TableRow(myActivity);
				final int clientId = i;
				blankRow.setId(clientId);
				blankRow.addView(space);
				final String dhcpSpaceId = "SPACE_dhcp_client_" + clientId;
				blankRow.setTag(dhcpSpaceId);
				mTableAdd.addView(blankRow);
			}

			// remove the progress bar, show the Done button
			mProgressBar.setVisibility(View.GONE);
			mDoneButton.setVisibility(View.VISIBLE);
			// make button invisible
			mAddClientButton.setVisibility(View.GONE);
			mBackButton.setVisibility(View.GONE);
			// make refresh button visible
			mRefreshButton.setVisibility(View.VISIBLE);
			FontUtils.setRobotoFont(getActivity(), mFragmentView);
		} catch (JSONException e) {
			// A JSON error leaves the progress bar and buttons as they were.
			e.printStackTrace();
		}
	}
	/**
	 * SAVE PROGRESS DIALOG
	 */
	private void startSaveDialog() {
		// Each save gets a new dialog and a new ProgressThread, whose messages go to
		// mProgressThreadHandler, which closes the dialog when the count reaches 28.
		mSaveDialog = new ProgressDialogFragmentBlocking();
		Bundle args = new Bundle();

		// dialog type
		args.putInt(ProgressDialogFragmentBlocking.BUNDLE_TYPE, ProgressDialogFragmentBlocking.TYPE_OTHERS);
		mSaveDialog.setArguments(args);
		mSaveDialog.show(getFragmentManager(), "fragment_edit_name");
		// starts the progress thread
		mProgressThread = new ProgressThread(mProgressThreadHandler);
		mProgressThread.start();
	}

	@Override
	protected void stopSaveDialog() {
		// Both null checks let this run even before any save dialog has been opened.
		if (mSaveDialog != null) {
			mSaveDialog.dismiss();
		}
		if (mProgressThread != null) {
			mProgressThread.setState(ProgressThread.DONE);
		}
	}

	private void refresh() {
		// The base class counter is reset before each new request.
		mCountOfConcludedQueries = 0;
		// get the list of clients
		new HttpHandlerThread(mHost, "GetClientStatus", null,
				mGetClientStatusHandler).start();
	}

	/**
	 * Returns the existing group tagged dhcp_client_i unchanged, or else builds one with four
	 * label/value rows in the order hostname, IP, MAC, expiration; getDHCPClientHostname,
	 * getDHCPClientMAC and isMACInDHCPList read values by these positions.
	 */
	private TableLayout createClientGroup(int i, JSONObject client,
			Activity myActivity) throws JSONException {

		// init tag
		final String dhcpClientId = "dhcp_client_" + i;
		// check if the table layout with the client exists yet
		TableLayout existingTableLayout = (TableLayout) mFragmentView
				.findViewWithTag(dhcpClientId);
		if (existingTableLayout != null) {
			// simply return existing tableLayout (do not change any view)
			Log.e(TAG, dhcpClientId + " EXIST IN DHCP TABLE!");

		} else {
			// create and return a new tableLayout
			Log.e(TAG, dhcpClientId + " NEW IN DHCP TABLE!");
			// creates a new table layout for the client
			final TableLayout newTableLayout = new TableLayout(myActivity);
			newTableLayout.setTag(dhcpClientId);
			// create the hostname's row of a client
			TextView hostnameLabel = new TextView(myActivity);
			hostnameLabel.setText(R.string.hostname);
			hostnameLabel.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TextView ClientHostname = new TextView(myActivity);
			ClientHostname.setText(client.getString("Hostname"));
			ClientHostname.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TableRow newRow = new TableRow(myActivity);
			newRow.addView(hostnameLabel);
			newRow.addView(ClientHostname);
			newTableLayout.addView(newRow);
			// create the IPAddress's row of a client
			TextView ipAddressLabel = new TextView(myActivity);
			ipAddressLabel.setText(R.string.ip_address);
			ipAddressLabel.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TextView ClientIPAddress = new TextView(myActivity);
			ClientIPAddress.setText(client.getString("IPAddress"));
			ClientIPAddress.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TableRow newRow2 = new TableRow(myActivity);
			newRow2.addView(ipAddressLabel);
			newRow2.addView(ClientIPAddress);
			newTableLayout.addView(newRow2);
			// create the MacAddress's row of a client
			TextView macAddressLabel = new TextView(myActivity);
			macAddressLabel.setText(R.string.mac_address);
			macAddressLabel.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TextView ClientMacAddress = new TextView(myActivity);
			ClientMacAddress.setText(client.getString("MacAddress"));
			ClientMacAddress.setTextIsSelectable(true); // make the text
														// selectable (and thus
														// copyable)
			ClientMacAddress.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TableRow newRow3 = new TableRow(myActivity);
			newRow3.addView(macAddressLabel);
			newRow3.addView(ClientMacAddress);
			newTableLayout.addView(newRow3);
			// create the ExpirationTime's row of a client
			TextView expirationTimeLabel = new TextView(myActivity);
			expirationTimeLabel.setText(R.string.expiration_time);
			expirationTimeLabel.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TextView ClientExpirationTime = new TextView(myActivity);
			ClientExpirationTime.setText(client.getString("ExpirationTime"));
			ClientExpirationTime.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TableRow newRow4 = new TableRow(myActivity);
			newRow4.addView(expirationTimeLabel);
			newRow4.addView(ClientExpirationTime);
			newTableLayout.addView(newRow4);

			// setup click listener
			newTableLayout.setOnClickListener(new View.OnClickListener() {
				Button remove_button;
				@Override
				public void onClick(View v) {
					final String mac = getDHCPClientMAC(dhcpClientId);
					final String hostname = getDHCPClientHostname(dhcpClientId);

					// Alpha 1.0 means the MAC is not in the ACL, so adding is offered; 0.5, set by
					// setDHCPClientClicked, leads to the removal confirmation.
					if (newTableLayout.getAlpha() == (float) 1.0) {
						// if not present in ACL: allow add
						if (mFragmentView.findViewWithTag(mac) != null) {
							mToast.setText(mResources.getString(
									R.string.mac_already_in_acl));
							mToast.show();
						} else {
							// set up the input
							final EditText input = new EditText(getActivity());
							// allow no more than 16 characters
							input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									16) });
							// The hostname hint is shortened to at most 16 characters to match the
							// input filter.
							input.setHint(shrinkComment(hostname));
							input.addTextChangedListener(ValidatorUtility
									.getLengthValidator(getActivity(), 16));
							new AlertDialog.Builder(getActivity())
									.setTitle(
											mResources
													.getString(R.string.enter_reason_title))
									.setMessage(
											mResources
													.getString(R.string.enter_reason_msg))
									.setView(input)
									.setPositiveButton(
											"Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													String reason;
													if (input
															.getEditableText()
															.toString()
															.equalsIgnoreCase("")) {
														reason = input.getHint()
																.toString();
													} else {
														reason = input
																.getEditableText()
																.toString();
													}
													// colors the dhcp table
													// entry
													setDHCPClientClicked(dhcpClientId);
													// add the mac address in
													// the ACL
													TableRow newRow = createACLRow(
															mac, reason);
													if (mListEmptyRow
															.getVisibility() == View.VISIBLE) {
														mListEmptyRow
																.setVisibility(View.GONE);
													}
													mTableAcl
															.addView(newRow);
													mTableAcl.requestFocus();
													// The manual MAC field is cleared here as well, the
													// same as after a manual add.
													mNewMacAddress
															.getEditableText()
															.clear();
													Log.v(TAG, "ADDED to table_acl, row with tag= " + mac);
													addClientQuery(mac, reason);
													// analytics
													mEasyTracker
															.send(MapBuilder
																	.createEvent(
																			"button",
																			"add_cient_completed",
																			"via dhcp",
																			null)
																	.build());
													FontUtils.setRobotoFont(getActivity(), mFragmentView);
												}
											})
									.setNegativeButton(
											"Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											}).show();
						}
					} else {
						// remove MAC address
						new AlertDialog.Builder(getActivity())
								.setTitle(
										mResources.getString(R.string.alert))
								.setMessage(
										mResources
												.getString(R.string.confirm_to_remove)
												+ mac + "\n")
								.setPositiveButton(
										"Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// Alpha goes back to 1.0, so the next tap offers
												// adding again.
												setDHCPClientUnclicked(dhcpClientId);
												Log.v(TAG, "REMOVE from table_acl, row with tag= " + mac);
												mTableAcl
														.removeView(mFragmentView
																.findViewWithTag(mac));
												// Once the child count falls back to the fixed rows,
												// no ACL entries are left and the placeholder
												// returns.
												if (mTableAcl.getChildCount() == TABLE_ACL_FIXED_ROWS) {
													mListEmptyRow
															.setVisibility(View.VISIBLE);
												}

												removeClientQuery(mac);
											}
										})
								.setNegativeButton(
										mResources
												.getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).show();
					}

				}
			});
			// A newly built group is returned through the same variable as an existing one.
			existingTableLayout = newTableLayout;
		}
		return existingTableLayout;
	}

	/**
	 * Shortens text longer than 16 characters to its first 13 characters plus "...", for 16 in
	 * total; 16 or fewer pass unchanged, and a null comment throws.
	 */
	private String shrinkComment(String comment) {
		String comment_short = "";
		if (comment.length() > 16) {
			comment_short += comment.substring(0, 13) + "...";
		} else {
			comment_short += comment;
		}
		return comment_short;
	}

	private String isMACInDHCPList(String mac) {
		// look for MAC address in the dhcp list
		int totClients = getDHCPClientNum();
		for (int i = 0; i < totClients; i++) {
			TableLayout dhcpClient = (TableLayout) mFragmentView
					.findViewWithTag("dhcp_client_" + i);
			// Row 2 of a group is the MAC row, and child 1 of it holds the value.
			TableRow dhcpClientMac = (TableRow) dhcpClient.getChildAt(2);
			String dhcp_client_mac = ((TextView) (dhcpClientMac.getChildAt(1)))
					.getText().toString();
			if (dhcp_client_mac.equalsIgnoreCase(mac)) {
				Log.e(TAG, mac + " also in dhcp list (" + dhcp_client_mac + ")!");
				// and save the id of the dhcp client
				return "dhcp_client_" + i;
			}
		}
		return null;
	}

	private boolean isMACInACLList(JSONObject client) {
		TableRow clientTableLayout = null;
		try {
			String mac = client.getString("MacAddress");
			// ACL rows are tagged with the exact MAC string; a missing MacAddress key is caught
			// and yields false.
			clientTableLayout = (TableRow) mFragmentView.findViewWithTag(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientTableLayout != null;
	}

	private boolean isMACInACLTable(String mac) {
		// Compares every child's tag with the MAC without case; children without a String tag,
		// such as the fixed rows, are skipped.
		for (int i = 0; i < mTableAcl.getChildCount(); i++) {
			Object tag = mTableAcl.getChildAt(i).getTag();
			if (tag instanceof String && ((String) tag).equalsIgnoreCase(mac)) {
				return true;
			}
		}
		return false;
	}

	private int getDHCPClientNum() {
		int totClients = 0;
		// totClients (can be == 0 if no one is found from the daemon query)
		View lastChild = mTableAdd.getChildAt(mTableAdd.getChildCount() - 2);
		if (mAddClientButton.getVisibility() == View.GONE && lastChild instanceof TableLayout
				&& String.valueOf(lastChild.getTag()).startsWith("dhcp_client_")) {
			TableLayout lastClient = (TableLayout) lastChild;
			String lastClientTag = lastClient.getTag().toString();
			// the tag ends with the numeric id of the last client
			totClients = Integer.parseInt(lastClientTag
					.substring(lastClientTag.lastIndexOf('_') + 1));
			// start counting the clients from 0
			totClients++;
		}
		return totClients;
	}

	private String getDHCPClientMAC(String clientId) {
		// link to the right tableLayout client
		TableLayout dhcpClient = (TableLayout) mFragmentView
				.findViewWithTag(clientId);
		// extract the dhcp client's data (MAC address)
		TableRow dhcpClientMac = (TableRow) dhcpClient.getChildAt(2);
		String dhcp_client_mac = ((TextView) (dhcpClientMac.getChildAt(1)))
				.getText().toString();
		return dhcp_client_mac;
	}

	private String getDHCPClientHostname(String clientId) {
		// link to the right tableLayout client
		TableLayout dhcpClient = (TableLayout) mFragmentView
				.findViewWithTag(clientId);
		// extract the dhcp client's data (hostname)
		TableRow dhcpClientHostname = (TableRow) dhcpClient.getChildAt(0);
		String dhcp_client_hostname = ((TextView) (dhcpClientHostname
				.getChildAt(1))).getText().toString();
		return dhcp_client_hostname;
	}

	private void setDHCPClientClicked(String clientId) {
		// mark the table as selected
		TableLayout clientTableLayout = (TableLayout) mFragmentView
				.findViewWithTag(clientId);
		// Alpha 0.5 is the selected marker that the group's click listener reads.
		clientTableLayout.setBackground(mResources
				.getDrawable(R.drawable.acl_selected_client));
		clientTableLayout.setAlpha((float) 0.5);
		Log.v(TAG, "CLICKED in dhcp table " + clientId);
	}

	private void setDHCPClientUnclicked(String clientId) {
		Log.v(TAG, "UNCLIKING " + clientId);
		// only while the dhcp table is shown
		if (true & (clientId != null)
				& (mAddClientButton.getVisibility() == View.GONE)) {
			// paint the table white
			TableLayout clientTableLayout = (TableLayout) mFragmentView
					.findViewWithTag(clientId);
			clientTableLayout.setBackgroundColor(mResources
					.getColor(R.color.white));
			clientTableLayout.setPadding(0, 0, 0, 0);
			clientTableLayout.setAlpha((float) 1.0);
			Log.v(TAG, "UNCLICKED in dhcp table " + clientId);
		} else {
			Log.v(TAG, "no client to UNCLICK in dhcp table");
		}
	}

	/**
	 * Builds an ACL row tagged with its MAC, holding the MAC text, the comment and a remove button
	 * that carries the same tag; the row is found first because findViewWithTag checks a parent
	 * before its children.
	 */
	private TableRow createACLRow(String mac, String comment) {
		TableRow newRow;
		TextView MACTextView = new TextView(getActivity());
		MACTextView.setText(mac);
		MACTextView.setTextSize(mResources
				.getDimension(R.dimen.text_view_text_size));
		MACTextView.setTextIsSelectable(true); // make the text selectable (and
												// thus copyable)
		MACTextView
				.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT, 65));

		TextView CommentTextView = new TextView(getActivity());
		CommentTextView.setText(comment);
		CommentTextView.setTextSize(mResources
				.getDimension(R.dimen.text_view_text_size));
		// the remove button
		Button remove_button = createRemoveButton(mac);
		// create a row
		newRow = new TableRow(getActivity());
		newRow.setTag(mac);
		newRow.addView(MACTextView);
		newRow.addView(CommentTextView);
		newRow.addView(remove_button);
		return newRow;
	}

	private Button createRemoveButton(final String mac) {
		// the remove button
		final Button remove_button = new Button(getActivity());
		remove_button.setBackground(mResources
				.getDrawable(R.drawable.add_button));
		// Fixed 50 by 65 pixels with weight 0.3 inside the row.
		remove_button.setLayoutParams(new TableRow.LayoutParams(50, 65, 0.3f));
		remove_button.setText("-");
		remove_button.setTextSize(mResources
				.getDimension(R.dimen.text_view_text_size));
		// identify this button also by setting a tag
		remove_button.setTag(mac);
		// setup on touch
		remove_button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					remove_button.setTextColor(mResources
							.getColor(R.color.azure));
					remove_button.setTypeface(null, Typeface.BOLD);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					remove_button.setTypeface(null, Typeface.NORMAL);
					remove_button.setTextColor(mResources
							.getColor(R.color.black));
					// The button's tag is the MAC it was created for, the same value as the
					// captured mac.
					final String row_tag = (String) remove_button.getTag();
					new AlertDialog.Builder(getActivity())
							.setTitle(mResources.getString(R.string.alert))
							.setMessage(
									mResources
											.getString(R.string.confirm_to_remove)
											+ " " + row_tag)
							.setPositiveButton(
									"Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Log.v(TAG, "REMOVE from table_acl, row with tag= " + row_tag);
											mTableAcl
													.removeView(mFragmentView
															.findViewWithTag(row_tag));
											if (mTableAcl.getChildCount() == TABLE_ACL_FIXED_ROWS) {
												mListEmptyRow
														.setVisibility(View.VISIBLE);
											}

											// The delete request goes out after the row is gone; a
											// DHCP group showing the same MAC is then turned back
											// to unselected if the panel is open.
											removeClientQuery(mac);
											// if row is duplicate of dhcp
											String dhcpClientId = isMACInDHCPList(mac);
											setDHCPClientUnclicked(dhcpClientId);
											
											// Warns when this removal has just emptied the list
											// while filtering is still on.
											if ((mTableAcl.getChildCount() == TABLE_ACL_FIXED_ROWS)
													&& (mMacFilterSwitch.isChecked())) {
												Utils.showDialog(getActivity(),
														mEmptyListAlertDialog2);
											}
										}
									})
							.setNegativeButton(
									mResources.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				}
				// Returning false leaves the touch to the button's own handling.
				return false;
			}
		});
		return remove_button;
	}

	private void addClientQuery(String mac, String comment) {
		// The base class counter is reset before the add request, the same as in refresh and
		// removeClientQuery.
		mCountOfConcludedQueries = 0;
		// call the AddLanAccessControlList function on the daemon
		HashMap<String, String> requestArgs = new HashMap<String, String>();
		requestArgs.put("MacAddress", mac);
		requestArgs.put("Comment", comment);
		new HttpHandlerThread(mHost, "AddLanAccessControlList", requestArgs,
				mAddLanACLHandler).start();
		// The blocking save dialog opens right after the request thread starts.
		startSaveDialog();
	}

	private void removeClientQuery(String mac) {
		mCountOfConcludedQueries = 0;
		// set daemon (call DeleteLanAccessControlList function)
		HashMap<String, String> requestArgs = new HashMap<String, String>();
		requestArgs.put("DeleteMacAddress", mac);
		new HttpHandlerThread(mHost, "DeleteLanAccessControlList", requestArgs,
				mDeleteLanACLHandler).start();
		startSaveDialog();
	}

	private void undoAdding() {
		// remove the last added child from ACL table
		View newClient = mTableAcl.getChildAt(mTableAcl.getChildCount() - 1);
		final String mac = (String) newClient.getTag();
		mTableAcl.removeViewAt(mTableAcl.getChildCount() - 1);
		// Shows the placeholder again if the rollback emptied the list.
		if (mTableAcl.getChildCount() == TABLE_ACL_FIXED_ROWS) {
			mListEmptyRow.setVisibility(View.VISIBLE);
		}
		// and restore the white color
		String dhcpClientId = isMACInDHCPList(mac);
		setDHCPClientUnclicked(dhcpClientId);
	}

	@Override
	protected void updateUI() {
		// nothing to do
	}

	@Override
	protected void startQueries() {		

		// call the GetLanAccessControlList function on the daemon;
		new HttpHandlerThread(mHost, "GetLanAccessControlList", null,
				mGetLanACLHandler).start();
	}
}
