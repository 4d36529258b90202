/*
 * Holds the title, "more" text and top divider of a RecyclerView section header. The layout it
 * wraps must contain tv_title, tv_more and line_top.
 */
package org.rendara.badminton.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.rendara.badminton.R;

public class HeaderHolder extends RecyclerView.ViewHolder {
    public TextView titleView, rightView;
    public View lineView;
    public HeaderHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        rightView = (TextView) itemView.findViewById(R.id.tv_more);
        lineView = itemView.findViewById(R.id.line_top);
    }
}
