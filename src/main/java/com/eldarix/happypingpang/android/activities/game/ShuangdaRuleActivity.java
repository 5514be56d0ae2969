/*
 * Shows a static layout under a fixed title-bar heading, with a left back button whose click
 * finishes the activity; nothing is loaded, tracked or passed in through the intent.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;

public class ShuangdaRuleActivity  extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuangda_rlues);

		ImageTitleBarView titlebar = (ImageTitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle("相关条款");
		titlebar.setLeft(R.drawable.btn_back,
				new View.OnClickListener()
				{					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

}
