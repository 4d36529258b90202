package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.ExchangeMatchInfo;
import org.rendara.badminton.views.HeaderVew;

/**
 * 比赛列表适配器
 */
public class ExMatchAdapter extends BaseAdapter {
    Context context;
    ArrayList<ExchangeMatchInfo> pubList;

    public ExMatchAdapter(Context c, ArrayList<ExchangeMatchInfo> list) {
        context = c;
        pubList = list;
    }

    @Override
    public int getCount() {
        // A null list shows an empty list instead of failing.
        return pubList == null ? 0 : pubList.size();
    }

    @Override
    public Object getItem(int position) {
        return pubList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PubHolder holder = null;
        // Reuse a row only if its tag holds a PubHolder; otherwise inflate a new one.
        if (convertView != null && convertView.getTag() != null) {
            holder = (PubHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_match_exchang, null);
            holder = new PubHolder();
            holder.leftView = (HeaderVew) convertView.findViewById(R.id.header_left);
            holder.rightView = (HeaderVew) convertView.findViewById(R.id.header_right);
            holder.leftTv = (TextView) convertView.findViewById(R.id.tv_left);
            holder.rightTv = (TextView) convertView.findViewById(R.id.tv_right);
            holder.winTv = (TextView) convertView.findViewById(R.id.tv_winer);
            holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        }

        return convertView;
    }


    /**
     * HeaderVew is the type name as declared in the views package.
     */
    public class PubHolder {
        HeaderVew leftView, rightView;
        TextView leftTv, rightTv;
        TextView winTv, statusTv;
    }
}
