/*
 * Fills a list with one row per notice, showing its content and its creation time as received. The
 * item_news layout is inflated only when no recycled view is offered, and its TextViews are cached
 * in a NewsHolder tag for reuse.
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
import org.rendara.badminton.beans.NewsInfo;

/**
 * 公告列表适配器: content and creation time, shown as received.
 */
public class NewsAdapter extends BaseAdapter {
    Context context;
    ArrayList<NewsInfo> list;

    public NewsAdapter(Context c, ArrayList<NewsInfo> data) {
        context = c;
        list = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and getView read the list directly and rely on
        // positions below this count.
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
        NewsHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, so the root's layout_ attributes are not applied to the
            // row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null);
            holder = new NewsHolder();
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
            holder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (NewsHolder) convertView.getTag();
        }
        // Both texts are set on every bind, because a recycled view still shows another row's
        // notice.
        holder.contentTv.setText(list.get(position).content);
        // created_at is shown as the raw string, with no date parsing or formatting.
        holder.dateTv.setText(list.get(position).created_at);
        return convertView;
    }

    public class NewsHolder {
        TextView contentTv;
        TextView dateTv;
    }
}
