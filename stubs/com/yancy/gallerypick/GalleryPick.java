// Stand-in for GalleryPick's entry point (com.yancy.gallerypick), which no registry serves.
package com.yancy.gallerypick;

import android.app.Activity;
import android.content.Intent;

import com.yancy.gallerypick.activity.GalleryPickActivity;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.inter.IHandlerCallBack;

/**
 * Holds the config of the current pick and opens the picker screen for it.
 */
public class GalleryPick {

    private static GalleryPick instance;

    private GalleryConfig galleryConfig;

    public static synchronized GalleryPick getInstance() {
        if (instance == null) {
            instance = new GalleryPick();
        }
        return instance;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    public GalleryConfig getGalleryConfig() {
        return galleryConfig;
    }

    /** Starts GalleryPickActivity, which asks the system picker for images and reports back. */
    public void open(Activity activity) {
        if (galleryConfig == null || activity == null) {
            return;
        }
        IHandlerCallBack callBack = galleryConfig.getIHandlerCallBack();
        if (callBack != null) {
            callBack.onStart();
        }
        activity.startActivity(new Intent(activity, GalleryPickActivity.class));
    }
}
