/*
 * Binds a list of MemberInfo applicants to list rows, each showing a circular avatar, the name, a
 * level and win-rate line, and a status label. Unreviewed rows make the label clickable, which
 * passes the member's identifier and row position to the listener set through setRevieweListener.
 * Reviewed rows show a fixed text and have no click handling. The list given to the constructor is
 * held by reference, so the caller changes that list and then refreshes the adapter.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valterel.tools.utils.GlideCircleTransform;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.MemberInfo;

public class MemberApplyAdapter extends BaseAdapter {

	Context context;
	ArrayList<MemberInfo> members;
	onRevieweListener reviewListener;

	public MemberApplyAdapter(Context c, ArrayList<MemberInfo> list) {
		this.context = c;
		members = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return members == null ? 0 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setRevieweListener(onRevieweListener l) {
		reviewListener = l;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ApplyHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_apply_user, null);
			holder = new ApplyHolder();
			holder.avatorIv = (ImageView) convertView.findViewById(R.id.iv_avator);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.infoTv = (TextView) convertView.findViewById(R.id.tv_info);
			holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ApplyHolder) convertView.getTag();
		}

		Glide.with(context).load(members.get(position).avatar).asBitmap()
				.transform(new GlideCircleTransform(context))
				.placeholder(R.mipmap.icon_default_user).into(holder.avatorIv);
		holder.titleTv.setText(members.get(position).name);
		// For level 3 and win_rate "60%" this builds 级别:3级  胜率:60%.
		String desc = "级别:" + members.get(position).level + "级" + "  胜率:" + members.get(position).win_rate;
		holder.infoTv.setText(desc);
		boolean reviewed = members.get(position).reviewed;
		// The click listener is set or cleared on every bind. Without this, a recycled row would
		// keep the handler of the member it showed before.
		if (!reviewed) {
			holder.statusTv.setText("审核");
			holder.statusTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (reviewListener != null) {
						reviewListener.onCheck(members.get(position).identifier, position);
					}
				}
			});
		} else {
			holder.statusTv.setText("已审核通过");
			holder.statusTv.setOnClickListener(null);
		}
		return convertView;
	}

	public interface onRevieweListener {
		void onCheck(String uid, int position);
	}

	public class ApplyHolder {
		ImageView avatorIv;
		TextView titleTv;
		TextView infoTv;
		TextView statusTv;
	}
}
