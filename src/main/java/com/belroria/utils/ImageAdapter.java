package com.belroria.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import belroria.mywifi.R;

/**
 * Display images as its used by the GridView. The images are static and they are obtained from a
 * predefined array. There are two different sets of images that can be used depending on the
 * pageNumber value. The images are selected using their Resource ID values.
 *
 */
public class ImageAdapter extends BaseAdapter {
	private static final String TAG = "ImageAdapter -->";
	
	private Context mContext;
	private Resources r;
	private int pageNumber;
	
	/**
	 * One title per grid cell; a pageNum other than 0 or 1 leaves all six null.
	 */
	private String[] gridTitles = new String[6];

	// Page 0 menu elements
	private Integer[] gridItemIdsPage0 = {
		R.drawable.button_wifi,
		R.drawable.button_guest,
		R.drawable.button_cloud,
		R.drawable.button_fw,
		R.drawable.button_update_pw,
		R.drawable.button_share
	};
	
	// Page 1 menu elements
	private Integer[] gridItemIdsPage1 = {
		R.drawable.button_power,
		R.drawable.button_status,
		R.drawable.button_usb,
		R.drawable.button_setup,
		R.drawable.button_network_map,
		R.drawable.button_wifi_analyzer
	};
	
	public static class ViewHolder {
		ImageView image;
		TextView text1;
	}
	
	/**
	 * Caches one ViewHolder per position, filled as getView first sees each position; getItem
	 * reads only from here.
	 */
	ArrayList<ViewHolder> items = new ArrayList<ImageAdapter.ViewHolder>();
	
	/**
	 * Populates the images to be displayed.
	 * @param c Application context reference.
	 * @param pageNum The page number that will be displayed.
	 */
	public ImageAdapter(Context c, int pageNum) {
		pageNumber = pageNum;
		mContext = c;
		r = c.getResources();
		
		// Populates correctly the strings for the required page.
		if (pageNum == 0) {
			// Page 0
			gridTitles[0] = r.getString(R.string.wifi_settings);
			gridTitles[1] = r.getString(R.string.guest_network_settings);
			gridTitles[2] = r.getString(R.string.cloud_security_settings);
			gridTitles[3] = r.getString(R.string.firmware_updates);
			gridTitles[4] = r.getString(R.string.update_login_password);
			gridTitles[5] = r.getString(R.string.share_wifi_password);
		} else if (pageNum == 1) {
			// Page 1
			gridTitles[0] = r.getString(R.string.reboot);
			gridTitles[1] = r.getString(R.string.connection_status);
			gridTitles[2] = r.getString(R.string.USB_port_settings);
			gridTitles[3] = r.getString(R.string.setup_wizard);
			gridTitles[4] = r.getString(R.string.network_map);
			gridTitles[5] = r.getString(R.string.wifi_analyzer);
		}
	}

	/**
	 * Returns the positions on the grid. This is needed by the GridView.
	 */
	@Override
	public int getCount() {
		// Always replace with the actual amount of elements to be used
		return 6;
	}

	/**
	 * Returns the elements at the grid's position. The GridView will use this to know the
	 * elements to be displayed.
	 */
	@Override
	public ViewHolder getItem(int position) {
		// Throws IndexOutOfBoundsException for a position that getView has not built yet.
		return items.get(position);
	}

	/**
	 * Returns ID of the element which is located at the received position.
	 */
	@Override
	public long getItemId(int position) {
		// Every cell reports id 0, so ids cannot tell positions apart.
		return 0;
	}

	/**
	 * Returns the view of an element at the given position. The image displayed is obtained from
	 * a predefined image list with their own internal IDs.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call; convertView is not used, and only the cached
		// ViewHolder is reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_tile, parent, false);
		
		// Load image into the grid. Don't display if the element is not supported
		ViewHolder viewHolder;
		
		// The size test comes first so that getItem is never reached for a position beyond the
		// list.
		if (position >= items.size() || getItem(position) == null) {
			Log.i(TAG, "Creating item...");
			viewHolder = new ViewHolder();
			viewHolder.text1 = (TextView) view.findViewById(R.id.grid_tile_text);
			viewHolder.image = (ImageView) view.findViewById(R.id.grid_tile_image);
			
			// On page 0 every cell gets an image and a title; the colours run blue, teal, yellow,
			// purple, then repeat blue, teal.
			if (pageNumber == 0) {
				viewHolder.image.setImageResource(gridItemIdsPage0[position]);
				viewHolder.text1.setText(gridTitles[position]);
				
				switch (position) {
				case 0:
					viewHolder.image.setBackgroundColor(Color.parseColor("#009fe3"));
					break;
				case 1:
					viewHolder.image.setBackgroundColor(Color.parseColor("#007f79"));
					break;
				case 2:
					viewHolder.image.setBackgroundColor(Color.parseColor("#fdc300"));
					break;
				case 3:
					viewHolder.image.setBackgroundColor(Color.parseColor("#951b81"));
					break;
				case 4:
					viewHolder.image.setBackgroundColor(Color.parseColor("#009fe3"));
					break;
				case 5:
					viewHolder.image.setBackgroundColor(Color.parseColor("#007f79"));
					break;

				default:
					break;
				}
				
			} else if (pageNumber == 1) {
				switch (position) {
				case 0:
					viewHolder.image.setImageResource(gridItemIdsPage1[position]);
					viewHolder.text1.setText(gridTitles[position]);
					viewHolder.image.setBackgroundColor(Color.parseColor("#009fe3"));
					break;
				case 1:
					viewHolder.image.setImageResource(gridItemIdsPage1[position]);
					viewHolder.text1.setText(gridTitles[position]);
					viewHolder.image.setBackgroundColor(Color.parseColor("#007f79"));
					break;
				case 2:
					// Cell 2 gets its image and title only when the stored model name supports
					// USB; otherwise its tile background goes transparent. This matches
					// isEnabled(2).
					if (Utils.isUsbSupported(PreferenceManager.getDefaultSharedPreferences(mContext).getString("ModelName", ""))) {
						viewHolder.image.setImageResource(gridItemIdsPage1[position]);
						viewHolder.text1.setText(gridTitles[position]);
						viewHolder.image.setBackgroundColor(Color.parseColor("#fdc300"));
					} else {
						((View) viewHolder.image.getParent()).setBackgroundColor(Color.TRANSPARENT);
					}
					break;
				case 3:
					// Of cells 3 to 5, isEnabled can only return false for cell 3 (when USEAPI is
					// set), so cells 4 and 5 always draw.
					if (isEnabled(position)) {
						viewHolder.image.setImageResource(gridItemIdsPage1[position]);
						viewHolder.text1.setText(gridTitles[position]);
						viewHolder.image.setBackgroundColor(Color.parseColor("#951b81"));
					} else {
						((View) viewHolder.image.getParent()).setBackgroundColor(Color.TRANSPARENT);
					}
					break;
				case 4:
					if (isEnabled(position)) {
						viewHolder.image.setImageResource(gridItemIdsPage1[position]);
						viewHolder.text1.setText(gridTitles[position]);
						viewHolder.image.setBackgroundColor(Color.parseColor("#009fe3"));
					} else {
						((View) viewHolder.image.getParent()).setBackgroundColor(Color.TRANSPARENT);
					}
					break;
				case 5:
					if (isEnabled(position)) {
						viewHolder.image.setImageResource(gridItemIdsPage1[position]);
						viewHolder.text1.setText(gridTitles[position]);
						viewHolder.image.setBackgroundColor(Color.parseColor("#007f79"));
					} else {
						((View) viewHolder.image.getParent()).setBackgroundColor(Color.TRANSPARENT);
					}
					break;

				default:
					break;
				}
				
			}
			
			// add(index) requires position <= items.size(), so positions must first arrive in
			// ascending order from 0; a jump ahead throws IndexOutOfBoundsException.
			items.add(position, viewHolder);
		} else {
			Log.i(TAG, "Recycling item...");
			viewHolder = getItem(position);
			
			// Carry the cached content over to the widgets of the freshly inflated view
			ImageView image = (ImageView) view.findViewById(R.id.grid_tile_image);
			TextView text1 = (TextView) view.findViewById(R.id.grid_tile_text);
			image.setImageDrawable(viewHolder.image.getDrawable());
			image.setBackgroundDrawable(viewHolder.image.getBackground());
			text1.setText(viewHolder.text1.getText());
			if (!isEnabled(position)) {
				((View) image.getParent()).setBackgroundColor(Color.TRANSPARENT);
			}
			viewHolder.image = image;
			viewHolder.text1 = text1;
		}
 
		view.setTag(viewHolder);
		
		Typeface currentTypeface = viewHolder.text1.getTypeface();
		viewHolder.text1.setTypeface(FontUtils.getRobotoTypeface(mContext, currentTypeface));

		// Fit three rows and two columns into the parent
		int h_item;
		int w_item;
		// Example: a parent 1016 px high gives (1016 - 16) / 3 - 2 = 331 px per row, and a parent
		// 720 px wide gives 360 px per column.
		int verticalSpacing = 16;
		int divRounding = 2;
		h_item = ((parent.getHeight() - verticalSpacing) / 3) - divRounding;
		w_item = parent.getWidth() / 2;
		
		Log.v(TAG, viewHolder.text1.getText().toString());
		Log.v("---> H", "" + parent.getHeight() + "/3 = " + h_item);
		Log.v("---> W", "" + parent.getWidth() + "/2 = " + w_item);
		
		view.setLayoutParams(new RelativeLayout.LayoutParams(w_item, h_item));
		
		return view;
	}
	
	/**
	 * Returning false makes the grid ask isEnabled for each position.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Return false since is disabled on some models
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Defaults to enabled; only positions 2 and 3 of page 1 can turn false.
		boolean enabled = true;
		
		// Check it only for applicable items of page 1 (starting from zero)
		if ( pageNumber == 1	) {
			// Define if element is enabled or disabled
			switch (position) {
			case 2:
				// A missing ModelName is read as "" before the USB support check.
				enabled = Utils.isUsbSupported(PreferenceManager.getDefaultSharedPreferences(mContext).getString("ModelName", ""));
				break;
			case 3:
				// Disable if needed (e.g. incompatible with external daemon)
				if ( PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("USEAPI", false) ) {
					// If it's using external API, disable it
					enabled = false;
				}
				break;
			default:
				break;
			}
		}
		
		return enabled;
	}
}
