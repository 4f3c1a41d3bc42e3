package com.belroria.ui.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.Config;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.FontUtils;
import com.belroria.utils.Utils;

import java.util.Locale;

import belroria.mywifi.R;

public class EditSettingsScreen extends PreferenceActivity implements ScreenTitleAwareScreen {
	
	protected String TAG = EditSettingsScreen.class.getSimpleName() + " -> ";

	/**
	 * Set near the end of onCreate. Listeners and showToast use it only after onCreate has
	 * returned, so it is set by the time they run.
	 */
	private EditSettingsScreen refToThis;
	private TextView header;
	private int rateAppCounter;
	private int creditCounter;
	
	private View logo_go_to_home;
	
	/**
	 * Assigned at the end of onCreate. The listeners and onStart only run after that, so they see
	 * it set.
	 */
	private EasyTracker mEasyTracker;
	
	/**
	 * With these limits the seventh version tap shows the rate status and the fourteenth re-arms
	 * the notification. The credits toast also needs fourteen taps.
	 */
	private final int LIMIT_CREDIT_COUNTER = 14;
	private final int LIMIT_TRIGGER_RATEAPP_NOTIFICATION = 14;
	private final int LIMIT_RATEAPP_COUNTER = 7;
	
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_settings_screen);
        
		header = (TextView)findViewById(R.id.header);
		updateScreenHeader(header);
		
		// getActionBar can return null, for example when the theme has no action bar, so it is
		// hidden only if present.
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.hide();
		}
				
		ImageButton ib = (ImageButton)findViewById(R.id.my_menu);
		ib.setVisibility(View.GONE);
		
        // The preferences must be loaded from XML before any findPreference lookup. Each key
        // looked up below has to exist in that XML, or the lookup returns null.
        addPreferencesFromResource(R.xml.settings);
        
        Preference notificationPref = super.findPreference("isNotificationEnabled");
        notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.d("PREFERENCE", "NotificationEnabled -> " + (((Boolean) newValue)?"ON":"OFF"));
				mEasyTracker.send(MapBuilder
					      .createEvent("menu",     // Event category (required)
					                   ((Boolean) newValue)?"preferences -> enable notification":"preferences -> disable notification", // Event action (required)
					                   "",   // Event label
					                   null)            // Event value
					      .build());
				
				// Also store the value in the separate shared preferences used by the service.
				SharedPreferences serviceSharedPreferences = getSharedPreferences("autoFWupgradeSP", MODE_MULTI_PROCESS);
				// In multi-process mode the file is read from disk again when another process
				// opens it, so the service sees the new value.
				serviceSharedPreferences.edit().putBoolean("isNotificationEnabled", (Boolean) newValue).commit(); 
				// Returning true accepts the change, so the framework also stores it in the
				// default preferences.
				return true;
			}
        	
        });
        Preference autologinPref = super.findPreference("isAutoLogin");
        autologinPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.d("PREFERENCE", "AutoLogin -> " + (((Boolean) newValue)?"ON":"OFF"));			
				// Besides the framework's own save, the value is written into the default
				// preferences here.
				if (newValue!=null) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EditSettingsScreen.this);
					SharedPreferences.Editor spEditor = sp.edit();
					spEditor.putBoolean("isAutoLogin", (Boolean) newValue);
					spEditor.commit();
				}
				mEasyTracker.send(MapBuilder
					      .createEvent("menu",     // Event category (required)
					                   ((Boolean) newValue)?"preferences -> enable auto login":"preferences -> disable auto login", // Event action (required)
					                   "",   // Event label
					                   null)            // Event value
					      .build());
				
				return true;
			}
        	
        });        
        Preference preOpenEula = super.findPreference("open_eula");
        preOpenEula.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				mEasyTracker.send(MapBuilder
					      .createEvent("menu",     // Event category (required)
					                   "eula",  // Event action (required)
					                   "",   // Event label
					                   null)            // Event value
					      .build());
				Intent intent = new Intent(EditSettingsScreen.this, EulaScreen.class);
				startActivity(intent);
				return true;
			}
        	
        });
        Preference pPrivacyPolicy = super.findPreference("privacy_policy");
        pPrivacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				mEasyTracker.send(MapBuilder
					      .createEvent("menu",     // Event category (required)
					                   "privacy_policy",  // Event action (required)
					                   "",   // Event label
					                   null)            // Event value
					      .build());
				Intent intent = new Intent(EditSettingsScreen.this, PrivacyPolicyScreen.class);
				startActivity(intent);
				return true;
			}
        	
        });
        Preference pAboutBelroria = super.findPreference("aboutBelroria");
        pAboutBelroria.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				mEasyTracker.send(MapBuilder
					      .createEvent("menu",     // Event category (required)
					                   "aboutBelroria",  // Event action (required)
					                   "",   // Event label
					                   null)            // Event value
					      .build());								
				
				// Get Language
				String language = Locale.getDefault().getDisplayLanguage();
				// getDisplayLanguage names the language in the current locale, such as "español",
				// which contains "espa" and maps to "es/". Any language not listed falls back to
				// "en/".
				Log.i(TAG, "detected language: " + language);
				if (language.equals("italiano")) {language = "it/";}
				else if (language.equals("Deutsch")) {language = "de/";}
				else if (language.contains("espa")) {language = "es/";}
				else if (language.contains("fran")) {language = "fr/";}
				else if (language.contains("Nederlands")) {language = "nl/";}
				else if (language.contains("portugu")) {language = "pt/";}
				else {language = "en/";}
				
				// A generic VIEW intent lets the system pick the app that opens the page.
				Intent viewIntent =
					new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example/" + language));
					startActivity(viewIntent);						
				return true;
			}
		});
        Preference preference = super.findPreference("version");
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Shows whatever new value is set as the entry's summary.
				preference.setSummary(newValue.toString());
				return true;
			} 
		});
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				rateAppCounter++;
				
				// On the seventh tap the toast shows stored rate_count against the threshold at
				// index rate_counter in Config.APP_RATE_COUNTERS. For example, with both stored
				// values unset it shows "0/" followed by the first threshold.
				if (rateAppCounter == LIMIT_RATEAPP_COUNTER) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(refToThis);
					int rate_counter = sp.getInt("rate_counter", 0);
					int rate_count = sp.getInt("rate_count", 0);
					showToast("App Rate Counter " + rate_count + "/" + Config.APP_RATE_COUNTERS[rate_counter]);
				}
				else {
					// Counting continues past 7. The fourteenth tap resets the counter, sets
					// rate_count equal to the current threshold and clears isAppRated.
					if (rateAppCounter == LIMIT_TRIGGER_RATEAPP_NOTIFICATION) {
						rateAppCounter = 0;
				        String text = "App Rate Notification ready!";
						showToast(text);
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(refToThis);
						int rate_counter = sp.getInt("rate_counter", 0);
						sp.edit().putInt("rate_count", Config.APP_RATE_COUNTERS[rate_counter]).commit();
						sp.edit().putBoolean("isAppRated", false).commit();
					}
				}
				// Returning false leaves the click unhandled, so the framework's default handling
				// still runs.
				return false;
			}
		});
        preference = super.findPreference("copyright");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				creditCounter++;
				// The counter goes back to 0 after the toast, so every further fourteen taps show
				// it again.
				if (creditCounter==LIMIT_CREDIT_COUNTER) {
					creditCounter=0;
				    String text = "Credits: Alex Example";
					showToast(text);
				}
				return false;
			} 
		});
        preference = super.findPreference("router_ip_p");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Log.i(TAG, "change_router_ip");
				mEasyTracker.send(MapBuilder
					      .createEvent("menu",     // Event category (required)
					                   "change_router_ip",  // Event action (required)
					                   "",   // Event label
					                   null)            // Event value
					      .build());
				startActivity(new Intent(refToThis, ChangeRouterIPScreen.class));
				// Returns false, so default click handling runs after the screen is started.
				return false;
			}
		});		
        
        // Set app version
        String version = "";
        // If the package lookup fails, the summary gets no version text.
        try {
        	version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // The summary is set directly, so the change listener above does not run here.
        super.findPreference("version").setSummary(version);
        
        refToThis=this;
        
        logo_go_to_home = (View)findViewById(R.id.logo_go_to_home);
		logo_go_to_home.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				refToThis.finish();
			}
		});	
		
		// Applied after the layout and the preference list are built, so it reaches every view
		// under the decor view.
		FontUtils.setRobotoFont(this, (ViewGroup)(this.getWindow()).getDecorView());	
		
	    mEasyTracker = EasyTracker.getInstance(this);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // The title image and title field may be missing from the layout, so each is updated only
        // if found.
        ImageView screenTitleImage = (ImageView)findViewById(R.id.screen_title_image);
        if (screenTitleImage != null) {
        	Resources r = getResources();
        	screenTitleImage.setImageDrawable(r.getDrawable(getScreenTitleImageResId()));
        	screenTitleImage.setBackgroundColor(r.getColor(getScreenTitleImageBackgroundColorResIdDefault()));
        }
        
        TextView screenTitleField = (TextView)findViewById(R.id.screen_title_field);
        if (screenTitleField != null) {
        	// The typeface is loaded from assets on each call; the file must be present there.
        	Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        	screenTitleField.setTypeface(typeface);
        	screenTitleField.setText(getString(R.string.settings));
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "Counters resetted!");
		// Resetting here means partial tap sequences never carry over from an earlier visit.
		rateAppCounter=0;
		creditCounter=0;
		mEasyTracker.activityStart(this);
	}
	
	@Override
	public void onStop() {
		mEasyTracker.activityStop(this);
		super.onStop();
	}
    
	protected void updateScreenHeader(TextView headerField) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);    	
		Utils.updateScreenHeaderAndGetModelDescription(headerField, sp, getResources());
	}
	
    protected void showToast(final String text) {
    	// Posting to the UI thread lets showToast be called from any thread. The toast is created
    	// empty and given its text afterwards.
    	refToThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(refToThis, "", Toast.LENGTH_SHORT);
				toast.setText(text);
				toast.show();
			}
		});    	
	}

	@Override
	public int getScreenTitleImageResId() {
		return R.drawable.settings;
	}

	@Override
	public int getScreenTitleImageBackgroundColorResIdDefault() {
		return R.color.wifi;
	}    
}
