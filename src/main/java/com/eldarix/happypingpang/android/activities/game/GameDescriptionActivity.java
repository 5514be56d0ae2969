/*
 * Shows the description, sponsor, contact and phone of the game held in the static
 * GameDetailActivity.mGame, and closes immediately when that field is null.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;

public class GameDescriptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_game_description);
		// finish only schedules closing and then returns, so the else branch is what keeps the
		// code below from reading a null game.
		if (GameDetailActivity.mGame == null) {
			finish();
		}
		else {
			ImageTitleBarView bar = (ImageTitleBarView) findViewById(R.id.titlebar);
			bar.setTitle("赛事详情");
			bar.setLeft(R.drawable.btn_back, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// 赞助商
			TextView tv_game_sponser = (TextView) findViewById(R.id.tv_game_sponser);
			// 详细游戏的信息
			TextView mTextView_GameDescription = (TextView) findViewById(R.id.tv_game_des);
			// 联系人
			TextView mTextView_GameContact = (TextView) findViewById(R.id.tv_game_contact);
			// 联系电话
			TextView mTextView_GamePhone = (TextView) findViewById(R.id.tv_game_phone);
			// The description is passed as the format argument of the indentation_zch string
			// resource.
			String desString = getString(R.string.indentation_zch, GameDetailActivity.mGame.description);
			mTextView_GameDescription.setText(desString);
			tv_game_sponser.setText(GameDetailActivity.mGame.sponser);
			mTextView_GameContact.setText(GameDetailActivity.mGame.contact);
			mTextView_GamePhone.setText(GameDetailActivity.mGame.phone);
		}
	}
}
