package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.ui.ChangePasswordScreen;
import com.belroria.ui.FirmwareUpgradeScreen;
import com.belroria.ui.HomeScreen;
import com.belroria.ui.LoginScreen;
import com.belroria.ui.cloud_security.CloudSecurityScreen;
import com.belroria.ui.expert.ExpertModeScreen;
import com.belroria.ui.usb.UsbPortScreen;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belroria.mywifi.R;

/** Expert mode on an API router: the status tab and the tools tab. */
@RunWith(RobolectricTestRunner.class)
public class ExpertModeTest {

	/**
	 * The API family's model, shared with ExpertFirewallTest.
	 */
	static final String API = "WLR-8100v1001";

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final AppDriver mDriver = new AppDriver();

	/** Logs in and opens expert mode with the home screen's mode button. */
	static ExpertModeScreen openExpertMode(AppDriver driver) {
		LoginTest.login(driver, RouterStandIn.PASSWORD, false);
		driver.runUntilShown(HomeScreen.class, 20000).findViewById(R.id.modeButton).performClick();
		return driver.runUntilShown(ExpertModeScreen.class, 10000);
	}

	/** Taps the action-bar tab at the position and gives its page once the pager shows it. */
	static View tab(AppDriver driver, ExpertModeScreen screen, int position) {
		screen.getActionBar().getTabAt(position).select();
		View[] page = new View[1];
		// The one-element array lets the lambda keep the page it found.
		assertTrue(driver.runUntil(() -> (page[0] = page(screen, position)) != null, 10000));
		return page[0];
	}

	static View page(ExpertModeScreen screen, int position) {
		android.support.v4.app.Fragment f = screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return f == null ? null : f.getView();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The tools tab's list. */
	private ListView tools(ExpertModeScreen screen) {
		// Position 4 is the tools tab.
		return (ListView) tab(mDriver, screen, 4).findViewById(android.R.id.list);
	}

	private List<String> entries(ListView list) {
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			entries.add(list.getAdapter().getItem(i).toString());
		}
		return entries;
	}

	/** Taps the tools entry with the given text. */
	private void tap(ListView list, int textId) {
		// indexOf gives -1 for a missing entry, and the assert message then names the text.
		int position = entries(list).indexOf(mApp.getString(textId));
		assertTrue(mApp.getString(textId), position >= 0);
		list.performItemClick(null, position, position);
	}

	/** Confirms the alert dialog the current screen shows. */
	private void confirm() {
		assertTrue(mDriver.runUntil(() -> mDriver.dialog() instanceof AlertDialog, 5000));
		((AlertDialog) mDriver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void statusShowsTheRouterAndRefreshes() throws Exception {
		try (RouterStandIn router = new RouterStandIn(API).start()) {
			View status = tab(mDriver, openExpertMode(mDriver), 0);
			// The refresh button becomes visible once the status query ends.
			assertTrue(mDriver.runUntil(() -> status.findViewById(R.id.refreshButton).getVisibility() == View.VISIBLE, 20000));
			assertEquals("Belroria", text(status, R.id.vendor_name));
			assertEquals(API, text(status, R.id.model_name));
			assertEquals("SN0000000001", text(status, R.id.product_sn));
			assertEquals("v1001", text(status, R.id.hw_version));
			assertEquals("1.02", text(status, R.id.fw_version));
			String upTime = text(status, R.id.up_time);
			assertTrue(upTime, upTime.matches("0 days 00:00:\\d\\d"));

			// Waiting over a second ensures the refreshed up time differs from the first reading.
			mDriver.runFor(1100);
			status.findViewById(R.id.refreshButton).performClick();
			assertTrue(mDriver.runUntil(() -> !upTime.equals(text(status, R.id.up_time)), 20000));
			assertNotEquals("--", text(status, R.id.time));
		}
	}

	@Test
	public void toolsOpenTheirScreens() throws Exception {
		try (RouterStandIn router = new RouterStandIn(API).start()) {
			ListView tools = tools(openExpertMode(mDriver));
			int[] texts = {R.string.change_password, R.string.auto_firmware_upgrade, R.string.belroria_cloud_security,
					R.string.USB_port_settings};
			Class<?>[] screens = {ChangePasswordScreen.class, FirmwareUpgradeScreen.class, CloudSecurityScreen.class,
					UsbPortScreen.class};
			for (int i = 0; i < texts.length; i++) {
				tap(tools, texts[i]);
				// The started intent is taken here, before any tick, so the driver does not also
				// show that activity.
				assertEquals(screens[i].getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	/** Config.NO_SCS has GREYHOUND, Config.NO_USB the WLR-4100v1001. */
	@Test
	public void cloudSecurityAndUsbFollowTheModel() throws Exception {
		String scs = mApp.getString(R.string.belroria_cloud_security), usb = mApp.getString(R.string.USB_port_settings);
		try (RouterStandIn router = new RouterStandIn("GREYHOUND").start()) {
			List<String> entries = entries(tools(openExpertMode(mDriver)));
			assertFalse(entries.contains(scs));
			assertTrue(entries.contains(usb));
		}
		try (RouterStandIn router = new RouterStandIn("WLR-4100v1001").start()) {
			// A new driver, because the first one's stack still holds the earlier router's
			// activities.
			List<String> entries = entries(tools(openExpertMode(new AppDriver())));
			assertTrue(entries.contains(scs));
			assertFalse(entries.contains(usb));
		}
	}

	@Test
	public void rebootGoesBackToTheLoginScreen() throws Exception {
		try (RouterStandIn router = new RouterStandIn(API).start()) {
			tap(tools(openExpertMode(mDriver)), R.string.reboot_and_keep_current_settings);
			confirm();
			assertTrue(mDriver.runUntil(() -> "1".equals(get(router, "reboots")), 10000));
			// the progress dialog counts to 255 in 200 ms steps before it goes back to the login
			mDriver.runUntilShown(LoginScreen.class, 70000);
		}
	}

	@Test
	public void factoryResetRestoresTheDefaults() throws Exception {
		try (RouterStandIn router = new RouterStandIn(API).start()) {
			ListView tools = tools(openExpertMode(mDriver));
			// An ACL entry is added straight through the API, so the reset has something to clear.
			call("AddLanAccessControlList", "{\"MacAddress\":\"02:00:00:00:00:42\",\"Comment\":\"tv\"}");
			assertEquals("02:00:00:00:00:42 tv", router.get("acl.LAN"));
			tap(tools, R.string.reboot_with_factory_settings);
			confirm();
			assertTrue(mDriver.runUntil(() -> "1".equals(get(router, "reboots")), 10000));
			assertEquals("", router.get("acl.LAN"));
			// The progress dialog still shows the resetting message after the reboot.
			assertEquals(mApp.getString(R.string.dialog_resetting), shadowOf((ProgressDialog) mDriver.dialog()).getMessage());
		}
	}

	/** A value of the stand-in, read while the app runs. */
	static String get(RouterStandIn router, String key) {
		try {
			return router.get(key);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls an API method of the stand-in directly, as another tool would have. */
	static String call(String method, String body) throws IOException {
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + Config.getApiPort() + "/json/" + method).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// The whole response body is read and decoded as UTF-8.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
