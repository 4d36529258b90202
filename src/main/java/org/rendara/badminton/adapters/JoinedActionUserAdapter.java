/*
 * Shows each UserInfo in a RecyclerView as a single avatar image. Glide loads the avatar, crops it
 * center into a circle, and shows a default placeholder while it loads. Each bind reads the
 * caller's list at that position, and onCreateViewHolder builds one AvatorHolder per inflated item
 * view.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valterel.tools.utils.GlideCircleTransform;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.UserInfo;

public class JoinedActionUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<UserInfo> list;
    public JoinedActionUserAdapter(Context ctx, ArrayList<UserInfo> users){
        this.context = ctx;
        this.list = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_avator_image,parent,false);
        AvatorHolder holder = new AvatorHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns AvatorHolder.
        AvatorHolder avatorHolder = (AvatorHolder) holder;

        Glide.with(context).load(list.get(position).avatar).asBitmap().centerCrop().
                transform(new GlideCircleTransform(context)).placeholder(R.mipmap.icon_image_default).into(avatorHolder.avatorIv);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty one.
        return list == null ? 0 :list.size();
    }

    /**
     * Keeps the avatar ImageView found once when the item view is created.
     */
    public class AvatorHolder extends RecyclerView.ViewHolder{
        public ImageView avatorIv;
        public AvatorHolder(View itemView) {
            super(itemView);
            avatorIv = (ImageView)itemView.findViewById(R.id.iv_avator);
        }
    }
}
