/*
 * Binds a list of EmojiInfo, held by reference, to grid cells. Each cell is an item_emoji view
 * whose ImageView shows that emoji's drawable resource.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.skzq.R;
import com.app.skzq.bean.EmojiInfo;

import java.util.List;

/**
 * 表情网格适配器: one cell per emoji, showing its drawable, in list order (the screen appends
 * the tag of the tapped position).
 */
public class EmojiAdapter extends BaseAdapter {
	private List<EmojiInfo> list;
	private Context mContext;

	public EmojiAdapter(Context context, List<EmojiInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public EmojiInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a tap handler can use position to index the same list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused; the image is set on every bind, so a cell never keeps another
		// emoji.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_emoji, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.itemEmoji_iv))
				.setImageResource(list.get(position).getEmoji_draw());
		return convertView;
	}
}
