package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.belroria.ui.HomeScreen;
import com.belroria.ui.WizardScreen;
import com.belroria.ui.common.DraggableGridViewPager;
import com.belroria.ui.common.GridItemViewHolder;
import com.belroria.ui.wizard.WizardPageFragmentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import belroria.mywifi.R;

/** The internet set-up wizard, walked page by page on the webproc and WLM-7600 stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	/** Where the stand-in puts the wizard's new connection (the preset old one is device 1). */
	private static final String NEW = "InternetGatewayDevice.WANDevice.1.WANConnectionDevice.2.";
	/**
	 * The preset PPP connection: the tests check whether the wizard deleted it or kept it.
	 */
	private static final String OLD = "InternetGatewayDevice.WANDevice.1.WANConnectionDevice.1.WANPPPConnection.1.";

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final AppDriver mDriver = new AppDriver();
	/**
	 * Set by open() or by a direct launch; page(), view() and the finishing checks read it.
	 */
	private WizardScreen mWizard;

	/** Logs in, taps the set-up tile, and lets the first page check the WAN. */
	private void open() {
		LoginTest.login(mDriver, RouterStandIn.PASSWORD, false);
		// The home screen's tile grid; the tiles are matched by their holder's adapted id, not by
		// position.
		DraggableGridViewPager grid = mDriver.runUntilShown(HomeScreen.class, 20000).findViewById(R.id.pager);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Every child whose holder reports id 9 is clicked, because the loop does not stop at
			// the first match.
			if (((GridItemViewHolder) grid.getChildAt(i).getTag()).getAdaptedId() == 9) {
				grid.getChildAt(i).performClick();
			}
		}
		mWizard = mDriver.runUntilShown(WizardScreen.class, 5000);
		// The first page checks the WAN and then leaves page 0. Depending on the router, the next
		// page can be the intro or the completed page.
		awaitPage(0, R.id.ProgressBarWizardCheckingBefore, () -> page() != 0, 30000);
	}

	private int page() {
		// The pager's current item is the page index used by view(), tap() and the SCREEN_
		// constants.
		return mWizard.getViewPager().getCurrentItem();
	}

	private <T extends View> T view(int page, int id) {
		WizardPageFragmentAdapter pages = (WizardPageFragmentAdapter) mWizard.getViewPager().getAdapter();
		// Views are found in the fragment of the given index, not the page on screen. That
		// fragment must already be instantiated, or getView() has nothing to call on.
		return pages.getInstantiatedFragment(page).getView().findViewById(id);
	}

	private void tap(int page, int id) {
		view(page, id).performClick();
	}

	private void type(int page, int id, String text) {
		// The explicit type argument makes view() return an EditText, so setText can be called on
		// it.
		this.<EditText>view(page, id).setText(text);
	}

	/**
	 * Runs the app until the condition holds. The pages wait 10 or 30 s before they read the WAN
	 * status: once the page's bar is past 10, the main clock runs 20 times faster (earlier, an
	 * answer stops the bar for good: it grows by a fifth of values under 5).
	 */
	private void awaitPage(int page, int bar, BooleanSupplier condition, long ms) {
		// The bar is looked up once, so the page's fragment must exist before the wait starts.
		ProgressBar progress = view(page, bar);
		assertTrue(mDriver.describe(), mDriver.runUntil(() -> {
			if (progress.getProgress() >= 10) {
				// Each poll with the bar at 10 or more moves the main clock a whole second ahead.
				// The page's long delay before reading the WAN then passes in a few polls.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			}
			// The condition is read after the skip, so it sees what the skipped time produced.
			return condition.getAsBoolean();
		}, ms));
	}

	/** Picks a spinner's item as the user does. */
	private static void pick(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				if (spinner.getOnItemSelectedListener() != null) {
					// The listener is called directly with the index as both position and id, so
					// the page reacts within this step.
					spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), i, i);
				}
				// Only the first item equal to the text is picked.
				return;
			}
		}
		// An item that is not in the list fails the test with its text.
		throw new AssertionError("no " + item);
	}

	/** The country and ISP page: waits for the router's list, picks country and ISP. */
	private void pickIsp(String country, String isp) {
		assertEquals(WizardPageFragmentAdapter.SCREEN_COUNTRY_ISP_SELECTION, page());
		Spinner countries = view(7, R.id.country_spinner);
		assertTrue(mDriver.runUntil(() -> countries.getCount() == 2, 10000));
		pick(countries, country);
		Spinner isps = view(7, R.id.isp_spinner);
		// Picking the country fills the ISP list at once, so no wait is needed here.
		assertEquals(2, isps.getCount());
		pick(isps, isp);
	}

	/** Next on a page, then the end page applies the settings and reads the WAN until it is up. */
	private void applyAndComplete(int page, int next) {
		tap(page, next);
		// Next goes straight to the checking page, index 8, which applies the settings.
		assertEquals(WizardPageFragmentAdapter.SCREEN_CHECKING_INTERNET_END, page());
		// The WAN read can take long, so up to 60 s are allowed for the completed page, index 9.
		awaitPage(8, R.id.ProgressBarWizardChecking, () -> page() == WizardPageFragmentAdapter.SCREEN_COMPLETED, 60000);
		tap(9, R.id.wizard_completed);
		assertTrue(mWizard.isFinishing());
	}

	private void assertRefused(int page, int next) {
		tap(page, next);
		// Missing or invalid fields are refused with the NoUsernameOrPassword message. The neutral
		// button closes it, and the page must stay where it was.
		assertEquals(mApp.getString(R.string.NoUsernameOrPassword), mDriver.dialogMessage());
		((AlertDialog) mDriver.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals(page, page());
	}

	@Test
	public void wanAlreadyUpGoesToTheCompletedPage() throws Exception {
		// With the WAN already connected, the first page goes straight to the completed page. The
		// old connection is then kept, as the check on its name shows.
		try (RouterStandIn router = new RouterStandIn("WLM-2600v1001", "--wan", "Connected").start()) {
			open();
			assertEquals(WizardPageFragmentAdapter.SCREEN_COMPLETED, page());
			tap(9, R.id.wizard_completed);
			assertTrue(mWizard.isFinishing());
			assertEquals("PPPoA_0_38", router.get(OLD + "Name"));
		}
	}

	@Test
	public void automaticSetUpOverAdsl() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-4700v1001").start()) {
			open();
			assertEquals(WizardPageFragmentAdapter.SCREEN_INTRO, page());
			// When the WAN is not up, the old connection has been removed by the time the intro
			// shows.
			assertNull("the old connection is deleted", router.get(OLD + "Name"));
			tap(1, R.id.wizard_start);
			tap(2, R.id.wizard_button_adsl);
			tap(4, R.id.wizard_button_auto);
			// The automatic scan runs on the router, so up to 60 s are allowed for the credentials
			// page.
			assertTrue(mDriver.runUntil(() -> page() == WizardPageFragmentAdapter.SCREEN_USERNAME_PASSWORD, 60000));
			type(6, R.id.wizard_username2, "jane@isp");
			// A username alone is refused; a password is needed as well.
			assertRefused(6, R.id.wizard_usr_next);
			type(6, R.id.wizard_password2, "line-pw");
			applyAndComplete(6, R.id.wizard_usr_next);
			Map<String, String> state = router.state();
			assertEquals("jane@isp", state.get(NEW + "WANPPPConnection.1.Username"));
			assertEquals("line-pw", state.get(NEW + "WANPPPConnection.1.Password"));
			assertEquals("PVC:8/35", state.get(NEW + "WANDSLLinkConfig.DestinationAddress"));
			assertEquals("LLC", state.get(NEW + "WANDSLLinkConfig.ATMEncapsulation"));
			assertEquals("Connected", state.get(NEW + "WANPPPConnection.1.ConnectionStatus"));
		}
	}

	@Test
	public void failedScanShowsTheManualPage() throws Exception {
		// With no PVC found, the scan fails and the wizard lands on the country page with the
		// failure table shown.
		try (RouterStandIn router = new RouterStandIn("WLM-4700v1001", "--pvc", "none").start()) {
			open();
			tap(1, R.id.wizard_start);
			tap(2, R.id.wizard_button_adsl);
			tap(4, R.id.wizard_button_auto);
			assertTrue(mDriver.runUntil(() -> page() == WizardPageFragmentAdapter.SCREEN_COUNTRY_ISP_SELECTION, 60000));
			assertTrue(view(7, R.id.wizard_auto_failed_table).isShown());
			pickIsp("UK", "Beta Net");
		}
	}

	@Test
	public void manualSetUpOnWebproc() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-4601v1001").start()) {
			open();
			tap(1, R.id.wizard_start);
			tap(4, R.id.wizard_button_manual);
			// In the manual path the failure table is hidden on the same country page.
			assertFalse(view(7, R.id.wizard_auto_failed_table).isShown());
			pickIsp("UK", "Beta Net");
			assertFalse("DHCP needs no credentials", view(7, R.id.wizard_auth).isShown());
			// Beta Net uses DHCP without credentials, while Alpha Broadband asks for them, so
			// empty fields are refused.
			pick(view(7, R.id.isp_spinner), "Alpha Broadband");
			assertRefused(7, R.id.wizard_country_next);
			type(7, R.id.wizard_username, "joe");
			type(7, R.id.wizard_password, "pppoa-pw");
			applyAndComplete(7, R.id.wizard_country_next);
			Map<String, String> state = router.state();
			assertEquals("joe", state.get(NEW + "WANPPPConnection.1.Username"));
			assertEquals("PVC:0/38", state.get(NEW + "WANDSLLinkConfig.DestinationAddress"));
			assertEquals("VCMUX", state.get(NEW + "WANDSLLinkConfig.ATMEncapsulation"));
			assertEquals("PPPoA", state.get(NEW + "WANDSLLinkConfig.LinkType"));
		}
	}

	@Test
	public void manualSetUpWithConnectionTypeAndEncapsulationFields() throws Exception {
		// On this model the page also offers connection-type and encapsulation fields. The PPPoE
		// pick is stored with link type EoA.
		try (RouterStandIn router = new RouterStandIn("WLM-3600v1002").start()) {
			open();
			tap(1, R.id.wizard_start);
			tap(4, R.id.wizard_button_manual);
			pickIsp("UK", "Beta Net");
			assertTrue(view(7, R.id.wizard_auth).isShown());
			pick(view(7, R.id.wizard_isp_connection_type_field), "PPPoE");
			pick(view(7, R.id.wizard_encapsulation_field), "VCMUX");
			type(7, R.id.wizard_username, "ann");
			type(7, R.id.wizard_password, "pppoe-pw");
			applyAndComplete(7, R.id.wizard_country_next);
			Map<String, String> state = router.state();
			assertEquals("ann", state.get(NEW + "WANPPPConnection.1.Username"));
			assertEquals("PVC:8/35", state.get(NEW + "WANDSLLinkConfig.DestinationAddress"));
			assertEquals("VCMUX", state.get(NEW + "WANDSLLinkConfig.ATMEncapsulation"));
			assertEquals("EoA", state.get(NEW + "WANDSLLinkConfig.LinkType"));
		}
	}

	@Test
	public void manualSetUpOnWlm7600() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-7600v1001").start()) {
			open();
			tap(1, R.id.wizard_start);
			// On the WLM-7600, start leads directly to the country page, as the page check in
			// pickIsp asserts.
			pickIsp("UK", "Alpha Broadband");
			assertTrue(view(7, R.id.wizard_auth).isShown());
			pick(view(7, R.id.isp_spinner), "Beta Net");
			assertFalse(view(7, R.id.wizard_auth).isShown());
			applyAndComplete(7, R.id.wizard_country_next);
			Map<String, String> state = router.state();
			assertEquals("Beta Net", state.get("wan.isp"));
			assertEquals("UK", state.get("wan.country"));
			// The four WAN values are joined into one string so a single assert covers them.
			assertEquals("8/35/DHCP/LLC", state.get("wan.vpi") + "/" + state.get("wan.vci") + "/"
					+ state.get("wan.connType") + "/" + state.get("wan.encap"));
			// The DHCP ISP stores no username on this model.
			assertNull(state.get("wan.username"));
			assertEquals("Connected", state.get("wan.status"));
		}
	}

	@Test
	public void vdslSetUp() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-4700v1001").start()) {
			open();
			tap(1, R.id.wizard_start);
			tap(2, R.id.wizard_button_vdsl);
			pick(view(3, R.id.isp_connection_spinner), "PPPoE");
			pick(view(3, R.id.ip_version_spinner), "IPv4/IPv6");
			pick(view(3, R.id.encapsulation_spinner), "LLC");
			type(3, R.id.wizard_username, "vd");
			type(3, R.id.wizard_password, "vdsl-pw");
			type(3, R.id.vlan_id_edit, "4095");
			// VLAN id 4095 is refused with the same credentials message; 101 is accepted.
			assertRefused(3, R.id.wizard_country_next);
			type(3, R.id.vlan_id_edit, "101");
			type(3, R.id.vlan_priority_edit, "2");
			applyAndComplete(3, R.id.wizard_country_next);
			Map<String, String> state = router.state();
			assertEquals("PTM", state.get(NEW + "X_TWSZ-COM_DSLType"));
			assertEquals("101/2", state.get(NEW + "X_TWSZ-COM_VLANID") + "/" + state.get(NEW + "X_TWSZ-COM_VLANPriority"));
			assertEquals("vd", state.get(NEW + "WANPPPConnection.1.Username"));
			assertEquals("IPv4_6", state.get(NEW + "WANPPPConnection.1.X_TWSZ-COM_ProtocolType"));
		}
	}

	@Test
	public void connectionThatStaysDownEndsWithNoInternet() throws Exception {
		try (RouterStandIn router = new RouterStandIn("WLM-4601v1001", "--new-wan", "Disconnected").start()) {
			open();
			tap(1, R.id.wizard_start);
			tap(4, R.id.wizard_button_manual);
			pickIsp("UK", "Beta Net");
			tap(7, R.id.wizard_country_next);
			// The wait ends on any dialog; the next line checks that it is the no-internet one.
			awaitPage(8, R.id.ProgressBarWizardChecking, () -> mDriver.dialog() != null, 60000);
			assertEquals(mApp.getString(R.string.NoInternet), mDriver.dialogMessage());
			assertEquals("DHCP", router.get(NEW + "WANIPConnection.1.AddressingType"));
			((AlertDialog) mDriver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(mDriver.runUntil(mWizard::isFinishing, 1000));
		}
	}

	@Test
	public void backOrLogoAsksBeforeLeaving() {
		// Launched directly, with no login or router, because only the leaving dialog is checked.
		mWizard = (WizardScreen) mDriver.launch(new Intent(mApp, WizardScreen.class));
		mWizard.onBackPressed();
		assertEquals(mApp.getString(R.string.exit_wizard), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The negative button keeps the wizard open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		mDriver.runFor(100);
		assertFalse(mWizard.isFinishing());
		mWizard.findViewById(R.id.logo_go_to_home).performClick();
		assertEquals(mApp.getString(R.string.exit_wizard), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The logo asks the same question, and the neutral button leaves the wizard.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(mDriver.runUntil(mWizard::isFinishing, 1000));
	}
}
