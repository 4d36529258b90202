/*
 * Lists the venues tied to a user, showing each venue's name, role, address and a logo with
 * rounded corners. Recycled rows keep their child views in a VenueUserHolder tag.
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
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideRoundTransform;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.VenueUser;

public class VenueUsersAdapter extends BaseAdapter {


    /**
     * This is the caller's list itself; a null list makes getCount return zero.
     */
    ArrayList<VenueUser> users;
    Context context;

    public VenueUsersAdapter(Context c, ArrayList<VenueUser> us){
        context = c;
        users = us;
    }

    @Override
    public int getCount() {
        return users == null ? 0:users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the item id.
        return i;
    }

    public class VenueUserHolder{
        ImageView logoIv;
        TextView nameTv;
        TextView roleTv;
        TextView addrTv;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VenueUserHolder holder;
        // The row is inflated once, and later binds reuse the holder stored in the tag.
        if(view == null || view.getTag() == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_venue_user,null);
            holder = new VenueUserHolder();
            holder.logoIv = (ImageView) view.findViewById(R.id.iv_logo);
            holder.nameTv = (TextView) view.findViewById(R.id.tv_name);
            holder.roleTv = (TextView) view.findViewById(R.id.tv_role);
            holder.addrTv = (TextView) view.findViewById(R.id.tv_addr);
            view.setTag(holder);
        }else{
            holder = (VenueUserHolder) view.getTag();
        }
        // Name and role are copied straight from the bean's fields, with no prefix.
        holder.nameTv.setText(users.get(i).venue_name);
        holder.roleTv.setText(users.get(i).venue_role);
        // The corner radius of 2 dp is converted to pixels for the screen density before it is
        // passed to the round transform. The app logo shows until the image loads.
        Glide.with(context).load(users.get(i).getLogo())
        .asBitmap().transform(new GlideRoundTransform(context,DensityUtil.dip2px(context,2.0F)))
        .placeholder(R.mipmap.icon_app_logo)
        .centerCrop()
        .into(holder.logoIv);
        // The address is set after the image request starts, which does not matter because Glide
        // fills the logo asynchronously.
        holder.addrTv.setText(users.get(i).venue_address);
        return view;
    }
}
