/*
 * Lists the goods in one order, each row showing image, title, unit price and quantity. getView
 * reuses the tagged ChildGoodHolder from a recycled row, or inflates item_child_order and caches
 * its child views. It then rebinds the title, the Glide image load, the quantity and the price for
 * that position. The adapter holds the caller's list of OrderDetail.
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
import org.rendara.badminton.beans.OrderDetail;

/**
 * 购买的商品列表适配器
 */
public class GoodItemAdapter extends BaseAdapter {
    Context context;
    ArrayList<OrderDetail> list;

    public GoodItemAdapter(Context c,ArrayList<OrderDetail> details){
        context = c;
        list =details;
    }
    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null?0:list.size();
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
        ChildGoodHolder holder = null;
        if(convertView != null && convertView.getTag() != null){
            holder = (ChildGoodHolder) convertView.getTag();
        }else{
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_order,null);
            holder = new ChildGoodHolder();
            holder.logoIv = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.skuTv = (TextView) convertView.findViewById(R.id.tv_sku);
            holder.priceTv = (TextView) convertView.findViewById(R.id.tv_price);
            holder.discountTv = (TextView) convertView.findViewById(R.id.tv_discount);
            holder.numTv = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);

        }

        holder.nameTv.setText(list.get(position).title);

        Glide.with(context).load(list.get(position).image).asBitmap()
                .placeholder(R.mipmap.icon_image_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop().into(holder.logoIv);
        // The SKU text is cleared on every bind, so a recycled row keeps no old value.
        holder.skuTv.setText("");
        // Quantity gets an "x" prefix, so 2 shows as "x2".
        holder.numTv.setText("x"+list.get(position).quantity);
        // The unit price is shown in discountTv with a "¥" prefix.
        holder.discountTv.setText("¥"+list.get(position).price);

        return convertView;
    }

    public class ChildGoodHolder{
        public ImageView logoIv;
        public TextView nameTv,skuTv,priceTv,discountTv,numTv;
    }

}
