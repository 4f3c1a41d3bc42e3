/*
 * Exercises HomeScreen under Robolectric with the preferences a login would leave, set by home(),
 * so most tests need no router. The tiles are children of the DraggableGridViewPager. tapTile
 * clicks one, runs the main looper 100 ms ahead and returns the class name of the started
 * activity, or null. The tile lists differ between web routers (USEAPI false) and API routers. The
 * drag order is kept in GridItemPosition preferences, and the rating prompt appears after repeated
 * resumes. Tests that need router data start a RouterStandIn and wait on the preferences the home
 * screen fills.
 */
package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.belroria.ui.ChangePasswordScreen;
import com.belroria.ui.ConnectionStatusScreen;
import com.belroria.ui.FirmwareUpgradeScreen;
import com.belroria.ui.HomeScreen;
import com.belroria.ui.RebootScreen;
import com.belroria.ui.WizardScreen;
import com.belroria.ui.cloud_security.CloudSecurityScreenWithServices;
import com.belroria.ui.common.DraggableGridViewPager;
import com.belroria.ui.common.GridItemViewHolder;
import com.belroria.ui.expert.ExpertModeScreen;
import com.belroria.ui.network_map.NetworkMapScreen;
import com.belroria.ui.qr.QRScreen;
import com.belroria.ui.qr.QRScreen_noapi;
import com.belroria.ui.usb.UsbPortScreen;
import com.belroria.ui.wifi.WiFiScreen;
import com.belroria.ui.wifi.WiFiScreen_noapi;
import com.belroria.ui.wifi_analizer.WifiAnalyzerScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import belroria.mywifi.R;

/** The home screen: data it reads on an API router, its tiles, their order, drawer, rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

	/** The home screen as a login of the given model leaves it. */
	private ActivityController<HomeScreen> home(String model, boolean api) {
		// Stores the first-run flags, model name, description and API flag a finished login
		// leaves. commit writes synchronously, so the values are in place before setup() creates
		// and resumes the activity.
		mPrefs.edit().putBoolean("isFirstInstall", false).putBoolean("eula_43", true).putString("ModelName", model)
				.putString("ModelDescription", "Wi-Fi Router").putBoolean("USEAPI", api).commit();
		return Robolectric.buildActivity(HomeScreen.class).setup();
	}

	private static DraggableGridViewPager pager(HomeScreen home) {
		return home.findViewById(R.id.pager);
	}

	/**
	 * Gives null when the tap started no activity, for instance a tile that only shows a toast.
	 * Taking the next started activity removes it from the queue, so each tap sees only its own
	 * start.
	 */
	private String tapTile(HomeScreen home, int position) {
		pager(home).getChildAt(position).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent started = shadowOf(mApp).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	/**
	 * One event with equal down and event times, coordinates relative to the view; it is recycled
	 * once dispatched.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void apiHomeDataFillsThePreferences() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLR-6100v1001", "--firmware", "1.05").start()) {
			// The model is left empty, so the ModelName read back can only come from the router's
			// reply: WLR-6100v1001, with firmware 1.05 from the RouterStandIn arguments.
			home("", true);
			AppDriver driver = new AppDriver();
			// Waits up to 15 s for the firmware version; the serial number, model and auto-upgrade
			// flag are then read without further waiting.
			assertTrue(driver.runUntil(() -> "1.05".equals(mPrefs.getString("FirmwareVersion", "")), 15000));
			assertEquals("WLR-6100v1001", mPrefs.getString("ModelName", ""));
			assertEquals("SN0000000001", mPrefs.getString("ProductSN", ""));
			// The flag is compared as text with the router's autoUpgrade value, i.e. "true" or
			// "false".
			assertEquals(router.get("autoUpgrade"), String.valueOf(mPrefs.getBoolean("AutoFWUpgrade", true)));
		}
	}

	@Test
	public void webTilesOpenTheirScreens() {
		HomeScreen home = home("WLM-3600v1002", false).get();
		// On a web router there are 12 tiles, and in this order they open these screens; the first
		// two both open WiFiScreen_noapi.
		Class<?>[] screens = {WiFiScreen_noapi.class, WiFiScreen_noapi.class, CloudSecurityScreenWithServices.class,
				FirmwareUpgradeScreen.class, ChangePasswordScreen.class, QRScreen_noapi.class, RebootScreen.class,
				ConnectionStatusScreen.class, UsbPortScreen.class, WizardScreen.class, NetworkMapScreen.class,
				WifiAnalyzerScreen.class};
		assertEquals(12, pager(home).getChildCount());
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getName(), tapTile(home, i));
		}
	}

	@Test
	public void apiTilesLeaveOutTheWizardAndUsbNeedsAPort() {
		HomeScreen home = home("WLR-4100v1001", true).get();
		// On an API router there are 11 tiles and no WizardScreen. The ninth tile (index 8) starts
		// nothing, and after the loop the latest toast must be no_usb.
		Class<?>[] screens = {WiFiScreen.class, WiFiScreen.class, CloudSecurityScreenWithServices.class,
				FirmwareUpgradeScreen.class, ChangePasswordScreen.class, QRScreen.class, RebootScreen.class,
				ConnectionStatusScreen.class, null, NetworkMapScreen.class, WifiAnalyzerScreen.class};
		assertEquals(11, pager(home).getChildCount());
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i] == null ? null : screens[i].getName(), tapTile(home, i));
		}
		assertEquals(mApp.getString(R.string.no_usb), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void draggedTileKeepsItsPlaceAfterExitAndRestart() {
		HomeScreen home = home("WLM-3600v1002", false).get();
		DraggableGridViewPager pager = pager(home);
		// The drag goes DOWN at the first tile's centre, held 800 ms on the main looper to start
		// it, then MOVE and UP at the fourth tile's centre. The tile with id 0 must then be at
		// position 3.
		View first = pager.getChildAt(0);
		View fourth = pager.getChildAt(3);
		touch(pager, MotionEvent.ACTION_DOWN, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		float x = fourth.getLeft() + fourth.getWidth() / 2f;
		float y = fourth.getTop() + fourth.getHeight() / 2f;
		touch(pager, MotionEvent.ACTION_MOVE, x, y);
		touch(pager, MotionEvent.ACTION_UP, x, y);
		assertEquals(0, ((GridItemViewHolder) pager.getChildAt(3).getTag()).getId());

		// Leaving by back press and the positive button of the exit dialog must store the order.
		// GridItemPosition3 holds 0, the id now at position 3.
		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, mPrefs.getInt("GridItemPosition3", -1));

		// A new HomeScreen built from these preferences shows id 0 at position 3 and id 1 moved up
		// to position 0.
		HomeScreen next = Robolectric.buildActivity(HomeScreen.class).setup().get();
		assertEquals(0, ((GridItemViewHolder) pager(next).getChildAt(3).getTag()).getId());
		assertEquals(1, ((GridItemViewHolder) pager(next).getChildAt(0).getTag()).getId());
	}

	@Test
	public void drawerExpertButtonAndRatingPrompt() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLR-4100v1001").start()) {
			ActivityController<HomeScreen> controller = home("WLR-4100v1001", true);
			HomeScreen home = controller.get();
			View content = home.findViewById(android.R.id.content);

			// The customise item of the popup menu toggles the drawer: the first call slides the
			// content right (translationX above 0), the second puts it back at 0.
			home.findViewById(R.id.my_menu).performClick();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			home.onMenuItemClick(popup.getMenu().findItem(R.id.customize_home_screen));
			assertTrue(content.getTranslationX() > 0);
			home.onMenuItemClick(popup.getMenu().findItem(R.id.customize_home_screen));
			assertEquals(0f, content.getTranslationX(), 0f);

			// On this API router the bottom bar is visible, and its mode button starts
			// ExpertModeScreen.
			assertEquals(View.VISIBLE, home.findViewById(R.id.bottomBar).getVisibility());
			home.findViewById(R.id.modeButton).performClick();
			assertEquals(ExpertModeScreen.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

			// The loop variable numbers the resume about to happen. The prompt must be absent
			// after resumes 1 to 5 (setup gives the first) and present after the sixth.
			for (int resume = 2; resume <= 6; resume++) {
				assertTrue(home.findViewById(R.id.rate_text) == null);
				controller.pause().stop().restart().resume();
			}
			View rate = home.findViewById(R.id.rate_text);
			assertNotNull(rate);
			rate.performClick();
			assertTrue(mPrefs.getBoolean("isAppRated", false));
			assertTrue(shadowOf(mApp).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
			assertFalse(home.findViewById(R.id.rate_text) != null && home.findViewById(R.id.rate_text).isShown());
		}
	}
}
