/*
 * Checks the URL that the Help menu item opens for a router model. The test logs in to a
 * RouterStandIn of that model, picks Help in the home screen's menu and catches the ACTION_VIEW
 * intent the app starts. A model with a product entry gets a product-specific URL with product and
 * version; another model gets the general help page.
 */
package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belroria.ui.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import belroria.mywifi.R;

/** Help from the home screen's menu: the help site's product id for the logged-in model. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final AppDriver mDriver = new AppDriver();

	/** Logs in to the given model, picks Help in the home screen's menu and gives the browser's URL. */
	private String helpUrl(String model) throws Exception {
		// try-with-resources closes the router even when an assertion fails or the loop times out.
		try (RouterStandIn router = new RouterStandIn(model).start()) {
			LoginTest.login(mDriver, RouterStandIn.PASSWORD, false);
			ReportIssueTest.menu(mDriver.runUntilShown(HomeScreen.class, 20000), R.id.help);
			// Polls for up to 10 s of wall time. Each round runs the main looper 50 ms ahead and
			// takes the next started activity; a start that is not ACTION_VIEW, such as a screen,
			// is dropped and polling goes on.
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Intent started = shadowOf(mApp).getNextStartedActivity();
				if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
					return started.getDataString();
				}
				Thread.sleep(50);
			}
			throw new AssertionError("no browser opened");
		}
	}

	@Test
	public void knownModelOpensItsProductHelp() throws Exception {
		assertEquals("http://www.vendor.example/en/do-you-need-help-with-your-vendor-product-no-problem/97?product=3101&version=V1-002",
				helpUrl("WLM-2600v1002"));
	}

	@Test
	public void unknownModelOpensTheGeneralHelp() throws Exception {
		assertEquals("http://www.vendor.example/en/help-with-your-vendor-product-no-problem/95?t=0", helpUrl("WLR-9900v1001"));
	}
}
