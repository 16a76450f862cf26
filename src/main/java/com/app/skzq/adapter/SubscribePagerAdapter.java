package com.app.skzq.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over ready-made page views.
 */
public class SubscribePagerAdapter extends PagerAdapter {
	private List<View> list;

	public SubscribePagerAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is its own key, because instantiateItem returns the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// EditSubscribeActivity adds the pages to the pager itself before setting this adapter.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Once removed, the page has no parent, so instantiateItem adds it again when needed.
		container.removeView((View) object);
	}
}
