package com.belroria;

import static com.belroria.ExpertModeTest.get;
import static com.belroria.ExpertModeTest.openExpertMode;
import static com.belroria.ExpertModeTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TableRow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import belroria.mywifi.R;

/** Expert mode's firewall tab on an API router: the wired and Wi-Fi MAC access lists. */
@RunWith(RobolectricTestRunner.class)
public class ExpertFirewallTest {

	@Rule
	public final RouterStandIn mRouter = new RouterStandIn(ExpertModeTest.API);

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final AppDriver mDriver = new AppDriver();

	/** Opens the firewall tab, taps the list entry and gives the access list once it has loaded. */
	private View accessList(int entry) {
		// Position 5 is the firewall tab; its list appears only after the page has loaded.
		View firewall = tab(mDriver, openExpertMode(mDriver), 5);
		assertTrue(mDriver.runUntil(() -> firewall.findViewById(android.R.id.list) != null, 10000));
		ListView list = firewall.findViewById(android.R.id.list);
		mDriver.runFor(200);
		// The position and id are both the entry: 0 opens the wired list, 1 the Wi-Fi list.
		list.performItemClick(null, entry, entry);
		assertTrue(mDriver.runUntil(() -> firewall.findViewById(R.id.addClientButton) != null
				&& firewall.findViewById(R.id.addClientButton).isShown(), 10000));
		return firewall;
	}

	/** A tap (down, then up) on a view that answers touches. */
	private static void touch(View view) {
		// Two events at time 0 and point (0, 0); the add and delete controls are driven by touches
		// here, not by performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private AlertDialog alert() {
		assertTrue(mDriver.runUntil(() -> mDriver.dialog() instanceof AlertDialog, 5000));
		return (AlertDialog) mDriver.dialog();
	}

	/** Types the comment into the comment dialog (blank keeps its hint) and presses its Ok. */
	private void comment(String text) {
		AlertDialog dialog = alert();
		// The dialog's first EditText in depth-first order takes the comment.
		find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Depth-first search that returns the first view of the class in child order, or null when
	 * none matches.
	 */
	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the stand-in holds the value and the save progress is over. */
	private void saved(String key, String value) {
		assertTrue(key, mDriver.runUntil(() -> value.equals(get(mRouter, key)), 10000));
		// The stored value can arrive before the save ends, so the progress dialog must also close
		// before the next step.
		assertTrue(mDriver.runUntil(() -> !(mDriver.dialog() instanceof ProgressDialog), 15000));
	}

	@Test
	public void wiredAccessList() throws Exception {
		View acl = accessList(0);
		Switch filter = acl.findViewById(R.id.mac_filter_switch);
		filter.performClick();
		assertEquals(mApp.getString(R.string.acl_alert), mDriver.dialogMessage());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The switch is still unchecked after the alert is confirmed, so the second click below
		// turns the filter on.
		assertFalse(filter.isChecked());

		EditText mac = acl.findViewById(R.id.new_mac_address);
		// Five groups are refused with a toast; the six-group address below is accepted.
		mac.setText("02:00:00:00:42");
		touch(acl.findViewById(R.id.add_button));
		assertEquals(mApp.getString(R.string.mac_invalid), ShadowToast.getTextOfLatestToast());
		mac.setText("02:00:00:00:00:42");
		touch(acl.findViewById(R.id.add_button));
		comment("tv");
		saved("acl.LAN", "02:00:00:00:00:42 tv");

		acl.findViewById(R.id.addClientButton).performClick();
		assertTrue(mDriver.runUntil(() -> acl.findViewWithTag("dhcp_client_0") != null, 10000));
		acl.findViewWithTag("dhcp_client_0").performClick();
		// The blank comment is saved as the client's name, "android-phone".
		comment("");
		saved("acl.LAN", "02:00:00:00:00:42 tv;02:00:00:00:00:05 android-phone");

		// The row is tagged with its MAC, and its third child is the delete control.
		touch(((TableRow) acl.findViewWithTag("02:00:00:00:00:42")).getChildAt(2));
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		saved("acl.LAN", "02:00:00:00:00:05 android-phone");
		assertEquals(null, acl.findViewWithTag("02:00:00:00:00:42"));

		filter.performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		saved("aclEnabled.LAN", "true");
	}

	@Test
	public void wifiAccessList() throws Exception {
		View acl = accessList(1);
		// The Wi-Fi title starts with the band, which is also the suffix of the "acl.2.4GHZ" key.
		assertEquals("2.4GHZ " + mApp.getString(R.string.acl_settings_wifi), ExpertModeTest.text(acl, R.id.acl_wifi_title));
		Switch filter = acl.findViewById(R.id.mac_filter_switch);
		filter.performClick();
		assertEquals(mApp.getString(R.string.acl_alert), mDriver.dialogMessage());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(filter.isChecked());

		EditText mac = acl.findViewById(R.id.new_mac_address);
		// The last group has a single digit, so this address is refused as well.
		mac.setText("02:00:00:00:00:4");
		touch(acl.findViewById(R.id.add_button));
		assertEquals(mApp.getString(R.string.mac_invalid), ShadowToast.getTextOfLatestToast());
		mac.setText("02:00:00:00:00:43");
		touch(acl.findViewById(R.id.add_button));
		comment("phone");
		assertTrue(mDriver.runUntil(() -> "02:00:00:00:00:43 phone".equals(get(mRouter, "acl.2.4GHZ")), 10000));

		// A comment may have all of its 16 characters
		mac.setText("02:00:00:00:00:44");
		touch(acl.findViewById(R.id.add_button));
		// "living-room-tv-1" has exactly 16 characters and must be stored whole.
		comment("living-room-tv-1");
		assertTrue(mDriver.runUntil(() -> "02:00:00:00:00:43 phone;02:00:00:00:00:44 living-room-tv-1"
				.equals(get(mRouter, "acl.2.4GHZ")), 10000));
	}
}
