/*
 * Opens the system camera as soon as the screen is created and waits for the photo in
 * onActivityResult. decode copies the returned bitmap's pixels into ZXing, reads a QR code and
 * pulls the club id out of a "/clubs/{id}" path in its text. A found id opens ClubDetailActivity.
 * A code without that path, or a picture with no readable code, shows a toast. onActivityResult
 * always ends with finish(), whatever the result.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valterel.tools.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;

/**
 * 扫一扫: the scan screen opened from the club menus. The picture comes from the system camera;
 * the club QR code in it (it holds the club's address, .../clubs/{id}) opens that club.
 */
public class ScanBoxActivity extends BaseActivity {
    /**
     * Request code that ties the camera's answer to this screen; a result with any other code
     * skips decoding but still reaches finish().
     */
    private static final int REQUEST_CAMERA = 61;
    private static final Pattern CLUB = Pattern.compile("/clubs/(\\w+)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_box);
        // The intent sets no output URI, so the camera hands back only a small bitmap in the
        // "data" extra, which is what onActivityResult passes to decode.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must hold; a cancelled capture or a result without extras skips decoding
        // and shows no toast.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            String clubId = decode((Bitmap) data.getExtras().get("data"));
            if (clubId != null) {
                ClubDetailActivity.startClubDetailActivity(this, clubId);
            } else {
                ToastUtil.shortShow(this, "未识别到球会二维码");
            }
        }
        // Runs for every result, so the screen closes after a club opens, after the toast, and
        // after a cancelled capture alike.
        finish();
    }

    /** The club id in the picture's QR code; null when there is none. */
    private static String decode(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        // Copies all ARGB pixels row by row (stride equals width) into one array, the layout
        // RGBLuminanceSource takes.
        int[] pixels = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        try {
            // HybridBinarizer turns the luminance into black and white; decode throws a
            // ReaderException subclass when no readable QR code is found.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels)))).getText();
            Matcher m = CLUB.matcher(text);
            // find() rather than matches(), so the path may sit anywhere in the text; the first
            // match is used.
            return m.find() ? m.group(1) : null;
        } catch (ReaderException e) {
            return null;
        }
    }

    public static void startScanActivity(Context c) {
        c.startActivity(new Intent(c, ScanBoxActivity.class));
    }
}
