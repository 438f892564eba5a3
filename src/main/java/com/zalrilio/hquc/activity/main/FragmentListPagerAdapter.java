/*
 * Pages a list of fragments supplied by the caller. The page count and each page are read straight
 * from that list, which is kept by reference and not copied. Every fragment reports POSITION_NONE,
 * so a notifyDataSetChanged call makes the pager drop its current pages and rebuild them from the
 * list.
 */
package com.zalrilio.hquc.activity.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter{
	private FragmentManager fragmentManager;

	private List<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reporting every item as POSITION_NONE makes the pager treat each existing page as
		// removed, so edits to the shared list appear after notifyDataSetChanged.
		return POSITION_NONE;
	}
}
