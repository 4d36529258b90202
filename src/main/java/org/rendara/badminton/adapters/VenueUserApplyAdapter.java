package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.VenueUser;

/**
 * Lists invitations to take a role at a venue. Each row shows a sentence made from the venue name
 * and the offered role, with a status label whose colors depend on status.
 */
public class VenueUserApplyAdapter extends BaseAdapter{

    Context context;
    /**
     * Holds the caller's list by reference; a null list reads as zero rows.
     */
    ArrayList<VenueUser> users;
    public VenueUserApplyAdapter(Context c, ArrayList<VenueUser> us){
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
        return i;
    }
    public class  VenueUserHolder{
        TextView titleTv;
        TextView statusTv;

    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VenueUserHolder holder;
        // The view is inflated when none is recycled or the recycled one has no holder tag, and
        // the holder is cached in the tag.
        if(view== null || view.getTag() == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_venue_apply,null);
            holder = new VenueUserHolder();
            holder.titleTv = (TextView) view.findViewById(R.id.tv_title);
            holder.statusTv = (TextView) view.findViewById(R.id.tv_status);
            view.setTag(holder);

        }else{
            holder = (VenueUserHolder) view.getTag();
        }
        // The venue name and role are joined around a fixed phrase. For example, venue "A" with
        // role "B" gives "A 邀请你担任 B".
        String applyStr = users.get(i).venue_name + " 邀请你担任 "+users.get(i).venue_role;
        holder.titleTv.setText(applyStr);


        // Status 1 gives green text on white and status 2 gives red text on white. Any other
        // value, for example 0, gives white text on the rounded focus drawable. Every branch sets
        // both the text color and the background, so a recycled row never keeps the previous row's
        // styling.
        int status = users.get(i).status;
        if(status == 1){
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.green));
            holder.statusTv.setBackgroundColor(context.getResources().getColor(R.color.white));
        }else if(status == 2){
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.red));
            holder.statusTv.setBackgroundColor(context.getResources().getColor(R.color.white));
        }else{
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.statusTv.setBackgroundResource(R.drawable.shape_round_bt_focus);
        }
        // The label text comes from getStatusStr, separately from the color branch.
        holder.statusTv.setText(users.get(i).getStatusStr());
        return view;
    }
}
