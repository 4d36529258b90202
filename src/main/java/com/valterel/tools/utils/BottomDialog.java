/*
 * Shows a dialog pinned to the bottom of the screen at full width and content height.
 * addContentView only stores the content view, and show attaches it. show also makes the dialog
 * cancelable by the back key or an outside touch.
 */
package com.valterel.tools.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valterel.weedlib.R;

public class BottomDialog extends Dialog implements View.OnClickListener{
	protected Context mContext;
	protected Handler mHandler = new Handler();
    protected View mContentView = null;
	
	public BottomDialog(Context context) {
		super(context, R.style.customDialog);
		getWindow().setGravity(Gravity.BOTTOM);
		Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        mContext = context;
	}
	
	/**
	 * Unlike Dialog's two-argument addContentView, this one only records the view for the next
	 * show.
	 */
	public void addContentView(View contentview){
		mContentView = contentview;
	}

	@Override
	public void show() {
		if(mContentView != null){
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(mContentView, params);
			setCancelable(true);
			setCanceledOnTouchOutside(true);
		}
		super.show();
	}

	@Override
	public void dismiss() {
		// Clearing the stored view means a later show skips re-attaching it and setting the cancel
		// options, unless addContentView is called again.
		if(mContentView !=null){
			mContentView = null;
		}
		super.dismiss();
	}

	@Override
	public void onClick(View v) {

	}
}
