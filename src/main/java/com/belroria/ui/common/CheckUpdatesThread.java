/*
 * Runs off the UI thread to ask an update server whether newer firmware exists for a device model,
 * and posts the answer to a Handler as a Bundle. The constructor splits the model string into a
 * name part and a version part, then builds the base URL. run reads one line from
 * isThereUpgrade.txt and compares its major.minor version with the current one. When the server
 * version is newer, it adds the download URL, the file name and the text from readFixList. The
 * caller starts the thread after construction, and the Handler gets one message per run.
 */
package com.belroria.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Log;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class CheckUpdatesThread extends Thread {

	private static final String LOG_PREFIX = CheckUpdatesThread.class.getSimpleName() + " -> ";
	
	private Handler mHandler;
	private String mModel;
	private String mModelVersion;
	private String mCurrentFW = "";
	private String mBaseUrl;
	private String mIsThereUpgradeUrl;
	
	public CheckUpdatesThread(Handler handler, String modelName, String currentFW) {
		super();
		setHandler(handler);
		setCurrentFW(currentFW);

		mModel = modelName;
		mModelVersion = "";
		// The model string is cut at its first 'v', wherever that occurs: "AB/Cv2" gives model
		// "AB/C" and version "v2", and the '/' step below then leaves model "AB". With no 'v' the
		// version stays empty and the base URL ends with "AB/".
		if(mModel.contains("v")) {
			int vStart = modelName.indexOf("v");
			mModel = modelName.substring(0, vStart);
			mModelVersion = modelName.substring(vStart);
		}
		if(mModel.contains("/")) {
			mModel = mModel.substring(0, mModel.indexOf("/"));
		}
		
		// Utils.isUat selects a separate test path on the same update host; both forms end in
		// model + "/" + version, which every later URL extends.
		mBaseUrl = Utils.isUat() ? "http://updates.example/autoFWtest/" + mModel + "/" + mModelVersion : "http://updates.example/" + mModel + "/" + mModelVersion;
		mIsThereUpgradeUrl = mBaseUrl + "/upgrade/isThereUpgrade.txt";
	}

	protected Handler getHandler() {
		return mHandler;
	}

	/**
	 * run posts its result through this Handler without a null check, so null is rejected here.
	 */
	protected void setHandler(Handler handler) {
		if(handler == null) {
			throw new IllegalArgumentException("'handler' parameter must npt be null");
		}
		this.mHandler = handler;
	}
	
	protected String getCurrentFW() {
		return mCurrentFW;
	}

	protected void setCurrentFW(String currentFW) {
		// The value is stored trimmed, or as "" when blank; an empty value later fails the version
		// split in run, which then reports isThereUpdate false.
		this.mCurrentFW = !StringUtils.isBlank(currentFW) ? currentFW.trim() : "" ;
	}

	@Override
	public void run() {
		// we execute the http request
	    Message msg = new Message();
		Bundle basket = new Bundle();
		
		Log.d(LOG_PREFIX + "isThereUpgradeUrl: " + mIsThereUpgradeUrl);
		
		try {
			// Declare the url
			final URL url = new URL(this.mIsThereUpgradeUrl);
			
			final HttpURLConnection con = (HttpURLConnection) url.openConnection();
			String line;
			try {
			
				// Only the first line of the response is used; the nested finally blocks close the
				// reader and the connection even when reading fails.
				final BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
				try {
			
					line = reader.readLine();
				} finally {
					reader.close();
				}
			} finally {
				con.disconnect();
			}
			// A blank or missing first line leaves the bundle empty, so the Handler gets a message
			// with no isThereUpdate key at all.
			if(!StringUtils.isBlank(line)) {
				// line format: "<version> <firmware file name>"
				if(Log.isDebug()) {
					Log.d(LOG_PREFIX + "LINE: " + line);
				}

				// Scanner.next throws NoSuchElementException when the line has only one token; the
				// outer catch turns that into isThereUpdate false.
				Scanner input = new Scanner( line );
				String newFWversion = input.next();
				String newFWname = input.next();

				if(Log.isDebug()) {
					Log.d(LOG_PREFIX + "currentFWversion = " + getCurrentFW());
					Log.d(LOG_PREFIX + "newFWversion = " + newFWversion);
				}

		    	// Dots become spaces before splitting, so "3.12" yields major 3 and minor 12; any
		    	// third part is ignored, and a version without a dot throws
		    	// ArrayIndexOutOfBoundsException, which is caught below.
		    	int newMajorVersion = Integer.parseInt(newFWversion.replace(".", " ").split(" ")[0]);
		    	int newMinorVersion = Integer.parseInt(newFWversion.replace(".", " ").split(" ")[1]);

		    	int currentMajorVersion = Integer.parseInt(getCurrentFW().replace(".", " ").split(" ")[0]);
		    	int currentMinorVersion = Integer.parseInt(getCurrentFW().replace(".", " ").split(" ")[1]);

		    	if(Log.isDebug()) {
		    		Log.d(LOG_PREFIX + "currentFWversion = " + getCurrentFW() + " (splitted in " + currentMajorVersion + " and " + currentMinorVersion + " )");
		    		Log.d(LOG_PREFIX + "newFWversion = " + newFWversion + " (splitted in " + newMajorVersion + " and " + newMinorVersion + " )");
					Log.d(LOG_PREFIX + "newFWname = " + newFWname);
		    	}
		    	
				// The comparison is numeric and checks the major part first: current "3.9" against
				// new "3.12" has equal majors and 12 > 9, so an update is reported.
				if(newMajorVersion > currentMajorVersion){
					Log.d(LOG_PREFIX + "1-New FW detected!");
					basket.putBoolean( "isThereUpdate", true );
					basket.putString("downloadUrl", mBaseUrl + "/upgrade/" + newFWname );
					basket.putString("newFWname", newFWname);
					
					final String fixList = readFixList();
					basket.putString("fixList", fixList);

				} else if(newMajorVersion == currentMajorVersion){ //if the version major matches, so check the minor one
					if(newMinorVersion > currentMinorVersion){
						Log.d(LOG_PREFIX + "2-New FW detected!");
						basket.putBoolean( "isThereUpdate", true );
						basket.putString("downloadUrl", mBaseUrl + "/upgrade/" + newFWname );
						basket.putString("newFWname", newFWname);
						
						final String fixList = readFixList();
						basket.putString("fixList", fixList);
								
					}else{
						Log.d(LOG_PREFIX + "1-No updates availables!");
						basket.putBoolean( "isThereUpdate", false );
					}

				} else { //version major are different, so the major version is lower
					Log.d(LOG_PREFIX + "2-No updates availables!");
					basket.putBoolean( "isThereUpdate", false );
				}				
			}
			
		} catch (Exception e) {
			// Any failure, such as a bad number format or a network error, discards partial
			// results and reports no update.
			Log.e(e);
			basket.clear();
			basket.putBoolean( "isThereUpdate", false );
		}

		//Fill the message with the result bundle
		msg.setData(basket);
		//And send it before returning
		getHandler().sendMessage(msg);
	}

    /** The fix list of the offered firmware, or "" when it cannot be read. */
    private String readFixList() {
    	// Lines are joined with "\n" until the first line StringUtils.isBlank rejects. An
    	// IOException yields "", while other runtime exceptions propagate to run's catch, which
    	// then reports no update.
    	final String urlStr = mBaseUrl + "/upgrade/fixlist.txt";
    	String result = "";

    	try {
    		final URL url = new URL(urlStr);

    		final HttpURLConnection con = (HttpURLConnection) url.openConnection();
    		try {

    			final BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
    			try {

    				String line = reader.readLine();
    				while(!StringUtils.isBlank(line)) {
    					result += line + "\n";
    					line = reader.readLine();
    				}
    			} finally {
    				reader.close();
    			}
    		} finally {
    			con.disconnect();
    		}
    	} catch (IOException e) {
    		Log.e(e);
    		return "";
    	}
    	
    	return result;
	}
    
}
