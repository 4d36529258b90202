// Stand-in for GalleryPick's GalleryConfig (com.yancy.gallerypick), which no registry serves.
package com.yancy.gallerypick.config;

import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;

/**
 * What one pick asks for, built with {@link Builder}. The stand-in hands the choice to the system
 * picker, which draws its own thumbnails, so the image loader is accepted and not kept.
 */
public class GalleryConfig {

    private final IHandlerCallBack iHandlerCallBack;
    private final boolean multiSelect;
    private final String filePath;

    private GalleryConfig(Builder builder) {
        iHandlerCallBack = builder.iHandlerCallBack;
        multiSelect = builder.multiSelect;
        filePath = builder.filePath;
    }

    public IHandlerCallBack getIHandlerCallBack() {
        return iHandlerCallBack;
    }

    /** Whether several images may be picked at once; otherwise the pick hands back one path. */
    public boolean isMultiSelect() {
        return multiSelect;
    }

    /** Folder (under the app's cache dir) that picked content is copied to. */
    public String getFilePath() {
        return filePath;
    }

    public static class Builder {
        private IHandlerCallBack iHandlerCallBack;
        private boolean multiSelect;
        private String filePath = "/gallerypick";

        public Builder imageLoader(ImageLoader imageLoader) {
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
            this.iHandlerCallBack = iHandlerCallBack;
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
