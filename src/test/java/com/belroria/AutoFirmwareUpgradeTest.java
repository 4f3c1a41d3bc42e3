package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belroria.ui.FirmwareUpgradeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import belroria.mywifi.R;

/**
 * AutoFirmwareUpgradeService on each router family: with AutoFWUpgrade on and a newer firmware on
 * the portal it posts its notification, and the home screen's next resume opens the firmware
 * screen; with notifications off it posts none.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoFirmwareUpgradeTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * The test reads and seeds the service's flags through this file; RedirectToUpdate,
	 * wasNotificationShown, AutoFWUpgrade and isNotificationEnabled are its keys here.
	 */
	private final SharedPreferences mService = mApp.getSharedPreferences("autoFWupgradeSP", Context.MODE_MULTI_PROCESS);
	private final AppDriver mDriver = new AppDriver();

	/**
	 * Robolectric's shadow keeps every notification posted through the manager, so the list's size
	 * tells whether the service posted.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * create() and startCommand(0, 1) run onCreate and onStartCommand on the test thread, with
	 * flags 0 and start id 1.
	 */
	private ServiceController<AutoFirmwareUpgradeService> startService() {
		return Robolectric.buildService(AutoFirmwareUpgradeService.class).create().startCommand(0, 1);
	}

	private void automaticCheck(String model) throws Exception {
		try (RouterStandIn router = new RouterStandIn(model, "--auto-upgrade", "1", "--offer", model + "=1.10").start()) {
			FirmwareUpgradeScreen screen = FirmwareUpgradeTest.open(mDriver);
			ServiceController<AutoFirmwareUpgradeService> service = startService();
			// Exactly one notification must appear within 20 s of real time, while the driver
			// ticks the main looper.
			assertTrue(mDriver.runUntil(() -> notifications().size() == 1, 20000));
			assertEquals(mApp.getString(R.string.notification_title),
					notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			// The redirect flag is set along with the notification, and the home screen's resume
			// acts on it.
			assertTrue(mService.getBoolean("RedirectToUpdate", false));

			screen.findViewById(R.id.logo_go_to_home).performClick();
			// The current activity must be a firmware screen other than the one opened above, so a
			// new one was started.
			assertTrue(mDriver.runUntil(() -> mDriver.current() instanceof FirmwareUpgradeScreen && mDriver.current() != screen, 10000));
			// Reading with default true makes a missing key fail as well, so both flags must be
			// present and false after the redirect.
			assertFalse(mService.getBoolean("RedirectToUpdate", true));
			assertFalse(mService.getBoolean("wasNotificationShown", true));
			// describe() is the failure message, so a timeout prints the screen's texts.
			assertTrue(mDriver.describe(), mDriver.runUntil(() -> mApp.getString(R.string.new_fw_msg).equals(mDriver.dialogMessage()), 20000));
			service.destroy();
		}
	}

	@Test
	public void automaticCheckWebproc() throws Exception {
		automaticCheck(FirmwareUpgradeTest.WEBPROC);
	}

	@Test
	public void automaticCheckM7600() throws Exception {
		automaticCheck(FirmwareUpgradeTest.M7600);
	}

	@Test
	public void automaticCheckApi() throws Exception {
		automaticCheck(FirmwareUpgradeTest.API);
	}

	@Test
	public void noNotificationWhenNotificationsAreOff() throws Exception {
		String model = FirmwareUpgradeTest.WEBPROC;
		// No --auto-upgrade option here; the flags the service reads are written directly below.
		try (RouterStandIn router = new RouterStandIn(model, "--offer", model + "=1.10").start()) {
			// commit() writes synchronously, so the flags are stored before the service starts.
			mService.edit().putBoolean("AutoFWUpgrade", true).putString("ModelName", model).putString("FirmwareVersion", "1.02")
					.putBoolean("isNotificationEnabled", false).commit();
			ServiceController<AutoFirmwareUpgradeService> service = startService();
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			// Robolectric's main looper is paused, so its clock must be moved on by
			// SERVICE_FIRST_RUN before the service's first scheduled run falls due.
			main.idleFor(Duration.ofMillis(Config.SERVICE_FIRST_RUN));
			// the check's answer is the next message due on the main looper
			long end = System.currentTimeMillis() + 10000;
			// The check answers from another thread, so the test sleeps in real time until a
			// message is queued, giving up after 10 s.
			while (main.isIdle() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertFalse(main.isIdle());
			// idle() runs that message; afterwards neither a notification nor the redirect flag
			// may exist.
			main.idle();
			assertEquals(0, notifications().size());
			assertFalse(mService.getBoolean("RedirectToUpdate", false));
			service.destroy();
		}
	}
}
