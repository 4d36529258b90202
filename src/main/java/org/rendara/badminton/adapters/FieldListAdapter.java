/*
 * Fills a list with one row per field. The item_field layout is inflated only when no recycled
 * view is offered, and its two TextViews are cached in a FieldHolder tag. Rebinding a row then
 * only sets the name and the VIP mark's visibility.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.FieldInfo;

/**
 * 场地列表适配器: the field name, with a "VIP" mark on VIP fields. getItemId is the position, which
 * FieldListActivity uses to find the tapped field.
 */
public class FieldListAdapter extends BaseAdapter {
    Context context;
    ArrayList<FieldInfo> list;

    public FieldListAdapter(Context c, ArrayList<FieldInfo> data) {
        context = c;
        list = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and getView index list directly, so they rely
        // on the list view asking only for positions below this count.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, e.g. the third row has id 2, so it stays valid only while
        // the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FieldHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, so the root layout's own layout_ attributes are not applied
            // to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_field, null);
            holder = new FieldHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.vipTv = (TextView) convertView.findViewById(R.id.tv_vip);
            // The tag travels with a recycled view, so the else branch reaches its TextViews
            // without another findViewById.
            convertView.setTag(holder);
        } else {
            holder = (FieldHolder) convertView.getTag();
        }
        FieldInfo info = list.get(position);
        holder.nameTv.setText(info.name);
        // Set on every bind, because a recycled view may come from a VIP row; GONE rather than
        // INVISIBLE, so the mark takes no space on ordinary rows.
        holder.vipTv.setVisibility(info.is_vip ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public class FieldHolder {
        TextView nameTv;
        TextView vipTv;
    }
}
