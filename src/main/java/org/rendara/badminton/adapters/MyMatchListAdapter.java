/*
 * Lists matches as rows with four player slots, a handicap for each side, the raw score and a
 * status text. Tapping a row opens the match detail screen. Row views are recycled through a
 * ChildMatcherHolder tag, and the data list is public and held by reference. Each bind sets every
 * bound field again, so no shown value from an earlier match stays in a recycled row.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.activitys.InnerMatchDetailActivity;
import org.rendara.badminton.beans.BaseMatchInfo;
import org.rendara.badminton.views.RoundImageTextView;

public class MyMatchListAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<BaseMatchInfo> data;

	public MyMatchListAdapter(Context c, ArrayList<BaseMatchInfo> infos) {
		this.context = c;
		data = infos;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChildMatcherHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_match_inner_station, null);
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
			convertView.setTag(holder);
		} else {
			holder = (ChildMatcherHolder) convertView.getTag();
		}
		// The match is fetched once per bind, and each of the four RoundImageTextView slots takes
		// an avatar URL and a player name.
		BaseMatchInfo matchInfo = data.get(position);
		holder.leftTopView.setImageUrl(matchInfo.left_side_p1_avatar);
		holder.leftTopView.setTextViewText(matchInfo.left_side_p1);
		// The side scores show the handicap strings, not the game score.
		holder.leftScoreTv.setText(matchInfo.left_side_handicap);
		holder.rightTopView.setImageUrl(matchInfo.right_side_p1_avatar);
		holder.rightTopView.setTextViewText(matchInfo.right_side_p1);
		holder.rightScoreTv.setText(matchInfo.right_side_handicap);
		holder.leftBottonView.setImageUrl(matchInfo.left_side_p2_avatar);
		holder.leftBottonView.setTextViewText(matchInfo.left_side_p2);
		holder.leftScoreTv.setText(matchInfo.left_side_handicap);
		holder.rightBottonView.setTextViewText(matchInfo.right_side_p2);
		holder.rightBottonView.setImageUrl(matchInfo.right_side_p2_avatar);
		holder.rightScoreTv.setText(matchInfo.right_side_handicap);
		holder.statusTv.setText(matchInfo.getStatus());
		// Status 0 replaces both side values with a dash. Because the handicaps were written just
		// above, a recycled row that showed a dash gets its numbers back when it binds a match
		// with another status.
		if (matchInfo.status == 0) {
			holder.rightScoreTv.setText("-");
			holder.leftScoreTv.setText("-");
		}
		// Raw scores 21 and 18 give (21:18), and this text is shown whatever the status.
		String mid = "(" + matchInfo.left_original_score + ":" + matchInfo.right_original_score + ")";
		holder.midTv.setText(mid);
		holder.viewItem.setOnClickListener(new View.OnClickListener() {//进入比赛详情
			@Override
			public void onClick(View v) {
				// The identifier is read at tap time from the current list at the captured
				// position, so the list must still hold that index when the user taps.
				String mid = data.get(position).identifier;
				InnerMatchDetailActivity.startInnerMatchDetailActivity(context, mid);
			}
		});
		return convertView;
	}

	public class ChildMatcherHolder {
		TextView titleTv;
		TextView leftScoreTv;
		TextView rightScoreTv;
		TextView midTv;
		RoundImageTextView leftTopView;
		RoundImageTextView rightTopView;
		RoundImageTextView leftBottonView;
		RoundImageTextView rightBottonView;
		TextView statusTv;
		View viewItem;
	}
}
