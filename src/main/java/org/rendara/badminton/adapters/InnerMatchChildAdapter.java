/*
 * Shows one inner-match group as a mixed list of match rows and player ranking rows. The rows come
 * from a list of MegagameAndUserItem, and each item's type field selects the row kind.
 * getItemViewType reads that field, onCreateViewHolder inflates the ranking layout for TYPE_USER
 * and the match layout for any other value, and onBindViewHolder fills the holder from childUser
 * or childMatch. Match rows open the match detail screen by its identifier when tapped, while
 * ranking rows have no click handling. The list is only assigned in the constructor, so the caller
 * must notify the adapter after changing it.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.GlideCircleTransform;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.activitys.InnerMatchDetailActivity;
import org.rendara.badminton.beans.InnerMatchInfo;
import org.rendara.badminton.beans.InterMatchDetailItem;
import org.rendara.badminton.beans.MatchUser;
import org.rendara.badminton.views.RoundImageTextView;

/**
 * 内部赛子列表适配器，显示对战条目和用户条目
 */
public class InnerMatchChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values must equal the type stored in each list item; any value other than TYPE_USER is
     * drawn as a match row.
     */
    private final int TYPE_MATCH = 0; //比赛条目
    private final int TYPE_USER = 1; //用户条目
    Context context;
    /**
     * May be null, in which case getItemCount reports zero and no rows are shown.
     */
    ArrayList<InterMatchDetailItem.MegagameAndUserItem> list;

    public InnerMatchChildAdapter(Context c, ArrayList<InterMatchDetailItem.MegagameAndUserItem> l) {
        list = l;
        context = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == TYPE_USER) {
            view = LayoutInflater.from(context).inflate(R.layout.item_inner_match_rank, parent, false);
            holder = new ChildUserHolder(view);

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_match_inner_station, parent, false);
            holder = new ChildMatcherHolder(view);

        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // A null list falls back to the base type, but getItemCount is then zero, so no row is
        // ever bound in that case.
        return list != null ? list.get(position).type : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        if (type == TYPE_USER) {
            ChildUserHolder cUserHolder = (ChildUserHolder) holder;

            MatchUser user = list.get(position).childUser;
            // Only a row whose isfirst is 1 shows the top line; because holders are reused, the
            // line has to be set in both directions.
            if (list.get(position).isfirst == 1)
                cUserHolder.lineView.setVisibility(View.VISIBLE);
            else
                cUserHolder.lineView.setVisibility(View.GONE);

            cUserHolder.unameTv.setText(user.username);

            // A total of 10, matches 4 and net points 12 give "总10赛4   净胜分12".
            String totalStr = "总" + user.total_matches_count + "赛" + user.matches_count + "   净胜分" + user.net_points;

            cUserHolder.totalTv.setText(totalStr);
            // Keeps only the size of the win-loss difference: 5 wins and 8 losses give -3, which
            // the else branch turns into 3, so the 净 value is shown without a sign.
            int netR = Integer.valueOf(user.win_count) - Integer.valueOf(user.lose_count);
            if (netR > 0) {

            } else {
                netR = -netR;
            }
            String infoStr = "赢" + user.win_count + "输" + user.lose_count + "净" + netR;
            cUserHolder.infoTv.setText(infoStr);

            // The avatar is cropped into a circle and shows a default image while it loads.
            Glide.with(context).load(user.avatar).asBitmap()
                    .centerCrop()
                    .placeholder(R.mipmap.icon_image_default).transform(new GlideCircleTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(cUserHolder.avatorIv);
        } else {
            ChildMatcherHolder cMatchHolder = (ChildMatcherHolder) holder;
            final InnerMatchInfo inMatch = list.get(position).childMatch;

            // A null childMatch skips all binding, including the click listener, so the recycled
            // row is hidden and takes no touch rather than showing and opening the previous match.
            cMatchHolder.itemView.setVisibility(inMatch != null ? View.VISIBLE : View.INVISIBLE);
            if (inMatch != null) {
                // Each corner view shows one player with avatar and name: p1 on top and p2 at the
                // bottom of each side.
                cMatchHolder.leftTopView.setImageUrl(inMatch.left_side_p1_avatar);
                cMatchHolder.leftTopView.setTextViewText(inMatch.left_side_p1);
                cMatchHolder.leftScoreTv.setText(inMatch.left_side_handicap);
                /**
                 * 右边
                 */
                cMatchHolder.rightTopView.setImageUrl(inMatch.right_side_p1_avatar);
                cMatchHolder.rightTopView.setTextViewText(inMatch.right_side_p1);
                cMatchHolder.rightScoreTv.setText(inMatch.right_side_handicap);

                /**
                 * leftBttom
                 */
                cMatchHolder.leftBottonView.setImageUrl(inMatch.left_side_p2_avatar);
                cMatchHolder.leftBottonView.setTextViewText(inMatch.left_side_p2);
                cMatchHolder.leftScoreTv.setText(inMatch.left_side_handicap);
                /**
                 * rightBttom
                 */
                cMatchHolder.rightBottonView.setTextViewText(inMatch.right_side_p2);
                cMatchHolder.rightBottonView.setImageUrl(inMatch.right_side_p2_avatar);
                cMatchHolder.rightScoreTv.setText(inMatch.right_side_handicap);

                // 比赛状态
                cMatchHolder.statusTv.setText(inMatch.getStatus());

                // Status 0 replaces both handicap scores with dashes; this has to run after the
                // handicap setText calls above, or those calls would overwrite the dashes.
                if (inMatch.status == 0) {
                    cMatchHolder.rightScoreTv.setText("-");
                    cMatchHolder.leftScoreTv.setText("-");

                }

                // The original scores appear in parentheses in the middle, so 21 and 18 give
                // "(21:18)".
                String midStr = "(" + inMatch.left_original_score + ":" + inMatch.right_original_score + ")";

                cMatchHolder.midTv.setText(midStr);


                // inMatch is final and captured, so a tap opens the match bound at this moment;
                // binding the holder again replaces the listener.
                cMatchHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mid = inMatch.identifier;
                        InnerMatchDetailActivity.startInnerMatchDetailActivity(context, mid);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * A non-static inner holder for item_inner_match_rank rows that keeps the avatar, name,
     * totals, win-loss text and top line.
     */
    public class ChildUserHolder extends RecyclerView.ViewHolder {
        ImageView avatorIv;
        TextView unameTv, totalTv, infoTv;
        View lineView;

        public ChildUserHolder(View itemView) {
            super(itemView);

            avatorIv = (ImageView) itemView.findViewById(R.id.iv_avator);
            unameTv = (TextView) itemView.findViewById(R.id.tv_name);
            totalTv = (TextView) itemView.findViewById(R.id.tv_total);
            infoTv = (TextView) itemView.findViewById(R.id.tv_info);

            lineView = itemView.findViewById(R.id.line_top);
        }
    }

    /**
     * Keeps the four player corner views, both score views, the middle score and the status view
     * of item_match_inner_station.
     */
    public class ChildMatcherHolder extends RecyclerView.ViewHolder {
        TextView titleTv, leftScoreTv, rightScoreTv, midTv, statusTv;
        RoundImageTextView leftBottonView, leftTopView, rightTopView, rightBottonView;

        public ChildMatcherHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
            leftTopView = (RoundImageTextView) itemView.findViewById(R.id.view_lt);
            rightTopView = (RoundImageTextView) itemView.findViewById(R.id.view_rt);
            leftBottonView = (RoundImageTextView) itemView.findViewById(R.id.view_lb);
            rightBottonView = (RoundImageTextView) itemView.findViewById(R.id.view_rb);
            leftScoreTv = (TextView) itemView.findViewById(R.id.tv_left_score);
            rightScoreTv = (TextView) itemView.findViewById(R.id.tv_right_score);
            midTv = (TextView) itemView.findViewById(R.id.tv_mid_score);

            statusTv = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
