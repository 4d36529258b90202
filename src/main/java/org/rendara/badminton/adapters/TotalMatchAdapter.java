/*
 * Shows the matches of several competition stages in an expandable list: each group is a stage
 * with a title, and its children come from that stage's combined list of matches and user entries.
 * A child of type TYPE_MATCH is drawn as a match card with four players, scores, status, result,
 * date and a 1-based index; any other child becomes a blank view. Group and child ids are their
 * positions, and hasStableIds reports true. Group and match views are recycled through holders
 * kept in their tags.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.InnerMatchInfo;
import org.rendara.badminton.beans.InterMatchDetailItem;
import org.rendara.badminton.views.RoundImageTextView;

public class TotalMatchAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Read by reference; a null list yields no groups.
     */
    ArrayList<InterMatchDetailItem.MegagameItem> data;
    /**
     * Child type drawn as a match card; any other type (a ranking row) is drawn as an empty row.
     */
    private final int TYPE_MATCH=0;


    public TotalMatchAdapter(Context context, ArrayList<InterMatchDetailItem.MegagameItem> list) {

        this.context=context;
        this.data=list;
    }

    @Override
    public int getGroupCount() {
        return data==null?0:data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Guards both a null group and a null match list, each giving 0 children.
        return data.get(groupPosition)!=null?  //普通的情况
                (data.get(groupPosition).getMatchAndUserList() == null?0:data.get(groupPosition).getMatchAndUserList().size())
                :0 ;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Returns null when the group has no match list, rather than throwing.
        return  data.get(groupPosition).getMatchAndUserList()!=null?data.get(groupPosition).getMatchAndUserList().get(childPosition):null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within a group, since the id is the child's position alone.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public class InnerMaterHolder{//比赛分站签
        TextView titleTv;
        TextView titleSubTv;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        InnerMaterHolder groupItem  = null;
        // Reuses a recycled group view only when it has a holder in its tag; the layout is
        // inflated without a parent and only the title view is looked up.
        if (convertView != null && convertView.getTag()!=null) {
            groupItem=(InnerMaterHolder)convertView.getTag();
        } else {
            View groupView= LayoutInflater.from(context).inflate(R.layout.item_group_all_match, null);
            groupItem = new InnerMaterHolder();
            groupItem.titleTv= (TextView) groupView.findViewById(R.id.tv_title);
            convertView = groupView;
            convertView.setTag(groupItem);
        }
        String title=data.get(groupPosition).title;
        groupItem.titleTv.setText(title);
        return convertView;
    }

    public int getUserCount(int pos){
        // Counts the stage's users, 0 when the data or the user list is null.
        return data!=null&&data.get(pos).megagame_users!=null?data.get(pos).megagame_users.size():0;
    }

    public int getChildItemType(int groupPosition, int childPosition) {
        // Falls back to TYPE_MATCH when the data or the group's list is null or empty; otherwise
        // returns the type field of the child at that position.
        return data!=null&&data.size()>0&&data.get(groupPosition).getMatchAndUserList()!=null&&data.get(groupPosition).getMatchAndUserList().size()>0?data.get(groupPosition).getMatchAndUserList().get(childPosition).type:TYPE_MATCH;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        int viewType=getChildItemType(groupPosition,childPosition);
        // Fetched once per bind and indexed by childPosition below; null only when the data or the
        // group is missing.
        final ArrayList<InterMatchDetailItem.MegagameAndUserItem> childs=getChildList(groupPosition);
        if (viewType==TYPE_MATCH){

            ChildMatcherHolder holder =null;
            // The instanceof check means only a view tagged with a match holder is reused; a view
            // with any other tag, or none, leads to a fresh card.
            if (convertView!=null&&convertView.getTag()!=null&&convertView.getTag() instanceof  ChildMatcherHolder)
                holder=(ChildMatcherHolder)convertView.getTag();
            else {
                View vs = LayoutInflater.from(context).inflate(R.layout.item_match_inner_station, parent, false);
                convertView = vs;
                holder=new ChildMatcherHolder();
                holder.titleTv=(TextView)vs.findViewById(R.id.tv_title);
                holder.leftTopView=(RoundImageTextView)vs.findViewById(R.id.view_lt);
                holder.rightTopView=(RoundImageTextView)vs.findViewById(R.id.view_rt);
                holder.leftBottonView=(RoundImageTextView)vs.findViewById(R.id.view_lb);
                holder.rightBottonView=(RoundImageTextView)vs.findViewById(R.id.view_rb);
                holder.leftScoreTv=(TextView)vs.findViewById(R.id.tv_left_score);
                holder.rightScoreTv=(TextView)vs.findViewById(R.id.tv_right_score);
                holder.midTv=(TextView)vs.findViewById(R.id.tv_mid_score);
                holder.statusTv=(TextView)vs.findViewById(R.id.tv_status);

                holder.viewItem=vs.findViewById(R.id.view_item);
                holder.indexTv= (TextView) vs.findViewById(R.id.tv_index);
                holder.resultTv= (TextView) vs.findViewById(R.id.tv_result);
                holder.dateTv= (TextView) vs.findViewById(R.id.tv_result_date);
                convertView.setTag(holder);
            }
            InterMatchDetailItem.MegagameAndUserItem model= childs.get(childPosition);
            InnerMatchInfo inMatch=model.childMatch;
            if (inMatch!=null) {

                // Each side has a top and a bottom player; the handicap text put in the score
                // views here stays only when status is none of 0, 1 or 2.
                holder.leftTopView.setImageUrl(inMatch.left_side_p1_avatar);
                holder.leftTopView.setTextViewText(inMatch.left_side_p1);
                holder.leftScoreTv.setText(inMatch.left_side_handicap);

                holder.rightTopView.setImageUrl(inMatch.right_side_p1_avatar);
                holder.rightTopView.setTextViewText(inMatch.right_side_p1);
                holder.rightScoreTv.setText(inMatch.right_side_handicap);

                holder.leftBottonView.setImageUrl(inMatch.left_side_p2_avatar);
                holder.leftBottonView.setTextViewText(inMatch.left_side_p2);
                holder.leftScoreTv.setText(inMatch.left_side_handicap);


                holder.rightBottonView.setTextViewText(inMatch.right_side_p2);
                holder.rightBottonView.setImageUrl(inMatch.right_side_p2_avatar);
                holder.rightScoreTv.setText(inMatch.right_side_handicap);

                holder.statusTv.setText(inMatch.getStatus());
                // Both scores are reset to the neutral colour on every bind so a recycled card
                // does not keep a previous winner's green.
                holder.leftScoreTv.setTextColor(context.getResources().getColor(R.color.color_666));
                holder.rightScoreTv.setTextColor(context.getResources().getColor(R.color.color_666));
                // Shown 1-based: the first child displays 1.
                int index=childPosition+1;
                holder.indexTv.setText(""+index);

                // Status 0 shows a dash on both sides; statuses 1 and 2 both show the actual
                // scores.
                if (inMatch.status==0){
                    holder.rightScoreTv.setText("-");
                    holder.leftScoreTv.setText("-");
                }else if (inMatch.status==1){
                    holder.rightScoreTv.setText(""+inMatch.right_side_score);
                    holder.leftScoreTv.setText(""+inMatch.left_side_score);
                }else if (inMatch.status==2){
                    holder.rightScoreTv.setText(""+inMatch.right_side_score);
                    holder.leftScoreTv.setText(""+inMatch.left_side_score);
                }

                // The higher score turns green and the other dark; equal scores, and a match not
                // begun (it may have no scores), keep the neutral colour. Right 21 and left 18 make
                // the right score green.
                int rsscore=inMatch.status==0?0:Integer.valueOf(inMatch.right_side_score);
                int lsscore=inMatch.status==0?0:Integer.valueOf(inMatch.left_side_score);
                if (rsscore>lsscore){
                    holder.rightScoreTv.setTextColor(context.getResources().getColor(R.color.green));
                    holder.leftScoreTv.setTextColor(context.getResources().getColor(R.color.color_333));
                }else if (rsscore<lsscore){
                    holder.leftScoreTv.setTextColor(context.getResources().getColor(R.color.green));
                    holder.rightScoreTv.setTextColor(context.getResources().getColor(R.color.color_333));
                }
                // Result and date are made visible for every match card, whatever the layout's
                // default.
                holder.resultTv.setText(inMatch.match_result);
                holder.resultTv.setVisibility(View.VISIBLE);
                holder.dateTv.setText(inMatch.created_date);
                holder.dateTv.setVisibility(View.VISIBLE);
                // The original scores in brackets as left:right; left 18 and right 21 give
                // (18:21).
                String mid="("+inMatch.left_original_score+":"+inMatch.right_original_score+")";
                holder.midTv.setText(mid);

            }
        } else {
            // Non-match children get an empty View with no tag, so it is never reused as a match
            // card and a later match row inflates a fresh one.
            convertView = new View(context);
        }

        return  convertView;
    }

    public ArrayList<InterMatchDetailItem.MegagameAndUserItem> getChildList(int groupId) {
        // Returns null when there is no data or the group is null.
        return data!=null&&data.size()>0&&data.get(groupId)!=null?data.get(groupId).getMatchAndUserList():null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Every child is selectable whatever its type, since both paths return true.
        int viewType=getChildItemType(groupPosition,childPosition);
        if (viewType==TYPE_MATCH){
            return true;
        }
        return true;
    }


    /**
     * A match card's views, stored in the card's tag by getChildView.
     */
    public class ChildMatcherHolder{
        TextView titleTv;
        TextView statusTv;
        TextView leftScoreTv;
        TextView rightScoreTv;
        TextView midTv;
        TextView resultTv;
        TextView dateTv;
        TextView indexTv;
        RoundImageTextView leftTopView;//选手上
        RoundImageTextView leftBottonView;
        RoundImageTextView rightTopView;//选手上
        RoundImageTextView rightBottonView;

        View viewItem;

    }

}
