package com.belroria.ui.common;

import android.app.Activity;
import android.os.Handler;

/**
 * Handler which keeps a reference to its Activity, to be used from static
 * nested handler classes.
 * 
 * @param <ACTIVITY>
 *            Type of the activity
 */
public abstract class BaseHandler<ACTIVITY extends Activity> extends Handler {

    /**
     * This is never null once constructed, because the setter, which the constructor also uses,
     * rejects null with IllegalArgumentException.
     */
    private ACTIVITY activity;

    protected BaseHandler(final ACTIVITY activity) {
        setActivity(activity);
    }

    protected ACTIVITY getActivity() {
        return activity;
    }

    protected void setActivity(final ACTIVITY activity) {
        if (activity == null) {
            throw new IllegalArgumentException(
                    "'activity' parameter must not be null");
        }
        this.activity = activity;

    }

}
