/*
 * Collects the user's problem text and email address, checks them in a fixed order, and on success
 * builds a support Mail and passes it to the host activity through EmailerInterface. Each failed
 * check shows one reused Toast and turns that field's title red with a red border, using a
 * greyhound variant when the stored model name calls for it. It also resets the other field to
 * default styling, so only one field is flagged at a time. Device, app, network and time details
 * from AppHandlingUtility are appended below the user's text.
 */
package com.belroria.ui.issue_reporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.utils.AppHandlingUtility;
import com.belroria.utils.FontUtils;
import com.belroria.utils.Mail;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

public class IssueReporterPage_1_Send extends Fragment{

	private static final String TAG = "IssueReporterPage_1 -->";
    private View myFragmentView;
    private IssueReporterPage_1_Send refToThis;
    private Button button_continue_report;
    private EditText emailBody;
    private EditText clientAddress;
    private SharedPreferences mSharedPreferences;
    /**
     * One Toast is kept and reused, so repeated messages replace its text instead of queuing
     * separate toasts.
     */
    private Toast toast;
    private Resources mResources;
    private TextView email_title;
    private TextView report_title;
    private FrameLayout report_frame;
    private FrameLayout email_frame;
    private EasyTracker mEasyTracker;
    private Button send_report;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mResources = getResources();
    	mEasyTracker = EasyTracker.getInstance(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.fragment_issue_reporter_screen_1_send, container, false);
        refToThis = this;

        // Default preferences supply the ModelName that picks the border style and the data for
        // the network info in the body.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // When the view is rebuilt, an earlier Toast that is still showing is cancelled and the
        // same object is kept for reuse.
        if(toast != null){
		    toast.cancel();
	    } else {
	    	toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
	    }
        
        // All following elements are used throughout this fragment
        send_report = (Button) myFragmentView.findViewById(R.id.send_report);
        clientAddress = (EditText) myFragmentView.findViewById(R.id.address);
        emailBody = (EditText) myFragmentView.findViewById(R.id.body);
        report_title = (TextView) myFragmentView.findViewById(R.id.report_title);
        email_title = (TextView) myFragmentView.findViewById(R.id.email_title);
        report_frame =(FrameLayout) myFragmentView.findViewById(R.id.body_frame);
        email_frame =(FrameLayout) myFragmentView.findViewById(R.id.email_frame);
        
        // Send report
        send_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	// Sent on every tap, before validation, so failed attempts are counted too.
            	mEasyTracker.send(MapBuilder.createEvent("reporting issue", "sending report", "", null).build());
            	
            	Utils.pause();

            	// if grayhound, change the red border, otherwise, defaults
            	boolean isGreyhound = Utils.isGreyhound(mSharedPreferences.getString("ModelName", ""));

                // highlight the appropriate mandatory field, before any other checkings/validations.
            	if (emailBody.getEditableText().toString().trim().equals("")){
            		
            		// body mandatory
        			email_title.setTextColor(mResources.getColor(R.color.black));
                 	// The other field is reset first, so an address flagged on an earlier tap goes
                 	// back to normal.
                 	email_frame.setBackground(mResources.getDrawable(R.drawable.default_panel_border));

                 	showToast(mResources.getString(R.string.toast_mandatory_report));
                 	report_title.setTextColor(mResources.getColor(R.color.red));
                 	report_frame.setBackground(mResources.getDrawable(isGreyhound ? R.drawable.greyhound_panel_border_red : R.drawable.default_panel_border_red));
                 	// Focus moves to the offending field so the user can type straight away.
                 	emailBody.requestFocus();

            	} else if (clientAddress.getEditableText().toString().trim().equals("")) {
            		
                	// address mandatory
        			report_title.setTextColor(mResources.getColor(R.color.black));
                 	report_frame.setBackground(mResources.getDrawable(R.drawable.default_panel_border));

                 	showToast(mResources.getString(R.string.toast_mandatory_email));
                 	email_title.setTextColor(mResources.getColor(R.color.red));
                 	email_frame.setBackground(mResources.getDrawable(isGreyhound ? R.drawable.greyhound_panel_border_red : R.drawable.default_panel_border_red));
                 	clientAddress.requestFocus();
            		
            	} else if (!Patterns.EMAIL_ADDRESS.matcher(clientAddress.getEditableText().toString().trim()).matches()) { 
                	// valid email?
        			report_title.setTextColor(mResources.getColor(R.color.black));
                 	report_frame.setBackground(mResources.getDrawable(R.drawable.default_panel_border));
    			
            		showToast(mResources.getString(R.string.toast_invalid_email));
                 	email_title.setTextColor(mResources.getColor(R.color.red));
                 	email_frame.setBackground(mResources.getDrawable(isGreyhound ? R.drawable.greyhound_panel_border_red : R.drawable.default_panel_border_red));
                 	clientAddress.requestFocus();

            	// all fine, lets send the email now
            	} else {
            		
            		// Hides the soft keyboard using the window token of the currently focused
            		// view.
            		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            		
            		// deactivate the button.
            		send_report.setClickable(false);
            		
            	    // change the background of both fields back to default
                 	report_title.setTextColor(mResources.getColor(R.color.black));
                 	report_frame.setBackground(mResources.getDrawable(R.drawable.default_panel_border));
                 	email_title.setTextColor(mResources.getColor(R.color.black));
                 	email_frame.setBackground(mResources.getDrawable(R.drawable.default_panel_border));
                 	
                 	// generate the mail (final one)
                     String MAIL_DESTINATION[] = {"support@vendor.example"};
                     // The destination is fixed; the user's address appears only as sender, in the
                     // subject and at the end of the body.
                     Mail m = new Mail();

                     m.setTo(MAIL_DESTINATION);
                     // Sender and subject use the untrimmed address text, while validation used
                     // the trimmed one.
                     m.setFrom(clientAddress.getEditableText().toString());
                     String mailSubjectTAG = "MyWiFi Issue Report from: "+clientAddress.getEditableText().toString();
                     m.setSubject(mailSubjectTAG);

                     // The body has the trimmed user text between BEGIN and END markers, then app,
                     // handset, network-device and time info, each followed by a newline, and the
                     // address last.
                     m.setBody("=========== BEGIN USER REPORT ===============\n\n" +
                     
                     		emailBody.getEditableText().toString().trim() +
                     		"\n\n"+
                     		"============= END USER REPORT ===============\n\n\n" +               		
                     		
          			        AppHandlingUtility.getAppInfo(getActivity())+"\n"+
        			
                               AppHandlingUtility.getHandsetInfo()+"\n"+
                               AppHandlingUtility.getNetworkDeviceInfo(mSharedPreferences)+"\n"+
                               AppHandlingUtility.getTimeInfo()+"\n"+
                               clientAddress.getEditableText().toString()
                               );
                      
                     // hand the mail to the activity for sending
                     ((EmailerInterface)getActivity()).sendEmail(m);
            	}
            }
        });
        
        FontUtils.setRobotoFont(getActivity(), (ViewGroup)myFragmentView);
        
        return myFragmentView;
    }

	/**
	 * Posts to the UI thread so it can be called from any thread; the shared Toast must already
	 * exist, which onCreateView ensures.
	 */
	protected void showToast(final String text) {
		
		getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				toast.setText(text);
				toast.show();				
			}
		});		
		
	}
}
