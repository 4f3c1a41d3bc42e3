/*
 * Holds one device on the network map: its bitmaps, its position on the canvas, its text details,
 * its hidden and touched flags, and the line or lines linking it to other devices. A client device
 * owns one DrawLine whose start follows the device and whose end centerRouter places on the
 * router. A device built with a list of lines instead moves the end of every line to itself when
 * drawn. setRouterInfo turns an instance into the router, storing its details and using one bitmap
 * for both states.
 */
package com.belroria.ui.network_map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.util.ArrayList;

public class DrawDevice {
	private String TAG = "Device -->";
	private int id;
	private Bitmap bitmap;
	private Bitmap bitmapFaded;
	private int x;
	private int y;
	/**
	 * rx and ry hold the router position that ends this device's line.
	 */
	private float rx;
	private float ry;
	private boolean touched;
	/**
	 * Each constructor sets one of line and lines and leaves the other null.
	 */
	private DrawLine line;
	private ArrayList<DrawLine> lines;
	private String hostname;
	private String ip;
	private String mac;
	private String lease;
	private boolean isPingable;
	private boolean hide;
	private boolean isRouter = false;
	public String routerMac;
	public String routerIp;
	public String routerMask;
	public String routerDomainName;
	public String routerDhcp;
	public String routerStartIp;
	public String routerEndIp;
	public String routerLeaseTime;
	public String routerModelName;

	private Bitmap bitmapToUse;

	public String getRouterModelName() {
		return routerModelName;
	}

	public void hide(boolean status) {
		hide = status;
	}

	public boolean isHidden() {
		return hide;
	}

	public boolean isPingable() {
		return isPingable;
	}

	public void setPingable(boolean status) {
		isPingable = status;
	}

	public String getHostname() {
		return hostname;
	}

	public String getIp() {
		return ip;
	}

	public String getMac() {
		return mac;
	}

	public String getLease() {
		return lease;
	}

	public int getBitmatWidth() {
		return bitmap.getWidth();
	}

	public int getBitmatHeight() {
		return bitmap.getHeight();
	}

	public int getId() {
		return id;
	}

	public DrawLine getLine() {
		return line;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		Log.v("Droid", "setTouched " + touched);
		this.touched = touched;
	}

	/**
	 * With a line, only the line's end moves to the canvas centre and the device stays put;
	 * without one, the device itself is centred. A 1080 by 1920 canvas gives the point (540, 960).
	 * A null canvas changes nothing.
	 */
	public void centerRouter(Canvas canvas) {
		if (canvas != null) {
			if (line != null) {
				rx = canvas.getWidth() / 2;
				ry = canvas.getHeight() / 2;
				line.setEnd(rx, ry);
			} else {
				x = canvas.getWidth() / 2;
				y = canvas.getHeight() / 2;
			}
		}
	}

	/**
	 * Lines are drawn before the bitmap so the icon covers their ends at the device centre.
	 */
	public void draw(Canvas canvas, int angle, boolean drawConnections) {
		if (drawConnections) {
			if (line != null) {
				line.setStart(x, y);
				line.draw(canvas);
			} else if (lines != null) {
				for (DrawLine l : lines) {
					l.setEnd(x, y);
					l.draw(canvas);
				}
			}
		}
		// Subtracting half the bitmap size centres the image on (x, y): a 64-pixel bitmap at x =
		// 100 has its left edge at 68.
		canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y
				- bitmap.getHeight() / 2, null);
	}

	/**
	 * A hidden device draws neither its line nor its bitmap, though the line's start still moves
	 * to the device.
	 */
	public void draw(Canvas canvas, boolean drawConnections) {
		if (drawConnections && line != null) {
			line.setStart(x, y);
			if (!hide) {
				line.draw(canvas);
			}
		}
		if (!hide) {
			bitmapToUse = (hide) ? bitmapFaded : bitmap;
			canvas.drawBitmap(bitmapToUse, x - bitmapToUse.getWidth() / 2, y
					- bitmapToUse.getHeight() / 2, null);
		}
	}

	/**
	 * Hit test against the bitmap bounds around the centre, inclusive at both edges: a 64 by 64
	 * bitmap at (100, 200) accepts x from 68 to 132 and y from 168 to 232. A touch anywhere else
	 * clears the touched flag, so a new press deselects the device.
	 */
	public void handleActionDown(int eventX, int eventY) {
		if (eventX >= (x - bitmap.getWidth() / 2)
				&& (eventX <= (x + bitmap.getWidth() / 2))) {
			if (eventY >= (y - bitmap.getHeight() / 2)
					&& (eventY <= (y + bitmap.getHeight() / 2))) {
				Log.i(TAG, getId() + " touched");
				setTouched(true);
			} else {
				setTouched(false);
			}
		} else {
			setTouched(false);
		}
	}

	/**
	 * Starts at the origin with its line running from (0, 0) to (0, 0), "--" in every text field,
	 * pingable and visible.
	 */
	public DrawDevice(int id, Context context, Bitmap bitmap,
			Bitmap bitmapFaded) {
		this.id = id;
		this.bitmap = bitmap;
		this.bitmapFaded = bitmapFaded;
		x = 0;
		y = 0;
		rx = 0;
		ry = 0;
		line = new DrawLine(context, x, y, rx, ry);
		lines = null;
		hostname = "--";
		ip = "--";
		mac = "--";
		lease = "--";
		isPingable = true;
		hide = false;
	}

	public DrawDevice(int id, Context context, Bitmap bitmap,
			Bitmap bitmapFaded, String hostname, String ip, String mac,
			String lease) {
		this.id = id;
		this.bitmap = bitmap;
		this.bitmapFaded = bitmapFaded;
		x = 0;
		y = 0;
		rx = 0;
		ry = 0;
		line = new DrawLine(context, x, y, rx, ry);
		lines = null;
		this.hostname = hostname;
		this.ip = ip;
		this.mac = mac;
		this.lease = lease;
		isPingable = true;
		hide = false;
	}

	/**
	 * The lines list is stored as given and shared with the caller; rx and ry keep their default
	 * of 0.
	 */
	public DrawDevice(int id, Context context, Bitmap bitmap,
			Bitmap bitmapFaded, ArrayList<DrawLine> lines) {
		this.id = id;
		this.bitmap = bitmap;
		this.bitmapFaded = bitmapFaded;
		x = 0;
		y = 0;
		this.lines = lines;
		line = null;
		hostname = "--";
		ip = "--";
		mac = "--";
		lease = "--";
		isPingable = true;
		hide = false;
	}

	/**
	 * The faded bitmap is set to the same image, so the router never takes a faded look.
	 */
	public void setRouterInfo(Bitmap bitmap, String modelName, String mac,
			String ip, String mask, String domainName, String dhcpStatus,
			String startIp, String endIp, String leaseTime) {
		this.routerModelName = modelName;
		this.routerMac = mac;
		this.routerIp = ip;
		this.routerMask = mask;
		this.routerDomainName = domainName;
		this.routerDhcp = dhcpStatus;
		this.routerStartIp = startIp;
		this.routerEndIp = endIp;
		this.routerLeaseTime = leaseTime;

		this.isRouter = true;
		this.bitmap = bitmap;
		this.bitmapFaded = bitmap;

	}

	public boolean isRouter() {
		return isRouter;
	}

	/**
	 * Has no effect on a device built with a line list, since only the single line is switched.
	 */
	public void setMovingLine(boolean moving) {
		if (line != null) {
			line.setMovingLine(moving);
		}
	}
}
