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
public class SimpleProgressThread extends Thread {
	
	public static final int DONE = 0;
	public static int RUNNING = 1;
	int delay;
	
	// This is the state of the thread (done or running)
	volatile int mState;
	
	// Handler of the ui-thread (to pass messages back)
	Handler mHandler;
	public int total;
	
	/**
	 * mState stays 0, equal to DONE, until run begins.
	 */
	public SimpleProgressThread(Handler h) {
		mHandler = h;
		delay = 200;
	}
	
	public SimpleProgressThread(Handler h, int d) {
		mHandler = h;
		delay = d;
	}
	
	@Override
	public void run() {
		// Set when the thread starts, so a setState(DONE) made before start() is overwritten and
		// the loop still runs.
		mState = RUNNING;
		total = 0;
		while (mState == RUNNING) {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			// Sent before incrementing, so the first message carries 0.
			b.putInt("total", total);
			b.putBoolean("isSimpleProgressThread", true);
			msg.setData(b);
			mHandler.sendMessage(msg);
			
			total++;
			
			try {
				Thread.sleep(this.delay);
			} catch (InterruptedException e) {
				Log.e("ERROR", "Thread was Interrupted");
			}
		}
	}
	
	public void setState(int state) {
		mState = state;
		if( mState == DONE )
			total = 0;
	
	}
	
}
