/*
 * Adapts a list of MessageInfo to list rows by filling the title, content and creation date into a
 * recycled three-field layout. The list is held by reference, and a null list shows as empty.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.MessageInfo;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MessageInfo> list;

	public MessageAdapter(Context c, ArrayList<MessageInfo> data) {
		this.context = c;
		this.list = data;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageHolder holder = null;
		// A recycled view without a tag is inflated again, so only views whose tag holds a
		// MessageHolder are reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder = new MessageHolder();
			holder.unameTv = (TextView) convertView.findViewById(R.id.tv_uname);
			holder.descTv = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}

		// The field named for a user name shows the message title, and created_at is shown as
		// stored, with no date formatting.
		holder.unameTv.setText(list.get(position).title);
		holder.dateTv.setText(list.get(position).created_at);
		holder.descTv.setText(list.get(position).content);
		return convertView;
	}

	public class MessageHolder {
		TextView unameTv;
		TextView descTv;
		TextView dateTv;
	}

}
