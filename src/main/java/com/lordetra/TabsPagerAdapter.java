/*
 * Supplies the pager with its six tab fragments by position. The order Earth, Plaguelands, Moon,
 * Venus, Mars, All must match the tab names added in MainActivity.
 */
package com.lordetra;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import com.lordetra.tabs.FragmentAll;
import com.lordetra.tabs.FragmentEarth;
import com.lordetra.tabs.FragmentMars;
import com.lordetra.tabs.FragmentMoon;
import com.lordetra.tabs.FragmentPlaguelands;
import com.lordetra.tabs.FragmentVenus;

final class TabsPagerAdapter extends FragmentPagerAdapter {
 
	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}
 
	/**
	 * FragmentPagerAdapter calls this only when it has no fragment for the position yet. Each call
	 * builds a fresh instance, and an index outside 0 to 5 gives null.
	 */
	@Override
	public Fragment getItem(int index) {
        ListFragment f;
        switch (index) {
        case 0:
            f = new FragmentEarth();
            break;
        case 1:
        	f = new FragmentPlaguelands();
            break;
        case 2:
        	f = new FragmentMoon();
            break;
        case 3:
        	f = new FragmentVenus();
            break;
        case 4:
        	f = new FragmentMars();
            break;
        case 5:
        	f = new FragmentAll();
           break;
        default:
            f = null;
        }
        return f;
	}
 
	@Override
	public int getCount() {
		// Must equal the number of action-bar tabs, since page and tab positions are mapped one to
		// one.
		return 6;
	}
}
