/*
 * Supplies one tab page per fragment from a list given by the caller. The list order sets the tab
 * order. FragmentPagerAdapter asks getItem only for positions it has not already attached.
 */
package com.ralrano.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 计划任务页面的标签页，每页一个 Fragment
 */
public class PlanTaskManagerPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public PlanTaskManagerPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
