/*
 * Fills a list of nearby activities, one row per ActivityInfo, with venue, time, note, distance,
 * creator, member count, status and a round creator avatar. getView reuses a recycled row when it
 * carries a holder in its tag. Otherwise it inflates a new row and caches its views in a holder,
 * then sets the shown fields from the item at that position.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.GlideCircleTransform;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.ActivityInfo;

/**
 * 首页报名活动.
 */
public class ActivityListAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list itself; a null list shows no rows, while getItem indexes it directly.
     */
    private ArrayList<ActivityInfo> data;

    public ActivityListAdapter(Context c, ArrayList<ActivityInfo> actions){
        context=c;
        data=actions;
    }

    @Override
    public int getCount() {
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ActionHolder holder;
        if(view!=null&&view.getTag()!=null){
            holder= (ActionHolder)view.getTag();
        }else{
            view=LayoutInflater.from(context).inflate(R.layout.item_index_action_new,null);
            holder=new ActionHolder();
            holder.titleTv= (TextView)view.findViewById(R.id.tv_title);
            holder.descTv= (TextView)view.findViewById(R.id.tv_desc);
            holder.timeTv = (TextView)view.findViewById(R.id.tv_date);
            holder.distanceTv= (TextView)view.findViewById(R.id.tv_distance);
            holder.userTv = (TextView)view.findViewById(R.id.tv_creator);
            holder.statusTv = (TextView)view.findViewById(R.id.tv_status);
            holder.limitTv = (TextView)view.findViewById(R.id.tv_counter);
            holder.clubTv= (TextView)view.findViewById(R.id.tv_club);
            holder.userLogoIv= (ImageView) view.findViewById(R.id.iv_user_logo);
            view.setTag(holder);
        }

        ActivityInfo info=data.get(i);
        // The club label shows only when a club id is set. INVISIBLE keeps its space so rows keep
        // the same layout, unlike the note below, which collapses with GONE.
        if(!TextUtils.isEmpty(info.club_id)){
            holder.clubTv.setText(info.club_name);
            holder.clubTv.setVisibility(View.VISIBLE);
        }else{
            holder.clubTv.setVisibility(View.INVISIBLE);
        }
        holder.titleTv.setText(info.venue_name);
        holder.timeTv.setText(info.time);
        if(!TextUtils.isEmpty(info.note)){
            holder.descTv.setText(info.note);
            holder.descTv.setVisibility(View.VISIBLE);
        }else{
            holder.descTv.setVisibility(View.GONE);
        }
        holder.distanceTv.setText("<"+info.distance);

        // Concatenating with an empty string turns a null user name into the text null rather than
        // passing null to setText.
        holder.userTv.setText(""+info.user_name);
        int limitInt = info.limit_people;
        // Member count reads joined over limit: 3 joined with a limit of 8 gives 3/8人, and a limit
        // of 0 means no cap and gives 3/不限.
        String limit = info.users_count +"/"+limitInt +"人";
        if(limitInt==0){
            limit=info.users_count+"/不限";
        }
        holder.limitTv.setText(limit);
        // Statuses below 3 get green text and 3 or higher get grey; the color is set on every bind
        // so a recycled row never keeps the previous item's color.
        if(info.status<3){
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.green));
        }else{
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.color_999));
        }

        holder.statusTv.setText(info.getStatusStr());

        String userLogo = info.user_avatar;
        // Glide loads the avatar as a centered circular bitmap, shows the default user icon while
        // loading, and caches it on disk.
        Glide.with(context).load(userLogo).asBitmap().centerCrop().
                transform(new GlideCircleTransform(context)).
                placeholder(R.mipmap.icon_default_user).diskCacheStrategy(DiskCacheStrategy.ALL).
                into(holder.userLogoIv);
        return view;
    }

    public class ActionHolder{
        TextView titleTv;
        TextView descTv,clubTv;
        TextView addrTv,distanceTv;
        TextView userTv,statusTv,
                limitTv,timeTv;
        View clubView;
        ImageView clubLogoIv;
        ImageView userLogoIv;
    }
}
