/*
 * Drives a bottom popup in the host Activity that offers the camera, the gallery or, in replace
 * mode, deleting the picture. The constructor looks up its views by id, so the activity's layout
 * must already contain them. onCamera makes the cover visible and slides the option panel up or
 * down; the cover becomes GONE only when the slide-down animation ends. Each option first hides
 * the panel through Cancel, then starts an activity with REQUEST_CAMERA or REQUEST_GALLERY, and
 * the host's onActivityResult must handle those codes. The subclass receives the picture Uri
 * through pictureUriResult.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;

public abstract class CameraHelper implements View.OnClickListener {
	public static final int CAMERA_OPTION_SHOW_REPLACE = 2;
	public static final int CAMERA_OPTION_SHOW = 1;
	public static final int REQUEST_GALLERY = 11;
	public static final int REQUEST_CAMERA = 10;

	private Activity mActivity;
	private RelativeLayout mRelativeLayout_CameraCover;
	private LinearLayout mLinearLayout_CameraOption;

	private Button mButton_SelectCamera;
	private Button mButton_SelectGallery;
	private Button mButton_Delete;
	private Button mButton_Cancel;

	private Animation mAnimShow_CameraOption;
	private Animation mAnimHide_CameraOption;
	
	/**
	 * Set to true when either the show or the hide animation starts, and back to false when it
	 * ends.
	 */
	private boolean isAniming = false;//防止当CameraCover正在播放动画时关闭CameraCover
	/**
	 * Called with the new MediaStore Uri before the camera starts, or with null for delete; the
	 * gallery path never calls it here.
	 */
	protected abstract void pictureUriResult(Uri uri);// 回调函数
	/**
	 * Set to 1 after a camera request and 0 after a gallery request; delete leaves it unchanged.
	 */
	public int type = 0;// 摄取方式
	

	public CameraHelper(Activity activity) {
		mActivity = activity;

		// Every view id must exist in the current layout, or the calls on the looked-up views fail
		// with a NullPointerException.
		findViews();
		setListeners();
	}

	private void findViews() {
		mRelativeLayout_CameraCover = (RelativeLayout) mActivity.findViewById(R.id.relative_camera_cover);
		mLinearLayout_CameraOption  = (LinearLayout) mActivity.findViewById(R.id.linear_camera_option);

		mButton_Cancel        = (Button) mActivity.findViewById(R.id.btn_cancel);
		mButton_SelectCamera  = (Button) mActivity.findViewById(R.id.btn_select_camera);
		mButton_SelectGallery = (Button) mActivity.findViewById(R.id.btn_select_gallery);
		mButton_Delete        = (Button) mActivity.findViewById(R.id.btn_delete);

		// Delete stays hidden until onCamera is called with popType 2.
		mButton_Delete.setVisibility(View.GONE);
	}

	private void setListeners() {
		mButton_Cancel.setOnClickListener(this);
		mButton_Delete.setOnClickListener(this);
		mButton_SelectCamera.setOnClickListener(this);
		mButton_SelectGallery.setOnClickListener(this);
		mRelativeLayout_CameraCover.setOnClickListener(this); 
	}

	public void showCamera() {
		onCamera(CAMERA_OPTION_SHOW);
	}

	public void onCamera(int popType) {//type 1 = 正常打开模式, 2 = 替换模式(显示删除按钮), 其他 = 隐藏
		// Both animations are loaded once, on first use, and then reused.
		initAnimation();

		// The cover is shown even on the hide path, so it stays visible until the slide-down
		// finishes.
		mRelativeLayout_CameraCover.setVisibility(View.VISIBLE);

		if (popType == 1) {
			mButton_Delete.setVisibility(View.GONE);
			mButton_SelectCamera.setText(R.string.use_camera);
			mButton_SelectGallery.setText(R.string.use_gallery);

			mLinearLayout_CameraOption.startAnimation(mAnimShow_CameraOption);

		} else if (popType == 2) {
			mButton_Delete.setVisibility(View.VISIBLE);
			mButton_SelectCamera.setText(R.string.use_camera_again);
			mButton_SelectGallery.setText(R.string.use_gallery_again);

			mLinearLayout_CameraOption.startAnimation(mAnimShow_CameraOption);

		}else {
			mLinearLayout_CameraOption.startAnimation(mAnimHide_CameraOption);
		}
	}

	private void initAnimation() {
		if (mAnimShow_CameraOption == null) {
			mAnimShow_CameraOption = AnimationUtils.loadAnimation(mActivity, R.anim.anim_translate_up_from_bottom);
			mAnimShow_CameraOption.setAnimationListener(new Animation.AnimationListener() {					
				@Override
				public void onAnimationStart(Animation animation) {
					isAniming = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mRelativeLayout_CameraCover.setVisibility(View.VISIBLE);
					isAniming = false;
				}
			});
		}
		if (mAnimHide_CameraOption == null) {
			mAnimHide_CameraOption = AnimationUtils.loadAnimation(mActivity, R.anim.anim_translate_down_to_bottom);
			mAnimHide_CameraOption.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isAniming = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only this listener hides the cover, once the panel is off screen.
					mRelativeLayout_CameraCover.setVisibility(View.GONE);
					isAniming = false;
				}
			});
		}
	}

	/**
	 * handles the popup option buttons and the cover
	 */
	@Override
	public void onClick(View v) {
		if (v == mButton_SelectCamera) {
			// performClick routes back into this method's Cancel branch, so the panel starts
			// hiding before the intent is sent.
			mButton_Cancel.performClick();
			String timeStamp = ""+System.currentTimeMillis();// 以时间戳作为图片标题
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, timeStamp);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// The inserted row gives the capture target Uri; the subclass must keep it until the
			// REQUEST_CAMERA result arrives.
			Uri imageUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent captureIntent = CommonIntent.camera(imageUri,mActivity.getString(R.string.select_camera));
			pictureUriResult(imageUri);
			mActivity.startActivityForResult(captureIntent, REQUEST_CAMERA);
			type = 1;// 0代表不是通过相机的请求，1代表是通过相机
		} else if (v == mButton_SelectGallery) {
			mButton_Cancel.performClick();
			Intent chooseIntent = CommonIntent.gallery(mActivity.getString(R.string.select_gallery));
			mActivity.startActivityForResult(chooseIntent, REQUEST_GALLERY);
			type = 0;
		} else if (v == mButton_Delete) {
			mButton_Cancel.performClick();
			pictureUriResult(null);
		} else if (v == mRelativeLayout_CameraCover) {
			mButton_Cancel.performClick();
		} else if (v == mButton_Cancel) {
			// The value 4 matches neither 1 nor 2, so onCamera takes the hide branch.
			onCamera(4);
		}
	}

	public int getCameraCoverVisibility() {
		// Returns a View visibility constant; it stays VISIBLE during the hide animation.
		return mRelativeLayout_CameraCover.getVisibility();
	}
	
	public void hideCameCover(){
		// Ignored while an animation is running, so the panel is not interrupted mid-slide.
		if(!isAniming){
			mButton_Cancel.performClick();
		}
	}
	
	public boolean isAniming(){
		return isAniming;
	}
}
