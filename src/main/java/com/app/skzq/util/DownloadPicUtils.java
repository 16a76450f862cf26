/*
 * Wrappers over the shared ImageLoader that build image URLs from UrlUtils endpoints plus an
 * address and show them in an ImageView. Each wrapper uses one of six prebuilt display option
 * sets. A static block builds those sets once at class load; they differ only in the placeholder
 * drawable shown while loading, for empty URIs and on failure, and noDefaultOptions has none.
 * ImageLoader must already be initialised, as ApplicationUtil.onCreate does, before any method
 * here runs.
 */
package com.app.skzq.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.app.skzq.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DownloadPicUtils {
	private static DisplayImageOptions noDefaultOptions;
	private static DisplayImageOptions homeDefaultOptions;
	private static DisplayImageOptions matchDefaultOptions;
	private static DisplayImageOptions prizePicOptions;
	private static DisplayImageOptions exchangePicOptions;
	private static DisplayImageOptions cardPicOptions;
	static {
		// Every set caches in memory and on disc, applies EXIF orientation, and decodes as
		// RGB_565. That is two bytes per pixel instead of four for ARGB_8888, so a 100 x 100 image
		// takes 20,000 bytes rather than 40,000.
		noDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.considerExifParams(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		homeDefaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default).cacheInMemory(true)
				.considerExifParams(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Shared by refreshUserHeadPortrait, matchDownloadImage and getMatchLogo, so all three
		// show the same placeholder.
		matchDefaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.userlogo_default)
				.showImageForEmptyUri(R.drawable.userlogo_default)
				.showImageOnFail(R.drawable.userlogo_default).cacheInMemory(true)
				.considerExifParams(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		prizePicOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_prize)
				.showImageForEmptyUri(R.drawable.load_prize)
				.showImageOnFail(R.drawable.load_prize).cacheInMemory(true)
				.considerExifParams(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		cardPicOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.card_back)
				.showImageForEmptyUri(R.drawable.card_back)
				.showImageOnFail(R.drawable.card_back).cacheInMemory(true)
				.considerExifParams(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		exchangePicOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_prizeexchange)
				.showImageForEmptyUri(R.drawable.load_prizeexchange)
				.showImageOnFail(R.drawable.load_prizeexchange).cacheInMemory(true)
				.considerExifParams(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Captured once at class load and appended after & in refreshUserHeadPortrait. The portrait
	 * URL, which the caches key on, therefore stays the same within one process and changes after
	 * a restart. Assigning a new value makes the next load skip cached copies.
	 */
	public static long URLREFRESH = System.currentTimeMillis();

	public static void refreshUserHeadPortrait(String imgAddress, ImageView imageView) {
		ImageLoader.getInstance().displayImage(
				UrlUtils.url("getImage") + imgAddress + "&" + URLREFRESH, imageView, matchDefaultOptions,
				null);
	}

	public static void getPrizePic(String imageAddress, ImageView imageView) {
		ImageLoader.getInstance().displayImage(
				UrlUtils.url("downloadImage") + imageAddress, imageView, prizePicOptions, null);
	}
	public static void getCardPic(String imageAddress, ImageView imageView) {
		ImageLoader.getInstance().displayImage(
				UrlUtils.url("downloadImage") + imageAddress, imageView, cardPicOptions, null);
	}
	
	/**
	 * Appends the current time on every call, so each call makes a new URL and never reuses a
	 * cached copy. getCardPic with the same address can reuse the cache.
	 */
	public static void getCardPicDetail(String imageAddress, ImageView imageView) {
		ImageLoader.getInstance().displayImage(
				UrlUtils.url("getImage") + imageAddress+"&"+System.currentTimeMillis(), imageView, cardPicOptions, null);
	}

	/**
	 * Like getCardPicDetail, this adds a fresh timestamp per call, so it always fetches from the
	 * getImage endpoint.
	 */
	public static void getExchangePic(String imageAddress, ImageView imageView) {
		ImageLoader.getInstance().displayImage(
				UrlUtils.url("getImage") + imageAddress+"&"+System.currentTimeMillis(), imageView, exchangePicOptions, null);
	}

	// 不带默认的参数
	public static void noDefaultDownloadImage(String imageAddress,
			ImageView imageView) {
		// With no placeholders, the view keeps its previous content while loading and when loading
		// fails.
		ImageLoader.getInstance().displayImage(UrlUtils.url("downloadImage") + imageAddress,
				imageView, noDefaultOptions, null);
	}

	public static void homeDownloadImage(String imageAddress,
			ImageView imageView) {
		ImageLoader.getInstance().displayImage(UrlUtils.url("downloadImage") + imageAddress,
				imageView, homeDefaultOptions, null);
	}

	public static void matchDownloadImage(String imageAddress, ImageView imageView) {
		ImageLoader.getInstance().displayImage(UrlUtils.url("downloadImage") + imageAddress,
				imageView, matchDefaultOptions, null);
	}

	/**
	 * The name becomes logo/<name>.png under the downloadImage endpoint; for example, a name of
	 * abc requests logo/abc.png.
	 */
	public static void getMatchLogo(String name, ImageView imageView) {
		ImageLoader.getInstance().displayImage(
				UrlUtils.url("downloadImage") + "logo/" + name + ".png", imageView,
				matchDefaultOptions, null);
	}
}
