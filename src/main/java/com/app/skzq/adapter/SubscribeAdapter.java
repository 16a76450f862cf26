package com.app.skzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.skzq.R;

import java.util.List;

/**
 * 订阅关键词网格适配器. Mode "add": keywords offered for subscribing; mode "my": the user's
 * keywords, each with a delete mark (a tap removes it). The list is kept by reference.
 */
public class SubscribeAdapter extends BaseAdapter {
	private List<String> list;
	private Context mContext;
	/**
	 * type is "add" or "my". Any other value shows rows as "add" does, with no delete mark.
	 */
	private String type;

	public SubscribeAdapter(Context context, List<String> list, String type) {
		this.mContext = context;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_subscribe, parent, false);
		}
		((TextView) convertView.findViewById(R.id.itemSubscribe_name_tv))
				.setText(list.get(position));
		// The delete mark is set on every call, since a reused row may come from a grid of the
		// other mode.
		convertView.findViewById(R.id.itemSubscribe_delete_iv).setVisibility(
				"my".equals(type) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
