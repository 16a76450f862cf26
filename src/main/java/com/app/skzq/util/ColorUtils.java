/*
 * Shared opaque colour constants for the UI. Color.rgb packs each one into an ARGB int with alpha
 * 255; for example, WHITE is 0xFFFFFFFF, which is -1 as a Java int.
 */
package com.app.skzq.util;

import android.graphics.Color;

public class ColorUtils {

	/** 白色 **/
	public final static int WHITE = Color.rgb(255, 255, 255);

	/** 页面主颜色 **/
	public final static int MAIN_COLOR = Color.rgb(72, 137, 143);

	/**
	 * tab字体颜色
	 **/
	public final static int MAIN_TAB_GRAY = Color.rgb(160, 160, 160);

	/**
	 * 积分列表中，评论Item的颜色
	 **/
	public final static int ITEM_DISCUSS = Color.rgb(0, 107, 190);

	/**
	 * 字体，深灰色
	 **/
	public final static int TEXT_DARK_GREY = Color.rgb(100, 100, 100);

	/**
	 * 背景颜色：鲜黄色
	 **/
	public final static int BACKGROUND_YELLOW = Color.rgb(254, 196, 0);

	/**
	 * 背景颜色：蓝色
	 **/
	public final static int BACKGROUND_BLUE = Color.rgb(101, 193, 219);

	/** 圆形的边框颜色，浅灰色 **/
	public final static int CIRCULAR_BORDER = Color.rgb(240, 240, 240);

	/** 播报详细页面底部的颜色 **/
	public final static int BG_FOUNDTITLE = Color.rgb(50, 50, 50);
	
	/**灰色**/
	public final static int BG_GRAY =Color.rgb(180, 180, 180);
}
