/*
 * Feeds a grid of members, where each cell shows the member's name, a circular avatar loaded by
 * Glide and a handicap title. A recycled cell keeps its child views in a GridHolder tag, so the
 * views are looked up only once per inflated cell.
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

public class UsersGridViewAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, because the constructor stores the same object it was
     * given.
     */
    ArrayList<MemberInfo> users;
    Context context;
    public  UsersGridViewAdapter(Context c,ArrayList<MemberInfo> l){
        users = l;
        context = c;
    }



    @Override
    public int getCount() {
        // A null list yields zero cells, so the grid shows nothing instead of failing on size().
        return users == null ? 0:users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    public class GridHolder{
        public TextView unameTv;
        public TextView levelTv;
        public ImageView headIv;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        GridHolder holder;
        // Inflate only when there is no recycled view, or when the recycled view carries no holder
        // tag; otherwise the cached holder is reused.
        if(view==null || view.getTag() == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_user_gridview,null);
            holder =new GridHolder();
            holder.unameTv = (TextView) view.findViewById(R.id.tv_uname);
            holder.headIv = (ImageView) view.findViewById(R.id.iv_avator);
            holder.levelTv = (TextView) view.findViewById(R.id.tv_level);
            view.setTag(holder);
        }else{
            holder = (GridHolder) view.getTag();
        }
        holder.unameTv.setText(users.get(position).name);
        // Glide loads the avatar asynchronously and shows the default user icon until it arrives.
        // The circle transform gives the round shape, and DiskCacheStrategy.ALL caches the image
        // on disk.
        Glide.with(context)
                .load(users.get(position).avatar).asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.icon_default_user)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(context)).into(holder.headIv);
        // The level text comes from the member bean's getUserHandicapTitle rather than a raw
        // field.
        holder.levelTv.setText(users.get(position).getUserHandicapTitle());
        return view;
    }
}
