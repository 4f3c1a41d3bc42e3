package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Log;
import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;

import java.util.Scanner;

/**
 * Thread that reads the SCS status and the session key from the router.
 *
 */
public class SCSGetter_m7600 extends Thread
{
	private static final String LOG_PREFIX = SCSGetter_m7600.class.getSimpleName() + " -> ";
	private static final String TAG_GET_SCS_STATUS_RESULT = "GetSCSStatusResult";
	private static final String TAG_SCS_STATUS = "SCSStatus";
	private static final String TAG_SESSION_KEY = "sessionKey";

	private String invocationUrl;
	private Handler handler;

	/**
	 * Constructor.
	 *
	 * @param handler
	 * 			Handler related to the thread.
	 */
	public SCSGetter_m7600(Handler handler, Context context)
	{
		setHandler(handler);
		this.invocationUrl = NetworkInfoFinder.getWebBaseUrl(context) + "/cloudsecurity.html";
	}

	/**
	 * Get the handler.
	 *
	 * @return			the handler.
	 */
	protected Handler getHandler()
	{
		return handler;
	}

	/**
	 * Set the handler.
	 *
	 * @param handler
	 * 			the handler to set.
	 */
	protected void setHandler(Handler handler)
	{
		if (handler == null)
			throw new IllegalArgumentException("'handler' parameter must not be null");
		this.handler = handler;
	}

	/**
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run()
	{
		Message msg = getHandler().obtainMessage();
		Bundle b = new Bundle();

		Log.d(LOG_PREFIX + "invocationUrl: " + invocationUrl);
		String resStr = HttpHelper.getHtmlString(this.invocationUrl);
		if (resStr == null)
		{
			// refused
			b.putString(TAG_GET_SCS_STATUS_RESULT, "refused"); // just a flag for the UI
		}
		else if (resStr.contains("toomany"))
		{
			// too many
			b.putString(TAG_GET_SCS_STATUS_RESULT, "html/toomany.htm"); // just a flag for the UI
		}
		else
		{
			boolean isContinue = true;
			if (resStr.contains("var enbleUtm = '1';"))
			{
				b.putBoolean(TAG_SCS_STATUS, true);
			}
			else if (resStr.contains("var enbleUtm = '0';"))
			{
				b.putBoolean(TAG_SCS_STATUS, false);
			}
			else
			{
				isContinue = false; // skip block

				// It is not possible to read the status of SCS...!
				Log.e(LOG_PREFIX + "ERROR: It is not possible to read the status of SCS!");
				b.clear();
				b.putString(TAG_GET_SCS_STATUS_RESULT, "ERROR"); // just a flag for the UI
			}

			if (isContinue)
			{
				b.putString(TAG_GET_SCS_STATUS_RESULT, "OK"); // just a flag for the UI
				Scanner s = new Scanner(resStr);
				while (s.hasNextLine())
				{
					String line = s.nextLine();
					if (!StringUtils.isBlank(line))
					{
						if (line.contains("loc += '&sessionKey="))
						{
							int start, end;
							start = line.indexOf("'");
							end = line.lastIndexOf("'");
							String sessionKey = "";
							if (start > -1 && end > -1)
							{
								sessionKey = line.substring(start + 1, end).replace("&sessionKey=", "");
								b.putString(TAG_SESSION_KEY, sessionKey);
							}
							Log.d(LOG_PREFIX + "sessionKey: ", sessionKey);
							if (StringUtils.isBlank(sessionKey))
							{
								Log.e(LOG_PREFIX + "sessionKey is blank, error in reading...");
								b.clear();
								b.putString(TAG_GET_SCS_STATUS_RESULT, "ERROR"); // just a flag for the UI
							}
						}
					}
				}
			}
		}
		try
		{
			msg.setData(b);
			getHandler().sendMessage(msg);
		}
		catch (Exception ex)
		{
			Log.e(ex);
		}
	}
}
