package com.valterel.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yancy.gallerypick.GalleryPick;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;

import java.io.File;

/**
 * The gallery picker's image loader over Glide, and the app's way to open the picker for one photo.
 */
public class GlideImageLoader implements ImageLoader {

    /** Kept from displayImage for clearMemoryCache; not serialized with the config. */
    private transient Context appContext;

    /** Opens the picker for a single photo (avatar, logo, licence); the callback gets its path. */
    public static void show(Activity activity, IHandlerCallBack callBack) {
        open(activity, callBack, "/gallerypick");
    }

    /** Opens the picker for a single identity-card photo; picked copies go to their own folder. */
    public static void showIds(Activity activity, IHandlerCallBack callBack) {
        open(activity, callBack, "/gallerypick/ids");
    }

    private static void open(Activity activity, IHandlerCallBack callBack, String filePath) {
        GalleryConfig config = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(callBack)
                .multiSelect(false)
                .filePath(filePath)
                .build();
        GalleryPick.getInstance().setGalleryConfig(config).open(activity);
    }

    /** Picked copies can change under the same path, so they are read afresh, not from disk cache. */
    @Override
    public void displayImage(Activity activity, Context context, String path, ImageView imageView, int width, int height) {
        Context c = activity != null ? activity : context;
        appContext = c.getApplicationContext();
        if (width > 0 && height > 0) {
            Glide.with(c).load(new File(path)).centerCrop().override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        } else {
            Glide.with(c).load(new File(path)).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        }
    }

    @Override
    public void clearMemoryCache() {
        if (appContext != null) {
            Glide.get(appContext).clearMemory();
        }
    }
}
