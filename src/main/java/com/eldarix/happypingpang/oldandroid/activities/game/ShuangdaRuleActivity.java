/*
 * Shows a fixed rules layout under an image title bar. The bar's left back icon closes the
 * activity.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;

public class ShuangdaRuleActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuangda_rlues);
		final ImageTitleBarView titlebar = (ImageTitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle("相关条款");
		titlebar.setLeft(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
