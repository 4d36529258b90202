/*
 * Custom RelativeLayout that builds, in code, a logo image with a caption centred below it. Each
 * constructor calls initHederView, which copies styled attributes into fields and then adds the
 * image before the title. The order matters because the title's BELOW rule needs the image's id.
 * The getters return both child views so callers can change text or image later.
 */
package org.rendara.badminton.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valterel.tools.utils.DisplayUtil;

import org.rendara.badminton.R;

public class HeaderVew extends RelativeLayout {
    /**
     * 图片资源
     */
    int topRes;
    /**
     * 标题的颜色
     */
    private int titleTvColor;
    /**
     * 标题的字体大小
     */
    private float titleTvSize;
    /**
     * 标题内容
     */
    private String titleTvStr;
    /**
     * 标题的内边距
     */
    int topPadding = 0;
    /**
     *  logo view的宽高
     */
    private int height = 0, width = 0;
    /**
     * 标题
     */
    TextView titleTv;
    /**
     * logo
     */
    ImageView headerIv;

    public HeaderVew(Context context) {
        super(context);
        initHederView(context, null);

    }

    public HeaderVew(Context context, AttributeSet attrs) {
        super(context, attrs);

        initHederView(context, attrs);
    }

    public HeaderVew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHederView(context, attrs);
    }

    /**
     * Without attrs no defaults are set here: initImage supplies the 32dp
     * size, but title colour, size and padding stay 0.
     */
    private void initHederView(Context context, AttributeSet attr) {
        if (attr != null) {
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.HeaderVew);
            titleTvStr = a.getString(R.styleable.HeaderVew_header_label);
            titleTvColor = a.getColor(R.styleable.HeaderVew_header_labelColor, getResources().getColor(R.color.color_666));
            titleTvSize = a.getDimension(R.styleable.HeaderVew_header_labelSize, DisplayUtil.sp2px(getContext(), 12));
            topPadding = a.getDimensionPixelSize(R.styleable.HeaderVew_header_padding, DisplayUtil.dip2px(getContext(), 5));
            topRes = a.getResourceId(R.styleable.HeaderVew_header_logo, R.mipmap.icon_default_user);
            height = a.getDimensionPixelSize(R.styleable.HeaderVew_header_logoHeight, DisplayUtil.dip2px(getContext(), 32));
            width = a.getDimensionPixelSize(R.styleable.HeaderVew_header_logoWidth, DisplayUtil.dip2px(getContext(), 32));
        }
        // The image must be added first: initTitle only adds the BELOW rule when headerIv exists,
        // so swapping these calls would draw the title over the image.
        initImage();
        initTitle();

    }

    private void initTitle() {
        // The null guard means each child is created and added at most once per instance.
        if (titleTv == null) {
            titleTv = new TextView(getContext());
            titleTv.setId(R.id.ids_header_title);
            if (!TextUtils.isEmpty(titleTvStr)) {
                titleTv.setText(titleTvStr);
            }
            // A colour of 0 means no attrs were given, so the TextView keeps its theme colour.
            if (titleTvColor != 0) {
                titleTv.setTextColor(titleTvColor);
            }

            if (titleTvSize > 0) {
                // The size already came back in pixels from getDimension, so it is applied as px;
                // passing it as sp would scale it again, e.g. 36px at a scale of 3 would become
                // 108px.
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTvSize);
            }
            // The one padding value is applied to all four sides of the caption.
            titleTv.setPadding(topPadding, topPadding, topPadding, topPadding);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            lp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);

            if (headerIv != null) {
                lp.addRule(BELOW, headerIv.getId());
            }

            titleTv.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(titleTv, lp);
        }
    }

    private void initImage() {
        if (headerIv == null) {
            headerIv = new ImageView(getContext());
            headerIv.setId(R.id.ids_header_image);
            // topRes is 0 only without attrs; with attrs it falls back to the default user icon.
            if (topRes > 0) {
                headerIv.setImageResource(topRes);
            }

            // Non-positive sizes, such as the 0 left when no attrs were given, fall back to a 32dp
            // square.
            if (height <= 0) {
                height = DisplayUtil.dip2px(getContext(), 32);
            }
            if (width <= 0) {
                width = DisplayUtil.dip2px(getContext(), 32);
            }

            LayoutParams lp = new LayoutParams(width, height);

            lp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);

            // CENTER_CROP fills the whole width × height box and crops whatever overflows.
            headerIv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            addView(headerIv, lp);

        }
    }

    public TextView getTitleTextView() {

        return titleTv;
    }

    public ImageView getImageView() {
        return headerIv;
    }

}
