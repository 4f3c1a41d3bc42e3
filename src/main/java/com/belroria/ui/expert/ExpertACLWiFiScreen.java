/*
 * Lets the user view and edit the MAC access control list of one Wi-Fi radio, and turn MAC
 * filtering on or off, through a daemon at the address found by NetworkInfoFinder. Each request
 * runs on an HttpHandlerThread and posts its reply to one of the Handler fields, which then update
 * the tables on the UI thread. ACL entries live as TableRows in mTableAcl tagged with their MAC.
 * DHCP clients fetched on demand appear as TableLayout groups in mTableAdd tagged
 * "dhcp_client_<index>", and a group's alpha of 0.5 marks it as already in the ACL. Adds and
 * removes change the table first and then send the request.
 */
package com.belroria.ui.expert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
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

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.Log;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.ui.HomeScreen;
import com.belroria.ui.common.ProgressDialogFragmentBlocking;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.SafeStopFragment;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.FontUtils;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;
import com.belroria.utils.ValidatorUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * A fragment in the expert pager, shown for the radio named by the "RadioID" argument. The view
 * tags set in createACLRow and createClientGroup are the shared keys that every lookup and removal
 * in this class depends on.
 */
public class ExpertACLWiFiScreen extends SafeStopFragment {

	private View mFragmentView;
	private Switch mMacFilterField;
	private EditText mNewMacAddressField;

	/**
	 * The filter state the user last asked for. It is sent as "EnabledMacFilter" when the confirm
	 * dialog's Yes is pressed, and the No button reads it to put the switch back.
	 */
	private boolean mMacFilterSwitchStatus = false;
	private TableLayout mTableAdd;
	private TableLayout mTableAcl;
	private Button mAddButton;
	private Button mModeButton;
	private Button mRefreshButton;
	private Button mDoneButton;
	private Button mAddClientButton;
	private Button mBackButton;
	private ProgressBar mProgressBar;
	private String mHost;
	private Handler mGetClientStatusHandler;
	private static final String LOG_PREFIX = ExpertACLWiFiScreen.class
			.getSimpleName() + " -> ";
	private Handler mGetAclHandler;
	private Handler mDeleteAclHandler;
	private Handler mAddAclHandler;
	/**
	 * Stays false until the first GetAccessControlList reply is applied. While it is false, switch
	 * changes made by code do not open any dialog.
	 */
	private boolean mLoadingCompleted = false;
	private Handler mSetAclHandler;
	private ProgressDialogFragmentBlocking mSaveDialog;
	private AlertDialog mSaveOkWithExitDialog;
	private ProgressThread mProgressThread;
	private Handler mProgressThreadHandler;
	/**
	 * How many DHCP client groups the last GetClientStatus reply produced. The Done button and
	 * updateDHCPList remove that many groups and spacer rows by tag.
	 */
	private int mPreviousClientNum;
	private AlertDialog mMacFilterDialog;

	private TableRow mListEmptyTableRow;
	private AlertDialog mEmptyListDialog;
	private String mRadioId;
	/**
	 * Number of children mTableAcl holds when it has no ACL entries. When the child count falls
	 * back to this value, the "list empty" row is shown again.
	 */
	private static final int TABLE_ACL_FIXED_ROWS = 8;
	private AlertDialog mEmptyListDialog2;

	/**
	 * Builds the whole screen. It inflates the layout, wires the buttons and dialogs, and creates
	 * every reply Handler before initialize() runs, so each handler exists before any request that
	 * uses it is sent.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		mFragmentView = inflater.inflate(R.layout.fragment_expert_acl_wifi_screen,
				container, false);

		// get radioId:
		mRadioId = getArguments().getString("RadioID");
		// The daemon address that every HttpHandlerThread in this class is sent to.
		mHost = NetworkInfoFinder.getDaemonAddress(getActivity());

		TextView aclWifiTitle = (TextView) mFragmentView
		.findViewById(R.id.acl_wifi_title);
		aclWifiTitle.setText(mRadioId + " "
				+ mResources.getString(R.string.acl_settings_wifi));

		TextView aclWifiTitle2 = (TextView) mFragmentView
		.findViewById(R.id.acl_wifi_title2);
		aclWifiTitle2.setText(mRadioId + " "
				+ mResources.getString(R.string.acl_wifi));
		
		

		this.mNewMacAddressField = (EditText) mFragmentView
				.findViewById(R.id.new_mac_address);

		mNewMacAddressField = (EditText) mFragmentView
				.findViewById(R.id.new_mac_address);
		mMacFilterField = (Switch) mFragmentView
				.findViewById(R.id.mac_filter_switch);
		mTableAdd = (TableLayout) mFragmentView.findViewById(R.id.table_add);
		mTableAcl = (TableLayout) mFragmentView.findViewById(R.id.table_acl);

		mListEmptyTableRow = (TableRow) mFragmentView
				.findViewById(R.id.list_empty);

		// bottom bar
		final RelativeLayout relLayout = (RelativeLayout) mFragmentView
				.findViewById(R.id.bottomBar);
		relLayout.setVisibility(View.VISIBLE);

		mProgressBar = (ProgressBar) mFragmentView
				.findViewById(R.id.progressBar);
		mProgressBar.setProgress(0);
		mProgressBar.setMax(1000);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.VISIBLE);

		mBackButton = (Button) mFragmentView.findViewById(R.id.backButton);
		// Asks the fragment at pager position 5, cast to ExpertFirewallSelectionScreen, to show
		// its list again.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewPager mViewPager = (ViewPager) getActivity()
						.findViewById(R.id.pager);
				ExpertModeScreen.AppSectionsPagerAdapter mAppSectionsPagerAdapter = (ExpertModeScreen.AppSectionsPagerAdapter) mViewPager
						.getAdapter();
				ExpertFirewallSelectionScreen fragment = (ExpertFirewallSelectionScreen) mAppSectionsPagerAdapter
						.getFragment(5);
				fragment.showList();
			}
		});

		// create alert_add dialog for mac filter
		mMacFilterDialog = new AlertDialog.Builder(getActivity()).create();
		mMacFilterDialog.setTitle(mResources.getString(R.string.confirm_changes));
		// On Yes, the chosen filter state is sent as the string "true" or "false" with the radio
		// id, and the blocking save dialog starts. mSetAclHandler receives the reply.
		mMacFilterDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mResources.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mEasyTracker.send(MapBuilder.createEvent(
								"button",
								(mMacFilterSwitchStatus) ? "acl_enabled"
										: "acl_disabled", "", null).build());

						HashMap<String, String> requestArgs = new HashMap<String, String>();
						requestArgs.put("RadioID", mRadioId);
						requestArgs.put("EnabledMacFilter", ""
								+ mMacFilterSwitchStatus);
						new HttpHandlerThread(mHost, "SetAccessControlList",
								requestArgs, mSetAclHandler).start();
						startSaveDialog();
					}
				});
		mMacFilterDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				mResources.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On No, the switch is put back to the opposite of the state that was just
						// requested, which is the state it had before.
						mMacFilterField.setChecked(!mMacFilterSwitchStatus);
					}
				});
		mMacFilterDialog.setCanceledOnTouchOutside(false);
		mMacFilterDialog.setCancelable(false);
		// The switch ignores taps until mGetAclHandler has loaded the current ACL and calls
		// setClickable(true).
		mMacFilterField.setClickable(false);
		mMacFilterField
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// This guard matters because mGetAclHandler calls setChecked before it
						// sets mLoadingCompleted. That first change only syncs the switch with the
						// daemon and opens no confirm dialog.
						if (mLoadingCompleted) {

							mMacFilterSwitchStatus = isChecked;

							// A visible "list empty" row means the ACL has no entries. Turning the
							// filter on in that state shows a warning instead and turns the switch
							// back off.
							if (mMacFilterSwitchStatus == true
									&& mListEmptyTableRow.getVisibility() == View.VISIBLE) {
								Utils.showDialog(getActivity(),
										mEmptyListDialog);
								mMacFilterSwitchStatus = false;
								mMacFilterField.setChecked(false);
							} else {
								Utils.showDialog(getActivity(), mMacFilterDialog);
							}
						}

					}
				});

		// create alert_add dialog on table empty
		mEmptyListDialog = new AlertDialog.Builder(getActivity()).create();
		mEmptyListDialog.setTitle(mResources.getString(R.string.be_careful));
		mEmptyListDialog.setMessage(mResources.getString(R.string.acl_alert));
		mEmptyListDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mResources.getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		mEmptyListDialog.setCanceledOnTouchOutside(false);
		mEmptyListDialog.setCancelable(false);

		// create alert_add dialog on applying acl filter on empty acl list ...
		mEmptyListDialog2 = new AlertDialog.Builder(getActivity()).create();
		mEmptyListDialog2.setTitle(mResources.getString(R.string.be_careful));
		mEmptyListDialog2.setMessage(mResources.getString(R.string.acl_alert2));
		mEmptyListDialog2.setButton(DialogInterface.BUTTON_POSITIVE,
				mResources.getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		mEmptyListDialog2.setCanceledOnTouchOutside(false);
		mEmptyListDialog2.setCancelable(false);

		mAddButton = (Button) mFragmentView.findViewById(R.id.add_button);

		// The add action runs on ACTION_UP. ACTION_DOWN only changes the button text to azure and
		// bold, to show it is pressed.
		mAddButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					mAddButton.setTextColor(mResources
							.getColor(R.color.azure));
					mAddButton.setTypeface(null, Typeface.BOLD);
				} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
					mAddButton.setTypeface(null, Typeface.NORMAL);
					mAddButton.setTextColor(mResources
							.getColor(R.color.black));

					final String new_mac_address_str = mNewMacAddressField
							.getEditableText().toString();

					// The MAC is checked twice against the ACL. The tag lookup matches only the
					// exact string, while isMACInACLTable compares every mTableAcl child tag
					// without regard to case.
					if (ValidatorUtility.isValidMacAddress(new_mac_address_str)) {
						// ACL rows are tagged with their MAC, so a tag lookup finds an existing
						// entry, in any letter case.
						if (mFragmentView
								.findViewWithTag(new_mac_address_str) != null
								|| isMACInACLTable(new_mac_address_str)) {
							Utils.showMessageShort(getActivity(),
									mResources
											.getString(R.string.mac_already_in_acl));
						} else {
							// The comment typed here is capped at 16 characters. shrinkComment
							// keeps the hint within the same length, so a hint used as the comment
							// is also at most 16.
							final EditText input = new EditText(getActivity());
							input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									16) });
							input.setHint(mResources
									.getString(R.string.no_reason));
							input.addTextChangedListener(ValidatorUtility
									.getLengthValidator(getActivity(),
											16));
							// When the typed MAC matches a listed DHCP client, its tag such as
							// "dhcp_client_2" is kept so the client's group can be marked as
							// selected. Its hostname also becomes the suggested comment.
							final String clientId = isMACInDHCPList(new_mac_address_str);
							final Boolean isMACInDHCPListFlag = clientId != null;
							String s = (isMACInDHCPListFlag == true) ? getDHCPClientHostname(clientId)
									: mResources
											.getString(R.string.no_reason);
							// This second setHint replaces the first. It shows either the
							// shortened DHCP hostname or the "no reason" text.
							input.setHint(shrinkComment(s));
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

													Context ctx = getActivity();

													// getActivity() can be null once the fragment is
													// detached. In that case the dialog closes without
													// adding anything.
													if (ctx != null) {

														if (isMACInDHCPListFlag == true) {
															setDHCPClientClicked(clientId);
														}

														String s;
														// An empty field means the user accepted the hint.
														// For example, for a DHCP host "printer", the stored
														// comment is "printer".
														if (input
																.getEditableText()
																.toString()
																.equalsIgnoreCase(
																		"")) {
															s = input
																	.getHint()
																	.toString();
														} else {
															s = input
																	.getEditableText()
																	.toString();
														}
														TableRow newRow = createACLRow(
																ctx,
																new_mac_address_str,
																s);

														// The first entry added to an empty list hides the
														// "list empty" placeholder row.
														if (mListEmptyTableRow
																.getVisibility() == View.VISIBLE) {
															mListEmptyTableRow
																	.setVisibility(View.GONE);
														}
														mTableAcl
																.addView(newRow);
														mTableAcl
																.requestFocus();
														mNewMacAddressField
																.getEditableText()
																.clear();

														// The new row is already in the table when the
														// request is sent. If the reply is missing or
														// contains "ERROR", mAddAclHandler calls undoAdding
														// to remove it.
														addClientQuery(
																new_mac_address_str,
																s);
														mEasyTracker
																.send(MapBuilder
																		.createEvent(
																				"button",
																				"add_cient_completed",
																				"via manual input",
																				null)
																		.build());
														FontUtils.setRobotoFont(
																ctx,
																mFragmentView);
													}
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
						Utils.showMessageShort(
								getActivity(),
								mResources
										.getString(R.string.mac_invalid));
					}
				}
				// Returning false leaves the touch event unconsumed, so the button still gets its
				// normal pressed handling.
				return false;
			}
		});

		mModeButton = (Button) mFragmentView.findViewById(R.id.modeButton);
		mModeButton.setText(mResources.getString(R.string.button_dummy_mode));
		mModeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEasyTracker.send(MapBuilder.createEvent("button",
						"basic_mode_clicked", "", null).build());
				// Leaves expert mode by starting HomeScreen and finishing the hosting activity.
				Intent intent = new Intent(getActivity(), HomeScreen.class);
				startActivity(intent);
				getActivity().finish();
			}
		});

		mRefreshButton = (Button) mFragmentView.findViewById(R.id.refreshButton);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEasyTracker.send(MapBuilder.createEvent("button", "refresh",
						"EM:" + LOG_PREFIX, null).build());
				// Refresh is only reachable while the DHCP list is shown. It swaps to the progress
				// bar until mGetClientStatusHandler answers.
				mRefreshButton.setPressed(true);
				mRefreshButton.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				refresh();
			}
		});

		mAddClientButton = (Button) mFragmentView
				.findViewById(R.id.addClientButton);
		mAddClientButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The add and back buttons stay hidden during the request. If the reply fails,
				// mGetClientStatusHandler shows them again.
				mAddClientButton.setVisibility(View.GONE);
				mBackButton.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				mEasyTracker.send(MapBuilder.createEvent("button",
						"add_cient_start", "", null).build());
				new HttpHandlerThread(mHost, "GetClientStatus", null,
						mGetClientStatusHandler).start();
			}
		});

		mDoneButton = (Button) mFragmentView.findViewById(R.id.doneButton);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mRefreshButton.setVisibility(View.GONE);
				mAddClientButton.setVisibility(View.VISIBLE);
				mBackButton.setVisibility(View.VISIBLE);
				mDoneButton.setVisibility(View.GONE);
				mTableAdd.setVisibility(View.GONE);

				// Removes the groups and spacer rows by the indices used in updateDHCPList.
				// mTableAdd is then empty for the next GetClientStatus request.
				for (int i = 0; i < mPreviousClientNum; i++) {
					mTableAdd.removeView(mFragmentView
							.findViewWithTag("dhcp_client_" + i));
					mTableAdd.removeView(mFragmentView
							.findViewWithTag("SPACE_dhcp_client_" + i));
				}

			}
		});

		mSaveOkWithExitDialog = AlertDialogFactory
				.getInstanceOf_alertSaveOKWithExit(getActivity());

		// Receives the "total" reported by mProgressThread and forwards it to the save dialog. At
		// 70 and 120 the dialog message changes. At 125 the thread is marked done, the dialog
		// closes and the save-confirmation dialog appears.
		mProgressThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int total = msg.getData().getInt("total");

				if (mSaveDialog != null) {
					mSaveDialog.setProgress(total);
				}

				if (total == 70) {
					if (mSaveDialog != null) {
						mSaveDialog.setMessage(mResources
								.getString(R.string.progress_dialog_please_wait));
					}
				}
				if (total == 120) {
					if (mSaveDialog != null) {
						mSaveDialog.setMessage(mResources
								.getString(R.string.progress_dialog_last_msg));
					}
				}
				if (total == 125) {

					mProgressThread.setState(ProgressThread.DONE);

					stopSaveDialog();
					Utils.showDialog(getActivity(), mSaveOkWithExitDialog);

				}
			}
		};

		// Shows the DHCP table before parsing the reply. On failure it restores the buttons for
		// the state it came from: Refresh if the list was already open (Done visible), otherwise
		// Add client and Back.
		mGetClientStatusHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mTableAdd.setVisibility(View.VISIBLE);
				FontUtils.setRobotoFont(getActivity(), mFragmentView);

				JSONObject json = extractJSON("getClientStatusHandler",
						"GetClientStatusResult", msg);
				if (json != null) {
					updateDHCPList(json);
				} else {
					mProgressBar.setVisibility(View.GONE);
					if (mDoneButton.getVisibility() == View.VISIBLE) {
						mRefreshButton.setVisibility(View.VISIBLE);
					} else {
						mAddClientButton.setVisibility(View.VISIBLE);
						mBackButton.setVisibility(View.VISIBLE);
					}
				}

			}
		};

		// Loads the current ACL. It sets the switch, appends one row per ClientList entry and
		// reveals the action buttons. It then marks loading complete and makes the switch
		// clickable. A null reply or a detached activity leaves the progress bar showing. A JSON
		// error is only logged, and the switch stays locked.
		mGetAclHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject json = extractJSON("getACLHandler",
						"GetAccessControlListResult", msg);
				Context ctx = getActivity();
				if (json != null && ctx != null) {
					try {

						// This must come before mLoadingCompleted is set to true. Otherwise the
						// listener would treat syncing the switch with the daemon as a user
						// change.
						mMacFilterField.setChecked(json
								.getBoolean("EnabledMacFilter"));

						JSONArray clientList = json.getJSONArray("ClientList");
						int clientListLength = clientList.length();

						// The placeholder row is hidden only when entries exist. For an empty list
						// it stays as the layout left it.
						if (clientListLength > 0) {
							mListEmptyTableRow.setVisibility(View.GONE);
						}
						for (int i = 0; i < clientListLength; i++) {
							JSONObject client = clientList.getJSONObject(i);

							TableRow newClient = createACLRow(ctx,
									client.getString("MacAddress"),
									client.getString("Comment"));

							mTableAcl.addView(newClient);
						}
						mProgressBar.setVisibility(View.GONE);
						mAddClientButton.setVisibility(View.VISIBLE);
						mBackButton.setVisibility(View.VISIBLE);
						mLoadingCompleted = true;
						mMacFilterField.setClickable(true);

						FontUtils.setRobotoFont(ctx, mFragmentView);

					} catch (Exception e) {
						Log.e(e);
					}
				}

			}
		};

		// The reply to a filter change is only passed to extractJSON. It never alters the screen
		// or the switch.
		mSetAclHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				extractJSON("setACLHandler", "SetAccessControlListResult", msg);

			}
		};

		// Rolls back the optimistic add made in the confirm dialogs when the reply is missing or
		// its "AddAccessControlListResult" text contains "ERROR". A result with no such key is
		// only logged, and the row stays.
		mAddAclHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				final JSONObject json = extractJSON("addACLHandler",
						"AddAccessControlListResult", msg);

				if (json == null) {
					undoAdding();
				} else {
					try {
						final String addAccessRes = json
								.getString("AddAccessControlListResult");
						if (addAccessRes.contains("ERROR")) {
							undoAdding();
						}
					} catch (Exception e) {
						Log.e(e);
					}

				}
			}
		};

		// As with setting the filter, a delete reply is only passed to extractJSON, and the row
		// removed earlier is never put back.
		mDeleteAclHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				extractJSON("deleteACLHandler",
						"DeleteAccessControlListResult", msg);
			}
		};

		this.mPreviousClientNum = 0;
		// This first ProgressThread is created here but not started. Its handler only hides the
		// progress bar. startSaveDialog replaces it with a thread that reports to
		// mProgressThreadHandler.
		this.mProgressThread = new ProgressThread(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				mProgressBar.setVisibility(View.GONE);
				mProgressThread.setState(ProgressThread.DONE);
			}
		});

		super.prepare(LOG_PREFIX, 1);

		initialize();

		FontUtils.setRobotoFont(getActivity(), mFragmentView);

		return mFragmentView;
	};

	/**
	 * Replaces the DHCP groups with the ones in the reply's "ClientStatuses" array. Each client
	 * becomes a group followed by a blank spacer row, and a client already in the ACL is drawn as
	 * selected. It then switches to the Done/Refresh button set. Any exception is logged, and the
	 * progress bar stays visible.
	 */
	protected void updateDHCPList(JSONObject json) {
		try {

			final Activity myActivity = getActivity();

			// Old groups are removed first, using the previous count. createClientGroup would
			// otherwise find the old group by its tag and return it unchanged.
			for (int i = 0; i < this.mPreviousClientNum; i++) {
				mTableAdd.removeView(mFragmentView.findViewWithTag("dhcp_client_"
						+ i));
				mTableAdd.removeView(mFragmentView.findViewWithTag("SPACE_dhcp_client_"
						+ i));
			}

			JSONArray clientStatuses = json.getJSONArray("ClientStatuses");
			// Stored before the loop so that Done and the next refresh remove exactly the groups
			// added here.
			this.mPreviousClientNum = clientStatuses.length();

			for (int i = 0; i < clientStatuses.length(); i++) {

				final int clientId = i;
				JSONObject client = clientStatuses.getJSONObject(clientId);
				TableLayout newClient = createClientGroup(clientId, client,
						myActivity);

				mTableAdd.addView(newClient);

				// The match uses the exact MAC string as the ACL row tag, so letter case must
				// agree for the group to be marked.
				if (isMACInACLList(client)) {
					setDHCPClientClicked("dhcp_client_" + clientId);
				}

				TextView space = new TextView(myActivity);
				TableRow blankRow = new TableRow(myActivity);

				// The spacer row follows each group. getDHCPClientNum depends on this, because it
				// reads the second-to-last child of mTableAdd as the last group.
				blankRow.setId(clientId);
				blankRow.addView(space);

				blankRow.setTag("SPACE_dhcp_client_" + clientId);
				mTableAdd.addView(blankRow);
			}

			// Reached only when every client parsed. Done, Refresh and the progress bar now follow
			// the open list.
			mProgressBar.setVisibility(View.GONE);
			mDoneButton.setVisibility(View.VISIBLE);
			mAddClientButton.setVisibility(View.GONE);
			mBackButton.setVisibility(View.GONE);
			mRefreshButton.setVisibility(View.VISIBLE);

			FontUtils.setRobotoFont(getActivity(), mFragmentView);

		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Shows the blocking progress dialog of type ACL_WIFI and starts a new ProgressThread that
	 * drives it through mProgressThreadHandler.
	 */
	private void startSaveDialog() {

		Bundle b = new Bundle();
		b.putInt(ProgressDialogFragmentBlocking.BUNDLE_TYPE, ProgressDialogFragmentBlocking.TYPE_ACL_WIFI);
		mSaveDialog = new ProgressDialogFragmentBlocking();
		mSaveDialog.setArguments(b);

		// When the activity is finishing, the dialog fragment is not shown. The progress thread is
		// still started.
		final boolean dialogCannotBeCreatedDueToOrientationChange = getActivity()
				.isFinishing();
		if (!dialogCannotBeCreatedDueToOrientationChange) {
			mSaveDialog.show(getFragmentManager(), "fragment_edit_name");
		}

		mProgressThread = new ProgressThread(mProgressThreadHandler);
		mProgressThread.start();
	}

	/**
	 * Closes the save dialog only if its Dialog is actually showing, then marks the current
	 * progress thread as done. Each step is skipped when its object is null.
	 */
	@Override
	protected void stopSaveDialog() {
		if (mSaveDialog != null) {
			Dialog d = mSaveDialog.getDialog();
			if (d != null && d.isShowing()) {
				mSaveDialog.dismiss();
			}
		}
		if (mProgressThread != null) {
			mProgressThread.setState(ProgressThread.DONE);
		}
	}

	/**
	 * Resets the inherited query counter before fetching the DHCP client list again.
	 */
	private void refresh() {
		mCountOfConcludedQueries = 0;
		new HttpHandlerThread(mHost, "GetClientStatus", null,
				mGetClientStatusHandler).start();
	}

	/**
	 * Returns the group tagged "dhcp_client_<clientId>", building it if absent. It has four
	 * label/value rows in a fixed order: hostname, IP, MAC, expiration. getDHCPClientHostname
	 * reads row 0 and getDHCPClientMAC and isMACInDHCPList read row 2, always cell 1. Changing the
	 * row order breaks all three.
	 */
	private TableLayout createClientGroup(final int clientId,
			JSONObject client, final Activity myActivity) throws JSONException {

		final String dhcpClientId = "dhcp_client_" + clientId;

		TableLayout existingTableLayout = (TableLayout) mFragmentView
				.findViewWithTag(dhcpClientId);
		if (existingTableLayout == null) {

			final TableLayout newTableLayout = new TableLayout(myActivity);

			newTableLayout.setTag(dhcpClientId);

			TextView Hostname = new TextView(myActivity);
			Hostname.setText(R.string.hostname);
			Hostname.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			final TextView ClientHostname = new TextView(myActivity);
			ClientHostname.setText(client.getString("Hostname"));
			ClientHostname.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TableRow newRow = new TableRow(myActivity);
			newRow.addView(Hostname);
			newRow.addView(ClientHostname);
			newTableLayout.addView(newRow);

			TextView IPAddress = new TextView(myActivity);
			IPAddress.setText(R.string.ip_address);
			IPAddress.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			final TextView ClientIPAddress = new TextView(myActivity);
			ClientIPAddress.setText(client.getString("IPAddress"));
			ClientIPAddress.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TableRow newRow2 = new TableRow(myActivity);
			newRow2.addView(IPAddress);
			newRow2.addView(ClientIPAddress);
			newTableLayout.addView(newRow2);

			TextView MACAddress = new TextView(myActivity);
			MACAddress.setText(R.string.mac_address);
			MACAddress.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			final TextView ClientMacAddress = new TextView(myActivity);
			ClientMacAddress.setText(client.getString("MacAddress"));
			// Only the MAC value is selectable, so the user can copy it into the manual field.
			ClientMacAddress.setTextIsSelectable(true);
			ClientMacAddress.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TableRow newRow3 = new TableRow(myActivity);
			newRow3.addView(MACAddress);
			newRow3.addView(ClientMacAddress);
			newTableLayout.addView(newRow3);

			TextView ExpirationTime = new TextView(myActivity);
			ExpirationTime.setText(R.string.expiration_time);
			ExpirationTime.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			final TextView ClientExpirationTime = new TextView(myActivity);
			ClientExpirationTime
					.setText(client.getString("ExpirationTime"));
			ClientExpirationTime.setTextSize(mResources
					.getDimension(R.dimen.text_view_text_size));
			TableRow newRow4 = new TableRow(myActivity);
			newRow4.addView(ExpirationTime);
			newRow4.addView(ClientExpirationTime);
			newTableLayout.addView(newRow4);

			// Tapping a group toggles its ACL membership. At alpha 1.0 the client is not in the
			// ACL, so a comment dialog adds it. Any other alpha means it is selected, so a confirm
			// dialog removes it.
			newTableLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					final String mac = getDHCPClientMAC(dhcpClientId);
					final String hostname = getDHCPClientHostname(dhcpClientId);

					if (newTableLayout.getAlpha() == 1.0f) {

						// An ACL row with exactly this MAC string as its tag already exists, so
						// the client is not added twice.
						if (mFragmentView.findViewWithTag(mac) != null) {
							Utils.showMessageShort(
									getActivity(),
									mResources
											.getString(R.string.mac_already_in_acl));
						} else {
							final EditText input = new EditText(getActivity());
							input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									16) });
							input.setHint(shrinkComment(hostname));
							input.addTextChangedListener(ValidatorUtility
									.getLengthValidator(getActivity(),
											16));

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

													Context ctx = getActivity();

													if (ctx != null) {
														String s;
														if (input
																.getEditableText()
																.toString()
																.equalsIgnoreCase(
																		"")) {
															s = input
																	.getHint()
																	.toString();
														} else {
															s = input
																	.getEditableText()
																	.toString();
														}

														// The group is marked first so that undoAdding can
														// find and unselect it if the add request fails.
														setDHCPClientClicked(dhcpClientId);

														TableRow newRow = createACLRow(
																ctx, mac, s);

														if (mListEmptyTableRow
																.getVisibility() == View.VISIBLE) {
															mListEmptyTableRow
																	.setVisibility(View.GONE);
														}

														mTableAcl.addView(newRow);
														mTableAcl
																.requestFocus();
														mNewMacAddressField
																.getEditableText()
																.clear();

														addClientQuery(mac, s);

														mEasyTracker
																.send(MapBuilder
																		.createEvent(
																				"button",
																				"add_cient_completed",
																				"via dhcp",
																				null)
																		.build());
														FontUtils.setRobotoFont(
																ctx,
																mFragmentView);
													}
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
					} else {// clicked client is selected

						// The removal path updates the table at once and sends
						// DeleteAccessControlList. No rollback happens when that request fails.
						new AlertDialog.Builder(getActivity())
								.setTitle(
										mResources
												.getString(R.string.alert))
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

												setDHCPClientUnclicked(dhcpClientId);
												mTableAcl
														.removeView(mFragmentView
																.findViewWithTag(mac));
												// After removal, a child count equal to the fixed
												// layout rows means the ACL is empty.
												if (mTableAcl.getChildCount() == TABLE_ACL_FIXED_ROWS) {
													mListEmptyTableRow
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
			existingTableLayout = newTableLayout;
		}
		return existingTableLayout;
	}

	/**
	 * Shortens text longer than 16 characters to its first 13 plus "...", giving exactly 16. For
	 * example, "living-room-laptop" (18) becomes "living-room-l...", while a 16-character name is
	 * kept whole.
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

	// returns the clientId if find the MAC in dhcpList
	private boolean isMACInACLTable(String mac) {
		// Scans every direct child of mTableAcl and compares its String tag to the MAC without
		// regard to case. Only ACL rows carry MAC tags, so a match means the MAC is already
		// listed.
		for (int i = 0; i < mTableAcl.getChildCount(); i++) {
			Object tag = mTableAcl.getChildAt(i).getTag();
			if (tag instanceof String && ((String) tag).equalsIgnoreCase(mac)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the tag of the first DHCP group whose MAC matches, ignoring case, or null.
	 * getDHCPClientNum gives 0 unless the DHCP list is open, so a closed list always yields null.
	 */
	private String isMACInDHCPList(String mac) {
		int totClients = getDHCPClientNum();

		for (int id = 0; id < totClients; id++) {

			// Reads the value cell of row 2 of the group, which holds the MAC set in
			// createClientGroup.
			String dhcp_client_mac = ((TextView) ((TableRow) ((TableLayout) mFragmentView
					.findViewWithTag("dhcp_client_" + id)).getChildAt(2))
					.getChildAt(1)).getText().toString();

			if (dhcp_client_mac.equalsIgnoreCase(mac)) {
				Log.d(LOG_PREFIX + mac + " also in dhcp list (" + dhcp_client_mac
						+ ")!");
				return "dhcp_client_" + id;
			}
		}

		return null;
	}

	// returns true if find the MAC in aclList
	private boolean isMACInACLList(JSONObject client) {
		// True when any view carries this client's MAC as its tag, with an exact string match. A
		// missing "MacAddress" key is logged and counts as not found.
		TableRow clientTableLayout = null;
		try {
			final String mac = client.getString("MacAddress");
			clientTableLayout = (TableRow) mFragmentView.findViewWithTag(mac);
		} catch (Exception e) {
			Log.e(e);
		}
		return (clientTableLayout != null);
	}

	/**
	 * Derives the client count from the tag of the second-to-last child of mTableAdd, the last
	 * group before its spacer. For example, a last group tagged "dhcp_client_4" gives 5. The
	 * result is 0 while the Add client button shows, or when that child is not a client group.
	 */
	private int getDHCPClientNum() {
		int i;
		View lastChild = mTableAdd.getChildAt(mTableAdd.getChildCount() - 2);
		if (mAddClientButton.getVisibility() == View.GONE
				&& lastChild instanceof TableLayout
				&& String.valueOf(lastChild.getTag()).startsWith("dhcp_client_")) {
			TableLayout lastClient = (TableLayout) lastChild;
			String lastClientTag = lastClient.getTag().toString();
			int totClients = Integer.parseInt(lastClientTag
					.substring("dhcp_client_".length()));
			i = totClients + 1;
		} else {
			i = 0;
		}

		return i;
	}

	/**
	 * Reads row 2, cell 1 of the tagged group, the MAC value.
	 */
	private String getDHCPClientMAC(String clientId) {
		return ((TextView) ((TableRow) ((TableLayout) mFragmentView
				.findViewWithTag(clientId)).getChildAt(2)).getChildAt(1))
				.getText().toString();
	}

	/**
	 * Reads row 0, cell 1 of the tagged group, the hostname value.
	 */
	private String getDHCPClientHostname(String clientId) {
		return ((TextView) ((TableRow) ((TableLayout) mFragmentView
				.findViewWithTag(clientId)).getChildAt(0)).getChildAt(1))
				.getText().toString();
	}

	/**
	 * The alpha of 0.5 is the selection state that the group's click listener checks, not only its
	 * appearance.
	 */
	private void setDHCPClientClicked(String clientId) {
		TableLayout clientTableLayout = (TableLayout) mFragmentView
				.findViewWithTag(clientId);
		clientTableLayout.setBackground(mResources
				.getDrawable(R.drawable.acl_selected_client));
		clientTableLayout.setAlpha(0.5f);
	}

	private void setDHCPClientUnclicked(String clientId) {

		// Does nothing for a null id, which isMACInDHCPList returns when the MAC is not listed. It
		// also does nothing while the add-client button is shown.
		boolean x = (clientId != null);
		boolean y = (mAddClientButton.getVisibility() == View.GONE);

		// Both checks run because of the non-short-circuit "&". Restoring alpha 1.0 makes the next
		// tap on the group offer to add it again.
		if (x & y) {
			TableLayout clientTableLayout = (TableLayout) mFragmentView
					.findViewWithTag(clientId);
			clientTableLayout.setBackgroundColor(mResources
					.getColor(R.color.white));
			clientTableLayout.setPadding(0, 0, 0, 0);
			clientTableLayout.setAlpha(1.0f);
		}
	}

	/**
	 * Builds one ACL entry: the selectable MAC, the comment and a remove button. The row is tagged
	 * with the MAC, which is the key that duplicate checks, DHCP matching and every removal use.
	 */
	private TableRow createACLRow(Context ctx, String mac, String comment) {

		TextView MACTextView = new TextView(ctx);
		MACTextView.setText(mac);
		MACTextView.setTextIsSelectable(true);
		MACTextView.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, 65));
		MACTextView.setTextSize(mResources
				.getDimension(R.dimen.text_view_text_size));

		TextView CommentTextView = new TextView(ctx);
		CommentTextView.setText(comment);
		CommentTextView.setTextSize(mResources
				.getDimension(R.dimen.text_view_text_size));

		Button remove_button = createRemoveButton(mac);

		TableRow newRow = new TableRow(ctx);
		// Tagging the row, not just its button, lets findViewWithTag(mac) return the row itself. A
		// parent's tag is checked before its children's.
		newRow.setTag(mac);
		newRow.addView(MACTextView);
		newRow.addView(CommentTextView);
		newRow.addView(remove_button);

		return newRow;
	}

	/**
	 * The button keeps the MAC in its tag and acts on ACTION_UP after confirmation. It removes the
	 * row, sends the delete request, unselects any matching DHCP group, and warns when the last
	 * entry goes while filtering is on.
	 */
	private Button createRemoveButton(final String mac) {
		final Button remove_button = new Button(getActivity());
		remove_button.setBackground(mResources
				.getDrawable(R.drawable.add_button));
		// Fixed width 50 and height 65, with a layout weight of 0.3 inside the row.
		remove_button.setLayoutParams(new TableRow.LayoutParams(50, 65, 0.3f));
		remove_button.setText("-");
		remove_button.setTextSize(mResources
				.getDimension(R.dimen.text_view_text_size));
		remove_button.setTag(mac);
		remove_button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					remove_button.setTextColor(mResources
							.getColor(R.color.azure));
					remove_button.setTypeface(null, Typeface.BOLD);
				} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
					remove_button.setTypeface(null, Typeface.NORMAL);
					remove_button.setTextColor(mResources
							.getColor(R.color.black));

					// The tag holds the same MAC captured in the field mac, and it is also the
					// row's tag used for removal below.
					final String row_tag = (String) remove_button.getTag();

					new AlertDialog.Builder(getActivity())
							.setTitle(mResources
									.getString(R.string.alert))
							.setMessage(
									mResources
											.getString(R.string.confirm_to_remove)
											+ " " + row_tag)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											mTableAcl.removeView(mFragmentView
													.findViewWithTag(row_tag));
											if (mTableAcl.getChildCount() == TABLE_ACL_FIXED_ROWS) {
												mListEmptyTableRow
														.setVisibility(View.VISIBLE);
											}
											removeClientQuery(mac);
											String dhcpClientId = isMACInDHCPList(mac);
											setDHCPClientUnclicked(dhcpClientId);

											// Filtering on an empty list is allowed only after a
											// warning. The filter is left on, and
											// mEmptyListDialog2 is shown.
											if (mTableAcl.getChildCount() == TABLE_ACL_FIXED_ROWS
													&& mMacFilterField
															.isChecked()) {
												Utils.showDialog(
														getActivity(),
														mEmptyListDialog2);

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

				return false;
			}
		});
		return remove_button;
	}

	/**
	 * Sends the new entry with its radio id and comment, and starts the save progress dialog. The
	 * inherited query counter is reset first.
	 */
	private void addClientQuery(String mac, String comment) {

		mCountOfConcludedQueries = 0;

		HashMap<String, String> requestArgs = new HashMap<String, String>();
		requestArgs.put("RadioID", mRadioId);
		requestArgs.put("MacAddress", mac);
		requestArgs.put("Comment", comment);

		new HttpHandlerThread(mHost, "AddAccessControlList", requestArgs,
				mAddAclHandler).start();

		startSaveDialog();
	}

	/**
	 * The delete request names the entry by "DeleteMacAddress" rather than "MacAddress". This key
	 * differs from the add request.
	 */
	private void removeClientQuery(String mac) {

		mCountOfConcludedQueries = 0;

		HashMap<String, String> requestArgs = new HashMap<String, String>();
		requestArgs.put("RadioID", mRadioId);
		requestArgs.put("DeleteMacAddress", mac);

		new HttpHandlerThread(mHost, "DeleteAccessControlList", requestArgs,
				mDeleteAclHandler).start();

		startSaveDialog();
	}

	/**
	 * Removes the last child of mTableAcl, assumed to be the row just appended by an add. It
	 * restores the empty placeholder if needed and unselects the DHCP group with that MAC.
	 */
	private void undoAdding() {
		// The MAC is read from the row's tag before removal. It is needed afterwards to find the
		// DHCP group.
		String mac = (String) mTableAcl.getChildAt(mTableAcl.getChildCount()-1).getTag();
		mTableAcl.removeViewAt(mTableAcl.getChildCount()-1);
		if (mTableAcl.getChildCount() == TABLE_ACL_FIXED_ROWS) {
			mListEmptyTableRow.setVisibility(View.VISIBLE);
		}
		setDHCPClientUnclicked(isMACInDHCPList(mac));

	}

	/**
	 * Left empty because the reply handlers update the views directly.
	 */
	@Override
	protected void updateUI() {
	}

	/**
	 * Initial load: requests this radio's ACL, and mGetAclHandler fills the table and enables the
	 * filter switch.
	 */
	@Override
	protected void startQueries() {

		HashMap<String, String> requestArgs = new HashMap<String, String>();
		requestArgs.put("RadioID", mRadioId);

		new HttpHandlerThread(mHost, "GetAccessControlList", requestArgs,
				mGetAclHandler).start();

	}

}
