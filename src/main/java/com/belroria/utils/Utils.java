/*
 * Static helpers that turn hostnames and model strings into drawable and style ids, turn hour and
 * second counts into short English phrases, and parse two textual ISP list formats into Guava
 * multimaps keyed by country. Model checks compare a model name with the Config lists or with
 * fixed model strings. The ADSL helpers look for keywords in free text. The dialog and toast
 * helpers share one guard: do nothing for a null context or an Activity that is finishing. The
 * helpers share state only through SharedPreferences: the keys "ModelName" and "ModelDescription"
 * are read, and "currentTheme" is written by getThemeResId.
 */
package com.belroria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.belroria.Config;
import com.belroria.Log;
import com.belroria.ui.model.IspConfig;

import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import belroria.mywifi.R;

public class Utils {
	/**
	 * Put in front of log messages from this class, giving text such as "Utils -> parseISPList()
	 * ...".
	 */
	private static final String LOG_PREFIX = Utils.class.getSimpleName() + " -> ";
	
	/**
	 * Maps a hostname to the white icon variant by testing substrings in a fixed order, so the
	 * first rule that matches wins. For example, "Android-Tablet" gets the Android icon because
	 * that rule comes before the tablet rule. A null hostname throws NullPointerException on the
	 * first contains call.
	 */
	public static int determineDeviceWhite(String hostname){
		int drawable = R.drawable.net_map_workstation_48_w;
		
		if (hostname.contains("android") || hostname.contains("Android")) {
			drawable = R.drawable.net_map_android_48_w;
		}
		else if (hostname.contains("iPhone") || hostname.contains("iphone")) {
			drawable = R.drawable.net_map_iphone_48_w;
		}
		else if (hostname.contains("windows") || hostname.contains("Windows")) {
			drawable = R.drawable.net_map_windows_48_w;
		}
		else if (hostname.contains("Smartphone") || hostname.contains("smartphone")) {
			drawable = R.drawable.net_map_generic_phone_48_w;
		}
		else if (hostname.contains("Laptop") || hostname.contains("laptop")) {
			drawable = R.drawable.net_map_laptop_windows_48_w;
		}
		else if (hostname.contains("Air") || hostname.contains("air")) {
			drawable = R.drawable.net_map_laptop_mac_48_w;
		}
		else if (hostname.contains("MacBook") || hostname.contains("macbook")) {
			drawable = R.drawable.net_map_laptop_mac_48_w;
		}
		else if (hostname.contains("iPad") || hostname.contains("ipad")) {
			drawable = R.drawable.net_map_tablet_mac_48_w;
		}
		else if (hostname.contains("Tablet") || hostname.contains("tablet")) {
			drawable = R.drawable.net_map_tablet_48_w;
		}
		else if (hostname.contains("note") || hostname.contains("Note")) {
			drawable = R.drawable.net_map_tablet_48_w;
		}
		else if (hostname.contains("cam") || hostname.contains("Cam")) {
			drawable = R.drawable.net_map_webcam_48_w;
		}
		else if (hostname.contains("Radio") || hostname.contains("radio")) {
			drawable = R.drawable.net_map_radio_48_w;
		}
		
		// BELRORIA DEVICES
		else if (hostname.contains("belroria.extender")) {
			drawable = R.drawable.net_map_belroria_extender_48_w;
		}
		else if (hostname.contains("belroria.ap")) {
			drawable = R.drawable.net_map_belroria_extender_48_w;
		}
		else if (hostname.contains("belroria.router")) {
			drawable = R.drawable.logo_belroria;
		}
		else if (hostname.contains("belroria.modem")) {
			drawable = R.drawable.logo_belroria;
		}
		
		
		else if (hostname.contains("hub") || hostname.contains("Hub") || hostname.contains("server") || hostname.contains("Server")
				|| hostname.contains("media") || hostname.contains("Media")) {
			// Because this rule comes before the "tv" and "pc" rules, a name such as "media-pc"
			// gets the media icon rather than the workstation icon.
			drawable = R.drawable.net_map_generic_media_48_w;
		}
		else if (hostname.contains("tv") || hostname.contains("TV")) {
			drawable = R.drawable.net_map_tv_48_w;
		}
		else if (hostname.contains("PC") || hostname.contains("pc") || hostname.contains("computer")) {
			drawable = R.drawable.net_map_workstation_48_w;
		}
		else if (hostname.contains("Workstation") || hostname.contains("workstation")) {
			drawable = R.drawable.net_map_workstation_48_w;
		}
		else if (hostname.contains("Mac-mini") || hostname.contains("mac") || hostname.contains("Mac")) {
			drawable = R.drawable.net_map_mac_pc_48_w;
		}
		
		// When no rule matches, the workstation default set at the start is returned.
		return drawable;
	}
	
	/**
	 * Determine the real image icon from the device name
	 * @param hostname
	 * @return
	 */
	public static int determineDevice(String hostname){
		// Same rule order as determineDeviceWhite but returns the plain _48 resources. Its Windows
		// rule matches the shorter "Window", which also covers "Windows".
		int drawable = R.drawable.net_map_workstation_48;
		
		if (hostname.contains("android") || hostname.contains("Android")) {
			drawable = R.drawable.net_map_android_48;
		}
		else if (hostname.contains("iPhone") || hostname.contains("iphone")) {
			drawable = R.drawable.net_map_iphone_48;
		}
		else if (hostname.contains("windows") || hostname.contains("Window")) {
			// "Window" is a prefix of "Windows", so the capitalised plural needs no separate check
			// here.
			drawable = R.drawable.net_map_windows_48;
		}
		else if (hostname.contains("Smartphone") || hostname.contains("smartphone")) {
			drawable = R.drawable.net_map_generic_phone_48;
		}
		else if (hostname.contains("Laptop") || hostname.contains("laptop")) {
			drawable = R.drawable.net_map_laptop_windows_48;
		}
		else if (hostname.contains("Air") || hostname.contains("air")) {
			drawable = R.drawable.net_map_laptop_mac_48;
		}
		else if (hostname.contains("MacBook") || hostname.contains("macbook")) {
			drawable = R.drawable.net_map_laptop_mac_48;
		}
		else if (hostname.contains("iPad") || hostname.contains("ipad")) {
			drawable = R.drawable.net_map_tablet_mac_48;
		}
		else if (hostname.contains("Tablet") || hostname.contains("tablet")) {
			drawable = R.drawable.net_map_tablet_48;
		}
		else if (hostname.contains("note") || hostname.contains("Note")) {
			drawable = R.drawable.net_map_tablet_48;
		}
		else if (hostname.contains("cam") || hostname.contains("Cam")) {
			drawable = R.drawable.net_map_webcam_48;
		}
		else if (hostname.contains("Radio") || hostname.contains("radio")) {
			drawable = R.drawable.net_map_radio_48;
		}
		
		// BELRORIA DEVICES
		else if (hostname.contains("belroria.extender")) {
			drawable = R.drawable.net_map_belroria_extender_48;
		}
		else if (hostname.contains("belroria.ap")) {
			drawable = R.drawable.net_map_belroria_extender_48;
		}
		else if (hostname.contains("belroria.router")) {
			drawable = R.drawable.logo_belroria;
		}
		else if (hostname.contains("belroria.modem")) {
			drawable = R.drawable.logo_belroria;
		}
		
		
		else if (hostname.contains("hub") || hostname.contains("Hub") || hostname.contains("server") || hostname.contains("Server")
				|| hostname.contains("media") || hostname.contains("Media")) {
			drawable = R.drawable.net_map_generic_media_48;
		}
		else if (hostname.contains("tv") || hostname.contains("TV")) {
			drawable = R.drawable.net_map_tv_48;
		}
		else if (hostname.contains("PC") || hostname.contains("pc") || hostname.contains("computer")) {
			drawable = R.drawable.net_map_workstation_48;
		}
		else if (hostname.contains("Workstation") || hostname.contains("workstation")) {
			drawable = R.drawable.net_map_workstation_48;
		}
		else if (hostname.contains("Mac-mini") || hostname.contains("mac") || hostname.contains("Mac")) {
			drawable = R.drawable.net_map_mac_pc_48;
		}
		
		return drawable;
	}
	
	
	/**
	 * Convert time from hours to readable format
	 * 
	 * @param hoursToConvert
	 * @return
	 */
	public static String convertTimeFromHours(String hoursToConvert) {
		// Holds the raw input, so text that fails to parse is returned unchanged.
		String time = hoursToConvert;
		long hoursTmp;

		try {
			// Long.valueOf throws NumberFormatException for null, empty or non-numeric text. The
			// error is logged and the input string is returned as it was.
			hoursTmp = Long.valueOf(hoursToConvert);
		} catch (Exception e) {
			Log.e(e);
			return time;
		}

		// Splits the total into whole days and leftover hours. For example, 26 gives day = 1 and
		// hours = 26 - 24 = 2. TimeUnit truncates toward zero, so any negative input leaves both
		// values at zero or below.
		int day = (int) TimeUnit.HOURS.toDays(hoursTmp);
		long hours = TimeUnit.HOURS.toHours(hoursTmp) - (day * 24);

		// The named phrases are used only for these exact totals: 1, 2, 12, 24, 48, 168 and 336
		// hours. Any other total, such as 25, is built from numbers below.
		if (day == 0 && hours == 1) {
			time = "One hour";
		} else if (day == 0 && hours == 2) {
			time = "Two hours";
		} else if (day == 0 && hours == 12) {
			time = "Half day";
		} else if (day == 1 && hours == 0) {
			time = "One day";
		} else if (day == 2 && hours == 0) {
			time = "Two days";
		} else if (day == 7 && hours == 0) {
			time = "One week";
		} else if (day == 14 && hours == 0) {
			time = "Two weeks";
		} else {
			// Builds the phrase from its parts, each hour part with a leading space. So 26 gives
			// "1 day 2 hours", but 3 gives " 3 hours", which starts with a space.
			time = "";
			if (day == 1) {
				time += day + " day";
			} else if (day > 0) {
				time += day + " days";
			}
			if (hours == 1) {
				time += (" " + hours + " hour");
			}
			if (hours > 1) {
				time += (" " + hours + " hours");
			}
			// Reached for 0 and for every negative input, because none of the appends run for
			// those values.
			if (StringUtils.isBlank(time)) {
				time = "0";
			}
		}

		return time;
	}
	
	/**
	 * Convert time from seconds to readable format
	 * 
	 * @param sec
	 * @return
	 */
	public static String convertTimeFromSeconds(String sec) {
		// Falls back to the raw text, as in convertTimeFromHours.
		String time = sec;
		long seconds;

		try {
			seconds = Long.valueOf(sec);
		} catch (Exception e) {
			Log.e(e);
			return time;
		}

		// Each field is the total in that unit minus what the next larger unit already covers. For
		// example, 90061 seconds gives day 1, hours 25-24=1, minute 1501-1500=1, second
		// 90061-90060=1.
		int day = (int) TimeUnit.SECONDS.toDays(seconds);
		long hours = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
		long minute = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
		long second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);

		// Named phrases apply only when every smaller field is zero. So 1800 gives "Half hour",
		// but 1801 falls through to the composed form.
		if (day == 0 && hours == 0 && minute == 30 && second == 0) {
			time = "Half hour";
		} else if (day == 0 && hours == 1 && minute == 0 && second == 0) {
			time = "One hour";
		} else if (day == 0 && hours == 2 && minute == 0 && second == 0) {
			time = "Two hours";
		} else if (day == 0 && hours == 12 && minute == 0 && second == 0) {
			time = "Half day";
		} else if (day == 1 && hours == 0 && minute == 0 && second == 0) {
			time = "One day";
		} else if (day == 2 && hours == 0 && minute == 0 && second == 0) {
			time = "Two days";
		} else if (day == 7 && hours == 0 && minute == 0 && second == 0) {
			time = "One week";
		} else if (day == 14 && hours == 0 && minute == 0 && second == 0) {
			time = "Two weeks";
		} else {
			// For example, 3725 composes " 1 hour 2 min 5 sec", with a leading space because day
			// is 0, and 90061 gives "1 day 1 hour 1 min 1 sec".
			time = "";
			if (day == 1) {
				time += day + " day";
			} else if (day > 0) {
				time += day + " days";
			}
			if (hours == 1) {
				time += (" " + hours + " hour");
			}
			if (hours > 1) {
				time += (" " + hours + " hours");
			}
			if (minute > 0) {
				time += (" " + minute + " min");
			}
			if (second > 0) {
				time += (" " + second + " sec");
			}
			if (StringUtils.isBlank(time)) {
				time = "0";
			}
		}

		return time;
	}
	
	/**
	 * Check if there is enough space left for a file of the given size
	 * @param fileSize
	 * @return
	 */
	public static boolean hasEnoughSpace(Long fileSize){
		// Measures the free space on the data partition, not external storage.
		boolean enough = false;
		
		// A null Long throws NullPointerException when it is unboxed for this comparison. A
		// negative size returns false without querying the file system.
		if (fileSize >= 0) {
			StatFs memStatus = new StatFs(Environment.getDataDirectory().getPath());
			
			// Refreshes the statistics for the same path just passed to the constructor.
			memStatus.restat(Environment.getDataDirectory().getPath());
			
			// Both int values are widened to long before they are multiplied, so large partitions
			// do not overflow int arithmetic.
			long bytesAvailable = (long)memStatus.getBlockSize() * (long)memStatus.getAvailableBlocks();
			long bytesLeft = bytesAvailable - fileSize;
			
			// The test is strictly greater than zero, so a file that would fill the free space
			// exactly is reported as not fitting.
			if (bytesLeft > 0) {
				enough = true;
			}
		}
		return enough;
	}
	
	/**
	 * Integer division drops any partial megabyte. For example, 1,572,864 bytes (1.5 MiB) gives 1,
	 * and anything under 1,048,576 gives 0.
	 */
	public static long bytesToMB(long bytes) {
	   long MEGABYTE = 1024L * 1024L;
	   return bytes / MEGABYTE;
	}
	
	/**
	 * Parse the ISP list of the router
	 * 
	 * @param txt
	 * @return
	 */
	public static Multimap<String, IspConfig> parseISPList(String txt) {
		// ArrayListMultimap keeps every entry for a country, in insertion order, including
		// duplicates.
		Multimap<String, IspConfig> map = ArrayListMultimap.create();
		
		if (StringUtils.isBlank(txt)) {
			return map;
		}
		
		// Keeps the text from the "Country_ISP = [" marker up to, but not including, the last
		// "];". If "];" occurs only before the marker, substring throws and the catch below
		// returns the still-empty map.
		int start = txt.indexOf("Country_ISP = [");
		int end = txt.lastIndexOf("];");
		
		if (start > -1 && end > -1) {
			
			try{
				String ISPList = txt.substring(start, end);
				// Splits at each "[". The first token is the marker text itself, so it gives too
				// few comma fields and is logged and skipped. Each later token is one row: quotes
				// and "]" are removed, leaving text such as A,B,8,35,E, whose trailing comma adds
				// no token because StringTokenizer skips empty fields.
				StringTokenizer t1 = new StringTokenizer(ISPList, "[");
				
				while (t1.hasMoreElements()) {
					String line = t1.nextToken().replace("\"", "").replace("]", "");
					StringTokenizer t2 = new StringTokenizer(line, ",");
					int count2 = t2.countTokens();
					
					// Only rows with five or six fields are used. In a six-field row, the sixth
					// field is never read.
					if (count2 != 5 && count2 != 6) {
						Log.e(LOG_PREFIX + "parseISPList() ERROR TOKEN2 COUNT IS: " + count2);
						continue;
					}
					
					String country = t2.nextToken();
					// Fields are read in order: country, then name, VPI, VCI and encapsulation.
					// Only VPI and VCI have their spaces removed, so the country and name keep any
					// leading space that followed a comma.
					IspConfig ispConfigObject = IspConfig.createAdsl(t2.nextToken(),
							t2.nextToken().replace(" ", ""), t2.nextToken().replace(" ", ""),
							t2.nextToken());
					map.put(country, ispConfigObject);
				}
			} catch (Exception e) {
				// An exception stops parsing of the remaining rows, but rows already put stay in
				// the returned map.
				Log.e(e);
			}
		}
		
		return map;
	}
	
	/**
	 * The ISP string for M7600 has a completely different structure
	 * @param txt
	 * @return
	 */
	public static Multimap<String, IspConfig> parseISPList_m7600(String txt){
		// Reads a line-based format. Only lines containing "ISPitem" are used, and each must hold
		// six comma-separated values inside parentheses.
		Multimap<String, IspConfig> map = ArrayListMultimap.create();
		
		if (StringUtils.isBlank(txt)) {
			return map;
		}
		
		try{
			// The loop tests hasNext, which looks for a further non-whitespace token, so lines
			// made only of whitespace at the end of the text are never read.
			Scanner scanner = new Scanner(txt);
			while(scanner.hasNext()){
				String line = scanner.nextLine();
				if(StringUtils.isBlank(line)) continue;
				if(!line.contains("ISPitem")) continue;
				String inner = null;
				try{
					// Takes the text between the first "(" and the last ")". With no ")" the
					// substring throws, and only this line is skipped. With no "(" the inner text
					// starts at the beginning of the line.
					inner = line.substring(line.indexOf("(")+1, line.lastIndexOf(")"));
				}
				catch(Exception e){
					Log.e(e);
					Log.d(LOG_PREFIX + "parseISPList_m7600() LINE WITH PROBLEM "+line);
					continue;
				}
				// A plain comma split, so a quoted value that contains a comma shifts every later
				// field. With fewer than six parts the array index throws, and the outer catch
				// ends parsing of all remaining lines.
				String[] split = inner.split(",");
				String country = split[0].replace("\"", "");
				String ISP = split[1].replace("\"", "").trim();
				String VPI = split[2].trim();
				String VCI = split[3].trim();
				// For example, ISPitem("C","N",8,35,"PPPoE","LLC") gives country C, ISP N, VPI 8,
				// VCI 35 and encapsulation "PPPoE LLC". The country has its quotes removed but is
				// not trimmed.
				String Encap = split[4].replace("\"", "").trim() + " " + split[5].replace("\"", "").trim() ;
				IspConfig ispConfigObject = IspConfig.createAdsl(ISP,VPI,VCI,Encap);
				
				map.put(country, ispConfigObject);
			}
		} catch (Exception e) {
			// Entries parsed before the failure are kept in the returned map.
			Log.e(e);
		}
		return map;
	}
	
	/**
	 * Convert pixels to dp
	 * @param px
	 * @param context
	 * @return
	 */
	 public static float convertPixelsToDp(float px, Context context){
		 Resources resources = context.getResources();
		 DisplayMetrics metrics = resources.getDisplayMetrics();
		 // 160 dpi is Android's baseline density, where one dp equals one pixel. At 480 dpi the
		 // divisor is 3, so 96 px becomes 32 dp.
		 float dp = px / (metrics.densityDpi / 160f);
		 return dp;
	 }
	 
	 /**
	  * Faded icon set. Here the Belroria checks come after the generic ones, so a Belroria hostname
	  * that also contains "pc", "mac", "hub" and so on gets the generic icon. Several rules match
	  * only one spelling, e.g. "Laptop" but not "laptop".
	  */
	 public static int determineDeviceFaded(String hostname){
			int drawable = R.drawable.net_map_workstation_48_light_grey;
			
			if (hostname.contains("android") || hostname.contains("Android")) {
				drawable = R.drawable.net_map_android_48_light_grey;
			}
			else if (hostname.contains("iPhone") || hostname.contains("iphone")) {
				drawable = R.drawable.net_map_iphone_48_light_grey;
			}
			else if (hostname.contains("windows") || hostname.contains("Windows")) {
				drawable = R.drawable.net_map_windows_48_light_grey;
			}
			else if (hostname.contains("Smartphone") || hostname.contains("smartphone")) {
				drawable = R.drawable.net_map_generic_phone_48_light_grey;
			}
			else if (hostname.contains("Laptop")) {
				drawable = R.drawable.net_map_laptop_windows_48_light_grey;
			}
			else if (hostname.contains("Air")) {
				drawable = R.drawable.net_map_laptop_mac_48_ligth_grey;
			}
			else if (hostname.contains("MacBook")) {
				drawable = R.drawable.net_map_laptop_mac_48_ligth_grey;
			}
			else if (hostname.contains("iPad")) {
				drawable = R.drawable.net_map_tablet_mac_48_light_grey;
			}
			else if (hostname.contains("Tablet") || hostname.contains("tablet")) {
				drawable = R.drawable.net_map_tablet_48_light_grey;
			}
			else if (hostname.contains("note")) {
				drawable = R.drawable.net_map_tablet_48_light_grey;
			}
			else if (hostname.contains("cam") || hostname.contains("Cam")) {
				drawable = R.drawable.net_map_webcam_48_light_grey;
			}
			else if (hostname.contains("Radio") || hostname.contains("radio")) {
				drawable = R.drawable.net_map_radio_48_light_grey;
			}
			else if (hostname.contains("hub") || hostname.contains("Hub") || hostname.contains("server") || hostname.contains("Server")
					|| hostname.contains("media") || hostname.contains("Media")) {
				drawable = R.drawable.net_map_generic_media_48_light_grey;
			}
			else if (hostname.contains("tv") || hostname.contains("TV")) {
				drawable = R.drawable.net_map_tv_48_light_grey;
			}
			else if (hostname.contains("PC") || hostname.contains("pc")) {
				drawable = R.drawable.net_map_workstation_48_light_grey;
			}
			else if (hostname.contains("Workstation") || hostname.contains("workstation")) {
				drawable = R.drawable.net_map_workstation_48_light_grey;
			}
			else if (hostname.contains("Mac-mini") || hostname.contains("mac") || hostname.contains("Mac")) {
				drawable = R.drawable.net_map_mac_pc_48_light_grey;
			}
			else if (hostname.contains("belroria.extender")) {
				drawable = R.drawable.net_map_belroria_extender_48_light_grey;
			}
			else if (hostname.contains("belroria.ap")) {
				drawable = R.drawable.net_map_belroria_extender_48_light_grey;
			}
			else if (hostname.contains("belroria.router")) {
				// Routers and modems use a different resource here than in the other two icon
				// sets.
				drawable = R.drawable.belroria_device;
			}
			else if (hostname.contains("belroria.modem")) {
				drawable = R.drawable.belroria_device;
			}
			return drawable;
	 }
    
	    /**
	     * Determine the real image icon from the device name
	     */
	 	public static int determineBelroriaDevice(String belroriaModel){
	 		// The 4100 image is the default when no model number matches.
	 		int drawable = R.drawable.wlr_4100;
	 		// The checks are case-sensitive substring tests, made in the order written, and the
	 		// first match wins. "3610b" and "2601b" come after "3600" and "2600", which they do
	 		// not contain, so the order does not hide them. "GREYHOUND" must be upper case to
	 		// match.
	 		if (belroriaModel.contains("8100"))
	 			drawable = R.drawable.wlr_8100;
	 		else if (belroriaModel.contains("7100"))
	 			drawable = R.drawable.wlr_7100;
	 		else if (belroriaModel.contains("6100"))
	 			drawable = R.drawable.wlr_6100;
	 		else if (belroriaModel.contains("5100"))
	 			drawable = R.drawable.wlr_5100;
	 		else if (belroriaModel.contains("4100"))
	 			drawable = R.drawable.wlr_4100;
	 		else if (belroriaModel.contains("3100"))
	 			drawable = R.drawable.wlr_3100;
	 		else if (belroriaModel.contains("6600"))
	 			drawable = R.drawable.wlm_6600;
	 		else if (belroriaModel.contains("5600"))
	 			drawable = R.drawable.wlm_5600;
	 		else if (belroriaModel.contains("4600"))
	 			drawable = R.drawable.wlm_4600;
	 		else if (belroriaModel.contains("3600"))
	 			drawable = R.drawable.wlm_3600;
	 		else if (belroriaModel.contains("3610b"))
	 			drawable = R.drawable.wlm_3610b;
	 		else if (belroriaModel.contains("2600"))
	 			drawable = R.drawable.wlm_2600;
	 		else if (belroriaModel.contains("2601b"))
	 			drawable = R.drawable.wlm_2601b;
	 		else if(belroriaModel.contains("GREYHOUND")) 
	 			drawable = R.drawable.net_map_greyhound;

	 		// A null model string throws NullPointerException at the first contains call.
	 		return drawable;
	 	}

    	/**
    	 * Blocks the calling thread for 100 ms. If the thread is interrupted, the sleep ends early
    	 * and the exception is ignored, which leaves the thread's interrupted status cleared.
    	 */
    	public static void pause() {
    		try {
    			Thread.sleep(100);
    		} catch (InterruptedException e) {
    		}
    	}

    	/**
    	 * Same as pause, but sleeps for 500 ms.
    	 */
    	public static void pauseLong() {
    		try {
    			Thread.sleep(500);
    		} catch (InterruptedException e) {
    		}
    	}

    	/**
    	 * 
    	 * @param modelDescription - model description of the current router
    	 * @return
    	 */
    	
    	public static boolean isDualband(String modelDescription) {
    		// True when the description contains any Config.DUALBAND entry as a substring. The
    		// loop stops at the first hit, and a blank description returns false.
    		boolean result = false;
            if (!StringUtils.isBlank(modelDescription)) {
                for (String dualbandModel : Config.DUALBAND) {
                    if (modelDescription.contains(dualbandModel)) {
                        result = true;
                        break;
                    }
                }
            }

            return result;
    	} 

    	public static boolean isUsbSupported(String modelName) {
    		// Defaults to supported. A blank name skips the lookup and stays true.
    		boolean result = true;
            if (!StringUtils.isBlank(modelName)) {
                for (String noUsbModel : Config.NO_USB) {
                    // Tests whether the Config.NO_USB entry contains the model name, so a name
                    // that is only a fragment of an entry also turns support off. The loop does
                    // not break, but once false the result cannot become true again.
                    if (noUsbModel.contains(modelName)) {
                        result = false;
                    }
                }
            }

            return result;
    	}

        public static boolean isModemRouter(String modelName) {
        	// Requires an exact, case-sensitive match with a Config.MODEM_ROUTERS entry. A null
        	// name matches nothing, because equals(null) returns false.
        	boolean found = false;

        	for (String modemModel : Config.MODEM_ROUTERS) {
        		if (modemModel.equals(modelName)) {
        			found = true;
        			break;
        		}
        	}

        	return found;
        }
        
        public static boolean isVdslSupported(String modelName) {
        	boolean found = false;

        	// A model must be in both the modem list and Config.HAS_VDSL_SUPPORT to count as
        	// VDSL-capable.
        	if (isModemRouter(modelName)) {
        		for (String modemModel : Config.HAS_VDSL_SUPPORT) {
        			if (modemModel.equals(modelName)) {
        				found = true;
        				break;
        			}
        		}
        	}

        	return found;
        }

        public static boolean isWlm7600(String modelName) {
    		boolean result = false;
            if (!StringUtils.isBlank(modelName)) {
                // Exact, case-insensitive match against one full model string. A partial name or a
                // different revision suffix returns false.
                result = "WLM-7600v1001".equalsIgnoreCase(modelName);
            }

            return result;
    	}
        
        public static boolean isWlm2600(String modelName) {
    		boolean result = false;
            if (!StringUtils.isBlank(modelName)) {
    			// Two revision strings are accepted, and the second is checked only when the first
    			// does not match.
    			result = "WLM-2600v1002".equalsIgnoreCase(modelName);
    			if (result == false) {
    				result = "WLM-2600v1001".equalsIgnoreCase(modelName);
    			}
    		}

            return result;
    	}
        
        public static boolean isWlm3600(String modelName) {
    		boolean result = false;
            if (!StringUtils.isBlank(modelName)) {
                result = "WLM-3600v1002".equalsIgnoreCase(modelName);
            }

            return result;
    	}
        
        public static boolean isWlr3100(String modelName) {
    		boolean result = false;
            if (!StringUtils.isBlank(modelName)) {
                // Accepts any of three revision strings, case-insensitively.
                result = "WLR-3100v2002".equalsIgnoreCase(modelName)
                        || "WLR-3100v2003".equalsIgnoreCase(modelName)
                        || "WLR-3100v3001".equalsIgnoreCase(modelName);
            }

            return result;
    	}
        
        public static boolean isGreyhound(String modelName) {
        	boolean result = false;
        	
            if (!StringUtils.isBlank(modelName)) {
                // Case-insensitive, so "greyhound" also matches. This is stricter than
                // determineBelroriaDevice, which accepts the word anywhere in the string but only
                // in upper case.
                result = "GREYHOUND".equalsIgnoreCase(modelName);
            }

            return result;
    	}

        public static boolean isWlm4700(String modelName) {
    		boolean result = false;
            if (!StringUtils.isBlank(modelName)) {
                result = "WLM-4700v1001".equalsIgnoreCase(modelName);
            }

            return result;
    	}
        
        public static int getThemeResId(SharedPreferences prefs) {
        	// Chooses the theme from the stored "ModelName" and also records the choice under
        	// "currentTheme". A null prefs returns the default theme and writes nothing.
        	int result = R.style.DefaultTheme;
        	
        	if (prefs != null) {
        		String modelName = prefs.getString("ModelName", "");
        		// The editor writes the chosen key in both branches, so "currentTheme" always
        		// reflects the latest call.
        		SharedPreferences.Editor spEditor = prefs.edit();
        		
        		if (isGreyhound(modelName)) {
        			spEditor.putString("currentTheme", "themeGreyhound");
        			result = R.style.GreyhoundTheme;
        		}
        		else {
        			spEditor.putString("currentTheme", "themeDefault");
        			result = R.style.DefaultTheme;
        		}
        		
        		// commit writes synchronously on the calling thread, and its boolean result is
        		// ignored here.
        		spEditor.commit();
        	}
        	
        	return result;
        }

        public static boolean isTwoIndependentUsbSupported(String modelName) {
        	boolean result = false;
            if (!StringUtils.isBlank(modelName)) {
                for (String twoIndependentUsbModel : Config.TWO_INDIPENDENT_USB) {
                	// Uses the same direction of containment as isUsbSupported: the list entry
                	// must contain the model name. It defaults to false and becomes true on any
                	// hit.
                	if (twoIndependentUsbModel.contains(modelName)) {
                		result = true;
                    }
                }
            }

            return result;
    	}
        
        public static boolean isScsSupported(String modelName) {
        	boolean result = true;
            if (!StringUtils.isBlank(modelName)) {
                for (String noScsModel : Config.NO_SCS) {
                	// Defaults to supported. Any Config.NO_SCS entry that contains the name turns
                	// support off, and a blank name stays true.
                	if (noScsModel.contains(modelName)) {
                		result = false;
                    }
                }
            }

            return result;
    	}

        /**
    	 * Checks if is UAT.
    	 * 
    	 * @return true, if is UAT
    	 */
    	public static boolean isUat() {
    		// A constant false, so isProd below is always true.
    		return false;
    	}

    	/**
    	 * Checks if is PROD.
    	 * 
    	 * @return true, if is PROD
    	 */
    	public static boolean isProd() {
    		return !isUat();
    	}
    	
    	/**
    	 * -ADSL specific configuration methods: Start
    	 */
    	public static boolean isPPPoE(String text) {
    		// Each ADSL check upper-cases the text and looks for a keyword anywhere in it, so
    		// "pppoe llc" makes both isPPPoE and isLLC true. Null text returns false.
    		return (text != null && text.toUpperCase().contains("PPPOE"));
    	}
    	
    	public static boolean isPPPoA(String text) {
    		return (text != null && text.toUpperCase().contains("PPPOA"));
    	}
    	
    	public static boolean isDHCP(String text) {
    		return (text != null && text.toUpperCase().contains("DHCP"));
    	}

    	public static boolean isBridge(String text) {
    		return (text != null && text.toUpperCase().contains("BRIDGE"));
    	}

    	public static boolean isVCMUX(String text) {
    		return (text != null && text.toUpperCase().contains("VCMUX"));
    	}

    	public static boolean isLLC(String text) {
    		return (text != null && text.toUpperCase().contains("LLC"));
    	}
    	
		/**
		 * Checks progress dialog parameters  and than shows it
		 * 
		 * @param context
		 *            the context
		 * @param title
		 *            the title
		 * @param message
		 *            the message
		 * @return the progress dialog
		 */
		public static ProgressDialog showProgressDialog(Context context, String title, String message) {
			// Returns null when nothing is shown, either because the context is null or because
			// the Activity is finishing, so callers must check the result. hideDialog accepts null
			// for that reason.
			ProgressDialog progressDialog = null;
			
			if (context != null) {
				boolean show = true;
				
				// Only an Activity can be finishing. Any other non-null Context always passes this
				// guard.
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					
					if (!activity.isFinishing()) {
						show = true;
					} else {
						show = false;
					}
				}
				
				if (show) {
					// Uses determinate mode, and cancelable is false, so the back key does not
					// close the dialog. It must be closed in code, for example with hideDialog.
					progressDialog = ProgressDialog.show(context, title, message, false, false);
				}
			}
			
			return progressDialog;
		}
		
		public static void showDialog(Context context, Dialog dialog) {
			// Uses the same finishing-Activity guard as showProgressDialog, and a null dialog is
			// ignored.
			if (context != null && dialog != null) {
				boolean show = true;
				
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					
					if (!activity.isFinishing()) {
						show = true;
					} else {
						show = false;
					}
				}
				
				if (show) {
					dialog.show();
				}
			}
		}
		
		/**
		 * Checks if dialog instance is not null and than hides or cancel it
		 * 
		 * @param dialog
		 *            the dialog
		 */
		public static void hideDialog(Dialog dialog) {
			// cancel, rather than dismiss, also runs any cancel listener set on the dialog. A
			// dialog that is not showing is left alone.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		}
		
		/**
		 * @see #showSimpleDialog(Context, String, String, SimpleDialogCallback)
		 */
		public static void showSimpleDialog(Context context, String title, String message) {
			// Passes a null callback, so pressing OK only closes the dialog.
			showSimpleDialog(context, title, message, null);
		}
		
		/**
		 * Shows simple dialog, which contains of title, message and button
		 * "OK".
		 * 
		 * @param context
		 *            the context
		 * @param title
		 *            the title
		 * @param message
		 *            the message
		 * @param dialogCallback
		 *            the dialog callback
		 */
		public static void showSimpleDialog(final Context context, final String title,
				final String message, final SimpleDialogCallback dialogCallback) {
			// Nothing is shown for a null context or a finishing Activity, and the callback is
			// then never called.
			if (context != null) {
				boolean show = true;

				if (context instanceof Activity) {
					Activity activity = (Activity) context;

					if (!activity.isFinishing()) {
						show = true;
					} else {
						show = false;
					}
				}

				if (show) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							context);
					dialogBuilder
							.setTitle(title)
							.setMessage(message)
							.setCancelable(false)
							// android.R.string.ok = "OK"
							.setPositiveButton(
									context.getResources().getString(
											android.R.string.ok),
									new DialogInterface.OnClickListener() {
										// The positive button of an AlertDialog closes the dialog
										// after this handler runs, so the handler only reports the
										// close.
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// The callback is optional, and onClosed fires only on
											// the OK click, because setCancelable(false) blocks
											// the back key.
											if (dialogCallback != null) {
												dialogCallback.onClosed();
											}
										}
									});

					AlertDialog alertDialog = dialogBuilder.create();

					alertDialog.show();
				}
			}
		}
		
		/**
		 * Shows confirm dialog, which contains of title, message and two
		 * buttons whose labels are given by the confirm dialog type.
		 * 
		 * @param context
		 *            the context
		 * @param title
		 *            the title
		 * @param message
		 *            the message
		 * @param confirmDialogType
		 *            instance of specified {@link ConfirmDialogType}
		 * @param confirmDialogCallback
		 *            the dialog callback
		 */
		public static void showConfirmDialog(final Context context, final String title,
				final String message, final ConfirmDialogType confirmDialogType,
				final ConfirmDialogCallback confirmDialogCallback) {

			// Both arguments are checked before the context, so a missing callback or type throws
			// even when the context is null and nothing would be shown.
			if (confirmDialogCallback == null) {
				throw new IllegalArgumentException("'dialogCallback' parameter must not be null");
			}
			if (confirmDialogType == null) {
				throw new IllegalArgumentException("'confirmDialogType' parameter must not be null");
			}

			if (context != null) {
				boolean show = true;

				if (context instanceof Activity) {
					Activity activity = (Activity) context;

					if (!activity.isFinishing()) {
						show = true;
					} else {
						show = false;
					}
				}

				if (show) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
					// The confirm label goes on the neutral button slot, not the positive one. Its
					// text comes from confirmDialogType.getPositiveButtonResId.
					dialogBuilder.setTitle(title).setMessage(message)
							.setCancelable(false)
							.setNeutralButton(context.getString(confirmDialogType.getPositiveButtonResId()),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											// The confirm path calls onOk and then onClosed, after
											// the dialog has been dismissed.
											dialog.dismiss();
											confirmDialogCallback.onOk();
											confirmDialogCallback.onClosed();
										}
									})
							.setNegativeButton(context.getString(confirmDialogType.getNegativeButtonResId()),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											// The cancel path uses cancel, so a cancel listener on
											// the dialog also runs, and then calls onCancel and
											// onClosed.
											dialog.cancel();
											confirmDialogCallback.onCancel();
											confirmDialogCallback.onClosed();
										}
									});

					AlertDialog alertDialog = dialogBuilder.create();

					alertDialog.show();
				}
			}
		}
		
		/**
		 * @see #showMessage(Context, String, int)
		 */
		public static void showMessageShort(Context context, String message) {
			// Toast.LENGTH_SHORT and LENGTH_LONG are the only two durations the public helpers
			// pass in.
			showMessage(context, message, Toast.LENGTH_SHORT);
		}

		/**
		 * @see #showMessage(Context, String, int)
		 */
		public static void showMessageLong(Context context, String message) {
			showMessage(context, message, Toast.LENGTH_LONG);
		}

		/**
		 * @see Toast
		 * 
		 * @param context
		 *            the context
		 * @param message
		 *            the message
		 * @param showLength
		 *            duration
		 */
		private static void showMessage(final Context context, String message,
				int showLength) {
			// Skips the toast for a null context or a finishing Activity, with the same guard as
			// the dialogs.
			if (context != null) {
				boolean show = true;

				if (context instanceof Activity) {
					Activity activity = (Activity) context;

					if (!activity.isFinishing()) {
						show = true;
					} else {
						show = false;
					}
				}

				if (show) {
					Toast.makeText(context, message, showLength).show();
				}
			}
		}
		
		/**
		 * Updates the screen header with the model description and returns
		 * the model name and description
		 * @param headerField
		 * @param prefs
		 * @param resources
		 * @return Utils.FullModelName instance
		 */
		public static FullModelName updateScreenHeaderAndGetModelDescription(TextView headerField, SharedPreferences prefs, Resources resources){
			// A FullModelName is returned even when an argument is null. Its fields then stay
			// null, and its getters turn that into "".
			FullModelName result = new FullModelName();
			
			if (headerField != null && prefs != null && resources != null) {
				// "--" stands in when a key is missing, so a FullModelName built here holds "--"
				// rather than "" for values never saved.
				String modelDescription = prefs.getString("ModelDescription", "--");
				String modelName = prefs.getString("ModelName", "--");
				
				//save retrieved values in result
				result.setModelName(modelName);
				result.setModelDescription(modelDescription);

				// For this model the header shows the model name, not the description.
				if (Utils.isGreyhound(modelName)) {
					headerField.setText(modelName);
				}
				else {
					try {
						// Splits at the first upper-case "X". For example, "Router X3 Plus"
						// becomes a bold "Router " followed by "X3 Plus" in the colour from the
						// x3_orange resource. A description that starts with X, such as "XYZ X4",
						// splits at index 0, so the bold part is empty.
						int index = modelDescription.indexOf("X");

						if (index != -1) {
							String first = modelDescription.substring(0, index);
							String next = modelDescription.substring(index);

							first = "<b>" + first;
							// Black is used when the text after the split has no X2 to X8 tag.
							String color = "#000000";

							if (next.contains("X2")) {
								color = resources.getString(R.string.x2_green);
							} else if (next.contains("X3")) {
								color = resources.getString(R.string.x3_orange);
							} else if (next.contains("X4")) {
								color = resources.getString(R.string.x4_aqua);
							} else if (next.contains("X5")) {
								color = resources.getString(R.string.x5_orchid);
							} else if (next.contains("X6")) {
								color = resources.getString(R.string.x6_carribean);
							} else if (next.contains("X7")) {
								color = resources.getString(R.string.x7_silver);
							} else if (next.contains("X8")) {
								color = resources.getString(R.string.x8_gold);
							}
							
							// Html.fromHtml reads the joined string as markup, so any markup
							// characters in the stored description are also interpreted.
							next = "</b><font color='" + color + "'>" + next + "</font>";
							headerField.setText(Html.fromHtml(first + next));
						}
						else {
							// Used only when there is no "X". If "AC750" is also missing, setText
							// is not called and the header keeps whatever text it already had.
							int index1 = modelDescription.indexOf("AC750");
							
							if (index1 != -1) {
								String first = modelDescription.substring(0, index1);
								String next = modelDescription.substring(index1);
								first = "<b>" + first;
								String color = resources.getString(R.string.WLR5002);
								next = "</b><font color='" + color + "'>" + next + "</font>";
								headerField.setText(Html.fromHtml(first + next));
							}
						}
					} catch (Exception e) {
						// If any step fails, the plain description is shown without formatting.
						Log.e(e);
						headerField.setText(modelDescription);
					}
				}
			}
			
			return result;
		}
		
		/**
		 * Contains of model name and model description
		 */
		public static class FullModelName {

			/**
			 * Either field may be null until a getter runs, and the getters replace a blank value
			 * with "".
			 */
			private String modelDescription;
			private String modelName;

			public FullModelName() {
			}

			/**
			 * Sets model name
			 * 
			 * @param modelName
			 *            the new model name
			 */
			public void setModelName(String modelName) {
				this.modelName = modelName;
			}

			/**
			 * Gets model name. If the model name is blank an empty string
			 * is returned.
			 * 
			 * @return the model name
			 */
			public String getModelName() {
				// The getter writes "" back into the field, so after the first call the object
				// holds "" instead of a blank value.
				if (StringUtils.isBlank(modelName)) {
					modelName = "";
				}

				return modelName;
			}

			/**
			 * Sets model description
			 * 
			 * @param modelDescription
			 *            the new model description
			 */
			public void setModelDescription(String modelDescription) {
				this.modelDescription = modelDescription;
			}

			/**
			 * Gets model description. If the model description is blank an
			 * empty string is returned.
			 * 
			 * @return the model description
			 */
			public String getModelDescription() {
				if (StringUtils.isBlank(modelDescription)) {
					modelDescription = "";
				}

				return modelDescription;
			}

			@Override
			public String toString() {
				// Returns "name | description" when both are set, the one that is set when only
				// one is, and "" when neither is. For example, name "A" with an empty description
				// gives "A".
				String result = "";
				String modelName = getModelName();

				if (!StringUtils.isBlank(modelName)) {
					result = modelName;
				}

				String modelDescription = getModelDescription();

				if (!StringUtils.isBlank(modelDescription)) {
					if (StringUtils.isBlank(result)) {
						result = modelDescription;
					} else {
						// Both parts are non-blank here, so the separator never appears next to an
						// empty value.
						result = modelName + " | " + modelDescription;
					}
				}

				return result;
			}
		}
}
