/*
 * Changes the router's admin password in the background after checking the old password the caller
 * entered against a saved copy. doInBackground compares the two, getSessionKey reads a key from
 * the password page, and the change request is then sent with that key. Each outcome reaches the
 * Handler as a single RESPONSEBODY string holding PWSetterResult.
 */
package com.belroria.invocation.m7600;

import android.content.Context;
import android.net.Uri;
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

public class PWSetter_m7600 extends AsyncTask<String, Integer, Long>
{
	private final String	TAG	= "PWSetter ->";

	private Handler			mHandler;
	private String			url1;
	private String			url2;
	/**
	 * Sent as the Referer on both requests; it is the same page that supplies the session key.
	 */
	private String			refer;
	private String			urlParams;

	public PWSetter_m7600(Handler handler, Context context)
	{
		// full constructor
		mHandler = handler;
		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		url1 = webBaseUrl + "/password.html";
		url2 = webBaseUrl + "/password.cgi";
		refer = webBaseUrl + "/password.html";
	}

	@Override
	protected Long doInBackground(String... params)
	{
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		Log.e(TAG, "RECEIVED PARAMS: ");
		for (int i = 0; i < params.length; i++)
		{
			// the values are passwords, so they are not logged
			Log.e(TAG, i + ") ***");
		}
		// Expects at least three values in this order: the saved old password, the old password
		// entered, and the new password.
		String oldPasswordSaved = params[0];
		String oldPassword = params[1];
		String newPassword = params[2];
		// A mismatch is caught here, so no request reaches the router.
		if (!oldPasswordSaved.equals(oldPassword))
		{
			b.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"ERROR_OLD_PW\" }");
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
		else
		{
			// get the session key
			String sessionKey = getSessionKey();
			if (StringUtils.isBlank(sessionKey))
			{
				b.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"ERROR\" }");
				msg.setData(b);
				mHandler.sendMessage(msg);
				// It is not possible to continue...!
			}
			else
			{

				// REQUEST PART
				urlParams = "?" +
						"inUserName=admin" +
						"&inPassword=" + Uri.encode(newPassword) +
						"&inOrgPassword=" + Uri.encode(oldPassword) +
						"&newUserName=admin" +
						"&sessionKey=" + sessionKey;
				Log.v(TAG, "URL=" + url2);
				Log.v(TAG, "Referer=" + refer);
				HttpGet request = new HttpGet(url2 + urlParams);
				request.addHeader("Referer", refer);

				HttpResponse res;
				try
				{
					res = HttpSingleton.getInstance().execute(request);
					String resStr = EntityUtils.toString(res.getEntity());
					if (resStr == null)
					{
						// refused!
						b.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"refused\" }");
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
					else if (resStr.contains("toomany"))
					{
						// too many!
						b.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"html/toomany.htm\" }");
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
					else if (resStr.contains("ERROR"))
					{
						// ERROR!
						b.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"ERROR\" }");
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
					else if (resStr.contains("var G_Error\t= \"1\"; ") &&
							resStr.contains("var G_Status\t= \"79700783\";"))
					{
						// ERROR OLD PW
						b.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"ERROR_OLD_PW\" }");
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
					else if (resStr.contains("var G_Error\t= \"1\"; ") )
					{
						// unknown error
						b.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"Unknown Error.\" }");
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
					else
					{
						// ok
						b.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"OK\" }");
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				}
				catch (Exception e1)
				{
					// error cause unknown...
					b.putString("RESPONSEBODY", "{ \"PWSetterResult\":\"ERROR\" }");
					msg.setData(b);
					mHandler.sendMessage(msg);
					e1.printStackTrace();
				}
				Log.d(TAG, "PWSetter executed!");
			}
		}

		return null;
	}

	/**
	 * Get the session key.
	 *
	 * @return			session key as string.
	 */
	private String getSessionKey()
	{
		// The key comes from the line containing "loc += '&sessionKey=": the text between its
		// first and last quote, with the prefix removed, so '&sessionKey=abc' gives abc. Scanning
		// continues after a match, so a later matching line replaces the key. A blank key returns
		// "" at once, and no match or any exception also yields "".
		String sessionKey = "";
		try
		{
			HttpGet request = new HttpGet(url1);
			request.addHeader("Referer", refer);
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
						if (line.contains("loc += '&sessionKey="))
						{
							Log.e("LINE", line);
							int start, end;
							start = line.indexOf("'");
							end = line.lastIndexOf("'");
							sessionKey = line.substring(start + 1, end).replace("&sessionKey=", "");
							Log.d(TAG, "sessionKey: " + sessionKey);
							if (StringUtils.isBlank(sessionKey))
							{
								Log.e(TAG, "sessionKey is blank, error in reading...");
								return "";
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			sessionKey = "";
		}
		return sessionKey;
	}

}
