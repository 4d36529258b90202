/*
 * Shows toasts: show(Context,String) keeps the system's default position, while shortShow and
 * longShow both go through the private overload, which centres the toast.
 */
package com.valterel.tools.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context c,String msg){
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void shortShow(Context c,String msg){
		show(c,msg,Toast.LENGTH_SHORT);
	}
	
	public static void longShow(Context c,String msg){
		show(c,msg,Toast.LENGTH_LONG);
	}
	
	private static void show(Context c,String msg,int duration){
		Toast ts = Toast.makeText(c, msg, duration);
		ts.setGravity(Gravity.CENTER, 0, 0);
		ts.show();
	}
}
