/*
 * Runs the setup wizard as a ViewPager whose pages come from WizardPageFragmentAdapter, with a
 * circle indicator bound to the same pager. Pages report results through the listener callbacks
 * this activity implements. For each result, the activity looks up the target fragment the adapter
 * has already created, hands it the data, and then scrolls the pager to that page. Pressing back
 * and tapping the logo both ask for confirmation before the wizard finishes. The action bar is
 * hidden and a custom header is used instead.
 */
package com.belroria.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belroria.ui.common.BaseFragmentActivity;
import com.belroria.ui.common.CirclePageIndicator;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.ui.model.IspConfig;
import com.belroria.ui.wizard.OnConfigurationSubmittedListener;
import com.belroria.ui.wizard.WizardCheckingInternetEndScreen;
import com.belroria.ui.wizard.WizardCountryIspSelectionScreen;
import com.belroria.ui.wizard.WizardPageFragmentAdapter;
import com.belroria.ui.wizard.WizardScanningScreen;
import com.belroria.ui.wizard.WizardUsernamePasswordScreen;
import com.belroria.utils.ConfirmDialogCallback;
import com.belroria.utils.ConfirmDialogType;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

/**
 * The implemented listener interfaces are the entry points through which wizard pages move the
 * flow forward, so page fragments never change the pager themselves.
 */
public class WizardScreen extends BaseFragmentActivity implements OnConfigurationSubmittedListener, WizardScanningScreen.OnAutoScanFailedListener, ScreenTitleAwareScreen {

	/**
	 * Assigned in onCreate and used by every navigation method, so none of those methods may run
	 * before onCreate has finished.
	 */
	private ViewPager mPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup_wizard_screen);

		TextView header = (TextView) findViewById(R.id.header);
		updateTitle(header);
				
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.hide();
		}

		View logoGoToHome = findViewById(R.id.logo_go_to_home);
		logoGoToHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitWizardDialog();
			}
		});

		ImageButton menuButton = (ImageButton) findViewById(R.id.my_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});
		
		//end navigation buttons

		// Instantiate the wizard page fragment adapter
		WizardPageFragmentAdapter wizardPageFragmentAdapter = new WizardPageFragmentAdapter(getSupportFragmentManager());

		// get Viewpager from xml
		mPager = (ViewPager) findViewById(R.id.pager_wizard);
		// apply the fragment adapter
		mPager.setAdapter(wizardPageFragmentAdapter);
		
		// Bind the page indicator to the pager
		CirclePageIndicator wizardIndicator = (CirclePageIndicator) findViewById(R.id.indicator_wizard);
		// Binding the indicator to the pager makes its dots follow the current page; the page
		// change listener is attached to the indicator rather than the pager.
		wizardIndicator.setViewPager(mPager);
		wizardIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The title text is set in onPostCreate, after the layout and header exist.
		updateScreenTitle(getString(R.string.setup_wizard));
	}
	
	/**
	 * Exposes the pager so that other code can move between wizard pages.
	 */
	public ViewPager getViewPager() {
		return mPager;
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the wizard directly; it goes through the same confirmation as the
		// logo.
		showExitWizardDialog();
	}

	@Override
	public void onConfigurationSubmitted(String country, IspConfig ispConfig) {
		// The cast relies on the adapter holding an already created
		// WizardCheckingInternetEndScreen at SCREEN_CHECKING_INTERNET_END; the configuration is
		// saved before scrolling so the page has it when it appears.
		WizardCheckingInternetEndScreen fragment = (WizardCheckingInternetEndScreen) ((WizardPageFragmentAdapter) mPager
				.getAdapter()).getInstantiatedFragment(WizardPageFragmentAdapter.SCREEN_CHECKING_INTERNET_END);
		fragment.saveConfiguration(country, ispConfig);
		mPager.setCurrentItem(WizardPageFragmentAdapter.SCREEN_CHECKING_INTERNET_END, true);
	}

	@Override
	public void onConfigurationSubmitted(String country, IspConfig ispConfig, String username, String password) {
		WizardCheckingInternetEndScreen fragment = (WizardCheckingInternetEndScreen) ((WizardPageFragmentAdapter) mPager
				.getAdapter()).getInstantiatedFragment(WizardPageFragmentAdapter.SCREEN_CHECKING_INTERNET_END);
		fragment.saveConfiguration(country, ispConfig, username, password);
		// The second argument asks for a smooth, animated scroll to the page.
		mPager.setCurrentItem(WizardPageFragmentAdapter.SCREEN_CHECKING_INTERNET_END, true);
	}
	
	@Override
	public void onAutoScanSucceded_AuthRequired(String VPI, String VCI, String Encap) {
		// When the scan found parameters but the line needs credentials, those parameters are
		// carried to the username and password page.
		showWizardUsernamePasswordScreen(VPI, VCI, Encap);
	}
	
	@Override
	public void onAutoScanSucceded_NoAuthRequired(String VPI, String VCI, String Encap) {
		// No credentials are needed, so the username page is skipped: an ADSL config is built from
		// the scanned values with an empty country and name, and the flow jumps straight to the
		// checking page.
		onConfigurationSubmitted("", IspConfig.createAdsl("", VPI, VCI, Encap));
	}
	
	@Override
	public void onAutoScanFailed() {
		WizardCountryIspSelectionScreen fragment = (WizardCountryIspSelectionScreen) ((WizardPageFragmentAdapter) mPager
				.getAdapter()).getInstantiatedFragment(WizardPageFragmentAdapter.SCREEN_COUNTRY_ISP_SELECTION);
		// The failure table is turned on before the pager moves, so the country page already shows
		// it when it comes into view.
		fragment.showAutoFailedTable();
		mPager.setCurrentItem(WizardPageFragmentAdapter.SCREEN_COUNTRY_ISP_SELECTION, true);
	}
	
	private void showAutoManualSelectionScreen() {
		mPager.setCurrentItem(WizardPageFragmentAdapter.SCREEN_AUTO_MANUAL_SELECTION, true);
	}
	
	private void showCountryIspSelectionScreen() {
		mPager.setCurrentItem(WizardPageFragmentAdapter.SCREEN_COUNTRY_ISP_SELECTION, true);
	}

	private void showWizardUsernamePasswordScreen() {
		// Null parameters mean nothing was found by a scan, as on a manual path.
		showWizardUsernamePasswordScreen(null, null, null);
	}
	
	private void showWizardUsernamePasswordScreen(String VPI, String VCI, String Encap) {
		WizardUsernamePasswordScreen fragment = (WizardUsernamePasswordScreen) ((WizardPageFragmentAdapter) mPager
				.getAdapter()).getInstantiatedFragment(WizardPageFragmentAdapter.SCREEN_USERNAME_PASSWORD);
		// The found values are stored on the fragment first, so the page can use them once it is
		// shown.
		fragment.saveFoundConfig(VPI, VCI, Encap);
		mPager.setCurrentItem(WizardPageFragmentAdapter.SCREEN_USERNAME_PASSWORD, true);
	}
	
	private void showExitWizardDialog() {
		// Only onOk finishes the activity; cancelling or closing the dialog leaves the wizard on
		// its current page.
		Utils.showConfirmDialog(this, getResources().getString(R.string.exit_wizard), "",
				ConfirmDialogType.YES_NO, new ConfirmDialogCallback() {

					@Override
					public void onOk() {
						finish();
					}

					@Override
					public void onCancel() {
					}
					
					@Override
					public void onClosed() {
					}
				});
	}

	@Override
	public int getScreenTitleImageResId() {
		// Image and background colour used by the shared screen title.
		return R.drawable.button_setup;
	}

	@Override
	public int getScreenTitleImageBackgroundColorResIdDefault() {
		return R.color.fw;
	}
}
