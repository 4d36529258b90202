package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.InnerMatchInfo;
import org.rendara.badminton.views.RoundImageTextView;

public class RecentMatchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<InnerMatchInfo> list;

    public RecentMatchAdapter(Context c, ArrayList<InnerMatchInfo> data){
        context = c;
        list = data;
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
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

        SimpleMatchHolder holder = null;
        if (null != convertView && convertView.getTag() != null) {
            holder = (SimpleMatchHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_match_inner_station, null);
            holder = new SimpleMatchHolder();
            holder.leftTopView = (RoundImageTextView) convertView.findViewById(R.id.view_lt);
            holder.rightTopView = (RoundImageTextView) convertView.findViewById(R.id.view_rt);
            holder.leftBottonView = (RoundImageTextView) convertView.findViewById(R.id.view_lb);
            holder.rightBottonView = (RoundImageTextView) convertView.findViewById(R.id.view_rb);
            holder.leftScoreTv = (TextView) convertView.findViewById(R.id.tv_left_score);
            holder.rightScoreTv = (TextView) convertView.findViewById(R.id.tv_right_score);
            holder.midTv = (TextView) convertView.findViewById(R.id.tv_mid_score);
            holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
            holder.indexTv = (TextView) convertView.findViewById(R.id.tv_index);
            holder.resultTv = (TextView) convertView.findViewById(R.id.tv_result);
            holder.dateTv = (TextView) convertView.findViewById(R.id.tv_result_date);

            convertView.setTag(holder);
        }

        holder.leftTopView.setTextViewText(list.get(position).left_side_p1);
        holder.leftTopView.setImageUrl(list.get(position).left_side_p1_avatar);
        holder.leftBottonView.setTextViewText(list.get(position).left_side_p2);
        holder.leftBottonView.setImageUrl(list.get(position).left_side_p2_avatar);
        holder.rightTopView.setTextViewText(list.get(position).right_side_p1);
        holder.rightTopView.setImageUrl(list.get(position).right_side_p1_avatar);
        holder.rightBottonView.setTextViewText(list.get(position).right_side_p2);
        holder.rightBottonView.setImageUrl(list.get(position).right_side_p2_avatar);

        int status =  list.get(position).status;

        if(status==0){
            holder.leftScoreTv.setText("-");
            holder.rightScoreTv.setText("-");
        }else{
            holder.leftScoreTv.setText(list.get(position).left_side_score);
            holder.rightScoreTv.setText(list.get(position).right_side_score);
        }

        // Both scores are parsed for every row that has begun (status 0 shows "-" and may have no
        // scores). Each must then be a decimal integer string, or Integer.valueOf throws.
        int rsscore = status == 0 ? 0 : Integer.valueOf(list.get(position).right_side_score);
        int lsscore = status == 0 ? 0 : Integer.valueOf(list.get(position).left_side_score);

        // Example: left 21 and right 18 colour the left score green and the right score color_333.
        // Equal scores, including the 0 and 0 of an unscored row, change neither colour.
        if(rsscore>lsscore){
            holder.rightScoreTv.setTextColor(context.getResources().getColor(R.color.green));
            holder.leftScoreTv.setTextColor(context.getResources().getColor(R.color.color_333));
        }else if(rsscore<lsscore){
            holder.leftScoreTv.setTextColor(context.getResources().getColor(R.color.green));
            holder.rightScoreTv.setTextColor(context.getResources().getColor(R.color.color_333));
        }

        // Result and date text are set for every row whatever its status.
        holder.resultTv.setText(list.get(position).match_result);
        holder.dateTv.setText(list.get(position).created_date);
        // Visibility is set on every bind, not only when the view is inflated, so a recycled row
        // always shows these two views.
        holder.resultTv.setVisibility(View.VISIBLE);
        holder.dateTv.setVisibility(View.VISIBLE);
        holder.statusTv.setText(list.get(position).getStatus());

        // Example: original scores of 2 and 1 give (2:1). This text does not depend on status.
        String tip = "(" + list.get(position).left_original_score + ":" + list.get(position).right_original_score + ")";
        holder.midTv.setText(tip);
        // The index shown is one-based and comes from the list position, not from the match's own
        // number field.
        int index = position+1;
        holder.indexTv.setText(""+index);


        return convertView;
    }
}
