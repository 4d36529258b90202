/*
 * Binds a RecyclerView of bookable dates for one venue, showing each entry's title and date text
 * and setting every row to the same width. The order button on a row opens EWebActivity at the
 * venue's yard booking address. That address is built from the venue id and the row's moreDate
 * value, which goes in as the date query parameter. The width comes from the four-argument
 * constructor, or is 100 otherwise.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.activitys.EWebActivity;
import org.rendara.badminton.beans.DateInfo;

public class SelectDateItemAdapter extends RecyclerView.Adapter<SelectDateItemAdapter.DateHolder> {

    private Context context;
    private ArrayList<DateInfo> list;
    ItemListener listener;
    private String vid;
    /**
     * Width written straight into each row root's layout params, so it is in pixels. It is 100
     * unless the four-argument constructor sets another value.
     */
    private int itemWidth = 100;

    public interface ItemListener{
        void onClick(int position);
    }

    public SelectDateItemAdapter(Context c, ArrayList<DateInfo> data,String venueId) {
        context = c;
        list = data;
        vid = venueId;
    }

    public SelectDateItemAdapter(Context c, ArrayList<DateInfo> data,String venueId, int width) {
        context = c;
        list = data;
        vid = venueId;
        itemWidth = width;
    }

    @Override
    public DateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vs = LayoutInflater.from(context).inflate(R.layout.item_date_order, parent, false);
        DateHolder holder = new DateHolder(vs);
        return holder;
    }

    @Override
    public void onBindViewHolder(DateHolder holder, final int position) {
        holder.titleTv.setText(list.get(position).title);
        holder.dateTv.setText(list.get(position).date);

        // Only the order button opens the booking page. The row itself gets no click handler here.
        holder.orderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = list.get(position).moreDate;
                // The venue id fills the %s path slot, and the date is appended after the trailing
                // question mark as date= followed by the moreDate value.
                String descurl = String.format("http://www.venue-app.example//mobile/venues/%s/yards?", vid);
                descurl += "date="+date;
                EWebActivity.startWebActivity(context, descurl);
            }
        });

        // The root's existing layout params are changed in place on every bind, so recycled rows
        // also keep itemWidth.
        holder.root.getLayoutParams().width = itemWidth;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list==null?0:list.size();
    }


    public class DateHolder extends RecyclerView.ViewHolder{

        TextView subTitleTv;
        TextView titleTv;
        TextView dateTv;
        TextView orderTv;
        View root;

        public DateHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
            dateTv = (TextView) itemView.findViewById(R.id.tv_date);
            orderTv = (TextView) itemView.findViewById(R.id.bt_order);
            root = itemView.findViewById(R.id.view_root);
        }
    }


    public void setItemClickListener(ItemListener l){
        listener = l;
    }
}
