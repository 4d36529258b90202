/*
 * Form row built entirely in code: a title on the left, then either an editable EditText or a
 * read-only TextView to its right, and an optional 0.5dp divider underneath. initView copies
 * styled attributes into fields, fills the vertical padding fallback, then calls the builders in a
 * fixed order. The title comes first because both right-side views use RIGHT_OF its id, and the
 * divider comes last because it is placed BELOW whichever right-side view exists. ItemInputType
 * turns the integer input-type attribute into keyboard settings, and some types also add length
 * limits.
 */
package org.rendara.badminton.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.DisplayUtil;

import org.rendara.badminton.R;

public class RowView extends RelativeLayout {

    /**
     * Each constant's integer is the value the row_inputType attribute carries; mapIntToValue
     * translates between the two.
     */
    public enum ItemInputType {
        NONE(0),
        INTEGER(1),
        DECIMAL(2),
        PHONE(3),
        EMAIL(4),
        PERCENT(5),
        PWD(6),
        IDS(7);
        private int mIntValue;

        ItemInputType(int modeInt) {
            mIntValue = modeInt;
        }

        /**
         * Linear search over all values; an unmatched integer falls back to NONE, e.g. 9 matches
         * nothing and gives a plain text keyboard.
         */
        static ItemInputType mapIntToValue(final int modeInt) {
            for (ItemInputType value : ItemInputType.values()) {
                if (modeInt == value.getIntValue()) {
                    return value;
                }
            }

            return getDefault();
        }

        static ItemInputType getDefault() {
            return NONE;
        }

        int getIntValue() {
            return mIntValue;
        }

    }

    /***
     * 是否可编辑
     */
    private boolean isEdit = false;
    /**
     * 标题
     */
    private String leftTvStr;
    /**
     * 右边内容
     */
    private String rightTvStr;
    /***
     * 标题 设置 颜色
     */
    private int leftTextColor;
    /**
     * 右边字体显示的位置
     */
    private int rightTvgravity = Gravity.CENTER_HORIZONTAL;
    /**
     * 上下的padding
     */
    private int padding = -1;
    /**
     * 分割线左边的padding
     */
    private int lineLeftPadding = 0;
    /**
     * 右边 字体的颜色
     */
    private int rightTextColor;
    /**
     * 标题字体大小
     */
    private float leftTvSize;
    /**
     * 内容字体大小
     */
    private float rightTvSize;
    /**
     * padding
     */
    private int leftPadding, rightPadding;

    /***
     * 标题
     */
    private TextView titleTv = null;
    /***
     * 内容
     */
    TextView contentTv = null;
    /*****
     * 编辑 的输入框
     */
    EditText editText;
    /*****
     * 分割线
     */
    View line;
    /*****
     * 输入框提示文字
     */
    private String hintStr = "";
    /**
     * 输入框提示文字颜色
     */
    private int editHintColor;
    /**
     *左边 图片
     */
    private int leftRes = 0;
    /**
     * 右边 图片
     */
    private int rightRes = 0;
    /**
     * 分割线颜色
     */
    private int lineColor = 0;
    /***
     * 是否有分割线
     */
    private boolean hasLine = true;
    /***
     * 输入类型
     */
    private ItemInputType inputType;

    /**
     * Without attrs, texts are null and colours, sizes and side paddings are 0. The vertical
     * padding takes the 13dp fallback, a read-only content view is built, and a divider is still
     * added because hasLine starts true.
     */
    public RowView(Context context) {
        super(context);
        initView(context, null);
    }

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);

    }

    public RowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Without attrs isEdit stays false, so
     * setEditView, which switches on inputType, is never reached with a null type.
     */
    private void initView(Context context, AttributeSet attrs) {
        // Set before the attrs branch so the hint colour has a value even when no attrs are given;
        // the attribute read below overwrites it.
        editHintColor = getResources().getColor(R.color.color_999);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowView);
            // Decides which right-side view initView builds; the other stays null for the row's
            // whole life.
            isEdit = a.getBoolean(R.styleable.RowView_row_withEdit, false);
            leftTvStr = a.getString(R.styleable.RowView_row_leftText);
            leftTextColor = a.getColor(R.styleable.RowView_row_leftTextColor, getResources().getColor(R.color.color_333));
            leftTvSize = a.getDimension(R.styleable.RowView_row_leftTextSize, DisplayUtil.sp2px(getContext(), 16));
            rightTvStr = a.getString(R.styleable.RowView_row_rightText);
            rightTextColor = a.getColor(R.styleable.RowView_row_rightTextColor, getResources().getColor(R.color.color_333));
            rightTvSize = a.getDimension(R.styleable.RowView_row_rightTextSize, DisplayUtil.sp2px(getContext(), 16));
            /**
             * 输入框
             */
            hintStr = a.getString(R.styleable.RowView_row_rightTextHint);
            /***
             * 输入类型
             */
            inputType = ItemInputType.mapIntToValue(a.getInteger(R.styleable.RowView_row_inputType,
                    ItemInputType.getDefault().getIntValue()));
            /***
             * 右边textview 显示的 位置
             */
            rightTvgravity = a.getInt(R.styleable.RowView_row_rightTextGravity, Gravity.CENTER_HORIZONTAL);
            /***
             * 左 右 内容的 padding
             */
            leftPadding = a.getDimensionPixelSize(R.styleable.RowView_row_leftPadding, DisplayUtil.dip2px(getContext(), 15));

            // Left and right paddings are shared by the title and by whichever right-side view is
            // built.
            rightPadding = a.getDimensionPixelSize(R.styleable.RowView_row_rightPadding, DisplayUtil.dip2px(getContext(), 15));

            padding = a.getDimensionPixelSize(R.styleable.RowView_row_paddingVertical, DisplayUtil.dip2px(getContext(), 13));

            /**
             * 分割线颜色
             */
            lineColor = a.getColor(R.styleable.RowView_row_bottomLineColor, getResources().getColor(R.color.color_d2ccc5));

            // Defaults to true, so a divider is drawn unless the layout turns it off explicitly.
            hasLine = a.getBoolean(R.styleable.RowView_row_withLine, Boolean.TRUE);

            editHintColor = a.getColor(R.styleable.RowView_row_rightTextHintColor, getResources().getColor(R.color.color_999));

            lineLeftPadding = a.getDimensionPixelSize(R.styleable.RowView_row_lineLeftPadding, 0);

            rightRes = a.getResourceId(R.styleable.RowView_row_rightIcon, 0);

            leftRes = a.getResourceId(R.styleable.RowView_row_leftIcon, 0);
        }

        // -1 is the sentinel from the field initialiser; with attrs the attribute read already
        // supplies 13dp, so this only fills in for the no-attrs constructor.
        if (padding == -1) {
            padding = DensityUtil.dip2px(context, 13);
        }

        // Title first, because the edit and content views reference its id in RIGHT_OF.
        setTitleView(context);

        // Exactly one of editText and contentTv is created, so the getter for the other one
        // returns null.
        if (isEdit) {
            setEditView(context);
        } else {
            setContentView(context);
        }

        // The divider is built last because it needs the id of the right-side view that now
        // exists.
        if (hasLine) {
            setLineView(context);
        }

    }

    private void setTitleView(Context c) {
        titleTv = new TextView(c);

        titleTv.setId(R.id.ids_row_title);

        if (!TextUtils.isEmpty(leftTvStr)) {
            titleTv.setText(leftTvStr);
        }

        titleTv.setTextColor(leftTextColor);

        if (leftTvSize > 0) {
            // getDimension already returned pixels, so the size is applied as px to avoid scaling
            // it twice.
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTvSize);
        }

        titleTv.setPadding(leftPadding, padding, rightPadding, padding);

        /**
         * 动态创建 控件
         */
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        // A left icon sits before the title text with an 8dp gap; 0 means no icon.
        if (leftRes > 0) {
            titleTv.setCompoundDrawablesWithIntrinsicBounds(leftRes, 0, 0, 0);
            titleTv.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 8));
        }

        titleTv.setGravity(Gravity.CENTER_VERTICAL);

        addView(titleTv, lp);
    }

    private void setEditView(Context c) {

        editText = new EditText(c);

        editText.setMaxLines(1);

        editText.setId(R.id.ids_row_editview);

        editText.setPadding(leftPadding, padding, rightPadding, padding);

        // The transparent colour replaces the EditText's default background, so the field looks
        // like the plain-text rows.
        editText.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Runs before the hint and text are set. PHONE and IDS also install a length filter here,
        // which a later setMaxEditLength call replaces.
        setInputType(editText, inputType);

        if (!TextUtils.isEmpty(hintStr)) {
            editText.setHint(hintStr);
        }

        if (!TextUtils.isEmpty(rightTvStr)) {
            editText.setText(rightTvStr);
        }

        editText.setTextColor(rightTextColor);

        if (rightTvSize > 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTvSize);
        }

        editText.setHintTextColor(editHintColor);

        /***
         * 动态创建 控件
         */
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // MATCH_PARENT width combined with RIGHT_OF makes the field fill the space left of the
        // title's right edge.
        if (titleTv != null)
            lp.addRule(RIGHT_OF, titleTv.getId());

        lp.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);

        addView(editText, lp);
    }

    /***
     * 创建{右内容} view
     *
     * @param c
     */
    private void setContentView(Context c) {
        contentTv = new TextView(c);

        contentTv.setId(R.id.ids_row_content);

        // Only 0 aligns left. The default CENTER_HORIZONTAL (1) and every other value align right,
        // so a row without the attribute shows right-aligned text.
        if (rightTvgravity == 0) {
            contentTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            contentTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }

        if (!TextUtils.isEmpty(rightTvStr)) {
            contentTv.setText(rightTvStr);
        }

        // A colour of 0 comes only from the no-attrs path or a value that resolves to 0; the
        // TextView then keeps its theme colour.
        if (rightTextColor != 0) {
            contentTv.setTextColor(rightTextColor);
        }

        if (rightTvSize > 0) {
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTvSize);
        }
        contentTv.setPadding(leftPadding, padding, rightPadding, padding);
        /**
         * 创建 内容view
         */
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (titleTv != null)
            lp.addRule(RIGHT_OF, titleTv.getId());
        // A right icon follows the text with a 5dp gap; 0 means no icon.
        if (rightRes > 0) {
            contentTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightRes, 0);
            int rightResPad = DensityUtil.dip2px(getContext(), 5);
            contentTv.setCompoundDrawablePadding(rightResPad);
        }

        addView(contentTv, lp);

    }

    /**
     * 设置分割线
     *
     * @param c
     */
    private void setLineView(Context c) {
        line = new View(c);
        // lineColor is 0 without attrs, or when the attribute resolves to 0; the divider then uses
        // a fixed grey.
        if (lineColor == 0) {
            lineColor = getContext().getResources().getColor(R.color.color_d2d2d2);
        }
        line.setBackgroundColor(lineColor);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 0.5f));

        // Only one of these two views exists after initView, so only one BELOW rule is added.
        if (editText != null) {
            lp.addRule(BELOW, editText.getId());
        }

        if (contentTv != null) {
            lp.addRule(BELOW, contentTv.getId());
        }

        addView(line, lp);
    }

    /**
     * 设置最大输入长度
     *
     * @param len
     */
    public void setMaxEditLength(int len) {
        // Does nothing on read-only rows. setFilters replaces the whole filter array, so on a
        // PHONE row setMaxEditLength(20) drops the 11-character limit and allows 20.
        if (editText != null) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
        }
    }

    /***
     * 获取输入框
     *
     * @return
     */
    public EditText getEditTextView() {
        return editText;
    }

    /***
     * 获取 {右 内容}
     *
     * @return
     */
    public TextView getTextView() {
        return contentTv;
    }

    /***
     * {标题}
     *
     * @return
     */
    public TextView getTitleTextView() {
        return titleTv;
    }

    /***
     * 设置 {输入类型}
     *
     * @param editText
     * @param type
     */
    public void setInputType(EditText editText, RowView.ItemInputType type) {
        // Also records the type on the row; type must be non-null because a switch on a null enum
        // throws NullPointerException.
        inputType = type;

        switch (type) {
            case NONE:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case INTEGER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case DECIMAL:
                // The decimal flag only takes effect alongside the number class, which allows one
                // decimal point.
                editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                break;
            case PHONE:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                // Phone keypad limited to 11 characters, e.g. the 12th digit typed is rejected.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                break;
            case IDS:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                // Same phone keypad as PHONE but with an 18-character limit.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                break;

            case EMAIL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case PWD:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case PERCENT:
                // Like DECIMAL but with keyboard suggestions turned off; nothing here limits the
                // value's range.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            // Unreachable, since all eight constants have their own case above.
            default:
                break;
        }
    }
}
