package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.belroria.ui.ConnectionStatusScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belroria.mywifi.R;

/** The connection status screen on each family: connected with the WAN address, or disconnected. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStatusTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * The app's default preferences hold UpTime and ProductSN, and the screen must show the same
	 * values.
	 */
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
	private final AppDriver mDriver = new AppDriver();

	/** Opens the screen on the given router and returns its status text once the queries end. */
	private ConnectionStatusScreen status(String model, String... options) throws Exception {
		try (RouterStandIn router = new RouterStandIn(model, options).start()) {
			ConnectionStatusScreen screen = Tiles.afterLogin(mDriver, Tiles.STATUS, ConnectionStatusScreen.class);
			TextView status = screen.findViewById(R.id.conn_status_text);
			TextView upTime = screen.findViewById(R.id.up_time);
			// Both the status and the up time must be final, so the later asserts are not made on
			// half-filled fields.
			assertTrue(mDriver.describe(), mDriver.runUntil(() -> !status.getText().toString().startsWith(mApp.getString(R.string.checking))
					&& !upTime.getText().toString().isEmpty(), 20000));
			assertEquals(model, text(screen, R.id.model_name));
			assertEquals("1.02", text(screen, R.id.fw_version));
			assertEquals(mPrefs.getString("UpTime", null), text(screen, R.id.up_time));
			assertEquals(mPrefs.getString("ProductSN", null), text(screen, R.id.product_sn));
			return screen;
		}
	}

	private static String text(ConnectionStatusScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void assertConnected(ConnectionStatusScreen screen, String serial) {
		String text = text(screen, R.id.conn_status_text);
		// startsWith, because the API family adds a line after the address; the status, a blank
		// line, the address label and then the WAN address must come first.
		assertTrue(text, text.startsWith(mApp.getString(R.string.connected) + "\n\n" + mApp.getString(R.string.ip_address) + "\n203.0.113.10"));
		assertEquals(serial, text(screen, R.id.product_sn));
	}

	private void assertDisconnected(ConnectionStatusScreen screen) {
		// Exact match: the disconnected text has nothing after the Status label.
		assertEquals(mApp.getString(R.string.disconnected) + "\n\n" + mApp.getString(R.string.Status), text(screen, R.id.conn_status_text));
	}

	@Test
	public void webprocConnected() throws Exception {
		assertConnected(status(LoginTest.WEBPROC), "SN0000000001");
	}

	@Test
	public void wlr3100Connected() throws Exception {
		assertConnected(status("WLR-3100v2002"), "SN0000000001");
	}

	@Test
	public void m7600Connected() throws Exception {
		// The M7600 is started with "--wan none" yet reports connected, and has its own serial
		// form.
		assertConnected(status(LoginTest.M7600, "--wan", "none"), "S7600000001");
	}

	@Test
	public void apiConnected() throws Exception {
		ConnectionStatusScreen screen = status(LoginTest.API);
		assertConnected(screen, "SN0000000001");
		// The API status ends with the entry at index 1 of the IPv4 type array.
		assertTrue(text(screen, R.id.conn_status_text).endsWith("\n" + mApp.getResources().getStringArray(R.array.ipv4_type_spinner_array)[1]));
	}

	@Test
	public void webprocDisconnected() throws Exception {
		assertDisconnected(status(LoginTest.WEBPROC, "--wan-status", "Disconnected"));
	}

	@Test
	public void m7600Disconnected() throws Exception {
		assertDisconnected(status(LoginTest.M7600, "--wan", "none", "--wan-status", "Disconnected"));
	}

	@Test
	public void apiDisconnected() throws Exception {
		assertDisconnected(status(LoginTest.API, "--wan-status", "Disconnected"));
	}
}
