/*
 * Binds a list of activity time entries into RecyclerView rows that show date, time, venue and a
 * map label. Each row is styled by its entry's type. Type 1 entries are plain grey rows with no
 * icon and no taps. Every other type gets lighter text, a location icon, and taps on the map label
 * or venue that pass the row's position and coordinates to a listener registered through
 * setItemClickCallBack.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.ClubDetailInfo;

/**
 *已经选择的时间列表
 */

public class ActiviteTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list itself, not a copy, so the caller's later edits show up once the adapter
     * is notified.
     */
    ArrayList<ClubDetailInfo.ActionTime> times;
    LayoutInflater layoutInflater;
    Context context;
    /**
     * Stays null until setItemClickCallBack is called; the tap handlers check it when tapped, not
     * when bound, so it can be set after rows are already shown.
     */
    ItemClickListener itemClickListener;

    public ActiviteTimeAdapter(Context c, ArrayList<ClubDetailInfo.ActionTime> ts) {
        super();
        layoutInflater = LayoutInflater.from(c);
        times = ts;
        context=c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vs = layoutInflater.inflate(R.layout.item_active_time, parent,false);
        TimeInfoHolder holder = new TimeInfoHolder(vs);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TimeInfoHolder h = (TimeInfoHolder) holder;
        // Type 1 shows the raw day and time fields; any other type goes through getDay and
        // getTimeStr instead.
        if(times.get(position).type==1){
            h.dateTv.setText(times.get(position).day);
            h.dateTv.setTextColor(context.getResources().getColor(R.color.color_666));
            h.timeTv.setText(times.get(position).time);
            h.timeTv.setTextColor(context.getResources().getColor(R.color.color_666));
            h.addrTv.setText(times.get(position).venue);
            h.addrTv.setTextColor(context.getResources().getColor(R.color.color_666));
            h.mapTv.setText("地图");
            h.mapTv.setTextColor(context.getResources().getColor(R.color.color_666));
            // Passing 0 for all four sides clears any icon a recycled holder still carries from
            // the other branch, and the null listeners clear its taps.
            h.mapTv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            h.mapTv.setOnClickListener(null);
            h.addrTv.setOnClickListener(null);
        }else{
            h.dateTv.setText(times.get(position).getDay());
            h.dateTv.setTextColor(context.getResources().getColor(R.color.color_999));
            h.timeTv.setText(times.get(position).getTimeStr());
            h.timeTv.setTextColor(context.getResources().getColor(R.color.color_999));
            h.addrTv.setText(times.get(position).venue);
            h.addrTv.setTextColor(context.getResources().getColor(R.color.color_999));
            h.mapTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_location_red,0);
            // The handler reads the entry at the bound position at tap time, so the coordinates
            // come from getLatLng on whatever the list holds at that index then.
            h.mapTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        LatLng latLng = times.get(position).getLatLng();
                        itemClickListener.Click(v, position, latLng);
                    }
                }
            });
            h.addrTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        LatLng latLng = times.get(position).getLatLng();
                        itemClickListener.Click(v, position, latLng);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no bind call ever indexes it.
        return times==null?0:times.size();
    }

    public class TimeInfoHolder extends RecyclerView.ViewHolder {

        public TextView dateTv,timeTv,addrTv,mapTv;

        public TimeInfoHolder(View itemView) {
            super(itemView);
            dateTv = (TextView) itemView.findViewById(R.id.tv_date);
            timeTv = (TextView) itemView.findViewById(R.id.tv_time);
            addrTv = (TextView) itemView.findViewById(R.id.tv_addr);
            mapTv = (TextView) itemView.findViewById(R.id.iv_map);
        }
    }

    public void setItemClickCallBack(ItemClickListener l){
        this.itemClickListener=l;
    }

    /**
     * The third argument is typed Object, although this adapter always passes the LatLng from
     * getLatLng, so receivers must cast it.
     */
    public static interface ItemClickListener {
        void Click(View view, int position, Object latLng);
    }
}
