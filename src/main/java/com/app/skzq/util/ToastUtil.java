/*
 * Shows short toast messages. ToastActivity reuses a Toast the caller keeps and only changes its
 * text, so repeated calls update one message instead of creating another. ToastShow always makes a
 * new NewToast with 1500 and never reads the one passed in.
 */
package com.app.skzq.util;

import android.content.Context;
import android.widget.Toast;

import com.example.android_xw_toast.NewToast;

/**
 * 提示框工具类
 */

public class ToastUtil {


    public static Toast ToastActivity(Toast toast, String toastContent, Context applicationContext) {
        if (toast == null) {
            toast = Toast.makeText(applicationContext, toastContent, Toast.LENGTH_SHORT);
        } else {
            toast.setText(toastContent);
        }
        toast.show();
        return toast;
    }

    public static NewToast ToastShow(NewToast toast, String toastContent, Context applicationContext) {
        toast = NewToast.makeText(applicationContext, toastContent, 1500);
        toast.show();
        return toast;
    }
}
