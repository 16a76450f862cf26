/*
 * Loads the PingFang Regular font from the app's assets once per instance and exposes it through a
 * public field.
 */
package com.app.skzq.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 字体工具类
 */
public class TypeFaceUtils {

    public Typeface pingFangRegular;

    public TypeFaceUtils(Context mContext) {
             pingFangRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/PingFangRegular.ttf");
    }
}
