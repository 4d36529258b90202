/*
 * Shows one club's inner match list in an ExpandableListView. init sets up an adapter over the
 * shared data list, makes group taps do nothing and asks MatchPresenter for the list. The success
 * callback replaces data with the response's megagames, expands every group and refreshes the
 * adapter. Each megagame is a group, and its match-and-user list supplies the children, whose type
 * field picks one of two row layouts.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.InterMatchDetailItem;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.MatchPresenter;

public class TestExpandListActivity extends BaseActivity {
	ExpandableListView lv;
	/**
	 * The adapter reads this list directly; it is refilled in place with clear then addAll, so the
	 * adapter keeps the same reference.
	 */
	ArrayList<InterMatchDetailItem.MegagameItem> data = new ArrayList<>();
	MyExpandAdapter adapter;
	MatchPresenter matchPresenter;

	/**
	 * Compared with each child's type field; any value other than TYPE_USER is drawn as a match
	 * row.
	 */
	private final int TYPE_MATCH = 0;
	private final int TYPE_USER = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expand);
		init();
	}

	private void init() {
		lv = (ExpandableListView) findViewById(R.id.list);
		adapter = new MyExpandAdapter();
		lv.setAdapter(adapter);
		lv.setGroupIndicator(null);
		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the tap, so groups cannot be collapsed by the user;
				// together with expandGroup in onSuccess they stay open.
				return true;
			}
		});
		matchPresenter = new MatchPresenter(new BaseCallBack() {
			@Override
			public void onSuccess(int callId, int status, Object obj, String msg) {
				hiddenDialog();
				// The callback only learns which request answered through callId; other ids just
				// close the progress dialog.
				if (callId == matchPresenter.CODE_GET_INNER_MATCHS) {
					InterMatchDetailItem mlist = (InterMatchDetailItem) obj;
					if (mlist != null) {
						data.clear();
						data.addAll(mlist.megagames);
						//初始化展开
						for (int i = 0; i < data.size(); i++) {
							lv.expandGroup(i);
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onFaild(int callId, int errorId, String msg) {
				hiddenDialog();
			}
		});

		getInnerMatchList();
	}

	private void getInnerMatchList() {
		showProgressDialog("正在获取比赛列表");
		// Request values are a fixed club id, an empty date and page 1; no other page is requested
		// from this screen.
		String clubId = "WYn_Ds1rFIMlRiQknANZMg";
		String date = "";
		int page = 1;
		matchPresenter.getInnerMatchList(clubId, date, page);
	}

	public static void startTestExpandList(Context c) {
		Intent it = new Intent(c, TestExpandListActivity.class);
		c.startActivity(it);
	}

	public class MyExpandAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null group or a null child list both count as zero children.
			return data.get(groupPosition) != null ? (data.get(groupPosition).getMatchAndUserList() == null ? 0 : data.get(groupPosition).getMatchAndUserList().size()) : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return data.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).getMatchAndUserList() != null ? data.get(groupPosition).getMatchAndUserList().get(childPosition) : null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions: the group index here and the child index in getChildId.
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new group row is inflated on every call; convertView is not reused.
			View groupView = View.inflate(TestExpandListActivity.this, R.layout.item_group_inner_match, null);
			return groupView;
		}

		public int getChildItemType(int groupPosition, int childPosition) {
			// Returns the child's type field; TYPE_MATCH is the fallback only when data itself is
			// null.
			return data != null ? data.get(groupPosition).getMatchAndUserList().get(childPosition).type : TYPE_MATCH;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View vs;
			if (getChildItemType(groupPosition, childPosition) == TYPE_USER) {
				vs = LayoutInflater.from(TestExpandListActivity.this).inflate(R.layout.item_inner_match_rank, parent, false);
			} else {
				vs = LayoutInflater.from(TestExpandListActivity.this).inflate(R.layout.item_match_inner_station, parent, false);
			}
			return vs;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// User rows cannot be selected; every other child type can.
			int type = getChildItemType(groupPosition, childPosition);
			if (type == TYPE_USER) {
				return false;
			} else {
				return true;
			}
		}
	}
}
