/*
 * Feeds a ListView of orders, one row per order. Each row shows the order's venue name and status
 * text, and holds a nested ListView whose own GoodItemAdapter lists that order's details. Rows
 * keep an OrderHolder as the view tag, so the layout lookups run only when a row is first
 * inflated. A click on a whole row goes to the listener given to setOnItemClick, with the row
 * position passed as both position and id and no parent AdapterView.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.OrderItem;

public class OrderListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<OrderItem> list;
    /**
     * Receives whole-row clicks. It stays null until setOnItemClick is called, and while it is
     * null a row click does nothing.
     */
    AdapterView.OnItemClickListener listener;

    public OrderListAdapter(Context c, ArrayList<OrderItem> items){
        context = c;
        list = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return list==null?0:list.size();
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

        OrderHolder holder = null;
        // A recycled view is reused only if it carries a holder tag. Otherwise a new row is
        // inflated and its views are looked up once.
        if (null != convertView && convertView.getTag() != null) {
            holder = (OrderHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
            holder = new OrderHolder();
            holder.shopTv = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
            holder.goodsLv = (ListView) convertView.findViewById(R.id.goods_list);

            convertView.setTag(holder);
        }
        holder.shopTv.setText(list.get(position).venue_name);
        holder.statusTv.setText(list.get(position).getStatusStr());

        // A new inner adapter is built on every bind, so a recycled row never keeps the goods of
        // the order it showed before.
        GoodItemAdapter adapter = new GoodItemAdapter(context,list.get(position).details);
        holder.goodsLv.setAdapter(adapter);
        // The nested list takes no item clicks of its own, which leaves the tap to the row
        // listener set below.
        holder.goodsLv.setOnItemClickListener(null);
        holder.goodsLv.setClickable(false);

        // The listener is replaced on each bind, so a reused row reports its current position and
        // not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener !=null){
                    listener.onItemClick(null,v,position,position);
                }
            }
        });
        return convertView;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener listener){
        this.listener = listener;
    }

    public class OrderHolder{
        public TextView shopTv;
        public TextView statusTv;
        public ListView goodsLv;
    }
}
