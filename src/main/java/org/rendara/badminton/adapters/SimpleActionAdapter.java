/*
 * Lists a club's activity times in a RecyclerView, each row showing day, time and venue with a
 * swipe-revealed delete button, and optional header and footer views around the rows. Adapter
 * positions shift by one when a header is set, and getPosition maps them back to list indexes.
 * Pressing delete reports the row's index and the activity's identifier to the slide listener,
 * which decides what to remove.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valterel.tools.views.SwipeMenuLayout;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.ClubDetailInfo;

public class SimpleActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<ClubDetailInfo.ActionTime> list;
    Context context;
    public View headerView;
    public View footerView;
    /**
     * View type keys returned by getItemViewType; onCreateViewHolder treats any type other than
     * item or head as the footer.
     */
    public int  KEY_HEAD=1;
    public int  KEY_ITEM=2;
    public int  KEY_FOOTER=3;
    ItemSlideListener slideListener;

    public SimpleActionAdapter(Context context, ArrayList<ClubDetailInfo.ActionTime> data) {
        this.list=data;
        this.context=context;
    }

    /**
     * Set header and footer before the list is shown, since they change getItemCount and every
     * position mapping.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFootView(View footerView) {
        this.footerView = footerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holer=null;
        if (viewType == KEY_ITEM)
        {
            View vs = LayoutInflater.from(context).inflate(R.layout.item_simple_slide, parent, false);
            holer=new SimpleHolder(vs);

        }else
        {
            if (viewType==KEY_HEAD){
                holer=new SimpleHeadHolder(headerView);
            }else {
                holer=new SimpleFootHolder(footerView);
            }
        }
        return holer;
    }

    public class SimpleHolder extends RecyclerView.ViewHolder  {
        TextView titleTv;
        Button delBt;
        public SimpleHolder(final View itemView) {
            super(itemView);
            titleTv= (TextView) itemView.findViewById(R.id.tv_item);
            delBt= (Button) itemView.findViewById(R.id.btnDelete);
        }
    }

    public class SimpleHeadHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        public SimpleHeadHolder(View itemView) {
            super(itemView);
            titleTv= (TextView) itemView.findViewById(R.id.tv_item);
        }
    }

    public class SimpleFootHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        public SimpleFootHolder(View itemView) {
            super(itemView);
            titleTv= (TextView) itemView.findViewById(R.id.tv_item);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The footer is checked first: with a header, a footer and three activities the count is
        // 5, so position 4 is the footer, 0 the header and 1 to 3 are items.
        return (footerView != null && position == getItemCount() - 1)
                ? KEY_FOOTER : (headerView != null && position == 0) ? KEY_HEAD : KEY_ITEM;
    }


    public int getPosition(int position){
        // Drops the header slot and clamps at zero, so positions 1 to 3 above map to indexes 0 to
        // 2.
        int pos = position;
        if (headerView != null) pos--;
        if (pos<=0) pos=0;
        return pos;
     }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
       int type= getItemViewType(position);
        if (type==KEY_ITEM){
          final int pos=getPosition(position);
          final SimpleHolder itemHolder= (SimpleHolder) holder;
          // Row text joins day, time and venue with commas.
          String text=list.get(pos).getDay()+","+list.get(pos).time+","+list.get(pos).venue;
          itemHolder.titleTv.setText(text);
          ((SwipeMenuLayout) holder.itemView).setIos(false).setLeftSwipe(true);
          itemHolder.delBt.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if (slideListener!=null){
                     // The index is recomputed on click from the position captured at bind time,
                     // and the identifier is read from the list at that index.
                     int i=getPosition(position);
                      slideListener.onItemClick(i,list.get(i).identifier);
                  }
              }
          });
        }

    }

    public void setItemSildeListener(ItemSlideListener slideListener){

        this.slideListener=slideListener;
    }


    @Override
    public int getItemCount() {
        // Rows plus one each for a header and a footer that are set; a null list still leaves room
        // for them.
        int count=list==null?0:list.size();
        if (headerView != null) count++;
        if (footerView != null) count++;

        return count;
    }
}
