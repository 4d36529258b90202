/*
 * Builds one text tag view per string for a flow layout and inflates a new view on every call.
 * After setItemInitStatus is called, each tag built from then on is drawn selected with a green
 * rounded background, and with green text on API 23 and later.
 */
package org.rendara.badminton.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;

import org.rendara.badminton.R;

public class MenuTagAdapter extends TagAdapter {

	private Context context;
	LayoutInflater mInflater;
	private ArrayList<String> tags;
	private int inited = 0;

	public MenuTagAdapter(Context c, ArrayList<String> data) {
		super(data);
		mInflater = LayoutInflater.from(c);
		context = c;
		tags = data;
	}

	public void setItemInitStatus() {
		inited = 1;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(FlowLayout parent, int position, Object obj) {
		TextView titleTv = (TextView) mInflater.inflate(R.layout.item_menu_tag, parent, false);
		String title = tags.get(position);
		titleTv.setText(title);
		if (inited == 1) {
			titleTv.setSelected(true);
			titleTv.setBackgroundResource(R.drawable.shape_green_round);
			// Context.getColorStateList exists only from API 23, so older devices keep the text
			// color from the layout.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				titleTv.setTextColor(context.getColorStateList(R.color.green));}
		}
		return titleTv;
	}

}
