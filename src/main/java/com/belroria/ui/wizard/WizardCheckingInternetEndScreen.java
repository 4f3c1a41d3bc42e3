/*
 * Applies a saved ISP configuration to the router and shows a progress bar while it waits to learn
 * whether the WAN link came up. saveConfiguration must be called first, because setUserVisibleHint
 * does nothing while mIspConfig is null. When the page becomes visible, a ProgressThread starts,
 * and either the VDSL task runs (followed by a WAN status read 10 s later) or the model-specific
 * setter runs (followed by a status read 30 s after a "Changes saved" reply). The status handler
 * sets mDoAccelerate and mIsConnected, which the progress handler reads: it speeds up the bar, and
 * at MAX it opens the completed page or shows the failure dialog.
 */
package com.belroria.ui.wizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belroria.Log;
import com.belroria.invocation.api.ApiAsyncTaskListener;
import com.belroria.invocation.m4700.WizardVdsl_m4700;
import com.belroria.invocation.m7600.WizardSetter_m7600;
import com.belroria.invocation.m7600.WizardWANStatusReader_m7600;
import com.belroria.invocation.noapi.WizardSetter;
import com.belroria.invocation.noapi.WizardWANStatusReader;
import com.belroria.ui.WizardScreen;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.model.IspConfig;
import com.belroria.utils.FontUtils;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

public class WizardCheckingInternetEndScreen extends Fragment {

	private ProgressBar mProgressBar;
	private ProgressThread mProgressThread;
	private AlertDialog mDialogFailed;
	/**
	 * The progress bar's maximum; reaching it ends the wait.
	 */
	private static final int MAX = 500;
	private Handler mProgressHandler;
	private boolean mDoAccelerate;
	private boolean mIsConnected;
	private Handler mWanStatusReaderHandler;
	private Handler mWizardSetterHandler;
	private boolean mSavedWithoutCredentials;
	private boolean mSavedWithCredentials;
	private String mCountry;
	private IspConfig mIspConfig;
	private String mUsername;
	private String mPassword;
	private boolean mIsWlm7600;

	/**
	 * Bound to the main looper, so the delayed status reads start their tasks on the UI thread.
	 * Leaving the page can clear them all at once.
	 */
	private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(
				R.layout.fragment_wizard_checking_internet_screen, container,
				false);

		// The model name comes from default shared preferences; if the key is missing, an empty
		// string is passed. This flag picks the setter and status-reader classes.
		mIsWlm7600 = Utils.isWlm7600(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("ModelName", ""));
		
		mProgressBar = (ProgressBar) result
				.findViewById(R.id.ProgressBarWizardChecking);
		mProgressBar.setProgress(0);
		mProgressBar.setMax(MAX);
		mDoAccelerate = false;
		mIsConnected = false;

		// The dialog cannot be dismissed by back or by an outside touch, so its only way out is
		// OK, which finishes the whole activity.
		mDialogFailed = new AlertDialog.Builder(getActivity()).create();
		mDialogFailed.setCanceledOnTouchOutside(false);
		mDialogFailed.setCancelable(false);

		Resources r = getResources();

		mDialogFailed.setTitle(r.getString(R.string.NoInternetTitle));
		mDialogFailed.setMessage(r.getString(R.string.NoInternet));
		mDialogFailed.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});

		FontUtils.setRobotoFont(getActivity(), result);
		
		return result;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (mIspConfig != null) {
			if (isVisibleToUser) {
				mDoAccelerate = false;
				mIsConnected = false;
				// Each time the page becomes visible, both flags are reset and a fresh thread
				// starts, so results from an earlier visit do not carry over.
				mProgressThread = new ProgressThread(getProgressHandler());
				mProgressThread.start();

				if (mIspConfig.isVdsl()) {
					final WizardVdsl_m4700 wizardVdsl = new WizardVdsl_m4700(getActivity());
					wizardVdsl.setListener(new ApiAsyncTaskListener<Void>() {
						@Override
						public void onOk(Void params) {
							// The status read runs only after onOk. The three failure callbacks do
							// nothing, so after a failure the bar runs to MAX with mIsConnected
							// false and the failure dialog appears.
							mUiThreadHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										if (mIsWlm7600) {
											new WizardWANStatusReader_m7600(getWanStatusReaderHandler(), getActivity()).execute(true);
										}
										else {
											new WizardWANStatusReader(getWanStatusReaderHandler(), getActivity()).execute(true);
										}
									} catch (Exception e) {
										Log.e(e);
									}
								}
							}, 10000);
						}
						
						@Override
						public void onFail(String message) { }

						@Override
						public void onFailAuth(String message) { }

						@Override
						public void onFailRouterNotResponsive(String message) { }
					});
					
					// After the no-credentials form of saveConfiguration, mUsername and mPassword
					// keep whatever an earlier call set, or null if there was none.
					wizardVdsl.execute(mIspConfig.mEncap, mIspConfig.mIpVersion, mIspConfig.mMultiplexion, mIspConfig.mVlanId, mIspConfig.mVlanPriority, mIspConfig.mPrefixDelegation, mIspConfig.mIanaOnly, mUsername, mPassword);
				}
				else {
					AsyncTask<String, Integer, Long> task;
					if (mIsWlm7600) {
						task = new WizardSetter_m7600(getWizardSetterHandler(), getActivity());
					}
					else {
						task = new WizardSetter(getWizardSetterHandler(), getActivity());
					}

					// Exactly one of these flags is true once saveConfiguration has run, which is
					// the only way mIspConfig becomes non-null.
					if (mSavedWithoutCredentials) {
						task.execute(mCountry, mIspConfig.mIsp, mIspConfig.mVpi, mIspConfig.mVci, mIspConfig.mEncap);
					} else if (mSavedWithCredentials) {
						task.execute(mCountry, mIspConfig.mIsp, mIspConfig.mVpi, mIspConfig.mVci, mIspConfig.mEncap, mUsername, mPassword);
					}
				}				
			} else {
				// Leaving the page drops the pending status reads, resets the bar and sets the
				// thread state to 0, as also happens when progress completes. Showing it again
				// starts a new run.
				mUiThreadHandler.removeCallbacksAndMessages(null);
				if (mProgressBar != null) {
					mProgressBar.setProgress(0);
				}
				if (mProgressThread != null) {
					mProgressThread.setState(ProgressThread.DONE);
				}
			}
		}
	}

	/**
	 * Stores the configuration without changing any earlier username or password; it takes effect
	 * the next time the page becomes visible.
	 */
	public void saveConfiguration(String country, IspConfig ispConfig) {
		mSavedWithoutCredentials = true;
		mSavedWithCredentials = false;
		mCountry = country;
		mIspConfig = ispConfig;
	}

	public void saveConfiguration(String country, IspConfig ispConfig,
			String username, String password) {
		mSavedWithoutCredentials = false;
		mSavedWithCredentials = true;
		mCountry = country;
		mIspConfig = ispConfig;
		mUsername = username;
		mPassword = password;
	}

	private Handler getProgressHandler() {
		if (mProgressHandler == null) {
			mProgressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int total = msg.getData().getInt("total");
					mProgressBar.setProgress(total);
					if (mDoAccelerate) {
						// While accelerating, each tick writes 20% more back to the thread; for
						// example, 100 becomes 120.
						mProgressThread.total = total + (total / 5);
					}
					if (total >= MAX) {
						// The thread's total is reset and its state set to DONE so it stops
						// advancing. mIsConnected is false here if no status reply has arrived
						// yet.
						mProgressThread.total = 0;
						mProgressBar.setProgress(MAX);
						mProgressThread.setState(ProgressThread.DONE);
						WizardScreen scr = (WizardScreen) getActivity();
						if (scr != null) {
							ViewPager pager = scr.getViewPager();
							if (pager != null) {
								if (mIsConnected) {
									pager.setCurrentItem(WizardPageFragmentAdapter.SCREEN_COMPLETED, false);
								}
								else {
									Utils.showDialog(getActivity(), mDialogFailed);
								}
							}
						}
					}
				}
			};
		}
		return mProgressHandler;
	}

	private Handler getWizardSetterHandler() {
		if (mWizardSetterHandler == null) {

			mWizardSetterHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String res = msg.getData().getString("RESPONSEBODY");
					if (!StringUtils.isBlank(res)) {
						// Only a reply containing "Changes saved" schedules a status read. Any
						// other reply leaves mDoAccelerate false, so the bar runs at normal speed
						// to MAX and the failure dialog appears.
						if (res.contains("Changes saved")) {
							if (getActivity() != null) {
								mUiThreadHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											if (mIsWlm7600) {
												new WizardWANStatusReader_m7600(getWanStatusReaderHandler(), getActivity()).execute(true);
											}
											else {
												new WizardWANStatusReader(getWanStatusReaderHandler(), getActivity()).execute(true);
											}
										} catch (Exception e) {
											Log.e(e);
										}
									}
								}, 30000);
							}
						}
					}
				}
			};
		}
		return mWizardSetterHandler;
	}

	private Handler getWanStatusReaderHandler() {
		if (mWanStatusReaderHandler == null) {
			mWanStatusReaderHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Every reply, blank or not, sets mDoAccelerate. Only a body with "OK" and
					// ConnectionStatus Connected counts as connected.
					String res = msg.getData().getString("RESPONSEBODY");
					if (!StringUtils.isBlank(res)) {
						// These are plain substring checks, so "OK" anywhere in the body is enough
						// for the first test.
						if (res.contains("OK")) {
							if (res.contains("\"ConnectionStatus\"=\"Connected\"")) {
								mDoAccelerate = true;
								mIsConnected = true;
							} else {
								mDoAccelerate = true;
								mIsConnected = false;
							}
						} else {
							mDoAccelerate = true;
							mIsConnected = false;
						}
					} else {
						mDoAccelerate = true;
						mIsConnected = false;
					}
				}
			};
		}
		return mWanStatusReaderHandler;
	}
}
