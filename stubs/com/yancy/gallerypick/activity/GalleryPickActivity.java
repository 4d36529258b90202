// Stand-in for GalleryPick's picker screen (com.yancy.gallerypick), which no registry serves:
// it asks the system picker for images instead of showing its own grid.
package com.yancy.gallerypick.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.yancy.gallerypick.GalleryPick;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system image picker, turns what comes back into file paths (content is copied to the
 * cache dir) and reports them to the config's IHandlerCallBack, then closes.
 */
public class GalleryPickActivity extends Activity {

    private static final int REQUEST_PICK = 0x6701;

    private GalleryConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = GalleryPick.getInstance().getGalleryConfig();
        if (config == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // The picker is already open; its result comes to this new instance.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.isMultiSelect());
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            IHandlerCallBack callBack = config.getIHandlerCallBack();
            if (callBack != null) {
                callBack.onError();
                callBack.onFinish();
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        IHandlerCallBack callBack = config.getIHandlerCallBack();
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            if (callBack != null) {
                callBack.onCancel();
                callBack.onFinish();
            }
            finish();
            return;
        }
        List<String> paths = new ArrayList<>();
        try {
            for (int i = 0; i < uris.size() && (config.isMultiSelect() || paths.isEmpty()); i++) {
                // Content Uris come back as paths to copies in the cache dir, not to the images'
                // own files as GalleryPick returns them.
                paths.add(toPath(uris.get(i), i));
            }
        } catch (IOException | RuntimeException e) {
            if (callBack != null) {
                callBack.onError();
                callBack.onFinish();
            }
            finish();
            return;
        }
        if (callBack != null) {
            callBack.onSuccess(paths);
            callBack.onFinish();
        }
        finish();
    }

    /** A file Uri gives its own path; anything else is copied into the cache dir. */
    private String toPath(Uri uri, int index) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            return uri.getPath();
        }
        ContentResolver resolver = getContentResolver();
        String extension = null;
        try {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        } catch (RuntimeException e) {
            // No type known for this Uri: the copy is named as a JPEG.
        }
        if (TextUtils.isEmpty(extension)) {
            extension = "jpg";
        }
        // Here filePath names a folder under the cache dir; GalleryPick uses it for camera photos
        // on external storage.
        File dir = new File(getCacheDir(), config.getFilePath() == null ? "" : config.getFilePath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "pick_" + System.currentTimeMillis() + "_" + index + "." + extension);
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }
}
