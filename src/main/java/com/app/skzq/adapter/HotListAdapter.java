/*
 * Feeds a list of post rows, each showing the poster's avatar and name, an optional title, up to
 * three post images, a read count, two optional badges and the group name. getView reuses a
 * ViewHolder stored as the row's tag, then rebinds each field from the TPost at that position.
 * Visibility is set in both branches of each check, so a recycled row does not keep the previous
 * post's badges, title or image strip. Image addresses arrive as one "|"-separated string that
 * getImgAddress splits; each piece is appended to UrlUtils.url("getImage") and loaded through the
 * shared ImageLoader. Tapping the group name opens GroupListActivity for that post's group.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.activity.GroupListActivity;
import com.app.skzq.bean.TPost;
import com.app.skzq.fragment.DongtaiFragment;
import com.app.skzq.util.UrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HotListAdapter extends BaseAdapter{
	Context mContext ;
	/**
	 * The list is held by reference, not copied; getCount, getView and the click listener read it
	 * on each call.
	 */
	List<TPost> mlist ;

	public HotListAdapter(Context context, List<TPost> list) {
		this.mContext = context ;
		this.mlist = list ;
	}

	@Override
	public int getCount() {
		return mlist.size() ;
	}

	@Override
	public TPost getItem(int position) {
		return mlist.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they change whenever items are inserted or removed ahead
		// of a row.
		return position ;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
		ViewHolder holder = null ;
		// The child views are looked up only when a row is first inflated; recycled rows take the
		// holder back from the tag and skip the lookups.
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.hot_list_item, parent, false);
			holder = new ViewHolder() ;
			holder.people_icon = (ImageView) convertView.findViewById(R.id.people_icon) ;
			holder.people_name = (TextView) convertView.findViewById(R.id.people_name) ;
			holder.post_time = (TextView) convertView.findViewById(R.id.post_time) ;
			holder.jinghua_icon = (ImageView) convertView.findViewById(R.id.jinghua_icon) ;
			holder.zhiding_icon = (ImageView) convertView.findViewById(R.id.zhiding_icon) ;
			holder.post_title = (TextView) convertView.findViewById(R.id.post_title) ;
			holder.post_img1 = (ImageView) convertView.findViewById(R.id.post_img1) ;
			holder.post_img2 = (ImageView) convertView.findViewById(R.id.post_img2) ;
			holder.post_img3 = (ImageView) convertView.findViewById(R.id.post_img3) ;
			holder.post_counts = (TextView) convertView.findViewById(R.id.post_counts) ;
			holder.img_ln = (LinearLayout) convertView.findViewById(R.id.img_ln) ;
			holder.group_name = (TextView) convertView.findViewById(R.id.group_name) ;
			convertView.setTag(holder) ;
		}else {
			holder = (ViewHolder) convertView.getTag() ;
		}
		// Images are shown only when the address is non-null, non-empty and not the literal text
		// "null"; any other value hides the whole image strip.
		if(mlist.get(position).getImgAddress() != null && !mlist.get(position).getImgAddress().equals("") &&!mlist.get(position).getImgAddress().equals("null")){
			// The piece count picks how many of the three image slots are used, for example
			// "a.jpg|b.jpg" gives 2; any pieces after the third are not shown.
			int imgcount =getImgAddress(mlist.get(position).getImgAddress()).size() ;
			if(imgcount == 0){
				holder.img_ln.setVisibility(View.GONE) ;
			}else if (imgcount == 1) {
				holder.img_ln.setVisibility(View.VISIBLE) ;
				holder.post_img1.setVisibility(View.VISIBLE) ;
				// Unused slots are set INVISIBLE rather than GONE, so they still take their space
				// inside img_ln.
				holder.post_img2.setVisibility(View.INVISIBLE) ;
				holder.post_img3.setVisibility(View.INVISIBLE) ;
				ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(0), holder.post_img1, DongtaiFragment.options,null);
			}else if (imgcount == 2) {
				holder.img_ln.setVisibility(View.VISIBLE) ;
				holder.post_img1.setVisibility(View.VISIBLE) ;
				holder.post_img2.setVisibility(View.VISIBLE) ;
				holder.post_img3.setVisibility(View.INVISIBLE) ;
				ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(0), holder.post_img1, DongtaiFragment.options,null);
				ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(1), holder.post_img2, DongtaiFragment.options,null);
			}else if (imgcount >= 3) {
				holder.img_ln.setVisibility(View.VISIBLE) ;
				holder.post_img1.setVisibility(View.VISIBLE) ;
				holder.post_img2.setVisibility(View.VISIBLE) ;
				holder.post_img3.setVisibility(View.VISIBLE) ;
				ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(0), holder.post_img1, DongtaiFragment.options,null);
				ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(1), holder.post_img2, DongtaiFragment.options,null);
				ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+getImgAddress(mlist.get(position).getImgAddress()).get(2), holder.post_img3, DongtaiFragment.options,null);
			}
		}else {
			holder.img_ln.setVisibility(View.GONE) ;
		}
		// The read count falls back to "0" for null, empty or the text "null"; appending "" turns
		// the value into text for setText.
		if(mlist.get(position).getReadNum() != null && !mlist.get(position).getReadNum().equals("") &&!mlist.get(position).getReadNum().equals("null")){
			holder.post_counts.setText(mlist.get(position).getReadNum()+"") ;
		}else {
			holder.post_counts.setText("0");
		}
		if(mlist.get(position).getTitle() != null && !mlist.get(position).getTitle().equals("") &&!mlist.get(position).getTitle().equals("null")){
			holder.post_title.setVisibility(View.VISIBLE) ;
			holder.post_title.setText(mlist.get(position).getTitle()) ;
		}else {
			holder.post_title.setVisibility(View.GONE); 
		}
		holder.people_name.setText(mlist.get(position).getUserName()) ;
		// Each badge shows only for a value of exactly 1: zhiding_icon for getTopType() and
		// jinghua_icon for getGoodPost().
		if(mlist.get(position).getTopType() == 1){
			holder.zhiding_icon.setVisibility(View.VISIBLE);
		}else {
			holder.zhiding_icon.setVisibility(View.GONE) ;
		}
		if(mlist.get(position).getGoodPost() == 1){
			holder.jinghua_icon.setVisibility(View.VISIBLE);
		}else{
			holder.jinghua_icon.setVisibility(View.GONE);
		}
		// The avatar loads with DongtaiFragment.options2, while post images use
		// DongtaiFragment.options, so the two kinds of image have separate display settings.
		ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+mlist.get(position).getUserLogo(), holder.people_icon, DongtaiFragment.options2,null);
		long nowtime =System.currentTimeMillis() ;
		// The group name is padded with two spaces on each side.
		holder.group_name.setText("  "+mlist.get(position).getPostBarName()+"  ") ;
		// A new listener replaces the old one on each bind, so a recycled row opens the group of
		// the post now at its position; mlist is read when the tap happens, not at bind time.
		holder.group_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent() ;
				intent.setClass(mContext, GroupListActivity.class);
				// The group name is sent under both "name" and "postbarname", and the id under
				// "postbarid".
				intent.putExtra("name", mlist.get(position).getPostBarName());
				intent.putExtra("postbarid", mlist.get(position).getPostBarId());
				intent.putExtra("postbarname", mlist.get(position).getPostBarName());
				mContext.startActivity(intent);
				
			}
		});
		return convertView ;
	}
	/**
	 * Caches the child views of one row so findViewById runs only when that row is first inflated.
	 */
	class ViewHolder {
		ImageView people_icon ;
		TextView people_name ;
		TextView post_time ;
		ImageView jinghua_icon ;
		ImageView zhiding_icon ;
		TextView post_title ;
		ImageView post_img1 ;
		ImageView post_img2 ;
		ImageView post_img3 ;
		TextView post_counts ;
		LinearLayout img_ln ;
		TextView group_name ;
	}
	
	
	/**
	 * Splits on "|" by scanning characters: each "|" ends the current piece, and the last piece is
	 * added when the final character is reached. For example "a|b" gives ["a","b"], "a||b" gives
	 * ["a","","b"], "|a" gives ["","a"], and "a|" gives just ["a"]. An empty string gives an empty
	 * list, and a null argument throws NullPointerException at toCharArray.
	 */
	public static List<String> getImgAddress(String IMGADDRESS){
		StringBuilder sb = new StringBuilder();
		char[] c =IMGADDRESS.toCharArray() ;
		List<String> imgAddress = new ArrayList<String>() ;
		for (int i = 0; i < c.length; i++) {
			if(!String.valueOf(c[i]).equals("|")){
				sb.append(c[i]) ;
				if(i == c.length - 1){
					imgAddress.add(sb.toString()) ;
				}
			}else{
				imgAddress.add(sb.toString()) ;
				// The builder is cleared so the next piece starts empty.
				sb.delete(0, sb.length());
			}
		}
		return imgAddress ;
	}
	
	
	/**
	* 时间戳转换成时间
	*/
	public static String transitionTime(long time){
		// Formats the millisecond timestamp as a two-digit month, a dash and a two-digit day, in
		// the device's default time zone; the year and time of day are dropped.
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(date);
	}
	/**
	 * Treats time as an elapsed duration in milliseconds, not a timestamp. Under one minute gives
	 * "刚刚", under one hour gives whole minutes, such as 150000 giving "2分钟前", and under 24 hours
	 * gives whole hours, such as 7200000 giving "2小时前". A duration of 24 hours or more returns the
	 * empty string.
	 */
	public static String cutTime(long time){
		String cutTime = "" ;
		if (time / (1000 * 60 * 60) == 0) {
			if(time / (1000 * 60) == 0){
				cutTime = "刚刚" ;
			}else {
				cutTime = (time / (1000 * 60)) +"分钟前";
			}
		} else if (time / (1000 * 60 * 60) > 0 && time / (1000 * 60 * 60) < 24) {
			cutTime = (time / (1000 * 60 * 60))+ "小时前" ;
		}
		return cutTime ;
	}

}
