/*
 * Lists venue booking orders, one row per OrderItem, showing venue, yards, time, cost, booker and
 * order time. Each row also shows an action label chosen by payment_status. Tapping the action
 * opens the booking screen for status 0, or passes status 1 orders to the optional
 * onItemOptionListener. Tapping the title or the logo opens the venue detail screen for that
 * order's venue_id. Rows keep their child views in a VenueHolder stored in the view tag.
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

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.activitys.OrderVenueActivity;
import org.rendara.badminton.activitys.RoomDetailActivity;
import org.rendara.badminton.beans.OrderItem;

public class VenueOrderAdapter extends BaseAdapter {

    ArrayList<OrderItem> list;
    Context context;
    /**
     * The listener stays null until setListener is called, and while it is null, taps on status-1
     * orders do nothing.
     */
    onItemOptionListener listener;

    /**
     * The callback receives the row position and the order identifier, so the host can act on that
     * order.
     */
    public interface onItemOptionListener{
        void onClick(int pos,String identifier);
    }
    public void setListener(onItemOptionListener l){
        listener = l;
    }
    public VenueOrderAdapter(Context c, ArrayList<OrderItem> items){
        context = c;
        list = items;
    }
    /**
     * Caches the row's child views so that rebinding a recycled row skips findViewById.
     */
    public class VenueHolder{
        public TextView titleTv;
        public TextView yardTv;
        public TextView dateRankTv;
        public TextView costTv;
        public TextView orderUserTv;
        public TextView ordDateTv;
        public TextView statusTv;
        public TextView optionTv;
        public ImageView logoIv;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return list == null ? 0: list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
    	VenueHolder holder;
        // A recycled view without a holder tag is treated like no view at all and is inflated
        // again.
        if(view == null || view.getTag() == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_venue_order,null);
            holder = new VenueHolder();
            holder.logoIv = (ImageView) view.findViewById(R.id.iv_logo);
            holder.titleTv = (TextView) view.findViewById(R.id.tv_title);
            holder.yardTv = (TextView) view.findViewById(R.id.tv_yard);
            holder.dateRankTv = (TextView) view.findViewById(R.id.tv_date_rand);
            holder.costTv = (TextView) view.findViewById(R.id.tv_cost);
            holder.orderUserTv = (TextView) view.findViewById(R.id.tv_uname);
            holder.ordDateTv = (TextView) view.findViewById(R.id.tv_date);
            holder.statusTv = (TextView) view.findViewById(R.id.tv_status);
            holder.optionTv = (TextView) view.findViewById(R.id.tv_option);
            view.setTag(holder);
        }else{
            holder = (VenueHolder) view.getTag();
        }
        holder.titleTv.setText(list.get(position).venue_name);
        holder.yardTv.setText(list.get(position).getYards());
        // These lines add fixed labels before the order fields. For example, an amount of 30 shows
        // as "费用:¥30".
        holder.dateRankTv.setText("时间:"+list.get(position).getRankDate());
        holder.costTv.setText("费用:¥"+list.get(position).amount);
        holder.orderUserTv.setText("预订人:"+list.get(position).user_name+"  "+list.get(position).user_mobile);
        holder.ordDateTv.setText("下单时间:"+list.get(position).created_at);
        holder.statusTv.setText(list.get(position).getStatusStr());
        // Status 0 shows "付款" and status 1 shows "退款". Any other status uses INVISIBLE, which
        // hides the action but keeps its space, so the row layout does not shift. Each branch sets
        // visibility explicitly, so a recycled row that was hidden before becomes visible again.
        if(list.get(position).payment_status == 0){
            holder.optionTv.setText("付款");
            holder.optionTv.setVisibility(View.VISIBLE);
        }else if(list.get(position).payment_status == 1){
            holder.optionTv.setText("退款");
            holder.optionTv.setVisibility(View.VISIBLE);
        }else{
            holder.optionTv.setVisibility(View.INVISIBLE);
        }
        // The venue logo loads asynchronously behind a default image placeholder.
        Glide.with(context)
        .load(list.get(position).venue_logo).asBitmap()  
        .placeholder(R.mipmap.icon_image_default)
        .centerCrop()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(holder.logoIv);
        
        // The click listeners are set again on every bind, replacing those left by the row this
        // view showed before. Each one captures the final position, so a tap always acts on the
        // current row.
        holder.optionTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// payment_status is read again at tap time, so the branch follows the list's data
				// when the tap happens, not when the row was bound.
				if(list.get(position).payment_status == 0){//去付款

                    OrderVenueActivity.startOrderVenueActivity(context,list.get(position).identifier);
                    
                }else if(list.get(position).payment_status == 1){//退款
                	// The refund action goes through the host's callback.
                	if(listener != null){
                		listener.onClick(position,list.get(position).identifier);
                    }
                }
			}
		});
        
        // The title and the logo lead to the same venue detail screen.
        holder.titleTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RoomDetailActivity.startRoomDetailActivity(context,list.get(position).venue_id);
			}
		});
        
        holder.logoIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RoomDetailActivity.startRoomDetailActivity(context,list.get(position).venue_id);
			}
		});
        return view;
    }
}
