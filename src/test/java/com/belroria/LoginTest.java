/*
 * Logs in to RouterStandIn instances of three model families (the WEBPROC, M7600 and API
 * constants) and checks what a successful login stores. The static helpers login and
 * credentialsRefused are shared with other tests. login marks the EULA accepted, launches
 * LoginScreen through the given AppDriver and presses Connect, and the caller then waits on that
 * driver. assertLoggedIn waits for HomeScreen and compares the stored model, API flag and
 * description with the home header.
 */
package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.ui.HomeScreen;
import com.belroria.ui.LoginScreen;
import com.belroria.ui.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import belroria.mywifi.R;

/** Login on each router family, a wrong password, and the automatic login of the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static final String WEBPROC = "WLM-2600v1001";
	static final String M7600 = "WLM-7600v1001";
	static final String API = "WLR-8100v1001";

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
	private final AppDriver mDriver = new AppDriver();

	/** Types the password on the login screen (the EULA already accepted) and presses Connect. */
	static LoginScreen login(AppDriver driver, String password, boolean remember) {
		// Writes the first-run flags itself, so any caller gets the login screen without the EULA
		// dialog.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("isFirstInstall", false).putBoolean("eula_43", true).commit();
		LoginScreen login = (LoginScreen) driver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class));
		((EditText) login.findViewById(R.id.password)).setText(password);
		((CheckBox) login.findViewById(R.id.rememberLoginCheckBox)).setChecked(remember);
		login.findViewById(R.id.connect).performClick();
		// Returns right after the click while the login goes on; callers wait on the driver for
		// the outcome.
		return login;
	}

	/** Whether the login screen has said, in a dialog or a toast, that the router refused the password. */
	static boolean credentialsRefused(AppDriver driver) {
		String refused = RuntimeEnvironment.getApplication().getString(R.string.check_credentials);
		// The refusal may come as a dialog message or as a toast, so a match in either one counts.
		return refused.equals(driver.dialogMessage()) || refused.equals(ShadowToast.getTextOfLatestToast());
	}

	private void assertLoggedIn(String model, boolean api) {
		Activity home = mDriver.runUntilShown(HomeScreen.class, 20000);
		assertEquals(model, mPrefs.getString("ModelName", ""));
		// The default is the opposite of the expected value, so a missing USEAPI key fails in both
		// cases.
		assertEquals(api, mPrefs.getBoolean("USEAPI", !api));
		TextView header = home.findViewById(R.id.header);
		assertTrue(mDriver.runUntil(() -> header.getText().length() > 0, 10000));
		String description = mPrefs.getString("ModelDescription", "");
		// Only the first word of the trimmed header must appear in the stored description. For
		// example, a header of " Wi-Fi Router" gives "Wi-Fi". The description doubles as the
		// failure message.
		assertTrue(description, description.contains(header.getText().toString().trim().split(" ")[0]));
	}

	@Test
	public void webprocLogin() throws Exception {
		try (RouterStandIn router = new RouterStandIn(WEBPROC).start()) {
			login(mDriver, RouterStandIn.PASSWORD, false);
			assertLoggedIn(WEBPROC, false);
			// The login itself must store the web router's firmware version, 1.02.
			assertEquals("1.02", mPrefs.getString("FirmwareVersion", ""));
		}
	}

	@Test
	public void wrongPasswordStaysOnLoginScreen() throws Exception {
		try (RouterStandIn router = new RouterStandIn(WEBPROC).start()) {
			login(mDriver, "wrong", false);
			// Waits up to 20 s for the refusal; the driver's current activity must then still be
			// the login screen.
			assertTrue(mDriver.runUntil(() -> credentialsRefused(mDriver), 20000));
			assertTrue(mDriver.current() instanceof LoginScreen);
		}
	}

	@Test
	public void autoLoginOnNextStart() throws Exception {
		try (RouterStandIn router = new RouterStandIn(WEBPROC).start()) {
			login(mDriver, RouterStandIn.PASSWORD, true);
			mDriver.runUntilShown(HomeScreen.class, 20000);
			// With remember checked the login stores isAutoLogin. A second AppDriver starting from
			// SplashScreen must then reach HomeScreen with no password typed.
			assertTrue(mPrefs.getBoolean("isAutoLogin", false));

			AppDriver next = new AppDriver();
			next.launch(new Intent(mApp, SplashScreen.class));
			next.runUntilShown(HomeScreen.class, 20000);
			assertEquals(WEBPROC, mPrefs.getString("ModelName", ""));
		}
	}

	@Test
	public void m7600Login() throws Exception {
		try (RouterStandIn router = new RouterStandIn(M7600).start()) {
			login(mDriver, RouterStandIn.PASSWORD, false);
			assertLoggedIn(M7600, false);
		}
	}

	@Test
	public void apiLogin() throws Exception {
		try (RouterStandIn router = new RouterStandIn(API).start()) {
			login(mDriver, RouterStandIn.PASSWORD, false);
			assertLoggedIn(API, true);
		}
	}
}
