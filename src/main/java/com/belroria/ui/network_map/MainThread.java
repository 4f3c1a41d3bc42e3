/*
 * Render loop that, while running is true, locks the surface canvas, has the panel draw a frame
 * under the holder's lock, and posts it, with no pause between frames. Calling setRunning(false)
 * from another thread ends the loop after the current frame.
 */
package com.belroria.ui.network_map;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

@SuppressLint("WrongCall")
public class MainThread extends Thread {
	private static final String TAG = MainThread.class.getSimpleName();

	private final SurfaceHolder mSurfaceHolder;
	private Panel mPanel;
	private volatile boolean running;

	public void setRunning(boolean run) {
		running = run;
	}

	public MainThread(SurfaceHolder sh, Panel panel) {
		super();
		mSurfaceHolder = sh;
		mPanel = panel;
	}

	@Override
	public void run() {
		Canvas canvas = null;
		Log.d(TAG, "Starting MainThread");
		while (running) {
			try {
				canvas = mSurfaceHolder.lockCanvas();
				synchronized (mSurfaceHolder) {
					mPanel.onDraw(canvas);
				}
			} finally {
				if (canvas != null) {
					// Exceptions from posting are swallowed, so a failed post does not end the
					// render loop.
					try {
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
					}
				}
			}
		}
		Log.d(TAG, "ending game loop");
	}
}
