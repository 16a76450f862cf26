package com.app.skzq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 首页频道页适配器. MainHomeActivity refills the fragment list when the channels change and sets
 * this adapter on the pager again; the pager then drops every page (a state adapter removes its
 * fragments) and builds each one again from the new list.
 */
public class HomeFragmentPagerAdapter extends GroupFragmentPagerAdapter {

	/**
	 * This adds nothing to GroupFragmentPagerAdapter. The type marks the home channels' pager.
	 */
	public HomeFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm, list);
	}
}
