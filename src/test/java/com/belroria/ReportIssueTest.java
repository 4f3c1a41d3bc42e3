/*
 * Drives the issue reporter, opened from the login screen's menu, through the pages of its
 * ViewPager. While an in-process GreenMail SMTP server runs, a report is sent and the test checks
 * the mail's sender, recipient, subject and body. With no server running, the test checks the page
 * the send ends on. It also checks the refusal of an empty description and of an address that is
 * no e-mail. send() fills page 1, and the other helpers wait for the page or the refusal that
 * follows.
 */
package com.belroria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.ui.LoginScreen;
import com.belroria.ui.issue_reporter.ReportIssueScreen;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import belroria.mywifi.R;

/** Report an issue by e-mail, from the login screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ReportIssueTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
	private final AppDriver mDriver = new AppDriver();

	/** An SMTP server on the manifest's SMTP port that accepts the manifest's user and password. */
	static GreenMail startSmtp() {
		// The server binds the host and port that Config gives, which is where the app sends its
		// mail. setUser then admits only the Config login.
		GreenMail smtp = new GreenMail(new ServerSetup(Config.getSmtpPort(), Config.getSmtpServer(), ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("mywifi@localhost", Config.getSmtpAuthUsername(), Config.getSmtpAuthPassword());
		smtp.start();
		return smtp;
	}

	/** Picks the menu entry in the given screen's my_menu popup, as the user does. */
	static void menu(Activity screen, int item) {
		// The click must come first, because it creates the popup that getLatestPopupMenu returns.
		// performIdentifierAction then runs that item's menu handler.
		screen.findViewById(R.id.my_menu).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
	}

	/**
	 * Finds a page's fragment by the tag FragmentPagerAdapter gives it ("android:switcher:" +
	 * pager id + ":" + position). A page the pager has not created yet has no fragment, so getView
	 * would be called on null.
	 */
	private static View page(ReportIssueScreen screen, int position) {
		return screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager_issue_reporter + ":" + position).getView();
	}

	/** Opens the reporter from the login screen's menu, continues and sends the given texts. */
	private ReportIssueScreen send(String body, String address) {
		// commit() stores these values before the launch reads them.
		mPrefs.edit().putBoolean("isFirstInstall", false).putBoolean("eula_43", true).commit();
		menu(mDriver.launch(new Intent(mApp, LoginScreen.class)), R.id.report_an_issue);
		ReportIssueScreen screen = mDriver.runUntilShown(ReportIssueScreen.class, 5000);
		page(screen, 0).findViewById(R.id.button_continue_report).performClick();
		// Continuing moves the pager. The test runs the looper for 300 ms and then expects page 1,
		// the form.
		mDriver.runFor(300);
		assertEquals(1, screen.getViewPager().getCurrentItem());
		EditText bodyField = page(screen, 1).findViewById(R.id.body);
		EditText addressField = page(screen, 1).findViewById(R.id.address);
		bodyField.setText(body);
		addressField.setText(address);
		// The user's last tap put the focus there (Robolectric keeps an activity's focus apart).
		shadowOf(screen).setCurrentFocus(addressField);
		page(screen, 1).findViewById(R.id.send_report).performClick();
		return screen;
	}

	/** Sends the report and waits for the page it ends on. */
	private int sendAndWait(String body, String address) {
		ViewPager pager = send(body, address).getViewPager();
		// Waits up to 30 s for page 3 or later. These tests show that page 3 follows a successful
		// send and page 4 a failed one.
		assertTrue(mDriver.runUntil(() -> pager.getCurrentItem() >= 3, 30000));
		return pager.getCurrentItem();
	}

	@Test
	public void reportIsSent() throws Exception {
		// These values are expected to appear in the mail body; the ModelName line is checked
		// below.
		mPrefs.edit().putString("ModelName", "WLM-2600v1001").putString("FirmwareVersion", "1.02").commit();
		GreenMail smtp = startSmtp();
		try {
			// The spaces around the typed text are gone in the mail, so the body is trimmed before
			// it is sent.
			assertEquals(3, sendAndWait("  The guest Wi-Fi drops every hour.  ", "user@home.example"));
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertArrayEquals(new Address[] {new InternetAddress("user@home.example")}, mail.getFrom());
			assertArrayEquals(new Address[] {new InternetAddress("support@vendor.example")}, mail.getAllRecipients());
			assertEquals("MyWiFi Issue Report from: user@home.example", mail.getSubject());
			// SMTP ends lines with CRLF, so the body is converted to LF before the text is
			// compared.
			String text = ((String) mail.getContent()).replace("\r\n", "\n");
			assertTrue(text, text.startsWith("=========== BEGIN USER REPORT ===============\n\nThe guest Wi-Fi drops every hour.\n\n"
					+ "============= END USER REPORT ==============="));
			assertTrue(text, text.contains("VERSION NAME = 2.0.9") && text.contains("ModelName = WLM-2600v1001")
					&& text.contains("HANDSET INFO") && text.contains("Generated on : "));
		} finally {
			smtp.stop();
		}
		ReportIssueScreen screen = (ReportIssueScreen) mDriver.current();
		page(screen, 3).findViewById(R.id.back_to_the_app).performClick();
		mDriver.runUntilShown(LoginScreen.class, 5000);
	}

	@Test
	public void notSentWithTheServerDown() {
		// No SMTP server runs in this test, so the send fails and the pager stops on page 4.
		assertEquals(4, sendAndWait("The router reboots.", "user@home.example"));
	}

	@Test
	public void emptyDescriptionIsRefused() {
		// A description of only a space is refused like an empty one.
		assertRefused(send(" ", "user@home.example"), R.string.toast_mandatory_report, R.id.report_title, R.id.body_frame);
	}

	@Test
	public void addressThatIsNoEmailIsRefused() {
		// An address without '@' fails the e-mail check.
		assertRefused(send("The router reboots.", "user.home.example"), R.string.toast_invalid_email, R.id.email_title, R.id.email_frame);
	}

	/** The toast shows, the field's title turns red and its frame gets the red border; no page change. */
	private void assertRefused(ReportIssueScreen screen, int toast, int title, int frame) {
		// Drawables are compared through their shadows' source resource id, because two separately
		// loaded drawables are not equal objects.
		mDriver.runFor(300);
		assertEquals(mApp.getString(toast), ShadowToast.getTextOfLatestToast());
		View form = page(screen, 1);
		assertEquals(mApp.getColor(R.color.red), ((TextView) form.findViewById(title)).getCurrentTextColor());
		Drawable red = mApp.getDrawable(R.drawable.default_panel_border_red);
		assertEquals(shadowOf(red).getCreatedFromResId(), shadowOf(form.findViewById(frame).getBackground()).getCreatedFromResId());
		assertEquals(1, screen.getViewPager().getCurrentItem());
	}
}
