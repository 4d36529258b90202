/*
 * Shows an expandable list whose groups are competition items with a title and a delete icon.
 * Their children, taken from each group's getMatchAndUserList, are either match rows or player
 * ranking rows, chosen by the child's type field. getChildItemType and getChildList read that same
 * list by group and child position to pick and fill each row. Match rows show four players and
 * handicaps or scores by match status, and tapping one opens InnerMatchDetailActivity. Ranking
 * rows show totals, a colored win, loss and net line, and a rank badge. Delete taps pass the
 * group's identifier to the listener set through setOnMatchItemListener.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.GlideCircleTransform;
import com.valterel.tools.utils.LogUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.activitys.InnerMatchDetailActivity;
import org.rendara.badminton.beans.CampaignMatcheItem;
import org.rendara.badminton.beans.InnerMatchInfo;
import org.rendara.badminton.beans.MatchUser;
import org.rendara.badminton.views.RoundImageTextView;

public class ActivityMatchAdapter extends BaseExpandableListAdapter {
    /**
     * Child type values compared against each child's type field: 0 for a match row, 1 for a
     * ranking row.
     */
    private final int TYPE_MATCH=0;
    private final int TYPE_USER=1;
    Context context;
    ArrayList<CampaignMatcheItem.MegagameItem> data;
    /**
     * Stays null until setOnMatchItemListener is called, and a delete tap before that does
     * nothing.
     */
    InnerMatchExpandAdapter.ItemClickListener itemClickListener;

    public ActivityMatchAdapter(Context c, ArrayList<CampaignMatcheItem.MegagameItem> list){
        context=c;data=list;
    }
   /**
    * Rank badge colors for ranks 1 to 4 in order; getPosColor maps any other rank to the last one.
    */
   int[] colors={
           R.color.red,R.color.yellow_price,
           R.color.green_yellow,R.color.green,
   };
    @Override
    public int getGroupCount() {
        return data==null?0:data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group or a null child list both count as no children.
        return data.get(groupPosition)==null? 0:data.get(groupPosition).getMatchAndUserList()==null?0:data.get(groupPosition).getMatchAndUserList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getMatchAndUserList()!=null?data.get(groupPosition).getMatchAndUserList().get(childPosition):null;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        InnerMaterHolder groupItem;
        // Group rows are reused when they carry a holder tag. The delete listener is set again on
        // each bind so it reads the identifier of the group now shown.
        if(view!=null&&view.getTag()!=null){
            groupItem=(InnerMaterHolder) view.getTag();
        }else{
            View groupView= LayoutInflater.from(context).inflate(R.layout.item_group_inner_match,null);
            groupItem=new InnerMaterHolder();
            groupItem.titleTv = (TextView)groupView.findViewById(R.id.tv_title);
            groupItem.delIv = (ImageView)groupView.findViewById(R.id.iv_del);
            view=groupView;
            view.setTag(groupItem);
        }
        groupItem.titleTv.setText(data.get(groupPosition).title);
        groupItem.delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    String sid =data.get(groupPosition).identifier;
                    itemClickListener.onClick(v,sid);
                }
            }
        });
        return view;
    }

    public void setOnMatchItemListener(InnerMatchExpandAdapter.ItemClickListener l){
        itemClickListener=l;
    }
    public class InnerMaterHolder{
        ImageView delIv;
        TextView titleTv;
    }

    /**
     * This returns the child's type. If data or the group's child list is null or empty, it
     * returns 0, which is TYPE_MATCH.
     */
    public int getChildItemType(int groupPosition, int childPosition){
        return data!=null&&data.size()>0&&data.get(groupPosition).getMatchAndUserList()!=null&&
                data.get(groupPosition).getMatchAndUserList().size()>0?
                data.get(groupPosition).getMatchAndUserList().get(childPosition).type:TYPE_MATCH;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        int viewType =getChildItemType(groupPosition,childPosition);
        ArrayList<CampaignMatcheItem.MegagameAndUserItem> childs = getChildList(groupPosition);
        if(viewType==TYPE_MATCH) {
            ChildMatcherHolder holder;
            // With a single child view type, the list may hand back a row inflated for the other
            // child type. The tag's class is checked, and a mismatch inflates a fresh match row.
            if (view != null && view.getTag() != null && (view.getTag() instanceof ChildMatcherHolder)) {
                holder = (ChildMatcherHolder) view.getTag();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_match_inner_station, viewGroup, false);
                holder = new ChildMatcherHolder();
                holder.titleTv = (TextView) view.findViewById(R.id.tv_title);
                holder.leftTopView = (RoundImageTextView) view.findViewById(R.id.view_lt);
                holder.rightTopView = (RoundImageTextView) view.findViewById(R.id.view_rt);
                holder.leftBottonView = (RoundImageTextView) view.findViewById(R.id.view_lb);
                holder.rightBottonView = (RoundImageTextView) view.findViewById(R.id.view_rb);
                holder.leftScoreTv = (TextView) view.findViewById(R.id.tv_left_score);
                holder.rightScoreTv = (TextView) view.findViewById(R.id.tv_right_score);
                holder.midTv = (TextView) view.findViewById(R.id.tv_mid_score);
                holder.statusTv = (TextView) view.findViewById(R.id.tv_status);
                holder.viewItem = view.findViewById(R.id.view_item);
                holder.indexTv=(TextView)view.findViewById(R.id.tv_index);
                view.setTag(holder);
            }
            final InnerMatchInfo inMatch = childs.get(childPosition).childMatch;
            if (inMatch != null) {
                holder.leftTopView.setImageUrl(inMatch.left_side_p1_avatar);
                holder.leftTopView.setTextViewText(inMatch.left_side_p1);
                // Handicaps fill the score fields first; the status branches below replace them
                // for statuses 0, 1 and 2, so any other status leaves the handicaps shown.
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
                // Both scores are reset to the neutral color on every bind so a recycled row does
                // not keep the winner highlight from a finished match.
                holder.leftScoreTv.setTextColor(context.getResources().getColor(R.color.color_666));
                holder.rightScoreTv.setTextColor(context.getResources().getColor(R.color.color_666));
                // The index shown counts from 1 within the group.
                holder.indexTv.setText(""+(childPosition+1));
                // Status 0 shows dashes and 1 shows the current scores. Status 2 also highlights
                // the higher score in orange and the lower one darker, while a tie keeps both
                // neutral.
                if (inMatch.status == 0) {
                    holder.rightScoreTv.setText("-");
                    holder.leftScoreTv.setText("-");
                } else if (inMatch.status == 1) {
                    holder.rightScoreTv.setText("" + inMatch.right_side_score);
                    holder.leftScoreTv.setText(""+inMatch.left_side_score);
                }else if(inMatch.status==2){
                    // Scores are compared as integers here; for example, right 21 and left 18
                    // colors the right side orange.
                    int rsscore=Integer.valueOf(inMatch.right_side_score);
                    int lsscore=Integer.valueOf(inMatch.left_side_score);
                    if(rsscore>lsscore){
                        holder.rightScoreTv.setTextColor(context.getResources().getColor(R.color.match_ff8d00));
                        holder.leftScoreTv.setTextColor(context.getResources().getColor(R.color.color_333));
                    }else if(rsscore<lsscore){
                        holder.leftScoreTv.setTextColor(context.getResources().getColor(R.color.match_ff8d00));
                        holder.rightScoreTv.setTextColor(context.getResources().getColor(R.color.color_333));
                    }
                    holder.rightScoreTv.setText(""+inMatch.right_side_score);

                    holder.leftScoreTv.setText(""+inMatch.left_side_score);
                }
                // The middle text shows the original scores in parentheses, such as (21:18),
                // whatever the status.
                String mid="("+inMatch.left_original_score+":"+inMatch.right_original_score+")";
                holder.midTv.setText(mid);
                // The whole row opens the match detail screen for this match's identifier,
                // matching isChildSelectable, which leaves match rows selectable.
                holder.viewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mid = inMatch.identifier;
                        InnerMatchDetailActivity.startInnerMatchDetailActivity(context,mid);
                    }
                });
            }
        }else if(viewType== TYPE_USER){
            ChildUserHolder userHolder;
            if(view!=null&&view.getTag()!=null&&(view.getTag() instanceof ChildUserHolder)){
                userHolder=(ChildUserHolder) view.getTag();
            }else{
                view = LayoutInflater.from(context).inflate(R.layout.item_inner_match_rank, viewGroup, false);
                userHolder = new ChildUserHolder();
                userHolder.avatorIv = (ImageView) view.findViewById(R.id.iv_avator);
                userHolder.unameTv = (TextView) view.findViewById(R.id.tv_name);
                userHolder.totalTv = (TextView) view.findViewById(R.id.tv_total);
                userHolder.infoTv = (TextView) view.findViewById(R.id.tv_info);
                userHolder.rankTv = (TextView) view.findViewById(R.id.tv_rank);
                userHolder.pmTv = (TextView) view.findViewById(R.id.tv_pm);
                view.setTag(userHolder);
            }
            MatchUser user = childs.get(childPosition).childUser;
            // The pm label shows only for a child whose isfirst is 1 and is hidden otherwise, so
            // recycled rows do not keep it.
            if(childs.get(childPosition).isfirst==1){
               userHolder.pmTv.setVisibility(View.VISIBLE);
            }else{
                userHolder.pmTv.setVisibility(View.GONE);
            }
            userHolder.unameTv.setText(user.username);
            // Shows 总 followed by total_matches_count, then 赛 followed by matches_count, with
            // trailing spaces.
            String totalStr ="总"+user.total_matches_count+"赛"+user.matches_count+"   ";
            userHolder.totalTv.setText(totalStr);
            // Net is the absolute difference of wins and losses: a zero or negative value is
            // negated, so 3 wins and 5 losses give 2.
            int netCount=Integer.valueOf(user.win_count) - Integer.valueOf(user.lose_count);
            if(netCount<=0){
                netCount=-netCount;
            }
            String info1= "赢 "+ user.win_count;
            String info2=info1+"输 "+user.lose_count;
            String info3=info2+ "净 "+ netCount;
            // Each span skips the label character at the start of its segment and colors the space
            // and number after it. With 5 wins, 2 losses and net 3, info1 is 赢 5 (length 3), info2
            // adds 输 2 (length 6) and info3 adds 净 3 (length 9). So red covers 1 to 3, green 4 to
            // 6 and yellow 7 to 9.
            SpannableString sp=new SpannableString(info3);
            int red=context.getResources().getColor(R.color.red);
            int green= context.getResources().getColor(R.color.green);
            int yellow= context.getResources().getColor(R.color.yellow_price);
            sp.setSpan(new ForegroundColorSpan(red),1,info1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(green),info1.length()+1,info2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(yellow),info2.length()+1,info3.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            userHolder.infoTv.setText(sp);

            Glide.with(context).load(user.avatar).asBitmap().centerCrop().placeholder(R.mipmap.icon_image_default).
                    transform(new GlideCircleTransform(context)).diskCacheStrategy(DiskCacheStrategy.ALL).into(userHolder.avatorIv);
            // The rank text and badge come from the user's index, not the child position; the
            // badge is a drawable from CommonUtils.getShareDrawable in the getPosColor color.
            int childIndex = user.index;
            userHolder.rankTv.setText(""+childIndex);
            userHolder.rankTv.setBackgroundDrawable(
                    CommonUtils.getShareDrawable(context,getPosColor(childIndex))
            );
        }
        return view;
    }
    /**
     * Returns null when data is null or empty or the group itself is null.
     */
    public ArrayList<CampaignMatcheItem.MegagameAndUserItem> getChildList(int groupId){
       return (data!=null&&data.size()>0&&data.get(groupId)!=null)? data.get(groupId).getMatchAndUserList():null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        int type=getChildItemType(groupPosition,childPosition);
        // Ranking rows cannot be selected; match rows can.
        return type==TYPE_USER?false:true;
    }
    public class ChildMatcherHolder{
        TextView titleTv,leftScoreTv,rightScoreTv,midTv;
        RoundImageTextView leftTopView,leftBottonView,rightTopView,rightBottonView;
        TextView statusTv,indexTv;
        View viewItem;
    }
    public class ChildUserHolder{
        TextView unameTv,totalTv,infoTv,rankTv;
        View lineView;
        ImageView avatorIv;
        TextView pmTv;

    }
    /**
     * Maps ranks 1 to 4 onto colors in order, so 2 gives yellow_price; 0, negatives and ranks
     * above 4 all get green. Each call also logs the rank.
     */
    int getPosColor(int i){
        LogUtil.show("color:"+i );
        if(i>0&&i<=4){
            return colors[i-1];
        }
        return colors[3];
    }

}
