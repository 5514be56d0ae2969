/*
 * Shows the static rules layout under a titled bar whose back button finishes the activity.
 */
package com.eldarix.happypingpang.android.guess2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;

public class GuessRuleActivity extends Activity {

	private ImageTitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_rule);

		titleBarView = (ImageTitleBarView) findViewById(R.id.guess_rule_titleBar);
		titleBarView.setTitle("活动规则");
		// The back button only finishes the activity and sets no result.
		titleBarView.setLeft(R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
