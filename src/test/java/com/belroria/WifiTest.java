package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belroria.ui.HomeScreen;
import com.belroria.ui.common.BaseActivitySafeStop;
import com.belroria.ui.wifi.WiFiScreen;
import com.belroria.ui.wifi.WiFiScreen_noapi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;

import belroria.mywifi.R;

/**
 * The Wi-Fi and guest Wi-Fi screens on the three router families (dual-band models): viewing,
 * changing both bands, the guest network, the input checks, and a single-band API router.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

	static final String WEBPROC = "WLM-4700v1001";
	static final String M7600 = "WLM-7600v1001";
	static final String API = "WLM-6600v1001";

	private final AppDriver mDriver = new AppDriver();
	private RouterStandIn mRouter;

	/** Starts the router stand-in of the model and logs in to it. */
	private RouterStandIn login(String model) throws Exception {
		mRouter = new RouterStandIn(model).start();
		LoginTest.login(mDriver, RouterStandIn.PASSWORD, false);
		mDriver.runUntilShown(HomeScreen.class, 20000);
		return mRouter;
	}

	/**
	 * Ends the countdown that a save starts on a Wi-Fi screen (about a minute while the router
	 * restarts its Wi-Fi) as the screen does when a save fails, so that none runs on after the
	 * screen is left.
	 */
	private static void endSave(Activity screen) throws ReflectiveOperationException {
		if (screen instanceof BaseActivitySafeStop) {
			Method stop = BaseActivitySafeStop.class.getDeclaredMethod("stopSaveDialog");
			stop.setAccessible(true);
			stop.invoke(screen);
		}
	}

	@After
	public void endLastSave() throws ReflectiveOperationException {
		endSave(mDriver.current());
	}

	/**
	 * Leaves the screen on top (when it is not the home screen) and opens the one that the Wi-Fi
	 * (page 0) or guest Wi-Fi (page 1) tile opens; waits until it shows the router's values.
	 */
	private Activity open(int page) throws ReflectiveOperationException {
		if (!(mDriver.current() instanceof HomeScreen)) {
			endSave(mDriver.current());
			mDriver.current().finish();
		}
		Activity home = mDriver.runUntilShown(HomeScreen.class, 10000);
		boolean api = PreferenceManager.getDefaultSharedPreferences(home).getBoolean("USEAPI", false);
		Class<? extends Activity> cls = api ? WiFiScreen.class : WiFiScreen_noapi.class;
		home.startActivity(new Intent(home, cls).putExtra("PAGE_INDEX", page));
		Activity screen = mDriver.runUntilShown(cls, 10000);
		assertTrue(mDriver.describe(), mDriver.runUntil(() -> !"- - - -".equals(text(screen, R.id.SSID)), 30000));
		return screen;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types into an edit field. */
	private static void type(Activity screen, int id, String value) {
		((TextView) screen.findViewById(id)).setText(value);
	}

	/** Presses the save button and confirms the dialog that asks before the router restarts its Wi-Fi. */
	private void save(Activity screen, int saveButton) {
		screen.findViewById(saveButton).performClick();
		assertTrue(mDriver.runUntil(() -> mDriver.dialog() instanceof AlertDialog, 5000));
		((AlertDialog) mDriver.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
	}

	/** Waits until the router holds the value under the key. */
	private void awaitRouter(String key, String value) {
		assertTrue(key + " = " + value, mDriver.runUntil(() -> {
			try {
				return value.equals(mRouter.get(key));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}, 15000));
	}

	/** The stand-in's key of a network's field: network 1-4 (2.4 GHz main, guest, 5 GHz main, guest). */
	private static String key(String model, int network, String field) {
		if (!WEBPROC.equals(model)) {
			return "wlan." + network + "." + field;
		}
		String path = "InternetGatewayDevice.LANDevice.1.WLANConfiguration." + (network <= 2 ? network : network + 2) + ".";
		switch (field) {
			case "Enabled": return path + "Enable";
			case "Key": return path + "PreSharedKey.1.KeyPassphrase";
			default: return path + field;
		}
	}

	// ---- View Wi-Fi ----

	private void viewWifi(String model) throws Exception {
		try (RouterStandIn router = login(model)) {
			Activity screen = open(0);
			String on = screen.getString(R.string.On);
			assertEquals("Belroria-2.4G", text(screen, R.id.SSID));
			assertEquals(on, text(screen, R.id.status));
			assertEquals(on, text(screen, R.id.wifi_authentication_status));
			assertEquals("main-key-2.4G", text(screen, R.id.wifi_password));
			assertEquals("Belroria-5G", text(screen, R.id.SSID_5));
			assertEquals(on, text(screen, R.id.status_5));
			assertEquals("main-key-5G", text(screen, R.id.wifi_password_5));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.title_5).getVisibility());
		}
	}

	@Test
	public void viewWifiApi() throws Exception {
		viewWifi(API);
	}

	@Test
	public void viewWifiWebproc() throws Exception {
		viewWifi(WEBPROC);
	}

	@Test
	public void viewWifiM7600() throws Exception {
		viewWifi(M7600);
	}

	// ---- Change Wi-Fi ----

	/** Edits the SSID and password of both bands (API: one save a band) and reopens the screen. */
	private void changeWifi(String model) throws Exception {
		try (RouterStandIn router = login(model)) {
			boolean api = API.equals(model);
			Activity screen = open(0);
			for (int band = 0; band < 2; band++) {
				String ssid = band == 0 ? "Home-24" : "Home-5";
				String pw = band == 0 ? "new-pass-24" : "new-pass-5";
				int network = band == 0 ? 1 : 3;
				int ssidField = band == 0 ? R.id.SSID_new : R.id.SSID_new_5;
				int pwField = band == 0 ? R.id.wifi_password_new : R.id.wifi_password_new_5;
				if (api) {
					screen.findViewById(band == 0 ? R.id.editButton_2dot4 : R.id.editButton_5).performClick();
					type(screen, ssidField, ssid);
					type(screen, pwField, pw);
					save(screen, band == 0 ? R.id.saveButton_2dot4 : R.id.saveButton_5);
				} else {
					screen.findViewById(band == 0 ? R.id.editButton_2dot4_table1 : R.id.editButton_5_table1).performClick();
					type(screen, ssidField, ssid);
					save(screen, band == 0 ? R.id.saveButton_2dot4_table1 : R.id.saveButton_5_table1);
					awaitRouter(key(model, network, "SSID"), ssid);
					screen = open(0);
					screen.findViewById(band == 0 ? R.id.editButton_2dot4_table2 : R.id.editButton_5_table2).performClick();
					type(screen, pwField, pw);
					save(screen, band == 0 ? R.id.saveButton_2dot4_table2 : R.id.saveButton_5_table2);
				}
				awaitRouter(key(model, network, "SSID"), ssid);
				awaitRouter(key(model, network, "Key"), pw);
				screen = open(0);
			}
			if (WEBPROC.equals(model)) { // each band's save sets its own radio's bandwidth
				assertEquals("40MINUS", router.get("InternetGatewayDevice.X_TWSZ-COM_Radio.1.OperatingChannelBandwidth"));
				assertEquals("0", router.get("InternetGatewayDevice.X_TWSZ-COM_Radio.2.OperatingChannelBandwidth"));
			}
			assertEquals("Home-24", text(screen, R.id.SSID));
			assertEquals("new-pass-24", text(screen, R.id.wifi_password));
			assertEquals("Home-5", text(screen, R.id.SSID_5));
			assertEquals("new-pass-5", text(screen, R.id.wifi_password_5));
		}
	}

	@Test
	public void changeWifiApi() throws Exception {
		changeWifi(API);
	}

	@Test
	public void changeWifiWebproc() throws Exception {
		changeWifi(WEBPROC);
	}

	@Test
	public void changeWifiM7600() throws Exception {
		changeWifi(M7600);
	}

	/**
	 * An empty SSID and a short password are refused with their messages, and nothing is sent; a
	 * declined save sends nothing either, and the other band's save that follows saves that band.
	 */
	@Test
	public void invalidInputIsRefused() throws Exception {
		try (RouterStandIn router = login(API)) {
			Activity screen = open(0);
			screen.findViewById(R.id.editButton_2dot4).performClick();
			type(screen, R.id.SSID_new, "");
			screen.findViewById(R.id.saveButton_2dot4).performClick();
			assertEquals(Config.MANDATORY_SSID, mDriver.dialogMessage());
			mDriver.dialog().dismiss();
			type(screen, R.id.SSID_new, "Home-24");
			type(screen, R.id.wifi_password_new, "short");
			screen.findViewById(R.id.saveButton_2dot4).performClick();
			assertEquals(Config.PW_LIMITS, mDriver.dialogMessage());
			mDriver.runFor(1000);
			assertEquals("Belroria-2.4G", router.get("wlan.1.SSID"));
			assertEquals("main-key-2.4G", router.get("wlan.1.Key"));

			mDriver.dialog().dismiss();
			type(screen, R.id.wifi_password_new, "new-pass-24");
			screen.findViewById(R.id.saveButton_2dot4).performClick();
			assertTrue(mDriver.runUntil(() -> mDriver.dialog() instanceof AlertDialog, 5000));
			((AlertDialog) mDriver.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			mDriver.runFor(200);
			screen.findViewById(R.id.editButton_5).performClick();
			type(screen, R.id.SSID_new_5, "Home-5");
			save(screen, R.id.saveButton_5);
			awaitRouter("wlan.3.SSID", "Home-5");
			assertEquals("Belroria-2.4G", router.get("wlan.1.SSID"));
		}
	}

	// ---- Guest Wi-Fi ----

	/** Turns the 2.4 GHz guest network on with an SSID and a password (webproc, WLM-7600: two saves). */
	private void guestWifi(String model) throws Exception {
		try (RouterStandIn router = login(model)) {
			Activity screen = open(1);
			assertEquals(screen.getString(R.string.Off), text(screen, R.id.status));
			boolean api = API.equals(model);
			screen.findViewById(api ? R.id.editButton_2dot4 : R.id.editButton_2dot4_table1).performClick();
			((CompoundButton) screen.findViewById(R.id.status_switch)).setChecked(true);
			type(screen, R.id.SSID_new, "Visitors");
			if (!api) {
				save(screen, R.id.saveButton_2dot4_table1);
				awaitRouter(key(model, 2, "SSID"), "Visitors");
				screen = open(1);
				screen.findViewById(R.id.editButton_2dot4_table2).performClick();
			}
			((CompoundButton) screen.findViewById(R.id.authentication_status_switch)).setChecked(true);
			type(screen, R.id.wifi_password_new, "guest-pass-1");
			save(screen, api ? R.id.saveButton_2dot4 : R.id.saveButton_2dot4_table2);
			awaitRouter(key(model, 2, "Key"), "guest-pass-1");
			assertEquals("Visitors", router.get(key(model, 2, "SSID")));
			assertEquals(WEBPROC.equals(model) ? "1" : "true", router.get(key(model, 2, "Enabled")));
			assertEquals("Belroria-2.4G", router.get(key(model, 1, "SSID")));
			assertEquals("main-key-2.4G", router.get(key(model, 1, "Key")));
			if (WEBPROC.equals(model)) {
				assertEquals("11i", router.get(key(model, 1, "BeaconType")));
			}
		}
	}

	@Test
	public void guestWifiApi() throws Exception {
		guestWifi(API);
	}

	@Test
	public void guestWifiWebproc() throws Exception {
		guestWifi(WEBPROC);
	}

	@Test
	public void guestWifiM7600() throws Exception {
		guestWifi(M7600);
	}

	/**
	 * WLM-7600 reads that fail (the router's admin password was changed elsewhere): the read before a
	 * save ends that save at once and leaves no table marked for the next save, and a screen whose
	 * first read fails closes its loading dialog.
	 */
	@Test
	public void failedReadsM7600() throws Exception {
		login(M7600);
		try {
			Activity screen = open(0);
			restartRouter("changed-pw");
			screen.findViewById(R.id.editButton_2dot4_table1).performClick();
			type(screen, R.id.SSID_new, "Home-24");
			save(screen, R.id.saveButton_2dot4_table1);
			assertTrue(mDriver.runUntil(() -> screen.findViewById(R.id.editButton_2dot4_table1).getVisibility() == View.VISIBLE
					&& !(mDriver.dialog() instanceof ProgressDialog), 10000));

			restartRouter(RouterStandIn.PASSWORD);
			screen.findViewById(R.id.editButton_5_table2).performClick();
			type(screen, R.id.wifi_password_new_5, "new-pass-5");
			save(screen, R.id.saveButton_5_table2);
			awaitRouter("wlan.3.Key", "new-pass-5");
			assertEquals("Belroria-2.4G", mRouter.get("wlan.1.SSID"));

			restartRouter("changed-pw");
			endSave(screen);
			screen.finish();
			Activity home = mDriver.runUntilShown(HomeScreen.class, 10000);
			home.startActivity(new Intent(home, WiFiScreen_noapi.class));
			mDriver.runUntilShown(WiFiScreen_noapi.class, 10000);
			assertTrue(mDriver.runUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(
					d -> d instanceof ProgressDialog && d.isShowing()), 20000));
		} finally {
			mRouter.close();
		}
	}

	/** Puts a WLM-7600 stand-in with the given admin password in place of the running one. */
	private void restartRouter(String password) throws IOException {
		mRouter.close();
		mRouter = new RouterStandIn(M7600, "--password", password).start();
	}

	/** A single-band API router answers ERROR_BAD_RADIOID for 5 GHz: the screen shows 2.4 GHz only. */
	@Test
	public void singleBandApiRouterShowsOnly24() throws Exception {
		try (RouterStandIn router = login("WLR-8100v1001")) {
			Activity screen = open(0);
			assertEquals("Belroria-2.4G", text(screen, R.id.SSID));
			assertEquals(View.GONE, screen.findViewById(R.id.table_5).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.title_5).getVisibility());
		}
	}
}
