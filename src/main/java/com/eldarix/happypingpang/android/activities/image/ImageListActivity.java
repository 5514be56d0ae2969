/*
 * Shows an image list with three tabs and a title bar that slides out of view on its own. init
 * creates a CameraHelper, a wrapper array sized from a resource, shows the "all" tab and starts a
 * Timer; after TITLEBAR_DELAY ms a TitlebarTask sends a message to mHandler, which runs
 * hideTitlebar on the main thread. hideTitlebar and showTitlebar animate by reposting themselves
 * every TITLEBAR_ANIM_DIVIDE ms, shifting the title bar and tabs by one step of mDivide each time.
 * mIsTitlebarAniming stops a tap from starting a show during an animation, and a finished show
 * restarts the countdown. Each tab shows a wrapper created on first use and cached, and camera or
 * gallery results go to ImageReleaseActivity.
 */
package com.eldarix.happypingpang.android.activities.image;

import com.eldarix.happypingpang.oldandroid.activities.image.ImageReleaseActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.activities.ShortcutActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.CameraHelper;
import com.eldarix.happypingpang.android.activities.utils.ImageListWrapper;
import com.eldarix.happypingpang.oldandroid.utils.ImageUtils;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.util.Timer;
import java.util.TimerTask;

public class ImageListActivity extends ShortcutActivity implements View.OnClickListener {

	private static final String TAG = "ImageListActivity";

	private ImageListActivity mActivity;

	private RelativeLayout mRelativeLayout_Whole;
	private RelativeLayout mRelativeLayout_Container;
	private RelativeLayout mRelativeLayout_Titlebar;

	private ImageView mImageView_Back;
	private ImageView mImageView_Camera;
	private ImageView mImageView_Shortcut;

	private TextView mTextView_Title;

	private RadioGroup mRadioGroup_Tabs;

	private ImageListWrapper[] mFragmentArray;

	private CameraHelper mCameraHelper;
	private Uri mUri;

	/**
	 * Pixels added to mDivide on each animation step.
	 */
	private static final int INCREASEMENT = 1;
	/**
	 * Milliseconds between animation steps.
	 */
	private static final int TITLEBAR_ANIM_DIVIDE = 20;
	
	/**
	 * Ten seconds of idle time before the title bar starts hiding.
	 */
	private static final int TITLEBAR_DELAY = 1000*10;
	private static  final int TITLEBAR_SHOW = 10;
	
	/**
	 * Step counter shared by the show and hide animations; each resets it to 0 when it finishes.
	 */
	private int mDivide;

	private Timer mTitlebarTimer;
	private TimerTask mTitlebarTask;
	
	/**
	 * True while either animation is stepping; onClick checks it so a tap cannot start a second
	 * animation.
	 */
	private boolean mIsTitlebarAniming = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.image_list);
		mActivity = this;
		init();
	}

	private void init() {
		findViews();
		setListeners();
		mCameraHelper = new CameraHelper(mActivity) {
			@Override
			protected void pictureUriResult(Uri uri) {
				mUri = uri;
			}
		};
		int columnCount = getResources().getInteger(R.integer.image_waterfall_column_count);
		// The array length comes from the image_waterfall_column_count integer resource; onTab
		// indexes it with positions 0 to 2.
		mFragmentArray = new ImageListWrapper[columnCount];
		onTab(R.id.rb_tab_all);
		// The title bar starts out visible, and startSchedule then counts down to its automatic
		// hide.
		mRelativeLayout_Titlebar.setVisibility(View.VISIBLE);
		startSchedule();
	}

	// Restarts the countdown after which the titlebar is hidden
	private void startSchedule() {
		if (mTitlebarTimer == null) {
			mTitlebarTimer = new Timer();
		}
		
		// A TimerTask cannot be scheduled twice, so the old task is cancelled and purged from the
		// timer queue and a fresh one is created; this makes each call restart the full delay
		// instead of stacking hides.
		if (mTitlebarTask != null) {
			mTitlebarTask.cancel();
			mTitlebarTimer.purge();
		}
		mTitlebarTask = new TitlebarTask();
		
		mTitlebarTimer.schedule(mTitlebarTask, TITLEBAR_DELAY);
	}

	@Override
	protected void findViews() {
		mRelativeLayout_Whole = (RelativeLayout) findViewById(R.id.relative_whole);
		mRelativeLayout_Container = (RelativeLayout) findViewById(R.id.relative_container);
		mRelativeLayout_Titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		mImageView_Back.setVisibility(View.GONE);
		mImageView_Camera = (ImageView) findViewById(R.id.iv_titlebar_camera);
		mImageView_Shortcut = (ImageView) findViewById(R.id.iv_titlebar_shortcut);
		mImageView_Shortcut.setVisibility(View.VISIBLE);
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.image_list);

		mRadioGroup_Tabs = (RadioGroup) findViewById(R.id.rg_tabs_imagelist);
		super.findViews();
	}

	@Override
	protected void setListeners() {
		mRelativeLayout_Whole.setOnClickListener(this);
		mImageView_Shortcut.setOnClickListener(this);
		mImageView_Camera.setOnClickListener(this);
		mRadioGroup_Tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onTab(checkedId);
			}
		});
		super.setListeners();
	}

	private Runnable mTitlebarHideRunnable = new Runnable() {
		@Override
		public void run() {
			hideTitlebar();
		}
	};

	private Runnable mTitlebarShowRunnable = new Runnable() {
		@Override
		public void run() {
			showTitlebar();
		}
	};

	/**
	 * Each call sets the bar visible, moves it down by one pixel and posts itself again. For
	 * example, with topMargin 40, mDivide goes from 1 to 40: the bar margin goes from -39 to 0 and
	 * the tab margin from 1 to 40. The next call takes the else branch, fixes the final margins,
	 * resets state and restarts the countdown.
	 */
	private void showTitlebar() {
		int topMargin = (int) getResources().getDimension(R.dimen.content_below_titlebar_margintop);
		mRelativeLayout_Titlebar.setVisibility(View.VISIBLE);
		if (mDivide < topMargin) {
			mIsTitlebarAniming = true;
			mDivide += INCREASEMENT;
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, -topMargin+mDivide, 0, 0);
			mRelativeLayout_Titlebar.setLayoutParams(layoutParams);

			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, mDivide, 0, 0);
			mRadioGroup_Tabs.setLayoutParams(layoutParams);
			mHandler.postDelayed(mTitlebarShowRunnable, TITLEBAR_ANIM_DIVIDE);
		} else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			mRelativeLayout_Titlebar.setLayoutParams(layoutParams);

			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, topMargin, 0, 0);
			mRadioGroup_Tabs.setLayoutParams(layoutParams);
			mDivide = 0;
			mIsTitlebarAniming = false;
			startSchedule();
		}
	}

	private void hideTitlebar() {
		int topMargin = (int) getResources().getDimension(R.dimen.content_below_titlebar_margintop);
		// Uses <= so it runs topMargin + 1 steps. For example, with topMargin 40, mDivide ends at
		// 41, leaving the bar at -41 and the tabs at -1. The next call hides the bar and puts the
		// tabs at margin 0.
		if ( mDivide <= topMargin ) {
			mIsTitlebarAniming = true;
			mDivide += INCREASEMENT;
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, -mDivide, 0, 0);
			mRelativeLayout_Titlebar.setLayoutParams(layoutParams);

			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, topMargin-mDivide, 0, 0);
			mRadioGroup_Tabs.setLayoutParams(layoutParams);
			mHandler.postDelayed(mTitlebarHideRunnable, TITLEBAR_ANIM_DIVIDE);
		} else {
			mRelativeLayout_Titlebar.setVisibility(View.GONE);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			mRadioGroup_Tabs.setLayoutParams(layoutParams);
			mDivide = 0;
			mIsTitlebarAniming = false;
		}
	}

	/**
	 * Created during field initialisation on the main thread, so its messages and posted runnables
	 * run there and may touch views. handleMessage ignores the message's what value and always
	 * starts the hide.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			hideTitlebar();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void refresh() {

	}

	@Override
	public void onClick(View v) {
		if (v == mImageView_Shortcut) {
			finish();
		} else if (v == mImageView_Camera) {
			mCameraHelper.showCamera();
		} else if (v == mRelativeLayout_Whole) {
			// A tap on the whole layout only shows the bar when it is fully hidden and no
			// animation is running.
			if (!mIsTitlebarAniming && mRelativeLayout_Titlebar.getVisibility() == View.GONE) {
				showTitlebar();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK camera or gallery results are forwarded. A Uri read from the Intent takes
		// priority over the one the CameraHelper reported.
		if (resultCode == RESULT_OK && (requestCode == CameraHelper.REQUEST_CAMERA || requestCode == CameraHelper.REQUEST_GALLERY)) {
			Uri uri = ImageUtils.getUri(mActivity, data);
			if (uri == null) {
				uri = mUri;
			}

			Intent i = new Intent(mActivity, ImageReleaseActivity.class);
			i.putExtra("uri", uri);
			LocalLog.i(TAG, "uri = " + uri);
			startActivity(i);
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only sends a message and leaves the view changes to
	 * mHandler on the main thread.
	 */
	private class TitlebarTask extends TimerTask {

		@Override
		public void run() {
			// Sends what = TITLEBAR_SHOW - 1, which is 9; the handler does not read it.
			mHandler.sendEmptyMessage(TITLEBAR_SHOW-1);
		}

	}

	private void onTab(int checkId) {

		// hot maps to 1 and like maps to 2; any other id, including the "all" tab, maps to 0.
		int position = 0;
		if (checkId == R.id.rb_tab_hot) {
			position = 1;
		} else if (checkId == R.id.rb_tab_like) {
			position = 2;
		}

		// Each position's wrapper is built once with that same index and reused, so switching back
		// to a tab shows the same content.
		ImageListWrapper tempFragment = mFragmentArray[position];
		if (tempFragment == null) {
			LocalLog.i(TAG, "position = " + position);
			if (position == 1) {
				tempFragment = new ImageListWrapper(1, mActivity);
			} else if (position == 2) {
				tempFragment = new ImageListWrapper(2, mActivity);
			} else {
				tempFragment = new ImageListWrapper(0, mActivity);
			}
			mFragmentArray[position] = tempFragment;
		}

		setContentView(tempFragment);
	}

	private void setContentView(ImageListWrapper fragment) {
		// Clearing first keeps only one wrapper's view in the container; a null content view
		// leaves the container empty.
		mRelativeLayout_Container.removeAllViews();
		View contentView = fragment.getContentView();
		if (contentView != null) {
			mRelativeLayout_Container.addView(contentView);
		}
	}

	@Override
	public void onBackPressed() {
		if (mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
			mCameraHelper.hideCameCover();
		} else {
			// When no camera cover is showing, this defers to ShortcutActivity's onBack.
			super.onBack();
		}
	}

	@Override
	protected void onDestroy() {
		mRelativeLayout_Container.removeAllViews();
		// Stopping the timer and clearing the handler's queue prevents a pending hide or animation
		// step from touching views after destruction.
		mTitlebarTimer.cancel();
		mHandler.removeCallbacksAndMessages(null);
		int size = mFragmentArray.length;
		ImageListWrapper tempFragment = null;
		// Gives each wrapper that was actually created its onDestroy, then drops the references.
		for (int i = 0; i < size; i++) {
			tempFragment = mFragmentArray[i];
			if (tempFragment != null) {
				tempFragment.onDestroy();
			}
			mFragmentArray[i] = null;
		}
		mFragmentArray = null;
		System.gc();
		super.onDestroy();
	}

}
