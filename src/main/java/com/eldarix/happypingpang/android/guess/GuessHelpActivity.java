/*
 * Shows the static guess_help layout and closes this screen when the title bar's back view is
 * tapped, returning to whatever screen opened it.
 */
package com.eldarix.happypingpang.android.guess;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.eldarix.happypingpang.android.R;

public class GuessHelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guess_help);
		findViewById(R.id.tv_titlebar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
