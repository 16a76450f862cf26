package com.app.skzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.TTalk;
import com.app.skzq.util.DownloadPicUtils;

import java.util.List;

/**
 * 关注/粉丝列表适配器. Shares the row layout of DynamicListAdapter (item_dynamiclist), the other
 * adapter of the same list: picture = avatar, title = user name, small line = signature. The list
 * is kept by reference, the screens refill it and call notifyDataSetChanged.
 */
public class FollowListAdapter extends BaseAdapter {
	private List<TTalk> list;
	private Context mContext;

	public FollowListAdapter(Context context, List<TTalk> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TTalk getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reused rows keep their old views, so every field below is set on each call.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_dynamiclist, null);
		}
		TTalk tTalk = list.get(position);
		// Same loader and address as the avatar on PersonPageActivity, which the row opens.
		DownloadPicUtils.matchDownloadImage(tTalk.getImgAddress(),
				(ImageView) convertView.findViewById(R.id.iv_danamiclist_pic));
		((TextView) convertView.findViewById(R.id.tv_danamiclist_title))
				.setText(tTalk.getUserName());
		((TextView) convertView.findViewById(R.id.tv_danamiclist_time))
				.setText(tTalk.getSummary());
		return convertView;
	}
}
