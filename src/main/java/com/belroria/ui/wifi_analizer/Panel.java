/*
 * A SurfaceView that shows the bar meter and owns the MainThread that draws it. surfaceCreated
 * starts the thread, replacing it if the previous one was already started, and surfaceDestroyed
 * clears its running flag. The thread calls drawLoading during the opening sweep and onDraw
 * afterwards. Both draw through the shared DrawBars and pass the value to the attached
 * PanelListener, with done false while loading and true after.
 */
package com.belroria.ui.wifi_analizer;

import android.content.Context;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import belroria.mywifi.R;

@Deprecated
public class Panel extends SurfaceView implements SurfaceHolder.Callback{
	
	public static final long UPDATE_FREQUENCY = 1000;
    /**
     * Upper bound in ms for each loading-sweep pause, scaled by MainThread's interpolated
     * progress.
     */
    public long LOADING_UPDATE_FREQUENCY = 30; 

    private static final String TAG = Panel.class.getSimpleName();
    
    private TextView dbm_value;
    
    private Context mContext;
    
    private MainThread mainThread;

	private DrawBars bars;
	/**
	 * Invoked from the drawing thread, not the UI thread.
	 */
	PanelListener listener;

	public Panel(Context context) {
		super(context);
		init(context);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Panel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void attacheListener(PanelListener listener){
		this.listener = listener;
	}

	protected void init(Context context) {
		Log.e(TAG, "init()");
		mContext = context;
	    
		bars = new DrawBars(context);
		
		getHolder().addCallback(this);
		mainThread = new MainThread(mContext, getHolder(), this);
		
		setFocusable(true);
		this.invalidate();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
		
		// A Thread can be started only once. When the surface is created again, a new thread takes
		// over.
		if (mainThread.getState() != Thread.State.NEW) {
			mainThread = new MainThread(mContext, getHolder(), this);
		}
		try {
	        mainThread.setRunning(true);
	        mainThread.start();
		} catch (IllegalThreadStateException e) {
		    // Thread has ended. Create a new one.
		    e.printStackTrace();
		    mainThread = new MainThread(mContext, getHolder(), this);
	        mainThread.setRunning(true);
	        mainThread.start();
		}
		

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch, so none reach views behind the panel.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if(null != canvas){
			int dbm = 0;
			
			if (this.isInEditMode()){
				// Layout previews get a fixed -30 dBm, which lights all ten bars.
				dbm = -30;
			} else {
				WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()){
					WifiInfo wifiInf = wifiManager.getConnectionInfo();
					if (null != wifiInf)
						dbm = wifiInf.getRssi();
				}
				
				Log.i(TAG, "dbm: " + dbm);
			}
			
			//Draw bars
			bars.draw(canvas, dbm);
			
			int vert = canvas.getHeight() / 2;
			int horiz = canvas.getWidth() / 2;
			
			if(null != listener)
				listener.updateDbm(dbm, true);
		}
		
		
	}
	
	@Override
	protected void onFinishInflate() {
		invalidate();
		super.onFinishInflate();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; the thread leaves its loop after finishing its current frame and
		// pause.
		mainThread.setRunning(false);
	}

	/**
	 * Unlike onDraw, expects a non-null canvas; MainThread checks for null before calling.
	 */
	public void drawLoading(Canvas canvas, int dbm){
			//Clean screen
			canvas.drawColor(mContext.getResources().getColor(R.color.white));
			
			//Draw bars
			bars.draw(canvas, dbm);
			
    		int vert = canvas.getHeight() / 3;
			int horiz = canvas.getWidth() / 4;
			
			if(null != listener)
				listener.updateDbm(dbm, false);
	}
	
	public interface PanelListener {
		public void updateDbm (int dbm, boolean done);
	}
	
	
}
