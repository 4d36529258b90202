/*
 * Binds club members to swipeable rows that show avatar, name with a gender icon, status,
 * handicap, win rate and role, plus two swipe-menu buttons. The role id given to the constructor
 * is compared with each member's club_role_id to decide whether a row can swipe and whether its
 * role button appears. A tap on either button closes the swipe menu and reports a type code, the
 * position and the member identifier to the MultItemSlideListener. Taps on the content area go to
 * the separate OnItemClickListener. Both listeners are optional and can be set at any time,
 * because they are read only when a tap happens.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.GlideCircleTransform;
import com.valterel.tools.views.SwipeMenuLayout;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.MemberInfo;

public class MemberListAdapter extends BaseAdapter {


	Context context;
	ArrayList<MemberInfo> list;
	private MultItemSlideListener slideListener;
	/**
	 * The constructor always replaces this value. Any value other than 1 or 2 turns off swiping
	 * for every row.
	 */
	private int optionRoleId = 1;
	AdapterView.OnItemClickListener listener;

	public MemberListAdapter(Context c, ArrayList<MemberInfo> data, int roleId) {
		this.context = c;
		this.list = data;
		optionRoleId = roleId;
	}

	public void setItemSlideListener(MultItemSlideListener l) {
		slideListener = l;
	}

	public void setItemClick(AdapterView.OnItemClickListener l) {
		listener = l;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		MemberHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member, null);
			holder = new MemberHolder();
			holder.logoIv = (ImageView) convertView.findViewById(R.id.iv_user_logo);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
			holder.levelTv = (TextView) convertView.findViewById(R.id.tv_level);
			holder.rateTv = (TextView) convertView.findViewById(R.id.tv_win_rate);
			holder.statusBtn = (TextView) convertView.findViewById(R.id.btnStatus);
			holder.roleSetBtn = (TextView) convertView.findViewById(R.id.btnRole);
			holder.roleTv = (TextView) convertView.findViewById(R.id.tv_role);
			holder.root = (SwipeMenuLayout) convertView.findViewById(R.id.root);
			holder.contentView = convertView.findViewById(R.id.view_content);
			convertView.setTag(holder);
		} else {
			holder = (MemberHolder) convertView.getTag();
		}
		// Appending an empty string turns a null name into the text "null" instead of passing null
		// to setText.
		holder.nameTv.setText(list.get(position).name + "");
		// Only 1 and 2 get an icon.
		int gender = list.get(position).gender;
		if (gender == 1) {
			holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_male, 0);
		} else if (gender == 2) {
			holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_female, 0);
		}
		Glide.with(context).load(list.get(position).avatar).asBitmap().centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(context))
				.placeholder(R.mipmap.icon_image_default)
				.into(holder.logoIv);
		holder.statusTv.setText(list.get(position).getStatusStr());
		holder.levelTv.setText(list.get(position).getHandicap() + "");
		holder.rateTv.setText(list.get(position).win_rate);
		holder.roleTv.setText(list.get(position).getRole());

		// With optionRoleId 1, every row can swipe left except members whose own role id is 1.
		// With 2, every row can swipe, and the role button shows only for members whose role id is
		// neither 1 nor 2, for example 3.
		int roleId = list.get(position).club_role_id;
		if (optionRoleId == 1) {
			holder.root.setIos(false).setSwipeEnable(true);
			holder.root.setIos(false).setLeftSwipe(true);
			if (roleId == 1) {
				holder.root.setIos(false).setSwipeEnable(false);
			}
		} else if (optionRoleId == 2) {
			holder.root.setIos(false).setSwipeEnable(true);
			holder.root.setIos(false).setLeftSwipe(true);
			if (roleId == 2) {
				holder.roleSetBtn.setVisibility(View.GONE);
			} else if (roleId == 1) {
				holder.roleSetBtn.setVisibility(View.GONE);
			} else {
				holder.roleSetBtn.setVisibility(View.VISIBLE);
			}
		} else {
			holder.root.setIos(false).setSwipeEnable(false);
		}

		int st = list.get(position).status;
		// Status 0 gets the green label; any other value, including a negative one, gets the grey
		// label.
		if (st == 0) {
			holder.statusBtn.setText("参赛");
			holder.statusBtn.setBackgroundColor(context.getResources().getColor(R.color.green));
		} else {
			holder.statusBtn.setText("休息");
			holder.statusBtn.setBackgroundColor(context.getResources().getColor(R.color.grey));
		}
		holder.statusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the buttons to be direct children of a SwipeMenuLayout in
				// item_member; any other parent type throws ClassCastException.
				if (v.getParent() != null) {
					((SwipeMenuLayout) v.getParent()).quickClose();
				}
				// Type code 2 marks the status button and 1 marks the role button, so listeners
				// tell the two apart by the first argument.
				if (slideListener != null) {
					slideListener.onItemClick(2, position, list.get(position).identifier);
				}
			}
		});
		holder.roleSetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getParent() != null) {
					((SwipeMenuLayout) v.getParent()).quickClose();
				}
				if (slideListener != null) {
					slideListener.onItemClick(1, position, list.get(position).identifier);
				}

			}
		});
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Passes no AdapterView and reuses the position as the id, so a listener must
					// not rely on its parent argument.
					listener.onItemClick(null, v, position, position);
				}
			}
		});
		return convertView;
	}

	public class MemberHolder {
		ImageView logoIv;
		TextView nameTv;
		TextView statusTv;
		TextView levelTv;
		TextView rateTv;
		TextView statusBtn;
		TextView roleSetBtn;
		TextView roleTv;
		SwipeMenuLayout root;
		View contentView;
	}
}
