/*
 * Binds a list of TReply objects to reply rows: a user name, a talk count, a time label, the
 * reply's HTML in a WebView, and an avatar loaded through Universal Image Loader. getView inflates
 * posts_item only when no recycled row is given and caches the row's views in a ViewHolder tag. It
 * then refreshes every field for the current position. Replies less than a day old get a relative
 * label from cutTime, and older ones get a month-day label from transitionTime. Reply HTML goes
 * through PostsActivity.htmlAddClick before it is loaded against BASE_PATH.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.activity.PostsActivity;
import com.app.skzq.bean.TReply;
import com.app.skzq.util.UrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class PostsAdapter extends BaseAdapter {
	List<TReply> mlist;
	Context mContext;
	String html;
	public PostsAdapter(Context context,
			List<TReply> list,String s) {
		mContext = context;
		mlist = list;
		html=s;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public TReply getItem(int position) {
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
					.inflate(R.layout.posts_item, parent, false);
			holder = new ViewHolder();
			holder.talk_webview = (WebView) convertView.findViewById(R.id.talk_webview);
			holder.person_name = (TextView) convertView.findViewById(R.id.person_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.person_head = (ImageView) convertView.findViewById(R.id.person_head);
			holder.talk_count = (TextView) convertView.findViewById(R.id.talk_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null name becomes an empty string, so a recycled row never keeps the name from its
		// earlier position.
		if(mlist.get(position).getUserName()==null){
			holder.person_name.setText("");
		}else{
			holder.person_name.setText(mlist.get(position).getUserName());
		}
		if(mlist.get(position).getTalkNum()==null){
			holder.talk_count.setText("");
		}else{
			// Joining the count to an empty string turns it into text before it is shown.
			holder.talk_count.setText(""+mlist.get(position).getTalkNum());
		}
		long nowTime=System.currentTimeMillis();
		// The threshold is 86,400,000 ms, which is one day. For example, a reply 90 minutes old
		// gives 5,400,000 ms, goes to cutTime, and reads 1小时前.
		if(nowTime-mlist.get(position).getReplyDate().getTime()>24*60*60*1000){
			holder.time.setText(transitionTime(mlist.get(position).getReplyDate().getTime()));
		}else{
			holder.time.setText(cutTime(nowTime-mlist.get(position).getReplyDate().getTime()));
		}
		holder.talk_webview.getSettings().setJavaScriptEnabled(true);
		holder.talk_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		holder.talk_webview.loadDataWithBaseURL(BASE_PATH, PostsActivity.htmlAddClick(mlist.get(position).getContent()),
				 "text/html", "utf-8", null);
		holder.talk_webview.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Because this returns true for every URL, a link tapped inside a reply is consumed, and
		// the WebView does not navigate away from the content.
		holder.talk_webview.setWebViewClient(new WebViewClient(){
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	return true;
	        }
	        
	    });
		
		// The avatar URL is the getImage endpoint from UrlUtils joined directly with the user's
		// logo value.
		ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+mlist.get(position).getUserLogo(), holder.person_head,PostsActivity.options,null);
		return convertView;
	}

	class ViewHolder {
		WebView talk_webview;
		TextView person_name;
		TextView time;
		ImageView person_head;
		TextView talk_count;
	}
	/**
	 * Using the app's asset folder as the base URL makes relative references in reply HTML resolve
	 * against bundled assets.
	 */
	public static final String BASE_PATH = "file:///android_asset/";
	/**
	 * Formats only month and day, with no year, and builds a new formatter on each call.
	 */
	private String transitionTime(long time){
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(date);
	}
	/**
	 * Takes a time difference in milliseconds. Under one minute gives 刚刚. For example, 1,800,000
	 * ms divided by 60,000 gives 30分钟前, and whole hours from 1 to 23 give N小时前.
	 */
	private String cutTime(long time){
		String s="";
			
			if(time/(60*60*1000)==0){
				if(time/(60*1000)==0){
				s="刚刚";
				}else{
				 s=time/(60*1000)+"分钟前";
				}
			}else if(time/(60*60*1000)>0&&time/(60*60*1000)<24){
				s=time/(60*60*1000)+"小时前";
			}
		return s;
	}
}
