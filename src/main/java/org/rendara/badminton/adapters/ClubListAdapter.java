/*
 * Shows clubs in a list, one row each with name, member summary, home venue and a rounded logo.
 * getView uses the usual holder pattern: it inflates item_club_list and tags it on the first use,
 * then reads the holder back from recycled rows. Each bind rewrites all three text views and
 * starts a new Glide load for the logo. The adapter keeps the caller's list reference.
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

/**
 * 俱乐部列表适配器
 */
public class ClubListAdapter extends BaseAdapter {
    Context context;
    ArrayList<ClubInfo> list;


    public ClubListAdapter(Context c, ArrayList<ClubInfo> data) {
        context = c;
        list = data;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_club_list, null);
            holder = new CLubHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_title);
            holder.venueTv = (TextView) convertView.findViewById(R.id.tv_addr);
            holder.descTv = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.logoIv = (ImageView) convertView.findViewById(R.id.iv_logo);
            convertView.setTag(holder);
        }else{
            holder = (CLubHolder) convertView.getTag();
        }
        holder.nameTv.setText(list.get(position).name);
        // Joins member count and female count with unit characters; 12 members and 5 women give
        // "12人5女".
        holder.descTv.setText(list.get(position).club_users_count+"人"+list.get(position).females+"女");
        holder.venueTv.setText(list.get(position).venue_name);
        String url = list.get(position).logo;

        // The logo is loaded as a bitmap, cached on disk in every form, and rounded with a corner
        // radius of 2dp, which DensityUtil converts to pixels for this screen.
        Glide.with(context).load(url).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.icon_image_default)
                .transform(new GlideRoundTransform(context,DensityUtil.dip2px(context,2.0F)))
                .into(holder.logoIv);

        return convertView;
    }

    public class  CLubHolder{
        TextView nameTv;
        TextView descTv;
        TextView venueTv;
        ImageView logoIv;
    }
}
