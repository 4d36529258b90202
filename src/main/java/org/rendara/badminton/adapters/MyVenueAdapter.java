/*
 * Shows the user's venues with a rounded logo, the name, the address and a review-status label
 * built by MyVenueInfo. Views are recycled through a holder in the tag, and a null list counts as
 * empty.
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
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideRoundTransform;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.MyVenueInfo;

public class MyVenueAdapter extends BaseAdapter {

    Context context;
    ArrayList<MyVenueInfo> venues;

    public MyVenueAdapter(Context c, ArrayList<MyVenueInfo> us) {
        this.context = c;
        venues = us;
    }

    @Override
    public int getCount() {
        return venues == null ? 0 : venues.size();
    }

    @Override
    public Object getItem(int position) {
        return venues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VenueUserHolder holder = null;
        // Reuse needs both a view and its holder tag. Otherwise the row layout is inflated and its
        // four views are looked up once.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_venue, null);
            holder = new VenueUserHolder();
            holder.logoIv = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.addrTv = (TextView) convertView.findViewById(R.id.tv_addr);
            holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (VenueUserHolder) convertView.getTag();
        }
        // An empty or null review string hides the label, and a non-empty one shows it again. Both
        // branches are needed because a recycled row may have hidden the label for an earlier
        // venue.
        String review = venues.get(position).getReviewedStr();
        holder.statusTv.setText(review);
        if (TextUtils.isEmpty(review)) {
            holder.statusTv.setVisibility(View.GONE);
        } else {
            holder.statusTv.setVisibility(View.VISIBLE);
        }
        holder.nameTv.setText(venues.get(position).name);
        holder.addrTv.setText(venues.get(position).address);
        // The logo loads with corners of 2 dp converted to device pixels, and the app logo serves
        // as the placeholder while the image loads.
        Glide.with(context).load(venues.get(position).logo).asBitmap().transform(
                new GlideRoundTransform(context, DensityUtil.dip2px(context, 2))).placeholder(R.mipmap.icon_app_logo)
                .centerCrop().into(holder.logoIv);
        return convertView;
    }

    public class VenueUserHolder {
        ImageView logoIv;
        TextView nameTv;
        TextView addrTv;
        TextView statusTv;

    }

}
