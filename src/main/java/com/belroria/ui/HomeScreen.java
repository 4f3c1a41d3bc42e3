/*
 * Runs the home screen: a paged grid of draggable tiles, a slide-out drawer, a popup menu and a
 * button that opens the expert mode screen. The tile order is restored in onCreate from the
 * GridItemPosition preference keys and written back by saveCurrentGridArrangment when the user
 * confirms leaving. The "USEAPI" preference picks between two paths. When it is set, three HTTP
 * requests are sent and their handlers copy the device data into both the activity preferences and
 * the multi-process "autoFWupgradeSP" store. Otherwise an AutoFWupgradeGetter feeds a Bundle
 * handler that writes the same kind of data. onResume then either opens the firmware upgrade
 * screen or advances a counter that decides when to show the app-rating prompt.
 */
package com.belroria.ui;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.AutoFirmwareUpgradeService;
import com.belroria.Config;
import com.belroria.Log;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.invocation.noapi.AutoFWupgradeGetter;
import com.belroria.ui.common.BaseFragmentActivitySafeStop;
import com.belroria.ui.common.CirclePageIndicator;
import com.belroria.ui.common.DraggableGridViewPager;
import com.belroria.ui.common.GridItemClickListner;
import com.belroria.ui.common.GridItemViewHolder;
import com.belroria.ui.common.MySlideDrawer;
import com.belroria.ui.expert.ExpertModeScreen;
import com.belroria.utils.AppHandlingUtility;
import com.belroria.utils.AppRate;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import belroria.mywifi.R;

/**
 * Implements the AppRate listener so that the rating dialog can report back here; this class sends
 * analytics events and records the rating through those callbacks.
 */
public class HomeScreen extends BaseFragmentActivitySafeStop implements com.belroria.utils.AppRate.OnAppRateShowListener {
	
	private static final String LOG_PREFIX = HomeScreen.class.getSimpleName() + " -> ";
	/**
	 * Prefix for the saved tile-order keys: "GridItemPosition0" holds the id of the tile shown in
	 * slot 0, "GridItemPosition1" the id in slot 1, and so on.
	 */
	private static final String GRID_ITEM_POSITION = "GridItemPosition";
	
	private Button modeButton; 
	private RelativeLayout bottomBar;
	
	
	private ImageView my_menu;
	private  MySlideDrawer mNav;
	
	private Handler getDeviceSettingsHandler;
	private Handler getAutoFWupgradeInfoHandler;
	private Handler getAutoFWupgradeInfoHandler_noAPI;
	
	private DraggableGridViewPager mPager;
	private CirclePageIndicator mIndicator;
	private ArrayAdapter<GridItemViewHolder> mAdapter;
	/**
	 * Read once in onCreate and used when building tiles; other checks in this class read the
	 * "USEAPI" preference directly instead.
	 */
	private boolean mUseApi;
	
	/**
	 * Firmware, model and auto-upgrade values are mirrored here as well as in the activity
	 * preferences.
	 */
	private SharedPreferences serviceSharedPreferences;
	
	private TextView header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);

		mNav = new MySlideDrawer(this);
		mNav.setLeftBehindContentView(R.layout.view_activity_behind_left_simple);
		header = (TextView)findViewById(R.id.header);
		
		final ActionBar ab = getActionBar();
		if (null != ab) {

		    // hide the default action bar
		    ab.hide(); 		 
		}
		
		// MODE_MULTI_PROCESS makes the file be re-read from disk, so values written by another
		// process become visible.
		serviceSharedPreferences = getSharedPreferences("autoFWupgradeSP", MODE_MULTI_PROCESS);
		mUseApi = getPreferences().getBoolean("USEAPI", false);
        		
				
		// save current connection
		NetworkInfoFinder.saveCurrentConnection(this, getPreferences());
        
         if(serviceSharedPreferences.getBoolean("firstRun", true)) {
             serviceSharedPreferences.edit().putBoolean("firstRun", false).commit();
         }
		
		bottomBar = (RelativeLayout)findViewById(R.id.bottomBar);
		if(getPreferences().getBoolean("USEAPI", false)){
			bottomBar.setVisibility(View.VISIBLE);
		}
        
        my_menu = (ImageView)findViewById(R.id.my_menu);
		my_menu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showMenu(v);
			}
			
		});
		
		
        modeButton = (Button)findViewById(R.id.modeButton);
        modeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.pause();
				Intent intent = new Intent(HomeScreen.this, ExpertModeScreen.class);
				startActivity(intent);
			}
		});
        

        
		final String modelName = getPreferences().getString("ModelName", "");
		// getView makes a new holder for every bind and stores it as the view's tag. The id comes
		// from the list item at that position, or falls back to the position itself when the item
		// is null.
		mAdapter = new ArrayAdapter<GridItemViewHolder>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final GridItemViewHolder oldHolder = getItem(position);
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.item_grid_tile, null);
				final int itemId = oldHolder == null ? position : oldHolder.getId();
				final GridItemViewHolder holder = new GridItemViewHolder(getResources(), itemId, (TextView)convertView.findViewById(R.id.grid_tile_text), (ImageView)convertView.findViewById(R.id.grid_tile_image), mUseApi, modelName);
				convertView.setTag(holder);
				return convertView;
			}
		};
		
		mPager = (DraggableGridViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnItemClickListener(new GridItemClickListner(this, getPreferences().getBoolean("USEAPI", false)));
		// Returning true consumes every long click, so no other long-click handling runs.
		mPager.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				return true;
			}
		});
		mPager.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Auto-notify is turned off so that remove and insert trigger a single refresh.
				// For example, moving index 0 to index 3 removes the item, the rest shift left,
				// and the item is inserted at index 3.
				final GridItemViewHolder item = mAdapter.getItem(oldIndex);
				mAdapter.setNotifyOnChange(false);
				mAdapter.remove(item);
				mAdapter.insert(item, newIndex);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		// this code is needed to restore the state of the grid
		int countGridItems;
		// With the API in use the last entry of GRID_IMAGE_RES_IDS is left out; for an array of 9,
		// only 8 tiles are built.
		if(mUseApi)
		{
			countGridItems = GridItemViewHolder.GRID_IMAGE_RES_IDS.length - 1;
		}
		else
			countGridItems =GridItemViewHolder.GRID_IMAGE_RES_IDS.length;
		
		for (int i=0; i < countGridItems; i++) {
			// -1 means no order was saved for this slot, so slot i shows tile i.
			final int idAtPositionI = getPreferences().getInt(GRID_ITEM_POSITION + i, -1);
			final int gridItemId = idAtPositionI != -1 ? idAtPositionI : i;
			final View convertView = getLayoutInflater().inflate(R.layout.item_grid_tile, null);
			// fill data
			final GridItemViewHolder holder = new GridItemViewHolder(getResources(), gridItemId, (TextView)convertView.findViewById(R.id.grid_tile_text), (ImageView)convertView.findViewById(R.id.grid_tile_image), mUseApi, modelName);
			
			mAdapter.add(holder);
		}
		
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// This pager is never shown. Its two-page adapter only gives the indicator a page count of
		// 2, and the real grid pager's page events are forwarded to the indicator by hand below.
		final ViewPager fakePager = new ViewPager(this);
		final FragmentPagerAdapter pageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() { return 2; }
			@Override
			public Fragment getItem(int position) { return null; }
		};
		fakePager.setAdapter(pageAdapter);
		mIndicator.setViewPager(fakePager);
		mPager.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			@Override
			public void onPageSelected(int position) {
				mIndicator.onPageSelected(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				mIndicator.onPageScrollStateChanged(state);
			}
		});
		
		getDeviceSettingsHandler = new Handler(){		
			@Override
			public void handleMessage(Message msg) {
				// A null result skips saving, so nothing is written unless extractJSON returns a
				// JSON object.
				JSONObject json = extractJSON("getDeviceSettingsHandler", "GetDeviceSettingsResult", msg);
				if (json != null) saveDeviceSettings(json);
			}
		};
		
		getAutoFWupgradeInfoHandler = new Handler(){		
			@Override
			public void handleMessage(Message msg) {
				// One handler serves both the firmware status request and the system information
				// request; the key present in the reply decides which save method runs.
				JSONObject json = extractJSON("getAutoFWupgradeInfoHandler", "GetAutoFWupgradeStatusResult", "GetSystemInformationResult", msg);
				
				if (json != null) {
					if(json.has("GetAutoFWupgradeStatusResult")) {
						saveAutoFWupgradeInfo(json);
					}
					else if(json.has("GetSystemInformationResult")) {
						saveSystemInformation(json);
					}
				}
			}			
		};
		
		getAutoFWupgradeInfoHandler_noAPI = new Handler(){		
			@Override
			public void handleMessage(Message msg) {
				// Used on the no-API path. Each value is written to both stores, and only when the
				// status string equals "OK".
				Bundle data = extractData("getAutoFWupgradeInfoHandler_noAPI", "GetAutoFWupgradeStatusResult", msg);
				
				if (data != null) {
					if(data.getString("GetAutoFWupgradeStatusResult").equals("OK"))
					{
						Boolean autoFWupgradeStatus = data.getBoolean("AutoFWUpgrade");
						serviceSharedPreferences.edit().putBoolean("AutoFWUpgrade", autoFWupgradeStatus).commit();
						getPreferences().edit().putBoolean("AutoFWUpgrade", autoFWupgradeStatus).commit();			
						final String currentFWstr = data.getString("FirmwareVersion");
						serviceSharedPreferences.edit().putString("FirmwareVersion", currentFWstr).commit();
						getPreferences().edit().putString("FirmwareVersion", currentFWstr).commit();
						
						final String modelNameStr = data.getString("ModelName");
						serviceSharedPreferences.edit().putString("ModelName", modelNameStr).commit();
						getPreferences().edit().putString("ModelName", modelNameStr).commit();
						
						if(Log.isDebug())
						{
							Log.d(LOG_PREFIX + "AUTOFWUPGRADE STATUS = "+ autoFWupgradeStatus);
							Log.d(LOG_PREFIX + "FW_VERSION = "+ currentFWstr);
							Log.d(LOG_PREFIX + "MODEL_NAME = "+ modelNameStr);
						}
					}
					
			
					
				}
				
				
			}			
		};
			// With the API, prepare and initilize run first. Without it, updateUI runs straight
			// away.
			if(getPreferences().getBoolean("USEAPI", false))
		{	
			 prepare(LOG_PREFIX, 3);
			 initilize();
		}		
		else {
			updateUI();
		}
		
		 GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	}
	
	
	// user clicked menu item
	// show pop up menu
	@Override
	public void showMenu(View v){
		// This activity receives the menu item clicks.
		PopupMenu popup = new PopupMenu(this,v);
		popup.setOnMenuItemClickListener(this);
		popup.inflate(R.menu.home_screen_menu);
		popup.show();
	}

	// overrided method to handle pressed options in order to open the nav. window.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The customize entry toggles the left drawer; any other item goes to the base class.
		boolean hadled = false;
		switch (item.getItemId()) {       
		case R.id.customize_home_screen:
			mNav.toggleLeftDrawer();
			hadled = true;
			break;
		default:
			hadled = super.onOptionsItemSelected(item);
			break;
	    }
		return hadled;
	}  
	
	 @Override
	 public void onResume() {  	   
		 
		 super.onResume();
		 
		 // Re-opened on every resume so that flags set by another process, such as
		 // RedirectToUpdate, are read fresh.
		 serviceSharedPreferences = getSharedPreferences("autoFWupgradeSP", MODE_MULTI_PROCESS);
		 
	    	boolean redirectToUpdate = serviceSharedPreferences.getBoolean("RedirectToUpdate", false);
	    	boolean wasNotificationShown = serviceSharedPreferences.getBoolean("wasNotificationShown", false);	    	
	    	// A pending firmware redirect takes priority, and no rating logic runs on that resume.
	    	if (redirectToUpdate)
	    	{
	    		final Intent intent = new Intent(this, FirmwareUpgradeScreen.class);
				startActivity(intent);
	    	}
	    	else if(!getPreferences().getBoolean("isAppRated", false)) 
			{
				int rateCounter = getPreferences().getInt("rate_counter", 0);
				int rateCount = getPreferences().getInt("rate_count", 0);
				
				// rate_counter selects which APP_RATE_COUNTERS threshold applies, and rate_count
				// counts resumes since the last prompt. Take a threshold of 3: resumes seeing
				// counts 0, 1 and 2 each add one, and the fourth resume sees 3, shows the prompt
				// and resets the count. The state goes 0 to 1 to 2, then 2 back to 1, so later
				// prompts alternate between the second and third thresholds. A counter value
				// outside 0 to 2 does nothing.
				switch (rateCounter) {
					case 0:
						if(rateCount >= Config.APP_RATE_COUNTERS[0])
					    {
							 AppRate appRate = new AppRate(this);
							 appRate.showAppRate();
							 getPreferences().edit().putInt("rate_counter", 1).commit();
							 getPreferences().edit().putInt("rate_count", 0).commit();
					    }
						else
						{
							rateCount++;
							getPreferences().edit().putInt("rate_count", rateCount).commit();
						}
						break;
						case 1:
							if(rateCount >= Config.APP_RATE_COUNTERS[1])
						    {
								 AppRate appRate = new AppRate(this);
								 appRate.showAppRate();
								 getPreferences().edit().putInt("rate_counter", 2).commit();
								 getPreferences().edit().putInt("rate_count", 0).commit();
						    }
							else
							{
								rateCount++;
								getPreferences().edit().putInt("rate_count", rateCount).commit();
							}
							break;
							case 2:
								if(rateCount >= Config.APP_RATE_COUNTERS[2])
							    {
									 AppRate appRate = new AppRate(this);
									 appRate.showAppRate();
									 getPreferences().edit().putInt("rate_counter", 1).commit();
									 getPreferences().edit().putInt("rate_count", 0).commit();
							    }
								else
								{
									rateCount++;
									getPreferences().edit().putInt("rate_count", rateCount).commit();
								}
								break;
						
				
				}
		    }
	 }
	 
	 protected void saveSystemInformation(JSONObject json) {
			try {
				// The GUI firmware string is stored under the plain "FirmwareVersion" key in both
				// stores.
				final String currentFWstr = json.getString("FirmwareVersionGui");
				serviceSharedPreferences.edit().putString("FirmwareVersion", currentFWstr).commit();
				getPreferences().edit().putString("FirmwareVersion", currentFWstr).commit();			
				
			} catch (JSONException e) {
				Log.e(e);
			}
		}
		
		protected void saveAutoFWupgradeInfo(JSONObject json){					
			try {
				// The reply's "Enabled" field becomes the "AutoFWUpgrade" flag that updateUI
				// checks.
				final Boolean autoFWupgradeStatus = json.getBoolean("Enabled");
				serviceSharedPreferences.edit().putBoolean("AutoFWUpgrade", autoFWupgradeStatus).commit();
				getPreferences().edit().putBoolean("AutoFWUpgrade", autoFWupgradeStatus).commit();			
				
			} catch (JSONException e) {
				Log.e(e);
			}			
		}
		
		protected void saveDeviceSettings (JSONObject json) {
			final SharedPreferences sp = getPreferences();
			// The theme is computed before and after saving; if the new values change it, the
			// activity is recreated to apply it.
			final int prevThemeResId = Utils.getThemeResId(sp);
			final SharedPreferences.Editor spEditor = sp.edit();
			
			// commit sits outside the try, so if one field is missing, the keys put before it are
			// still saved.
			try {
				spEditor.putString("VendorName", json.getString("VendorName"));
				final String modelName = json.getString("ModelName"); 
				spEditor.putString("ModelName", modelName);
				serviceSharedPreferences.edit().putString("ModelName", modelName).commit();
				
				String modelDescription = json.getString("ModelDescription");
                // replace() drops every occurrence, not only the leading one, and keeps the space
                // after it. "Belroria X" becomes " X".
                if(modelDescription.startsWith("Belroria")) {
                    modelDescription =  modelDescription.replace("Belroria", "");
                }
				spEditor.putString("ModelDescription", modelDescription);
				
				spEditor.putString("ProductSN", json.getString("ProductSN"));
				spEditor.putString("HardwareVersion", json.getString("HardwareVersion"));
				spEditor.putString("WanMacAddress", json.getString("WanMacAddress"));															
				spEditor.putString("LanMacAddress", json.getString("LanMacAddress"));	
				spEditor.putString("WlanMacAddress", json.getString("WlanMacAddress"));
			} catch (JSONException e) {
				Log.e(e);
			}
			spEditor.commit();
			
			final int newThemeResId = Utils.getThemeResId(sp);
			if (prevThemeResId != newThemeResId) recreate();
		}
	
		/**
		 * Looks through all running services for one whose class name matches
		 * AutoFirmwareUpgradeService.
		 */
		private boolean isServiceRunning() {
		    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (AutoFirmwareUpgradeService.class.getName().equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		    return false;
		}
		
		@Override
		public void onBackPressed()
		{
				// The dialog cannot be dismissed by tapping outside it. Yes saves the grid order
				// and then closes the app; No does nothing.
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.logout_msg))
				       .setTitle(getString(R.string.alert))
				       .setCancelable(false)
				       .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				           @Override
				           public void onClick(final DialogInterface dialog, final int id) {
				        	   saveCurrentGridArrangment();
								AppHandlingUtility.closeApp(HomeScreen.this);
				           }
				       })
				       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				           @Override
				           public void onClick(final DialogInterface dialog, final int id) {
				      	   }
				       });
				final AlertDialog alert = builder.create();
				alert.show(); 
			
		}
		
		protected void saveCurrentGridArrangment()
		{
			final SharedPreferences.Editor editor = getPreferences().edit();
			// Stores the adapter's current order, so the restore loop in onCreate rebuilds the
			// grid with the same ids in the same slots.
			for (int i=0; i < mAdapter.getCount(); i++) {
				final GridItemViewHolder item = mAdapter.getItem(i);
				editor.putInt(GRID_ITEM_POSITION + i, item.getId());
			}
			editor.commit();
		}

		@Override
		protected void startQueries() {
			final String host = NetworkInfoFinder.getDaemonAddress(getApplication());
			if(getPreferences().getBoolean("USEAPI", false))
			{
			    try {
				    // The three requests start 500 ms apart. Thread.sleep blocks the thread that
				    // calls startQueries for about 1.5 s in total. An interrupt stops any requests
				    // not yet started.
				    final HttpHandlerThread deviceSettings = new HttpHandlerThread(host, "GetDeviceSettings", null, getDeviceSettingsHandler);
				    deviceSettings.start();
				    
					Thread.sleep(500);
				    
				    final HttpHandlerThread autoFwStatus = new HttpHandlerThread(host, "GetAutoFWupgradeStatus", null, getAutoFWupgradeInfoHandler);
				    autoFwStatus.start();
					
					Thread.sleep(500);
					
					// Reuses the firmware status handler, which tells the two replies apart by
					// their result key.
					final HttpHandlerThread getSysInfo = new HttpHandlerThread(host, "GetSystemInformation", null, getAutoFWupgradeInfoHandler);
				    getSysInfo.start();
					
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Log.e(e);
				}
					
			}
			else //no API
			{				
				// The Handler is bound to the calling thread's Looper, and the getter starts 200
				// ms later.
				new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	final AutoFWupgradeGetter autoFwStatus = new AutoFWupgradeGetter(getAutoFWupgradeInfoHandler_noAPI, HomeScreen.this);
					    autoFwStatus.start();
				    }
				}, 200L);							
			}				
	}
		
	@Override
	protected void updateUI() {
		
		updateTitle(header);
		
		// The service is started only when it is not already running and auto upgrade is enabled,
		// which avoids a second start on each update.
		if (!isServiceRunning() && getPreferences().getBoolean("AutoFWUpgrade", false)) {
			Log.d(LOG_PREFIX + "Starting a new AutoFirmwareUpgradeService");
			startService(new Intent(this, AutoFirmwareUpgradeService.class));
		}
	}


	@Override
	protected void stopSaveDialog() {}


	@Override
	public void onRateAppShowing() {
		// Records an analytics event with category "notification" each time the rating prompt
		// appears.
		Map<String, String> stats = MapBuilder.createEvent("notification", "onRateAppShowing", "", null).build();
		mEasyTracker.send(stats);
		
	}


	@Override
	public void onRateAppDismissed() {
	}


	@Override
	public void onRateAppClicked() {
		
		// Once this is set, onResume skips the whole rating counter logic.
		getPreferences().edit().putBoolean("isAppRated", true).commit();
		Map<String, String> stats = MapBuilder.createEvent("notification", "onRateAppClicked", "", null).build();
		mEasyTracker.send(stats);
		
	}
}
