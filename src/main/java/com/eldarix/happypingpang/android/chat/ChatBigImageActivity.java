/*
 * Shows one image full screen in a zoomable view and lets the user save it as a PNG. onCreate
 * reads the image address from the "name" extra, shows a progress dialog and starts an
 * asynchronous load with this activity as the listener. The callbacks dismiss the dialog, then
 * either keep the bitmap in a field and display it, or finish the activity on failure or
 * cancellation. Both the save button and the options menu item call save(), which writes the kept
 * bitmap to external storage.
 */
package com.eldarix.happypingpang.android.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.widget.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ChatBigImageActivity extends Activity implements ImageLoadingListener, OnClickListener {

	private TouchImageView touchImageView;
	private ProgressDialog dialog;
	
	String name;
	private ImageLoader mImageCacheManager;
	/**
	 * Set only in onLoadingComplete; saving before the load finishes compresses a null bitmap, and
	 * the catch in save() reports that as a failed save.
	 */
	private Bitmap map;
	/**
	 * With memory and disk caching on, reopening the same address can be served from cache.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageCacheManager = ImageLoader.getInstance();
		
		// This string is both the load address and, through its hashCode, the source of the saved
		// file's name.
		name=getIntent().getStringExtra("name");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.big_img);
		findViewById(R.id.save).setVisibility(View.VISIBLE);
		findViewById(R.id.save).setOnClickListener(this);
		// The dialog goes up before the load starts and is dismissed only in the complete, failed
		// and cancelled callbacks.
		dialog=ProgressDialog.show(this, getString(R.string.app_name), "正在加载图片");
		
		findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		touchImageView=(TouchImageView)findViewById(R.id.big_img);

		// Passing this as the listener routes the results into the callbacks below;
		// onLoadingStarted does nothing because the dialog is already showing.
		mImageCacheManager.displayImage(name, touchImageView, options, this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the value onOptionsItemSelected matches to call save().
		menu.add(0, 0, 0, "保存");
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			save();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	private void save() {
		// 是否有SD卡
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					// Images go into an eldarix directory at the top of external storage, created
					// along with any missing parents.
					File dir = new File(Environment.getExternalStorageDirectory(),
							"eldarix");
					if (!dir.exists())
						dir.mkdirs();
					// Naming by hashCode means the same address always maps to the same file,
					// which a later save overwrites; a negative hash gives a name like hp-123.png.
					File file = new File(dir, "hp" + name.hashCode()
							+ ".png");
					file.createNewFile();
					OutputStream outStream;
					outStream = new FileOutputStream(file);
					// PNG is lossless, so the quality of 100 is ignored; any failure in creating,
					// writing or compressing lands in the catch and shows the failure toast.
					map.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.close();
					Toast.makeText(ChatBigImageActivity.this, "保存成功", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ChatBigImageActivity.this, "保存失败!",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// Reached when external storage is not mounted; nothing is written.
				Toast.makeText(ChatBigImageActivity.this, "保存失败!  请插入存储卡",
						Toast.LENGTH_SHORT).show();
			}	
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
			
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// A failed load closes the viewer, returning the user to the previous screen rather than
		// leaving an empty view.
		dialog.dismiss();
		finish();
	}
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		dialog.dismiss();
		// Keeping the bitmap lets save() compress exactly the image that is shown.
		map=loadedImage;
		touchImageView.setBitmap(loadedImage);
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		dialog.dismiss();
		finish();
	}
	@Override
	public void onClick(View v) {
		// Only the save button is registered with this listener, so every click here means save;
		// the close button has its own anonymous listener.
		save();	
	}
}
