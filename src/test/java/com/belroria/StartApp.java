package com.belroria;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.belroria.ui.LoginScreen;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWifiInfo;

import belroria.mywifi.R;

/**
 * The README's start command (not one of the tests): launches the manifest's launcher activity,
 * lets the app run its own course and prints what the screen shows. With -Dmodel=... it first
 * starts the router stand-in as that model (admin password RouterStandIn.PASSWORD); with
 * -Dpassword=... it types that admin password into the login screen and presses Connect. An SMTP
 * server for issue reports runs meanwhile (ReportIssueTest.startSmtp). The
 * phone's Wi-Fi is on with the signal of -Drssi=... dBm (default -55).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		final String model = System.getProperty("model");
		GreenMail smtp = ReportIssueTest.startSmtp();
		try (RouterStandIn router = model == null ? null : new RouterStandIn(model).start()) {
			run();
		} finally {
			smtp.stop();
		}
	}

	private void run() {
		final long runMs = Long.getLong("seconds", 8) * 1000;
		final String password = System.getProperty("password");
		final Application app = RuntimeEnvironment.getApplication();
		final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Application: " + app.getClass().getName());
		// The phone's radio, as the Wi-Fi analyzer reads it: Wi-Fi on, RSSI -Drssi dBm (default -55).
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setRssi(Integer.getInteger("rssi", -55));
		Shadows.shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);

		AppDriver driver = new AppDriver();
		driver.launch(launcher);
		driver.runFor(runMs);
		if (password != null && driver.current() instanceof LoginScreen) {
			System.out.println(driver.describe());
			Activity login = driver.current();
			((EditText) login.findViewById(R.id.password)).setText(password);
			login.findViewById(R.id.connect).performClick();
			driver.runFor(runMs);
		}
		System.out.println(driver.describe());
	}
}
