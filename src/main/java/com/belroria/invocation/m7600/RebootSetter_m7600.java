/*
 * Reboots the router with two requests made in the background. getSessionKey reads a key from the
 * reset page, then doInBackground calls the reboot CGI with that key. The outcome reaches the
 * Handler as a RESPONSEBODY string holding RebootResult as ERROR, refused, html/toomany.htm or OK.
 */
package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belroria.utils.HttpSingleton;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;

import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * <p>A task that reads a session key and sends the request for rebooting the router.</p>
 */
public class RebootSetter_m7600 extends AsyncTask<Boolean, Integer, Long>
{
	private final static String TAG = "RebootSetter ->";
	private final static String MESSAGE_TAG = "RebootResult";
	private String url1;
	private String url2;
	private String refer;
	private Handler handler;

	public RebootSetter_m7600(Handler handler, Context context)
	{
		this.handler = handler;
		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		this.url2 = webBaseUrl + "/rebootinfo.cgi";
		this.url1 = webBaseUrl + "/resetrouter.html";
		// url1 and refer point at the same page; refer is sent only as the Referer of the reboot
		// request.
		this.refer = webBaseUrl + "/resetrouter.html";
	}

	@Override
	protected Long doInBackground(Boolean... params)
	{
		// The handler must be non-null, because a message is obtained from it before any request.
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		String jsonStr = "";

		String sessionKey = getSessionKey();
		// Without a key, the reboot request is never sent.
		if (StringUtils.isBlank(sessionKey))
		{
			jsonStr = "{\n\"" + MESSAGE_TAG + "\"=\"ERROR\"\n}";
			b.putString("RESPONSEBODY", jsonStr);
			msg.setData(b);
			handler.sendMessage(msg);
			// It is not possible to continue...!
		}
		else
		{
			// REQUEST PART
			String urlParams = "?sessionKey=" + sessionKey;
			Log.v(TAG, "URL=" + url2 + urlParams);
			Log.v(TAG, "Referer=" + refer);
			HttpGet request = new HttpGet(url2 + urlParams);
			request.addHeader("Referer", refer);
			HttpResponse res;
			try
			{
				res = HttpSingleton.getInstance().execute(request);
				String resStr;
				resStr = EntityUtils.toString(res.getEntity());
				Log.d(TAG, "Received: " + resStr);
				if (resStr == null)
				{
					jsonStr = "{\n\"" + MESSAGE_TAG + "\"=\"refused\"\n}";
					b.putString("RESPONSEBODY", jsonStr);
					msg.setData(b);
					handler.sendMessage(msg);
				}
				else if (resStr.contains("toomany"))
				{
					jsonStr = "{\n\"" + MESSAGE_TAG + "\"=\"html/toomany.htm\"\n}";
					b.putString("RESPONSEBODY", jsonStr);
					msg.setData(b);
					handler.sendMessage(msg);
				}
				else
				{
					jsonStr = "{\n\"" + MESSAGE_TAG + "\"=\"OK\"\n}";
					b.putString("RESPONSEBODY", jsonStr);
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
			catch (Exception e)
			{
				// error cause unknown...
				e.printStackTrace();
				// Any failure while sending the request or reading its body is reported as ERROR.
				jsonStr = "{\n\"" + MESSAGE_TAG + "\"=\"ERROR\"\n}";
				b.putString("RESPONSEBODY", jsonStr);
				msg.setData(b);
				handler.sendMessage(msg);
			}
			Log.d(TAG, "RebootSetter -> executed!");
		}
		return null;
	}

	/** Get the session key needed for executing the real invocation (restart).
	 * @return The session key as string.
	 */

	private String getSessionKey()
	{
		// The key is the text between the first and last quote on the line containing var
		// sessionKey=', so var sessionKey='abc'; gives abc. Matching goes on to the last such
		// line. A blank key returns "" at once, and a page without the line or any exception
		// leaves "".
		String sessionKey = "";
		try
		{
			HttpGet request = new HttpGet(url1);
			HttpResponse res = HttpSingleton.getInstance().execute(request);
			String resStr = EntityUtils.toString(res.getEntity());
			Log.d(TAG, "Received: " + resStr);
			if (!StringUtils.isBlank(resStr))
			{
				Scanner s = new Scanner(resStr);
				while (s.hasNextLine())
				{
					String line = s.nextLine();
					if (!StringUtils.isBlank(line))
					{
						if (line.contains("var sessionKey='"))
						{
							Log.e("LINE", line);
							int start, end;
							start = line.indexOf("'");
							end = line.lastIndexOf("'");
							sessionKey = line.substring(start + 1, end);
							Log.d(TAG, "sessionKey: " + sessionKey);
							if (StringUtils.isBlank(sessionKey))
							{
								Log.e(TAG, "sessionKey is blank, error in reading...");
								sessionKey = "";
								return sessionKey;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// error...
			e.printStackTrace();
			sessionKey = "";
		}
		return sessionKey;
	}

}
