/*
 * Lists joined members in a ListView. Each row shows a circular avatar, the member's name with a
 * gender icon, and the member's handicap. getView inflates a row only when no recycled view is
 * passed, and otherwise reads the cached JoinPeopleHolder from its tag. It then rebinds every
 * field, so no value is left over from the row's previous member.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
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
import org.rendara.badminton.beans.MemberInfo;

public class JoinedAdapter extends BaseAdapter {
    Context context;
    /**
     * May be null, which getCount reports as zero rows; the other methods read it by position.
     */
    ArrayList<MemberInfo> list;

    public JoinedAdapter(Context ctx, ArrayList<MemberInfo> members){
        context = ctx;
        list = members;
    }

    @Override
    public int getCount() {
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
        JoinPeopleHolder holder;
        // Any recycled view is assumed to carry a JoinPeopleHolder, since this adapter only
        // inflates rows that set one.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_enroll_list,null);
            holder = new JoinPeopleHolder();
            holder.headerIv = (ImageView)convertView.findViewById(R.id.iv_user_logo);
            holder.unameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.levelTv = (TextView) convertView.findViewById(R.id.tv_level);
            convertView.setTag(holder);
        }else{
            holder = (JoinPeopleHolder)convertView.getTag();
        }
        // The avatar is center-cropped into a circle, shows the default image while loading, and
        // is cached with DiskCacheStrategy.ALL.
        Glide.with(context).load(list.get(position).avatar).asBitmap()
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.icon_image_default)
                .transform(new GlideCircleTransform(context)).into(holder.headerIv);
        holder.unameTv.setText(""+list.get(position).name);
        int gender = list.get(position).gender;
        // Gender 1 puts the male icon to the right of the name and 2 puts the female icon there.
        // Other values clear the icon a recycled row may still carry.
        if(gender == 1){
            holder.unameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_male,0);
        }else if(gender == 2){
            holder.unameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_female,0);
        }else{
            holder.unameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        // The handicap comes from getHandicap and is concatenated onto an empty string so setText
        // gets text.
        holder.levelTv.setText(""+list.get(position).getHandicap());
        return convertView;
    }

    /**
     * Cached on each row's tag with the avatar, name and level views.
     */
    public class JoinPeopleHolder{
        ImageView headerIv;
        TextView unameTv;
        TextView levelTv;
    }
}
