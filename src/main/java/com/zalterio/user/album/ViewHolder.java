package com.zalterio.user.album;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.skzq.util.MyAsyncTask;

/**
 * Row of a CommonAdapter: inflates the item layout once, keeps itself as the row's tag and caches
 * the views looked up in it.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// get() reads the holder back from this tag. A recycled view must therefore come from this
		// class with the same layout.
		mConvertView.setTag(this);
	}

	/**
	 * The holder of a recycled row, or a new row when there is none.
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// A convertView without a ViewHolder tag fails this cast.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// SparseArray gives null both for an id never looked up and for one that was not found. A
		// missing id is therefore searched for again on every call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type throws ClassCastException in
		// the caller.
		return (T) view;
	}

	public void setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
	}

	/**
	 * Shows the picture file at the local path, decoded small off the main thread; the view keeps
	 * its image when the file can't be read.
	 */
	public void setImageByUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		// Every bind starts a new task, including each bind of a recycled row.
		new MyAsyncTask(url, view).execute();
	}
}
