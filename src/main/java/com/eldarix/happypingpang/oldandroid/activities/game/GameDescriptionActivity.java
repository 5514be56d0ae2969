/*
 * Shows the description, sponsor, contact and phone of the game held in GameDetailActivity's
 * static mGame, using a titled bar whose back button closes the screen.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;

public class GameDescriptionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_game_description);

		// Without a game there is nothing to show; returning right after finish stops the later
		// setup from reading null fields.
		if (GameDetailActivity.mGame == null) {
			finish();
			return;
		}
		ImageTitleBarView titlebar = (ImageTitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle("赛事详情");
		titlebar.setLeft(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvSponser = (TextView) findViewById(R.id.tv_game_sponser);
		TextView tvDescription = (TextView) findViewById(R.id.tv_game_des);
		TextView tvContact = (TextView) findViewById(R.id.tv_game_contact);
		TextView tvPhone = (TextView) findViewById(R.id.tv_game_phone);

		// The description is inserted into the indentation_zch format string rather than set
		// directly.
		tvDescription.setText(getString(R.string.indentation_zch, GameDetailActivity.mGame.description));
		tvSponser.setText(GameDetailActivity.mGame.sponser);
		tvContact.setText(GameDetailActivity.mGame.contact);
		tvPhone.setText(GameDetailActivity.mGame.phone);


	}
}
