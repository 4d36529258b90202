/*
 * Compound LinearLayout pairing an image with a text label. The attribute constructor inflates one
 * of two layouts, text-first or image-first, then finds both children by their shared ids. The
 * setters then load a resource or a URL into the image and change the label.
 */
package org.rendara.badminton.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.GlideCircleTransform;

import org.rendara.badminton.R;

public class RoundImageTextView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;
    /**
     * 1: 文字在前图片在后，其他: 图片在前文字在后
     */
    private int gravity = 0;

    /**
     * Inflates no layout, so imageView and textView stay null; the null-checking setters then do
     * nothing.
     */
    public RoundImageTextView(Context context) {
        super(context);
    }

    public RoundImageTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without attrs no layout is inflated either, so both findViewById calls return null.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageTextView);
            gravity = a.getInt(R.styleable.RoundImageTextView_ritv_order, 0);
            // Only the value 1 puts text before the image; 0, the default, and any other value use
            // the image-first layout.
            if (gravity == 1) {
                inflater.inflate(R.layout.view_text_image, this);
            } else {
                inflater.inflate(R.layout.view_image_text, this);
            }

        }
        imageView = (ImageView) findViewById(R.id.iv_custom_logo);
        textView = (TextView) findViewById(R.id.tv_custom_name);

    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);

    }

    /**
     * Glide decodes the URL as a bitmap, centre-crops it, then applies the circle transform,
     * showing the default user icon until loading finishes; DiskCacheStrategy.ALL keeps both the
     * source and the transformed result on disk.
     */
    public void setImageUrl(String url) {
        if (imageView != null) {
            Glide.with(getContext())
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.mipmap.icon_default_user)
                    .transform(
                            new GlideCircleTransform(getContext())
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }

    }

    public void setTextViewText(String name) {
        if (textView != null) {
            textView.setText(name);
        }
    }
}
