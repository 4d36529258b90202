package org.rendara.badminton.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.beans.RoomItem;

/**
 * RecyclerView adapter over the club list layout.
 */
public class ReRoomListAdpter extends RecyclerView.Adapter<ReRoomListAdpter.ReRoomHolder> {

    private Context context;
    public ArrayList<RoomItem> datas;
    public ReRoomListAdpter(Context c, ArrayList<RoomItem> list){
        context = c;
        datas = list;
    }

    @Override
    public ReRoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vs = LayoutInflater.from(context).inflate(R.layout.item_club_list,parent);
        ReRoomHolder holder = new ReRoomHolder(vs);
        return holder;
    }

    @Override
    public void onBindViewHolder(ReRoomHolder holder, int position) {

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        // Reports no items whatever datas holds, so the RecyclerView never creates or binds a
        // holder.
        return 0;
    }

    public class ReRoomHolder extends RecyclerView.ViewHolder{
        TextView titleTv;
        public ReRoomHolder(View itemView) {
            super(itemView);

        }
    }
}
