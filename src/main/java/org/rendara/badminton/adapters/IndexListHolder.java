/*
 * Holds the child views of one home-list row, looking up by id only the views that the row's
 * layout type needs. IndexAdapter creates it with the same type it used to choose the layout, then
 * writes directly to the fields for that type.
 */
package org.rendara.badminton.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterel.tools.views.ImageRatingView;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.IndexItem;

/**
 * ViewHolder
 */
public class IndexListHolder extends RecyclerView.ViewHolder {
    /**
     * 同城约战ViewHolder的元素
     */
    public ImageView userLogoIv, clubLogoIv;
    public TextView timeTv, statusTv, titleTv, descTv;
    public TextView userTv, distanceTv, clubNameTv, limitTv;
    /**
     * 精英俱乐部和Venue ViewHolder的元素
     */
    public ImageView avatorIv;
    public TextView addrTv, sumitTv;
    /**
     * Package-private, so IndexAdapter in the same package can set the venue price on it directly.
     */
    TextView priceTv;

    public ImageView roomLogo;
    ImageView fpIv, refundIv;
    TextView phoneTv, rateTv;
    ImageRatingView rateView;

    View clubView;

    /**
     * The type passed in must match the layout that itemView was inflated from, or findViewById
     * returns null for ids that layout lacks.
     */
    public IndexListHolder(View itemView, int type) {
        super(itemView);
        initView(type);
    }

    /**
     * Fields for other types stay null, so a holder built for TYPE_CLUB has no timeTv or priceTv
     * and must only be bound as a club row. Any unlisted type, such as a section title, gets just
     * titleTv.
     */
    private void initView(int type) {
        if (type == IndexItem.TYPE_CLUB) {
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
            avatorIv = (ImageView) itemView.findViewById(R.id.iv_logo);
            descTv = (TextView) itemView.findViewById(R.id.tv_desc);
            addrTv = (TextView) itemView.findViewById(R.id.tv_addr);
        } else if (type == IndexItem.TYPE_ACTION) {
            timeTv = (TextView) itemView.findViewById(R.id.tv_date);
            statusTv = (TextView) itemView.findViewById(R.id.tv_status);
            limitTv = (TextView) itemView.findViewById(R.id.tv_counter);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
            userLogoIv = (ImageView) itemView.findViewById(R.id.iv_user_logo);
            userTv = (TextView) itemView.findViewById(R.id.tv_creator);
            distanceTv = (TextView) itemView.findViewById(R.id.tv_distance);
            clubNameTv = (TextView) itemView.findViewById(R.id.tv_club);
            descTv = (TextView) itemView.findViewById(R.id.tv_desc);
        } else if (type == IndexItem.TYPE_VENUE) {
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
            avatorIv = (ImageView) itemView.findViewById(R.id.iv_logo);
            descTv = (TextView) itemView.findViewById(R.id.tv_desc);
            priceTv = (TextView) itemView.findViewById(R.id.tv_price);
            rateView = (ImageRatingView) itemView.findViewById(R.id.view_rate);
            rateTv = (TextView) itemView.findViewById(R.id.tv_rate);
        } else {
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
