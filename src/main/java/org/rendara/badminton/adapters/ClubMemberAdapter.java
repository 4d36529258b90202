/*
 * Lists club members for selection in a RecyclerView, with an optional footer view added after
 * them. When setFootView has been given a view, getItemCount adds one slot, and getItemViewType
 * marks the last position as KEY_FOOTER. onCreateViewHolder then wraps that same view in a
 * FooterHolder. Member rows show name, gender icon, handicap title, avatar and a check mark.
 * Tapping a row flips the mark and reports the new state through onMemberListener. setFootView
 * should be called before the adapter is attached, because nothing in the adapter notifies the
 * RecyclerView of the extra slot.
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
import org.rendara.badminton.beans.MemberInfo;

/**
 * 添加队员
 */
public class ClubMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<MemberInfo> data;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public int KEY_ITEM = 1;
    public int KEY_FOOTER = 3;
    Context context;
    /**
     * Footer view shown after the members; it stays null when no footer is used.
     */
    View footView;
    onMemberListener memberListener;

    public ClubMemberAdapter(Context context, ArrayList<MemberInfo> list) {
        this.context = context;
        this.data = list;
    }

    public void setFootView(View v) {
        this.footView = v;
    }
    public void setClubMemberListener(onMemberListener l){
        this.memberListener = l;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == KEY_ITEM) {
            View vs = LayoutInflater.from(context).inflate(R.layout.item_club_memeber_select, parent, false);
            holder = new ClubHolder(vs);
        } else {
            // Any type other than KEY_ITEM gets the shared footView, so a footer holder is created
            // only when a footer was set.
            holder = new FooterHolder(footView);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // 只有设置了底部视图时最后一项才是底部
        return footView != null && position == getItemCount() - 1 ? KEY_FOOTER : KEY_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer rows need no binding, since footView is supplied already built.
        if (getItemViewType(position) != KEY_FOOTER) {

            final ClubHolder item = (ClubHolder) holder;
            item.nameTv.setText(data.get(position).name);
            // 性别
            int gender = data.get(position).gender;
            // Gender 1 shows the male icon at the right of the name; any other value, including
            // unset, shows the female icon.
            if (gender == 1) {
                // 男
                item.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_male, 0);
            } else {
                item.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_female, 0);
            }

            String desc = data.get(position).getHandicapTitle();
            item.descTv.setText(desc);

            // The mark is restored from data.check on each bind, so a recycled row does not keep
            // the previous member's state.
            final boolean check = data.get(position).check;
            item.checkIv.setSelected(check);

            item.itemV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = false;
                    // The lookup searches inside the tapped view, so iv_check must sit inside
                    // view_user_item in the item layout.
                    ImageView checkIv = (ImageView) v.findViewById(R.id.iv_check);
                    // Only the icon's selected state changes here, and data.check is not written.
                    // The listener is told the new state, and until the list is updated the next
                    // bind shows the stored value again.
                    if (checkIv.isSelected()) {
                        isChecked = false;
                        checkIv.setSelected(false);
                    } else {
                        checkIv.setSelected(true);
                        isChecked = true;
                    }
                    if (memberListener != null) {
                        memberListener.onChecked(position, isChecked);
                    }

                }
            });


            Glide.with(context).load(data.get(position).avatar).asBitmap().centerCrop()
                    .transform(new GlideCircleTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.icon_image_default)
                    .into(item.avatorIv);

        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero members, but a footer set on its own still makes the count
        // one.
        int size = data == null?0:data.size();
        if (footView != null) {
            size++;
        }

        return size;
    }

    /**
     * Only nameTv is looked up in the footer; the other fields stay null.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public TextView nameTv, descTv;
        public ImageView avatorIv, checkIv;

        public FooterHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);

        }
    }

    public class ClubHolder extends RecyclerView.ViewHolder {
        public TextView nameTv, descTv;
        public ImageView avatorIv, checkIv;
        public View itemV;

        public ClubHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            descTv = (TextView) itemView.findViewById(R.id.tv_desc);
            avatorIv = (ImageView) itemView.findViewById(R.id.iv_avator);
            checkIv = (ImageView) itemView.findViewById(R.id.iv_check);
            itemV = itemView.findViewById(R.id.view_user_item);
        }
    }

    public interface onMemberListener{
         void onChecked(int position,boolean isChecked);
    }
}
