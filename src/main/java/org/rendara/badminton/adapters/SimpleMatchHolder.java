/*
 * Holds the views of one match row: four player avatar-and-name views, left and right scores, a
 * middle score, status, result, date and index.
 */
package org.rendara.badminton.adapters;

import android.widget.TextView;

import org.rendara.badminton.views.RoundImageTextView;

public class SimpleMatchHolder {

    RoundImageTextView leftTopView;//选手上
    RoundImageTextView leftBottonView;
    RoundImageTextView rightTopView;//选手上
    RoundImageTextView rightBottonView;
    TextView statusTv;
    TextView leftScoreTv;
    TextView rightScoreTv;
    TextView midTv;
    TextView resultTv;
    TextView dateTv;
    TextView indexTv;
}
