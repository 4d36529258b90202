/*
 * Shows a list of plain strings in a RecyclerView with optional header and footer views supplied
 * by the caller. The header takes position 0 and the footer the last position when set, and
 * getPosition removes the header offset to reach the list index. Only item rows are bound; header
 * and footer views are shown as given.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;

public class SimpleTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<String> list;
    Context context;
    public View headerView;
    public View footerView;
    public int  KEY_HEAD=1;
    public int  KEY_ITEM=2;
    public int  KEY_FOOTER=3;


    public SimpleTextAdapter(Context context, ArrayList<String> data) {
        this.list=data;
        this.context=context;
    }

    /**
     * The header adds a position and shifts every item by one, so set it before the list is shown.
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
            View vs = LayoutInflater.from(context).inflate(R.layout.item_simple_text, parent, false);
             holer=new SimpleHolder(vs);

        }else
        {
            // Any type other than item or head becomes the footer holder, wrapping the caller's
            // view without inflating anything.
            if (viewType==KEY_HEAD){
                holer=new SimpleHeadHolder(headerView);
            }else {
                holer=new SimpleFootHolder(footerView);
            }

        }
        return holer;
    }

    public class SimpleHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        public SimpleHolder(View itemView) {
            super(itemView);
            titleTv= (TextView) itemView.findViewById(R.id.tv_item);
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

        // With only a header and two strings the count is 3: position 0 is the header, 1 and 2 are
        // items, and no position is a footer.
        return (footerView != null && position == getItemCount() - 1)
                ? KEY_FOOTER : (headerView != null && position == 0) ? KEY_HEAD : KEY_ITEM;
    }


    public int getPosition(int position){
        int pos = position;
        if (headerView != null) pos--;
        // Clamps to 0 so the header position can never give a negative index.
        if (pos<=0) pos=0;
        return pos;
     }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       int type= getItemViewType(position);
        if (type==KEY_ITEM){
          final int pos=getPosition(position);
          final SimpleHolder itemHolder= (SimpleHolder) holder;

          itemHolder.titleTv.setText(list.get(pos));
        }

    }



    @Override
    public int getItemCount() {
        // The number of strings plus one each for header and footer; a null list counts as none.
        int count=list==null?0:list.size();
        if (headerView != null) count++;
        if (footerView != null) count++;

        return count;
    }
}
