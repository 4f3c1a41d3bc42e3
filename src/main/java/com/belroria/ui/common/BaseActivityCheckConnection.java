package com.belroria.ui.common;

import android.app.AlertDialog;

import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

public abstract class BaseActivityCheckConnection extends BaseActivity {

    /**
     * This check runs on every resume, so returning from any other screen also shows the dialog
     * when the connection has changed.
     */
    @Override
    public void onResume() {
        super.onResume(); 
        // If connection has changed show a dialog to inform the user about it
        if (NetworkInfoFinder.isConnectionChanged(this, getPreferences())) {
            AlertDialog dialog = AlertDialogFactory.getInstanceOf_ConnectionChangedDialog(this);
            Utils.showDialog(this, dialog);
        }
    } 
}
