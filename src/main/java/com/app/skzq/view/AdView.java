package com.app.skzq.view;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A carousel of pictures: one page per picture, the current picture's title and a row of dots
 * along the bottom, and a timer that turns to the next page every few seconds while it runs.
 * Pictures are loaded and clicks are handled by the {@link AdViewListener}.
 */
public class AdView extends FrameLayout {

	/** Time each page stays before the timer turns to the next. */
	private static final long CYCLE_DELAY = 3000;

	private final ViewPager pager;
	private final TextView title_tv;
	private final LinearLayout dots_ll;
	/**
	 * A Handler made without a Looper posts to the thread that built the view, so the timer task
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler();

	private ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * The task reposts itself every time it runs. Once started, it keeps running until
	 * pushImageCycle() removes it. With no pictures it only reschedules.
	 */
	private final Runnable cycleTask = new Runnable() {
		@Override
		public void run() {
			if (!imageViews.isEmpty()) {
				// The modulo wraps the last page back to the first: with 4 pictures, page 3 turns
				// to page 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % imageViews.size());
			}
			handler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The bar has 6dp padding at the sides and half that above and below.
		int pad = dp(6);
		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		bottom.setPadding(pad, pad / 2, pad, pad / 2);
		bottom.setBackgroundColor(0x66000000);
		title_tv = new TextView(context);
		title_tv.setTextColor(Color.WHITE);
		title_tv.setSingleLine(true);
		bottom.addView(title_tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		dots_ll = new LinearLayout(context);
		dots_ll.setOrientation(LinearLayout.HORIZONTAL);
		bottom.addView(dots_ll, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	/**
	 * Makes one page per picture and starts the timer.
	 * @param titles the title shown under each picture
	 * @param imageUrls the picture addresses, handed to {@link AdViewListener#displayImage}
	 * @param listener loads the pictures and receives the clicks
	 */
	public void setImageResources(ArrayList<String> titles, ArrayList<String> imageUrls,
			final AdViewListener listener) {
		pushImageCycle();
		// The list is kept, not copied. Index i of titles goes with picture i. If there are fewer
		// titles than pictures, the extra pages show no title.
		this.titles = titles;
		imageViews.clear();
		dots_ll.removeAllViews();
		// There is one dot per picture, so the dot at index i belongs to page i. showPage() relies
		// on this.
		for (int i = 0; i < imageUrls.size(); i++) {
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is a final copy of i, so each picture reports its own index.
					listener.onImageClick(position, v);
				}
			});
			listener.displayImage(imageUrls.get(i), imageView);
			imageViews.add(imageView);

			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
			params.leftMargin = dp(4);
			dots_ll.addView(dot, params);
		}
		// A fresh adapter makes the pager ask for its pages again. Views from an earlier call are
		// no longer in imageViews.
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(0);
		// Called directly so the title and dots are right even if the pager fires no page-change
		// event for page 0.
		showPage(0);
		// The timer restarts from zero, so the first page stays the full delay.
		startImageCycle();
	}

	/** Starts (or restarts) the timer that turns the pages. */
	public void startImageCycle() {
		handler.removeCallbacks(cycleTask);
		handler.postDelayed(cycleTask, CYCLE_DELAY);
	}

	/** Stops the timer. */
	public void pushImageCycle() {
		handler.removeCallbacks(cycleTask);
	}

	/** Shows the title of the page and marks its dot. */
	private void showPage(int position) {
		// A missing title leaves the text empty instead of failing.
		title_tv.setText(position < titles.size() ? titles.get(position) : null);
		for (int i = 0; i < dots_ll.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.GRAY);
			dots_ll.getChildAt(i).setBackground(dot);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored view is reused. destroyItem() only detaches it from the pager, so it can
			// be added again when the page comes back.
			ImageView imageView = imageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Loads the carousel's pictures and receives its clicks.
	 */
	public interface AdViewListener {
		/**
		 * A picture was clicked.
		 * @param position the index of the picture
		 * @param imageView the clicked picture's view
		 */
		void onImageClick(int position, View imageView);

		/**
		 * Loads a picture into its view.
		 * @param imageURL the picture's address
		 * @param imageView the view to show it in
		 */
		void displayImage(String imageURL, ImageView imageView);
	}
}
