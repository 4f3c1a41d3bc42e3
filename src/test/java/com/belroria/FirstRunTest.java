/*
 * Drives the first launch under Robolectric: the launcher intent goes through SplashScreen to
 * LoginScreen, which shows the EULA dialog, and each way out of that dialog is checked along with
 * the preferences it writes. startToEula is the shared entry point. It checks the launcher
 * component, launches it through an AppDriver and waits up to 10000 ms for LoginScreen, then
 * returns the dialog the driver reports. The tests read the app's default SharedPreferences, the
 * same store the screens write. The opt-out test checks the GoogleAnalytics singleton's opt-out
 * flag both at once and after a fresh SplashScreen start.
 */
package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belroria.ui.LoginScreen;
import com.belroria.ui.SplashScreen;
import com.belroria.ui.settings.EulaScreen;
import com.belroria.ui.settings.PrivacyPolicyScreen;
import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import belroria.mywifi.R;

/** The first start: splash, login screen, EULA dialog, privacy policy opt-out. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * The test application's default preferences; reading them after a click shows what the
	 * screens stored.
	 */
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
	private final AppDriver mDriver = new AppDriver();

	/**
	 * The package's launcher activity must be SplashScreen. After the launch the EULA must be the
	 * driver's current dialog, or the assertion fails with the label "EULA dialog".
	 */
	private AlertDialog startToEula() {
		Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
		mDriver.launch(launcher);
		mDriver.runUntilShown(LoginScreen.class, 10000);
		AlertDialog eula = (AlertDialog) mDriver.dialog();
		assertNotNull("EULA dialog", eula);
		return eula;
	}

	@Test
	public void startOpensLoginScreenWithEula() {
		// The application class and router address are checked before any screen starts, so a
		// failure here points at the setup rather than the screens.
		assertTrue(mApp instanceof MyWiFiApplication);
		assertEquals("127.0.0.1", Config.getRouterIp());
		AlertDialog eula = startToEula();
		TextView message = eula.findViewById(R.id.message);
		// Only checks that the link string appears somewhere in the message text; what the links
		// do is checked in eulaLinksOpenTheirScreens.
		assertTrue(message.getText().toString().contains(mApp.getString(R.string.eula_link)));
	}

	@Test
	public void eulaContinueIsStoredAndNotAskedAgain() {
		// Accepting must clear isFirstInstall, set eula_43 and leave the privacy opt-out false;
		// runFor(100) lets the work posted by the click finish first.
		startToEula().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		mDriver.runFor(100);
		assertFalse(mPrefs.getBoolean("isFirstInstall", true));
		assertTrue(mPrefs.getBoolean("eula_43", false));
		assertFalse(mPrefs.getBoolean(PrivacyPolicyScreen.OPTOUT_KEY, true));

		// A LoginScreen built after acceptance must not show a new dialog: the latest AlertDialog
		// is compared by identity before and after.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(LoginScreen.class).setup();
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eulaCancelClosesTheApp() {
		startToEula().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Declining must leave the driver with no current activity within 5000 ms, and
		// isFirstInstall must still read true (the default if absent).
		assertTrue(mDriver.runUntil(() -> mDriver.current() == null, 5000));
		assertTrue(mPrefs.getBoolean("isFirstInstall", true));
	}

	@Test
	public void eulaLinksOpenTheirScreens() {
		TextView message = startToEula().findViewById(R.id.message);
		Spanned text = (Spanned) message.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		// getSpans promises no order, so each click picks its span by start offset. If links[0]
		// starts at 40 and links[1] at 12, the first click goes to links[1] and must open
		// EulaScreen; links[0] then opens PrivacyPolicyScreen.
		links[text.getSpanStart(links[0]) < text.getSpanStart(links[1]) ? 0 : 1].onClick(message);
		// getNextStartedActivity takes the oldest recorded start off the queue, so each assertion
		// sees the intent its own click started.
		assertEquals(EulaScreen.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		links[text.getSpanStart(links[0]) < text.getSpanStart(links[1]) ? 1 : 0].onClick(message);
		assertEquals(PrivacyPolicyScreen.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void optOutIsStoredAndAppliedOnNextStart() {
		// Opens the privacy screen directly, with no splash or EULA; on fresh preferences the box
		// must start unchecked.
		PrivacyPolicyScreen screen = (PrivacyPolicyScreen) mDriver.launch(new Intent(mApp, PrivacyPolicyScreen.class));
		CheckBox optOut = screen.findViewById(R.id.opt_out);
		assertFalse(optOut.isChecked());
		optOut.performClick();
		// The click must store GA_OPTOUT true within 3000 ms, and the GoogleAnalytics singleton
		// must already be opted out.
		assertTrue(mDriver.runUntil(() -> mPrefs.getBoolean("GA_OPTOUT", false), 3000));
		assertTrue("applied at once", GoogleAnalytics.getInstance(mApp).getAppOptOut());

		// The singleton is reset to false and SplashScreen is built anew, so opt-out can only come
		// back from the stored GA_OPTOUT. The driver must report no dialog.
		GoogleAnalytics.getInstance(mApp).setAppOptOut(false);
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertTrue(GoogleAnalytics.getInstance(mApp).getAppOptOut());
		assertNull(mDriver.dialog());
	}
}
