package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.belroria.ui.HomeScreen;
import com.belroria.ui.cloud_security.CloudSecurityScreen;
import com.belroria.ui.cloud_security.CloudSecurityScreenWithServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import belroria.mywifi.R;

/**
 * Cloud security: the router's status on each family (home tile 2, and Expert Tools' screen on an
 * API router), and the provider's services, counters and subscription from the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudSecurityTest.RecordingWebView.class)
public class CloudSecurityTest {

	private final AppDriver mDriver = new AppDriver();

	/** Keeps every URL and script the app hands a WebView (Robolectric's keeps only the last). */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static and shared by every WebView and test, so a test that reads it must clear it
		 * first.
		 */
		static final List<String> LOADED = new ArrayList<>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Records before delegating, so the parent shadow still keeps its own last URL.
			LOADED.add(url);
			super.loadUrl(url);
		}
	}

	/**
	 * Package-private static so other tests can read a TextView's text the same way.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean shows(Activity screen, int id, int stringId) {
		return screen.getString(stringId).equals(text(screen, id));
	}

	/** Opens tile 2 and waits until the status is read. */
	private CloudSecurityScreenWithServices openServices() {
		// Logs in and opens home tile 2, which shows the services screen.
		Tiles.afterLogin(mDriver, 2);
		CloudSecurityScreenWithServices screen = mDriver.runUntilShown(CloudSecurityScreenWithServices.class, 5000);
		// "--" is the status placeholder until the router answers; any other text means the read
		// ended.
		assertTrue(mDriver.describe(), mDriver.runUntil(() -> !"--".equals(text(screen, R.id.scs_status)), 20000));
		return screen;
	}

	/** Turns the switch to the given state with edit and save, as the user does. */
	private void switchStatus(Activity screen, boolean on) {
		// The switch is set without a click, so only the save button's handler sends the change.
		screen.findViewById(R.id.scs_status_editButtonStatus).performClick();
		((Switch) screen.findViewById(R.id.scs_switch)).setChecked(on);
		screen.findViewById(R.id.scs_status_saveButtonStatus).performClick();
	}

	@Test
	public void webprocStatusShownAndSwitchedOn() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-2600v1002").start()) {
			CloudSecurityScreenWithServices screen = openServices();
			assertTrue(shows(screen, R.id.scs_status, R.string.Off));
			switchStatus(screen, true);
			assertTrue(mDriver.runUntil(() -> shows(screen, R.id.scs_status, R.string.On), 15000));
			assertEquals("1", router.get("InternetGatewayDevice.X_SITCOM-COM_CLOUD.Enable"));
			// switching on reads the services again from the cloud once the save is done
			assertTrue(mDriver.runUntil(() -> screen.findViewById(R.id.scs_services_buttons).isShown(), 15000));
		}
	}

	@Test
	public void apiStatusShownAndSwitchedOff() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLR-8100v1001", "--scs", "1").start()) {
			CloudSecurityScreenWithServices screen = openServices();
			assertTrue(shows(screen, R.id.scs_status, R.string.On));
			switchStatus(screen, false);
			assertTrue(mDriver.runUntil(() -> shows(screen, R.id.scs_status, R.string.Off), 15000));
			assertEquals("false", router.get("scs"));
			// Once switched off, the download counter falls back to the "--" placeholder.
			assertEquals("--", text(screen, R.id.MaliciousDownloadsCount));
		}
	}

	@Test
	public void m7600StatusShownAndSwitchedOn() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-7600v1001").start()) {
			CloudSecurityScreenWithServices screen = openServices();
			assertTrue(shows(screen, R.id.scs_status, R.string.Off));
			switchStatus(screen, true);
			assertTrue(mDriver.runUntil(() -> "true".equals(get(router, "scs")), 15000));
			assertTrue(mDriver.runUntil(() -> shows(screen, R.id.scs_status, R.string.On), 15000));
			assertTrue(mDriver.runUntil(() -> screen.findViewById(R.id.scs_services_buttons).isShown(), 15000));
		}
	}

	@Test
	public void noScsModelShowsNotSupported() throws Exception {
		// Unlike the v1002 model above, this one takes the not-supported branch.
		try (RouterStandIn router = new RouterStandIn("WLM-2600v1001").start()) {
			Tiles.afterLogin(mDriver, 2);
			Activity screen = mDriver.runUntilShown(CloudSecurityScreenWithServices.class, 5000);
			// The id is used exactly as the layout spells it.
			assertTrue(screen.findViewById(R.id.scs_not_supported_view_gourp).isShown());
			assertFalse(screen.findViewById(R.id.scs_supported_view_group).isShown());
		}
	}

	@Test
	public void servicesShownAndSavedThroughTheProvidersPage() throws Exception {
		// The services option is one flag per box in the order of the array below, so "101101"
		// means antivirus on, antiphishing off, URL filtering on, exploit prevention on, tracking
		// protection off and ad blocking on.
		try (RouterStandIn router = new RouterStandIn("WLR-8100v1001", "--scs", "1", "--cloud-services", "101101",
				"--cloud-counters", "12,3", "--cloud-days", "120").start()) {
			RecordingWebView.LOADED.clear();
			CloudSecurityScreenWithServices screen = openServices();
			int[] boxes = {R.id.AntivirusCheckbox, R.id.AntiphishingCheckbox, R.id.UrlFilteringCheckbox,
					R.id.ExploitPreventionCheckbox, R.id.TrackingProtectionCheckbox, R.id.AdBlockingCheckbox};
			StringBuilder flags = new StringBuilder();
			for (int box : boxes) {
				flags.append(((CheckBox) screen.findViewById(box)).isChecked() ? '1' : '0');
			}
			assertEquals("101101", flags.toString());
			assertEquals("12", text(screen, R.id.MaliciousDownloadsCount));
			assertEquals("3", text(screen, R.id.UnsafeSitesCount));
			assertTrue(shows(screen, R.id.scs_subscription_status, R.string.scs_activated));
			assertEquals("120", text(screen, R.id.remaining_days));
			assertTrue(screen.findViewById(R.id.remaining_days_row).isShown());
			// The provider's configuration page must have been loaded while the screen read the
			// services.
			assertTrue(RecordingWebView.LOADED.contains("http://configure.vendor-cloud.example"));

			// Cleared so the save's scripts start at index 0.
			RecordingWebView.LOADED.clear();
			// a status edit left with the switch off is cancelled by the services edit
			screen.findViewById(R.id.scs_status_editButtonStatus).performClick();
			((Switch) screen.findViewById(R.id.scs_switch)).setChecked(false);
			// Editing the services cancels the status edit just left off; the click then turns
			// antiphishing from off to on.
			screen.findViewById(R.id.scs_services_editButtonStatus).performClick();
			screen.findViewById(R.id.AntiphishingCheckbox).performClick();
			screen.findViewById(R.id.scs_services_saveButtonStatus).performClick();
			List<String> scripts = RecordingWebView.LOADED;
			// Six scripts set the checkboxes in box order and the seventh presses Apply: index 0
			// antivirus true, 1 antiphishing true after the click, 4 tracking protection false, 6
			// the Apply click.
			assertEquals(7, scripts.size());
			assertTrue(scripts.get(0), scripts.get(0).contains("getElementById('AntivirusCheckbox').checked = true"));
			assertTrue(scripts.get(1), scripts.get(1).contains("getElementById('AntiphishingCheckbox').checked = true"));
			assertTrue(scripts.get(4), scripts.get(4).contains("getElementById('TrackingProtectionCheckbox').checked = false"));
			assertTrue(scripts.get(6), scripts.get(6).contains("getElementById('ApplyButton').click()"));
			// the page ran no script here, so the cloud still has the old services when the screen reads them again
			assertTrue(mDriver.runUntil(() -> screen.getString(R.string.scs_error_2).equals(mDriver.dialogMessage()), 20000));
			// The box shows the cloud's old value again, off, after the screen reread it.
			assertFalse(((CheckBox) screen.findViewById(R.id.AntiphishingCheckbox)).isChecked());
		}
	}

	@Test
	public void expiredSubscriptionHidesTheServices() throws Exception {
		// With an expired subscription the service buttons stay hidden and the boxes stay
		// unchecked.
		try (RouterStandIn router = new RouterStandIn("WLR-8100v1001", "--scs", "1", "--cloud-subscription", "expired").start()) {
			CloudSecurityScreenWithServices screen = openServices();
			assertTrue(shows(screen, R.id.scs_subscription_status, R.string.scs_expired));
			assertFalse(screen.findViewById(R.id.scs_services_buttons).isShown());
			assertFalse(((CheckBox) screen.findViewById(R.id.AntivirusCheckbox)).isChecked());
		}
	}

	@Test
	public void expertToolsScreenShowsAndChangesStatus() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLR-8100v1001").start()) {
			LoginTest.login(mDriver, RouterStandIn.PASSWORD, false);
			mDriver.runUntilShown(HomeScreen.class, 20000);
			// Expert Tools' list item starts this screen
			mDriver.launch(new Intent(RuntimeEnvironment.getApplication(), CloudSecurityScreen.class));
			Activity screen = mDriver.runUntilShown(CloudSecurityScreen.class, 5000);
			assertTrue(mDriver.runUntil(() -> shows(screen, R.id.scs_status, R.string.Off), 15000));
			// This screen's edit and save buttons use their own ids, not the scs_status_ ones.
			screen.findViewById(R.id.editButton).performClick();
			((Switch) screen.findViewById(R.id.scs_switch)).setChecked(true);
			screen.findViewById(R.id.saveButton).performClick();
			assertTrue(mDriver.runUntil(() -> "true".equals(get(router, "scs")), 15000));
			assertTrue(mDriver.runUntil(() -> shows(screen, R.id.scs_status, R.string.On), 15000));
		}
	}

	/**
	 * Wraps the checked IOException so the call fits inside a BooleanSupplier.
	 */
	static String get(RouterStandIn router, String key) {
		try {
			return router.get(key);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
