/*
 * Runs the firmware screen against routers of the three families (webproc, M7600, API), each
 * started in try-with-resources so it is closed when the test ends. open logs in and calls
 * openFromHome, which taps the home tile with adapted id 3 and waits until the model, the firmware
 * version and a clickable switch are present. check presses Check for updates and returns the
 * offer dialog, or null once the no-update toast has shown. Auto-upgrade state is read both from
 * the app's SharedPreferences and from the router, whose key depends on the family. plentyOfSpace
 * registers ample storage before each test, and the free-space test overrides it.
 */
package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.belroria.ui.FirmwareUpgradeScreen;
import com.belroria.ui.HomeScreen;
import com.belroria.ui.LoginScreen;
import com.belroria.ui.common.GridItemViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;

import belroria.mywifi.R;

/**
 * The firmware screen on each router family: what it shows, the auto-upgrade switch, the check
 * against the update portal and the install; then the free-space and cancel paths.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

	static final String WEBPROC = LoginTest.WEBPROC;
	static final String M7600 = LoginTest.M7600;
	static final String API = LoginTest.API;
	/**
	 * Router key for the gateway-device families, where "1" means enabled; API routers answer
	 * under "autoUpgrade" instead.
	 */
	static final String IGD_AUTO_UPGRADE = "InternetGatewayDevice.X_SITCOM-COM_AUTOUPGRADE.Enable";

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file in which the AutoFWUpgrade flag is expected to change when a switch
	 * flip is saved.
	 */
	private final SharedPreferences mService = mApp.getSharedPreferences("autoFWupgradeSP", Context.MODE_MULTI_PROCESS);
	private final AppDriver mDriver = new AppDriver();

	@Before
	public void plentyOfSpace() {
		// Registers the data directory with equal total, free and available block counts, so the
		// app's free-space check before a download passes.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
	}

	/** Logs in, taps home tile 3 and waits until the firmware screen has loaded. */
	static FirmwareUpgradeScreen open(AppDriver driver) {
		LoginTest.login(driver, RouterStandIn.PASSWORD, false);
		return openFromHome(driver);
	}

	static FirmwareUpgradeScreen openFromHome(AppDriver driver) {
		// Returns the HomeScreen activity once it is showing, so its pager can be searched.
		Activity home = driver.runUntilShown(HomeScreen.class, 20000);
		ViewGroup pager = home.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View tile = pager.getChildAt(i);
			// Each tile's tag is its GridItemViewHolder; the loop does not break, so every tile
			// with adapted id 3 gets clicked.
			if (((GridItemViewHolder) tile.getTag()).getAdaptedId() == 3) {
				tile.performClick();
			}
		}
		FirmwareUpgradeScreen screen = driver.runUntilShown(FirmwareUpgradeScreen.class, 10000);
		// describe() is the failure message, so a timeout prints the screen's state; all three
		// conditions must hold at once.
		assertTrue(driver.describe(), driver.runUntil(() -> text(screen, R.id.modelName).length() > 0
				&& text(screen, R.id.currentFW).length() > 0 && screen.findViewById(R.id.aFW_switch).isClickable(), 20000));
		return screen;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Presses Check for updates and gives the new-firmware dialog, or null after the no-update toast. */
	static AlertDialog check(AppDriver driver, FirmwareUpgradeScreen screen) {
		Application app = RuntimeEnvironment.getApplication();
		// Clears earlier toasts so that a no-update toast left from a previous check cannot end
		// this wait.
		ShadowToast.reset();
		screen.findViewById(R.id.checkNowButton).performClick();
		assertTrue(driver.describe(), driver.runUntil(() -> app.getString(R.string.new_fw_msg).equals(driver.dialogMessage())
				|| app.getString(R.string.no_update_available).equals(ShadowToast.getTextOfLatestToast()), 20000));
		// A null message means the toast branch ended the wait, so there is no offer dialog to
		// return.
		return driver.dialogMessage() == null ? null : (AlertDialog) driver.dialog();
	}

	private static String firmware(RouterStandIn router) {
		try {
			return router.get("firmware");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean autoUpgradeOn(RouterStandIn router) throws Exception {
		// Either family's key counts: "true" on the API key or "1" on the gateway-device key means
		// the setting is on.
		return "true".equals(router.get("autoUpgrade")) || "1".equals(router.get(IGD_AUTO_UPGRADE));
	}

	// ---- Show ----

	private void show(String model) throws Exception {
		// The router starts on firmware 1.05 with auto-upgrade on, and the screen must show both.
		try (RouterStandIn router = new RouterStandIn(model, "--firmware", "1.05", "--auto-upgrade", "1").start()) {
			FirmwareUpgradeScreen screen = open(mDriver);
			assertEquals(model, text(screen, R.id.modelName));
			assertEquals("1.05", text(screen, R.id.currentFW));
			assertTrue(((Switch) screen.findViewById(R.id.aFW_switch)).isChecked());
		}
	}

	@Test
	public void showWebproc() throws Exception {
		show(WEBPROC);
	}

	@Test
	public void showM7600() throws Exception {
		show(M7600);
	}

	@Test
	public void showApi() throws Exception {
		show(API);
	}

	// ---- Auto-upgrade switch ----

	/** Flips the switch and saves in the confirmation dialog. */
	private void flipAndSave(FirmwareUpgradeScreen screen) {
		screen.findViewById(R.id.aFW_switch).performClick();
		AlertDialog confirm = (AlertDialog) mDriver.dialog();
		assertEquals(mApp.getString(R.string.confirm_changes_msg), mDriver.dialogMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void autoUpgradeSwitch(String model) throws Exception {
		try (RouterStandIn router = new RouterStandIn(model).start()) {
			FirmwareUpgradeScreen screen = open(mDriver);
			// Forgets services started earlier, so that getNextStartedService below returns the
			// one started by this flip.
			shadowOf(mApp).clearStartedServices();
			flipAndSave(screen);
			// The preference is polled first because it changes after the router answers; the
			// router is then checked once.
			assertTrue(mDriver.runUntil(() -> mService.getBoolean("AutoFWUpgrade", false), 20000));
			assertTrue(autoUpgradeOn(router));
			assertEquals(AutoFirmwareUpgradeService.class.getName(),
					shadowOf(mApp).getNextStartedService().getComponent().getClassName());

			// Waits for the first confirmation to close, so that dialog() after the second flip is
			// the new one.
			assertTrue(mDriver.runUntil(() -> mDriver.dialog() == null, 10000));
			flipAndSave(screen);
			assertTrue(mDriver.runUntil(() -> !mService.getBoolean("AutoFWUpgrade", true), 20000));
			assertFalse(autoUpgradeOn(router));
		}
	}

	@Test
	public void autoUpgradeSwitchWebproc() throws Exception {
		autoUpgradeSwitch(WEBPROC);
	}

	@Test
	public void autoUpgradeSwitchM7600() throws Exception {
		autoUpgradeSwitch(M7600);
	}

	@Test
	public void autoUpgradeSwitchApi() throws Exception {
		autoUpgradeSwitch(API);
	}

	// ---- Check for updates ----

	private void checkFindsNewerFirmware(String model) throws Exception {
		// The portal offers 1.10 for this model, which is newer than the router's firmware.
		try (RouterStandIn router = new RouterStandIn(model, "--offer", model + "=1.10").start()) {
			AlertDialog offer = check(mDriver, open(mDriver));
			assertEquals(mApp.getString(R.string.install), offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			// BUTTON_NEUTRAL opens the release notes, whose text is checked through describe().
			offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			assertTrue(mDriver.runUntil(() -> mDriver.describe().contains("Improved Wi-Fi stability"), 5000));
			assertTrue(mDriver.describe().contains("Firmware 1.10"));
		}
	}

	@Test
	public void checkFindsNewerFirmwareWebproc() throws Exception {
		checkFindsNewerFirmware(WEBPROC);
	}

	@Test
	public void checkFindsNewerFirmwareM7600() throws Exception {
		checkFindsNewerFirmware(M7600);
	}

	@Test
	public void checkFindsNewerFirmwareApi() throws Exception {
		checkFindsNewerFirmware(API);
	}

	@Test
	public void olderFirmwareOnThePortalIsNoUpdate() throws Exception {
		// 0.99 is older than the router's firmware, so check must end with the no-update toast and
		// return null.
		try (RouterStandIn router = new RouterStandIn(WEBPROC, "--offer", WEBPROC + "=0.99").start()) {
			assertNull(check(mDriver, open(mDriver)));
		}
	}

	// ---- Install ----

	private void install(String model) throws Exception {
		try (RouterStandIn router = new RouterStandIn(model, "--offer", model + "=1.10").start()) {
			FirmwareUpgradeScreen screen = open(mDriver);
			check(mDriver, screen).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The router's firmware key is polled for up to 60 s, since the download and install
			// run before it changes.
			assertTrue(mDriver.describe(), mDriver.runUntil(() -> "1.10".equals(firmware(router)), 60000));
			assertTrue(mDriver.dialog() instanceof ProgressDialog);
			// The progress ticks every 2 s up to 100 before the app restarts: run them faster.
			Field thread = FirmwareUpgradeScreen.class.getDeclaredField("mSimpleProgressThread");
			thread.setAccessible(true);
			Field delay = thread.getType().getDeclaredField("delay");
			delay.setAccessible(true);
			delay.setInt(thread.get(screen), 10);
			// Reaching LoginScreen is the sign that the progress has run to 100 and the app has
			// restarted.
			mDriver.runUntilShown(LoginScreen.class, 30000);

			FirmwareUpgradeScreen again = open(mDriver);
			assertEquals("1.10", text(again, R.id.currentFW));
			// With 1.10 now installed, the same 1.10 offer is no longer an update.
			assertNull(check(mDriver, again));
		}
	}

	@Test
	public void installWebproc() throws Exception {
		install(WEBPROC);
	}

	@Test
	public void installM7600() throws Exception {
		install(M7600);
	}

	@Test
	public void installApi() throws Exception {
		install(API);
	}

	// ---- Error paths ----

	@Test
	public void tooLittleSpaceOnThePhoneStopsTheDownload() throws Exception {
		// Re-registers the data directory with far fewer free and available blocks than
		// plentyOfSpace, so the download cannot start.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100, 100);
		try (RouterStandIn router = new RouterStandIn(WEBPROC, "--offer", WEBPROC + "=1.10").start()) {
			check(mDriver, open(mDriver)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(mDriver.runUntil(() -> mDriver.dialogMessage() != null
					&& mDriver.dialogMessage().startsWith(mApp.getString(R.string.more_space_required)), 20000));
			// The message must name the required space, which this test expects to read " 2 MB ".
			assertTrue(mDriver.dialogMessage().contains(" 2 MB "));
			// 1.02 is what this router reports when no --firmware is given, so the refused
			// download left it unchanged.
			assertEquals("1.02", router.get("firmware"));
			// the router still answers the app
			mDriver.current().findViewById(R.id.logo_go_to_home).performClick();
			// After going home, the screen must still load and still show 1.02.
			assertEquals("1.02", text(openFromHome(mDriver), R.id.currentFW));
		}
	}

	@Test
	public void cancelledSwitchGoesBackAndLeavesTheRouter() throws Exception {
		try (RouterStandIn router = new RouterStandIn(WEBPROC).start()) {
			FirmwareUpgradeScreen screen = open(mDriver);
			Switch onOff = screen.findViewById(R.id.aFW_switch);
			onOff.performClick();
			((AlertDialog) mDriver.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Cancelling the confirmation sets the switch back to off.
			assertTrue(mDriver.runUntil(() -> !onOff.isChecked(), 5000));
			assertNull(mDriver.dialog());
			// The router's setting is still off, so the cancelled flip sent nothing.
			assertFalse(autoUpgradeOn(router));
		}
	}
}
