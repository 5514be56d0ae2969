/*
 * Binds an activity's footer bar, which shows a game name and a go link, and opens that game's
 * detail screen when the link is tapped. The constructor runs init(), which looks the views up in
 * the activity's current layout, so that layout must already be set. The footer starts hidden, and
 * callers reveal it through setVisibility.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.game.GameDetailActivity;
import com.eldarix.happypingpang.android.business.Game;

public class FooterLink implements OnClickListener {
	private int mGameId;
	private Activity mActivity;
	private String mGameName;
	private String mRegionTextShort;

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
		// With a non-empty region the label is formatted from game_name_region, with the region
		// first and then the name; a null or empty region shows the bare name.
		if (mRegionTextShort != null && mRegionTextShort.length() > 0) {
			mTextView_GameAdvert.setText(mActivity.getString(R.string.game_name_region, mRegionTextShort, mGameName));
		} else {
			mTextView_GameAdvert.setText(mGameName);
		}
		mTextView_GameGoTo = (TextView) mActivity.findViewById(R.id.tv_game_go);
		mTextView_GameGoTo.setOnClickListener(this);

		setVisibility(View.GONE);
	}

	public void setVisibility(int visibility) {
		mLinearLayout_Footer.setVisibility(visibility);
	}

	public void setText(String txt) {
		mTextView_GameAdvert.setText(txt);
	}

	private LinearLayout mLinearLayout_Footer;
	private TextView mTextView_GameAdvert;
	private TextView mTextView_GameGoTo;

	@Override
	public void onClick(View v) {
		// Only clicks on the go link act here.
		if (v == mTextView_GameGoTo) {
			Intent i = new Intent(mActivity, GameDetailActivity.class);
			// clear top all activities upon this one
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Only the id and name are set on the Game, which travels in the bundle under the key
			// game.
			Game game = new Game();
			game.id = mGameId;
			game.name = mGameName;
			Bundle bundle = new Bundle();
			game.toBundle(bundle, "game");
			i.putExtras(bundle);

			mActivity.startActivity(i);

			return;
		}
	}
}
