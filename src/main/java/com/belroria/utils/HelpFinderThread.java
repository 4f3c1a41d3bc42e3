/*
 * Fetches a help web page on its own thread, looks for the first line containing the given model,
 * and takes the text between that line's first and last double quote as an ID. run always ends by
 * sending exactly one Message to the handler, whose Bundle holds under "ID" either the found ID,
 * NO_INTERNET when the host cannot be resolved, or PRODUCT_NOT_FOUND for a missing match or any
 * other failure.
 */
package com.belroria.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class HelpFinderThread extends Thread {

	private final String TAG = "HelpFinderThread ->";

	Handler handler;
	String model;
	public static final String NO_INTERNET = "No Internet";
	public static final String PRODUCT_NOT_FOUND = "Product not found!";
	String helpUrl = "http://www.help.example/en/help-with-your-product/95?t=0";
	public String output = "";

	public HelpFinderThread(Handler messageHandler, String modelNumber) {
		this.handler = messageHandler;
		this.model = modelNumber;
	}

	public void run() {
		Bundle data = new Bundle();

		try {
			// permitAll lifts StrictMode limits for this thread only, so the blocking network read
			// here is not flagged.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
					.build();
			StrictMode.setThreadPolicy(policy);

			URL url = null;

			url = new URL(helpUrl);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			InputStream urlStream = con.getInputStream();
			String value = readStream(urlStream);
			data.putString("ID", value);

		}
		catch (UnknownHostException err) {
			data.putString("ID", NO_INTERNET);
			err.printStackTrace();
		}
		catch (Exception e) {
			data.putString("ID", PRODUCT_NOT_FOUND);
			e.printStackTrace();
		}

		// Reached after success and after either catch, so the handler always gets one reply.
		Message msg = new Message();
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Reads the stream of the help page and, on the first line containing the
	 * model, extracts the ID between the first and the last quote.
	 * 
	 * @param is
	 *            a {@link InputStream} - the stream of the help page
	 * @return {@link String} - the ID for this model, or
	 *         {@link #PRODUCT_NOT_FOUND}
	 */
	private String readStream(InputStream is) {

		BufferedReader reader = null;
		String result = "";

		try {
			reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {

				// Example: with model ABC and line value="42">ABC, idStart is 6 and idEnd is 9,
				// giving 42. A line with one quote makes idStart equal idEnd and substring throws,
				// which run turns into PRODUCT_NOT_FOUND.
				if (line.contains(model)) {
					Log.v("LINE", line);
					int idStart = line.indexOf("\"");
					int idEnd = line.lastIndexOf("\"");

					result = line.substring(idStart + 1, idEnd);
					Log.d(TAG, "ID >> " + result);
					return result;
				}
			}

			result = PRODUCT_NOT_FOUND;
			return result;

		}
		catch (IOException e) {
			e.printStackTrace();

		}
		finally {

			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after an IOException while reading.
		result = PRODUCT_NOT_FOUND;
		return result;
	}

}
