/*
 * Pager adapter for the ten fixed wizard pages, where each SCREEN_ constant is the page's
 * position. getItem builds each page once and caches it in mInstantiatedFragments, except the
 * scanning page, which is rebuilt on every call. instantiateItem overwrites the cache with the
 * fragment the pager actually uses, so getInstantiatedFragment can give other screens the live
 * instance, falling back to getItem.
 */
package com.belroria.ui.wizard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class WizardPageFragmentAdapter extends FragmentPagerAdapter {

	// Static defines indicating which screen is displayed when the array index is equal to the constant.
	public static final int SCREEN_CHECKING_INTERNET_START = 0;
	public static final int SCREEN_INTRO = 1;
	public static final int SCREEN_ADSL_VDSL_SELECTION = 2;
	public static final int SCREEN_VDSL_SETTINGS = 3;
	public static final int SCREEN_AUTO_MANUAL_SELECTION = 4;
	public static final int SCREEN_SCANNING = 5;
	public static final int SCREEN_USERNAME_PASSWORD = 6;
	public static final int SCREEN_COUNTRY_ISP_SELECTION = 7;
	public static final int SCREEN_CHECKING_INTERNET_END = 8;
	public static final int SCREEN_COMPLETED = 9;

	/**
	 * Must equal the number of SCREEN_ constants (0 to 9); getCount reports it, and positions
	 * outside the switch give null.
	 */
	private static final int NUMBER_OF_WIZARD_PAGES = 10;

	// Keep track of the already instantiated fragments
	private Map<Integer, Fragment> mInstantiatedFragments = new HashMap<Integer, Fragment>(NUMBER_OF_WIZARD_PAGES);

	public WizardPageFragmentAdapter(FragmentManager fm) {		
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		
		// Stays null for any position without a case in the switch below.
		Fragment newFragment = null;
			
		switch (position) {
		
		case SCREEN_CHECKING_INTERNET_START: 
			// Lazily created on first request, then reused from the cache on later calls.
			if (mInstantiatedFragments.get(position) == null) {

				newFragment = new WizardCheckingInternetStartScreen();
				mInstantiatedFragments.put(position, newFragment);
			}
			else {
				newFragment = mInstantiatedFragments.get(position);
			}
			break;
		case SCREEN_INTRO: 
			if (mInstantiatedFragments.get(position) == null) {

				newFragment = new WizardIntroScreen();
				mInstantiatedFragments.put(position, newFragment);
			}
			else {
				newFragment = mInstantiatedFragments.get(position);
			}
			break;
		case SCREEN_ADSL_VDSL_SELECTION: 
			if (mInstantiatedFragments.get(position) == null) {
				
				newFragment = new WizardAdslVdslSelectionScreen();
				mInstantiatedFragments.put(position, newFragment);
			}
			else {
				
				newFragment = mInstantiatedFragments.get(position);
			}
			break;
		case SCREEN_VDSL_SETTINGS: 
			if (mInstantiatedFragments.get(position) == null) {
				
				newFragment = new WizardVdslSettingsScreen();
				mInstantiatedFragments.put(position, newFragment);
			}
			else {
				
				newFragment = mInstantiatedFragments.get(position);
			}
			break;
		case SCREEN_AUTO_MANUAL_SELECTION: 
			if (mInstantiatedFragments.get(position) == null) {

				newFragment = new WizardAutoManualSelectionScreen();
				mInstantiatedFragments.put(position, newFragment);
			}
			else {
				newFragment = mInstantiatedFragments.get(position);
			}
			break;
		case SCREEN_SCANNING: 

			// This screen is always created anew
			newFragment = new WizardScanningScreen();
			// Still cached, so getInstantiatedFragment returns the most recent scanning page.
			mInstantiatedFragments.put(position, newFragment);
			
			break;
		case SCREEN_USERNAME_PASSWORD: 
			if (mInstantiatedFragments.get(position) == null) {

				newFragment = new WizardUsernamePasswordScreen();
				mInstantiatedFragments.put(position, newFragment);
			}
			else {
				newFragment = mInstantiatedFragments.get(position);
			}
			break;
		case SCREEN_COUNTRY_ISP_SELECTION: 
			if (mInstantiatedFragments.get(position) == null) {

				newFragment = new WizardCountryIspSelectionScreen();
				mInstantiatedFragments.put(position, newFragment);
			}
			else {
				newFragment = mInstantiatedFragments.get(position);
			}
			break;
		case SCREEN_CHECKING_INTERNET_END: 
			if (mInstantiatedFragments.get(position) == null) {

				newFragment = new WizardCheckingInternetEndScreen();
				mInstantiatedFragments.put(position, newFragment);
			}
			else {
				newFragment = mInstantiatedFragments.get(position);
			}
			break;
		case SCREEN_COMPLETED: 
			if (mInstantiatedFragments.get(position) == null) {

				newFragment = new WizardCompletedScreen();
				mInstantiatedFragments.put(position, newFragment);
			}
			else {
				newFragment = mInstantiatedFragments.get(position);
			}
			break;
		}
		
		return newFragment;
	}

	@Override
	public int getCount() {

		// The number of hard coded wizard pages
		return NUMBER_OF_WIZARD_PAGES;
	}
		
    @Override
    public CharSequence getPageTitle(int position) {
    	
        // Every page returns the same placeholder title.
        return "title";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Record the instance the pager actually uses, including one restored by the fragment manager
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The superclass reuses a fragment the FragmentManager already holds for this position and
        // calls getItem only when none exists. Recording its result keeps the cache on the
        // reattached fragment after state restore.
        mInstantiatedFragments.put(position, fragment);
        return fragment;
    }
    
    public Fragment getInstantiatedFragment(int position) {
    	
    	// On a cache miss this calls getItem, which creates and caches a fragment; that fragment
    	// is not in the pager until instantiateItem runs for its position.
    	return mInstantiatedFragments.get(position) == null ? getItem(position) : mInstantiatedFragments.get(position);
    }
}
