/*
 * Fetches a router web page on its own thread and reports the result through one Handler message:
 * whether the page could be read, and whether the SCS flag in it is on. The Bundle holds
 * GetSCSStatusResult as refused, html/toomany.htm, OK or ERROR, and holds a boolean SCSStatus only
 * when the flag was found.
 */
package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Log;
import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;

public class InfoGetter extends Thread
{
	private static final String LOG_PREFIX = InfoGetter.class.getSimpleName() + " -> ";
	private Handler mHandler;
	private String url1;

	public InfoGetter(Handler h, Context context)
	{
		mHandler = h;
		url1 = NetworkInfoFinder.getWebBaseUrl(context) + "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_belroria";
	}

	@Override
	public void run()
	{
		Message msg;
		if (mHandler != null)
			msg = mHandler.obtainMessage();
		else
			msg = new Message();
		Bundle b = new Bundle();
		Log.d(LOG_PREFIX + url1);
		String resStr = HttpHelper.getHtmlString(url1);
		if (resStr == null)
		{
			b.putString("GetSCSStatusResult", "refused");
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
		else if (resStr.contains("toomany"))
		{
			b.putString("GetSCSStatusResult", "html/toomany.htm");
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
		else
		{
			b.putString("GetSCSStatusResult", "OK"); // just a flag for the UI
			// The match is exact, including the two tabs before the equals sign. A page with
			// neither form gets no SCSStatus, and its OK result is overwritten with ERROR.
			if (resStr.contains("var G_SCSEnable \t\t= \"1\";"))
				b.putBoolean("SCSStatus", true);
			else if (resStr.contains("var G_SCSEnable \t\t= \"0\";"))
				b.putBoolean("SCSStatus", false);
			else
			{
				// It is not possible to read the status of SCS...!
				b.putString("GetSCSStatusResult", "ERROR");
				Log.e(LOG_PREFIX + "It is not possible to read the status of SCS!");
			}
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
