/*
 * Feeds a ListView of public matches, one row per PubMatchInfo. Each row shows the title, doubles
 * type, status, match time, venue name, distance and participant limit. Rows keep a PubHolder as
 * their tag, so a recycled view skips the findViewById calls. getCount treats a null list as
 * empty, while getItem and getView index the list directly.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.PubMatchInfo;

public class PubMatchAdapter extends BaseAdapter {

    Context context;
    ArrayList<PubMatchInfo> pubList;

    public PubMatchAdapter(Context c,ArrayList<PubMatchInfo> list){
        context = c;
        pubList = list;
    }

    @Override
    public int getCount() {
        return pubList == null?0:pubList.size();
    }

    @Override
    public Object getItem(int position) {
        return pubList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PubHolder holder = null;
        // A recycled view is reused only when it already carries a holder tag; any other view is
        // replaced by a fresh inflation.
        if (null != convertView && convertView.getTag() != null) {
            holder = (PubHolder) convertView.getTag();
        } else {
            // With a null parent, the layout params on the item layout's root are not applied, and
            // the ListView gives the row its default params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_match_public, null);
            holder = new PubHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            holder.typeTv = (TextView) convertView.findViewById(R.id.tv_type);
            holder.addrTv = (TextView) convertView.findViewById(R.id.tv_addr);
            holder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
            holder.distanceTv = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.bannerIv = (ImageView) convertView.findViewById(R.id.iv_banner);
            holder.clubLogoIv = (ImageView) convertView.findViewById(R.id.iv_club_logo);
            holder.clubNameTv = (TextView) convertView.findViewById(R.id.tv_club_name);
            holder.limitTv = (TextView) convertView.findViewById(R.id.tv_limit);
            holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);

            convertView.setTag(holder);
        }
        // Joining with an empty string makes the argument a String, so the String overload of
        // setText is used. A null field shows as the text null.
        holder.titleTv.setText(""+pubList.get(position).title);
        holder.typeTv.setText(pubList.get(position).doubles_name);
        // The status value is turned into text the same way rather than mapped to a label.
        holder.statusTv.setText(""+pubList.get(position).status);
        holder.dateTv.setText(pubList.get(position).match_time);
        holder.clubNameTv.setText(""+pubList.get(position).venue_name);
        holder.distanceTv.setText(pubList.get(position).distance);
        holder.limitTv.setText(pubList.get(position).limit_people);

        return convertView;
    }

    public class PubHolder{
        TextView titleTv;
        TextView typeTv;
        TextView addrTv;
        TextView dateTv;
        TextView distanceTv;
        ImageView bannerIv;
        ImageView clubLogoIv;
        TextView clubNameTv;
        TextView limitTv;
        TextView statusTv;
    }
}
