/*
 * Runs the loading animation on its own thread, drawing radar sweeps onto the surface until
 * running is cleared and then revealing the clients. Each sweep moves the angle from 0 to 360 in
 * steps of 4, which is 91 frames. Every frame locks the canvas, draws under the holder's lock,
 * posts, and then sleeps for the panel's update interval. Sweeps come in batches of
 * NUM_REPEAT_LOADING, and the loop exits only between batches, so the current batch finishes
 * before panel.endAnimation is called.
 */
package com.belroria.ui.network_map;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.animation.AccelerateInterpolator;

public class LoadingThread extends Thread {
	private static final String TAG = LoadingThread.class.getSimpleName();

	private Panel panel;
	/**
	 * volatile so that a setRunning(false) from another thread is seen by this loop.
	 */
	private volatile boolean running;
	private boolean showClients;
	private SurfaceHolder surfaceHolder;

	public void setRunning(boolean run) {
		running = run;
	}

	public LoadingThread(SurfaceHolder sh, Panel panel) {
		super();
		surfaceHolder = sh;
		this.panel = panel;
	}

	@Override
	public void run() {

		Log.d(TAG, "Starting loading ");
		Canvas canvas = null;
		AccelerateInterpolator interpolator = new AccelerateInterpolator();
		showClients = false;
		// Keep sweeping the radar while running; stop after a sweep once it is not
		while (true) {
			for (int k = 0; k < panel.NUM_REPEAT_LOADING; k++) {
				for (int i = 0; i <= 360; i += 4) {
					try {
						canvas = surfaceHolder.lockCanvas();
						synchronized (surfaceHolder) {
							if (canvas != null) {
								panel.drawRadar(canvas, i);
								if (showClients) {
									panel.showClientsWithinRadarAngle(canvas, i);
								}
								// Once running is false, the first frame centres the router and
								// spreads the clients one time; showClients then stays true, so
								// later frames only reveal the clients inside the swept angle.
								if (!showClients && !running) {
									if (k != -1) {
										panel.centerRouterAndConnections(canvas);
										Log.d(TAG, "...router and connections centred ");
									}
									panel.distributeClients(canvas);
									Log.d(TAG, "...clients distributed ");
									showClients = true;
								}
							} else {
								// No surface to draw on: leave without ending the animation
								return;
							}
						}
					} finally {
						if (canvas != null) {
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
					// An interrupt only cuts that one sleep short, and the loop carries on.
					try {
						Thread.sleep(panel.LOADING_UPDATE_FREQUENCY);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (!running) {
				break;
			}
		}

		Log.d(TAG, "...wifi lines loaded ");
		panel.endAnimation();
		Log.d(TAG, "ending loading loop");

	}
}
