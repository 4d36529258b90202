/*
 * Binds a RecyclerView of one venue's products, showing each product's title and an image that
 * Glide loads with centre crop, a placeholder and full disk caching. Tapping a row builds a
 * product page address from the venue id given at construction and the product's identifier. That
 * address is then opened in EWebActivity without a title bar.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.activitys.EWebActivity;
import org.rendara.badminton.beans.ProductInfo;

public class ProductItemAdapter extends RecyclerView.Adapter<ProductItemAdapter.ProductHolder> {

    private Context context;
    private ArrayList<ProductInfo> list;
    ItemListener listener;
    /**
     * Venue id placed into every product page address. It is empty until the constructor replaces
     * it.
     */
    String venueId = "";

    public interface ItemListener{
        void onClick(int position);
    }

    public ProductItemAdapter(Context c, String vid, ArrayList<ProductInfo> data) {
        context = c;
        list = data;
        venueId = vid;
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vs = LayoutInflater.from(context).inflate(R.layout.item_detail_product, parent, false);
        ProductHolder holder = new ProductHolder(vs);
        return holder;
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, final int position) {
        holder.titleTv.setText(list.get(position).title);

        // asBitmap loads the image as a still bitmap, and the placeholder fills the view while the
        // load runs.
        Glide.with(context).load(list.get(position).image).asBitmap().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.gallery_pick_photo).into(holder.logoIv);

        // The click handler is set on every bind, so a reused holder opens the product at its
        // current position. The first %s takes the venue id and the second takes the product
        // identifier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String purl = String.format("http://www.venue-app.example//mobile/venues/%s/venue_products/%s",venueId,list.get(position).identifier);
                EWebActivity.startWebActivityNoTitle(context,purl);
            }
        });
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so an item's id changes if the list is reordered.
        return i;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list==null?0:list.size();
    }

    public class ProductHolder extends RecyclerView.ViewHolder{

        TextView titleTv;
        ImageView logoIv;

        public ProductHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.tv_good_name);
            logoIv = (ImageView) itemView.findViewById(R.id.iv_good_logo);
        }
    }


    public void setItemClickListener(ItemListener l){
        listener = l;
    }
}
