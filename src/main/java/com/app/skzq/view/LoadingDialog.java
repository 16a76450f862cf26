/*
 * Shows a loading dialog with a running frame animation, sized to half the screen and centred. The
 * constructor builds and displays it in one step, so callers only create it and later dismiss it.
 */
package com.app.skzq.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.app.skzq.R;

public class LoadingDialog extends Dialog {

	private ImageView loadingDialog_iv;
	private View view;
	
	public LoadingDialog(Context context) {
		super(context, R.style.progress_dialog);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.view_loading_dialog, null);
		this.setContentView(view);
		loadingDialog_iv = (ImageView) view.findViewById(R.id.loadingDialog_iv);
		
		// The layout's image must hold an AnimationDrawable, or this cast throws.
		AnimationDrawable aD = (AnimationDrawable) loadingDialog_iv.getDrawable();
		aD.start();
		
		// Taps outside the dialog do not close it.
		this.setCanceledOnTouchOutside(false);
		Window dialogWindow = LoadingDialog.this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Half the display each way: a 1080x1920 display gives a 540x960 window.
		lp.width = m.getDefaultDisplay().getWidth()/2;
		lp.height = m.getDefaultDisplay().getHeight()/2;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        this.show();
	}
}
