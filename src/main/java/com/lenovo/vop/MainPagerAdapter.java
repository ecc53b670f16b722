/*
 * Serves the pager one page per entry of the TabInfo array given to setFragments, in array order,
 * returning each entry's fragment, so a page's position is its tab's index.
 */
package com.lenovo.vop;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

	private MainActivity.TabInfo[] fragments;
	
	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragments(MainActivity.TabInfo[] fragments){
		this.fragments = fragments;
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments[position].fragment;
	}

	@Override
	public int getCount() {
		// Zero pages until setFragments supplies the array.
		return fragments == null ? 0 : fragments.length;
	}

}
