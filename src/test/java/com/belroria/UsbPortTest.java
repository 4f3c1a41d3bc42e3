package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belroria.ui.HomeScreen;
import com.belroria.ui.usb.UsbPortScreen;
import com.belroria.ui.usb.UsbPortScreen_m7600;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import belroria.mywifi.R;

/** USB port settings from home tile 8: webproc and API routers, and the WLM-7600's DLNA and Samba. */
@RunWith(RobolectricTestRunner.class)
public class UsbPortTest {

	private static final String SAMBA = "InternetGatewayDevice.X_TWSZ-COM_KC_SAMBA.";

	private final AppDriver mDriver = new AppDriver();

	/** Logs in, opens tile 8 and waits until the screen shows the router's settings. */
	private <T extends Activity> T open(Class<T> cls) {
		Tiles.afterLogin(mDriver, 8);
		T screen = mDriver.runUntilShown(cls, 5000);
		assertTrue(mDriver.describe(), mDriver.runUntil(() -> loaded(screen), 20000));
		return screen;
	}

	/** Goes back home and opens tile 8 again. */
	private <T extends Activity> T reopen(Activity screen, Class<T> cls) {
		screen.finish();
		Tiles.tap(mDriver, 8);
		T next = mDriver.runUntilShown(cls, 5000);
		assertTrue(mDriver.runUntil(() -> loaded(next), 20000));
		return next;
	}

	/** True once the screen shows what it read (its loading dialog gone, the server name filled in). */
	private boolean loaded(Activity screen) {
		return screen instanceof UsbPortScreen ? field(screen, R.id.server_name).length() > 0 : mDriver.dialog() == null;
	}

	private static String field(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Saves and waits for the success dialog that ends the save. */
	private void save(Activity screen, int button) {
		screen.findViewById(button).performClick();
		assertTrue(mDriver.describe(), mDriver.runUntil(() -> screen.getString(R.string.success).equals(title()), 30000));
		mDriver.dialog().dismiss();
	}

	/**
	 * Null when no dialog shows or the dialog is not an AlertDialog, and null never equals the
	 * success title.
	 */
	private String title() {
		return mDriver.dialog() instanceof AlertDialog ? shadowOf((AlertDialog) mDriver.dialog()).getTitle().toString() : null;
	}

	@Test
	public void webprocServerModeSavedAndShownAgain() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-3600v1002").start()) {
			UsbPortScreen screen = open(UsbPortScreen.class);
			assertTrue(((RadioButton) screen.findViewById(R.id.usb_server_mode_radio)).isChecked());
			type(screen, R.id.server_name, "media-box");
			type(screen, R.id.workgroup, "HOME");
			type(screen, R.id.new_pw, "secret7");
			save(screen, R.id.save_usb_button);
			assertEquals("media-box", router.get(SAMBA + "NetbiosName"));
			UsbPortScreen again = reopen(screen, UsbPortScreen.class);
			assertEquals("media-box", field(again, R.id.server_name));
			assertEquals("HOME", field(again, R.id.workgroup));
			assertEquals("secret7", field(again, R.id.new_pw));
		}
	}

	@Test
	public void webprocNetUsbModeSaved() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-3600v1002").start()) {
			UsbPortScreen screen = open(UsbPortScreen.class);
			screen.findViewById(R.id.usb_net_mode_radio).performClick();
			save(screen, R.id.save_usb_button);
			assertEquals("NetUSB", router.get(SAMBA + "USBMode"));
		}
	}

	@Test
	public void emptyServerNameIsRefused() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-3600v1002").start()) {
			UsbPortScreen screen = open(UsbPortScreen.class);
			type(screen, R.id.server_name, "");
			screen.findViewById(R.id.save_usb_button).performClick();
			assertTrue(mDriver.runUntil(() -> screen.getString(R.string.mandatory_server_name).equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertEquals("router", router.get(SAMBA + "NetbiosName"));
		}
	}

	@Test
	public void apiServerModeSavedAndShownAgain() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLR-8100v1001").start()) {
			UsbPortScreen screen = open(UsbPortScreen.class);
			// On the API model, port 1 is selected on load.
			assertTrue(((RadioButton) screen.findViewById(R.id.usb_port_1_radio)).isChecked());
			type(screen, R.id.server_name, "nas-one");
			type(screen, R.id.description, "Family photos");
			save(screen, R.id.save_usb_button);
			assertEquals("nas-one", router.get("USB1.ServerName"));
			UsbPortScreen again = reopen(screen, UsbPortScreen.class);
			assertEquals("nas-one", field(again, R.id.server_name));
			assertEquals("Family photos", field(again, R.id.description));
		}
	}

	@Test
	public void apiSecondPortSavedApartFromTheFirst() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLR-8100v1001").start()) {
			UsbPortScreen screen = open(UsbPortScreen.class);
			screen.findViewById(R.id.usb_port_2_radio).performClick();
			screen.findViewById(R.id.usb_net_mode_radio).performClick();
			save(screen, R.id.save_usb_button);
			// Port 2 in net mode reads "2", while port 1 keeps "1". Each port is saved on its own.
			assertEquals("2", router.get("USB2.Mode"));
			assertEquals("1", router.get("USB1.Mode"));
		}
	}

	@Test
	public void noUsbModelShowsNoUsb() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-2600v1001").start()) {
			Tiles.afterLogin(mDriver, 8);
			// The expected text is read from the home screen before waiting, since no USB screen
			// opens.
			String noUsb = mDriver.current().getString(R.string.no_usb);
			assertTrue(mDriver.runUntil(() -> noUsb.equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertTrue(mDriver.current() instanceof HomeScreen);
		}
	}

	@Test
	public void m7600DlnaSambaAndUserSavedAndShownAgain() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-7600v1001").start()) {
			UsbPortScreen_m7600 screen = open(UsbPortScreen_m7600.class);
			assertFalse(((CheckBox) screen.findViewById(R.id.usb_dlna_checkbox)).isChecked());
			screen.findViewById(R.id.usb_dlna_checkbox).performClick();
			screen.findViewById(R.id.usb_samba_checkbox).performClick();
			type(screen, R.id.usb_samba_username_field, "alice");
			type(screen, R.id.usb_samba_password_field, "secret1");
			screen.findViewById(R.id.usb_samba_read_write_field).performClick();
			screen.findViewById(R.id.usb_save_button).performClick();
			((AlertDialog) mDriver.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			assertTrue(mDriver.runUntil(() -> "secret1/7".equals(CloudSecurityTest.get(router, "sambaUser.alice")), 20000));
			assertEquals("1", router.get("dlna.enabled"));
			assertEquals("1", router.get("samba.enabled"));

			UsbPortScreen_m7600 again = reopen(screen, UsbPortScreen_m7600.class);
			assertTrue(((CheckBox) again.findViewById(R.id.usb_dlna_checkbox)).isChecked());
			assertTrue(((CheckBox) again.findViewById(R.id.usb_samba_checkbox)).isChecked());
			assertEquals("alice", field(again, R.id.usb_samba_username_field));
			assertTrue(((RadioButton) again.findViewById(R.id.usb_samba_read_write_field)).isChecked());
		}
	}

	@Test
	public void m7600ShortUserNameIsRefused() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-7600v1001").start()) {
			UsbPortScreen_m7600 screen = open(UsbPortScreen_m7600.class);
			screen.findViewById(R.id.usb_samba_checkbox).performClick();
			// A user name of two letters is refused.
			type(screen, R.id.usb_samba_username_field, "al");
			type(screen, R.id.usb_samba_password_field, "secret1");
			screen.findViewById(R.id.usb_save_button).performClick();
			assertEquals(screen.getString(R.string.usb_samba_username_not_valid), ShadowToast.getTextOfLatestToast());
			// A toast and no dialog mean nothing was sent to the router.
			assertNull(mDriver.dialog());
		}
	}
}
