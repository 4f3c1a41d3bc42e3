package com.belroria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.belroria.ui.HomeScreen;
import com.belroria.ui.common.DraggableGridViewPager;
import com.belroria.ui.common.GridItemViewHolder;

import org.robolectric.RuntimeEnvironment;

import belroria.mywifi.R;

/** Reaches a screen as the user does: from the home screen's tile. */
final class Tiles {

	static final int CHANGE_PASSWORD = 4, REBOOT = 6, STATUS = 7, NETWORK_MAP = 10, WIFI_ANALYZER = 11;

	private Tiles() {}

	/** Logs in on the login screen (the router stand-in running) and taps the tile of the given id. */
	static <T extends Activity> T afterLogin(AppDriver driver, int tileId, Class<T> screen) {
		afterLogin(driver, tileId);
		return driver.runUntilShown(screen, 5000);
	}

	static void afterLogin(AppDriver driver, int tileId) {
		LoginTest.login(driver, RouterStandIn.PASSWORD, false);
		tap(driver, tileId);
	}

	/** Opens the home screen as a login to the given model leaves it, with no router, and taps the tile. */
	static <T extends Activity> T withoutRouter(AppDriver driver, String model, int tileId, Class<T> screen) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("isFirstInstall", false).putBoolean("eula_43", true).putString("ModelName", model)
				.putString("ModelDescription", "Wi-Fi Router").putBoolean("USEAPI", false).commit();
		driver.launch(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
		tap(driver, tileId);
		return driver.runUntilShown(screen, 5000);
	}

	/** Taps the home screen's tile of the given id, once the home screen shows. */
	static void tap(AppDriver driver, int tileId) {
		DraggableGridViewPager pager = driver.runUntilShown(HomeScreen.class, 20000).findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View tile = pager.getChildAt(i);
			if (((GridItemViewHolder) tile.getTag()).getAdaptedId() == tileId) {
				tile.performClick();
				return;
			}
		}
		throw new AssertionError("no tile " + tileId);
	}
}
