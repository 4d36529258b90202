/*
 * Shows one row per MegagameItem: a title and a nested RecyclerView listing that item's
 * getMatchAndUserList through an InnerMatchChildAdapter. getView reuses a tagged row's
 * InnerMaterHolder but builds a fresh SyLinearLayoutManager and child adapter on every bind. A
 * recycled row therefore always shows the child list of its current position.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.InterMatchDetailItem;

public class InnerMatchListAdapter extends BaseAdapter {

    Context context;
    /**
     * May be null, which getCount reports as zero rows.
     */
    ArrayList<InterMatchDetailItem.MegagameItem> list;
    public InnerMatchListAdapter(Context ctx, ArrayList<InterMatchDetailItem.MegagameItem> data){
        this.context = ctx;
        this.list = data;
    }
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        InnerMaterHolder holder;
        // A recycled row is reused whenever it has a tag; otherwise the layout is inflated and its
        // title and nested list are cached.
        if(convertView ==null || convertView.getTag() == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_match_inner,null);
            holder = new InnerMaterHolder();
            holder.titleTv = (TextView)convertView.findViewById(R.id.tv_title);
            holder.childView = (RecyclerView)convertView.findViewById(R.id.list_child);
            convertView.setTag(holder);
        }else{
            holder = (InnerMaterHolder) convertView.getTag();
        }
        holder.titleTv.setText(list.get(position).title);
        LinearLayoutManager layoutManager = new SyLinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        // Auto-measure lets the nested RecyclerView size itself to its content inside the list
        // row.
        layoutManager.setAutoMeasureEnabled(true);
        holder.childView.setLayoutManager(layoutManager);
        ArrayList<InterMatchDetailItem.MegagameAndUserItem> matchs =list.get(position).getMatchAndUserList();
        InnerMatchChildAdapter childAdapter = new InnerMatchChildAdapter(context,matchs);
        holder.childView.setAdapter(childAdapter);

        return convertView;
    }
/**
 * Cached on the row's tag, holding the title and the nested child list.
 */
public class InnerMaterHolder{
    TextView titleTv;
    RecyclerView childView;
}
}
