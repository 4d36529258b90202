/*
 * Lists orders of one type in a pull-to-refresh list, pages through OrderPresenter, and opens the
 * order detail screen when a row is tapped. The type is stored in the fragment arguments by
 * instance() and read back in initView. It is then sent with the page number on every request.
 * Replies come back through onSuccess or onFaild, and onSuccess merges each page into the orders
 * list that the adapter was built from. Pull-down resets page to 1, and pull-up requests the
 * current page.
 */
package org.rendara.badminton.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.activitys.OrderDetailActivity;
import org.rendara.badminton.adapters.OrderListAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.OrderItem;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.OrderPresenter;

public class OrderFragment extends BaseFragment implements BaseCallBack, AdapterView.OnItemClickListener {
    /**
     * Of these keys, only KEY_ID is written and read in this class; it carries the menu id, which
     * is used as the order type.
     */
    public static String KEY_TITLE = "title";
    public static String KEY_MODEL = "model";
    public static String KEY_ID = "id";
    OrderListAdapter adapter;
    PullToRefreshListView lv;
    OrderPresenter orderPresenter;
    /**
     * Holds the order type read from the KEY_ID argument; it stays 0 until initView reads it.
     */
    private int orderType = 0;
    ArrayList<OrderItem> orders = new ArrayList<>();
    private int page = 1;

    /**
     * Stores menuId under KEY_ID in the arguments, so initView can read it back as orderType even
     * when the fragment is recreated.
     */
    public static OrderFragment instance(Context c, int menuId) {
        OrderFragment fragment = new OrderFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_ID, menuId);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.fragment_order_list, container, false);
        initView(vs);
        return vs;
    }

    private void initView(View v) {

        // This reads the fragment arguments, so the fragment has to be created through instance()
        // or be given a Bundle some other way.
        orderType = getArguments().getInt(KEY_ID);

        lv = (PullToRefreshListView) v.findViewById(R.id.list_view);
        View vs = LayoutInflater.from(getContext()).inflate(R.layout.view_data_empty, null);
        lv.setEmptyView(vs);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getOrderList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getOrderList();
            }
        });
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new OrderListAdapter(getContext(), orders);
        // The adapter takes this fragment as its item-click listener, so onItemClick below handles
        // row taps.
        adapter.setOnItemClick(this);
        lv.setAdapter(adapter);

        orderPresenter = new OrderPresenter(this);
        getOrderList();
    }

    private void getOrderList() {
        // Every request sends the current orderType and page; a pull-down has already set page
        // back to 1.
        orderPresenter.getOrderList(1, orderType,page);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if (lv != null)
            lv.onRefreshComplete();
        if (callId == orderPresenter.CODE_GET_ORDER_LIST) {
            ArrayList<OrderItem> items = (ArrayList<OrderItem>) obj;
            if (items != null) {
                // A first-page reply replaces the list; any other page is appended.
                if (page<=1) orders.clear();
                // page goes up after every non-null reply, even a short or empty one, so each
                // pull-up asks for the next page number.
                page++;
                orders.addAll(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        // On failure only the dialog and the spinner are closed; orders and page keep their
        // values.
        if (lv != null)
            lv.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as the index into orders, so id 3 opens the detail of the fourth
        // order by its identifier.
        int pos = (int) id;
        String orderId = orders.get(pos).identifier;
        OrderDetailActivity.startOrderDetailActivity(getContext(),orderId);
    }
}
