/*
 * Binds exchange matches to list rows, showing the two sides, their logos, the match status and
 * the winner. getView reuses the PubHolder stored in a recycled row's tag, or inflates
 * item_match_exchang and builds the holder. It then writes every text field and loads both side
 * logos into the image views of the two HeaderVew widgets. The adapter keeps the caller's list
 * reference.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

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
        // A null list gives zero rows.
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
        // A view without a tag is not reused and a fresh row is inflated.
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
        ExchangeMatchInfo info = pubList.get(position);
        holder.leftTv.setText(info.left_side);
        holder.rightTv.setText(info.right_side);
        // Status 1 shows "进行中" and 2 shows "完结"; any other value, such as 0, shows "未开始".
        holder.statusTv.setText(info.status == 1 ? "进行中" : info.status == 2 ? "完结" : "未开始");
        // The text is cleared when there is no winner, so a recycled row never shows the previous
        // match's winner.
        holder.winTv.setText(TextUtils.isEmpty(info.final_winner) ? "" : "胜方:" + info.final_winner);
        // Both logos use the default user icon as placeholder and are loaded into the image view
        // that each HeaderVew exposes.
        Glide.with(context).load(info.left_side_logo).asBitmap().centerCrop()
                .placeholder(R.mipmap.icon_default_user).into(holder.leftView.getImageView());
        Glide.with(context).load(info.right_side_logo).asBitmap().centerCrop()
                .placeholder(R.mipmap.icon_default_user).into(holder.rightView.getImageView());

        return convertView;
    }


    public class PubHolder {
        HeaderVew leftView, rightView;
        TextView leftTv, rightTv;
        TextView winTv, statusTv;
    }
}
