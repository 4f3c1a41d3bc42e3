package com.belroria.ui.network_map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belroria.utils.Utils;

import java.util.ArrayList;

import belroria.mywifi.R;

/**
 * Surface view that draws the network map. A LoadingThread animates the radar until loadDevices()
 * supplies devices, then endAnimation() hands drawing to MainThread. After loading, mDevices holds
 * the clients first and the router last.
 */
public class Panel extends SurfaceView implements SurfaceHolder.Callback 
{
	private static final String TAG = Panel.class.getSimpleName();
	private DeviceDetailsView mDeviceDetailView;
	private RouterDetailsView mRouterDetailView;
	private MainThread mMainThread;
	private LoadingThread mLoadingThread;
	private boolean mIsLoading;
	private boolean mIsGreyhoundMode;
	private ArrayList<DrawLine> mLines;
	private ArrayList<DrawDevice> mDevices;
	private DrawDevice mRouter;
	private DrawRadar mRadar;
	private int mClientsCount;
	private Activity mActivity;
	private Context mContext;
	private boolean mMoveEnabled;
	public final long LOADING_UPDATE_FREQUENCY = 20;
	public final int NUM_REPEAT_LOADING = 1;
	/**
	 * Delay in milliseconds between touch down and enabling drag mode.
	 */
	public final int LONG_PRESS = 400;
	/**
	 * With more than this many clients, distributeClients() uses 80 px spacing instead of 150 px.
	 */
	public final int LIMIT_CLIENT_MAX_SPACING = 16;

	public Panel(Context context) 
	{
		super(context);
		init(context);
	}

	public Panel(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}

	public Panel(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	Handler mHandler;
	private Runnable mLongPressed;

	/**
	 * The given list is kept, not copied, and the router is appended to it. The client count is
	 * read before the router is added, so indices 0 to count-1 are clients. Each client's line is
	 * added to mLines, the list the router was built with. The call also stops the loading thread.
	 */
	protected void loadDevices(ArrayList<DrawDevice> deviceList)
	{
		Log.e(TAG, "loadDevices()");
	
		mDevices = deviceList;
		mClientsCount = mDevices.size();
		for (int i = 0; i < mClientsCount; i++)
		{
			DrawDevice d = deviceList.get(i);
			mLines.add(d.getLine());
		}
		
		mRouter.setPingable(true);
		mRouter.hide(false);
		mDevices.add(mRouter);
		
		invalidate();
		
		mLoadingThread.setRunning(false);
	}

	protected void init(Context context) 
	{
		Log.e(TAG, "init()");
		mContext = context;
		mIsGreyhoundMode = Utils.isGreyhound(PreferenceManager
				.getDefaultSharedPreferences(mContext).getString("ModelName",""));
		if (!isInEditMode()) 
		{
			// Layout previews pass a non-Activity context, so the cast is skipped in edit mode and
			// mActivity stays null there.
			this.mActivity = (Activity) context;
		}
		mIsLoading = true;
		mMoveEnabled = false;
		mRadar = new DrawRadar(context);
		
		mHandler = new Handler();
		// Runs LONG_PRESS ms after a touch down unless ACTION_UP removes it first. After it runs,
		// ACTION_MOVE drags the touched device.
		mLongPressed = new Runnable() 
		{
		    public void run() 
		    {
		        Log.i("", "Long press!");
		        mMoveEnabled=true;
		        for (DrawDevice d : mDevices) 
		        {
		        	if (d.isTouched())
		        	{
		        		d.setMovingLine(true); // mark that line need redrawn
		        	}
		        }
		    }   
		};

		getHolder().addCallback(this);

		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.drawableNetMapRouter, value, true);
		final int netMapRouterResId = value.resourceId;

		// Must exist before the router is built, because the router receives this list.
		mLines = new ArrayList<DrawLine>();
		
		mRouter = new DrawDevice(0, getContext(),
				BitmapFactory.decodeResource(this.getResources(), R.drawable.belroria_device),
				BitmapFactory.decodeResource(this.getResources(), netMapRouterResId), // router picture from theme
				mLines);
		
		// Both threads are only created here. They are started in surfaceCreated() and
		// endAnimation().
		mMainThread = new MainThread(getHolder(), this);
		mLoadingThread = new LoadingThread(getHolder(), this);
		setFocusable(true);
		
		invalidate();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		Log.d(TAG, "surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.d(TAG, "surfaceCreated");

		// A Java thread can be started only once. When the surface is created again, start()
		// throws IllegalThreadStateException, so a fresh thread takes its place.
		try 
		{
			mLoadingThread.setRunning(true);
			mLoadingThread.start();
		} 
		catch (IllegalThreadStateException e) 
		{
			e.printStackTrace();
			mLoadingThread = new LoadingThread(getHolder(), this);
			mLoadingThread.setRunning(true);
			mLoadingThread.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
	    // While loading, touches are consumed but ignored.
	    if(!mIsLoading)
	    {
		    if (event.getAction() == MotionEvent.ACTION_DOWN) 
		    {
		    	// Removed again on ACTION_UP, so a release within 400 ms counts as a click, not a
		    	// drag.
		    	mHandler.postDelayed(mLongPressed, LONG_PRESS);
		    	// check touch on line & set touched flag
		        for (DrawDevice d : mDevices)
		        {
		        	d.handleActionDown((int)event.getX(), (int)event.getY());
		        }

				// -- Exit on 'back button on bottom' click --
				if (event.getY() > getHeight() - 50) 
				{
					// A touch within 50 px of the bottom edge stops drawing and closes the
					// activity.
					mMainThread.setRunning(false);
					((Activity) getContext()).finish();
				} 
				else 
				{
					Log.d(TAG, "Coords: x=" + event.getX() + ",y=" + event.getY());
				} // --
		    }
		    // -- Move selected device around (on its line) --
		    if (event.getAction() == MotionEvent.ACTION_MOVE && mMoveEnabled) 
		    {
		    	for (DrawDevice d : mDevices)
		    	{
		    		// The router never moves. Only touched clients follow the finger.
		    		if (d.isTouched() && !d.isRouter())
		    		{
		    			Log.i(TAG, d.getId() + " moved");
		    			d.setX((int)event.getX());
		    			d.setY((int)event.getY());
		    			d.setMovingLine(true); // mark that line need redrawn
		    		}
		    	}
		    } // --
		    // -- Check for device click --
		    if (event.getAction() == MotionEvent.ACTION_UP) 
		    {
		    	mHandler.removeCallbacks(mLongPressed);
		    	// Releasing after a drag only clears the flags and opens no details.
		    	if (mMoveEnabled)
		    	{
		    		// reset moving flags
		    		mMoveEnabled = false;
			        for (DrawDevice d : mDevices)
			        {
			        	if (d.isTouched()) 
			        	{
			        		d.setTouched(false);
			        	}
			            d.setMovingLine(false);
			        }
		    	}
		    	else
		    	{
			        for (DrawDevice d : mDevices)
			        {
			        	if (d.isTouched()) 
			        	{
			        		// reset touch flag
			        		d.setTouched(false);
							Log.i(TAG, d.getId() + " click!");
			        		showDeviceDetails(d);
			        	}
			        }
		    	} // --
		    }
	    }
		// Returning true for every event keeps the MOVE and UP events of a gesture coming to this
		// view.
		return true;
	}

	/**
	 * Distribute randomly the clients using clients amount as factor, so low
	 * clients count means bigger spacing between them.
	 * 
	 * @param canvas
	 *            - the canvas whose size bounds the positions
	 */
	protected void distributeClients(Canvas canvas) 
	{
		// Nothing is placed when the canvas is null.
		if (canvas != null) 
		{
			final int panelWidth = canvas.getWidth();
			final int panelHeight = canvas.getHeight();

			final int routerX = panelWidth / 2;
			final int routerY = panelHeight / 2;
			ArrayList<Point> assignedPosition = new ArrayList<Point>();
			// the router position is reserved first
			assignedPosition.add(new Point(routerX, routerY));

			int screenMargin = 55;
			int maxX;
			int maxY;
			int dX = 0, dY = 0;
			int space; // space in px pixels between two users
			
			// More than 16 clients gives 80 px spacing, otherwise 150 px.
			if (mClientsCount > LIMIT_CLIENT_MAX_SPACING)
			{
				space = 80;					
			}
			else
			{
				space = 150;							
			}
			
			
			Log.d(TAG, "Panel: panelWidth=" + panelWidth + ", panelHeight="+ panelHeight);
			maxX = panelWidth - screenMargin;
			maxY = panelHeight - screenMargin;
			Log.d(TAG, "PanelWithMargins: maxX=" + maxX + ", maxY=" + maxY);

			for (int i = 0; i < mClientsCount; i++) 
			{

				// Each random coordinate falls in [margin+1, size-margin]. For a width of 1080, x
				// lies in 56..1025.
				boolean isAlreadyBusy = true;
				// spacing for this client, narrowed after each rejected position so the search ends
				int clientSpace = space;
				// loop until a free position will be found
				while (isAlreadyBusy) 
				{
					// randomly generated position
					dX = (int) ((Math.random() * (maxX - screenMargin)) + 1) + screenMargin;
					dY = (int) ((Math.random() * (maxY - screenMargin)) + 1) + screenMargin;

					// Compare new position with previous saved positions
					for (Point p : assignedPosition) 
					{
						// A candidate is rejected when it lies inside the ±clientSpace square around any
						// reserved point, including the router's centre.
						if ((dX >= p.x - clientSpace) && (dX <= p.x + clientSpace)) 
						{
							if ((dY >= p.y - clientSpace) && (dY <= p.y + clientSpace)) 
							{
								isAlreadyBusy = true;
								break;
							} 
							else
							{
								isAlreadyBusy = false;
							}
						} 
						else
						{
							isAlreadyBusy = false;
						}
					} // end compare
					if (isAlreadyBusy)
					{
						clientSpace--;
					}

				}

				if (!isAlreadyBusy) 
				{
					assignedPosition.add(new Point(dX, dY));
					// Only indices below mClientsCount are placed here, so the router, appended
					// last, keeps its position.
					DrawDevice client = mDevices.get(i);
					client.setX(dX);
					client.setY(dY);
					Log.d(TAG, "Client ID" + client.getId() + ": x=" + dX
							+ ", y=" + dY);
				}
			}
		}
	}
	
	protected void centerRouterAndConnections(Canvas canvas)
	{
		if(canvas!=null)
		{
			// devices, connection lines
			for(DrawDevice d : mDevices)
			{
				d.centerRouter(canvas);
			}
		}
	}
	
	/**
	 * Draw order: background, then the radar, then the router on top. Swapping radar and router
	 * would hide the router.
	 */
	protected void drawRadar(Canvas canvas, int radarTurnAngle)
	{
		if(canvas!=null)
		{
			if(mIsGreyhoundMode)
			{
				canvas.drawColor(0xFF4F4F51);
			}
			else
			{
				canvas.drawColor(this.getResources().getColor(R.color.light_gray));
			}
			mRouter.centerRouter(canvas); // canvas is not modified by method
			mRadar.draw(canvas, radarTurnAngle); // firstly draw always radar (to be the background)
			mRouter.draw(canvas, radarTurnAngle, false); // to enable router movement, draw it every time
		}
	}
	
	/**
	 * mIsLoading is cleared first so that onDraw() and onTouchEvent() start acting.
	 */
	protected void endAnimation()
	{
		// Stops LoadingThread & Starts MainThread
		mIsLoading = false;
		try 
		{
			// Same single-start rule as in surfaceCreated(): a thread that already ran is replaced
			// by a new one.
			mMainThread.setRunning(true);
			mMainThread.start();
		} 
		catch (IllegalThreadStateException e) 
		{
			e.printStackTrace();
			mMainThread = new MainThread(getHolder(), Panel.this);
			mMainThread.setRunning(true);
			mMainThread.start();
		}
	}

	/**
	 * Draws nothing while loading. The background is filled before devices so they appear on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// only in main thread
		if(canvas != null && !mIsLoading) // check if canvas init and loading not done
		{
			// draw background
			if(mIsGreyhoundMode)
			{
				canvas.drawColor(0xFF4F4F51);
			}
			else
			{
				canvas.drawColor(this.getResources().getColor(R.color.light_gray));
			}

			// draw all CLIENTS
			mRouter.setPingable(true);
			mRouter.hide(false);
			for (DrawDevice d : mDevices) 
			{
				// draw each device
				d.draw(canvas, true);
			}
		}
	}

	@Override
	protected void onFinishInflate() 
	{
		invalidate();
		super.onFinishInflate();
	}

	/**
	 * Only clears the running flags. It does not wait for the threads to finish.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		mMainThread.setRunning(false);
		mLoadingThread.setRunning(false);
	}
	
	/**
	 * At most one details panel is open at a time. Any previous one is closed first.
	 */
	private void showDeviceDetails(DrawDevice d)
	{		
		// Close already opened details view
		if (mRouterDetailView != null)
		{
			mRouterDetailView.hideDetails();
		}
		if (mDeviceDetailView != null)
		{
			mDeviceDetailView.hideDetails();
		}
		
		// The router is built with id 0 in init(), so id 0 opens the router panel.
		if (d.getId() == 0)
		{
			// Show router details
			mRouterDetailView = new RouterDetailsView(mActivity);
			mRouterDetailView.showDetails(d);
		}
		else
		{
			// Show client details
			mDeviceDetailView = new DeviceDetailsView(mActivity);
			mDeviceDetailView.showDetails(d);
		}
	}
	
	public void loadRouterInfo(String modelName, String mac, String ip, String mask, 
			String domainName, String dhcpStatus, String startIp, String endIp, String leaseTime)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Utils.determineBelroriaDevice(modelName));
		mRouter.setRouterInfo(bitmap, modelName, mac, ip, mask, domainName, dhcpStatus, startIp, endIp, leaseTime);
	}
	
	/*
	 * Draw a white grid over a gray background
	 */
	protected void drawGrid(Canvas canvas)
	{
		canvas.drawColor(this.getResources().getColor(R.color.gray));

		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setStrokeWidth(2);
		p.setColor(0xffffffff);// white line
		p.setAntiAlias(true);
		
		int space = 20; 		// distance in pixels between lines
		int maxX = canvas.getWidth();
		int maxY = canvas.getHeight();
		
		for (int x=0; x < maxX; x += space)
		{
			canvas.drawLine(x, 0, x,maxY,  p);
			for (int y=0; y < maxY; y += space)
			{
				canvas.drawLine(0,y,maxX,y,p);
			}
		}
	}

	/*
	 * Show clients inside radar visible angle 
	 */
	public void showClientsWithinRadarAngle(Canvas canvas, int angle)
	{
		for(DrawDevice d : mDevices)
		{
			int x = d.getX();
			int y = d.getY();
			
			// Offsets from the canvas centre, where the radar is centred.
			int xRelativeToCenter = x - (canvas.getWidth()/2);
			int yRelativeToCenter = y - (canvas.getHeight()/2);

			double deviceAngle = Math.toDegrees(Math.atan2(yRelativeToCenter, xRelativeToCenter));

	        // fix angle is negative
	        if (deviceAngle < 0) 
	        {
	        	// atan2 gives -180..180, and this maps a negative angle a to 360+a, e.g. -90 →
	        	// 270. Angles then run 0..360, clockwise on screen because y grows downward.
	        	deviceAngle = 180 + (180 - Math.abs(deviceAngle));
	        }	        
	        // show device if it's angle is less than radar's angle
	        if(deviceAngle <= angle) 
	        {
	        	d.draw(canvas, false);
	        }
		}
	}
}
