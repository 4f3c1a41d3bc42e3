/*
 * Checks the settings list: its switches are stored in the default preferences, and the
 * notification switch is also copied into a separate multi-process file. Its entries start their
 * screens, and repeated taps on the version row show a counter toast. Checks the router IP screen:
 * a manual IP is saved, a progress dialog shows and the app restarts. An octet typed beyond the
 * valid range is undone with a toast.
 */
package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.belroria.ui.SplashScreen;
import com.belroria.ui.settings.ChangeRouterIPScreen;
import com.belroria.ui.settings.EditSettingsScreen;
import com.belroria.ui.settings.EulaScreen;
import com.belroria.ui.settings.PrivacyPolicyScreen;
import com.belroria.utils.NetworkInfoFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import belroria.mywifi.R;

/** The settings screen and the router IP screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
	private final AppDriver mDriver = new AppDriver();

	/** Taps the settings row of the given key, as the user does. */
	@SuppressWarnings("deprecation")
	private void tap(EditSettingsScreen screen, String key) {
		// populateItems makes the shadow ListView build its rows so a position can be clicked. The
		// loop skips rows that are not Preferences and clicks the first one whose key matches. If
		// no row matches, the test fails.
		ListView list = screen.getListView();
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no setting " + key);
	}

	private String nextStarted() {
		// Takes the next intent the shadow application recorded, so each call uses up one start.
		// With none recorded, getComponent would be called on null.
		return shadowOf(mApp).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void switchesAreStored() {
		EditSettingsScreen screen = (EditSettingsScreen) mDriver.launch(new Intent(mApp, EditSettingsScreen.class));
		// The assertion's default is false, so this tap has to store true for the check to pass.
		tap(screen, "isAutoLogin");
		assertTrue(mPrefs.getBoolean("isAutoLogin", false));
		tap(screen, "isNotificationEnabled");
		// Notifications are on at first, so the tap turns them off.
		assertFalse(mPrefs.getBoolean("isNotificationEnabled", true));
		// The same flag has to reach this separate file, opened in multi-process mode.
		SharedPreferences service = mApp.getSharedPreferences("autoFWupgradeSP", Context.MODE_MULTI_PROCESS);
		assertFalse(service.getBoolean("isNotificationEnabled", true));
	}

	@Test
	public void entriesOpenTheirScreensAndVersionCountsTaps() {
		EditSettingsScreen screen = (EditSettingsScreen) mDriver.launch(new Intent(mApp, EditSettingsScreen.class));
		tap(screen, "open_eula");
		assertEquals(EulaScreen.class.getName(), nextStarted());
		tap(screen, "privacy_policy");
		assertEquals(PrivacyPolicyScreen.class.getName(), nextStarted());
		tap(screen, "router_ip_p");
		assertEquals(ChangeRouterIPScreen.class.getName(), nextStarted());
		// Seven taps on the version row, each handled like a click on a list row.
		for (int i = 0; i < 7; i++) {
			tap(screen, "version");
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App Rate Counter"));
	}

	@Test
	public void manualRouterIpIsSavedAndTheAppRestarts() {
		ChangeRouterIPScreen screen = (ChangeRouterIPScreen) mDriver.launch(new Intent(mApp, ChangeRouterIPScreen.class));
		// The edit button is pressed before the fields are changed, as the user does.
		screen.findViewById(R.id.editButton).performClick();
		((Switch) screen.findViewById(R.id.router_ip_switch)).setChecked(true);
		EditText ip = screen.findViewById(R.id.router_ip_manual);
		// Clearing and then appending enters the text through edits, as typing does.
		ip.setText("");
		ip.append("127.0.0.2");
		screen.findViewById(R.id.saveButton).performClick();

		assertTrue(mPrefs.getBoolean(ChangeRouterIPScreen.ISROUTERIPMANUAL, false));
		assertEquals("127.0.0.2", mPrefs.getString(ChangeRouterIPScreen.MANUALROUTERIP, ""));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The restart has happened once either SplashScreen shows or this screen is finishing.
		assertTrue(mDriver.runUntil(() -> mDriver.current() instanceof SplashScreen || screen.isFinishing(), 15000));
		// NetworkInfoFinder returns the saved manual IP.
		assertEquals("127.0.0.2", NetworkInfoFinder.getRouterIP(mApp));
	}

	@Test
	public void invalidRouterIpIsUndone() {
		ChangeRouterIPScreen screen = (ChangeRouterIPScreen) mDriver.launch(new Intent(mApp, ChangeRouterIPScreen.class));
		screen.findViewById(R.id.editButton).performClick();
		EditText ip = screen.findViewById(R.id.router_ip_manual);
		ip.setText("");
		ip.append("127.0.0.30");
		ip.append("0");
		assertEquals("127.0.0.30", ip.getText().toString());
		assertEquals(mApp.getString(R.string.invalid_ip), ShadowToast.getTextOfLatestToast());
	}
}
