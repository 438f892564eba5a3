package com.zalrilio.hquc.activity.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.j;
import android.support.v4.app.m;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListPagerAdapter extends m{
	private j fragmentManager;

	private List<Fragment> fragments;

	public FragmentListPagerAdapter(j fm, List<Fragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		// The list is kept by reference, so later changes the caller makes to it change which
		// fragment each position returns.
		this.fragments = fragments;
	}

	@Override
	public int b() {
		return this.fragments.size();
	}

	@Override
	public Fragment a(int position) {
		return this.fragments.get(position);
	}

	@Override
	public Object a(ViewGroup container, int position) {
		return super.a(container, position);
	}
	
	@Override
	public int a(Object object) {
		return POSITION_NONE;
	}
}
