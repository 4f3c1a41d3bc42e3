/*
 * Confirmation page shown after a successful send; its only action closes the reporter.
 */
package com.belroria.ui.issue_reporter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belroria.utils.FontUtils;

import belroria.mywifi.R;

public class IssueReporterPage_3_Sent extends Fragment{

	private static final String TAG = "IssueReporterPage_0 -->";
	private View myFragmentView;
	private Button back_to_the_app;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		myFragmentView = inflater.inflate(R.layout.fragment_issue_reporter_screen_3_sent, container, false);
		
		back_to_the_app = (Button) myFragmentView.findViewById(R.id.back_to_the_app);
		// finish() ends the whole host activity, not just this page, so the user returns to
		// whatever screen opened the reporter.
		back_to_the_app.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// go back to previous screen
				getActivity().finish();
			}
		});
		
		FontUtils.setRobotoFont(getActivity(), myFragmentView);
		
		return myFragmentView;		
	}
	
}
