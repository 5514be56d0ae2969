/*
 * Binds a footer strip in an activity's layout to one game. On construction it finds the footer
 * views by id, writes the game name into the advert text (with a short region in front when one is
 * given), makes the "go" text the click target and hides the footer. The owner then shows it
 * through setVisibility and may replace the advert text. A tap on the go view opens the game's
 * detail screen, with the id and name packed into a bundle under the key "game". The activity's
 * content view must be set before construction, because every view is looked up there.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.game.GameDetailActivity;
import com.eldarix.happypingpang.oldandroid.business.Game;

public class FooterLink implements View.OnClickListener {

	private Activity mActivity;
	
	private int mGameId;
	private String mGameName;
	private String mRegionTextShort;
	private LinearLayout mLinearLayout_Footer;
	private TextView mTextView_GameAdvert;
	private TextView mTextView_GameGoTo;
	
	public FooterLink(Activity activity, int gameId, String gameName, String regionShort) {
		mActivity = activity;
		mGameId = gameId;
		mGameName = gameName;
		mRegionTextShort = regionShort;
		init();
	}
	
	private void init() {
		mLinearLayout_Footer = (LinearLayout) mActivity.findViewById(R.id.linear_footer);
		mTextView_GameAdvert = (TextView) mActivity.findViewById(R.id.tv_game_advert);
		// Only a non-null, non-empty region goes through the formatted resource, which takes the
		// region first and then the name; otherwise the bare name is shown.
		if (mRegionTextShort != null && mRegionTextShort.length() > 0) {
			mTextView_GameAdvert.setText(mActivity.getString(R.string.game_name_region, mRegionTextShort, mGameName));
		} else {
			mTextView_GameAdvert.setText(mGameName);
		}
		mTextView_GameGoTo = (TextView) mActivity.findViewById(R.id.tv_game_go);
		mTextView_GameGoTo.setOnClickListener(this);
		// The footer always starts hidden, whatever state the layout gave it.
		setVisibility(View.GONE);
	}
	
	public void setVisibility(int visible) {
		mLinearLayout_Footer.setVisibility(visible);
	}
	
	public void setText(String text) {
		mTextView_GameAdvert.setText(text);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mTextView_GameGoTo) {
			Intent intent = new Intent(mActivity, GameDetailActivity.class);
			// If the detail activity is already in the task, the activities above it are closed
			// instead of another instance being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Only id and name are filled in; every other Game field keeps its default.
			Game game = new Game();
			game.id = mGameId;
			game.name = mGameName;
			Bundle bundle = new Bundle();
			game.toBundle(bundle, "game");
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		}
	}
	
}
