/*
 * Holds the views of one match row for a RecyclerView, looking each one up once in the constructor
 * so binding code can set them without repeated findViewById calls. Its fields are
 * package-private, so adapters in this package fill them directly.
 */
package org.rendara.badminton.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.rendara.badminton.R;
import org.rendara.badminton.views.RoundImageTextView;

public class InnerMatchItemHolder extends RecyclerView.ViewHolder {
    TextView titleTv;
    TextView indexTv;
    RoundImageTextView leftTopView;
    RoundImageTextView rightTopView;
    RoundImageTextView leftBottonView;
    RoundImageTextView rightBottonView;
    TextView leftScoreTv;
    TextView rightScoreTv;
    TextView midTv;
    TextView statusTv;
    TextView indexTitleTv;

    public InnerMatchItemHolder(View itemView) {
        super(itemView);
        titleTv = (TextView) itemView.findViewById(R.id.tv_title);
        indexTv = (TextView) itemView.findViewById(R.id.tv_index);
        leftTopView = (RoundImageTextView) itemView.findViewById(R.id.view_lt);
        rightTopView = (RoundImageTextView) itemView.findViewById(R.id.view_rt);
        leftBottonView = (RoundImageTextView) itemView.findViewById(R.id.view_lb);
        rightBottonView = (RoundImageTextView) itemView.findViewById(R.id.view_rb);
        leftScoreTv = (TextView) itemView.findViewById(R.id.tv_left_score);
        rightScoreTv = (TextView) itemView.findViewById(R.id.tv_right_score);
        midTv = (TextView) itemView.findViewById(R.id.tv_mid_score);
        statusTv = (TextView) itemView.findViewById(R.id.tv_status);
        // Looks up the index title view, which ChildMatcherHolder in InnerMatchExpandAdapter does
        // not have.
        indexTitleTv = (TextView)itemView.findViewById(R.id.tv_index_title);

    }
}
