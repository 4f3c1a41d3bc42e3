package com.belroria.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 
 * Thread that, while running, posts a message to the UI handler every
 * delay milliseconds so the UI can update its progress.
 * 
 */
public class ProgressThread extends Thread {

	public static final int DONE = 0;
	public static final int RUNNING = 1;

	/**
	 * Built during field initialization, so getId() is this thread object's id.
	 */
	private String TAG = new StringBuilder()
			.append("PROGRESS THREAD ")
			.append(this.getId())
			.append(" ->")
			.toString();
	
	
	private int delay;
	
	// This is the state of the thread (done or running)
	private volatile int mState;

	// Handler of the ui-thread (to pass messages back)
	private Handler mHandler;

	public int total;

	public ProgressThread(Handler h) {
		Log.v(TAG, "started");
		mHandler = h;
		delay = 200;
		mState = RUNNING;
		total = 0;
	}

	public ProgressThread(Handler h, int d) {
		Log.v(TAG, "started");
		mHandler = h;
		delay = d;
		mState = RUNNING;
		total = 0;
	}

	@Override
	public void run() {
		// Runs until setState moves mState away from RUNNING; each pass posts one message, then
		// sleeps delay ms.
		while (mState == RUNNING) {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			// Sent before incrementing, so the first message carries 0.
			b.putInt("total", total);
			b.putBoolean("isProgressThread", true);
			msg.setData(b);
			mHandler.sendMessage(msg);

			total++;

			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Log.e(TAG, "ERROR: Thread was interrupted");
				e.printStackTrace();
			}

		}
		Log.v(TAG, "ended");
	}

	/**
	 * Any value other than RUNNING ends the loop; only DONE also clears total.
	 */
	public void setState(int state) {
		Log.v(TAG, new StringBuilder()
				.append("received state ")
				.append((state == 0) ? "DONE" : state).toString());
		mState = state;
		if (mState == DONE) {
			total = 0;
		}

	}

}
