/*
 * Shows the replies of a post as list rows, each with author name, talk count, a time label, the
 * author's logo and the reply body rendered as HTML in a WebView. getView reduces each reply's
 * content to the markup SAFE allows and swaps emoji names for small picture tags. It then lets
 * GroupPostsActivity.htmlAddClick add click marks and stores the result in the row's ViewHolder.
 * init fills the text views and loads that HTML. Scripts in the page reach the app through the
 * JSInterface bridge, which can finish the activity, open a picture in ZoomImgActivity or start
 * MediaActivity for a video.
 */
package com.app.skzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skzq.R;
import com.app.skzq.activity.GroupPostsActivity;
import com.app.skzq.activity.MediaActivity;
import com.app.skzq.activity.ZoomImgActivity;
import com.app.skzq.bean.TReply;
import com.app.skzq.util.EmojiUtil;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Safelist;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class GroupPostsAdapter extends BaseAdapter {
	private List<TReply> mlist;
	private Activity mContext;
	private Toast mToast;

	/**
	 * Base URL for loadDataWithBaseURL, so relative addresses in a reply's HTML resolve against
	 * the app's assets folder.
	 */
	public static final String BASE_PATH = "file:///android_asset/";
	/**
	 * What the markup of a post or reply may hold: text and pictures (with the onClickImg/onClickVideo
	 * marks that htmlAddClick expands), no script or link. No attribute value may hold such a mark or a
	 * "[" (as emoji names do): their expansion would end the value and turn the rest into markup.
	 */
	private static final Safelist SAFE = new Safelist() {
		// Adds two checks on top of the usual tag, attribute and protocol test. An attribute that
		// fails either check is left out by Jsoup.clean.
		@Override
		public boolean isSafeAttribute(String tagName, Element el, Attribute attr) {
			return super.isSafeAttribute(tagName, el, attr) && !attr.getValue().contains("onClick")
					&& !attr.getValue().contains("[");
		}
	}.addTags("p", "br", "span", "b", "i", "strong", "em", "img").addAttributes(":all", "style")
			.addAttributes("img", "src", "videosrc", "onClickImg", "onClickVideo")
			.addProtocols("img", "src", "http", "https");

	public GroupPostsAdapter(Activity context, List<TReply> list) {
		this.mContext = context;
		this.mlist = list;
	}

	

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both branches rebuild the reply and the HTML for the current position; only the view
		// lookups are skipped when a row is recycled.
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.posts_item, parent, false);
			holder = new ViewHolder();
			holder.rl = (RelativeLayout) convertView
					.findViewById(R.id.posts_item_rl);
			holder.webview = (WebView) convertView
					.findViewById(R.id.talk_webview);
			holder.person_name = (TextView) convertView
					.findViewById(R.id.person_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.person_head = 
					(ImageView) convertView.findViewById(R.id.person_head);
			holder.talk_count = (TextView) convertView
					.findViewById(R.id.talk_count);

			holder.replay = mlist.get(position);
			// Cleaning comes before the emoji and click expansion. That way, the tags and marks
			// added afterwards are not stripped, and SAFE has already refused attribute values
			// those additions could break out of.
			String html = clean(mlist.get(position).getContent());
			// Replacement follows the order of EmojiUtil.EmojiName, and every occurrence of a name
			// becomes an 18px picture.
			for (int i = 0; i < EmojiUtil.EmojiName.length; i++) {
				html = html.replace(
						EmojiUtil.EmojiName[i],
						"<img src = '" + EmojiUtil.EmojiPic[i]
								+ "' style = 'width:18px;height:18px;'>");
			}
			html = GroupPostsActivity.htmlAddClick(html);
			holder.html = html;

			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.replay = mlist.get(position);
			String html = clean(mlist.get(position).getContent());
			for (int i = 0; i < EmojiUtil.EmojiName.length; i++) {
				html = html.replace(
						EmojiUtil.EmojiName[i],
						"<img src = '" + EmojiUtil.EmojiPic[i]
								+ "' style = 'width:18px;height:18px;'>");
			}
			html = GroupPostsActivity.htmlAddClick(html);
			holder.html = html;
		}
		holder.init();

		return convertView;
	}

	/** The markup as it is when it holds only what SAFE allows, else cleaned to that. */
	public static String clean(String html) {
		// Markup that already passes is returned unchanged, because Jsoup.clean would rebuild it.
		// For example, "<p>hi</p>" passes as is, while "<p>hi<script>x()</script></p>" comes back
		// without the script element.
		return Jsoup.isValid(html, SAFE) ? html : Jsoup.clean(html, SAFE);
	}

	private String transitionTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
		return sf.format(date);
	}

	/**
	 * Same integer-division rules as GroupListAdapter.cutTime: under a minute 刚刚, then whole
	 * minutes, then whole hours below 24, otherwise an empty string.
	 */
	private String cutTime(long time) {
		String poststime = "";
		if (time / (1000 * 60 * 60) == 0) {
			if (time / (1000 * 60) == 0) {
				// 不满一分钟
				poststime = "刚刚";
			} else {
				poststime = time / (1000 * 60) + "分钟前";
			}
		}
		// 一小时到二十四小时
		else if (time / (1000 * 60 * 60) > 0 && time / (1000 * 60 * 60) < 24) {
			poststime = time / (1000 * 60 * 60) + "小时前";
		} else {// 超过二十四小时
			poststime = "";
		}
		return poststime;
	}

	// 处理点击放大图片
	class JavaScriptInterface {
		private Activity activity;

		public JavaScriptInterface(Activity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		// 这是与JS相对应的方法，用来关闭Web程序。
		public void closeApp() {
			// Finishes the hosting activity, which closes the whole screen and not just the page.
			activity.finish();

		}

		@JavascriptInterface
		// 这是与JS相对应的放大图片，在这里是图片路径
		public void showImage(String imagePath) {
			Intent intent = new Intent();
			intent.setClass(activity, ZoomImgActivity.class);
			intent.putExtra("imgurl", imagePath);
			activity.startActivity(intent);

		}

		@JavascriptInterface
		// 点击播放视频。
		public void showVideo(String posterPath, String videoPath) {
			Intent intent = new Intent(mContext, MediaActivity.class);
			// A null video address shows a toast instead of starting MediaActivity. mToast keeps
			// what ToastUtil returns so the next call can hand it back.
			if (videoPath == null) {
				mToast = ToastUtil.ToastActivity(mToast, "视频地址出错", mContext);
			} else {
				intent.putExtra("posterPath", posterPath);
				intent.putExtra("videoPath", videoPath);
				mContext.startActivity(intent);
			}

		}

	}

	class ViewHolder {
		TextView person_name;

		TextView time;
		ImageView person_head;
		TextView talk_count;
		RelativeLayout rl;
		WebView webview;
		TReply replay;
		String html;

		/**
		 * Runs on every getView, so each call reapplies the settings, registers the bridge again
		 * and reloads the HTML, even for the same reply.
		 */
		private void init() {

			if (replay.getUserName() == null) {
				person_name.setText("");
			} else {
				person_name.setText(replay.getUserName());
			}

			if (replay.getTalkNum() == null) {
				talk_count.setText("");
			} else {
				talk_count.setText(""+replay.getTalkNum());
			}

			long nowTime = System.currentTimeMillis();
			// The reply date must be non-null. Ages over one day show month-day; shorter ones show
			// the relative label.
			if (nowTime - replay.getReplyDate().getTime() > 24 * 60 * 60 * 1000) {
				time.setText(transitionTime(replay.getReplyDate().getTime()));
			} else {
				time.setText(cutTime(nowTime - replay.getReplyDate().getTime()));
			}

			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setRenderPriority(
					WebSettings.RenderPriority.HIGH);
			// Cached resources are used even when expired; the network is used only when nothing
			// is cached.
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webview.getSettings().setDomStorageEnabled(true);
			webview.getSettings().setDatabaseEnabled(true);

			// The bridge is registered before loading because WebView exposes injected objects
			// only to pages loaded after the call.
			webview.addJavascriptInterface(
					new JavaScriptInterface(mContext), "JSInterface");
			webview.loadDataWithBaseURL(BASE_PATH, html, "text/html", "utf-8",null);

		
			webview.setLongClickable(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.setVerticalScrollBarEnabled(false);
			
			// Setting any WebViewClient keeps link navigation inside this WebView instead of
			// handing it to another app; onPageFinished adds nothing.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {  
				}
		    }); 
			// The logo name is appended to the getImage address and loaded with the options held
			// by GroupPostsActivity.
			ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+replay.getUserLogo(),person_head,GroupPostsActivity.options, null);
			
		}
	}

}
