/*
 * Runs Panel's drawing on its own thread. It reads the Wi-Fi RSSI once and animates the meter from
 * -100 dBm up to that value, one frame per dB. It then redraws through Panel.onDraw every
 * UPDATE_FREQUENCY ms until setRunning(false) clears the flag. Each frame locks the holder's
 * canvas, draws while holding the holder's monitor, and posts the canvas in a finally block so it
 * is released even if drawing throws.
 */
package com.belroria.ui.wifi_analizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.animation.DecelerateInterpolator;

@Deprecated
@SuppressLint("WrongCall")
public class MainThread extends Thread {
	
    private static final String TAG = MainThread.class.getSimpleName();

	private SurfaceHolder mSurfaceHolder;
	private Panel mPanel;
	private volatile boolean mIsRunning;

	private Context mContext;
	private DecelerateInterpolator mInterpolator;

	public MainThread(Context context, SurfaceHolder surfaceHolder, Panel panel) {
		mSurfaceHolder = surfaceHolder;
		mPanel = panel;
		mContext = context;
	}

	public void setRunning(boolean run) {
		mIsRunning = run;
	}

	@Override
	public void run() {
		Canvas canvas = null;
		Log.d(TAG, "Starting MainThread");
		
		int dbm = 0;
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()){
			WifiInfo wifiInf = wifiManager.getConnectionInfo();
			if (null != wifiInf)
				dbm = wifiInf.getRssi();
		}

		Log.i(TAG, "dbm: " + dbm);
		
		mInterpolator = new DecelerateInterpolator();
		// With Wi-Fi off, dbm stays 0 and the sweep runs 101 frames; a reading below -100 skips it
		// entirely.
		for (int i = -100; i <= dbm; i++){
			try {
				canvas = mSurfaceHolder.lockCanvas();
				synchronized (mSurfaceHolder) {
					if (null == canvas) {
						// A null canvas ends the whole thread here, so the refresh loop is never
						// entered.
						return;
					}

					mPanel.drawLoading(canvas, i);
				}

			} finally {
				if (canvas != null) {
					try {
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {/* Ignore */}
				}
			}
			
			// The pause grows as the sweep nears its target, slowing the animation: at dbm -50, i
			// = -75 gives 0.5, which the interpolator turns into 0.75, so the pause is about 22
			// ms.
			float linearProgress = (i + 100) / (float)(dbm + 100);
			
			try{
				float percentageLoaded = mInterpolator.getInterpolation(linearProgress);
				
				sleep((long) (mPanel.LOADING_UPDATE_FREQUENCY * percentageLoaded));
			}catch(InterruptedException e){
				Log.w(TAG, "Sleep was interrupted", e);
			}
		}
		
		Log.i(TAG, "LOADING COMPLETED");
		
		while (mIsRunning){
			try {
				canvas = mSurfaceHolder.lockCanvas();
				synchronized (mSurfaceHolder) {
					// Panel.onDraw skips a null canvas, so no check is needed here.
					mPanel.onDraw(canvas);
				}
				
			} finally {
				if (canvas != null) {
					try {
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {/* Ignore */}
				}
			}
			
			
			try{
				sleep(mPanel.UPDATE_FREQUENCY);
			}catch(InterruptedException e){
				Log.w(TAG, "Sleep was interrupted", e);
			}
				
		}
		
		Log.d(TAG, "ending game loop");
	}
}
