/*
 * Backs a RecyclerView of match previews with an optional header view at the top. When a header is
 * set, position 0 is the header type and every later position is shifted down by one to index the
 * match list, and getItemCount adds one for it. Match rows show the four players' names and
 * avatars, the original scores in brackets and the match number, with the live scores as dashes
 * and the status hidden. headerView is read again on each type, count and bind call, so it should
 * be set before the list is shown.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.InnerMatchInfo;

public class PreviewEntityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    public ArrayList<InnerMatchInfo> list;
    View headerView;
    /**
     * View type codes returned by getItemViewType and checked again in onCreateViewHolder and
     * onBindViewHolder.
     */
    private int TYPE_HEADER = 1;
    private int TYPE_NORMAL = 2;

    public PreviewEntityAdapter(Context context,ArrayList<InnerMatchInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        list = data;
    }

    public void setHeaderView(View header){
        headerView = header;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The header holder wraps the single view given to setHeaderView rather than inflating a
        // new one.
        if(viewType == TYPE_HEADER){
            holder =  new HeaderHolder(headerView);
        }else{
            View vs = mInflater.inflate(R.layout.item_match_inner_station, parent, false);
            holder =  new InnerMatchItemHolder(vs);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        // Header rows are not bound here, so they show whatever the supplied view already holds.
        if(type==TYPE_NORMAL) {
            // the header, when present, takes the first position
            int curPoint = headerView != null ? position-1 : position;
            InnerMatchInfo info = list.get(curPoint);
            InnerMatchItemHolder item = (InnerMatchItemHolder) holder;

            item.leftTopView.setImageUrl(info.left_side_p1_avatar);
            item.leftTopView.setTextViewText(info.left_side_p1);
            item.rightTopView.setImageUrl(info.right_side_p1_avatar);
            item.rightTopView.setTextViewText(info.right_side_p1);
            item.leftBottonView.setImageUrl(info.left_side_p2_avatar);
            item.leftBottonView.setTextViewText(info.left_side_p2);
            item.rightBottonView.setImageUrl(info.right_side_p2_avatar);
            item.rightBottonView.setTextViewText(info.right_side_p2);
            // Preview rows have no result yet, so both scores read as dashes and the status line
            // is removed from the layout.
            item.leftScoreTv.setText("-");
            item.rightScoreTv.setText("-");
            item.statusTv.setText("");
            item.statusTv.setVisibility(View.GONE);
            // Example: original scores of 3 and 5 give the text (3:5).
            String mid = "(" + info.left_original_score + ":" + info.right_original_score + ")";
            item.midTv.setText(mid);
            item.indexTv.setText(""+info.number);
            item.indexTitleTv.setVisibility(View.VISIBLE);
            // The match number is shown twice, as the plain index and inside the label above the
            // row.
            item.indexTitleTv.setText("第"+info.number+"场");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (headerView != null && position == 0) ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        int i = list==null?0:list.size();
        // Example: five matches with a header give six items, and five matches with no header give
        // five.
        return headerView==null?i:i+1;
    }
}
