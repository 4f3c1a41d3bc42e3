/*
 * Shows the reporter's intro text with its helpdesk phrase turned into a tappable span, plus a
 * button that moves the pager to the report form. Tapping the span reveals a loading row and reads
 * the saved model name. Without a usable name it opens a generic help page at once. Otherwise it
 * splits the name into model and version, logs an analytics event and starts a HelpFinderThread.
 * That thread's reply goes to a Handler, which picks a language code and builds the product help
 * address.
 */
package com.belroria.ui.issue_reporter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.utils.FontUtils;
import com.belroria.utils.HelpFinderThread;

import java.util.Locale;

import belroria.mywifi.R;

public class IssueReporterPage_0_Intro extends Fragment{
	
	private static final String TAG = "IssueReporterPage_0 -->";
    private View mMyFragmentView;
    private TextView mIssueReporterIntro;
    private TableRow mIssueReporterLoadingHelpRow;
    private Button mButtonContinueReport;
    private EasyTracker mEasyTracker;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Fetched once per fragment instance and reused by the click handler below.
    	mEasyTracker = EasyTracker.getInstance(getActivity());
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// A link tap makes the row visible just before the browser opens, so coming back to this
    	// page resets it; this relies on onCreateView having assigned the field.
    	mIssueReporterLoadingHelpRow.setVisibility(View.GONE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMyFragmentView = inflater.inflate(R.layout.fragment_issue_reporter_screen_0_intro, container, false);

        mIssueReporterLoadingHelpRow = (TableRow) mMyFragmentView.findViewById(R.id.issue_reporter_loading_help);
        mIssueReporterIntro = (TextView) mMyFragmentView.findViewById(R.id.issue_reporter_intro);
        
        final String msg = getResources().getString(R.string.report_issue_popup_text);
        SpannableString ss = new SpannableString(msg);
                
        // enable clicking on the helpdesk link.
        String link_string = "www.vendor.example/helpdesk";
        // indexOf gives -1 when the resource text lacks the phrase, for example in a translation
        // that words it differently; the span is then not attached and the text shows unlinked.
        int link_start = msg.indexOf(link_string);
        int link_end = link_start + link_string.length();
        // Only used for the log line below.
        String link_substring = "";
        if ((link_start != -1) && (link_end != -1)) {
        	link_substring = msg.substring(link_start, link_end);
        }
        
        Log.e(TAG,"link "+link_string);
        Log.e(TAG,"link_substring (stard/end)"+link_substring+"("+link_start+"/"+link_end+")");
        
        ClickableSpan link_span  = new ClickableSpan () {
			
			@Override
			public void onClick(View textView) {
				mIssueReporterLoadingHelpRow.setVisibility(View.VISIBLE);
				// The empty default makes a missing preference behave like a name without a
				// version.
				String modelName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("ModelName", "");
                String model = "";
                // With no stored model name, or one without a "v", the generic help page opens at
                // once and no lookup thread runs.
                if(modelName.equalsIgnoreCase("") || !modelName.contains("v")){
                	Intent viewIntent2 = new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example/en/are-you-looking-for-a-solutionno-problem/71"));
	             	startActivity(viewIntent2);
                } else {
                	
                	// Model is the text before the first "/" when there is one, otherwise before
                	// the first "v"; for "XY100v210" the model is "XY100" and the version "v210",
                	// logged as "v-210".
                	if(modelName.contains("/")) {
                		model = modelName.substring(0,modelName.indexOf("/"));
                	} else {
                		model = modelName.substring(0,modelName.indexOf("v"));
                	}
                	
                	String version = modelName.substring(modelName.indexOf("v"));
                	
                	Log.i(TAG,modelName+"-> "+model+" & "+version.substring(0,1)+"-"+version.substring(1));

                	// define handler
        			Handler helpHandler = new Handler() {
        				
        				@Override
        				public void handleMessage(Message msg) {
        					
        					Log.i(TAG,"inside HelpHandler");
        					
        					//platform language
        					String language = Locale.getDefault().getDisplayLanguage();
        					Log.i(TAG,"detected language: "+language);
        					if (language.equals("italiano")) {
        						language = "it";
        					} else if (language.equals("Deutsch")) {
        						language = "de";
        					} else if (language.contains("espa")) {
        						language = "es";
        					} else if (language.contains("fran")) {
        						language = "fr";
        					} else if (language.contains("Nederlands")) {
        						language = "nl";
        					} else if (language.contains("portugu")) {
        						language = "pt";
        					} else {
        						language = "en";
        					}

        					// model ID
        					String id = msg.getData().getString("ID");
        					
							String url;
							
        					// The lookup reply carries "ID"; text containing "Product not found"
        					// selects the generic product help page, with no language or version.
        					if (id.contains("Product not found")) {
        								url = "http://www.vendor.example/en/help-with-your-product-no-problem/95?t=0";
        							} else {
        								// A version of "v210" becomes "V2-10": its second
        								// character, a dash, then the rest.
        								url = "http://www.vendor.example/"+language+
        										"/do-you-need-help-with-your-product-no-problem/97?product="+id+
        										"&version=V"+version.substring(1, 2)+"-"+version.substring(2);	
        							}

        					Intent viewIntent2 = new Intent("android.intent.action.VIEW", Uri.parse(url));
        					// The lookup may finish after the fragment has left its activity, and
        					// starting an intent from a detached fragment would throw, so the
        					// result is dropped then.
        					if (getActivity() != null) {
        						startActivity(viewIntent2);
        					}
        				}
        			};
                	
                	// The event is sent before the lookup starts, whatever its outcome.
                	mEasyTracker.send(MapBuilder.createEvent("help", "model: "+model, "", null).build());
                	
                	HelpFinderThread ht = new HelpFinderThread(helpHandler, model);
                	ht.start();
                }
			}
		};
		    
        if ((link_start != -1) && (link_end != -1)) {
        	ss.setSpan(link_span, link_start, link_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mIssueReporterIntro.setText(ss);
        mIssueReporterIntro.setMovementMethod(LinkMovementMethod.getInstance());

        mButtonContinueReport = (Button) mMyFragmentView.findViewById(R.id.button_continue_report);
        // The host must be a ReportIssueScreen; the button scrolls smoothly to position 1, the
        // report form.
        mButtonContinueReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ReportIssueScreen)getActivity()).getViewPager().setCurrentItem(1, true);
			}
		});

        FontUtils.setRobotoFont(getActivity(), mMyFragmentView);
        
        return mMyFragmentView;
    }
}
