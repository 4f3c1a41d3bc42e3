package com.belroria.invocation.noapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;

/**
 * Reads the SCS switch from the toolbox page on a plain thread. It sends one message with
 * GetSCSStatusResult, and adds the SCSStatus boolean only when the flag line is found.
 */
public class SCSGetter extends Thread {
	private final String TAG = "SCSGetter ->";

	// path
	String url1;
	// handler
	Handler mHandler;

	/**
	 * Costruttore della classe: aggiungo all'url della guida i parametri per
	 * la richiesta della pagina iniziale
	 * 
	 * @param h
	 *            referenza al meccanismo asincrono
	 * @param context
	 */
	public SCSGetter(Handler h, Context context) {
		this.mHandler = h;
		this.url1 = NetworkInfoFinder.getWebBaseUrl(context)
				+ "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_belroria";
	}

	/**
	 * Reads the SCS status from the device web page and sends it to the handler.
	 */
	@Override
	public void run() {
		// definisco il messaggio
		Message msg;
		if(mHandler != null)
			msg = mHandler.obtainMessage();
		else
			msg = new Message();
		// definisco il bundle
		Bundle basket = new Bundle();

		Log.d(TAG, url1);

		String resStr = HttpHelper.getHtmlString(url1);

		if (resStr == null) {
			basket.putString("GetSCSStatusResult", "refused");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} else if (resStr.contains("toomany")) {
			basket.putString("GetSCSStatusResult", "html/toomany.htm");
			msg.setData(basket);
			mHandler.sendMessage(msg);
		} else {
			basket.putString("GetSCSStatusResult", "OK");
			// The match is exact, including the two tab characters and the quotes. Any other
			// spacing falls into the last branch, which overwrites the OK set just above with
			// ERROR.
			if (resStr.contains("var G_SCSEnable \t\t= \"1\";"))
				basket.putBoolean("SCSStatus", true);
			else if (resStr.contains("var G_SCSEnable \t\t= \"0\";"))
				basket.putBoolean("SCSStatus", false);
			else {
				basket.putString("GetSCSStatusResult", "ERROR");
				Log.e("ERROR", "It is not possible to read the status of SCS!");
			}
			msg.setData(basket);
			mHandler.sendMessage(msg);
		}
	}

}
