/*
 * Feeds an expandable list with rounds of an inner match. Each group is one MegagameItem, and its
 * children come from that item's getMatchAndUserList. Each child is drawn as a match row or as a
 * user ranking row, chosen by its type field. getChildView asks getChildItemType and getChildList
 * for the row kind and list, and reuses a recycled view only when its tag holds the holder class
 * for that kind. A group's delete icon reports clicks to the ItemClickListener set through
 * setOnMatchItemListener. A match row opens InnerMatchDetailActivity with that match's identifier.
 * The adapter reads the caller's list directly rather than a copy.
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
import org.rendara.badminton.beans.InnerMatchInfo;
import org.rendara.badminton.beans.InterMatchDetailItem;
import org.rendara.badminton.beans.MatchUser;
import org.rendara.badminton.views.RoundImageTextView;

public class InnerMatchExpandAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * May be null, in which case getGroupCount reports zero groups and the list asks for no rows.
     */
    ArrayList<InterMatchDetailItem.MegagameItem> data;

    public InnerMatchExpandAdapter(Context ctx, ArrayList<InterMatchDetailItem.MegagameItem> list) {
        context = ctx;
        data = list;
    }

    @Override
    public int getGroupCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group and a group with a null child list both count as zero children.
        return data.get(groupPosition) != null ? (data.get(groupPosition).getMatchAndUserList() == null
                ? 0 : data.get(groupPosition).getMatchAndUserList().size()) : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no child list; otherwise childPosition must be within
        // that list.
        return data.get(groupPosition).getMatchAndUserList() != null ? data.get(groupPosition).getMatchAndUserList().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come straight from positions, so the third group has id 2, and its third child also
        // has id 2.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        InnerMaterHolder groupItem;
        // A recycled row is reused whenever it carries a tag; otherwise the group layout is
        // inflated and its views are cached in an InnerMaterHolder on the tag.
        if(convertView ==null || convertView.getTag() == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_inner_match,null);
            groupItem = new InnerMaterHolder();
            groupItem.titleTv = (TextView)convertView.findViewById(R.id.tv_title);
            groupItem.titleSubTv = (TextView)convertView.findViewById(R.id.tv_title_sub);
            groupItem.delIv = (ImageView)convertView.findViewById(R.id.iv_del);
            convertView.setTag(groupItem);
        }else{
            groupItem = (InnerMaterHolder) convertView.getTag();
        }
        // Groups are numbered from 1, so groupPosition 0 puts 1 into the title.
        groupItem.titleTv.setText("第"+(groupPosition+1)+"次编制");
        int count = getUserCount(groupPosition);
        String countText = count +"人"+data.get(groupPosition).genreName();
        String title = data.get(groupPosition).title;
        groupItem.titleSubTv.setText(title);
        // A new listener is set on every bind, so a recycled row reports the identifier of the
        // group it now shows. itemClickListener is read at click time, so a listener set after
        // binding still receives clicks, and a null listener makes the click do nothing.
        groupItem.delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(itemClickListener != null){
                   String sid = data.get(groupPosition).identifier;
                   itemClickListener.onClick(v,sid);
               }
            }
        });

        return convertView;
    }

    /**
     * Counts the megagame_users of group pos and gives 0 when that list is null; pos itself must
     * be a valid group index.
     */
    public int getUserCount(int pos ){
        if(data != null && data.get(pos).megagame_users != null){
            return data.get(pos).megagame_users.size();
        }
        return 0;
    }
    /**
     * These match the values stored in MegagameAndUserItem.type.
     */
    private final int TYPE_MATCH = 0;
    private final int TYPE_USER = 1;

    /**
     * Returns the type stored on the child item, which getChildView compares with TYPE_MATCH and
     * TYPE_USER. It falls back to TYPE_MATCH when data or the group's child list is null or empty.
     */
    public int getChildItemType(int groupPosition,int childPosition){
        if(data != null && data.size() >0   &&
                data.get(groupPosition).getMatchAndUserList()!=null
                && data.get(groupPosition).getMatchAndUserList().size()> 0){
            InterMatchDetailItem.MegagameAndUserItem item = data.get(groupPosition).getMatchAndUserList().get(childPosition);
            return item.type;
        }
        return TYPE_MATCH;
    }
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,  View convertView, ViewGroup parent) {

        // The row kind and the group's child list are fetched first; both branches below index
        // childs with childPosition.
        int viewType = getChildItemType(groupPosition,childPosition);
        ArrayList<InterMatchDetailItem.MegagameAndUserItem> childs = getChildList(groupPosition);
        if(viewType == TYPE_MATCH){
            ChildMatcherHolder holder;
            // Match rows and user rows share one recycling pool because no child type count is
            // declared. A user row handed back here fails the instanceof check, so a fresh match
            // layout is inflated instead of casting the wrong holder.
            if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ChildMatcherHolder)){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_match_inner_station,parent,false);
                holder = new ChildMatcherHolder();
                holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
                holder.leftTopView = (RoundImageTextView) convertView.findViewById(R.id.view_lt);
                holder.rightTopView = (RoundImageTextView) convertView.findViewById(R.id.view_rt);
                holder.leftBottonView = (RoundImageTextView) convertView.findViewById(R.id.view_lb);
                holder.rightBottonView = (RoundImageTextView) convertView.findViewById(R.id.view_rb);
                holder.leftScoreTv = (TextView) convertView.findViewById(R.id.tv_left_score);
                holder.rightScoreTv = (TextView) convertView.findViewById(R.id.tv_right_score);
                holder.midTv = (TextView) convertView.findViewById(R.id.tv_mid_score);
                holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
                holder.viewItem = convertView.findViewById(R.id.view_item);
                holder.indexTv = (TextView)convertView.findViewById(R.id.tv_index);
                convertView.setTag(holder);
            }else {
                holder = (ChildMatcherHolder) convertView.getTag();
            }
            final InnerMatchInfo inMatch = childs.get(childPosition).childMatch;
            if(inMatch != null ){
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
                // Both score colors are reset to color_666 first, so winner colors from a recycled
                // row do not carry over when the new scores are equal.
                holder.leftScoreTv.setTextColor(context.getResources().getColor(R.color.color_666));
                holder.rightScoreTv.setTextColor(context.getResources().getColor(R.color.color_666));
                holder.indexTv.setText(childPosition+1+"");
                // Status 0 shows "-" on both sides, and statuses 1 and 2 show the raw scores. Any
                // other status keeps the handicap text set above.
                if(inMatch.status == 0){
                    holder.rightScoreTv.setText("-");
                    holder.leftScoreTv.setText("-");
                }else if(inMatch.status == 1){
                    holder.rightScoreTv.setText(""+inMatch.right_side_score);
                    holder.leftScoreTv.setText(""+inMatch.left_side_score);
                }else if(inMatch.status == 2){
                    holder.rightScoreTv.setText(""+inMatch.right_side_score);
                    holder.leftScoreTv.setText(""+inMatch.left_side_score);

                }
                // The scores are parsed for the winner comparison. For example, right 21 and left
                // 15 turn the right score match_ff8d00 and the left color_333, while 21 against 21
                // leaves both color_666.
                int rsscore = Integer.valueOf(inMatch.right_side_score);
                int lsscore = Integer.valueOf(inMatch.left_side_score);
                if(rsscore > lsscore){
                    holder.rightScoreTv.setTextColor(context.getResources().getColor(R.color.match_ff8d00));
                    holder.leftScoreTv.setTextColor(context.getResources().getColor(R.color.color_333));
                }
                else if(rsscore < lsscore){
                    holder.leftScoreTv.setTextColor(context.getResources().getColor(R.color.match_ff8d00));
                    holder.rightScoreTv.setTextColor(context.getResources().getColor(R.color.color_333));
                }
                // Shows the original scores in parentheses, left side first, for example
                // "(18:21)".
                String mid = "("+inMatch.left_original_score+":"+inMatch.right_original_score+")";
                holder.midTv.setText(mid);
                // The click handler captures inMatch, so it opens the detail screen for the match
                // bound at that moment.
                holder.viewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到详情
                        String matchId = inMatch.identifier;
                        InnerMatchDetailActivity.startInnerMatchDetailActivity(context,matchId);
                    }
                });

            }

        }else if(viewType == TYPE_USER){
            ChildUserHolder userHolder;
            // Same type check as for match rows: a recycled match row is not reused as a user row.
            if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ChildUserHolder)){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_inner_match_rank,parent,false);
                userHolder = new ChildUserHolder();
                userHolder.avatorIv = (ImageView) convertView.findViewById(R.id.iv_avator);
                userHolder.unameTv = (TextView) convertView.findViewById(R.id.tv_name);
                userHolder.totalTv = (TextView) convertView.findViewById(R.id.tv_total);
                userHolder.infoTv = (TextView) convertView.findViewById(R.id.tv_info);
                userHolder.rankTv = (TextView) convertView.findViewById(R.id.tv_rank);
                userHolder.pmTitleTv = (TextView) convertView.findViewById(R.id.tv_pm);
                convertView.setTag(userHolder);
            }else{
                userHolder = (ChildUserHolder) convertView.getTag();
            }
            MatchUser user = childs.get(childPosition).childUser;
            // Only a child flagged isfirst == 1 shows the ranking header. Other rows hide it so a
            // recycled first row drops the header.
            if(childs.get(childPosition).isfirst == 1){
                userHolder.pmTitleTv.setVisibility(View.VISIBLE);
            }else {
                userHolder.pmTitleTv.setVisibility(View.GONE);
            }
            userHolder.unameTv.setText(user.username);
            String totalStr = "总"+user.total_matches_count+"赛"+user.matches_count+"   ";
            userHolder.totalTv.setText(totalStr);
            // Only the size of the win/loss difference is shown. For example, 3 wins and 5 losses
            // give -2, which is flipped to 2, and 4 wins and 4 losses give 0.
            int netCount=  Integer.valueOf(user.win_count)-Integer.valueOf(user.lose_count);
            if(netCount<=0){
                netCount=-netCount;
            }

            String info1=  "赢 "+ user.win_count;
            String info2 = info1+ "输 "+user.lose_count;
            String info3 = info2 + "净 "+netCount ;
            SpannableString spannable = new  SpannableString(info3);
            int red = context.getResources().getColor(R.color.red);
            int green = context.getResources().getColor(R.color.green);
            int yellow= context.getResources().getColor(R.color.yellow_price);
            // Each span starts one character past a label character and ends at that segment's
            // end. With win 3, lose 5 and net 2, info1 "赢 3" has length 3, so red covers 1–3;
            // green covers 4–6; yellow covers 7–9. Each colour therefore covers the space and
            // number after its label.
            spannable.setSpan(new ForegroundColorSpan(red),1,info1.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(green),info1.length()+1,info2.length() ,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(yellow),info2.length()+1,info3.length() ,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            userHolder.infoTv.setText(spannable);
            // Loads the avatar as a center-cropped circle, shows the default image while loading,
            // and caches with DiskCacheStrategy.ALL.
            Glide.with(context).load(user.avatar).asBitmap().centerCrop().
                    placeholder(R.mipmap.icon_image_default).
                    transform(new GlideCircleTransform(context)).diskCacheStrategy(DiskCacheStrategy.ALL).into(userHolder.avatorIv);
            int childIndex = user.index;
            userHolder.rankTv.setText("" + childIndex);
            // The rank badge background takes its colour from getPosColor, so ranks 1 to 4 get
            // distinct colours.
            userHolder.rankTv.setBackgroundDrawable(CommonUtils.getShareDrawable(context,getPosColor(childIndex)));

        }
        return convertView;
    }
    /**
     * Colour resource ids for rank badges, indexed by rank minus 1 in getPosColor.
     */
    int[] colors = new int[]{R.color.red,R.color.yellow_price,R.color.green_yellow,R.color.green};

    /**
     * Returns the group's child list, or null when data is null or empty or the group entry is
     * null.
     */
    public ArrayList<InterMatchDetailItem.MegagameAndUserItem> getChildList(int groupId){
        if(data != null && data.size() > 0 && data.get(groupId) != null){
            return data.get(groupId).getMatchAndUserList();
        }
        return null;
    }

    /**
     * Ranks 1 to 4 map to colors[rank - 1], so rank 2 gives yellow_price. Every other rank, such
     * as 0 or 7, gets colors[3], which is green.
     */
    int getPosColor(int rank){
        LogUtil.show("color:"+rank);
        if(rank > 0 && rank <= 4){
            return colors[rank - 1];
        }
        return colors[3];
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        int type = getChildItemType(groupPosition,childPosition);
        // User ranking rows cannot be selected; match rows, including the TYPE_MATCH fallback,
        // can.
        return type != TYPE_USER;
    }
    /**
     * Cached on a group row's tag so rebinding skips the findViewById lookups.
     */
    public class InnerMaterHolder{
        TextView titleTv;
        ImageView delIv;
        TextView titleSubTv;
    }
    /**
     * Cached on a match row's tag; getChildView checks this class before reusing a view as a match
     * row.
     */
    public class ChildMatcherHolder{
        TextView titleTv;
        RoundImageTextView leftTopView;
        RoundImageTextView rightTopView;
        RoundImageTextView leftBottonView;
        RoundImageTextView rightBottonView;
        TextView leftScoreTv;
        TextView rightScoreTv;
        TextView midTv;
        TextView statusTv;
        TextView indexTv;
        View viewItem;
    }
    /**
     * Cached on a user ranking row's tag; getChildView checks this class before reusing a view as
     * a user row.
     */
    public class ChildUserHolder{
        TextView pmTitleTv;
        ImageView avatorIv;
        TextView unameTv;
        TextView totalTv;
        TextView infoTv;
        TextView rankTv;
    }

    /**
     * Stays null until setOnMatchItemListener is called, and delete-icon clicks are ignored until
     * then.
     */
    ItemClickListener itemClickListener;

    public void setOnMatchItemListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener{
        /**
         * Receives the clicked delete icon and the identifier of its group.
         */
        void onClick(View v,String id);
    }
}
