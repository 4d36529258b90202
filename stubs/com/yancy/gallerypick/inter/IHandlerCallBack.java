// Stand-in for GalleryPick's result callback (com.yancy.gallerypick), which no registry serves.
package com.yancy.gallerypick.inter;

import java.util.List;

/**
 * Told about one pick: onStart when the picker opens, then onSuccess (the picked files' paths),
 * onCancel or onError, and onFinish last.
 */
public interface IHandlerCallBack {

    void onStart();

    void onSuccess(List<String> photoList);

    void onCancel();

    void onFinish();

    void onError();
}
