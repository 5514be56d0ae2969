/*
 * Lets the user replace their avatar and edit a nickname, and returns both to the caller through
 * the launching Intent. A picture comes from CameraHelper by capture or gallery, then goes to a
 * system crop activity when one exists, or is cropped in-app otherwise, and is shown in
 * mImageView_Head. mIfEditedAvater and the text watcher decide whether the title bar shows Cancel
 * or Submit. Submit writes the results back into the original Intent and finishes with result code
 * 100.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.utils.CameraHelper;
import com.eldarix.happypingpang.android.activities.utils.KeyboardUtils;
import com.eldarix.happypingpang.android.business.UnKnownValue;
import com.eldarix.happypingpang.android.utils.CommonIntent;
import com.eldarix.happypingpang.android.utils.ImageUtils;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 修改头像
 */
public class AvatarModifyActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AvatarModifyActivity";

	/**
	 * Request code for the crop activity; it must differ from 10 and 11, which are handled as
	 * capture and gallery results.
	 */
	private static final int REQUEST_CROP = 0x016;

	private TextView mTextView_Cancel, mTextView_Submit, mTextView_Title,
			mTextView_SettingTitle;
	private EditText mEditText;
	private ImageView mImageView_Camera, mImageView_Head;

	private Activity mActivity;
	private CameraHelper mCameraHelper;
	/**
	 * Set by CameraHelper's pictureUriResult or from a returned Intent, and read by the crop step.
	 */
	private Uri mUri;

	// 判断是否修改过头像
	private boolean mIfEditedAvater = false;

	/**
	 * The nickname as received; edits are compared with it to decide whether Submit is shown.
	 */
	private String mOldValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avater_modify);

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

		Intent intent = getIntent();

		String nickName = intent.getStringExtra("field_nickname");
		mOldValue = nickName;
		// When UnKnownValue.ifUnknown accepts the nickname, the field keeps its layout default
		// instead of showing it.
		if (UnKnownValue.ifUnknown(nickName)) {

		} else {
			mEditText.setText(nickName);
		}

		Bitmap bitmap = (Bitmap) intent
				.getParcelableExtra("field_avater");
		if (bitmap != null) {
			mImageView_Head.setImageBitmap(bitmap);
		}

		// The screen starts with Cancel shown and Submit hidden until something changes.
		setTitlebarState(false);
	}

	private void findViews() {
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText("头像");
		mTextView_Cancel = (TextView) findViewById(R.id.tv_titlebar_cancel);
		mTextView_Submit = (TextView) findViewById(R.id.tv_titlebar_submit);

		mImageView_Camera = (ImageView) findViewById(R.id.iv_camera);
		mImageView_Head = (ImageView) findViewById(R.id.iv_head);
		mEditText = (EditText) findViewById(R.id.edit_nickname);

		mTextView_SettingTitle = (TextView) findViewById(R.id.tv_setting_title);
		mTextView_SettingTitle.setText("设置我的头像");
	}

	private void setListeners() {
		mTextView_Cancel.setOnClickListener(this);
		mTextView_Submit.setOnClickListener(this);
		mImageView_Camera.setOnClickListener(this);

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text always hides Submit, even after a new avatar. Otherwise Submit
				// appears unless the text equals the original and no avatar was edited. With
				// original "Tom", retyping "Tom" and no new picture keeps Cancel, while "Tom2"
				// shows Submit.
				if (s == null || s.length() <= 0) {
					setTitlebarState(false);
				} else {
					String newValue = s.toString();
					if (newValue.equals(mOldValue) && mIfEditedAvater == false) {
						setTitlebarState(false);
					} else {
						setTitlebarState(true);
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v == mImageView_Camera) {
			// Closes the keyboard before the camera cover appears.
			KeyboardUtils.hideKeyboard(mActivity, mEditText);
			mCameraHelper.showCamera();
		} else if (v == mTextView_Cancel) {
			onBackPressed();
		} else if (v == mTextView_Submit) {
			onSubmit();
		}
	}

	/**
	 * Reuses the launching Intent as the result. The avatar bitmap is added only if it was edited;
	 * otherwise the key is removed, so the bitmap the caller passed in is not returned as if new.
	 * The nickname is always written.
	 */
	private void onSubmit() {
		Intent intent = getIntent();

		if (mIfEditedAvater) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView_Head
					.getDrawable();
			if (bitmapDrawable != null) {
				Bitmap bitmap = bitmapDrawable.getBitmap();
				intent.putExtra("field_avater", bitmap);
			}
		} else {
			intent.removeExtra("field_avater");
		}
		intent.putExtra("field_nickname", mEditText.getText().toString());

		setResult(100, intent);
		finish();
	}

	/**
	 * 设置顶部状态
	 * 
	 * @param canUpdate
	 *            判断是否可以更新
	 */
	private void setTitlebarState(boolean canUpdate) {
		if (canUpdate) {
			mTextView_Cancel.setVisibility(View.INVISIBLE);
			mTextView_Submit.setVisibility(View.VISIBLE);
		} else {
			mTextView_Cancel.setVisibility(View.VISIBLE);
			mTextView_Submit.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open camera cover and only leaves the screen when no cover is
		// visible.
		if (mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
			mCameraHelper.hideCameCover();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 拍照或从相册选取图片后
			case 10:
			// A URI in the returned data takes priority; if there is none, a URI already set by
			// pictureUriResult is kept, and ImageUtils.getUri is tried only when mUri is still
			// null.
			case 11:
				if (data != null && data.getData() != null) {
					mUri = data.getData();
				}
				if (mUri == null) {
					mUri = ImageUtils.getUri(mActivity, data);
				}

				int width = (int) getResources().getDimension(
						R.dimen.portrait_image_from_device_width);
				int height = (int) getResources().getDimension(
						R.dimen.portrait_image_from_device_height);
				Intent intent = CommonIntent.getImageClipIntent(mUri, width,
						height);
				// Uses the system crop activity when one resolves; otherwise decodes and crops the
				// image in-app to the dimension-resource size.
				if (ifBeHandled(intent)) {
					startActivityForResult(intent, REQUEST_CROP);
				} else {
					try {
						Bitmap bitmap = ImageUtils.getBitmap(mActivity, mUri);
						bitmap = ImageUtils.cropBitmap(bitmap, width, height);
						mImageView_Head.setVisibility(View.VISIBLE);
						mImageView_Head.setImageBitmap(bitmap);
						mIfEditedAvater = true;
						setTitlebarState(true);
					} catch (FileNotFoundException ex) {
						LocalLog.e(TAG, "file not found", ex);
					} catch (IOException ex) {
						LocalLog.e(TAG, "read file exception", ex);
					}
				}
				
				break;
			case REQUEST_CROP:
				if (data != null) {
					// The crop activity returns its bitmap in the "data" extra. This path, like
					// the in-place crop, marks the avatar as edited and shows Submit.
					Bitmap bitmap = data.getParcelableExtra("data");
					if (bitmap != null) {
						LocalLog.i(TAG, "width = " + bitmap.getWidth()
								+ ", height = " + bitmap.getHeight());
						mImageView_Head.setImageBitmap(bitmap);
						mIfEditedAvater = true;
						setTitlebarState(true);
					}
				}
				break;
			default:
				break;
			}
		}
		// The superclass is called for every result, including canceled ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 判断系统是否能处理裁剪事件
	 */
	private boolean ifBeHandled(Intent intent) {
		// Returns true when at least one activity can handle the crop intent.
		PackageManager packageManager = mActivity.getPackageManager();
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
				intent, 0);
		if (resolveInfos != null && resolveInfos.size() > 0) {
			return true;
		}
		return false;
	}

}
