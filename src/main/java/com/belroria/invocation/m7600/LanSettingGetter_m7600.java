/*
 * Reads LAN and DHCP settings from two router pages in the background and passes them to a Handler
 * as one text block. doInBackground first takes the MAC from the status page, then pulls each DHCP
 * setting from its script line on the second page. A refused or "toomany" reply on either page
 * sends only that result and stops, so the DHCP page is fetched only after the status page
 * succeeds. Each field starts as "--" (DHCP enabled starts as true) and keeps that value when its
 * line is not found.
 */
package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belroria.utils.HttpHelper;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import java.util.Scanner;
import java.util.StringTokenizer;

public class LanSettingGetter_m7600 extends AsyncTask<Boolean, Integer, Long>
{
	private final String	TAG					= "LanSettingGetter ->";
	private final String	TAG_RESULT			= "GetLanSettingsResult";

	private Context			mContext;
	private Handler			mHandler;
	private String			mUrlStatus,
							mUrlDhcp;
	/**
	 * mStart, mEnd and mLine are scratch state shared by both page scans. They hold the quote
	 * positions and the current line, and they are reset before each scan.
	 */
	private int				mEnd;
	private int				mStart;
	private String			mLine;

	public LanSettingGetter_m7600(Handler handler, Context context)
	{
		// full constructor
		mContext = context;
		mHandler = handler;
		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		mUrlStatus = webBaseUrl + "/info.html";
		mUrlDhcp = webBaseUrl + "/lancfg2.html";
	}

	@Override
	protected Long doInBackground(Boolean... params)
	{
		Log.d(TAG, "LanSettingGetter -> doInBackground");
		Bundle b = new Bundle();
		String modelName = "--";
		String mac = "--";
		String ip = "--";
		String mask = "--";
		boolean dhcpStatus = true;
		String startIp = "--";
		String endIp = "--";
		String leaseTime = "--";
		String domainName = "--";
		String resStr;
		String jsonStr;
		Message msg;

		// A null body means no reply was read, and it is reported as refused.
		resStr = HttpHelper.getHtmlString(mUrlStatus);
		if (resStr == null)
		{
			// refused
			b.putString(TAG_RESULT, "refused");
			msg = mHandler.obtainMessage();
			msg.setData(b);
			mHandler.sendMessage(msg);
			return null;
		}
		else if (resStr.contains("toomany"))
		{
			// too many
			b.putString(TAG_RESULT, "html/toomany.htm");
			msg = mHandler.obtainMessage();
			msg.setData(b);
			mHandler.sendMessage(msg);
			return null;
		}
		else
		{
			// page ok
			Scanner s = new Scanner(resStr);
			mEnd = 0;
			mStart = 0;
			mLine = "";
			while (s.hasNextLine())
			{
				mLine = s.nextLine();
				if (!StringUtils.isBlank(mLine))
				{
					if (mLine.contains("var obj1Items ="))
					{
						Log.e("LINE", mLine);
						// Splits the whole script line on the "}-{" separator, with limit -1 so
						// trailing empty pieces are kept; "x}-{a}-{b" gives "x", "a", "b". The MAC
						// is the eighth piece (index 7), and a line with fewer pieces leaves mac
						// as "--".
						String[] st = mLine.split("\\}-\\{", -1);
						for (int cont = 0; cont < st.length; cont++)
						{
							String temp = st[cont];
							Log.e(TAG, "i= " + cont + " " + temp);
							if (cont == 7)
							{
								mac = temp;
								Log.e("LINE", "MAC FOUND");
								break;
							}
						}
						// Only the first obj1Items line is used; the scan ends there.
						break;
					}
				}
			}
			s.close();
		}

		resStr = HttpHelper.getHtmlString(mUrlDhcp);
		if (resStr == null)
		{
			// refused
			b.putString(TAG_RESULT, "refused");
			msg = mHandler.obtainMessage();
			msg.setData(b);
			mHandler.sendMessage(msg);
			return null;
		}
		else if (resStr.contains("toomany"))
		{
			// too many
			b.putString(TAG_RESULT, "html/toomany.htm");
			msg = mHandler.obtainMessage();
			msg.setData(b);
			mHandler.sendMessage(msg);
			return null;
		}
		else
		{
			// page ok
			Scanner s = new Scanner(resStr);
			mEnd = 0;
			mStart = 0;
			mLine = "";
			while (s.hasNextLine())
			{
				mLine = s.nextLine();
				if (!StringUtils.isBlank(mLine))
				{
					if (mLine.contains("var dhcpStart ="))
					{
						Log.d(TAG, "SCANNER >> " + mLine);
						// Each setting is the text between the first and last single quote on its
						// line, so var dhcpEnbl = '1'; gives 1. The else-if chain lets a line
						// match at most one setting, and a later line with the same marker
						// overwrites the earlier value.
						mStart = mLine.indexOf("'");
						mEnd = mLine.lastIndexOf("'");
						startIp = mLine.substring(mStart + 1, mEnd);
						Log.d(TAG, "SCANNER >> " + startIp);
					}
					else if (mLine.contains("var dhcpEnd ="))
					{
						Log.d(TAG, "SCANNER >> " + mLine);
						mStart = mLine.indexOf("'");
						mEnd = mLine.lastIndexOf("'");
						endIp = mLine.substring(mStart + 1, mEnd);
						Log.d(TAG, "SCANNER >> " + endIp);
					}
					else if (mLine.contains("var dhcpLease ="))
					{
						Log.d(TAG, "SCANNER >> " + mLine);
						mStart = mLine.indexOf("'");
						mEnd = mLine.lastIndexOf("'");
						// The quoted lease value goes through Utils.convertTimeFromHours before it
						// is stored.
						leaseTime = Utils.convertTimeFromHours(mLine.substring(mStart + 1, mEnd));
						Log.d(TAG, "SCANNER >> " + leaseTime);
					}
					else if (mLine.contains("var lanDomainName ="))
					{
						Log.d(TAG, "SCANNER >> " + mLine);
						mStart = mLine.indexOf("'");
						mEnd = mLine.lastIndexOf("'");
						domainName = mLine.substring(mStart + 1, mEnd);
						Log.d(TAG, "SCANNER >> " + domainName);
					}
					else if (mLine.contains("var dhcpEnbl ="))
					{
						Log.d(TAG, "SCANNER >> " + mLine);
						mStart = mLine.indexOf("'");
						mEnd = mLine.lastIndexOf("'");
						String status = mLine.substring(mStart + 1, mEnd);
						// Only the text 1 (case ignored) turns DHCP on; any other quoted value,
						// including an empty one, turns it off.
						dhcpStatus = status.equalsIgnoreCase("1");
						Log.d(TAG, "SCANNER >> " + dhcpStatus);
					}
					else if (mLine.contains("var lanDnsPrimary ="))
					{
						Log.d(TAG, "SCANNER >> " + mLine);
						mStart = mLine.indexOf("'");
						mEnd = mLine.lastIndexOf("'");
						// The IPAddress field is filled from the lanDnsPrimary line.
						ip = mLine.substring(mStart + 1, mEnd);
						Log.d(TAG, "SCANNER >> " + ip);
					}
					else if (mLine.contains("ethSubnetMask.value = '"))
					{
						Log.d(TAG, "SCANNER >> " + mLine);
						mStart = mLine.indexOf("'");
						mEnd = mLine.lastIndexOf("'");
						mask = mLine.substring(mStart + 1, mEnd);
						Log.d(TAG, "SCANNER >> " + mask);
					}
				}
			}
			s.close();
		}

		// Builds a brace-wrapped block of quoted "key"="value" pairs, one per line, with
		// GetLanSettingsResult set to OK. The block goes under RESPONSEBODY, while the early exits
		// put only GetLanSettingsResult in the Bundle.
		jsonStr = "{\n\"" + TAG_RESULT + "\"=\"OK\",\n" +
				"\"ModelName\"=\"" + modelName + "\",\n" +
				"\"LanMacAddress\"=\"" + mac + "\",\n" +
				"\"IPAddress\"=\"" + ip + "\",\n" +
				"\"SubnetMask\"=\"" + mask + "\",\n" +
				"\"DHCPServerEnabled\"=\"" + dhcpStatus + "\",\n" +
				"\"DHCPStartIP\"=\"" + startIp + "\",\n" +
				"\"DHCPEndIP\"=\"" + endIp + "\",\n" +
				"\"DHCPLeaseTime\"=\"" + leaseTime + "\",\n" +
				"\"DomainName\"=\"" + domainName + "\"\n" +
				"}";

		System.out.println(jsonStr);
		b.putString("RESPONSEBODY", jsonStr);
		msg = mHandler.obtainMessage();
		msg.setData(b);
		mHandler.sendMessage(msg);

		Log.d(TAG, "LanSettingGetter -> doInBackground COMPLETED!");
		return null;
	}
}
