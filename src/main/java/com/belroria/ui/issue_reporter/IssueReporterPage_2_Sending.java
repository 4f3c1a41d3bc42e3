/*
 * Runs an animated progress bar while a report is sent, then moves the pager to the sent or
 * not-sent page. Becoming visible starts a ProgressThread that posts running totals to
 * progress_barHandler. The MailThread started by sendEmail replies to sendMailHandler, which sets
 * sent and accelerate. Reaching MAX marks the thread DONE and chooses page 3 or page 4 from sent.
 */
package com.belroria.ui.issue_reporter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belroria.ui.common.ProgressThread;
import com.belroria.utils.FontUtils;
import com.belroria.utils.Mail;
import com.belroria.utils.MailThread;

import belroria.mywifi.R;

public class IssueReporterPage_2_Sending extends Fragment {

	private static final String TAG = "IssueReporterPage_2_Sending -->";

	/**
	 * Bar maximum, and the total that ends the animation.
	 */
	private static int MAX = 200;
	protected boolean accelerate;
	private View myFragmentView;
	private ProgressThread progressThread;
	private Handler progress_barHandler;
	private Handler sendMailHandler;
	private ProgressBar progress_bar;
	protected boolean sent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.fragment_issue_reporter_screen_2_sending, container, false);

		// Reset for each view, so a new send starts unaccelerated and unsent.
		accelerate = false;
		sent = false;
		
		// Initialization: Progressbar
				progress_bar = (ProgressBar) myFragmentView.findViewById(R.id.ProgressBarSendingEmail);
				progress_bar.setProgress(0);
				progress_bar.setMax(MAX);
				
		initializeProgressBarHandler();
		
		initializeMailSenderHandler();

		FontUtils.setRobotoFont(getActivity(), myFragmentView);
		
		return myFragmentView;
	}
	
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	if (isVisibleToUser) {
    		if (progress_bar != null) {
    			progress_bar.setProgress(0);
    		}
    		// A new thread starts each time the page becomes visible; hiding the page marks the
    		// current one DONE.
    		progressThread = new ProgressThread(progress_barHandler);
    		progressThread.start();
    	} else {
    		if (progress_bar != null) {
    			progress_bar.setProgress(0);
    		}

    		if (progressThread != null) {
    			progressThread.setState(ProgressThread.DONE);
    		}
    	}
    }
	
	private void initializeMailSenderHandler() {
		
		sendMailHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {					
				
				String result = msg.getData().getString("MailThreadResult");
				Log.i(TAG, "sendMailHandler RECEIVED "+result);
				
				if ((result != null) && (result.length() != 0)) {
					// Only this text, ignoring case, counts as success; any other text, null or
					// empty means failure, and every reply sets accelerate.
					if (result.equalsIgnoreCase("Email was sent successfully.")) {
						// give energy to the bar (start quickly to finish up).
						sent = true;
						accelerate = true;
					} else {
						sent = false;
						accelerate = true;
					}
				} else {
					sent = false;
					accelerate = true;
				}
			}
		};
	}
    
	private void initializeProgressBarHandler() {

		try {
			
			// Built once and kept across view recreation; it reads the progress_bar field when
			// each message arrives, so it always updates the newest bar.
			if(progress_barHandler == null) {
				progress_barHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						final int total = msg.getData().getInt("total");
						
						progress_bar.setProgress(total);
						
						// With accelerate set, a total of 30 is written back as 40 (30 + 30 / 3);
						// totals of 6 or less are left alone.
						if (accelerate && total > 6)
							progressThread.total = total + total / 3;

						// On success the pager scrolls smoothly to page 3; on failure it jumps to
						// page 4 without animation.
						if(total >= MAX) {
							progressThread.total = 0;
							progress_bar.setProgress(MAX);
							progressThread.setState(ProgressThread.DONE);
							
							ReportIssueScreen reportIssueScreen = (ReportIssueScreen)getActivity();
							// The activity may be gone by the time the bar finishes, and
							// navigation is skipped then.
							if(reportIssueScreen != null) {
								ViewPager viewPager = reportIssueScreen.getViewPager();
								if (viewPager != null) {
									if(sent) {
										viewPager.setCurrentItem(3, true);
									} else {
										viewPager.setCurrentItem(4, false);
									}
								}
							}
						}
					}
				};
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception captured initializeProgressBarHandler");
			e.printStackTrace();
		}
	}

	/**
	 * The mail goes out on a new MailThread, and its result is reported back through
	 * sendMailHandler.
	 */
	public void sendEmail(Mail mail) {
		MailThread mailThread = new MailThread(mail, sendMailHandler, getResources());
		mailThread.start();

	}

}
