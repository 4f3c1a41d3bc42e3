package com.belroria.ui.common;

import android.app.AlertDialog;

import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

/**
 * Activity, which checks, after every onResume() lifecycle, if
 * internet/network connection has been changed, and if so, it shows the
 * {@link AlertDialog}. However, if you don't need this feature, then use just
 * {@link BaseFragmentActivity} which does not do the check.
 * <p>
 * You can get SharedPreferences object by a {@link #getPreferences()}
 * 
 */
public abstract class BaseFragmentActivityCheckConnection extends
        BaseFragmentActivity {

    /**
     * This runs on every resume, including the first one. getPreferences() is usable here because
     * onCreate has already run. The dialog appears each time the finder reports a change.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (NetworkInfoFinder.isConnectionChanged(this, getPreferences())) {
            AlertDialog alertDialogConnectionChanged = AlertDialogFactory
                    .getInstanceOf_ConnectionChangedDialog(this);
            Utils.showDialog(this, alertDialogConnectionChanged);
        }
    }
}
