/*
 * Shows one saved image full screen in a TouchImageView, with no title bar, loading it through
 * FileUtils.readImage from the "name" intent extra. The close button ends the activity, and so
 * does a null bitmap or any exception while loading, so an empty viewer never stays open.
 */
package com.eldarix.happypingpang.oldandroid.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.FileUtils;
import com.eldarix.happypingpang.oldandroid.widget.TouchImageView;

public class BigImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.big_img);
		String name = getIntent().getStringExtra("name");

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		try {
			TouchImageView img = (TouchImageView) findViewById(R.id.big_img);
			Bitmap bitmap = FileUtils.readImage(this, name);
			if (bitmap == null)
				finish();
			else
				img.setBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		} 
	}
}
