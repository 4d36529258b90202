/*
 * Builds one banner page. createView makes a centre-cropped ImageView and keeps it. UpdateUI then
 * loads the page's URL into that view with Glide, showing the default image while loading and when
 * loading fails.
 */
package org.rendara.badminton.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.rendara.badminton.R;

/**
 * One banner page: an image filling the page, loaded from the page's image URL (the banner ads'
 * and venue photos' sources).
 */
public class BannerImageHolder implements Holder<String> {

    /**
     * Preferred over the context UpdateUI receives; that one is used only when this field is null.
     */
    private final Context context;
    private ImageView imageView;

    public BannerImageHolder(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Context context) {
        // Kept in a field, so each holder drives exactly one view; UpdateUI needs createView to
        // have run first or it loads into null.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // DiskCacheStrategy.ALL keeps the downloaded image and its resized forms on disk, so pages
        // that scroll back in reload without the network.
        Glide.with(this.context != null ? this.context : context).load(data)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.icon_image_default)
                .error(R.mipmap.icon_image_default)
                .into(imageView);
    }
}
