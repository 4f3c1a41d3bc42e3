/*
 * Asks the device daemon for the 5 GHz radio settings and uses the answer to build a list of
 * access-control targets: wired and 2.4 GHz are always listed, and 5 GHz is added only when the
 * reply reports OK or REBOOT. Tapping an entry replaces the list in the child container with a
 * wired or Wi-Fi ACL screen, and the Wi-Fi screen gets a radio ID argument. Child fragment
 * transactions go through a pending queue. They are committed only while mCanAddFragments is set,
 * which onStart and onResume do before flushing the queue. extractJSON sorts each raw response
 * body into success, unsupported radio, device error, expired session or connection failure, and
 * shows a dialog for the failures.
 */
package com.belroria.ui.expert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.Config;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.ui.HomeScreen;
import com.belroria.ui.common.SafeStopFragment;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.FontUtils;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

public class ExpertFirewallSelectionScreen extends SafeStopFragment {
	private final String TAG = ExpertFirewallSelectionScreen.class
			.getSimpleName() + " -> ";
	/**
	 * Transactions waiting until commits are allowed; every read and write is synchronized on the
	 * list itself.
	 */
	private final LinkedList<FragmentTransaction> mPendingTransactions = new LinkedList<FragmentTransaction>();
	/**
	 * Cleared in onPause, so transactions that arrive while paused wait in the queue until onStart
	 * or onResume sets it again.
	 */
	protected boolean mCanAddFragments = false;
	private View mMyFragmentView;
	private Button mModeButton;
	/**
	 * Set by a list click to the detail screen now shown; showList picks the fragment manager by
	 * whether this is null.
	 */
	protected Fragment mDetailsFragment; // Fragment for details
	private AlertDialog mAlertDialogFailedWithRelogin;
	private String mHost;
	private Handler mGetWLan_5_GHZ;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlertDialogFailedWithRelogin = AlertDialogFactory
				.getInstanceOf_alertDialogFailedWithRelogin(getActivity());
		// Receives the GetWLanRadioSettings reply from the thread started in startQueries; the
		// body is read from the message bundle under RESPONSEBODY.
		mGetWLan_5_GHZ = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				JSONObject jstring = extractJSON("getWLan_5_GHZ",
						"GetWLanRadioSettingsResult",
						"GetWLanRadioSecurityResult", msg);
				String[] items;
				// extractJSON returns non-null only for an OK or REBOOT result, so
				// ERROR_BAD_RADIOID or any failure leaves just the two-entry list.
				if (jstring != null) {
					items = new String[] {
							mResources.getString(R.string.acl_wire),
							mResources.getString(R.string.acl_wifi_2_4),
							mResources.getString(R.string.acl_wifi_5) };
				} else {
					items = new String[] {
							mResources.getString(R.string.acl_wire),
							mResources.getString(R.string.acl_wifi_2_4) };
				}
				// prepareList returns null when detached; addChildFragment then queues nothing but
				// still flushes what is already pending.
				FirewallSelectionListFragment list = prepareList(items);
				addChildFragment(list);
			};
		};
			prepare(TAG, 1);
			initialize();
			mCanAddFragments = true;

	}

	@Override
	public void onStart() {
		super.onStart();
		mCanAddFragments = true;
		processPendingTransactions();

	}

	@Override
	public void onPause() {
		super.onPause();
		mCanAddFragments = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		mCanAddFragments = true;
		processPendingTransactions();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending transactions are dropped, not replayed on the next start, so a list that was
		// queued while paused is lost once the fragment stops.
		synchronized (mPendingTransactions) {
			mPendingTransactions.clear();
		}
	}

	protected void addChildFragment(Fragment fragment) {
		FragmentTransaction transaction = null;
		// A null fragment gives a null transaction, which addChildFragmentTransaction skips before
		// it flushes the queue.
		if (fragment != null) {
			transaction = getChildFragmentManager().beginTransaction()
					.add(R.id.container, fragment);
		}
		addChildFragmentTransaction(transaction);
	}

	protected void addChildFragmentTransaction(FragmentTransaction transaction) {
		if (transaction != null) {
			synchronized (mPendingTransactions) {
				mPendingTransactions.add(transaction);
			}
		}
		processPendingTransactions();
	}

	/**
	 * Does nothing while the gate is closed; otherwise commits every queued transaction in order,
	 * and a commit that throws IllegalStateException is logged and dropped while the loop goes on.
	 */
	protected void processPendingTransactions() {
		if (mCanAddFragments) {
			synchronized (mPendingTransactions) {
				while (mPendingTransactions.size() > 0) {
					// Taking index 0 keeps FIFO order, so the list's add is committed before any
					// later replace.
					final FragmentTransaction ft = mPendingTransactions
							.remove(0);
					try {
						ft.commit();
					} catch (final IllegalStateException e) {
						Log.e(TAG, "Can't commit fragment transaction", e);
					}
				}
			}
		}
	}

	// Create the list for the firewall tab

	protected FirewallSelectionListFragment prepareList(final String[] ITEMS) {
		// The adapter needs the activity as context, so a detached fragment gets null instead of a
		// list.
		FirewallSelectionListFragment list;

		if (this.getActivity() == null) {
			list = null;
		} else {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this
					.getActivity(), android.R.layout.simple_list_item_1, ITEMS);
			
			list = new FirewallSelectionListFragment();

			list.setListAdapter(adapter);
	
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> l, View v, int position,
						long id) {
					
					// The event label is the tapped item's text; for example, position 1 sends the
					// 2.4 GHz string.
					mEasyTracker.send(MapBuilder
							.createEvent("button", ITEMS[position], "", null)
							.build());

					// Positions follow the items order: 0 wired, 1 2.4 GHz, 2 5 GHz, and position
					// 2 only exists in the three-item list.
					if (position == 0) {

						mDetailsFragment = new ExpertACLWireScreen();

					} else if (position == 1) {

						mDetailsFragment = new ExpertACLWiFiScreen();

						Bundle b = new Bundle();
						b.putString("RadioID", Config.RADIOID[0]); // Put 2.4 GHz
															// radioID as an
															// argument
						mDetailsFragment.setArguments(b);

					} else if (position == 2) {

						mDetailsFragment = new ExpertACLWiFiScreen();

						Bundle b = new Bundle();
						b.putString("RadioID", Config.RADIOID[1]); // Put 5 GHz radioID
															// as an argument
						mDetailsFragment.setArguments(b);

					}

					// Replaces the list with the detail screen in the same container; going
					// through the queue defers the commit while the fragment is paused.
					FragmentTransaction transaction = getChildFragmentManager()
							.beginTransaction().replace(R.id.container,
									mDetailsFragment);
					addChildFragmentTransaction(transaction);

				}
			});
		}

		return list;
	}

	
	
	/**
	 * If a detail screen was opened, the parent manager commits a new instance of this screen at
	 * once; otherwise a new instance is nested into this fragment's own container through the
	 * queue.
	 */
	protected void showList() {

		if (mDetailsFragment != null) {

			this.getFragmentManager()
					.beginTransaction()
					.replace(R.id.container, new ExpertFirewallSelectionScreen())
					.commit();
		} else {
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction().replace(R.id.container,
							new ExpertFirewallSelectionScreen());
			addChildFragmentTransaction(transaction);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMyFragmentView = inflater.inflate(
				R.layout.fragment_expert_firewall_selection_screen, container,
				false);

		mModeButton = (Button) mMyFragmentView
				.findViewById(R.id.modeButtonFirewall);
		mModeButton.setText(mResources.getString(R.string.button_dummy_mode));

		// Go to Basic Mode Home Page-------------------------------------------

		mModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mEasyTracker.send(MapBuilder.createEvent("button",
						"basic_mode_clicked", "", null).build());

				// Finishing the host activity after starting HomeScreen keeps Back from returning
				// to expert mode.
				Intent intent = new Intent(getActivity(), HomeScreen.class);
				startActivity(intent);
				getActivity().finish();

			}

		});

		// Set Roboto as font for the whole view
		FontUtils.setRobotoFont(getActivity(), mMyFragmentView);

		return mMyFragmentView;

	}

	/**
	 * Looks for resultString1 in the body first, then resultString2, and reads that key's value as
	 * the result. OK or REBOOT counts the query as concluded and returns the parsed object.
	 * ERROR_BAD_RADIOID counts it and returns null with no dialog. Any other ERROR stops the
	 * queries and shows a dialog.
	 */
	@Override
	protected JSONObject extractJSON(String handlerTAG, String resultString1,
			String resultString2, Message msg) {
		Log.i(TAG, handlerTAG);
		Bundle data = msg.getData();
		JSONObject jstring;
		try {
			String response = data.getString("RESPONSEBODY");
			if (response != null) {
				if (response.contains(resultString1)) {
					jstring = new JSONObject(response);
					String result = jstring.getString(resultString1);
					Log.e(TAG, handlerTAG + " received: " + result);
					// This must be checked before the generic ERROR test, because the string also
					// contains ERROR and would otherwise open the failure dialog.
					if (result.contains("ERROR_BAD_RADIOID")) {
						mCountOfConcludedQueries++;
						Log.i(TAG, TAG + ": " + mCountOfConcludedQueries + "/"
								+ mExpectedQueries);
						return null;
					}
					if (result.contains("ERROR")) {
						stopQueries();
						stopSaveDialog();
						Log.v(TAG, handlerTAG + " " + result);
						// The prefix depends on whether handlerTAG contains "get"; for example,
						// getWLan_5_GHZ produces the reading-error text followed by the result.
						getAlertDialogFailed().setMessage(
								(handlerTAG.contains("get") ? mResources
										.getString(R.string.error_reading)
										: mResources
												.getString(R.string.error_saving))
										+ result);
						Utils.showDialog(getActivity(), getAlertDialogFailed());
					} else if (result.contains("OK")
							|| result.contains("REBOOT")) {
						mCountOfConcludedQueries++;
						Log.i(TAG, TAG + ": " + mCountOfConcludedQueries + "/"
								+ mExpectedQueries);
						return jstring;
					} else {
						// A result that is neither ERROR, OK nor REBOOT is only logged; the query
						// is not counted and null is returned.
						Log.e(TAG, handlerTAG
								+ " wrong api implementation :" + result);
					}
				} else if (response.contains(resultString2)) {
					jstring = new JSONObject(response);
					String result = jstring.getString(resultString2);
					Log.e(TAG, handlerTAG + " received: " + result);
					if (result.contains("ERROR_BAD_RADIOID")) {
						mCountOfConcludedQueries++;
						Log.i(TAG, TAG + ": " + mCountOfConcludedQueries + "/"
								+ mExpectedQueries);
						return null;
					}
					if (result.contains("ERROR")) {
						stopQueries();
						stopSaveDialog();
						Log.v(TAG, handlerTAG + " " + result);
						getAlertDialogFailed().setMessage(
								(handlerTAG.contains("get") ? mResources
										.getString(R.string.error_reading)
										: mResources
												.getString(R.string.error_saving))
										+ result);
						Utils.showDialog(getActivity(), getAlertDialogFailed());
					} else if (result.contains("OK")
							|| result.contains("REBOOT")) {
						mCountOfConcludedQueries++;
						Log.i(TAG, TAG + ": " + mCountOfConcludedQueries + "/"
								+ mExpectedQueries);
						return jstring;
					} else {
						Log.e(TAG, handlerTAG
								+ " wrong api implementation :" + result);
					}
				} else if (response.contains("LoginResult")
						&& response.contains("ERROR")) {
					// A LoginResult carrying ERROR is treated as an expired session; the relogin
					// dialog is shown directly, not through Utils.showDialog.
					stopQueries();
					stopSaveDialog();
					Log.e(TAG, handlerTAG + " session expired " + response);
					mAlertDialogFailedWithRelogin.setMessage(mResources
							.getString(R.string.session_expired));
					mAlertDialogFailedWithRelogin.show();
				} else if (response.contains("closed by peer")) {
					stopQueries();
					stopSaveDialog();
					Log.e(TAG, handlerTAG + "  received: " + response);
					getAlertDialogFailedWithExit().setMessage(
							mResources.getString(R.string.refresh_wifi));
					Utils.showDialog(getActivity(),
							getAlertDialogFailedWithExit());
				} else if (response.contains("refused")
						|| response.contains("timed out")) {
					stopQueries();
					stopSaveDialog();
					Log.e(TAG, handlerTAG + "  received: " + response);
					getAlertDialogFailedWithExit().setMessage(
							mResources.getString(R.string.reconnect_later));
					Utils.showDialog(getActivity(),
							getAlertDialogFailedWithExit());
				} else {
					stopQueries();
					stopSaveDialog();
					Log.e(TAG, "\n++++++++++++++++++++++++++++++++++++++++++++++++++"
							+ "\n++++++++++++++++++++++++++++++++++++++++++++++++++"
							+ "\n"	+ handlerTAG + " : message not recognized: "
							+ response
							+ "\n++++++++++++++++++++++++++++++++++++++++++++++++++"
							+ "\n++++++++++++++++++++++++++++++++++++++++++++++++++");
				}
			} else {
				// A missing body stops the queries but shows no dialog, only a log entry.
				stopQueries();
				stopSaveDialog();
				Log.e(TAG, "\n++++++++++++++++++++++++++++++++++++++++++++++++++"
						+ "\n++++++++++++++++++++++++++++++++++++++++++++++++++"
						+ handlerTAG + " : no response body " +
						"\n++++++++++++++++++++++++++++++++++++++++++++++++++"
						+ "\n++++++++++++++++++++++++++++++++++++++++++++++++++");
			}
		} catch (JSONException e) {
			Log.e(TAG, "Invalid data", e);
		}
		// Every path except an OK or REBOOT result ends here with null, including a JSONException
		// from parsing.
		return null;
	}

	@Override
	protected void startQueries() {
		// The daemon address lookup needs the activity, so no request is made while detached.
		if (this.getActivity() != null) {
			mHost = NetworkInfoFinder.getDaemonAddress(getActivity());
			HashMap<String, String> requestArgs_5_GHZ = new HashMap<String, String>();
			// Only the 5 GHz radio is queried; the reply alone decides whether the list gets a
			// third entry.
			requestArgs_5_GHZ.put("RadioID", "5GHZ");
			requestArgs_5_GHZ.put("SSIDID", "3");

			new HttpHandlerThread(mHost, "GetWLanRadioSettings",
					requestArgs_5_GHZ, mGetWLan_5_GHZ).start();
		}

	}

	@Override
	protected void stopSaveDialog() {

	}

	@Override
	protected void updateUI() {

	}

	/**
	 * Forwards list clicks to the listener set by prepareList; clicks are ignored until one is
	 * set.
	 */
	@SuppressLint("ValidFragment")
	public class FirewallSelectionListFragment extends ListFragment {

		// Listeners

		private AdapterView.OnItemClickListener listener;

		public void setOnItemClickListener(AdapterView.OnItemClickListener l) {

			listener = l;
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {

			if (listener != null)
				listener.onItemClick(l, v, position, id);
		}

	}

}
