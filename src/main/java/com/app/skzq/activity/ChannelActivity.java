/*
 * Shows two grids over two lists that ChannelManage loads once: the user's channels and the other
 * channels. Each adapter holds the same list object that the activity changes, so a tap moves an
 * item from one list to the other and then redraws both grids. A changed flag records that a move
 * happened, and finish reads it to decide whether to save the user list and set a result.
 */
package com.app.skzq.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.ChannelItem;
import com.app.skzq.bean.ChannelManage;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.view.NoScrollGridView;

import java.util.List;

/**
 * 频道管理: a tap moves a channel between the user's channels and the other channels (the first
 * two user channels, 推荐 and 订阅, stay). On leaving (back arrow or back key), a changed choice is
 * saved through ChannelManage and reported to MainHomeActivity with result
 * MainHomeActivity.CHANNELRESULT.
 */
public class ChannelActivity extends CommonActivity {
	/** 固定频道数: 推荐, 订阅 **/
	private static final int FIXED_COUNT = 2;

	private List<ChannelItem> userList;
	private List<ChannelItem> otherList;
	private ChannelAdapter userAdapter;
	private ChannelAdapter otherAdapter;
	private boolean changed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and commonTitle_title_tv, a CommonActivity
		// field, is read only after super.onCreate has run.
		setContentView(R.layout.activity_channel);
		super.onCreate(savedInstanceState);
		commonTitle_title_tv.setText("频道管理");

		ChannelManage manage = ChannelManage.getManage(ApplicationUtil.getApp().getSQLHelper());
		// getOtherChannel builds the user channels again and keeps only server channels whose name
		// is not among them, so the two lists start with no shared name.
		userList = manage.getUserChannel();
		otherList = manage.getOtherChannel();

		NoScrollGridView user_gv = (NoScrollGridView) findViewById(R.id.channel_user_gv);
		NoScrollGridView other_gv = (NoScrollGridView) findViewById(R.id.channel_other_gv);
		// getUserChannel puts 推荐 and 订阅 first, so a fixed count of 2 greys exactly those two
		// cells.
		userAdapter = new ChannelAdapter(this, userList, FIXED_COUNT);
		otherAdapter = new ChannelAdapter(this, otherList, 0);
		user_gv.setAdapter(userAdapter);
		other_gv.setAdapter(otherAdapter);
		user_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 are the fixed channels; tapping them changes nothing and
				// leaves changed false. For user list [推荐, 订阅, A, B], tapping position 3 moves B
				// to the end of the other list.
				if (position >= FIXED_COUNT) {
					otherList.add(userList.remove(position));
					channelsChanged();
				}
			}
		});
		other_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This grid has no fixed cells, so every item can move; it is appended and becomes
				// the last tab.
				userList.add(otherList.remove(position));
				channelsChanged();
			}
		});
	}

	private void channelsChanged() {
		// Stays true even if the user moves a channel back, so the list is then saved unchanged.
		changed = true;
		userAdapter.notifyDataSetChanged();
		otherAdapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		// The result must be set before super.finish to reach the caller; when nothing moved, no
		// result code is set.
		if (changed) {
			ChannelManage.getManage(ApplicationUtil.getApp().getSQLHelper()).saveUserChannel(userList);
			setResult(MainHomeActivity.CHANNELRESULT);
		}
		super.finish();
	}

	/**
	 * Channel names; the first fixedCount are shown greyed, as they can't be moved.
	 */
	private static class ChannelAdapter extends BaseAdapter {
		/**
		 * Shares the activity's list by reference; the adapter never changes it, it only reads it.
		 */
		private final Context context;
		private final List<ChannelItem> list;
		private final int fixedCount;

		ChannelAdapter(Context context, List<ChannelItem> list, int fixedCount) {
			this.context = context;
			this.list = list;
			this.fixedCount = fixedCount;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ChannelItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent,
						false);
			}
			// The inflated root of item_channel is cast straight to a TextView, so that layout's
			// root must stay a TextView.
			TextView name_tv = (TextView) convertView;
			name_tv.setText(list.get(position).getName());
			// The colour is set on every bind, because a recycled grey cell would otherwise keep
			// its grey at a movable position.
			name_tv.setTextColor(position < fixedCount ? 0xff999999 : 0xff333333);
			return convertView;
		}
	}
}
