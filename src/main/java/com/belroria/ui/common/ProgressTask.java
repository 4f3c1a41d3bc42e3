/*
 * Runs a background loop that sleeps for the given delay (200 ms unless one is passed) between
 * steps and publishes the step count, so that a subclass can move a progress display forward in
 * onProgressUpdate.
 */
package com.belroria.ui.common;

import android.content.Context;
import android.os.AsyncTask;

/**
 *
 * Simple Progress Task update. Pass number of cycles
 * 
 * Implement update ui at onProgressUpdate
 * 
 */

public class ProgressTask extends AsyncTask<Void, Integer, Void>
{

    private Context mContext;
    private int mCycles, mDelay;

    
    public ProgressTask(Context ctx, int cycles) {
        this(ctx, cycles, 200);
    }

    public ProgressTask(Context ctx, int cycles, int delay) {
        mContext = ctx;
        mCycles = cycles;
        mDelay = delay;
    }

    @Override
    protected Void doInBackground(Void... params)
    {

        int i = 0;
        while (i < mCycles && !isCancelled()) {
            try {   
                Thread.sleep(mDelay);  
            } catch (InterruptedException e) {
                
            }
            i++;
            // The count is published after the increment, so with 5 cycles the values are 1
            // through 5. Cancellation is checked only before each sleep.
            publishProgress(i);
        }
        
        return null;
    }

}
