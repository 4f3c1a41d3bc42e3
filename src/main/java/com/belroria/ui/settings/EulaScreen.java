/*
 * Full-screen activity that shows the EULA layout inside the app's shared header. onCreate hides
 * the action bar and the menu button, fills the header from default SharedPreferences through
 * Utils, makes the logo finish the screen, and applies Roboto fonts. onPostCreate then sets the
 * title image, its background color and the title text, using the ScreenTitleAwareScreen getters.
 * The analytics tracker is fetched at the end of onCreate and is then started in onStart and
 * stopped in onStop.
 */
package com.belroria.ui.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.FontUtils;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

public class EulaScreen extends Activity implements ScreenTitleAwareScreen {
    
    private TextView header;
    private View logo_go_to_home;
    /**
     * Lets the anonymous click listener finish this activity.
     */
    private EulaScreen refToThis;
    
    // Apis
    private EasyTracker mEasyTracker;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_eula_screen);        
        
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.hide();
        }        
        
        // Do some set up in header!
        header = (TextView) findViewById(R.id.header);
        updateScreenHeader(header);
        ImageButton my_menu = (ImageButton) findViewById(R.id.my_menu);        
        my_menu.setVisibility(View.GONE);
        
        refToThis = this;
        
        // Set listeners
        logo_go_to_home = findViewById(R.id.logo_go_to_home);        
        logo_go_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {     
            	// Finishing returns to whatever started this screen, such as the activity showing
            	// the first-install dialog.
            	refToThis.finish();
            }
        });              
        
        // Fonts
        FontUtils.setRobotoFont(this, (ViewGroup) getWindow().getDecorView());
       
        // Google Analytics
        mEasyTracker = EasyTracker.getInstance(this);                     		                        
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
                        
        // Each title view is updated only if the layout contains it; a missing id is skipped
        // without error.
        ImageView screenTitleImage = (ImageView) findViewById(R.id.screen_title_image);
        if (screenTitleImage != null) {
            Resources r = getResources();
            screenTitleImage.setImageDrawable(r.getDrawable(getScreenTitleImageResId()));
            screenTitleImage.setBackgroundColor(r.getColor(getScreenTitleImageBackgroundColorResIdDefault()));
        }
        
        TextView screenTitleField = (TextView) findViewById(R.id.screen_title_field);
        if (screenTitleField != null) {
        	// The bold condensed font is loaded from assets each time the screen is created.
        	Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        	screenTitleField.setTypeface(typeface);
        	screenTitleField.setText(getString(R.string.eula_title));
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        mEasyTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        // Tracking stops before super.onStop(), the reverse of onStart, where it begins after
        // super.
        mEasyTracker.activityStop(this);
        super.onStop();
    }
    
    protected void updateScreenHeader(TextView headerField) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Utils.updateScreenHeaderAndGetModelDescription(headerField, sp, getResources());
    }
    
    /**
     * Read in onPostCreate for the title image; the next getter supplies its background color.
     */
    @Override
    public int getScreenTitleImageResId() {
        return R.drawable.eula;
    }

    @Override
    public int getScreenTitleImageBackgroundColorResIdDefault() {
        return R.color.azure;
    }   
}
