package com.belroria.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Time;

import com.google.analytics.tracking.android.EasyTracker;
import com.belroria.ui.SplashScreen;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * Utility class used for methods helping for application handling: Hiding,
 * Showing, Closing, and stuff..
 * 
 */
public class AppHandlingUtility {

	/**
	 * Destroys the Http Client singleton and restarts the app
	 * 
	 * @param activity
	 *            from where the restart is invoked
	 */
	public static void restartAppAndDestryClient(final Activity activity) {

		// With a null activity nothing happens, and the client is not destroyed either.
		if (activity != null) {
			// destroy the HttpClient
			HttpSingleton.destroyHttpClient();
			// we do restart of the application
			restartApp(activity);
		}
	}

	/**
	 * Closes the application and destroys the Http Client singleton
	 * 
	 * @param activity
	 *            from where the app is closed
	 */
	public static void closeApp(final Activity activity) {
		// check for valid Activity
		if (activity == null) {
			return;
		}

		// start the close task from the UI thread
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// create asynch task
				AsyncTask<Void, Void, Void> closeTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Runs on a background thread. onPostExecute runs only after this returns,
						// so navigation starts once the client is gone.
						HttpSingleton.destroyHttpClient();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// send the activity stop to GA
						EasyTracker.getInstance(activity).activityStop(activity);
						// EXIT true tells SplashScreen to exit rather than restart. navigateUpTo
						// finishes this activity on the way back to it.
						Intent show_i = new Intent(activity, SplashScreen.class);
						show_i.putExtra("EXIT", true);
						activity.navigateUpTo(show_i);
					}
				};
				// An AsyncTask must be created and executed on the UI thread. The runOnUiThread
				// wrapper ensures this whatever thread closeApp is called from.
				closeTask.execute();

			}
		});
	}

	/**
	 * Restarts the application by navigating up to the SplashScreen and sending
	 * the extra EXIT with value <b>false</b>
	 * 
	 * @param from
	 *            activity from where restart is invoked
	 */
	public static void restartApp(final Activity from) {
		// here is check for valid activity is made only
		if (from == null) {
			return;
		}

		Intent i = new Intent(from, SplashScreen.class);
		// tell the Splash screen that it is not exit but restart
		i.putExtra("EXIT", false);
		// navigateUpTo finishes from and returns to the SplashScreen instance in the back stack.
		from.navigateUpTo(i);
	}

	/**
	 * Closes the application from {@link Fragment}
	 * 
	 * @param from
	 *            fragment from where the app is closed
	 */
	public static void closeApp(Fragment from) {
		// check for valid Fragment
		if (from == null) {
			return;
		}

		// Unlike the Activity variant, this neither destroys the Http client nor reports the stop
		// to analytics. The fragment must be attached, or getActivity() returns null.
		Intent show_i = new Intent(from.getActivity(), SplashScreen.class);
		show_i.putExtra("EXIT", true);
		from.getActivity().navigateUpTo(show_i);
	}

	/**
	 * Returns a string of Location information from the phone location
	 * 
	 * @return String of location details
	 */
	public static String getLocationInfo(String locaionService, Context context) {
		String result = "From : ";

		// locaionService must name the location service, or the cast to LocationManager fails.
		LocationManager mgr = (LocationManager) context.getSystemService(locaionService);
		boolean network_enabled = mgr.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

		if (network_enabled) {
			Location location = mgr.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				return result;
			}

			Geocoder geoCoder = new Geocoder(context, Locale.getDefault());

			try {
				// Asks for at most one address. With none, or on IOException, the result stays
				// "From : ". A match gives "From : <locality> - <country>\n".
				List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);

				if (addresses.size() > 0) {
					result = result + addresses.get(0).getLocality() + " - ";
					result = result + addresses.get(0).getCountryName() + "\n";
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		else {
			// Replaces the "From : " prefix entirely.
			result = "Location info not present\n";
		}

		return result;
	}

	/**
	 * Returns a String representing information related to the time and Time
	 * Zone of the phone
	 */
	public static String getTimeInfo() {
		String result = "";
		Time dtNow = new Time();
		dtNow.setToNow();
		result = "=============== SOURCE INFO =================\n\n";
		// Day.month.year order, the same as the pattern in getAppInfo, so both report sections
		// read alike.
		result = result + "Generated on : " + dtNow.format("%d.%m.%Y - %H:%M:%S");
		result = result + " - " + Time.getCurrentTimezone();
		return result;
	}

	/**
	 * Returns a String representing information related to the Handset and the
	 * Android built version
	 */
	public static String getHandsetInfo() {
		String result = "";
		result = "=============== HANDSET INFO ================\n\n";
		result = result + "MODEL = " + Build.MODEL + "\n";
		result = result + "BRAND = " + Build.BRAND + "\n";
		result = result + "RELEASE = " + Build.VERSION.RELEASE + "\n";
		result = result + "OS VERSION = " + System.getProperty("os.version") + "\n";
		result = result + "SERIAL = " + Build.SERIAL + "\n";
		result = result + "FINGERPRINT = " + Build.FINGERPRINT + "\n\n";
		return result;
	}

	/**
	 * Returns a String representing information related to the My Wi-Fi App
	 */
	public static String getAppInfo(Context context) {
		String result = "";
		// A null context yields an empty string, which drops the whole APP INFO section.
		if (context != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss");
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				result = "=============== APP INFO ====================\n\n";
				result = result + "PACKAGE NAME = " + pInfo.packageName + "\n";
				result = result + "VERSION CODE = " + pInfo.versionCode + "\n";
				result = result + "VERSION NAME = " + pInfo.versionName + "\n";
				result = result + "FIRST INTALL = " + sdf.format(new Date(pInfo.firstInstallTime)) + "\n";
				result = result + "LAST UPDATE = " + sdf.format(new Date(pInfo.lastUpdateTime)) + "\n\n";

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Returns a String representing the network device information stored in
	 * the given preferences
	 */
	public static String getNetworkDeviceInfo(SharedPreferences prefs) {
		String result = "";
		result = "============= NETWORK DEVICE INFO ===========\n\n";

		if (prefs != null) {

			// Printed in this fixed order. Keys missing from prefs are skipped, and values of any
			// type are printed with toString().
			String[] keysArray = { "ModelDescription", "ModelName", "FirmwareVersion", "AutoFWUpgrade",
					"FirmwareDate", "isNotificationEnabled", "USEAPI", "isAutoLogin", "GA_OPTOUT" };

			Map<String, ?> values = prefs.getAll();

			for (String key : keysArray) {
				Object temp = values.get(key);
				if (temp != null) {
					result = result + key + " = " + values.get(key).toString() + "\n";
				}
			}

		}

		// The header and trailing blank line are always present, even when prefs is null.
		result = result + "\n";
		return result;
	}

}
