/*
 * Shows a first-install dialog that must be accepted before the app can be used; its message
 * contains two tappable phrases that open the EULA and privacy policy screens. All state lives in
 * the app's default SharedPreferences: a first-install flag, a per-version acceptance key built
 * from versionCode, and the analytics opt-out key owned by PrivacyPolicyScreen. Pressing Continue
 * writes all three in one commit, and pressing Cancel closes the app through AppHandlingUtility.
 * isNewVersion() reports whether the running versionCode has an acceptance key. show() checks only
 * isFirstInstall().
 */
package com.belroria.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belroria.Log;
import com.belroria.utils.AppHandlingUtility;

import belroria.mywifi.R;

/**
 * Wraps one host activity, which supplies resources, the inflater and the preferences that both
 * buttons write.
 */
public class Eula {

    /**
     * Per-version acceptance keys are this prefix plus versionCode, so versionCode 12 gives the
     * key eula_12.
     */
    private static final String EULA_PREFIX = "eula_";
    /**
     * A missing key reads as true in isFirstInstall(); the Continue button stores false.
     */
    private static final String IS_FIRST_INSTALL = "isFirstInstall";

    private Activity mRootActivity;
    
    private static final String LOG_PREFIX = Eula.class.getSimpleName() + " -> ";

    public Eula(Activity rootActivity) {
        mRootActivity = rootActivity;
    }

    /**
     * Package info and the layout are loaded on every call, but the dialog is built and shown only
     * while isFirstInstall() is true; later calls show nothing.
     */
    public void show() {
        PackageInfo versionInfo = getPackageInfo();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mRootActivity);
        String dialogTitle = mRootActivity.getString(R.string.app_name) + " v." + versionInfo.versionName;

        LayoutInflater inflater = mRootActivity.getLayoutInflater();

        View first_install_layout = inflater.inflate(R.layout.view_eula, null);
                                              
        
        if(isFirstInstall()) {
        	
        	// Set first install text and display hyperlinks
        	TextView message_view = (TextView) first_install_layout.findViewById(R.id.message);
        	
        	// Links appear only where the eula_link and privacy_policy_link strings occur verbatim
        	// inside this message.
        	String msg = mRootActivity.getResources().getString(R.string.first_install_1);
        	
			SpannableString ss = new SpannableString(msg);

        	
        	String eula_string = mRootActivity.getResources().getString(R.string.eula_link);
        	String pp_string = mRootActivity.getResources().getString(R.string.privacy_policy_link);
        	
        	// EULA LINK
        	int eula_start = msg.indexOf(eula_string);
        	// The end index is exclusive: if the four-character EULA text starts at index 10, the
        	// span covers characters 10 to 13.
        	int eula_end = eula_start + eula_string.length();
        	
        	String eula_substring = "";
        	
        	// The substring is computed only for the debug log below.
        	if(eula_start != -1 && eula_end != -1) {
        		eula_substring = msg.substring(eula_start, eula_end);
        	}
          	   	       	           	        
        	if(Log.isDebug()) {
	        	Log.d(LOG_PREFIX + "eula "+eula_string);
	        	Log.d(LOG_PREFIX + "eula_substring (stard/end)" + eula_substring + "(" + eula_start + "/" + eula_end+")");        		        	        	
        	}
        	
			// Tapping starts EulaScreen over the current activity; the click does not dismiss the
			// dialog.
			ClickableSpan eula_span = new ClickableSpan() {
				@Override
			        public void onClick(View textView) {
			        	Intent intent = new Intent(mRootActivity, EulaScreen.class);
                        mRootActivity.startActivity(intent);    
			        }
			    };

			// With no match the message stays plain text and this link is left out.
			if(eula_start != -1 && eula_end != -1) {
				ss.setSpan(eula_span, eula_start, eula_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			
			
			// PRIVACY POLICY LINK
        	int pp_start = msg.indexOf(pp_string);
        	// Uses the same exclusive-end arithmetic as the EULA link, applied to the privacy
        	// policy phrase.
        	int pp_end = pp_start + pp_string.length();
        	
        	String pp_substring = "";
        	
        	if(pp_start != -1 && pp_end != -1) {
        		pp_substring = msg.substring(pp_start, pp_end);
        	}
        	        	          	        
        	if(Log.isDebug()) {
	        	Log.d(LOG_PREFIX + "pp "+pp_string);
	        	Log.d(LOG_PREFIX + "pp_substring (stard/end)" + pp_substring + "(" + pp_start + "/" + pp_end+")");        		        	        	
        	}	        	
     	
			ClickableSpan pp_span = new ClickableSpan() {
				@Override
			        public void onClick(View textView) {
			        	Intent intent = new Intent(mRootActivity, PrivacyPolicyScreen.class);
                        mRootActivity.startActivity(intent);    
			        }
			    };

			    if(pp_start != -1 && pp_end != -1) {
			    	ss.setSpan(pp_span, pp_start, pp_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			    	
			    }
			    
			message_view.setText(ss);
			// Without LinkMovementMethod the spans would render, but taps on them would not reach
			// onClick.
			message_view.setMovementMethod(LinkMovementMethod.getInstance());
        	
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mRootActivity)
            .setTitle(dialogTitle)
            .setView(first_install_layout)
            .setPositiveButton(mRootActivity.getResources().getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A single editor collects every write below, so they are saved together
                        // in one commit.
                        SharedPreferences.Editor editor = sp.edit();

                        // analytics stays enabled unless the user already chose otherwise
                        if(!sp.contains(PrivacyPolicyScreen.OPTOUT_KEY)) {
                            // False means not opted out, which is the same default that
                            // PrivacyPolicyScreen stores.
                            editor.putBoolean(PrivacyPolicyScreen.OPTOUT_KEY, false);
                        }

                        editor.putBoolean(IS_FIRST_INSTALL, false);
                        PackageInfo versionInfo = getPackageInfo();

                        // the eulaKey changes every time you increment the version number in
                        // the AndroidManifest.xml
                        String eulaKey = EULA_PREFIX + versionInfo.versionCode;
                        // isNewVersion() checks only that this key exists, not its value.
                        editor.putBoolean(eulaKey, true);
                        // commit() writes synchronously, so isFirstInstall() already returns false
                        // once the dialog closes.
                        editor.commit();
                        dialogInterface.dismiss();
                    }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {  
                    // Declining closes the app, so the app cannot be used until the terms are
                    // accepted.
                    AppHandlingUtility.closeApp(mRootActivity);
                }  
            });
        	
        	
			AlertDialog dialog = alertDialogBuilder.create();
            // With both flags off, Back and outside taps cannot dismiss the dialog; only the two
            // buttons close it.
            dialog.setCanceledOnTouchOutside(false);  
            dialog.setCancelable(false);
            dialog.show();		
        }    
    }

    /**
     * Returns null after logging if the app's own package cannot be found; callers use only
     * versionName and versionCode from the result.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = mRootActivity.getPackageManager().getPackageInfo(mRootActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
        }
        return pi;
    }

    /**
     * True when no acceptance key exists for the running versionCode, for example after an upgrade
     * from 12 to 13 where only eula_12 is stored.
     */
    public boolean isNewVersion() {
        PackageInfo versionInfo = getPackageInfo();

        // the eulaKey changes every time you increment the version number in
        // the AndroidManifest.xml
        String eulaKey = EULA_PREFIX + versionInfo.versionCode;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mRootActivity);

        return !sp.contains(eulaKey);
    }
    
    /**
     * Defaults to true, so a fresh install or cleared app data counts as a first install.
     */
    public boolean isFirstInstall() {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mRootActivity);
        boolean isFirstInstall = sp.getBoolean(IS_FIRST_INSTALL, true);
        return isFirstInstall;
    }
    
    
}
