/*
 * Shows one image per order item in a RecyclerView, loading each item's image address with Glide
 * as a centre-cropped bitmap into a single-image row. There is one view type, and positions map
 * directly to list indexes.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.OrderDetail;

public class SimpleProductListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<OrderDetail> list;
    Context context;
    public SimpleProductListAdapter(Context context, ArrayList<OrderDetail> data) {
        this.context=context;
        this.list=data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the row layout's own layout
        // parameters apply.
        View vs = LayoutInflater.from(context).inflate(R.layout.item_simple_photo, parent, false);
        return  new PhotoHolder(vs);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Glide.with(context).load(list.get(position).image).asBitmap().centerCrop().into(((PhotoHolder)holder).photoIv);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than failing.
        return list==null?0:list.size();
    }

    public class PhotoHolder extends  RecyclerView.ViewHolder{
        public ImageView photoIv;
        public PhotoHolder(View itemView) {
            super(itemView);
            photoIv= (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
