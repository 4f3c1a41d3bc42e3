/*
 * Checks expert mode's LAN and WAN tabs against a router of the API family: first what each tab
 * shows, then filling its edit form and saving it. Each test follows the same order. It loads a
 * tab, edits it, saves and confirms through press, and polls the router with waitFor for one
 * written key. It then launches the screen again with reopened to check that the values come back
 * from the router. The class hooks turn on Robolectric's real spinner selection for the whole
 * class and clear it afterwards, so the WAN type listener fires as it would on a phone.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.belroria.ui.expert.ExpertModeScreen;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import belroria.mywifi.R;

/** Expert mode's LAN and WAN tabs on an API router: what they show, and saving their forms. */
@RunWith(RobolectricTestRunner.class)
public class ExpertNetworkTest {

	@Rule
	public final RouterStandIn mRouter = new RouterStandIn(ExpertModeTest.API);

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final AppDriver mDriver = new AppDriver();

	/**
	 * Robolectric's spinner otherwise calls onItemSelected inside setSelection, even for the item
	 * already selected, which a phone does not (the WAN tab selects its type from that listener).
	 */
	@BeforeClass
	public static void realSpinners() {
		// A system property is visible to the whole process, so it is set before any spinner in
		// this class is built and removed again in shadowSpinners.
		System.setProperty(REAL_SPINNERS, "true");
	}

	@AfterClass
	public static void shadowSpinners() {
		// Cleared so that test classes run later in the same JVM get Robolectric's default spinner
		// behaviour back.
		System.clearProperty(REAL_SPINNERS);
	}

	/**
	 * Package-private so ExpertWifiTest sets and clears the same key.
	 */
	static final String REAL_SPINNERS = "robolectric.useRealSpinnerSelection";

	/** Opens the tab and waits until it has loaded (its edit button is back). */
	private View loaded(ExpertModeScreen screen, int position) {
		View page = tab(mDriver, screen, position);
		// The edit button is hidden while the tab loads, so its return to VISIBLE is the sign that
		// loading has finished; if 20 s pass without it, the assertion fails the test.
		assertTrue(mDriver.runUntil(() -> page.findViewById(R.id.editButton).getVisibility() == View.VISIBLE, 20000));
		return page;
	}

	/** Opens expert mode again, as after the app's restart, and the loaded tab. */
	private View reopened(int position) {
		// A new ExpertModeScreen instance reads everything from the router again, so the checks
		// after it cannot pass on text left in the old activity's views.
		return loaded((ExpertModeScreen) mDriver.launch(new Intent(mApp, ExpertModeScreen.class)), position);
	}

	/**
	 * setText goes through the field's own filters and listeners, so input that the form rejects
	 * is refused here as it would be when typed (see the end IP below).
	 */
	private static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Presses the button of the alert dialog that the current screen shows. */
	private void press(int button) {
		// Polls for up to 5 s because the dialog can appear only after the looper has run, not at
		// once after the click.
		assertTrue(mDriver.runUntil(() -> mDriver.dialog() instanceof AlertDialog, 5000));
		((AlertDialog) mDriver.dialog()).getButton(button).performClick();
	}

	private void waitFor(String key, String value) {
		// The key is the failure message, so a timeout names the setting; value.equals(...) stays
		// false while get returns null.
		assertTrue(key, mDriver.runUntil(() -> value.equals(get(mRouter, key)), 10000));
	}

	@Test
	public void lanShowsAndSavesItsSettings() throws Exception {
		// Tab position 1 is the LAN tab.
		View lan = loaded(openExpertMode(mDriver), 1);
		assertEquals("127.0.0.1", text(lan, R.id.lan_ip_address));
		assertEquals("255.0.0.0", text(lan, R.id.subnet_mask));
		assertEquals("home", text(lan, R.id.domain_name));
		assertEquals("127.0.0.2", text(lan, R.id.start_ip));
		assertEquals("127.0.0.254", text(lan, R.id.end_ip));
		assertEquals("One day", text(lan, R.id.lease_time));
		TableLayout clients = lan.findViewById(R.id.dhcp_list_table);
		// Twelve rows, written as 3 * 4; only the first row's value cell, android-phone, is
		// checked.
		assertEquals(3 * 4, clients.getChildCount());
		assertEquals("android-phone", text(clients.getChildAt(0), R.id.value));

		// Edit mode is what exposes the *_new input fields typed into below.
		lan.findViewById(R.id.editButton).performClick();
		type(lan, R.id.lan_ip_address_new, "127.0.1.1");
		type(lan, R.id.start_ip_new, "127.0.1.10");
		type(lan, R.id.end_ip_new, "127.0.1.50");
		type(lan, R.id.end_ip_new, "127.0.1.256");
		assertEquals("the validator refuses it", "127.0.1.50", text(lan, R.id.end_ip_new));
		assertEquals(mApp.getString(R.string.invalid_ip), ShadowToast.getTextOfLatestToast());
		((Spinner) lan.findViewById(R.id.lease_time_spinner)).setSelection(2);
		// Save opens a confirmation dialog, and nothing is written until press accepts it.
		lan.findViewById(R.id.saveButton).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		// Only this key is polled; the other keys are read once after it has arrived.
		waitFor("lan.DHCPEndIP", "127.0.1.50");
		assertEquals("127.0.1.1", mRouter.get("lan.IPAddress"));
		assertEquals("127.0.1.10", mRouter.get("lan.DHCPStartIP"));
		// Lease spinner position 2 is stored as the text "Two hours", the same label the tab shows
		// after reopening.
		assertEquals("Two hours", mRouter.get("lan.DHCPLeaseTime"));

		// After the relaunch, the four values must come from the router, not from this test's
		// form.
		lan = reopened(1);
		assertEquals("127.0.1.1", text(lan, R.id.lan_ip_address));
		assertEquals("127.0.1.10", text(lan, R.id.start_ip));
		assertEquals("127.0.1.50", text(lan, R.id.end_ip));
		assertEquals("Two hours", text(lan, R.id.lease_time));
	}

	/** Opens the WAN form of IPv4 (BUTTON_NEUTRAL) or IPv6 (BUTTON_POSITIVE) with the given type. */
	private void editWan(View wan, int protocolButton, int typePosition) {
		// The edit button first asks which protocol to edit: BUTTON_NEUTRAL picks IPv4 and
		// BUTTON_POSITIVE picks IPv6, and the matching type spinner is chosen the same way.
		wan.findViewById(R.id.editButton).performClick();
		press(protocolButton);
		Spinner types = wan.findViewById(protocolButton == AlertDialog.BUTTON_NEUTRAL ? R.id.ipv4_type_spinner : R.id.ipv6_type_spinner);
		// The type spinner is only shown once the chosen protocol's form has opened.
		assertTrue(mDriver.runUntil(types::isShown, 5000));
		types.setSelection(typePosition);
		// With real spinners, the selection reaches the listener only when the looper runs, so
		// this 300 ms pause lets the type's sub-form appear before its fields are typed into.
		mDriver.runFor(300);
	}

	/** Saves the WAN form and confirms. */
	private void saveWan(View wan) {
		wan.findViewById(R.id.saveButton).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void wanIpv4StaticIsSavedAndShownAgain() throws Exception {
		// Tab position 2 is the WAN tab.
		View wan = loaded(openExpertMode(mDriver), 2);
		assertEquals("Dynamic IP Address", text(wan, R.id.ipv4_type));
		assertEquals(mApp.getString(R.string.connected), text(wan, R.id.ipv4_wan_status));
		assertEquals("203.0.113.10", text(wan, R.id.ipv4_wan_ip_address));
		assertEquals("Autoconfiguration", text(wan, R.id.ipv6_type));
		assertEquals(mApp.getString(R.string.connected), text(wan, R.id.ipv6_wan_status));
		assertEquals("2001:db8::10", text(wan, R.id.ipv6_wan_ip_address));

		// IPv4 type position 0 is the static form, which the router then stores as "Static IP
		// Address".
		editWan(wan, AlertDialog.BUTTON_NEUTRAL, 0);
		type(wan, R.id.ipv4_stat_IPAddress, "198.51.100.20");
		type(wan, R.id.ipv4_stat_SubnetMask, "255.255.255.0");
		type(wan, R.id.ipv4_stat_Gateway, "198.51.100.1");
		type(wan, R.id.ipv4_stat_PrimaryDNS, "198.51.100.53");
		type(wan, R.id.ipv4_stat_SecondaryDNS, "198.51.100.54");
		saveWan(wan);
		waitFor("ipv4Wan.Type", "Static IP Address");
		assertEquals("198.51.100.20", mRouter.get("ipv4Wan.IPAddress"));
		assertEquals("198.51.100.1", mRouter.get("ipv4Wan.Gateway"));

		wan = reopened(2);
		assertEquals("Static IP Address", text(wan, R.id.ipv4_type));
		assertEquals("198.51.100.20", text(wan, R.id.ipv4_wan_ip_address));
		assertEquals("198.51.100.54", text(wan, R.id.ipv4_wan_fixrow_secondaryDns));
		editWan(wan, AlertDialog.BUTTON_NEUTRAL, 0);
		// In the static form, the saved subnet mask comes back as the field's hint, not its text.
		assertEquals("255.255.255.0", ((EditText) wan.findViewById(R.id.ipv4_stat_SubnetMask)).getHint().toString());
	}

	@Test
	public void wanIpv4PppoeIsSavedAndShownAgain() throws Exception {
		View wan = loaded(openExpertMode(mDriver), 2);
		// IPv4 type position 2 is the PPPoE form.
		editWan(wan, AlertDialog.BUTTON_NEUTRAL, 2);
		type(wan, R.id.ipv4_pppoe_Password, "isp-secret");
		// The username is left empty, so Save shows the mandatory_username message, and
		// BUTTON_NEUTRAL dismisses it before the form is finished.
		wan.findViewById(R.id.saveButton).performClick();
		assertEquals(mApp.getString(R.string.mandatory_username), mDriver.dialogMessage());
		press(AlertDialog.BUTTON_NEUTRAL);

		type(wan, R.id.ipv4_pppoe_Username, "user@isp");
		type(wan, R.id.ipv4_pppoe_Service, "fiber");
		type(wan, R.id.ipv4_pppoe_MTU, "1480");
		((Spinner) wan.findViewById(R.id.ipv4_pppoe_ConnectionType)).setSelection(1);
		// Connection type 1 reveals the idle-time field; waiting for it means the selection has
		// been handled before saving, and the router stores it as "1".
		assertTrue(mDriver.runUntil(wan.findViewById(R.id.ipv4_pppoe_IdleTime)::isShown, 5000));
		saveWan(wan);
		waitFor("ipv4Wan.Type", "PPP over Ethernet");
		assertEquals("user@isp", mRouter.get("ipv4Wan.Username"));
		assertEquals("isp-secret", mRouter.get("ipv4Wan.Password"));
		assertEquals("fiber", mRouter.get("ipv4Wan.Service"));
		assertEquals("1480", mRouter.get("ipv4Wan.MTU"));
		assertEquals("1", mRouter.get("ipv4Wan.ConnectionType"));

		wan = reopened(2);
		assertEquals("PPP over Ethernet", text(wan, R.id.ipv4_type));
		editWan(wan, AlertDialog.BUTTON_NEUTRAL, 2);
		assertEquals("user@isp", text(wan, R.id.ipv4_pppoe_Username));
		assertEquals("fiber", text(wan, R.id.ipv4_pppoe_Service));
		assertEquals("1480", text(wan, R.id.ipv4_pppoe_MTU));
		assertEquals(1, ((Spinner) wan.findViewById(R.id.ipv4_pppoe_ConnectionType)).getSelectedItemPosition());
	}

	/** The Russia L2TP form sends the router's hostname when the field is left as it is. */
	@Test
	public void wanIpv4RussiaL2tpKeepsTheHostname() throws Exception {
		View wan = loaded(openExpertMode(mDriver), 2);
		// IPv4 type position 5 is the Russia L2TP form; the hostname field is never typed into, so
		// the router's own name "router" is expected back.
		editWan(wan, AlertDialog.BUTTON_NEUTRAL, 5);
		type(wan, R.id.ipv4_russ_Username, "user@isp");
		type(wan, R.id.ipv4_russ_Password, "isp-secret");
		type(wan, R.id.ipv4_russ_L2TPGateway, "198.51.100.1");
		saveWan(wan);
		waitFor("ipv4Wan.Type", "Russia L2TP");
		assertEquals("router", mRouter.get("ipv4Wan.Hostname"));
	}

	@Test
	public void wanIpv6StaticIsSavedAndShownAgain() throws Exception {
		View wan = loaded(openExpertMode(mDriver), 2);
		editWan(wan, AlertDialog.BUTTON_POSITIVE, 0);
		// One click stores "false", which means the link-local box starts checked.
		wan.findViewById(R.id.ipv6_satic_UseLinkLocal).performClick();
		type(wan, R.id.ipv6_static_IPv6Address, "2001:db8::20");
		type(wan, R.id.ipv6_static_SubnetPrefixLength, "64");
		type(wan, R.id.ipv6_static_DefaultGateway, "2001:db8::1");
		type(wan, R.id.ipv6_static_PrimaryDNS, "2001:db8::53");
		saveWan(wan);
		waitFor("ipv6Wan.Type", "Static IPv6 Address");
		assertEquals("false", mRouter.get("ipv6Wan.UseLinkLocal"));
		assertEquals("2001:db8::20", mRouter.get("ipv6Wan.IPv6Address"));
		assertEquals("64", mRouter.get("ipv6Wan.PrefixLength"));

		wan = reopened(2);
		assertEquals("Static IPv6 Address", text(wan, R.id.ipv6_type));
		assertEquals("2001:db8::20", text(wan, R.id.ipv6_wan_ip_address));
		assertEquals("2001:db8::53", text(wan, R.id.ipv6_wan_primaryDns));
		// Reopening the static form is what shows the prefix length and the gateway, since the tab
		// itself displays neither.
		editWan(wan, AlertDialog.BUTTON_POSITIVE, 0);
		assertEquals("64", text(wan, R.id.ipv6_static_SubnetPrefixLength));
		assertEquals("2001:db8::1", text(wan, R.id.ipv6_static_DefaultGateway));
	}
}
