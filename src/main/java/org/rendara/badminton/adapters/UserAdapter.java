/*
 * Lists users with a circular avatar, the username marked by a gender icon, and the handicap
 * level, reusing rows through a holder kept in each row's tag.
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
import org.rendara.badminton.beans.UserInfo;

public class UserAdapter extends BaseAdapter {
    /**
     * Held by reference; a null list gives no rows.
     */
    ArrayList<UserInfo> list;
    Context context;

    public UserAdapter(Context context, ArrayList<UserInfo> data) {
        this.context=context;
        this.list=data;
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
        MemberHolder holder =null;
        // A row is inflated when there is no view to recycle or it carries no holder; otherwise
        // its holder is taken from the tag.
        if (convertView==null||convertView.getTag()==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user, null);
            holder =new MemberHolder();
            holder.logoIv=(ImageView)convertView.findViewById(R.id.iv_user_logo);
            holder.nameTv=(TextView) convertView.findViewById(R.id.tv_name);
            holder.levelTv=(TextView) convertView.findViewById(R.id.tv_level);
            convertView.setTag(holder);
        }else {
            holder=(MemberHolder)convertView.getTag();
        }

        holder.nameTv.setText(""+list.get(position).username);

        int gender=list.get(position).gender;
        // Gender 0 puts the male icon and 2 the female icon to the right of the name; other values
        // set no icon here.
        if (gender==0){
            holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.icon_male,0);
        }else if (gender==2){
            holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.icon_female,0);
        }
        // The avatar loads as a centre-cropped circular bitmap with the default image as
        // placeholder and full disk caching.
        Glide.with(context).load(list.get(position).avatar)
                .asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(context)).placeholder(R.mipmap.icon_image_default)
                .into(holder.logoIv);
        String hand=list.get(position).handicap;
        // A null or empty handicap shows a fixed placeholder label instead.
        if (!TextUtils.isEmpty(hand)){
            holder.levelTv.setText(hand);
        }else {
            holder.levelTv.setText("尚未评测");
        }
        return convertView;
    }
    public  class MemberHolder{
        ImageView logoIv;
        TextView nameTv;
        TextView levelTv;// 段位
    }
}
