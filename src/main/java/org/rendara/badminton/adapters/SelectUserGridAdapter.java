/*
 * Shows a grid of members, each cell with a circular avatar, the name, a handicap title and a
 * check mark whose selected state follows the member's check flag. Cells are recycled through a
 * holder kept in the view tag. The member list is read live from the list passed in, so changes to
 * it appear once the adapter is told the data changed.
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
import com.valterel.tools.utils.GlideCircleTransform;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.MemberInfo;

public class SelectUserGridAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; a null list gives an empty grid because getCount returns 0.
     */
    ArrayList<MemberInfo> users;
    Context context;
    ItemUserSelectListener itemSelectListener;

    public void setItemSelectListener(ItemUserSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public SelectUserGridAdapter(Context context, ArrayList<MemberInfo> managers) {

        this.users = managers;
        this.context = context;
    }


    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GridHolder holder;
        // A recycled cell is reused only when it carries a holder in its tag; otherwise a fresh
        // layout is inflated and its child views are looked up once and stored.
        if (convertView != null && convertView.getTag() != null) {
            holder = (GridHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_gird_select, null);
            holder = new GridHolder();
            holder.unameTv = (TextView) convertView.findViewById(R.id.tv_uname);
            holder.headIv = (ImageView) convertView.findViewById(R.id.iv_avator);
            holder.levelTv = (TextView) convertView.findViewById(R.id.tv_level);
            holder.checkIv = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        }
        holder.unameTv.setText(users.get(position).name);
        // The avatar is drawn as a centre-cropped bitmap cut to a circle, with the default user
        // icon while loading and both source and resized images kept in the disk cache.
        Glide.with(context).load(users.get(position).avatar)
                .asBitmap().centerCrop().placeholder(R.mipmap.icon_default_user).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(context)).into(holder.headIv);
        holder.levelTv.setText("" + users.get(position).getHandicapTitle());

        final boolean check = users.get(position).check;
        // Set on every bind so a recycled cell never keeps another member's check mark.
        holder.checkIv.setSelected(check);


        return convertView;
    }


    public class GridHolder {
        public TextView unameTv;
        public ImageView headIv;
        public TextView levelTv;
        public ImageView checkIv;

    }
}
