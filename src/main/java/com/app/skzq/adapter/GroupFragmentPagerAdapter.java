package com.app.skzq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a list of fragments. The list is read live (the caller may fill it after
 * creating the adapter): page i is list.get(i).
 */
public class GroupFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Fragment> list;

	public GroupFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// This returns the list's own fragment instance. The state adapter asks only for pages it
		// does not currently hold.
		return list.get(position);
	}

	@Override
	public int getCount() {
		// The count is read live, so a refilled list needs notifyDataSetChanged or the adapter set
		// again.
		return list.size();
	}
}
