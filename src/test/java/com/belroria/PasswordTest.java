/*
 * Changes the router's admin password through ChangePasswordScreen, opened from its home tile
 * after a login to a RouterStandIn, and reads the router's stored password back to confirm the
 * change. changeAndLogIn then follows the reconnect dialog to LoginScreen, where the old password
 * must be refused and the new one accepted. wrongCurrentPassword checks that the router keeps its
 * password. The field checks run through Tiles.withoutRouter, since they end in toasts and no
 * dialog.
 */
package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;

import com.belroria.ui.ChangePasswordScreen;
import com.belroria.ui.HomeScreen;
import com.belroria.ui.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import belroria.mywifi.R;

/** Changing the router's admin password on each family, and the cases the screen refuses. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/**
	 * Used as the new password and, with "x" appended, as a repeat that does not match.
	 */
	private static final String NEW = "new-secret-1";

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final AppDriver mDriver = new AppDriver();

	/** Types the three fields and presses the save button. */
	private static void type(ChangePasswordScreen screen, String current, String fresh, String repeat) {
		((EditText) screen.findViewById(R.id.current_password)).setText(current);
		((EditText) screen.findViewById(R.id.new_password)).setText(fresh);
		((EditText) screen.findViewById(R.id.new_password_repeat)).setText(repeat);
		// With valid fields the click opens a confirmation dialog, which confirm() accepts.
		// Invalid fields give only a toast.
		screen.findViewById(R.id.saveNowButton).performClick();
	}

	/**
	 * Presses the positive button of the driver's current dialog; it fails with an exception if
	 * that dialog is null or is not an AlertDialog.
	 */
	private void confirm() {
		((AlertDialog) mDriver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Changes the password from the tile; on the screen the app restarts at the old one is refused and the new one logs in. */
	private void changeAndLogIn(String model) throws Exception {
		try (RouterStandIn router = new RouterStandIn(model).start()) {
			ChangePasswordScreen screen = Tiles.afterLogin(mDriver, Tiles.CHANGE_PASSWORD, ChangePasswordScreen.class);
			type(screen, RouterStandIn.PASSWORD, NEW, NEW);
			confirm();
			// The reconnect message shows that the change went through. describe() is the failure
			// message, so a timeout reports what the driver describes.
			assertTrue(mDriver.describe(), mDriver.runUntil(() -> mApp.getString(R.string.reconnect).equals(mDriver.dialogMessage()), 20000));
			assertEquals(NEW, router.get("password"));

			((AlertDialog) mDriver.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			// The dialog's neutral button, pressed above, must lead to LoginScreen within 10 s.
			LoginScreen login = mDriver.runUntilShown(LoginScreen.class, 10000);
			((EditText) login.findViewById(R.id.password)).setText(RouterStandIn.PASSWORD);
			// The old password must now be refused; only then is the new one typed, and it must
			// reach HomeScreen.
			login.findViewById(R.id.connect).performClick();
			assertTrue(mDriver.runUntil(() -> LoginTest.credentialsRefused(mDriver), 20000));
			((EditText) login.findViewById(R.id.password)).setText(NEW);
			login.findViewById(R.id.connect).performClick();
			mDriver.runUntilShown(HomeScreen.class, 20000);
		}
	}

	@Test
	public void webprocPasswordChange() throws Exception {
		changeAndLogIn(LoginTest.WEBPROC);
	}

	/** A WLR-3100 takes the new password from PWSetter's 24G_security form; the old one is then refused. */
	@Test
	public void wlr3100PasswordChange() throws Exception {
		changeAndLogIn("WLR-3100v2003");
	}

	@Test
	public void m7600PasswordChange() throws Exception {
		changeAndLogIn(LoginTest.M7600);
	}

	@Test
	public void apiPasswordChange() throws Exception {
		changeAndLogIn(LoginTest.API);
	}

	/** A wrong current password gets the wrong-password message and leaves the router's as it was. */
	private void wrongCurrentPassword(String model) throws Exception {
		try (RouterStandIn router = new RouterStandIn(model).start()) {
			ChangePasswordScreen screen = Tiles.afterLogin(mDriver, Tiles.CHANGE_PASSWORD, ChangePasswordScreen.class);
			type(screen, "not-the-password", NEW, NEW);
			confirm();
			// The screen must report the wrong current password, and the router must still hold
			// RouterStandIn.PASSWORD.
			assertTrue(mDriver.runUntil(() -> mApp.getString(R.string.current_password_is_wrong).equals(mDriver.dialogMessage()), 20000));
			assertEquals(RouterStandIn.PASSWORD, router.get("password"));
		}
	}

	@Test
	public void apiWrongCurrentPassword() throws Exception {
		wrongCurrentPassword(LoginTest.API);
	}

	@Test
	public void webprocWrongCurrentPassword() throws Exception {
		wrongCurrentPassword(LoginTest.WEBPROC);
	}

	@Test
	public void m7600WrongCurrentPassword() throws Exception {
		wrongCurrentPassword(LoginTest.M7600);
	}

	@Test
	public void differingOrMissingFieldsAreRefused() {
		// No router runs here. Each case is refused by the screen's own checks, so the toast is
		// read right after the click without waiting.
		ChangePasswordScreen screen = Tiles.withoutRouter(mDriver, LoginTest.WEBPROC, Tiles.CHANGE_PASSWORD, ChangePasswordScreen.class);
		// In order: a repeat that differs gives not_matching_pw, empty new fields give
		// mandatory_new_pw, and an empty current field gives mandatory_current_pw. None of them
		// may leave a dialog open.
		type(screen, RouterStandIn.PASSWORD, NEW, NEW + "x");
		assertEquals(mApp.getString(R.string.not_matching_pw), ShadowToast.getTextOfLatestToast());
		type(screen, RouterStandIn.PASSWORD, "", "");
		assertEquals(mApp.getString(R.string.mandatory_new_pw), ShadowToast.getTextOfLatestToast());
		type(screen, "", NEW, NEW);
		assertEquals(mApp.getString(R.string.mandatory_current_pw), ShadowToast.getTextOfLatestToast());
		assertTrue(mDriver.dialog() == null);
	}
}
