/*
 * Feeds a ListView of venues, using a layout chosen by the type given at construction. Type 1 uses
 * a compact search item that shows name and address. Any other type uses the venue list item, and
 * only type 0 also fills in a rounded logo loaded by Glide, a price, a rating bar with its number
 * and a district-and-distance line. All rows share one holder class whose fields are filled only
 * for the layout that created them. mType does not change after construction, so a recycled view
 * always comes from the same layout.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideRoundTransform;
import com.valterel.tools.views.ImageRatingView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.RoomItem;

public class RoomListAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<RoomItem> datas;
    private int mType = 0;
    public RoomListAdapter(Context c, ArrayList<RoomItem> list,int type){
        context = c;
        datas = list;
        mType  = type;
    }

    @Override
    public int getCount() {
        // Both a null list and an empty list give 0.
        return (datas == null || datas.size() == 0) ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ReRoomHolder item;
        // A view is reused when it carries a holder tag. Since mType is fixed, that holder belongs
        // to the same layout branch.
        if(view != null && view.getTag() != null){
            item = (ReRoomHolder) view.getTag();
        }else {
            if(mType == 1){
                view = LayoutInflater.from(context).inflate(R.layout.item_search_more_venue, null);
                item = new ReRoomHolder();
                item.addrtv = (TextView) view.findViewById(R.id.tv_venue_addr);
                item.titleTv = (TextView) view.findViewById(R.id.tv_venue_name);
                view.setTag(item);
            }else{
                view = LayoutInflater.from(context).inflate(R.layout.item_venue_list, null);
                item = new ReRoomHolder();
                item.titleTv = (TextView) view.findViewById(R.id.tv_title);
                item.logoIv = (ImageView) view.findViewById(R.id.iv_logo);
                item.descTv = (TextView) view.findViewById(R.id.tv_desc);
                item.priceTv = (TextView) view.findViewById(R.id.tv_price);
                item.rateView = (ImageRatingView) view.findViewById(R.id.view_rate);
                item.rateTv = (TextView) view.findViewById(R.id.tv_rate);
                view.setTag(item);
            }
        }

        item.titleTv.setText(datas.get(i).name);
        // addrtv is found only in the type 1 layout, so for the other layout it is null and the
        // address is skipped.
        if(item.addrtv!=null){
            item.addrtv.setText(datas.get(i).address);
        }

        if(mType == 0){
            // The logo corners are rounded with a 2 dp radius, which DensityUtil.dip2px turns into
            // pixels for this screen.
            Glide.with(context).load(datas.get(i).logo).centerCrop().placeholder(R.mipmap.icon_image_default).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(context, DensityUtil.dip2px(context,2)))
                    .into(item.logoIv);

            String price = datas.get(i).price;

            // TextUtils.isEmpty covers both null and empty. In those cases the price view is made
            // INVISIBLE, which keeps its space in the row.
            if(!TextUtils.isEmpty(price)){
                item.priceTv.setText("¥"+price);
                item.priceTv.setVisibility(View.VISIBLE);
            }else{
                item.priceTv.setVisibility(View.INVISIBLE);
            }
            // rank is cast to float for the rating view. The text uses Java's float formatting, so
            // a rank of 4 reads 4.0 followed by the score suffix.
            float rate = (float) datas.get(i).rank;
            item.rateTv.setText(rate+"分");
            item.rateView.setRating(rate);

            // Builds the district in square brackets, then two spaces, a distance label and the
            // distance value exactly as stored.
            String desc = "["+datas.get(i).district+"]  距离"+datas.get(i).distance;
            item.descTv.setText(desc);
        }

        return view;
    }

    /**
     * One holder serves both layouts, and any field the inflated layout lacks stays null.
     */
    public class ReRoomHolder{
        TextView titleTv;
        ImageView logoIv;
        TextView descTv;
        TextView priceTv;
        TextView addrtv;
        ImageRatingView rateView;
        TextView rateTv;
    }
}
