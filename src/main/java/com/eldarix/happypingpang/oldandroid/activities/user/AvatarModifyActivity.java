/*
 * Lets the user change their avatar picture and nickname and returns both to the calling screen.
 * The starting nickname and bitmap arrive as intent extras, and the title bar shows Cancel until
 * the text or picture differs from what was passed in, then Submit. A picture comes from
 * CameraHelper through onActivityResult: its URI is sent to a system crop activity when one
 * exists, otherwise it is cropped in-process, and either way the result is shown in the head image
 * and marked as edited. Submit writes the nickname and, if edited, the bitmap back into the
 * launching intent and returns result code 100.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.CameraHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.KeyboardUtils;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.utils.ImageUtils;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class AvatarModifyActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AvatarModifyActivity";

	private TextView mTextView_Title;
	private TextView mTextView_Cancel;
	private TextView mTextView_Submit;

	private ImageView mImageView_Camera;
	private ImageView mImageView_Head;
	private TextView mTextView_SettingTitle;
	private EditText mEditText;
	/**
	 * Nickname at launch; text equal to it with no new picture keeps Submit hidden.
	 */
	private String mOldValue;

	private Activity mActivity;
	private CameraHelper mCameraHelper;
	/**
	 * Picture source for cropping, taken from the CameraHelper callback or from result data.
	 */
	private Uri mUri;

	/**
	 * Set only once a new picture is displayed; decides whether Submit returns a bitmap.
	 */
	private boolean mIfEditedAvater = false;

	private static final int REQUEST_CROP = 22;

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
		// Keeps the URI CameraHelper reports, for results whose intent carries no data URI.
		mCameraHelper = new CameraHelper(mActivity) {

			@Override
			protected void pictureUriResult(Uri uri) {
				mUri = uri;
			}
		};
		Intent intent = getIntent();
		String nickname = intent.getStringExtra("field_nickname");
		mOldValue = nickname;
		// Placeholder nicknames recognised by UnKnownValue are left out of the field.
		if (!UnKnownValue.ifUnknown(nickname)) {
			mEditText.setText(nickname);
		}
		Bitmap avater = intent.getParcelableExtra("field_avater");
		if (avater != null) {
			mImageView_Head.setImageBitmap(avater);
		}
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
				// Empty text hides Submit even after a new picture, so clearing the nickname
				// leaves only Cancel.
				if (s == null || s.length() <= 0) {
					setTitlebarState(false);
				} else {
					if (s.toString().equals(mOldValue) && !mIfEditedAvater) {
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
			KeyboardUtils.hideKeyboard(mActivity, mEditText);
			mCameraHelper.showCamera();
		} else if (v == mTextView_Cancel) {
			onBackPressed();
		} else if (v == mTextView_Submit) {
			onSubmit();
		}
	}

	private void onSubmit() {
		// The launching intent is reused, so extras not changed here go back to the caller as they
		// came.
		Intent intent = getIntent();
		String nickname = mEditText.getText().toString();
		// An empty field leaves the original "field_nickname" extra untouched.
		if (nickname.length() > 0) {
			intent.putExtra("field_nickname", nickname);
		}
		if (mIfEditedAvater) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView_Head
					.getDrawable();
			if (bitmapDrawable != null) {
				Bitmap avater = bitmapDrawable.getBitmap();
				intent.putExtra("field_avater", avater);
			}
		} else {
			// Removes the incoming avatar so the caller receives a bitmap only when a new one was
			// picked.
			intent.removeExtra("field_avater");
		}
		setResult(100, intent);
		finish();
	}

	private void setTitlebarState(boolean selected) {
		if (selected) {
			mTextView_Cancel.setVisibility(View.INVISIBLE);
			mTextView_Submit.setVisibility(View.VISIBLE);
		} else {
			mTextView_Cancel.setVisibility(View.VISIBLE);
			mTextView_Submit.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the camera cover if it is showing, and only otherwise leaves the
		// screen.
		if (mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
			mCameraHelper.hideCameCover();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// picture taken with the camera or picked from the device
			case CameraHelper.REQUEST_CAMERA:
			case CameraHelper.REQUEST_GALLERY:
				// Prefers the result's data URI, then the one kept from CameraHelper, then
				// ImageUtils.getUri.
				if (data != null && data.getData() != null) {
					mUri = data.getData();
				}
				if (mUri == null) {
					mUri = ImageUtils.getUri(mActivity, data);
				}
				// Target size comes from dimension resources, truncated to whole pixels.
				int width = (int) getResources().getDimension(
						R.dimen.portrait_image_from_device_width);
				int height = (int) getResources().getDimension(
						R.dimen.portrait_image_from_device_height);
				Intent intent = CommonIntent.getImageClipIntent(mUri, width,
						height);
				// Uses a crop activity when one can handle the intent; otherwise decodes and crops
				// locally, and a read failure only logs and leaves the old picture.
				if (ifBeHandled(intent)) {
					startActivityForResult(intent, REQUEST_CROP);
				} else {
					try {
						Bitmap bitmap = ImageUtils.getBitmap(mActivity, mUri);
						Bitmap finalPictureBitmap = ImageUtils.cropBitmap(
								bitmap, width, height);
						mImageView_Head.setVisibility(View.VISIBLE);
						mImageView_Head.setImageBitmap(finalPictureBitmap);
						mIfEditedAvater = true;
						setTitlebarState(true);
					} catch (FileNotFoundException e) {
						LocalLog.e(TAG, "file not found", e);
					} catch (IOException e) {
						LocalLog.e(TAG, "read file exception", e);
					}
				}
				break;
			case REQUEST_CROP:
				if (data != null) {
					// The crop activity returns its bitmap in the "data" extra.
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
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 是否有手机拥有这个功能
	 */
	private boolean ifBeHandled(Intent intent) {
		PackageManager packageManager = mActivity.getPackageManager();
		// Flags 0; a non-empty list means at least one activity can handle the intent.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}
}
