/*
 * Turns a tap on a dashboard grid tile into navigation. onItemClick reads the adapted id from the
 * GridItemViewHolder stored as the view's tag and dims the tile. Forty milliseconds later a posted
 * Runnable restores the tile and starts the screen mapped to that id. The host activity and the
 * API flag are fixed at construction: the activity is the Context for each Intent, and the flag
 * picks API or no-API screens. showToast reports tiles that open nothing for the current model.
 */
package com.belroria.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belroria.ui.ChangePasswordScreen;
import com.belroria.ui.ConnectionStatusScreen;
import com.belroria.ui.FirmwareUpgradeScreen;
import com.belroria.ui.RebootScreen;
import com.belroria.ui.WizardScreen;
import com.belroria.ui.cloud_security.CloudSecurityScreenWithServices;
import com.belroria.ui.network_map.NetworkMapScreen;
import com.belroria.ui.qr.QRScreen;
import com.belroria.ui.qr.QRScreen_noapi;
import com.belroria.ui.usb.UsbPortScreen;
import com.belroria.ui.usb.UsbPortScreen_m7600;
import com.belroria.ui.wifi.WiFiScreen;
import com.belroria.ui.wifi.WiFiScreen_noapi;
import com.belroria.ui.wifi_analizer.WifiAnalyzerScreen;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

public class GridItemClickListner implements AdapterView.OnItemClickListener {

  protected static final String TAG = "GridItemClickListner -->";

  /**
   * Host activity: the Context for each Intent, the starter of each screen, the source of
   * preferences and resources, and the UI thread that showToast uses.
   */
  private Activity refToThis;
  /**
   * When true, WiFiScreen and QRScreen replace their _noapi variants and tile 9 opens nothing.
   */
  boolean USEAPI;

  public GridItemClickListner(Activity activity, boolean USEAPI) {
    refToThis = activity;
    this.USEAPI = USEAPI;
  }

  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    // The tag must be a GridItemViewHolder. Its adapted id, not the grid position, picks the case,
    // so with the API on a holder with id 9 reports 10 and opens the network map.
    final int viewId = ((GridItemViewHolder) v.getTag()).getAdaptedId();
    Log.v(TAG, "clicked position=" + position + ", id=" + viewId);
    // Pressed feedback; each numbered case sets alpha back to 1 before navigating.
    v.setAlpha(0.5f);
    final View vref = v;
    // 40ms
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Runs 40 ms after the tap on the looper of the thread that created the Handler, which for
        // a click callback is the UI thread.
        switch (viewId) {
          case 0:
            vref.setAlpha(1);
            Intent intent;
            if (USEAPI) {
              intent = new Intent(refToThis, WiFiScreen.class);
            } else {
              intent = new Intent(refToThis, WiFiScreen_noapi.class);
            }
                
            Bundle basket = new Bundle();
            // Cases 0 and 1 open the same Wi-Fi screen and differ only in PAGE_INDEX, 0 here and 1
            // in case 1.
            basket.putInt("PAGE_INDEX", 0);
            intent.putExtras(basket);
            refToThis.startActivity(intent);
            break;
          case 1:
            vref.setAlpha(1);
            Intent intent2;
            if (USEAPI) {
              intent2 = new Intent(refToThis, WiFiScreen.class);
            } else {
              intent2 = new Intent(refToThis, WiFiScreen_noapi.class);
            }
                
            Bundle basket1 = new Bundle();
            basket1.putInt("PAGE_INDEX", 1);
            intent2.putExtras(basket1);

            refToThis.startActivity(intent2);
            break;
          case 2:
            vref.setAlpha(1);
            Intent i = new Intent(refToThis, CloudSecurityScreenWithServices.class);
            refToThis.startActivity(i);
            break;
          case 3:
            vref.setAlpha(1);
            Intent big = new Intent(refToThis, FirmwareUpgradeScreen.class);
            refToThis.startActivity(big);
            break;
          case 4:
            vref.setAlpha(1);
            Intent j = new Intent(refToThis, ChangePasswordScreen.class);

            refToThis.startActivity(j);
            break;
          case 5:
            vref.setAlpha(1);
            Intent k;
            if (USEAPI) {
              k = new Intent(refToThis, QRScreen.class);
            } else {
              k = new Intent(refToThis, QRScreen_noapi.class);
            }

            refToThis.startActivity(k);
            break;
          case 6:
            vref.setAlpha(1);
            Intent b = new Intent(refToThis, RebootScreen.class);

            refToThis.startActivity(b);
            break;
          case 7:
            vref.setAlpha(1);
            Intent n = new Intent(refToThis, ConnectionStatusScreen.class);
            refToThis.startActivity(n);
            break;
          case 8:
            vref.setAlpha(1);
            // An unset ModelName yields "", which is passed to the Utils checks as is.
            String modelName =
                PreferenceManager.getDefaultSharedPreferences(refToThis).
                getString("ModelName", "");
            boolean is7600 = Utils.isWlm7600(modelName);
            // Unsupported models get a toast instead of a screen; supported ones open the m7600
            // screen when Utils.isWlm7600 matches the same name.
            if (Utils.isUsbSupported(modelName)) {
              if (is7600) {
                Intent usb7600 = new Intent(refToThis, UsbPortScreen_m7600.class);
                refToThis.startActivity(usb7600);
              } else {
                Intent usb = new Intent(refToThis, UsbPortScreen.class);
                refToThis.startActivity(usb);
              }
            } else {
              showToast(refToThis.getResources().getString(R.string.no_usb));
            }
            break;
          case 9:
            vref.setAlpha(1);
            // With the API on, this case only restores alpha. A holder built with useApi true
            // never reports 9 anyway, since ids above 8 shift up by one.
            if (USEAPI == false) {
              String model = PreferenceManager.getDefaultSharedPreferences(refToThis).
                  getString("ModelName", "");
              
              if (Utils.isWlr3100(model)) {
                  showToast(refToThis.getResources().getString(R.string.no_wizard));
                  // Leaves the switch before the wizard intent is built, so the toast is the only
                  // effect for this model.
                  break;
              }
              
              Intent wizard = new Intent(refToThis, WizardScreen.class);
              refToThis.startActivity(wizard);
             
            } 
            break;
          case 10:
            vref.setAlpha(1);
            Intent networkMap = new Intent(refToThis, NetworkMapScreen.class);
            refToThis.startActivity(networkMap);
            break;
          case 11:
            vref.setAlpha(1);
            Intent analyzer = new Intent(refToThis, WifiAnalyzerScreen.class);

            refToThis.startActivity(analyzer);
            break;
          // Other ids start nothing and leave the tile at half alpha.
          default:
            break;
        }
      }

    }, 40);

  }

  /**
   * Callable from any thread, since the toast is built and shown in a Runnable run on the
   * activity's UI thread.
   */
  protected void showToast(final String text) {
    refToThis.runOnUiThread(new Runnable() {

        @Override
        public void run() {
            Toast toast = Toast.makeText(refToThis, "", Toast.LENGTH_SHORT);
            toast.setText(text);
            toast.show();            
        }
        
    });
}
}
