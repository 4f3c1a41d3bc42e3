/*
 * DialogFragment around one lazily built, indeterminate ProgressDialog that the user cannot
 * dismiss, because cancel, touch outside and the back key are all blocked. The TYPE argument picks
 * the first message, and setProgress and setMessage act on the same cached dialog.
 */
package com.belroria.ui.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import belroria.mywifi.R;

public class ProgressDialogFragmentBlocking extends DialogFragment{
  private ProgressDialog progressDialog; 
  
  public static final int TYPE_OTHERS = 0;
  public static final int TYPE_ACL_WIFI = 1;
  public static final String BUNDLE_TYPE = "TYPE";
  
  /**
   * Missing arguments and a missing TYPE key both give TYPE_OTHERS, which selects the default
   * message.
   */
  protected int getType() {
      Bundle bundle = getArguments();
      
      if (bundle != null) {
          return bundle.getInt(BUNDLE_TYPE, TYPE_OTHERS);
      }
      
      return TYPE_OTHERS;
  }
  /**
   * Built on first use and cached, so onCreateDialog and the setters share one dialog. The first
   * call needs the fragment attached, for getActivity and getResources.
   */
  protected ProgressDialog getProgressDialog() {
      if (progressDialog == null) {
          progressDialog = new ProgressDialog(getActivity());

          Resources resources = getResources();

          if (getType() == TYPE_ACL_WIFI) {
              progressDialog.setMessage(resources.getString(R.string.dialog_restarting_wifi));
          } else {
              progressDialog.setMessage(resources.getString(R.string.progress_dialog_first_msg));
          }
          
          progressDialog.setIndeterminate(true);
          progressDialog.setCancelable(false);
          
          DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so it cannot close the dialog; other keys
                // pass on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
          };
          
          progressDialog.setOnKeyListener(keyListener);
          progressDialog.setCanceledOnTouchOutside(false);
      }
      
      return progressDialog;
  }
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {        
      return getProgressDialog();
  }
  
  public void setProgress(int total) {
      getProgressDialog().setProgress(total);
  }
  
  public void setMessage(String message) {
      getProgressDialog().setMessage(message);
  }
}
