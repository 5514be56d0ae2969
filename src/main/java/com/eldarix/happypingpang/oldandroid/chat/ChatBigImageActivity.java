/*
 * Shows one image full screen in a zoomable view and lets the user save it as a PNG on external
 * storage. The image URI comes from the "name" intent extra and is loaded through the shared
 * ImageLoader, with this activity as the loading listener. A progress dialog stays up until a
 * callback fires: success stores the bitmap in map and shows it, while cancel or failure closes
 * the screen. The save button and the menu item both call save(), which writes map to a folder on
 * external storage.
 */
package com.eldarix.happypingpang.oldandroid.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.widget.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ChatBigImageActivity extends Activity implements ImageLoadingListener, OnClickListener {
    private TouchImageView bigImageView;
    /**
     * Turns on the loader's memory and disc caches, so reopening the same URI can be served from
     * cache instead of fetched again.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    private ImageLoader mImageCacheManager;
    String name;
    /**
     * Assigned only in onLoadingComplete, so it stays null until the image has loaded.
     */
    private Bitmap map;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageCacheManager = ImageLoader.getInstance();
        name = getIntent().getStringExtra("name");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.big_img);
        findViewById(R.id.save).setVisibility(View.VISIBLE);
        findViewById(R.id.save).setOnClickListener(this);
        // Shown before displayImage is called because the completed, failed and cancelled
        // callbacks all dismiss it.
        dialog = ProgressDialog.show(ChatBigImageActivity.this, getString(R.string.app_name), "正在加载图片");
        findViewById(R.id.close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bigImageView = (TouchImageView) findViewById(R.id.big_img);
        mImageCacheManager.displayImage(name, bigImageView, options, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the id that onOptionsItemSelected checks to trigger save().
        menu.add(0, 0, 0, "保存");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 0) {
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If the image has not loaded yet, map is null and compress throws; the catch below turns that
     * into the failure toast instead of a crash.
     */
    private void save() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory(), "eldarix");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file name comes from the URI's hash, so saving the same image again
                // overwrites the same file; a hash of -5 gives "hp-5.png".
                File out = new File(dir, "hp" + name.hashCode() + ".png");
                out.createNewFile();
                OutputStream os = new FileOutputStream(out);
                // PNG is lossless, so the quality argument of 100 has no effect for this format.
                map.compress(CompressFormat.PNG, 100, os);
                os.close();
                Toast.makeText(ChatBigImageActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ChatBigImageActivity.this, "保存失败!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // No mounted external storage: nothing is written and only a toast is shown.
            Toast.makeText(ChatBigImageActivity.this, "保存失败!  请插入存储卡", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // With no image to show, the screen closes instead of staying empty.
        dialog.dismiss();
        finish();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        dialog.dismiss();
        map = loadedImage;
        bigImageView.setBitmap(loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        dialog.dismiss();
        finish();

    }

    /**
     * Nothing to do here, because the progress dialog is already shown in onCreate.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onClick(View v) {
        // The only view that registers this activity as its click listener is the save button.
        save();
    }

}
