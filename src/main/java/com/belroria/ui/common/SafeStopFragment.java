/*
 * Base fragment that runs a batch of asynchronous queries under a timeout measured in ticks, and
 * retries them. A subclass may call setLimits and setUpdateDelay, then calls prepare to reset the
 * counters and build the tick handler, then initialize, which calls startQueries and launches a
 * ProgressThread whose messages drive mUiHandler. extractJSON turns a reply Message into JSON, and
 * it either counts an OK reply in mCountOfConcludedQueries or stops the round and shows a dialog.
 * On each tick the handler calls updateUI once all expected replies are in. Otherwise it counts
 * toward mHandlerLimit and then restarts through initialize, or gives up once mMaxAttemptsLimit
 * restarts are used.
 */
package com.belroria.ui.common;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.belroria.Config;
import com.belroria.Log;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * 
 * Abstract class
 * 
 * Implements a fragment timeout implementation
 * 
 */
public abstract class SafeStopFragment extends Fragment {
	
    /**
     * Set by prepare; it prefixes every log line from the tick handler and from extractJSON.
     */
    private String LOG_PREFIX;

    protected Resources mResources;

    protected EasyTracker mEasyTracker;

    // Handler bound to the main thread
    protected final Handler mUIThreadHandler = new Handler(Looper.getMainLooper());

    // Declare a new thread to do a progression
    private ProgressThread mProgressThread;

    // UI Handler for ProgressThread
    private Handler mUiHandler;

    /**
     * Ticks seen in the current round. It is reset on restart and on completion, and compared with
     * mHandlerLimit by equality.
     */
    protected int mHandlerCounter;
    /**
     * Restarts used so far. When it equals mMaxAttemptsLimit, the next timeout gives up, so a
     * limit of 2 allows three rounds in total.
     */
    protected int mMaxAttemptsCounter;

    // How many handler ticks to wait before restarting the queries
    private int mHandlerLimit = 0;

    /**
     * OK or REBOOT replies counted by extractJSON in this round; the tick handler finishes the
     * round once this reaches mExpectedQueries.
     */
    protected int mCountOfConcludedQueries;
    private int mMaxAttemptsLimit = 0;
    protected int mExpectedQueries;

    // Connection timer intervals - Run every 200 milliseconds by default
    private int mDelay=200;

    // Alert dialogs - created lazily
    private AlertDialog mAlertDialogFailed;
    private AlertDialog mAlertDialogFailedWithExit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = getResources();
        // onCreate runs before onStart in the fragment lifecycle, so the tracker already exists
        // when onStart uses it.
        mEasyTracker = EasyTracker.getInstance(getActivity());
    }

    @Override
	public void onStart() 
    {
        super.onStart();
        //Get an Analytics tracker to report app starts & uncaught exceptions etc.
        mEasyTracker.activityStart(getActivity());
    }

    @Override
	public void onStop() 
    {
        // Mirrors the activityStart call in onStart, so the tracker sees a matched start and stop.
        mEasyTracker.activityStop(getActivity());
        super.onStop();
    }

    
    /**
     * Lazy creation of mAlertDialogFailed
     */
    protected AlertDialog getAlertDialogFailed()
    {
    	// Built on first use and then reused, so each caller sets the message again before showing
    	// the dialog.
    	if( mAlertDialogFailed == null )
    	{
			mAlertDialogFailed = AlertDialogFactory.getInstanceOf_alertDialogFailed(getActivity());
    	}
    	return mAlertDialogFailed;
    }
    /**
     * Lazy creation of mAlertDialogFailedWithExit
     */
    protected AlertDialog getAlertDialogFailedWithExit()
    {
    	if( mAlertDialogFailedWithExit == null )
    	{
			mAlertDialogFailedWithExit = AlertDialogFactory.getInstanceOf_alertDialogFailedWithExit(getActivity());
    	}
    	return mAlertDialogFailedWithExit;
    }

    
    /**
     * initialize calls startQueries on the first start and on each restart; the failure paths call
     * stopSaveDialog; the tick handler calls updateUI once all expected replies are in.
     */
    protected abstract void startQueries();
    protected abstract void stopSaveDialog();
    protected abstract void updateUI();

	public void setUpdateDelay(int delay) {
		// Read only in initialize, so a new delay takes effect at the next round or restart.
		mDelay = delay;
	}
	
	public void setLimits(int handlerLimit, int maxAttemptsLimit) {
		// prepare loads the Config defaults only when both limits are still 0, so call this before
		// prepare. Later prepare calls keep these values.
		mHandlerLimit = handlerLimit;
		mMaxAttemptsLimit = maxAttemptsLimit;
	}
	
    /**
     * Resets the counters for a run and builds the tick handler, so it must run before initialize.
     * queries is the number of OK replies that one round needs.
     */
    public void prepare(String tag, int queries){

        // Shared Preferences
        final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		// False when the key is absent, which selects the NOAPI limits.
		final boolean isApi = sp.getBoolean("USEAPI", false);

        LOG_PREFIX = tag;

        mExpectedQueries = queries;
        mCountOfConcludedQueries = 0;

        // Counters
        mMaxAttemptsCounter = 0;
        mHandlerCounter = 0;

        // Config fills in the limits only when neither was set, so setting just one leaves the
        // other at 0. A handler limit of 0 never matches the equality test below, because the
        // counter is at least 1 when it is tested, so the round never times out. A max attempts
        // limit of 0 gives up at the first timeout.
        if( mMaxAttemptsLimit == 0 && mHandlerLimit == 0 )
        {
        	// Max attempt limits
        	if (isApi) { 
        		mHandlerLimit = Config.HANDLERLIMIT_API;
        		mMaxAttemptsLimit = Config.MAXATTEMPTSLIMIT_API;
        		
        	} else { 
        		mHandlerLimit = Config.HANDLERLIMIT_NOAPI;
        		mMaxAttemptsLimit = Config.MAXATTEMPTSLIMIT_NOAPI; 
        	}
        }

        // new Handler() binds to the looper of the thread that calls prepare, so prepare must run
        // on a looper thread, normally the main one, since handleMessage calls updateUI and shows
        // dialogs. Every message counts as one tick, whatever its data.
        mUiHandler = new Handler() 
        {
        	@Override
            public void handleMessage(Message msg) 
        	{

	            // The round finishes on the first tick after the last reply is counted. Example: a
	            // limit of 50 at 200 ms per tick gives a round of about 10 s before a restart.
	            if( mCountOfConcludedQueries < mExpectedQueries )
	            {
					// Handler counter
					mHandlerCounter++;
					
					if (Log.isDebug()) {
						Log.d(new StringBuilder()
							.append(LOG_PREFIX)
							.append(mProgressThread.getId())
							.append(" -> UIhandler")
							.append(mHandlerCounter)
							.append(", attempts ")
							.append(mMaxAttemptsCounter)
							.append(", concluded queries ")
							.append(mCountOfConcludedQueries).toString());
					}
					
					// Because the test is equality and not >=, ticks that arrive after giving up
					// push the counter past the limit and do not fire this branch again.
					if( mHandlerCounter == mHandlerLimit )
					{
	            		// When attempts run out, the thread is stopped, the save dialog is dismissed
	            		// and a failure dialog is shown; updateUI does not follow.
	            		if( mMaxAttemptsCounter == mMaxAttemptsLimit )
						{
							Log.d(new StringBuilder()
									.append(LOG_PREFIX)
									.append("Max attempts limit reached!!!!!")
									.toString()); 

		            		//
							// stop thread
							// 
	            			mProgressThread.setState(ProgressThread.DONE);
	            			// A page with no restarts (the wizard's scan) decides on its own.
	            			if (mMaxAttemptsLimit > 0 && getActivity() != null) {
	            				stopSaveDialog();
	            				getAlertDialogFailedWithExit().setMessage( mResources.getString( R.string.reconnect_later ) );
	            				Utils.showDialog( getActivity(), getAlertDialogFailedWithExit() );
	            			}
	            			
						} else {
		
							mMaxAttemptsCounter++;
		            		
							Log.d(new StringBuilder()
									.append(LOG_PREFIX)
									.append(mProgressThread.getId())
									.append(" -> handler counter == handler limit")
									.append("\nRestart Queries!!!")
									.toString()); 
		        			
							// Both counters are reset so the new round starts from zero;
							// mMaxAttemptsCounter is kept so that the restarts add up across
							// rounds.
							mHandlerCounter = 0;
							mCountOfConcludedQueries = 0;
		
							//
							// restart queries
							// 
							initialize();
							
						}// max attempts reached
					}
				} else {
					
					if( Log.isDebug() ){
						Log.d(new StringBuilder()
								.append(LOG_PREFIX)
								.append(mProgressThread.getId())
								.append(" -> UIhandler ")
								.append(mHandlerCounter)
								.append(", attempts ")
								.append(mMaxAttemptsCounter)
								.append(", ") 
								.append("ALL QUERIES CONCLUDED")
								.append(" (")
					            .append(mCountOfConcludedQueries)
					            .append(")")
					            .toString());
					}
					
					// All three counters are reset, so a later initialize starts fresh.
					mHandlerCounter = 0;
					mMaxAttemptsCounter = 0;
					mCountOfConcludedQueries = 0;
					
					//
					// update UI
					//
					mProgressThread.setState(ProgressThread.DONE);
					updateUI();
				}
	        }// handle message
        };// handler
    }

    /**
     * Needs prepare first, since the new ProgressThread takes mUiHandler. The tick handler also
     * calls this for each restart.
     */
    public void initialize()
    {
    	mCountOfConcludedQueries = 0;

    	if( mProgressThread != null )
    	{
    		// The old thread is told to stop, and the caller sleeps 200 ms so the old loop can
    		// end. This blocks the calling thread, which is the handler's thread when reached from
    		// a restart. Ticks the old thread already queued still reach mUiHandler and count in
    		// the new round.
    		if( mProgressThread.isAlive() )
    		{
    			mProgressThread.setState(ProgressThread.DONE);
    			try{
	    			Thread.sleep(200);
	    		}catch(InterruptedException e1) {
	    			
	    		}
    		}
    	}
    	
		//
		// start queries
		//
		startQueries();
		
		//
		// Create progress thread
		//
		mProgressThread = new ProgressThread(mUiHandler, mDelay);
        
		//
		// Start the progress thread after a short delay
		//
		Handler handle = new Handler();
		// Starts the thread 200 ms later on the calling thread's looper. The isAlive check and the
		// catch keep a second start of the same Thread, which Java rejects with
		// IllegalThreadStateException, from escaping.
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if( !mProgressThread.isAlive() ){
						mProgressThread.start();
					}
				} catch (Exception e) {
					Log.e(e);
				}
			}

		}, 200);
    }
    
    /**
     * Returns the parsed reply only when the value under returnString contains OK or REBOOT, and
     * counts that reply as one concluded query; every other path returns null. Example: with
     * returnString R and body {"R":"OK"}, the count goes from 0 to 1 and the object is returned.
     */
    protected JSONObject extractJSON(String TAG, String returnString, Message msg)
    {
		Bundle responseBundle = msg.getData();

		try
		{
			if( responseBundle != null )
			{
				// The body comes from the RESPONSEBODY extra. A null bundle falls through to
				// return null with no stop and no dialog, which leaves the timeout to act.
				String response = responseBundle.getString("RESPONSEBODY");

				if( Log.isDebug() )
				{
					Log.d(new StringBuilder()
					.append(LOG_PREFIX)
					.append(TAG)
					.append(" RESPONSEBODY: ")
					.append(response).toString());

					Log.d(new StringBuilder()
					.append(LOG_PREFIX)
					.append(mCountOfConcludedQueries)
					.append("/")
					.append(mExpectedQueries).toString());
				}

				if( !StringUtils.isBlank(response) )
				{
					JSONObject jstring;

					// This is a substring test on the raw body, not a key check. If the text
					// appears but the key is missing or the body is not JSON, the exception is
					// caught below and logged, null is returned, and the thread keeps running.
					if( response.contains(returnString) )
					{
						jstring = new JSONObject(response);
						String result = jstring.getString( returnString );

						if( !StringUtils.isBlank(result) )
						{
							// ERROR is tested before OK, so a result that contains both counts as
							// a failure. The dialog shows error_reading when TAG contains get,
							// otherwise error_saving, with the result appended.
							if( result.contains("ERROR") )
							{
								// error message

								stopQueries();
								stopSaveDialog();

								//
								// update Message
								//
								getAlertDialogFailed().setMessage(
										TAG.contains("get") ? mResources.getString( R.string.error_reading ) + result : 
											mResources.getString( R.string.error_saving ) + result);

								Utils.showDialog( getActivity(), getAlertDialogFailed() );

							}else if( result.contains("OK") || (result.contains("REBOOT")) )
							{
								// ok message

								mCountOfConcludedQueries++;//ok

								return jstring;

							}else{
								// unknown message
								Log.w(new StringBuilder()
								.append(LOG_PREFIX)
								.append(TAG)
								.append(" wrong api implementation")
								.toString());

							}
						}else{
							// no return string received
							Log.w(new StringBuilder()
							.append(LOG_PREFIX)
							.append(TAG)
							.append(" wrong api implementation")
							.toString());

						}
					}else if (response.contains("LoginResult") && response.contains("ERROR")) {
						// login error

						stopQueries();
						// Reached when the body lacks returnString but contains both LoginResult
						// and ERROR; the exit dialog then reports an expired session.
						stopSaveDialog();

						Log.w(new StringBuilder()
						.append(LOG_PREFIX)
						.append(TAG)
						.append(" session expired")
						.toString());

						//
						// update Message
						//
						getAlertDialogFailedWithExit().setMessage(mResources.getString( R.string.session_expired ) );

						Utils.showDialog( getActivity(), getAlertDialogFailedWithExit() );

					}else if( response.contains("closed by peer") ){
						// reconnect 

						stopQueries();
						stopSaveDialog();

						//
						// update Message
						//
						getAlertDialogFailedWithExit().setMessage(mResources.getString( R.string.refresh_wifi ) );

						Utils.showDialog( getActivity(), getAlertDialogFailedWithExit() );

					}else if( response.contains("refused") || response.contains("timed out") ){
						// reconnect 

						stopQueries();
						stopSaveDialog();

						//
						// update Message
						//
						getAlertDialogFailedWithExit().setMessage( mResources.getString( R.string.reconnect_later ) );

						Utils.showDialog( getActivity(), getAlertDialogFailedWithExit() );

					}else{
						// message not recognized
						stopQueries();
						// A body matching none of the checks stops the round with only a warning
						// in the log, and no dialog.
						stopSaveDialog();
						Log.w(new StringBuilder()
						.append(LOG_PREFIX)
						.append(TAG)
						.append(" message not recognized")
						.toString());

					}

				}else{
					// no response body
					stopQueries();
					// A blank or null body also stops the round without a dialog.
					stopSaveDialog();
					Log.w(new StringBuilder()
					.append(LOG_PREFIX)
					.append(TAG)
					.append(" no response body")
					.toString());

				}
			}
		}catch (Exception e) {
			// general error
			Log.e(e);
		}

		// Reached by every path that is not OK, including caught exceptions.
		return null;
    }

    /**
     * Follows the same rules as the three-argument form, but tries returnString1 first and falls
     * back to returnString2 only when the first does not occur in the body.
     */
    protected JSONObject extractJSON(String TAG, String returnString1, String	returnString2, Message msg)
    {        	
    	Bundle responseBundle = msg.getData();

		if( responseBundle != null )
		{
			try
			{
				String response = responseBundle.getString("RESPONSEBODY");

				if( Log.isDebug() )
				{
					Log.d(new StringBuilder()
					.append(LOG_PREFIX)
					.append(TAG)
					.append(" RESPONSEBODY: ")
					.append(response).toString());

					Log.d(new StringBuilder()
					.append(LOG_PREFIX)
					.append(mCountOfConcludedQueries)
					.append("/")
					.append(mExpectedQueries).toString());
				}

				if( !StringUtils.isBlank(response) )
				{
					JSONObject jstring;

					if( response.contains(returnString1) )
					{
						jstring = new JSONObject(response);
						String result = jstring.getString( returnString1 );

						if( !StringUtils.isBlank(result) )
						{
							// ERROR_BAD_RADIOID is tested before ERROR because it contains that
							// text. It stops the round and closes the save dialog without showing
							// a failure dialog.
							if( result.contains("ERROR_BAD_RADIOID") ){
								// error message
								stopQueries();
								stopSaveDialog();

							}else if( result.contains("ERROR") ){
								// error message
								stopQueries();
								stopSaveDialog();

								//
								// update Message
								//
								getAlertDialogFailed().setMessage(
										TAG.contains("get") ? mResources.getString( R.string.error_reading ) + result : 
											mResources.getString( R.string.error_saving ) + result);

								Utils.showDialog( getActivity(), getAlertDialogFailed() );

							}else if( result.contains("OK") || (result.contains("REBOOT")) ) {
								// ok message

								mCountOfConcludedQueries++;//ok

								return jstring;

							}else{
								// unknown message
								Log.w(new StringBuilder()
								.append(LOG_PREFIX)
								.append(TAG)
								.append(" wrong api implementation")
								.toString());

							}
						}else{
							// no return string received
							Log.w(new StringBuilder()
							.append(LOG_PREFIX)
							.append(TAG)
							.append(" wrong api implementation")
							.toString());

						}
					}else if( response.contains(returnString2) ){

						// Used only when returnString1 does not occur in the body; the branches
						// below match those for returnString1.
						jstring = new JSONObject(response);
						String result = jstring.getString( returnString2 );

						if( !StringUtils.isBlank(result) )
						{
							if( result.contains("ERROR_BAD_RADIOID") ){
								// error message
								stopQueries();
								stopSaveDialog();

							}else if( result.contains("ERROR") ){
								// error message
								stopQueries();
								stopSaveDialog();

								//
								// update Message
								//
								getAlertDialogFailed().setMessage(
										TAG.contains("get") ? mResources.getString( R.string.error_reading ) + result : 
											mResources.getString( R.string.error_saving ) + result);

								Utils.showDialog( getActivity(), getAlertDialogFailed() );

							}else if( result.contains("OK") || (result.contains("REBOOT")) ){
								// ok message

								mCountOfConcludedQueries++;//ok

								return jstring;

							}else{
								// unknown message
								Log.w(new StringBuilder()
								.append(LOG_PREFIX)
								.append(TAG)
								.append(" wrong api implementation")
								.toString());

							}
						}else{
							// no return string received
							Log.w(new StringBuilder()
							.append(LOG_PREFIX)
							.append(TAG)
							.append(" wrong api implementation")
							.toString());

						}
					}else if (response.contains("LoginResult") && response.contains("ERROR")) {
						// login error

						stopQueries();
						stopSaveDialog();

						Log.w(new StringBuilder()
						.append(LOG_PREFIX)
						.append(TAG)
						.append(" session expired")
						.toString());

						//
						// update Message
						//
						getAlertDialogFailedWithExit().setMessage(mResources.getString( R.string.session_expired ) );

						Utils.showDialog( getActivity(), getAlertDialogFailedWithExit() );

					}else if( response.contains("closed by peer") ){
						// reconnect 

						stopQueries();
						stopSaveDialog();

						//
						// update Message
						//
						getAlertDialogFailedWithExit().setMessage(mResources.getString( R.string.refresh_wifi ) );

						Utils.showDialog( getActivity(), getAlertDialogFailedWithExit() );

					}else if( response.contains("refused") || response.contains("timed out") ){
						// reconnect 

						stopQueries();
						stopSaveDialog();

						//
						// update Message
						//
						getAlertDialogFailedWithExit().setMessage( mResources.getString( R.string.reconnect_later ) );

						Utils.showDialog( getActivity(), getAlertDialogFailedWithExit() );

					}else{
						// message not recognized
						stopQueries();
						stopSaveDialog();
						Log.w(new StringBuilder()
						.append(LOG_PREFIX)
						.append(TAG)
						.append(" message not recognized")
						.toString());

					}

				}else{
					// no response body
					stopQueries();
					stopSaveDialog();
					Log.w(new StringBuilder()
					.append(LOG_PREFIX)
					.append(TAG)
					.append(" no response body")
					.toString());

				}
			}catch (Exception e) {
				// general error
				Log.e(e);
			}
		}

		return null;

    }

    /**
     * Only flags the current thread as DONE, and it dereferences mProgressThread, so initialize
     * must have run first. The counters are left as they are; the next initialize resets the
     * concluded count.
     */
    protected void stopQueries()
    {
    	//
		// stop thread
		// 

		mProgressThread.setState(ProgressThread.DONE);
    }

}
