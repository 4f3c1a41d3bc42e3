package com.belroria.utils;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Log;

import belroria.mywifi.R;

/**
 * Thread to send a Mail object. It notifies the result of the operation.
 * The parent thread should retrieve the information from the Message using the
 * constant MESSAGE_TAG.
 *
 */
public class MailThread extends Thread {
	private static final String LOG_PREFIX = MailThread.class.getSimpleName() + " -> ";
	
	/**
	 * SENT_OK is both the log text and the success payload, so the handler can compare against it;
	 * failures carry localised strings instead.
	 */
	public static final String SENT_OK = "Email was sent successfully.";
	public static final String MESSAGE_TAG = "MailThreadResult";
	
	private Mail m;
	private Handler h;
	private Resources r;
	
	/**
	 * Include the Mail object that needs to be sent and the parent's handler
	 * to be notified.
	 * @param mail Mail object
	 * @param handler Parent thread's handler
	 * @param resources Parent thread's Resources reference.
	 */
	public MailThread (Mail mail, Handler handler, Resources resources) {
		m = mail;
		h = handler;
		r = resources;
	}
	
	@Override
	public void run () {
		// The message comes from the handler, so sendMessage delivers it to that handler's thread.
		Message msg = h.obtainMessage();
		Bundle basket = new Bundle();
		
		// Each path puts one result under MESSAGE_TAG and sends one message; a false return and a
		// thrown exception produce different strings.
		try {
			if ( m.send() ) {
				Log.d(LOG_PREFIX + SENT_OK);
				basket.putString(MESSAGE_TAG, SENT_OK);
				msg.setData(basket);
				h.sendMessage(msg);
			} else {
				Log.w(LOG_PREFIX + "Email was not sent.");
				basket.putString(MESSAGE_TAG, r.getString(R.string.email_not_sent));
				msg.setData(basket);
				h.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.e(e);
			basket.putString(MESSAGE_TAG, r.getString(R.string.email_error));
			msg.setData(basket);
			h.sendMessage(msg);
		}
	}
}
