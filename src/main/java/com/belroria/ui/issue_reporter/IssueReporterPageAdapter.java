/*
 * Supplies the five issue-reporter pages to a ViewPager and keeps one fragment per position in a
 * map, so the pages can be reached through the same instances the pager shows. getItem creates a
 * page only when the map has none for that index. instantiateItem then overwrites the entry with
 * the fragment the pager really attached. getInstantiatedFragment reads that map and falls back to
 * getItem.
 */
package com.belroria.ui.issue_reporter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;

class IssueReporterPageAdapter extends FragmentPagerAdapter {
	
	private static final String TAG = "IssueReporterPageAdapter -->";
	
    /**
     * Position-to-fragment cache shared by getItem, instantiateItem and getInstantiatedFragment.
     */
    private HashMap <Integer, Fragment> intantiatedFragments = new HashMap <Integer, Fragment> (8);

    public IssueReporterPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
    	
    	Fragment newFragment = null;
    	
    	Log.i(TAG,"index = "+i);

        // Index 0 is the intro, 1 the form, 2 sending, 3 sent and 4 not sent; any other index
        // matches no case and returns null.
        switch (i) {
        case 0:

        	if (intantiatedFragments.get(i) == null) {
        		newFragment = new IssueReporterPage_0_Intro();
        		intantiatedFragments.put(i, newFragment);
        	} else {
        		newFragment = intantiatedFragments.get(i);
        	}
            break;

        case 1:
        	
        	if (intantiatedFragments.get(i) == null) {
        		newFragment = new IssueReporterPage_1_Send();
        		intantiatedFragments.put(i, newFragment);
        	} else {
        		newFragment = intantiatedFragments.get(i);
        	}
            break;
            
    	case 2:
    		
        	if (intantiatedFragments.get(i) == null) {
        		newFragment = new IssueReporterPage_2_Sending();
        		intantiatedFragments.put(i, newFragment);
        	} else {
        		newFragment = intantiatedFragments.get(i);
        	}
    		break;
    	
    	case 3:
    		
        	if (intantiatedFragments.get(i) == null) {
        		newFragment = new IssueReporterPage_3_Sent();
        		intantiatedFragments.put(i, newFragment);
        	} else {
        		newFragment = intantiatedFragments.get(i);
        	}
    		break;
    		
    	case 4:
    		
        	if (intantiatedFragments.get(i) == null) {
        		newFragment = new IssueReporterPage_4_NotSent();
        		intantiatedFragments.put(i, newFragment);
        	} else {
        		newFragment = intantiatedFragments.get(i);
        	}
    		break;
        }

        return newFragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; a larger count would make the pager ask for an index
        // that yields null.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every position gets the same title text.
        return "title";
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Record the instance the pager actually uses, including one restored by the fragment manager
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        intantiatedFragments.put(position, fragment);
        return fragment;
    }

    /**
     * With no cached entry this builds a fresh page via getItem and caches it, even though the
     * pager has not attached that instance.
     */
    public Fragment getInstantiatedFragment(int position) {
    	return (intantiatedFragments.get(position) == null) ? getItem(position) : intantiatedFragments.get(position);
    }
}
