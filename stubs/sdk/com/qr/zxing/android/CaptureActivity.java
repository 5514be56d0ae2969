// Stand-in for the QR scanner module's CaptureActivity (com.qr.zxing.android), which no registry serves.
// There is no camera: the picture to scan is a file whose path the starting intent gives in the
// string extra "picture" (e.g. intent.putExtra("picture", "/sdcard/code.png")). On resume the
// activity decodes it once with zxing core and passes the result and the picture to handleDecode.
// With no extra, an unreadable file or no code in it, nothing is decoded and the screen stays open.
// handleDecode (which subclasses override) returns the text to the caller as the "result" extra
// with RESULT_OK and finishes.
package com.qr.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class CaptureActivity extends Activity {

    private static final String EXTRA_PICTURE = "picture";

    private boolean mScanned;

    @Override
    protected void onResume() {
        super.onResume();
        if (mScanned) {
            return;
        }
        mScanned = true;
        String path = getIntent().getStringExtra(EXTRA_PICTURE);
        Bitmap picture = path == null ? null : readPicture(path);
        if (picture == null) {
            return;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(bitmap,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            handleDecode(result, picture);
        } catch (NotFoundException e) {
            // no code in the picture: like a camera that sees none, keep waiting
        }
    }

    private static Bitmap readPicture(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Called with a decoded code; returns whether it was taken. */
    public boolean handleDecode(Result rawResult, Bitmap barcode) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", rawResult.getText());
        setResult(RESULT_OK, resultIntent);
        finish();
        return true;
    }
}
