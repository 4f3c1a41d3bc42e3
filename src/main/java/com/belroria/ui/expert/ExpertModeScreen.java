package com.belroria.ui.expert;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.ui.FirmwareUpgradeScreen;
import com.belroria.ui.common.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import belroria.mywifi.R;

/**
 * Expert mode activity. Action bar tabs and ViewPager pages are kept in step, one page per TABS
 * entry.
 */
public class ExpertModeScreen extends BaseFragmentActivity implements
		ActionBar.TabListener {

	private static final String TAB_NAME_STATUS = "Status";
	private static final String TAB_NAME_LAN = "Lan";
	private static final String TAB_NAME_WAN = "Wan";
	private static final String TAB_NAME_WIFI = "Wi-Fi";
	private static final String TAB_NAME_TOOLS = "Tools";
	private static final String TAB_NAME_FIREWALL = "Firewall";

	private ViewPager mViewPager;
	/**
	 * Array order defines tab positions and must match the getItem cases: LAN is 1, Firewall is 5.
	 * The names are also tab texts and analytics screen names.
	 */
	private static final String TABS[] = { TAB_NAME_STATUS, TAB_NAME_LAN,
			TAB_NAME_WAN, TAB_NAME_WIFI, TAB_NAME_TOOLS, TAB_NAME_FIREWALL };
	/**
	 * Pages that the tab and back handlers call into (LAN, tools, firewall), filled by getItem
	 * and instantiateItem.
	 */
	private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			// Specify that we will be displaying tabs in the action bar.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}

		setContentView(R.layout.activity_expert_mode_screen);

		// Create the adapter that will return a fragment for each of the
		// sections of the app.
		AppSectionsPagerAdapter mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager, attaching the adapter and setting up a listener
		// for when the
		// user swipes between sections.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// Swiping selects the matching tab. Selecting a tab calls setCurrentItem, so both paths
		// converge on the same position.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between pages, select the
						// corresponding tab.
						if (actionBar != null) {
							actionBar.setSelectedNavigationItem(position);
						}

					}
				});

		// For each of the sections in the app, add a tab to the action bar.

		if (actionBar != null) {
			for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
				// Create a tab with text corresponding to the page title
				// defined by the adapter. Also
				// specify this Activity object, which implements the
				// TabListener interface, as the
				// listener for when this tab is selected.
				actionBar.addTab(actionBar.newTab()
						.setText(mAppSectionsPagerAdapter.getPageTitle(i))
						.setTabListener(this));
			}
		}

		// When this preference is set, the firmware upgrade screen opens on top.
		if (getSharedPreferences("autoFWupgradeSP", MODE_MULTI_PROCESS).getBoolean("RedirectToUpdate", false)) {

			startActivity(new Intent(this, FirmwareUpgradeScreen.class));

		}

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
		ActionBar actionBar = getActionBar();
		String actionBarTabName = "";
		if (actionBar != null) {
			if (actionBar.getSelectedTab() != null)
				actionBarTabName = actionBar.getSelectedTab().getText()
						.toString();
		}
		// setCurrentItem runs first, so getCurrentItem below returns the selected tab's page.
		if (TAB_NAME_FIREWALL.equalsIgnoreCase(actionBarTabName)) {

			int currentPage = mViewPager.getCurrentItem();
			AppSectionsPagerAdapter adapter = (AppSectionsPagerAdapter) mViewPager
					.getAdapter();

			// The cast holds only while position 5 maps to ExpertFirewallSelectionScreen in
			// getItem.
			ExpertFirewallSelectionScreen fragment = (ExpertFirewallSelectionScreen) adapter
					.getFragment(currentPage); // Get the fragment for the
												// Firewall Tab

			fragment.showList();

		} else if (TAB_NAME_LAN.equalsIgnoreCase(actionBarTabName)) {

			int currentPage = mViewPager.getCurrentItem();
			AppSectionsPagerAdapter adapter = (AppSectionsPagerAdapter) mViewPager
					.getAdapter();

			ExpertLanScreen fragment = (ExpertLanScreen) adapter
					.getFragment(currentPage); // Get the fragment for the
												// Lan Tab

			fragment.moveScrollBar();

		}

		// For example, position 5 sends the screen name "com.belroria.ui.expert.Firewall".
		mEasyTracker.set("&cd", "com.belroria.ui.expert." + TABS[tab.getPosition()]); // Send the tracking name
																		// which includes also the package
																		// name
		mEasyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {

			Fragment fragment = null;
			switch (i) {
			case 0:
				fragment = new ExpertStatusScreen();
				break;
			case 1:

				// Each call stores the new instance, replacing any earlier entry for this
				// position.
				mPageReferenceMap.put(i, new ExpertLanScreen());
				fragment = mPageReferenceMap.get(i);

				break;
			case 2:

				fragment = new ExpertWanScreen();
				break;
			case 3:
				// Fragment is for Wi-Fi page
				fragment = new ExpertWiFiSelectionScreen();
				break;
			case 4:

				mPageReferenceMap.put(i, new ExpertToolsSelectionScreen());
				fragment = mPageReferenceMap.get(i);
				break;
			case 5:

				mPageReferenceMap.put(i, new ExpertFirewallSelectionScreen());
				fragment = mPageReferenceMap.get(i);
				break;
			default:
				fragment = new ExpertStatusScreen();
				break;
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 1 || position == 4 || position == 5)
				mPageReferenceMap.put(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			// Return 6 pages
			return TABS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TABS[position];
		}

		// Get the reference for the current fragment
		public Fragment getFragment(int key) {
			// Positions 0, 2 and 3 are never stored, so for them this builds a new fragment
			// through getItem that the pager does not show.
			Fragment fragment = mPageReferenceMap.get(key);

			if (fragment == null)
				fragment = getItem(key);

			return fragment;
		}
	}

	@Override
	public void onBackPressed() {
				
		ActionBar actionBar = getActionBar();
		String actionBarTabName = "";
		if (actionBar != null) {
			if (actionBar.getSelectedTab() != null)
				actionBarTabName = actionBar.getSelectedTab().getText()
						.toString();
		}

		// On the firewall tab, Back leaves normally when no table_acl view is present. Otherwise
		// it returns to the list.
		if (TAB_NAME_FIREWALL.equalsIgnoreCase(actionBarTabName)) {

			int currentPage = mViewPager.getCurrentItem();
			AppSectionsPagerAdapter adapter = (AppSectionsPagerAdapter) mViewPager
					.getAdapter();

			ExpertFirewallSelectionScreen fragment = (ExpertFirewallSelectionScreen) adapter
					.getFragment(currentPage); // Get the fragment for the
												// Firewall Tab
			
			
			if(fragment.getView().findViewById(R.id.table_acl)== null){
				super.onBackPressed();
				}
			else
				fragment.showList();

		} else {
			super.onBackPressed();
		}

	}

}
