/*
 * Builds one dashboard tile from a raw tile id. It picks the title, icon and gradient, applies
 * them to the given TextView and ImageView at construction, and keeps the id for
 * GridItemClickListner. The API flag remaps ids so the setup wizard slot is skipped. The remapped
 * id indexes titles and icons, while the raw id indexes colours.
 */
package com.belroria.ui.common;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.utils.Utils;

import belroria.mywifi.R;

public class GridItemViewHolder {

  /**
   * Twelve icons in the same order as the titles built in the constructor and the cases in
   * GridItemClickListner; index them with the adapted id.
   */
  public static final Integer[] GRID_IMAGE_RES_IDS = { 
      R.drawable.button_wifi,
      R.drawable.button_guest, 
      R.drawable.button_cloud, 
      R.drawable.button_fw,
      R.drawable.button_update_pw, 
      R.drawable.button_share, 
      R.drawable.button_power,
      R.drawable.button_status,
      R.drawable.button_usb, 
      R.drawable.button_setup,
      R.drawable.button_network_map,
      R.drawable.button_wifi_analyzer
 };
  private static final Integer[] GRID_LARGE_IMAGE_RES_IDS = { 
      R.drawable.button_wifi_large,
      R.drawable.button_guest_large,
      R.drawable.button_cloud_large, 
      R.drawable.button_fw_large,
      R.drawable.button_update_pw_large, 
      R.drawable.button_share_large,
      R.drawable.button_power_large,
      R.drawable.button_status_large,      
      R.drawable.button_usb_large, 
      R.drawable.button_setup_large,
      R.drawable.button_network_map_large, 
      R.drawable.button_wifi_analyzer_large 
};

  /**
   * Start and end colours pair up by index as six pairs listed twice, so raw ids 0 to 11 each have
   * a colour.
   */
  private static final String[] GRID_COLORS_START = new String[] { 
      "#016286",
      "#05a998", 
      "#ffd800", 
      "#04a4e0",
      "#d0533d", 
      "#7d0349", 
      "#016286",
      "#05a998", 
      "#ffd800", 
      "#04a4e0",
      "#d0533d", 
      "#7d0349" 
};
  private static final String[] GRID_COLORS_END = new String[] { 
      "#014057",
      "#048678", 
      "#ffae00", 
      "#0381b1",
      "#942b1a", 
      "#5b0235", 
      "#014057",
      "#048678", 
      "#ffae00", 
      "#0381b1",
      "#942b1a", 
      "#5b0235" 
};

  /**
   * These replace every tile's gradient when Utils.isGreyhound matches the model name, so all
   * tiles look alike on those models.
   */
  private static final String GREYHOUND_GRID_COLOR_START = "#525252";
  private static final String GREYHOUND_GRID_COLOR_END = "#7d7d7d";

  private int mId;
  private String mText;
  private boolean mUseApi;
  private int[] mStartEndColors;
  private int mImageId;

  private TextView mTextView;
  private ImageView mImageView; 
  /**
   * Precondition: without the API, id must be 0 to 11. With it, id must be 0 to 10, because 11
   * would adapt to 12, past the twelve-entry arrays. Example with the API: id 9 adapts to 10,
   * giving the network map title and icon, while the colours stay at index 9, #04a4e0 to #0381b1.
   */
  public GridItemViewHolder(Resources resources, int id, TextView textView, ImageView imageView, 
      boolean useApi, String modelName) {
    super();
    mUseApi = useApi;
    mId = id;
    
    mTextView = textView;
    mImageView = imageView;
    
    String[] gridTitles = new String[] { 
        resources.getString(R.string.wifi_settings),
        resources.getString(R.string.guest_network_settings),
        resources.getString(R.string.cloud_security_settings),
        resources.getString(R.string.firmware_updates), 
        resources.getString(R.string.update_login_password),
        resources.getString(R.string.share_wifi_password),
        resources.getString(R.string.reboot),
        resources.getString(R.string.connection_status),
        resources.getString(R.string.USB_port_settings),
        resources.getString(R.string.setup_wizard),
        resources.getString(R.string.network_map),
        resources.getString(R.string.wifi_analyzer)  
       };
    mText = gridTitles[getAdaptedId()];
       
    // R.bool.isTablet is a resource flag, so the large drawable set is chosen per device
    // configuration.
    boolean isTablet = resources.getBoolean(R.bool.isTablet);
    
    if (isTablet) {
      mImageId = GRID_LARGE_IMAGE_RES_IDS[getAdaptedId()];
    } else {
      mImageId = GRID_IMAGE_RES_IDS[getAdaptedId()];
    }

    mStartEndColors = new int[2];
    mStartEndColors[0] = Color.parseColor(!Utils.isGreyhound(modelName) 
        ? GRID_COLORS_START[id] : GREYHOUND_GRID_COLOR_START);
    mStartEndColors[1] = Color.parseColor(!Utils.isGreyhound(modelName) 
        ? GRID_COLORS_END[id] : GREYHOUND_GRID_COLOR_END);
    
    // Two-colour gradient from top-left to bottom-right, set as the image view's background behind
    // the icon.
    GradientDrawable gdDefault = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
        mStartEndColors);

    gdDefault.setCornerRadius(5f);
    
    mImageView.setBackground(gdDefault);
    
    mImageView.setImageResource(mImageId);
    
    mTextView.setText(mText);
  }

  public int getId() {
    return mId;
  }

  public String getText() {
    return mText;
  }
  
  // With the API the setup wizard item (9) is left out, so later items shift by one
  public int getAdaptedId() {
    if (mUseApi && getId() > 8) {
      return getId() + 1;
    }

    return getId();
  }

}
