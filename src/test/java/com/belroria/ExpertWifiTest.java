/*
 * Drives the Wi-Fi tab of a dual-band router through AppDriver. It checks the four network titles
 * and a guest network's state, then edits the 2.4 GHz main network, whose save the router first
 * refuses and then accepts. Finally it relaunches the screen and reads the saved values back.
 * wifiTab waits for the 5 GHz row before anything is touched, expand opens a network's section and
 * waits for its first row, and select looks a spinner item up by its label instead of by its
 * position.
 */
package com.belroria;

import static com.belroria.ExpertModeTest.get;
import static com.belroria.ExpertModeTest.openExpertMode;
import static com.belroria.ExpertModeTest.tab;
import static com.belroria.ExpertModeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belroria.ui.expert.ExpertModeScreen;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belroria.mywifi.R;

/** Expert mode's Wi-Fi tab on a dual-band API router. */
@RunWith(RobolectricTestRunner.class)
public class ExpertWifiTest {

	/**
	 * Unlike ExpertNetworkTest, this test builds the router from this model name, which the tests
	 * below treat as having both bands (four network rows).
	 */
	@Rule
	public final RouterStandIn mRouter = new RouterStandIn("WLM-6600v1001");

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final AppDriver mDriver = new AppDriver();

	/** As in ExpertNetworkTest: spinners tell their listener of a new selection only, on layout. */
	@BeforeClass
	public static void realSpinners() {
		// Uses the same property key as ExpertNetworkTest, for the same reason, and clears it in
		// shadowSpinners.
		System.setProperty(ExpertNetworkTest.REAL_SPINNERS, "true");
	}

	@AfterClass
	public static void shadowSpinners() {
		System.clearProperty(ExpertNetworkTest.REAL_SPINNERS);
	}

	/** The Wi-Fi tab once it knows whether the router has a 5 GHz radio. */
	private View wifiTab(ExpertModeScreen screen) {
		View wifi = tab(mDriver, screen, 3);
		// row3 is the first 5 GHz row, so its being shown is the sign that the tab has learned the
		// router has that band.
		assertTrue(mDriver.runUntil(() -> wifi.findViewById(R.id.row3).isShown(), 20000));
		return wifi;
	}

	/** Taps a network's header and waits until its rows have loaded. */
	private void expand(View wifi, int header, int firstRow) {
		wifi.findViewById(header).performClick();
		// A header click only starts loading, so the test waits until the section's first row is
		// on screen.
		assertTrue(mDriver.runUntil(() -> wifi.findViewById(firstRow).isShown(), 10000));
	}

	private static void select(View page, int spinnerId, String item) {
		Spinner spinner = page.findViewById(spinnerId);
		@SuppressWarnings("unchecked")
		int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item);
		assertTrue(item, position >= 0);
		spinner.setSelection(position);
	}

	/** Presses Save and confirms it. */
	private void save(View wifi) {
		wifi.findViewById(R.id.saveButton).performClick();
		// Save shows its confirmation dialog only after the looper runs, hence the wait before
		// BUTTON_POSITIVE is pressed.
		assertTrue(mDriver.runUntil(() -> mDriver.dialog() instanceof AlertDialog, 5000));
		((AlertDialog) mDriver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void wifiNetworksAreShownEditedAndSaved() throws Exception {
		View wifi = wifiTab(openExpertMode(mDriver));
		assertEquals("2.4GHz Wi-Fi", text(wifi, R.id.row1_title));
		assertEquals("2.4GHz Guest Wi-Fi", text(wifi, R.id.row2_title));
		assertEquals("5GHz Wi-Fi", text(wifi, R.id.row3_title));
		assertEquals("5GHz Guest Wi-Fi", text(wifi, R.id.row4_title));

		// the guest network is off but broadcasts its name
		expand(wifi, R.id.row2, R.id.WiFiTableRow11);
		assertEquals(mApp.getString(R.string.Off), text(wifi, R.id.wifi_2_4_guest_status));
		assertEquals(mApp.getString(R.string.On), text(wifi, R.id.wifi_2_4_guest_broadcast_ssid));
		// Clicking the guest header a second time closes that section again before the main
		// network is opened.
		wifi.findViewById(R.id.row2).performClick();

		expand(wifi, R.id.row1, R.id.WiFiTableRow1);
		assertEquals("Belroria-2.4G", text(wifi, R.id.wifi_2_4_SSID));
		assertEquals("main-key-2.4G", text(wifi, R.id.wifi_2_4_password));
		wifi.findViewById(R.id.editButton).performClick();
		((EditText) wifi.findViewById(R.id.wifi_2_4_SSID_new)).setText("Home-2G");
		select(wifi, R.id.wifi_2_4_authentication_type_spinner, "WPA-PSK/WPA2-PSK");
		// Gives the authentication spinner's listener time to run before the encryption spinner's
		// list is searched for TKIP+AES.
		mDriver.runFor(300);
		select(wifi, R.id.wifi_2_4_encryption_type_spinner, "TKIP+AES");
		((EditText) wifi.findViewById(R.id.wifi_2_4_password_new)).setText("short");
		// With the key "short", the save ends in an error_saving dialog instead of a change on the
		// router.
		save(wifi);
		// String.valueOf turns a null message into "null", so the poll simply keeps waiting until
		// a dialog appears.
		assertTrue(mDriver.runUntil(() -> String.valueOf(mDriver.dialogMessage()).startsWith(mApp.getString(R.string.error_saving)), 10000));
		// The refused save has left the SSID as it was, although a new one was typed into the
		// form.
		assertEquals("Belroria-2.4G", mRouter.get("wlan.1.SSID"));
		((AlertDialog) mDriver.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		((EditText) wifi.findViewById(R.id.wifi_2_4_password_new)).setText("a-longer-key");
		// The form keeps its other edits, so only the key is changed before saving again.
		save(wifi);
		assertTrue(mDriver.runUntil(() -> "Home-2G".equals(get(mRouter, "wlan.1.SSID")), 10000));
		assertEquals("a-longer-key", mRouter.get("wlan.1.Key"));
		assertEquals("WPA-PSK/WPA2-PSK", mRouter.get("wlan.1.Type"));
		assertEquals("TKIP+AES", mRouter.get("wlan.1.Encryption"));

		// A fresh ExpertModeScreen reads everything from the router again.
		wifi = wifiTab((ExpertModeScreen) mDriver.launch(new Intent(mApp, ExpertModeScreen.class)));
		expand(wifi, R.id.row1, R.id.WiFiTableRow1);
		assertEquals("Home-2G", text(wifi, R.id.wifi_2_4_SSID));
		assertEquals("a-longer-key", text(wifi, R.id.wifi_2_4_password));
		// The spinners must come back set to the saved types, not just the text rows.
		assertEquals("WPA-PSK/WPA2-PSK", ((Spinner) wifi.findViewById(R.id.wifi_2_4_authentication_type_spinner)).getSelectedItem());
		assertEquals("TKIP+AES", ((Spinner) wifi.findViewById(R.id.wifi_2_4_encryption_type_spinner)).getSelectedItem());
	}
}
