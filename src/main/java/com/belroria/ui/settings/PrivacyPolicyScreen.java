/*
 * Shows the privacy policy with an opt-out checkbox bound to OPTOUT_KEY in default
 * SharedPreferences, where true means opted out; Eula writes the same key. onCreate makes sure the
 * key exists, sets the checkbox from it and applies the stored value to
 * GoogleAnalytics.setAppOptOut. Checking the box sends an event first, then after 200 ms stores
 * true and opts out, but only if the box is still checked. Unchecking the box stores false at once
 * and sends its event 200 ms later. At the end of each toggle, the stored value is applied to
 * GoogleAnalytics again.
 */
package com.belroria.ui.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.FontUtils;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

@SuppressWarnings("deprecation")
public class PrivacyPolicyScreen extends Activity implements ScreenTitleAwareScreen {
    
    private TextView header;
    private View logo_go_to_home;
    private PrivacyPolicyScreen refToThis;
    /**
     * Default SharedPreferences, which hold OPTOUT_KEY.
     */
    private SharedPreferences sp; 
    
    // Apis
    private EasyTracker mEasyTracker;
    
    private final String TAG =  PrivacyPolicyScreen.class.getSimpleName() + " -> ";

    // Ref to UI elements
    private boolean opt_out_status;
    /**
     * Also read by the delayed runnable to see whether the box is still checked.
     */
    private CheckBox opt_out;
    
    /**
     * True means the user opted out of analytics; an absent key is treated as false.
     */
    public static final  String OPTOUT_KEY = "GA_OPTOUT";
        
    @SuppressWarnings("deprecation")
	@Override		
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_privacy_policy_screen);        
        
        sp  = PreferenceManager.getDefaultSharedPreferences(this);
        
        refToThis = this;
        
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
           	   refToThis.finish();
            }
        });              

        
							// Set checkbox state on first launch
							SharedPreferences.Editor editor = sp.edit();	
							
							if(!sp.contains(OPTOUT_KEY )) {
								// Creating the key on the first visit lets later reads, and the
								// contains() check in Eula, see an explicit false.
								editor.putBoolean(OPTOUT_KEY, false).commit();
							}
							
							opt_out_status = sp.getBoolean(OPTOUT_KEY, false);													
								
							opt_out = (CheckBox) findViewById(R.id.opt_out);
							
							// The state is set before the listener is attached, so restoring it
							// sends no event and writes nothing.
							opt_out.setChecked(opt_out_status);
														
							// checkbox state has changed
							opt_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
							    @Override
							    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							    	
							    	// Enable / disable tracking
							    	if(isChecked) {		
										// First track then disable!
							    		mEasyTracker.send(MapBuilder
							    			      .createEvent("privacy_policy -> disable GA",  // Event category (required)
							    			                   "privacy_policy -> disable GA",  // Event action (required)
							    			                   "", // Event label
							    			                   null)            // Event value
							    			      .build()
							    			  ); 							    	
										
					        			 Toast toast =    Toast.makeText(refToThis, "Opted-out", Toast.LENGTH_LONG);
					        			 toast.show();
										
										// The Handler is created on the UI thread, so the runnable
										// runs there 200 ms later, after the event above has been
										// handed to the tracker.
										final Handler handler2 = new Handler();
										handler2.postDelayed(new Runnable() {
								 		  @Override
								 		  public void run() {
								 		     // Re-checked because the user may have unchecked the
								 		     // box within those 200 ms; in that case nothing is
								 		     // written.
								 		     if (opt_out.isChecked()) {
								 		     sp.edit().putBoolean(OPTOUT_KEY, true).commit();
								 		     // disableGA() logs and writes the same true value
								 		     // again; the next line is what switches
								 		     // GoogleAnalytics off.
								 		     disableGA();	
								 		     GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(true);
								 		     }
								 		  }
								 		}, 200);								 								 		
							    	}
							    	else {							    		
		            				    Toast toast =    Toast.makeText(refToThis, "Opted-in", Toast.LENGTH_LONG);
			        			        toast.show();						 			        
							    		
					       		        // Opting in is saved at once, so the reapply at the end of
					       		        // this listener already sees false.
					       		        sp.edit().putBoolean(OPTOUT_KEY, false).commit();							        
					    			    enableGA();
			            	            final Handler handler1 = new Handler();
			            	            handler1.postDelayed(new Runnable() {
			    			 		  @Override
			    			 		  public void run() {
			    			 			  // The enable event is sent 200 ms later, after the
			    			 			  // reapply at the end of this listener has turned
			    			 			  // tracking back on.
			    			 			  mEasyTracker.send(MapBuilder
			    					    .createEvent("privacy_policy -> enable GA",  // Event category (required)
			    					                 "privacy_policy -> enable GA",  // Event action (required)
			    					                 "",  // Event label
			    					                 null)            // Event value
			    					    .build());
			    			 		  }
			    			 		}, 200);
			    		
							    	}	
							    	
							    	
								     // Apply the saved opt-out state to Google Analytics
								     boolean current = GoogleAnalytics.getInstance(refToThis).getAppOptOut();
								     // On the opt-out path this still reads false, because true is
								     // stored only by the delayed runnable; tracking therefore
								     // stays on for about 200 ms and is switched off there.
								     boolean saved =     sp.getBoolean(OPTOUT_KEY, false);
																	     
								     Log.i(TAG, OPTOUT_KEY + " (current/saved): "+current+"/"+saved );
								     
									 GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(saved);							    	 
							    }
							});

                            // Apply the saved opt-out state to Google Analytics
							 boolean current = GoogleAnalytics.getInstance(this).getAppOptOut();
							 boolean saved =     sp.getBoolean(OPTOUT_KEY, false);
																     
							 Log.i(TAG, OPTOUT_KEY + " (current/saved): "+current+"/"+saved );
							 
							 // Applied on every creation, so the GoogleAnalytics switch matches
							 // the stored choice, including false written by Eula's Continue
							 // button.
							 GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(saved);				
        
        
        // Fonts
        FontUtils.setRobotoFont(this, (ViewGroup) getWindow().getDecorView());     
        
        // Google Analytics
        mEasyTracker = EasyTracker.getInstance(this);
    }       
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
                
        // Same title setup as EulaScreen, with the privacy policy image and title string.
        ImageView screenTitleImage = (ImageView) findViewById(R.id.screen_title_image);
        if (screenTitleImage != null) {
            Resources r = getResources();
            screenTitleImage.setImageDrawable(r.getDrawable(getScreenTitleImageResId()));
            screenTitleImage.setBackgroundColor(r.getColor(getScreenTitleImageBackgroundColorResIdDefault()));
        }
        
        TextView screenTitleField = (TextView) findViewById(R.id.screen_title_field);
        if (screenTitleField != null) {
        	Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        	screenTitleField.setTypeface(typeface);
        	screenTitleField.setText(getString(R.string.privacy_policy));
        }
    }
     
    @Override
    public void onStart() {
        super.onStart();
        mEasyTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        mEasyTracker.activityStop(this);
        super.onStop();
    }
    
	/**
	 * Logs at error level and stores true; it does not call GoogleAnalytics itself.
	 */
	private void disableGA() {
		
		 Log.e(TAG, "disableGA()");
		 
	     sp.edit().putBoolean(OPTOUT_KEY, true).commit();	     
	}
		
	/**
	 * The counterpart of disableGA(), storing false.
	 */
	private void enableGA() {
		
		 Log.e(TAG, "enableGA()");
		 
	     sp.edit().putBoolean(OPTOUT_KEY, false).commit();	    		     
	}
    
    protected void updateScreenHeader(TextView headerField) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Utils.updateScreenHeaderAndGetModelDescription(headerField, sp, getResources());
    }
    
    /**
     * Title image for onPostCreate; the background color comes from the next getter.
     */
    @Override
    public int getScreenTitleImageResId() {
        return R.drawable.privacy_policy;
    }

    @Override
    public int getScreenTitleImageBackgroundColorResIdDefault() {
        return R.color.azure;
    }
}
