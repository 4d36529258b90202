/*
 * RecyclerView view holder for one match preview row with four player views, two score texts and a
 * middle text. The constructor looks up every view once, so binding code can reuse the references
 * without searching the view tree again.
 */
package org.rendara.badminton.beans;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.rendara.badminton.R;
import org.rendara.badminton.views.RoundImageTextView;

public class InnerPreviewHolder extends RecyclerView.ViewHolder {
    /**
     * These fields are package-private, so only code in this package can bind data to them.
     */
    RoundImageTextView ltView  ;
    RoundImageTextView lbView ;

    RoundImageTextView rtView ;
    RoundImageTextView rbView ;

    TextView leftScoreTv ;
    TextView rightScoreTv ;
    TextView midTv ;

    /**
     * Expects itemView's layout to contain all seven ids. findViewById returns null for any id
     * that is missing, and that field stays null.
     */
    public InnerPreviewHolder(View itemView) {
        super(itemView);

        ltView = (RoundImageTextView) itemView.findViewById(R.id.view_lt);
        lbView = (RoundImageTextView) itemView.findViewById(R.id.view_lb);
        rtView = (RoundImageTextView) itemView.findViewById(R.id.view_rt);
        rbView = (RoundImageTextView) itemView.findViewById(R.id.view_rb);

        leftScoreTv = (TextView) itemView.findViewById(R.id.tv_left_score);
        rightScoreTv = (TextView) itemView.findViewById(R.id.tv_right_score);
        midTv = (TextView) itemView.findViewById(R.id.tv_mid_score);
    }
}
