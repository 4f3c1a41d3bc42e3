package com.belroria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.belroria.ui.wifi_analizer.WifiAnalyzerScreen;
import com.belroria.ui.wifi_analizer.WifiLevelWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import belroria.mywifi.R;

/**
 * The Wi-Fi analyzer: bars and rating from the phone's RSSI, tips for a weak signal. Robolectric
 * draws no view, so the test draws the widget as the display would; its onDraw hands the level on
 * to the screen's rating.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiAnalyzerTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final WifiManager mWifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
	private final AppDriver mDriver = new AppDriver();

	/** Closes the screen, whose thread reads the signal every second while it is open. */
	@After
	public void closeScreen() {
		mDriver.current().finish();
		mDriver.runFor(200);
	}

	private void radio(boolean on, int rssi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(rssi);
		shadowOf(mWifi).setConnectionInfo(info);
		mWifi.setWifiEnabled(on);
	}

	/** Draws the widget and counts its filled bars (the empty ones are drawn in the empty colours). */
	private int drawnBars(WifiLevelWidget widget) {
		List<Integer> colours = new ArrayList<>();
		widget.draw(new Canvas(Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				colours.add(paint.getColor());
			}
		});
		colours.removeAll(List.of(mApp.getColor(R.color.dbm_default_none_fill), mApp.getColor(R.color.dbm_default_none_stroke)));
		return colours.size();
	}

	/** Runs until the drawn widget shows the bars and the screen the rating and tips. */
	private void assertSettlesOn(WifiAnalyzerScreen screen, int bars, String rating, int tips) {
		WifiLevelWidget widget = screen.findViewById(R.id.bars_panel);
		TextView strength = screen.findViewById(R.id.signal_strength);
		View tip = screen.findViewById(R.id.dbm_tip);
		String expected = mApp.getString(R.string.signal_strength) + " " + rating;
		assertTrue(mDriver.describe(), mDriver.runUntil(() -> drawnBars(widget) == bars
				&& expected.equals(strength.getText().toString()) && tip.getVisibility() == tips, 6000));
	}

	@Test
	public void barsAndRatingFollowTheSignal() {
		radio(true, -50);
		WifiAnalyzerScreen screen = Tiles.withoutRouter(mDriver, "WLM-3600v1002", Tiles.WIFI_ANALYZER, WifiAnalyzerScreen.class);
		assertSettlesOn(screen, 9, mApp.getString(R.string.dbm_range_1), View.GONE);

		radio(true, -85);
		assertSettlesOn(screen, 3, mApp.getString(R.string.dbm_range_4), View.VISIBLE);
	}

	@Test
	public void wifiOffShowsNoBars() {
		radio(false, -40);
		WifiAnalyzerScreen screen = Tiles.withoutRouter(mDriver, "WLM-3600v1002", Tiles.WIFI_ANALYZER, WifiAnalyzerScreen.class);
		assertSettlesOn(screen, 0, "...", View.VISIBLE);
	}
}
