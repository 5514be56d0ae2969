/*
 * Drives a bottom sheet of photo options that must already be in the activity's layout; the
 * constructor finds its views by id and routes all their clicks to onClick. onCamera shows the
 * cover and slides the sheet up or down. The camera and gallery buttons start activities with
 * REQUEST_CAMERA or REQUEST_GALLERY, and the subclass receives image URIs through
 * pictureUriResult. isAniming tracks whether a slide is running, so hideCameCover does not start a
 * second one.
 */
package com.eldarix.happypingpang.android.activities.utils;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.utils.CommonIntent;

public abstract class CameraHelper implements View.OnClickListener {
	public static final int REQUEST_CAMERA = 10;
	public static final int REQUEST_GALLERY = 11;
	
	public static final int CAMERA_OPTION_SHOW = 1;
	public static final int CAMERA_OPTION_SHOW_REPLACE = 2;
	

	private RelativeLayout mRelativeLayout_CameraCover;
	private Button mButton_SelectCamera;
	private Button mButton_SelectGallery;
	private Button mButton_Delete;
	private Button mButton_Cancel;
	private LinearLayout mLinearLayout_CameraOption;
	private Animation mAnimShow_CameraOption;
	private Animation mAnimHide_CameraOption;

	private Activity mActivity;
	
	private boolean isAniming=false;
	
	/**
	 * Must run after the activity's content view is set, since findViews looks up views by id and
	 * setListeners uses them.
	 */
	public CameraHelper(Activity activity){
		mActivity=activity;
		findViews();
		setListeners();
	}

	private void findViews() {
		mRelativeLayout_CameraCover = (RelativeLayout) mActivity.findViewById(R.id.relative_camera_cover);
		mLinearLayout_CameraOption = (LinearLayout) mActivity.findViewById(R.id.linear_camera_option);
		mButton_Cancel = (Button) mActivity.findViewById(R.id.btn_cancel);
		mButton_SelectCamera = (Button) mActivity.findViewById(R.id.btn_select_camera);
		mButton_SelectGallery = (Button) mActivity.findViewById(R.id.btn_select_gallery);
		mButton_Delete = (Button) mActivity.findViewById(R.id.btn_delete);

		// Delete starts hidden; only CAMERA_OPTION_SHOW_REPLACE shows it.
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
	
	public void onCamera(int action) {
		// Animations are loaded on the first call and reused afterwards.
		initAnimation();
		mRelativeLayout_CameraCover.setVisibility(View.VISIBLE);
		if (action == CAMERA_OPTION_SHOW) {
			mButton_Delete.setVisibility(View.GONE);
			mButton_SelectCamera.setText(R.string.use_camera);
			mButton_SelectGallery.setText(R.string.use_gallery);
			mLinearLayout_CameraOption.startAnimation(mAnimShow_CameraOption);
		} 
		else if (action == CAMERA_OPTION_SHOW_REPLACE) {
			mButton_Delete.setVisibility(View.VISIBLE);
			mButton_SelectCamera.setText(R.string.use_camera_again);
			mButton_SelectGallery.setText(R.string.use_gallery_again);
			mLinearLayout_CameraOption.startAnimation(mAnimShow_CameraOption);
		} 
		else {
			mLinearLayout_CameraOption.startAnimation(mAnimHide_CameraOption);
		}
	}

	
	private void initAnimation() {
		if (mAnimShow_CameraOption == null) {
			mAnimShow_CameraOption = AnimationUtils.loadAnimation(
					mActivity, R.anim.anim_translate_up_from_bottom);
			mAnimShow_CameraOption.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					isAniming=true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mRelativeLayout_CameraCover.setVisibility(View.VISIBLE);
					isAniming=false;
				}
			});
		}
		if (mAnimHide_CameraOption == null) {
			mAnimHide_CameraOption = AnimationUtils.loadAnimation(
					mActivity, R.anim.anim_translate_down_to_bottom);
			mAnimHide_CameraOption.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					isAniming=true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The cover is hidden only when the slide-down ends, so it stays visible while
					// the sheet moves out.
					mRelativeLayout_CameraCover.setVisibility(View.GONE);
					isAniming=false;
				}
			});
		}
	}

	/**
	 * 1 after the camera was chosen, 0 after the gallery; Delete and Cancel leave it unchanged.
	 */
	public int type = 0;

	@Override
	public void onClick(View v) {
		if (v == mButton_SelectCamera) {
			// Each choice first closes the sheet through Cancel, which starts the hide animation.
			mButton_Cancel.performClick();
			// The current time in milliseconds serves as the title of the new MediaStore image
			// row.
			String filename = String.valueOf(System.currentTimeMillis());
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, filename);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Uri imageUri = mActivity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = CommonIntent.camera(imageUri, mActivity.getString(R.string.select_camera));
			// The subclass receives the URI handed to the camera intent before the camera activity
			// starts.
			pictureUriResult(imageUri);
			mActivity.startActivityForResult(intent, REQUEST_CAMERA);
			type = 1;
		} else if (v == mButton_SelectGallery) {
			mButton_Cancel.performClick();
			Intent intent = CommonIntent.gallery(mActivity.getString(R.string.select_gallery));
			mActivity.startActivityForResult(intent, REQUEST_GALLERY);
			type = 0;
		} else if (v == mButton_Delete) {
			mButton_Cancel.performClick();
			// Delete reports a null URI to the subclass.
			pictureUriResult(null);
		} else if (v == mRelativeLayout_CameraCover) {
			mButton_Cancel.performClick();
		} else if (v == mButton_Cancel) {
			onCamera(4);
		}
	}
	
	protected abstract void pictureUriResult(Uri imageUri);
	
	public int getCameraCoverVisibility(){
		// Returns View.VISIBLE from onCamera until a hide animation ends, then View.GONE.
		return mRelativeLayout_CameraCover.getVisibility();
	}

	/**
	 *@Description: 隐藏照片选择
	 * */
	public void hideCameCover() {
		// While a slide runs, the call does nothing, so a hide is not stacked on a running
		// animation.
		if(!isAniming){
			mButton_Cancel.performClick();
		}
	}
	
	public boolean isAniming(){
		return isAniming;
	}
	
}
