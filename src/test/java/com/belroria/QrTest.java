/*
 * Opens the QR sharing screen after a login to a RouterStandIn and waits until it lists the 2.4
 * GHz network. QRScreen or QRScreen_noapi is chosen by the USEAPI flag the login stored. shareByQr
 * checks the main and guest rows, then taps the 5 GHz row and decodes the QR bitmap shown with
 * ZXing. It then follows the guest turn-on button to the Wi-Fi screen's guest page. A single-band
 * API model must show no 5 GHz rows.
 */
package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belroria.ui.HomeScreen;
import com.belroria.ui.qr.QRScreen;
import com.belroria.ui.qr.QRScreen_noapi;
import com.belroria.ui.wifi.WiFiScreen;
import com.belroria.ui.wifi.WiFiScreen_noapi;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belroria.mywifi.R;

/** Sharing a network by QR code on the three router families, and a single-band router's list. */
@RunWith(RobolectricTestRunner.class)
public class QrTest {

	private final AppDriver mDriver = new AppDriver();

	/** Logs in and opens the screen that the share tile opens; waits until it lists the networks. */
	private Activity openQr() {
		LoginTest.login(mDriver, RouterStandIn.PASSWORD, false);
		Activity home = mDriver.runUntilShown(HomeScreen.class, 20000);
		// The login stores USEAPI, so the screen class follows the router's family and callers
		// need not pass it.
		boolean api = PreferenceManager.getDefaultSharedPreferences(home).getBoolean("USEAPI", false);
		Class<? extends Activity> cls = api ? QRScreen.class : QRScreen_noapi.class;
		// Started from the home activity, as the share tile would start it, and the driver then
		// waits for that class.
		home.startActivity(new Intent(home, cls));
		Activity screen = mDriver.runUntilShown(cls, 10000);
		// Allows up to 30 s for the 2.4 GHz SSID to be listed; describe() is the failure message.
		assertTrue(mDriver.describe(), mDriver.runUntil(() -> "Belroria-2.4G".equals(WifiTest.text(screen, R.id.ssid_2dot4)), 30000));
		return screen;
	}

	/** A tap as the list items take it: DOWN, then UP. */
	private static void touch(Activity screen, int id) {
		View view = screen.findViewById(id);
		// The events are sent straight to the view rather than through performClick, at time 0 and
		// position 0,0, because the list items act on touch.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Copies the bitmap's ARGB pixels row by row, with the stride equal to the width, into a
	 * luminance source. ZXing then decodes it as a QR code and throws if none is found, which
	 * fails the test.
	 */
	private static String decode(ImageView image) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/**
	 * The list shows the enabled networks and a turn-on button for the guest ones (off); the 5 GHz
	 * network's QR code decodes to its SSID and key; the guest turn-on button opens the
	 * Wi-Fi screen's guest page.
	 */
	private void shareByQr(String model, Class<? extends Activity> wifiScreen) throws Exception {
		try (RouterStandIn router = new RouterStandIn(model).start()) {
			Activity screen = openQr();
			assertEquals("Belroria-5G", WifiTest.text(screen, R.id.ssid_5));
			// The guest networks are off, so their rows show the disabled text. The 2.4 GHz guest
			// turn-on button is visible, and its share button is gone.
			assertEquals(screen.getString(R.string.guest_2dot4_disabled), WifiTest.text(screen, R.id.ssid_2dot4_guest));
			assertEquals(screen.getString(R.string.guest_5_disabled), WifiTest.text(screen, R.id.ssid_5_guest));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.button_2dot4_guest_turn_on).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.button_2dot4_guest).getVisibility());

			touch(screen, R.id.button_5);
			// The expected text is the SSID label, a space and the SSID, then a line break, the
			// password label, a space and the key.
			String shown = screen.getString(R.string.SSID_label) + " Belroria-5G\n" + screen.getString(R.string.wifi_password_label) + " main-key-5G";
			assertTrue(mDriver.runUntil(() -> shown.equals(WifiTest.text(screen, R.id.qr_code_main_3_pw_text)), 10000));
			// The payload uses the common Wi-Fi QR format: T gives the security type, S the SSID
			// and P the key. Each field ends in a semicolon, and one more semicolon closes the
			// payload.
			assertEquals("WIFI:T:WPA;S:Belroria-5G;P:main-key-5G;;", decode(screen.findViewById(R.id.qr_code_main)));

			touch(screen, R.id.button_2dot4_guest_turn_on);
			Activity wifi = mDriver.runUntilShown(wifiScreen, 5000);
			// The Wi-Fi screen must receive PAGE_INDEX 1 (-1 if absent) and must then show the 2.4
			// GHz guest SSID within 20 s.
			assertEquals(1, wifi.getIntent().getIntExtra("PAGE_INDEX", -1));
			assertTrue(mDriver.runUntil(() -> "Belroria-2.4G-Guest".equals(WifiTest.text(wifi, R.id.SSID)), 20000));
		}
	}

	@Test
	public void shareByQrApi() throws Exception {
		shareByQr(WifiTest.API, WiFiScreen.class);
	}

	@Test
	public void shareByQrWebproc() throws Exception {
		shareByQr(WifiTest.WEBPROC, WiFiScreen_noapi.class);
	}

	@Test
	public void shareByQrM7600() throws Exception {
		shareByQr(WifiTest.M7600, WiFiScreen_noapi.class);
	}

	/** A single-band API router answers ERROR_BAD_RADIOID for 5 GHz: no 5 GHz rows. */
	@Test
	public void singleBandApiRouterListsNo5GHz() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLR-8100v1001").start()) {
			Activity screen = openQr();
			// With no 5 GHz radio, the 5 GHz row, its guest turn-on button and the main network's
			// frequency header are all gone.
			assertEquals(View.GONE, screen.findViewById(R.id.ssid_5).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.button_5_guest_turn_on).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.header_frequencies_main_network).getVisibility());
		}
	}
}
