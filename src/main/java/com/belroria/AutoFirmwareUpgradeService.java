/*
 * Runs a repeating check on mHandler: each onStartCommand re-arms mCheck, and mCheck stops the
 * service when the switch is off, starts a CheckUpdatesThread with the stored model and firmware
 * version, and reposts itself. The thread reports back to mHandler, and a message with
 * "isThereUpdate" set to true leads to onUpdateFound. The preferences file is the state shared
 * with the rest of the app; MODE_MULTI_PROCESS makes it re-read values written by other processes.
 */
package com.belroria;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belroria.ui.SplashScreen;
import com.belroria.ui.common.CheckUpdatesThread;
import com.belroria.utils.StringUtils;

import belroria.mywifi.R;

/**
 * Checks in the background, while AutoFWUpgrade is on, whether the update portal offers a newer
 * firmware for the router: first after Config.SERVICE_FIRST_RUN, then every
 * Config.SERVICE_FREQUENCY. When it does and notifications are enabled, it posts a notification
 * that opens the app and sets RedirectToUpdate and wasNotificationShown, so that the home screen
 * opens the firmware screen.
 */
public class AutoFirmwareUpgradeService extends Service {

	private static final String LOG_PREFIX = AutoFirmwareUpgradeService.class.getSimpleName() + " -> ";
	private static final int NOTIFICATION_ID = 1;

	private SharedPreferences mServicePreferences;

	/**
	 * The no-argument Handler uses the looper of the thread that creates the service, so both
	 * mCheck and the result messages run on that thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message without the key counts as no update.
			if (msg.getData().getBoolean("isThereUpdate", false)) {
				onUpdateFound();
			}
		}
	};

	private final Runnable mCheck = new Runnable() {
		@Override
		public void run() {
			// Read on every tick, so turning the switch off stops the service at the next run, not
			// at once.
			if (!mServicePreferences.getBoolean(Config.SP_AUTOFWUPGRADE_STATUS, false)) {
				Log.d(LOG_PREFIX + "AutoFWUpgrade is off: stopping");
				stopSelf();
				return;
			}
			final String modelName = mServicePreferences.getString(Config.SP_MODEL_NAME, "");
			final String firmwareVersion = mServicePreferences.getString(Config.SP_FW_VERSION, "");
			// Until model and version are stored, a tick skips the check but still reschedules.
			if (!StringUtils.isBlank(modelName) && !StringUtils.isBlank(firmwareVersion)) {
				new CheckUpdatesThread(mHandler, modelName, firmwareVersion).start();
			}
			// Reposted whether or not a check ran, so after the first run a tick comes every
			// SERVICE_FREQUENCY.
			mHandler.postDelayed(this, Config.SERVICE_FREQUENCY);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mServicePreferences = getSharedPreferences(Config.SP_AUTOFWUPGRADE, Context.MODE_MULTI_PROCESS);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps a single pending check when the service is started again, and
		// restarts the SERVICE_FIRST_RUN delay.
		mHandler.removeCallbacks(mCheck);
		mHandler.postDelayed(mCheck, Config.SERVICE_FIRST_RUN);
		// After being killed the service is recreated and onStartCommand runs again, so the
		// schedule resumes.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Without this the self-reposting runnable would keep running after the service is gone.
		mHandler.removeCallbacks(mCheck);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void onUpdateFound() {
		// Notifications count as enabled when the preference was never set.
		if (!mServicePreferences.getBoolean(Config.SP_IS_NOTIFICATION_ENABLED, true)) {
			Log.d(LOG_PREFIX + "new firmware found, notifications are off");
			return;
		}
		final Intent intent = new Intent(this, SplashScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.logo_mywifi_notification)
				.setContentTitle(getString(R.string.notification_title))
				.setContentText(getString(R.string.notification_text))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
		// The redirect flags are set only when a notification was posted; commit writes them
		// synchronously.
		mServicePreferences.edit().putBoolean("RedirectToUpdate", true).putBoolean("wasNotificationShown", true).commit();
	}
}
