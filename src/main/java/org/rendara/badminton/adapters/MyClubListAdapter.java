/*
 * Shows the user's clubs as rows with a rounded logo, the club name and the user's role name in
 * that club. Views are recycled through a holder stored in the tag. The data list is held by
 * reference, and a null list counts as empty.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideRoundTransform;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.ClubInfo;

public class MyClubListAdapter extends BaseAdapter {

	Context context;
	ArrayList<ClubInfo> list;

	public MyClubListAdapter(Context c, ArrayList<ClubInfo> data) {
		this.context = c;
		list = data;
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
		CLubHolder holder = null;
		// Reuse here checks only that convertView is non-null, so every view this adapter gets
		// back must carry a CLubHolder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_club, null);
			holder = new CLubHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.memberTv = (TextView) convertView.findViewById(R.id.tv_role);
			holder.logoIv = (ImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(holder);
		} else {
			holder = (CLubHolder) convertView.getTag();
		}
		holder.nameTv.setText(list.get(position).name);
		holder.memberTv.setText(list.get(position).club_role_name);
		String url = list.get(position).logo;
		// The corner radius is 2 dp converted to device pixels. The placeholder shows while the
		// logo loads, and DiskCacheStrategy.ALL keeps both the source and the resized image on
		// disk.
		Glide.with(context).load(url).asBitmap().centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.mipmap.icon_image_default)
				.transform(new GlideRoundTransform(context, DensityUtil.dip2px(context, 2)))
				.into(holder.logoIv);
		return convertView;
	}

	public class CLubHolder {
		ImageView logoIv;
		TextView nameTv;
		TextView leveltv;
		TextView memberTv;
	}
}
