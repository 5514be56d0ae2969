/*
 * Shows the about screen: a title, the app version string and three rows that open the feature
 * introduction, open the help center, or do nothing. onCreate inflates the layout and then runs
 * findViews before setListeners, because the listeners are attached to the views findViews
 * fetches. Every click goes to the single onClick, which tells the sources apart by reference.
 */
package com.eldarix.happypingpang.android.activities.user;

import com.eldarix.happypingpang.oldandroid.activities.user.HelpCenterListActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.FunctionActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.utils.Utils;

/**
 * 关于汇乒乓应用
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds this activity as the context for the intents and the version lookup.
	 */
	private Activity mActivity;

	private ImageView mImageView_Back, mImageView_Search;
	private TextView mTextView_Title;
	private LinearLayout mLinearLayout_GotoGrade, mLinearLayout_Function,
			mLinearLayout_HelpCenter;
	private TextView mTextView_VersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app);

		mActivity = this;

		findViews();
		setListeners();
	}

	private void findViews() {
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.about_hpp_app);

		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		mImageView_Search = (ImageView) findViewById(R.id.iv_titlebar_search);
		// INVISIBLE rather than GONE, so the icon keeps its space in the title bar layout.
		mImageView_Search.setVisibility(View.INVISIBLE);

		mLinearLayout_GotoGrade = (LinearLayout) findViewById(R.id.linear_goto_grade);
		mLinearLayout_Function = (LinearLayout) findViewById(R.id.linear_function);
		mLinearLayout_HelpCenter = (LinearLayout) findViewById(R.id.linear_help_center);

		mTextView_VersionName = (TextView) findViewById(R.id.tv_version_name);
		// The version_name format string gets the app's version name as its argument.
		String versionName = getResources().getString(R.string.version_name,
				Utils.getAppVersionName(mActivity));
		mTextView_VersionName.setText(versionName);
	}

	private void setListeners() {
		mImageView_Back.setOnClickListener(this);
		mLinearLayout_GotoGrade.setOnClickListener(this);
		mLinearLayout_Function.setOnClickListener(this);
		mLinearLayout_HelpCenter.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity; the rating row matches a branch that does nothing.
		if (v == mImageView_Back) {
			onBackPressed();
		} else if (v == mLinearLayout_Function) {
			Intent intent = new Intent(mActivity, FunctionActivity.class);
			startActivity(intent);
		} else if (v == mLinearLayout_GotoGrade) {
			// 评分入口暂无操作
		} else if (v == mLinearLayout_HelpCenter) {
			Intent intent = new Intent(mActivity, HelpCenterListActivity.class);
			startActivity(intent);
		}
	}

}
