/*
 * Binds a list of TPost posts to list rows: getView inflates or recycles a row, caches its child
 * views in a ViewHolder, and initView fills them for the post at that position. A post with top
 * type 1 shows only the pinned strip with its title. Any other post shows the regular block with
 * author, title, up to three pictures, reply and follow counts, an essence mark and a time label.
 * Picture names are split out of one '|'-joined string by getImgAddress and loaded through
 * Universal Image Loader with the shared options. The time label comes from transitionTime for
 * posts older than a day and from cutTime otherwise.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.TPost;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.UrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * The caller's own list, not a copy; getCount, getItem and initView all read it by position.
	 */
	List<TPost> mlist;


	/**
	 * One option set for every picture this adapter loads. The same default drawable covers
	 * loading, an empty address and a failed load, so a recycled row shows the placeholder rather
	 * than the previous post's picture while a new one arrives. RGB_565 stores two bytes per pixel
	 * instead of four and has no alpha.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder() // 初始化图片加载类
	.showImageOnLoading(R.drawable.image_default) // 设置图片在下载期间显示的图片
	.showImageForEmptyUri(R.drawable.image_default) // 设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.image_default) // 设置图片加载/解码过程中错误时候显示的图片
	.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
	.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
    .cacheOnDisc(true)
    .considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	public GroupListAdapter(Context context, List<TPost> list) {
		mContext = context;
		mlist = list;
	}

	public int getCount() {
		return mlist.size();
	}

	public TPost getItem(int index) {
		return mlist.get(index);
	}

	public long getItemId(int id) {
		// The row position doubles as the id, so an id stays tied to a post only while the list
		// order stays the same.
		return id;
	}

	/**
	 * Inflates group_list_item only when there is no view to recycle, and keeps the ViewHolder as
	 * the view's tag to avoid repeated findViewById calls. initView must set every part each time,
	 * because a recycled row still shows the last post it held.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.group_list_item, null);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// 初始化view
		viewHolder.initView(position);
		return view;
	}
	/**
	 * 通过标志“|”将图片的地址分开
	 */
	public static List<String> getImgAddress(String IMGADDRESS) {
	    // Walks the characters once, closing an entry at each '|' and after the last character.
	    // For example, "a.jpg|b.jpg" gives [a.jpg, b.jpg], "a|" gives [a], "|a" gives ["", a],
	    // "a||b" gives [a, "", b], and "" gives an empty list. A null argument throws at
	    // toCharArray, so initView checks for null first.
	    StringBuilder sb = new StringBuilder();
	    char[] c = IMGADDRESS.toCharArray();
	    List<String> imgAddress = new ArrayList<String>();
	    for(int i = 0; i < c.length; i++) {
	        if(String.valueOf(c[i]).equals("|")) {
	                    imgAddress.add(sb.toString());
	                    //这里还要清空存放图片地址的数组
	                    sb.delete(0, sb.length());
	                }else {
	                    sb.append(c[i]);
	                    // Without this, a name that is not followed by '|' would stay in sb and
	                    // never reach the list.
	                    if(i == c.length -1) {
	                        imgAddress.add(sb.toString());
	                    }          
	        }      
	    }
	    return imgAddress;
	}
	/**
	 * Formats epoch milliseconds as month-day in the device's default time zone, so a post from 5
	 * March shows 03-05.
	 */
	public static String transitionTime(long time){
		Date date = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
		return sf.format(date);
	}

	/**
	 * Takes an elapsed time in milliseconds, not a timestamp, and labels it by integer division.
	 * 45000 gives 刚刚; 125000 gives 125000/60000 = 2, so 2分钟前; 5400000 gives 5400000/3600000 = 1,
	 * so 1小时前. 24 hours or more gives an empty string.
	 */
	public  static String cutTime(long time){
		 String poststime="";
		  if(time/(1000*60*60)==0){
		  if(time/(1000*60)==0){
		     //不满一分钟  
		    poststime="刚刚";  
		     }else{  
		     poststime=time/(1000*60)+"分钟前";  
		     }  
		  }  
		  //一小时到二十四小时  
		  else if(time/(1000*60*60)>0&&time/(1000*60*60)<24){  
		  poststime=time/(1000*60*60)+"小时前";  
		  }  
		  else{//超过二十四小时  
		  poststime="";  
		  } 
		return poststime;
	}
	/**
	 * Child views of one inflated row: the constructor looks them up once, and initView rebinds
	 * them for whichever post the row shows now.
	 */
	class ViewHolder {
		LinearLayout regular_circle;

		RelativeLayout top_circle;

		// 置顶帖相关
		Button bt_top;
		ImageView iv_top;
		TextView tx_top;

		// 普通帖相关
		ImageView people_icon;
		TextView people_name;
		TextView post_time;

		ImageView jinghua_icon;
		ImageView zhiding_icon;
		TextView post_title;
		ImageView post_img1;
		ImageView post_img2;
		ImageView post_img3;
		TextView post_counts;
		TextView zan_counts;

		LinearLayout img_ln;

		public ViewHolder(View view) {
			regular_circle = (LinearLayout) view
					.findViewById(R.id.ll_regular_circle);

			top_circle = (RelativeLayout) view.findViewById(R.id.rl_top_cirlcle);
			bt_top = (Button) view.findViewById(R.id.bt_top);
			iv_top = (ImageView) view.findViewById(R.id.iv_top_circle);
			tx_top = (TextView) view.findViewById(R.id.tx_top);
			people_icon = (ImageView) view
					.findViewById(R.id.people_icon);
			people_name = (TextView) view.findViewById(R.id.people_name);
			post_time = (TextView) view.findViewById(R.id.post_time);
			jinghua_icon = (ImageView) view
					.findViewById(R.id.post_essence);
			zhiding_icon = (ImageView) view.findViewById(R.id.zhiding_icon);
			post_title = (TextView) view.findViewById(R.id.post_title);
			post_img1 = (ImageView) view.findViewById(R.id.post_img1);
			post_img2 = (ImageView) view.findViewById(R.id.post_img2);
			post_img3 = (ImageView) view.findViewById(R.id.post_img3);
			post_counts = (TextView) view.findViewById(R.id.post_counts);
			zan_counts = (TextView) view.findViewById(R.id.zan_counts);

			img_ln = (LinearLayout) view.findViewById(R.id.img_ln);

		}

		public void initView(final int positions) {
			// The clock is read once, so the one-day test and the relative label below use the
			// same now.
			long nowTime = System.currentTimeMillis();
			final TPost tPost = mlist.get(positions);
			// Pinned post: the regular block and every picture slot are hidden, so a recycled row
			// that last showed a regular post with pictures does not keep them.
			if (1 == tPost.getTopType()) {
				regular_circle.setVisibility(View.GONE);
				top_circle.setVisibility(View.VISIBLE);
				tx_top.setText(tPost.getTitle());
				img_ln.setVisibility(LinearLayout.GONE);
				post_img1.setVisibility(ImageView.GONE);
				post_img2.setVisibility(ImageView.GONE);
				post_img3.setVisibility(ImageView.GONE);
			}
			// 普通帖子
			else {

				String imgAddress = tPost.getImgAddress();
				top_circle.setVisibility(RelativeLayout.GONE);
				regular_circle.setVisibility(LinearLayout.VISIBLE);
				// The text "null" counts as missing, just like null and the empty string. The same
				// three-way test guards the counts and the title below.
				if (imgAddress == null || "".equals(imgAddress) || imgAddress.equals("null")) {
					img_ln.setVisibility(LinearLayout.GONE);
					post_img1.setVisibility(ImageView.GONE);
					post_img2.setVisibility(ImageView.GONE);
					post_img3.setVisibility(ImageView.GONE);
				} else {

					// A non-empty string yields at least one entry. Beyond three entries, only the
					// first three are shown.
					List<String> imgList = GroupListAdapter.getImgAddress(imgAddress);
					int imgCount = imgList.size();

					if (imgCount == 0) {
						img_ln.setVisibility(LinearLayout.GONE);
						post_img1.setVisibility(ImageView.GONE);
						post_img2.setVisibility(ImageView.GONE);
						post_img3.setVisibility(ImageView.GONE);
					} else if (imgCount == 1) {
						String img_first = imgList.get(0);
						img_ln.setVisibility(LinearLayout.VISIBLE);
						post_img1.setVisibility(ImageView.VISIBLE);
						// INVISIBLE keeps the space of the unused slots in img_ln, where GONE
						// would give it up.
						post_img2.setVisibility(ImageView.INVISIBLE);
						post_img3.setVisibility(ImageView.INVISIBLE);
						// Each entry is appended to the getImage base address from UrlUtils to
						// form the picture URL.
						ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+img_first, post_img1, options, null);

					} else if (imgCount == 2) {
						String img_first = imgList.get(0);
						String img_second = imgList.get(1);
						img_ln.setVisibility(LinearLayout.VISIBLE);
						post_img1.setVisibility(ImageView.VISIBLE);
						post_img2.setVisibility(ImageView.VISIBLE);
						post_img3.setVisibility(ImageView.INVISIBLE);
						ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+img_first, post_img1, options, null);
						ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+img_second, post_img2, options, null);

					} else if (imgCount >= 3) {
						String img_first = imgList.get(0);
						String img_second = imgList.get(1);
						String img_third = imgList.get(2);
						img_ln.setVisibility(LinearLayout.VISIBLE);
						post_img1.setVisibility(ImageView.VISIBLE);
						post_img2.setVisibility(ImageView.VISIBLE);
						post_img3.setVisibility(ImageView.VISIBLE);
						ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+img_first, post_img1, options, null);
						ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+img_second, post_img2, options, null);
						ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+img_third, post_img3, options, null);	
					}
				}

				// Counts are shown by string concatenation, so any present value prints as its
				// text; a missing one shows 0.
				if (tPost.getReplyNum() == null || tPost.getReplyNum().equals("") || tPost.getReplyNum().equals("null")){
					post_counts.setText("0");
				}else{
					post_counts.setText(""+tPost.getReplyNum()); 
				}

				if (tPost.getFollowNum() == null || tPost.getFollowNum().equals("") || tPost.getFollowNum().equals("null")) {
					zan_counts.setText("0");
				} else {
					zan_counts.setText(""+tPost.getFollowNum());
				}
				if(tPost.getTitle() == null || tPost.getTitle().equals("") || tPost.getTitle().equals("null")){
					post_title.setVisibility(View.GONE);
				}else{
					post_title.setVisibility(View.VISIBLE);
					post_title.setText(tPost.getTitle());
				}

				
				people_name.setText(tPost.getUserName());
				// A goodPost of 1 shows the essence mark; any other value hides it.
				if (tPost.getGoodPost() == 1) {
					jinghua_icon.setVisibility(View.VISIBLE);
				} else {
					jinghua_icon.setVisibility(View.GONE);
				}
				
				// With no logo, a pending ImageLoader task for this view is cancelled first.
				// Otherwise a load started for the row's previous post could still replace the
				// default logo.
				if(tPost.getUserLogo() != null && !tPost.getUserLogo().isEmpty()){
					DownloadPicUtils.noDefaultDownloadImage(tPost.getUserLogo(),people_icon);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(people_icon);
					people_icon.setImageResource(R.drawable.userlogo_default);
				}
				
				// The post date must be non-null. Ages over 86,400,000 ms (one day) show the
				// month-day date; shorter ones show the relative label.
				if (nowTime-tPost.getPostDate().getTime()>24 * 60 * 60 * 1000) {
					post_time.setText(transitionTime(tPost.getPostDate().getTime()));
				} else {
					post_time.setText(cutTime(nowTime-tPost.getPostDate().getTime()));
				}

				
			}
		}
	}

}
