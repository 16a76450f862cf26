/*
 * Shows ReportInfo entries as rows of text, each with a checked or unchecked image, and recycles
 * rows through a ViewHolder stored in the view tag. getView inflates report_item only when no
 * recycled row is given, then sets the text and the image for the current position.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.ReportInfo;

import java.util.List;

public class ReportAdapter extends BaseAdapter {
	List<ReportInfo> mlist;
	Context mContext;

	public ReportAdapter(Context context,
			List<ReportInfo> list) {
		mContext = context;
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public ReportInfo getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.report_item, parent, false);
			holder = new ViewHolder();
			holder.report_img = (ImageView) convertView.findViewById(R.id.report_img);
			holder.report_tv = (TextView) convertView.findViewById(R.id.report_tv);
			holder.report_rl = (RelativeLayout) convertView.findViewById(R.id.report_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches below set the image, so a recycled row never shows the check state of its
		// previous entry.
		holder.report_tv.setText(mlist.get(position).getReportText());
		// isChecked must not be null, because equals is called on it. The exact string "0" gives
		// report_bg_no, and any other value gives report_bg_yes.
		if(mlist.get(position).getIsChecked().equals("0")){
			holder.report_img.setImageResource(R.drawable.report_bg_no);
		}else{
			holder.report_img.setImageResource(R.drawable.report_bg_yes);
		}

		return convertView;
	}

	/**
	 * Caches the row's three child views, so a recycled row needs no new lookups.
	 */
	class ViewHolder {
		ImageView report_img;
		RelativeLayout report_rl;
		TextView report_tv;
	}
}
