/*
 * Renders one row per activity order, showing venue, cost, booker, order time and status, and
 * picks an action button from the payment status. getView either takes the holder from a recycled
 * row's tag or inflates item_activity_order, then rebinds every field and every click handler for
 * that position. The pay action opens ToPayCampaignActivity directly, the refund action goes out
 * through the optional onItemOptionListener, and taps on the other row views open the activity
 * detail screen. The adapter keeps the caller's ArrayList reference, so the caller must call
 * notifyDataSetChanged after changing it.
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
import org.rendara.badminton.activitys.ActivityDetailActivity;
import org.rendara.badminton.activitys.ToPayCampaignActivity;
import org.rendara.badminton.beans.OrderItem;

/**
 * 活动订单列表适配器
 */
public class ActivityOrderListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, load logos through Glide and start the pay and detail activities.
     */
    private Context context;
    private ArrayList<OrderItem> list;
    /**
     * Optional refund callback, package-private and set through setListener; while it is null, a
     * refund tap does nothing.
     */
    onItemOptionListener listener;

    public ActivityOrderListAdapter(Context c, ArrayList<OrderItem> data) {
        context = c;
        list = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ActivityHolder holder = null;
        // The tag check also guards against a recycled view that was never given a holder; such a
        // view is replaced by a fresh inflate.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ActivityHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_order, null);
            holder = new ActivityHolder();
            holder.logoIv = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            holder.costTv = (TextView) convertView.findViewById(R.id.tv_cost);
            holder.orderUserTv = (TextView) convertView.findViewById(R.id.tv_uname);
            holder.ordDateTv = (TextView) convertView.findViewById(R.id.tv_date);
            holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
            holder.optionTv = (TextView) convertView.findViewById(R.id.tv_option);
            convertView.setTag(holder);
        }
        holder.titleTv.setText(list.get(position).venue_name);
        holder.costTv.setText("费用:¥" + list.get(position).amount);
        holder.orderUserTv.setText("预订人:" + list.get(position).user_name + "  " + list.get(position).user_mobile);
        holder.ordDateTv.setText("下单时间:" + list.get(position).created_at);
        holder.statusTv.setText(list.get(position).getStatusStr());
        // 支付状态
        int status = list.get(position).payment_status;
        // Status 0 shows "付款" and status 1 shows "退款". Any other value hides the button with
        // INVISIBLE, which keeps its layout space so the row does not shift.
        if (status == 0) {
            holder.optionTv.setText("付款");
            holder.optionTv.setVisibility(View.VISIBLE);
        } else if (status == 1) {
            holder.optionTv.setText("退款");
            holder.optionTv.setVisibility(View.VISIBLE);
        } else {
            holder.optionTv.setVisibility(View.INVISIBLE);
        }
        Glide.with(context).load(list.get(position).venue_logo).asBitmap()
                .placeholder(R.mipmap.icon_image_default)
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoIv);

        // A new listener is set on every bind, so a recycled row always acts on its current
        // position and not on the row it showed before.
        holder.optionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read again at click time rather than captured at bind time, so the
                // action follows the data as it is when the user taps.
                int status = list.get(position).payment_status;
                if (status == 0) {
                    // 立即支付
                    ToPayCampaignActivity.startToPayCampaignActivity(context,list.get(position).identifier);
                } else if (status == 1) {
                    // 退款
                    if(listener != null){
                        listener.onClick(position,list.get(position).identifier);
                    }
                }

            }
        });
        // One shared listener sends taps on title, cost, date, booker and logo to the campaign
        // detail screen; the status text and option button are left out.
        View.OnClickListener detailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开活动详情
                ActivityDetailActivity.startActivityDetailActivity(context,list.get(position).campaign_id);

            }
        };
        holder.titleTv.setOnClickListener(detailListener);
        holder.costTv.setOnClickListener(detailListener);
        holder.ordDateTv.setOnClickListener(detailListener);
        holder.orderUserTv.setOnClickListener(detailListener);
        holder.logoIv.setOnClickListener(detailListener);
        return convertView;
    }

    /**
     * @param l 退款操作回调
     */
    public void setListener(onItemOptionListener l) {
        listener = l;
    }

    /**
     * The refund callback receives the row position and the order's identifier.
     */
    public interface onItemOptionListener {
        void onClick(int position, String oid);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public class ActivityHolder {
        public ImageView logoIv;
        public TextView titleTv;
        public TextView costTv;
        public TextView ordDateTv;
        public TextView orderUserTv;
        public TextView statusTv;
        public TextView optionTv;
    }
}
