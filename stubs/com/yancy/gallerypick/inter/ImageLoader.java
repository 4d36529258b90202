// Stand-in for GalleryPick's image loader hook (com.yancy.gallerypick), which no registry serves.
package com.yancy.gallerypick.inter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * Draws a picked file into a view; the app plugs in its own (Glide) loader through GalleryConfig.
 */
public interface ImageLoader {

    void displayImage(Activity activity, Context context, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
