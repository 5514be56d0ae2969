package com.eldarix.happypingpang.android.energy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;
import com.qr.zxing.android.CaptureActivity;

/**
 * 能量棒-扫描界面
 */
public class EnergyScanActivity extends CaptureActivity {


    private ImageView imgBg;
    private ImageView imgKuang;
    private ImageView imgLine;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_energy_scan);
        WidgetTitleBar titleBar = (WidgetTitleBar) findViewById(R.id.message_title_bar);
        titleBar.setTitle("扫描二维码");
        titleBar.setCancel(this);
        imgBg = (ImageView) findViewById(R.id.imgBG);
        imgKuang = (ImageView) findViewById(R.id.imgKuang);
        imgLine = (ImageView) findViewById(R.id.imgLine);

        // View sizes are still 0 during onCreate, so the overlay is drawn later from a delayed
        // post.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBG();
            }
        }, 100);

    }

    /**
     * Polls every 100 ms until the background has a size. It then fills a bitmap with 0x88-alpha
     * black and clears a rectangle of the frame's size centred in it; a 1080x1920 background with
     * a 600x600 frame gives left 240 and top 660.
     */
    private void updateBG() {
        int imgw = imgBg.getWidth();
        int imgh = imgBg.getHeight();
        // 布局尚未完成时稍后重试
        if (imgw == 0 || imgh == 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateBG();
                }
            }, 100);
            return;
        }
        Bitmap bg = Bitmap.createBitmap(imgw, imgh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        Paint paint = new Paint();
        canvas.drawARGB(0x88, 0, 0, 0);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        int width = imgKuang.getWidth();
        int height = imgKuang.getHeight();
        int left = (imgw - width) / 2;
        int top = (imgh - height) / 2;
        Rect r = new Rect(left, top, left + width, top + height);
        canvas.drawRect(r, paint);
        imgBg.setImageBitmap(bg);

        // The line slides down by the frame's width over 3 seconds and repeats; for a square frame
        // that matches its height.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0, 0.0f, width);
        animation.setDuration(3000);//设置动画持续时间
        animation.setRepeatCount(Integer.MAX_VALUE);//设置重复次数
        imgLine.setAnimation(animation);
        animation.startNow();
    }

    private Handler mHandler = new Handler();


    /**
     * Empty text is rejected with no message. Text that fails the URL check shows a toast and
     * returns false. A valid result sets RESULT_OK with the text, finishes and returns true.
     */
    @Override
    public boolean handleDecode(Result rawResult, Bitmap barcode) {
        Intent resultIntent = new Intent();
        String text = rawResult.getText();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (!text.startsWith("http://") || !text.contains("table")) {
            Toast.makeText(this, "请扫描合法的球桌二维码", Toast.LENGTH_LONG).show();
            return false;
        }
        resultIntent.putExtra("result", rawResult.getText());
        setResult(RESULT_OK, resultIntent);
        finish();
        return true;
    }
}
