package com.eldarix.happypingpang.oldandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The right sliding menu of HppActivity: the signed-in user (tap opens the profile, or the login
 * when signed out) and the located city. It is brought up to date each time the menu opens.
 */
public class MainRightFragment extends Fragment implements SlidingMenu.OnOpenListener {
	/**
	 * Position of the chat-room list chosen from the menu; -1 while none was chosen.
	 */
	public static int chatItem = -1;

	private TextView mName;
	private TextView mCity;
	private String mCityNow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_right_fragment, container, false);
		mName = (TextView) view.findViewById(R.id.right_name);
		mCity = (TextView) view.findViewById(R.id.right_city);
		mName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LoginHelper.checkLoginDialog(MainRightFragment.this)) {
					startActivity(new Intent(getActivity(), UserInfoActivity.class));
				}
			}
		});
		update();
		return view;
	}

	@Override
	public void onOpen() {
		update();
	}

	public void setCityNow(String cityNow) {
		mCityNow = cityNow;
		update();
	}

	private void update() {
		if (mName == null) {
			return;
		}
		if (SportsApp.mAppInstance.isLogined()) {
			mName.setText(SportsApp.mAppInstance.mAccount.mUser.username);
		} else {
			mName.setText("登录");
		}
		mCity.setText(mCityNow == null ? "" : mCityNow);
	}
}
