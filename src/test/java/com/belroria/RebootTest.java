package com.belroria;

import static org.junit.Assert.assertTrue;

import com.belroria.ui.RebootScreen;
import com.belroria.ui.SplashScreen;
import com.belroria.ui.common.ProgressThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import belroria.mywifi.R;

/** Rebooting the router on each family; the app restarts at SplashScreen after the progress. */
@RunWith(RobolectricTestRunner.class)
public class RebootTest {

	private final AppDriver mDriver = new AppDriver();

	private void reboot(String model) throws Exception {
		try (RouterStandIn router = new RouterStandIn(model).start()) {
			RebootScreen screen = Tiles.afterLogin(mDriver, Tiles.REBOOT, RebootScreen.class);
			screen.findViewById(R.id.reboot_button).performClick();
			assertTrue(mDriver.runUntil(() -> "1".equals(state(router, "reboots")), 15000));

			// The progress runs 365 ticks of 200 ms; skip to its last ones rather than wait 73 s.
			ProgressThread progress = ReflectionHelpers.getField(screen, "mProgressThread");
			assertTrue(mDriver.runUntil(() -> {
				// Raised on each poll but never lowered, so a thread already past tick 360 is left
				// where it is.
				progress.total = Math.max(progress.total, 360);
				return mDriver.current() instanceof SplashScreen;
			}, 10000));
		}
	}

	private static String state(RouterStandIn router, String key) {
		try {
			return router.get(key);
		} catch (java.io.IOException e) {
			// Turns the I/O failure into an AssertionError so the caller's lambdas need no
			// checked-exception handling.
			throw new AssertionError(e);
		}
	}

	@Test
	public void apiRouterGoneAsksToReconnectLater() throws Exception {
		RebootScreen screen;
		try (RouterStandIn router = new RouterStandIn(LoginTest.API).start()) {
			screen = Tiles.afterLogin(mDriver, Tiles.REBOOT, RebootScreen.class);
		}
		screen.findViewById(R.id.reboot_button).performClick();
		assertTrue(mDriver.runUntil(() -> screen.getString(R.string.reconnect_later).equals(mDriver.dialogMessage()), 15000));
	}

	@Test
	public void webprocReboot() throws Exception {
		reboot(LoginTest.WEBPROC);
	}

	@Test
	public void m7600Reboot() throws Exception {
		reboot(LoginTest.M7600);
	}

	@Test
	public void apiReboot() throws Exception {
		reboot(LoginTest.API);
	}
}
