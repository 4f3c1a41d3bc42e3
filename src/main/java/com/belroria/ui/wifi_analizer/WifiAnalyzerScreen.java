/*
 * Activity that shows the Wi-Fi signal meter in a WifiLevelWidget and describes the reading in
 * words. onCreate wires the header and menu buttons, loads the five range strings and the blink
 * animation, and registers itself as the widget's listener. It also starts a background thread
 * that feeds readings to the widget. The widget reports values back through updateDbm, which on
 * the UI thread either shows the connection-changed dialog or updates the strength text and tip
 * panel. onDestroy interrupts the thread.
 */
package com.belroria.ui.wifi_analizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.ui.common.BaseActivityCheckConnection;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.NetworkInfoFinder;

import belroria.mywifi.R;

public class WifiAnalyzerScreen extends BaseActivityCheckConnection implements
		WifiLevelWidget.WifiLevelListener, ScreenTitleAwareScreen {

	private static final String TAG = "WifiAnalyzerScreen ->";

	public static final long UPDATE_FREQUENCY = 1000;
	public static final long LOADING_UPDATE_FREQUENCY = 30;

	private WifiLevelWidget panel;

	private Thread mPanelUpdater;

	private TextView checking_signal;
	private TextView signal_strength;
	private LinearLayout dbm_tips;

	private String dbm_range_5;
	private String dbm_range_4;
	private String dbm_range_3;
	private String dbm_range_2;
	private String dbm_range_1;
	private String signal_strength_str;

	private ImageButton my_menu;

	private AlphaAnimation blinkanimation;
	private AlertDialog dialog;
	/**
	 * Limits the connection-changed dialog to one showing per activity instance.
	 */
	protected boolean dialogShown;

	private Toast toast;

	private String host;

	private TextView header;

	private String modelName;
	private String modelDescription;

	private View logo_go_to_home;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_analyzer_screen);

		this.toast = Toast.makeText(getApplicationContext(),
				R.string.scanning_network, Toast.LENGTH_LONG);
		this.toast.show();

		host = NetworkInfoFinder.getDaemonAddress(this.getApplication());

		SharedPreferences sp = getPreferences();

		modelName = sp.getString("ModelName", "");
		modelDescription = sp.getString("ModelDescription", "");

		header = (TextView) findViewById(R.id.header);
		updateScreenHeader(header);

		getActionBar().hide();

		logo_go_to_home = this.findViewById(R.id.logo_go_to_home);
		logo_go_to_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		my_menu = (ImageButton) findViewById(R.id.my_menu);
		my_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(v);
			}

		});

		dbm_tips = (LinearLayout) findViewById(R.id.dbm_tip);

		signal_strength_str = this.getResources().getString(
				R.string.signal_strength);
		dbm_range_5 = this.getResources().getString(R.string.dbm_range_5);
		dbm_range_4 = this.getResources().getString(R.string.dbm_range_4);
		dbm_range_3 = this.getResources().getString(R.string.dbm_range_3);
		dbm_range_2 = this.getResources().getString(R.string.dbm_range_2);
		dbm_range_1 = this.getResources().getString(R.string.dbm_range_1);

		signal_strength = (TextView) findViewById(R.id.signal_strength);
		checking_signal = (TextView) findViewById(R.id.checking_signal);

		// Fades from full to 20% alpha over one second, reversing on repeat; updateDbm restarts it
		// on every reading.
		blinkanimation = new AlphaAnimation(1.0f, 0.2f);
		blinkanimation.setDuration(1000);
		blinkanimation.setInterpolator(new DecelerateInterpolator());
		blinkanimation.setRepeatMode(Animation.REVERSE);

		checking_signal.setAnimation(blinkanimation);

		dialog = AlertDialogFactory
				.getInstanceOf_ConnectionChangedDialog(this);

		dialogShown = false;

		panel = (WifiLevelWidget) findViewById(R.id.bars_panel);
		panel.setListener(this);

		if (null != mPanelUpdater) {
			mPanelUpdater.interrupt();
		}
		// First sweeps the widget from -100 dBm up to the current level with decelerating pauses.
		// It then pushes a fresh reading every UPDATE_FREQUENCY ms until interrupted.
		mPanelUpdater = new Thread() {
			@Override
			public void run() {
				int dbm = getWifiLevel();

				Interpolator interpolator = new DecelerateInterpolator();
				for (int i = -100; i <= dbm; i++) {

					WifiAnalyzerScreen.this.panel.setDbm(i);

					// Checked after setDbm, so an interrupt during the sweep still delivers one
					// more value before returning.
					if (this.isInterrupted()) {
						return;
					}

					float linearProgress = (i + 100) / (float) (dbm + 100);

					try {
						float percentageLoaded = interpolator
								.getInterpolation(linearProgress);

						sleep((long) (LOADING_UPDATE_FREQUENCY * percentageLoaded));
					} catch (InterruptedException e) {
						Log.w(TAG, "Sleep was interrupted", e);
						// sleep() clears the flag; restore it so the loop stops
						interrupt();
					}
				}

				while (!this.isInterrupted()) {

					try {
						sleep(UPDATE_FREQUENCY);
					} catch (InterruptedException e) {
						Log.w(TAG, "Sleep was interrupted", e);
						interrupt();
					}

					// Runs even after an interrupt cut the sleep short, so one last reading
					// reaches the widget before the loop exits.
					WifiAnalyzerScreen.this.panel.setDbm(getWifiLevel());
				}
			}

			private int getWifiLevel() {
				// Defaults to -100 rather than 0, so with Wi-Fi off the sweep has a single step at
				// -100.
				int dbm = -100;

				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()) {
					WifiInfo wifiInf = wifiManager.getConnectionInfo();
					if (null != wifiInf)
						dbm = wifiInf.getRssi();
				}

				return dbm;
			}
		};
		mPanelUpdater.start();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState)
		;
		updateScreenTitle(getString(R.string.wifi_analyzer))
		;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "Destroying...");
		super.onDestroy();
		// The interrupt comes after super.onDestroy, and the thread may still call setDbm once
		// before it stops.
		mPanelUpdater.interrupt();
		mPanelUpdater = null;
		
	}

	@Override
	public void updateDbm(final int dBm, final boolean doneLoading) {

		final boolean mydoneLoading = doneLoading;

		// View changes are posted with runOnUiThread, so this callback may be invoked from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (NetworkInfoFinder
						.isConnectionChanged(WifiAnalyzerScreen.this,
								getPreferences())) {
					if (!dialogShown) {
						Log.i(TAG, "Connection Changed");
						dialog.show();

						dialogShown = true;
					}

				} else {
					Log.i(TAG, "Connection UN-Changed");

					int realM = dBm + 100;
					// Uses the same 6 dB buckets as the bar meter: -75 dBm gives realM 25, so 4
					// full buckets plus a partial one make 5 and select dbm_range_3. At -100 dBm
					// or below the count is 0 or less, and the text stays "...".
					int bars = (realM / 6)
							+ ((realM % 6) > 0 ? 1 : 0);

					String dBmResult = "...";

					switch (bars) {
					case 1:
					case 2:
						dBmResult = dbm_range_5;
						break;
					case 3:
					case 4:
						dBmResult = dbm_range_4;
						break;
					case 5:
					case 6:
						dBmResult = dbm_range_3;
						break;
					case 7:
					case 8:
						dBmResult = dbm_range_2;
						break;
					case 9:
					case 10:
						dBmResult = dbm_range_1;
						break;
					}

					// Readings above -40 dBm give more than 10 buckets and share the top range
					// string.
					if (bars > 10)
						dBmResult = dbm_range_1;

					// Tips change only on final readings; they show for 4 buckets or fewer, which
					// is -76 dBm and below.
					if (mydoneLoading) {
						if (bars <= 4) {
							dbm_tips.setVisibility(View.VISIBLE);
						} else {
							dbm_tips.setVisibility(View.GONE);
						}
					}

					signal_strength.setText(Html.fromHtml(signal_strength_str
							+ " <b>" + dBmResult + "</b>"));

					checking_signal.startAnimation(blinkanimation);
				}
			}
		});

	}

	@Override
	public int getScreenTitleImageResId() {
		return R.drawable.button_wifi_analyzer;
	}

	@Override
	public int getScreenTitleImageBackgroundColorResIdDefault() {
		return R.color.qr;
	}

}
