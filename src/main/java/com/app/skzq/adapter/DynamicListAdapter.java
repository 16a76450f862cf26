/*
 * Binds a list of posts to item_dynamiclist rows. Each row shows the post's first image, its
 * title, and a posting time that is relative within the last day and a month-day date otherwise.
 * Rows are reused through a ViewHolder kept in the view's tag, and image addresses arrive as one
 * string split on "|".
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.TPost;
import com.app.skzq.util.UrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态界面适配器
 */
public class DynamicListAdapter extends BaseAdapter {
	/**
	 * Shared by every row: the default image stands in while loading, for an empty address and on
	 * failure. Bitmaps use RGB_565 and are cached in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.image_default)
	.showImageForEmptyUri(R.drawable.image_default)
	.showImageOnFail(R.drawable.image_default)
	.cacheInMemory(true)
	.considerExifParams(true).cacheOnDisc(true)
	.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * The caller's list is held by reference, so changes to it show after notifyDataSetChanged.
	 */
	private List<TPost> list;
	private Context mContext;

	public DynamicListAdapter(Context context, List<TPost> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TPost getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its holder in its tag, so findViewById runs only once
		// per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_dynamiclist, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.initView(position);
		return convertView;
	}

	// 将String类型的数据转换为List
	public List<String> getImgAddress(String IMGADDRESS) {
		// Splits on "|": "a.jpg|b.jpg" gives [a.jpg, b.jpg] and "a.jpg|" gives [a.jpg]. A leading
		// "|" yields an empty first entry, an empty string gives an empty list, and null gives
		// null.
		List<String> list = null;
		if (IMGADDRESS == null) {
			list = null;
		} else {
			StringBuilder sb = new StringBuilder();
			char[] c = IMGADDRESS.toCharArray();

			list = new ArrayList<String>();
			for (int i = 0; i < c.length; i++) {
				if (!String.valueOf(c[i]).equals("|")) {
					sb.append(c[i]);

					if (i == c.length - 1) {
						list.add(sb.toString());
					}
				} else {
					list.add(sb.toString());
					sb.delete(0, sb.length());
				}
			}
		}
		return list;
	}

	// 根据long型，转换成String类型
	public static String transitionTime(long l) {
		// The pattern keeps only month and day, so 5 March of any year prints as 03-05.
		Date d = new Date(l);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(d);
	}

	// 转换发表时间，将时间长度1小时以内的转换成分钟；以上则转换成小时
	public static String cutTime(long time) {
		// For example, 90,000 ms gives 1分钟前, anything under 60,000 ms gives 刚刚, and 7,200,000 ms
		// gives 2小时前. 24 hours or more returns an empty string.
		String s = "";
		if (time / (1000 * 60 * 60) == 0) {
			if (time / (60 * 1000) == 0) {
				s = "刚刚";
			} else {
				s = time / (60 * 1000) + "分钟前";
			}
		} else if (time / (1000 * 60 * 60) > 0 && time / (1000 * 60 * 60) < 24) {
			s = time / (1000 * 60 * 60) + "小时前";
		}
		return s;
	}

	class ViewHolder {
		private ImageView iv_logo;
		private TextView tv_time;
		private TextView tv_title;

		public ViewHolder(View convertView) {
			iv_logo = (ImageView) convertView
					.findViewById(R.id.iv_danamiclist_pic);
			tv_time = (TextView) convertView
					.findViewById(R.id.tv_danamiclist_time);
			tv_title = (TextView) convertView
					.findViewById(R.id.tv_danamiclist_title);

		}

		public void initView(int position) {
			long nowTime = System.currentTimeMillis();
			TPost tPost = list.get(position);
			if (tPost != null) {
				List<String> imgs = getImgAddress(tPost.getImgAddress());
				if (imgs != null && imgs.size() > 0) {
					// Only the first address is shown, appended to the getImage URL. A null or
					// empty address list falls back to the default image.
					ImageLoader.getInstance().displayImage(UrlUtils.url("getImage") + imgs.get(0), iv_logo, options, null);
				} else {

					iv_logo.setImageResource(R.drawable.image_default);
				}

				// Posts older than 24 hours show MM-dd; newer ones pass their elapsed milliseconds
				// to cutTime.
				if ((nowTime - tPost.getPostDate().getTime()) > 24 * 60 * 60 * 1000) {
					tv_time.setText(transitionTime(tPost.getPostDate().getTime()));
				} else {

					tv_time.setText(cutTime(nowTime - tPost.getPostDate().getTime()));
				}
				tv_title.setText(tPost.getTitle());
			}
		}
	}
}
