/*
 * Pings one address once on a background thread with the system ping binary and reports the
 * outcome to a Handler as a Message whose Bundle holds "ip" and "isPingable". Exit code 0 counts
 * as reachable, while a nonzero code, an interrupted wait or a failed exec reports false.
 */
package com.belroria.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public class PingThread extends Thread {
	public String TAG = "PING THREAD " + this.getId() + " -->";
	
	Handler mHandler;
	private String addressToPing;

	public PingThread(Handler h, String addressToPing) {
		mHandler = h;
		this.addressToPing = addressToPing;
	}

	@Override
	public void run() {
		// The single Message is obtained up front, and each outcome branch fills and sends it
		// exactly once.
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		
		Runtime runtime = Runtime.getRuntime();
		Process mIpAddrProcess = null;
		
		try {
			mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 "
					+ addressToPing);
			
			// Blocks this thread until ping exits; "-c 1" limits it to one echo request.
			int mExitValue = mIpAddrProcess.waitFor();
			
			if (mExitValue == 0) {
				// Update information when ping was successful
				Log.i(TAG, "**** " + addressToPing + " =  OK ****");
				b.putString("ip", addressToPing);
				b.putBoolean("isPingable", true);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} else {
				Log.i(TAG, "**** " + addressToPing + " =  FAILED ****");
				b.putString("ip", addressToPing);
				b.putBoolean("isPingable", false);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}

		} catch (InterruptedException ignore) {
			ignore.printStackTrace();
			System.out.println(" Exception:" + ignore);
			Log.i(TAG, "**** " + addressToPing + " =  FAILED ****");
			b.putString("ip", addressToPing);
			b.putBoolean("isPingable", false);
			msg.setData(b);
			mHandler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "**** " + addressToPing + " =  FAILED ****");
			b.putString("ip", addressToPing);
			b.putBoolean("isPingable", false);
			msg.setData(b);
			mHandler.sendMessage(msg);
		} finally {
			// Runs on every path, so the child process is released even after an exception.
			if (mIpAddrProcess != null) {
				mIpAddrProcess.destroy();
			}
		}
		
		Log.v(TAG, "ended");
	}
}
