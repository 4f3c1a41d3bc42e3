/*
 * Provides the common base for the app's screens. onCreate loads the default shared preferences
 * and applies a theme derived from them before the superclass builds the window. onPostCreate then
 * restyles fonts and fills the optional title header once the subclass has set its layout.
 * Analytics tracking brackets the visible lifetime in onStart and onStop. The options menu and the
 * popup from showMenu inflate the same menu resource and both end in onOptionsItemSelected, which
 * logs an analytics event and opens settings, help or issue reporting. The dialog helpers delegate
 * to Utils, and the exit and restart variants act once the dialog is closed.
 */
package com.belroria.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.Log;
import com.belroria.ui.issue_reporter.ReportIssueScreen;
import com.belroria.ui.settings.EditSettingsScreen;
import com.belroria.utils.AppHandlingUtility;
import com.belroria.utils.ConfirmDialogCallback;
import com.belroria.utils.ConfirmDialogType;
import com.belroria.utils.FontUtils;
import com.belroria.utils.HelpFinderThread;
import com.belroria.utils.SimpleDialogCallback;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import java.util.Locale;

import belroria.mywifi.R;

/**
 * Subclasses must let this onCreate run before they call getPreferences, because the preferences
 * field is only assigned there.
 */
public abstract class BaseActivity extends Activity implements PopupMenu.OnMenuItemClickListener {
    /**
     * Reference to google analytics tracker.
     */
    protected EasyTracker mEasyTracker;

    private static final String LOG_PREFIX = BaseActivity.class.getSimpleName() + " -> ";
    /**
     * Assigned only when the activity implements ScreenTitleAwareScreen and its layout contains
     * the title field; otherwise it stays null and updateScreenTitle does nothing.
     */
    private TextView mScreenTitleField;
    /**
     * Set in onCreate and read through getPreferences, which refuses access while it is still
     * null.
     */
    private SharedPreferences mPreferences;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting tracking
        mEasyTracker = EasyTracker.getInstance(this);
        // Setting preferences
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Setting theme
        setTheme(Utils.getThemeResId(getPreferences()));
        // setTheme runs before super.onCreate so the theme is in place before any view is created;
        // the preferences are loaded first because getThemeResId reads them.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Finding each text view and set Roboto font
        FontUtils.setRobotoFont(this, getWindow().getDecorView());
        
        // This runs after the subclass onCreate has set its content view, so the title views can
        // be looked up; a layout without them simply skips each step.
        if (this instanceof ScreenTitleAwareScreen) {
            ScreenTitleAwareScreen screenTitleAwareScreen = ((ScreenTitleAwareScreen) this);
            ImageView screenTitleImage = (ImageView) findViewById(R.id.screen_title_image);

            if (screenTitleImage != null) {
                Resources r = getResources();

                screenTitleImage.setImageDrawable(r.getDrawable(screenTitleAwareScreen.getScreenTitleImageResId()));

                // The background colour is applied only when Utils.isGreyhound returns false for
                // the stored ModelName, with a missing name passed as an empty string.
                if (!Utils.isGreyhound(getPreferences().getString("ModelName", ""))) {
                    screenTitleImage.setBackgroundColor(r.getColor(screenTitleAwareScreen
                            .getScreenTitleImageBackgroundColorResIdDefault()));
                }
            }

            mScreenTitleField = (TextView) findViewById(R.id.screen_title_field);

            if (mScreenTitleField != null) {
                final Typeface typeface = Typeface.createFromAsset(getAssets(),
                        "fonts/RobotoCondensed-Bold.ttf");
                mScreenTitleField.setTypeface(typeface);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mEasyTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        // Tracking stops before super.onStop, and any exception thrown by the superclass is logged
        // instead of propagating.
        mEasyTracker.activityStop(this);
        try {
            super.onStop();
        } catch (Exception e) {
            Log.e(e);
        }
    }

    protected void updateScreenHeader(TextView headerField) {
        Utils.updateScreenHeaderAndGetModelDescription(headerField, getPreferences(), getResources());
    }
    
    protected void updateScreenTitle(String titleText) {
        if (mScreenTitleField != null) {
            mScreenTitleField.setText(titleText);
        }
    }
    
    protected SharedPreferences getPreferences() {
        // Throws IllegalStateException when called before onCreate has assigned the field, for
        // example from a field initializer.
        if (mPreferences == null) {
            throw new IllegalStateException("SharedPreferences have not been initialized. Initialize it first in the onCreate() method.");
        }
        
        return mPreferences;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.settings:
            mEasyTracker.send(MapBuilder.createEvent("menu", "settings", "", null).build());
            // Show settings screen
            Intent intentSettings = new Intent(this, EditSettingsScreen.class);
            startActivity(intentSettings);
            return true;
        case R.id.help:
            mEasyTracker.send(MapBuilder.createEvent("menu","help", "", null).build());
        	String modelName = getPreferences().getString("ModelName", "");
        	String model, version;
        	
	    	// A name passing this check is split at the first lowercase "v". "ABCv12" gives model
	    	// "ABC" and version "v12". "ABC/Xv34" cuts the model at the slash instead, giving
	    	// "ABC" and version "v34".
	    	if(StringUtils.isBlank(modelName) || !modelName.contains("v")) {
	    		Intent intentHelp = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.support-site.example/en/are-you-looking-for-a-solutionno-problem/71"));
	    		startActivity(intentHelp);
	    		// A blank name, or one without a "v", opens the general support page and returns the result of super
	    		// rather than true.
	    		return super.onOptionsItemSelected(item);
	    	} else {
	        	if (modelName.contains("/")) {
	        		model = modelName.substring(0, modelName.indexOf("/"));
	    		} else {
	    			model = modelName.substring(0, modelName.indexOf("v"));
	    		}
	    		
	    		version = modelName.substring(modelName.indexOf("v"));
	    		
	        	// The Handler is bound to the thread that creates it, the UI thread here.
	        	// handleMessage and its startActivity therefore run there when HelpFinderThread
	        	// delivers its result for the model.
	        	Handler helpHandler = new Handler() {
		    		@Override
		    		public void handleMessage(android.os.Message msg) {
		    			// getDisplayLanguage names the default locale's language in that same
		    			// language, such as italiano or Deutsch. The checks below therefore match
		    			// native names and fall back to en for anything else.
		    			String language = Locale.getDefault().getDisplayLanguage();
		    			String id, url;
		    			
	           	 		Log.d(LOG_PREFIX + "detected language: " + language);
	           	 		
	           	 		if(language.equals("italiano")) {
	           	 			language = "it";
	           	 		} else if(language.equals("Deutsch")) {
	           	 			language = "de";
	           	 		} else if(language.contains("espa")) {
	           	 			language = "es";
	           	 		} else if(language.contains("fran")) {
	           	 			language = "fr";
	           	 		} else if(language.contains("Nederlands")) {
		           	 		language = "nl";
	           	 		} else if(language.contains("portugu"))	{
	           	 			language = "pt";
	           	 		} else {
	           	 			language = "en";	
	           	 		}	
	           	 		
	           	 		// When the ID value contains the not-found text, a generic help page opens
	           	 		// regardless of language or version.
	           	 		id = msg.getData().getString("ID");
	           	 		
	           	 		if(id.contains("Product not found")) {
	           	 			url = "http://www.support-site.example/en/help-with-your-product-no-problem/95?t=0";
	           	 		} else {
	           	 			// The version becomes V, then its character after the v, a dash and
	           	 			// the remainder: "v12" becomes "V1-2" and "v345" becomes "V3-45".
	           	 			url = "http://www.support-site.example/" + language 
	           	 		        + "/do-you-need-help-with-your-product-no-problem/97?product=" + id 
	           	 		        + "&version=" + "V" + version.substring(1, 2) + "-" + version.substring(2);
	           	 		}
	           	 		
	    	    		Intent intentHelp = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
	    	    		startActivity(intentHelp);
		    		}
		    	};
		    	
	    		new HelpFinderThread(helpHandler, model).start();
	    	}

            // Returns true at once; the browser opens later, when the handler receives its
            // message.
            return true;
        case R.id.report_an_issue:
            mEasyTracker.send(MapBuilder.createEvent("menu","report_an_issue", "", null).build());
            Intent intentReportIssue = new Intent(this, ReportIssueScreen.class);
            startActivity(intentReportIssue);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Popup clicks reuse the options-menu handling, so both menus trigger the same actions and
        // analytics events.
        return onOptionsItemSelected(item);
    }

    protected void showMenu(View v) {
        // Inflates the same menu resource as onCreateOptionsMenu and registers this activity as
        // the listener, so clicks reach onMenuItemClick.
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu, popup.getMenu());
        popup.show();
    }
    
    protected void showAlertDialog(String dialogTitle, String dialogMessage) {
        Utils.showSimpleDialog(this, dialogTitle, dialogMessage);
    }
    
    protected void showAlertDialogWithExit(String dialogTitle, String dialogMessage) {
        Utils.showSimpleDialog(this, dialogTitle, dialogMessage, new SimpleDialogCallback() {
            @Override
            public void onClosed() {
                // Closing the dialog shuts the whole app through AppHandlingUtility, not just this
                // screen.
                AppHandlingUtility.closeApp(BaseActivity.this);
            }
        });
    }
    
    protected void showAlertDialogWithRestart(String dialogTitle, String dialogMessage) {
        Utils.showSimpleDialog(this, dialogTitle, dialogMessage, new SimpleDialogCallback() {
            @Override
            public void onClosed() {
                // Closing the dialog restarts the app through AppHandlingUtility rather than
                // returning to this screen.
                AppHandlingUtility.restartApp(BaseActivity.this);
            }
        });
    }
    
    protected void showConfirmAlertDialog(String dialogTitle, String dialogMessage, ConfirmDialogCallback dialogCallback) {
        // Always uses the OK/Cancel type; the caller's callback receives whichever button is
        // chosen.
        Utils.showConfirmDialog(this, dialogTitle, dialogMessage, ConfirmDialogType.OK_CANCEL, dialogCallback);
    }
}
