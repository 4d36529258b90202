/*
 * Feeds a home-page RecyclerView from one flat list of IndexItem rows in which section titles and
 * activity, club and venue entries are mixed, with each row's type field picking its layout. An
 * optional header view takes adapter position 0 and pushes every data row down by one. Because of
 * that shift, getItemCount, getItemViewType, onBindViewHolder and each click listener subtract one
 * from the position before indexing data. onCreateViewHolder builds an IndexListHolder for the
 * three entry types and a HeaderHolder for the others, and onBindViewHolder fills it and wires
 * taps. Entry taps open the matching detail screen, while section-title taps call the title
 * listener. Unlike setData, setHeaderView does not notify the RecyclerView.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideCircleTransform;
import com.valterel.tools.utils.GlideRoundTransform;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.activitys.ActivityDetailActivity;
import org.rendara.badminton.activitys.ClubDetailActivity;
import org.rendara.badminton.activitys.RoomDetailActivity;
import org.rendara.badminton.beans.IndexItem;

/**
 * 首页列表的RecyclerAdapter，可以处理多种item
 */
public class IndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate layouts, load images with Glide, read colours and start the detail
     * activities; it is held for the adapter's whole lifetime.
     */
    Context context;
    LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, not copied, so changes to it appear only after
     * setData or another notify call; it may be null, and getItemCount then reports zero, or one
     * with a header.
     */
    private ArrayList<IndexItem> data;

    /**
     * 列表头部
     */
    View headView;


    public IndexAdapter(Context c, ArrayList<IndexItem> list) {
        context = c;
        mInflater = LayoutInflater.from(context);
        this.data = list;
    }

    /**
     * Once this is set, position 0 becomes the header and every data row moves down one place;
     * nothing is notified here, so the shift shows only on the next refresh such as setData.
     */
    public void setHeaderView(View v) {
        headView = v;
    }

    /**
     * 列表数据重新赋值并刷新
     *
     * @param list
     */
    public void setData(ArrayList<IndexItem> list) {
        this.data = list;
        // Rebinds every row, which also picks up a header view set since the last refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0 && headView != null) { // 如果有顶部视图，第一条是顶部视图
            type = IndexItem.TYPE_HEADER;
        } else {
            // Maps the adapter position to a data index: with a header, position 3 reads
            // data.get(2); without one, the position and the index are equal.
            int pos = position;

            if (headView != null) {
                pos = position - 1;
            }
            // The entry's own type decides its layout, so any type other than the three entry
            // types falls into the section-title branches of onCreateViewHolder and
            // onBindViewHolder.
            type = data.get(pos).type;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        int size = data == null ? 0 : data.size(); // 列表数据大小
        size = headView == null ? size : size + 1; // 如果有顶部view,大小需要加1
        return size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        // Entry types get an IndexListHolder that looks up only the views of that layout; the
        // header type wraps the caller's existing headView instead of inflating one, and every
        // other type is inflated as a section title.
        if (viewType == IndexItem.TYPE_ACTION) {
            view = mInflater.inflate(R.layout.item_index_action_new, parent, false);
            holder = new IndexListHolder(view, viewType);
        } else if (viewType == IndexItem.TYPE_CLUB) {
            view = mInflater.inflate(R.layout.item_club_list, parent, false);
            holder = new IndexListHolder(view, viewType);
        } else if (viewType == IndexItem.TYPE_VENUE) {
            view = mInflater.inflate(R.layout.item_venue_list, parent, false);
            holder = new IndexListHolder(view, viewType);
        } else if (viewType == IndexItem.TYPE_HEADER) {
            holder = new HeaderHolder(headView);
        } else {
            view = mInflater.inflate(R.layout.item_index_header, parent, false);
            holder = new HeaderHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the position rather than read from the holder, and pos
        // applies the same header offset that getItemViewType uses.
        final int viewType = getItemViewType(position);

        final int pos = headView != null ? position - 1 : position; // 第一条是顶部视图，需要把位置-1

        if (viewType == IndexItem.TYPE_ACTION) {
            final IndexListHolder indexHolder = (IndexListHolder) holder;

            String clubid = data.get(pos).clubId;

            // The club name shows only when the activity has a club id; INVISIBLE rather than GONE
            // keeps the row's layout space.
            if (!TextUtils.isEmpty(clubid)) {
                indexHolder.clubNameTv.setVisibility(View.VISIBLE);
                indexHolder.clubNameTv.setText(data.get(pos).club_name);
            } else {
                indexHolder.clubNameTv.setVisibility(View.INVISIBLE);

            }

            indexHolder.titleTv.setText(data.get(pos).title);
            indexHolder.timeTv.setText(data.get(pos).date);
            // The avatar is cropped into a circle and shows the default user icon while loading;
            // DiskCacheStrategy.ALL caches both the source and the transformed image.
            Glide.with(context).load(data.get(pos).avator)
                    .asBitmap().centerCrop().placeholder(R.mipmap.icon_default_user)
                    .transform(new GlideCircleTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(indexHolder.userLogoIv);
            indexHolder.userTv.setText(data.get(pos).uname);

            String descstr = data.get(pos).desc;

            // An empty description collapses the view with GONE, so the VISIBLE branch is needed
            // to restore it on a recycled holder.
            if (TextUtils.isEmpty(descstr)) {
                indexHolder.descTv.setVisibility(View.GONE);
            } else {
                indexHolder.descTv.setText(descstr);
                indexHolder.descTv.setVisibility(View.VISIBLE);
            }

            indexHolder.descTv.setText(data.get(pos).desc);
            indexHolder.limitTv.setText(data.get(pos).typeStr);

            // Statuses below 3 are drawn green and all others grey, so status 2 is green and
            // status 3 grey; the text itself comes from getStatusStr.
            if (data.get(pos).status < 3) {
                indexHolder.statusTv.setTextColor(context.getResources().getColor(R.color.green));
            } else {
                indexHolder.statusTv.setTextColor(context.getResources().getColor(R.color.color_999));
            }

            indexHolder.statusTv.setText(data.get(pos).getStatusStr());

            indexHolder.distanceTv.setText(data.get(pos).distance);

            // 列表项的点击事件
            indexHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the bind-time position and applies the header offset
                    // again, so with a header a tap on position 4 opens data.get(3).id.
                    int cpos = position;

                    if (headView != null) {
                        cpos = position - 1;
                    }

                    ActivityDetailActivity.startActivityDetailActivity(context, data.get(cpos).id);
                }
            });

        } else if (viewType == IndexItem.TYPE_CLUB) {
            final IndexListHolder indexHolder = (IndexListHolder) holder;
            // Concatenating an empty string turns a null title into the text "null" rather than
            // passing null to setText.
            indexHolder.titleTv.setText(data.get(pos).title + ""); //俱乐部标题
            // Club and venue logos are cropped with a 2dp corner radius, which dip2px converts
            // into pixels for the screen density.
            Glide.with(context).load(data.get(pos).logo).asBitmap().centerCrop()
                    .transform(new GlideRoundTransform(context, DensityUtil.dip2px(context, 2.0F)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(indexHolder.avatorIv);
            indexHolder.addrTv.setText(data.get(pos).addr);
            indexHolder.descTv.setText(data.get(pos).desc);

            // 点击跳转
            indexHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cpos = position;

                    if (headView != null) {
                        cpos = position - 1;
                    }

                    ClubDetailActivity.startClubDetailActivity(context, data.get(cpos).id);
                }
            });
        } else if (viewType == IndexItem.TYPE_VENUE) {
            final IndexListHolder indexHolder = (IndexListHolder) holder;
            indexHolder.titleTv.setText(data.get(pos).title + "");
            Glide.with(context).load(data.get(pos).logo).asBitmap().centerCrop()
                    .transform(new GlideRoundTransform(context, DensityUtil.dip2px(context, 2.0F)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(indexHolder.avatorIv);
            // For addr "X" and distance "1.2km" this gives "[X]   距离1.2km" on a single description
            // line.
            String descStr = "[" + data.get(pos).addr + "]   距离" + data.get(pos).distance;
            indexHolder.descTv.setText(descStr);

            // The price is prefixed with the yuan sign, so a price of 30 shows as ¥30.
            String priceStr = "¥" + data.get(pos).price;
            indexHolder.priceTv.setText(priceStr);

            indexHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cpos = position;

                    if (headView != null) {
                        cpos = position - 1;
                    }

                    RoomDetailActivity.startRoomDetailActivity(context, data.get(cpos).id);
                }
            });

        } else if (viewType != IndexItem.TYPE_HEADER) {
            final HeaderHolder headerHolder = (HeaderHolder) holder;
            if (pos == 0) //如果是第一个标题，取消分隔线的显示
                headerHolder.lineView.setVisibility(View.GONE);
            else
                headerHolder.lineView.setVisibility(View.VISIBLE);

            headerHolder.titleView.setText(data.get(pos).title + "");
            String moreStr = data.get(pos).itemRightText;
            // Only titles with right-side text show the link and get a new listener on each bind;
            // when the text is empty the view is hidden instead.
            if (!TextUtils.isEmpty(moreStr)) {
                headerHolder.rightView.setText(moreStr);
                headerHolder.rightView.setVisibility(View.VISIBLE);

                headerHolder.rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title listener is optional; a tap reports the data index, not the
                        // adapter position, together with that section's title.
                        if (listener != null) {
                            int cpos = position;

                            if (headView != null) {
                                cpos = position - 1;
                            }

                            listener.onClick(v, cpos, data.get(cpos).title);
                        }
                    }
                });
            } else {
                headerHolder.rightView.setVisibility(View.GONE);
            }
        }
    }

    itemClickListener itemListener;
    titleClickListener listener;

    /**
     * 设置列表标题点击事件监听
     *
     * @param l
     */
    public void setTitleClickListener(titleClickListener l) {
        listener = l;
    }

    /**
     * 设置条目点击事件监听
     *
     * @param l
     */
    public void setItemClickListener(itemClickListener l) {
        itemListener = l;
    }

    /**
     * Receives taps on a section title's right-side text, with the data index and the section
     * title.
     */
    public interface titleClickListener {
        void onClick(View v, int position, String title);
    }

    public interface itemClickListener {
        void onClick(View v, int position, String title);
    }
}
