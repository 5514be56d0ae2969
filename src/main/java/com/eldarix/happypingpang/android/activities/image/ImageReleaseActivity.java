/*
 * Runs a screen for composing an image post: up to four chosen pictures in a grid, a description
 * box with a live character count, and toolbar icons that move a pointer arrow under themselves.
 * Pictures arrive from the launching intent's "uri" extra and from camera or gallery results in
 * onActivityResult. setImageFromUri replaces or appends an entry, then setImageView rebuilds the
 * container. Tapping a picture stores its index in mSelectImagePosition and opens CameraHelper;
 * the next result replaces that picture, or a null uri from the helper removes it. Bitmaps are
 * recycled on replace, removal and destroy.
 */
package com.eldarix.happypingpang.android.activities.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.utils.CameraHelper;
import com.eldarix.happypingpang.android.business.GameImage;
import com.eldarix.happypingpang.android.utils.ImageUtils;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.util.ArrayList;
import java.util.List;

public class ImageReleaseActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "ImageReleaseActivity";
	/**
	 * Holds this activity as the Context for the dialog, the CameraHelper and every new ImageView.
	 */
	private Activity mActivity;
	
	private ImageView mImageView_Back;
	private TextView mTextView_Release;
	private TextView mTextView_Title;
	private EditText mEditText_Description;
	private RelativeLayout mRelativeLayout_Images;
	private ImageView mImageView_Face;
	private ImageView mImageView_At;
	private ImageView mImageView_Location;
	private ImageView mImageView_Tag;
	private ImageView mImageView_Topic;
	private ImageView mImageView_Arrow;
	private TextView mTextView_CommentLength;
	private TextView mTextView_CommentMaxLength;
	private CameraHelper mCameraHelper;
	
	/**
	 * Last uri reported by CameraHelper, used in onActivityResult when ImageUtils.getUri returns
	 * null.
	 */
	private Uri mUri;
	
	/**
	 * List order is grid order: index 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
	 */
	private List<ImageWrapper> mImageList;
	/**
	 * -1 means no picture is selected; set by IvOnClickListener and read by setImageFromUri and
	 * the helper callback.
	 */
	private int mSelectImagePosition;
	
	private int mWindowWidth = 0;
	private int mWindowHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_release);
		
		// Must be set before init, because the helper and the ImageViews are built from mActivity.
		mActivity = this;
		
		init();
	}

	private void init() {
		findViews();

		setListeners();
		
		mCameraHelper = new CameraHelper(mActivity) {

			@Override
			protected void pictureUriResult(Uri uri) {
				// Stored so onActivityResult can fall back to it.
				mUri = uri;
				// null comes from the delete button: the tapped picture is removed.
				if (uri == null && mSelectImagePosition >= 0 && mSelectImagePosition < mImageList.size()) {
					// For example, removing index 1 of three pictures leaves two, and setImageView
					// lays them out again as a two-cell grid.
					recycleBitmap(mImageList.remove(mSelectImagePosition).imageView);
					setImageView();
					mSelectImagePosition = -1;
				}
			}
		};
		
		// Runs while mSelectImagePosition still holds its default 0; with an empty list the size
		// == 0 case in setImageFromUri still appends, and that method itself resets the position
		// to -1.
		initData();
		
		mSelectImagePosition = -1;
	}
	
	private void initData() {
		Intent intent = getIntent();
		Uri uri = intent.getParcelableExtra("uri");
		
		setImageFromUri(uri);
	}
	
	/**
	 * Debug dump of each picture view's size and padding, called whenever a picture is tapped.
	 */
	private void log() {
		int size = mImageList.size();
		for (int i = 0; i < size; i++) {
			ImageWrapper wrapper = mImageList.get(i);
			ImageView iv = wrapper.imageView;
			
			LocalLog.i(TAG, "wrapper.width = " + iv.getWidth() 
					+ ", height = " + iv.getHeight()
					+ ", padding left = " + iv.getPaddingLeft()
					+ ", padding right = " + iv.getPaddingRight()
					+ ", padding top = " + iv.getPaddingTop()
					+ ", padding bottom = " + iv.getPaddingBottom());
			
		}
		
	}
	
	private void findViews() {
		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		mTextView_Release = (TextView) findViewById(R.id.tv_titlebar_submit);
		mTextView_Release.setText(R.string.release);
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.image_release);
		
		TextView tv = (TextView) findViewById(R.id.tv_titlebar_title);
		tv.setText(R.string.image_detail);
		
		mEditText_Description = (EditText) findViewById(R.id.edit_comment);
		
		mRelativeLayout_Images = (RelativeLayout) findViewById(R.id.relative_images);
		
		mImageView_Face = (ImageView) findViewById(R.id.iv_face);
		mImageView_At = (ImageView) findViewById(R.id.iv_at);
		mImageView_Location = (ImageView) findViewById(R.id.iv_location);
		mImageView_Topic = (ImageView) findViewById(R.id.iv_topic);
		mImageView_Tag = (ImageView) findViewById(R.id.iv_tag);
		mTextView_CommentLength = (TextView) findViewById(R.id.tv_comment_length);
		
		mImageView_Arrow = (ImageView) findViewById(R.id.iv_arrow);
	}

	private void setListeners() {
		mImageView_Back.setOnClickListener(this);
		mTextView_Release.setOnClickListener(this);
		mImageView_Face.setOnClickListener(this);
		mImageView_At.setOnClickListener(this);
		mImageView_Location.setOnClickListener(this);
		mImageView_Tag.setOnClickListener(this);
		mImageView_Topic.setOnClickListener(this);
		
		mEditText_Description.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Counts characters after every edit, so typing "abc" shows 3.
				int length = s.length();
				mTextView_CommentLength.setText(String.valueOf(length));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity; all five toolbar icons only move the arrow.
		if (v == mImageView_Back) {
			onBack();
		} else if (v == mImageView_At) {
			setArrow(v);
		} else if (v == mImageView_Face) {
			setArrow(v);
		} else if (v == mImageView_Location) {
			setArrow(v);
		} else if (v == mImageView_Tag) {
			setArrow(v);
		} else if (v == mImageView_Topic) {
			setArrow(v);
		} else if (v == mTextView_Release) {
			onRelease();
		}
	}
	
	/**
	 * A null view or a drawable that is not a BitmapDrawable recycles nothing; callers replace or
	 * drop the view right after, because a recycled bitmap can no longer be drawn.
	 */
	private void recycleBitmap(ImageView iv) {
		if (iv != null) {
			Drawable d = iv.getDrawable();
			if (d instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				bitmap.recycle();
			}
			System.gc();
		}
	}
	
	private void setArrow(View clicked) {
		// Fresh params on each call, so rules from an earlier click do not pile up.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The arrow's top edge is aligned with the top of the images container.
		params.addRule(RelativeLayout.ALIGN_TOP,mRelativeLayout_Images.getId());
		if (clicked == null) {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			// place the arrow under the clicked toolbar icon
			params.addRule(RelativeLayout.ALIGN_LEFT, clicked.getId());
			// Aligning both edges to the icon makes the arrow span the icon's width.
			params.addRule(RelativeLayout.ALIGN_RIGHT, clicked.getId());
		}
		
		mImageView_Arrow.setLayoutParams(params);
		mImageView_Arrow.invalidate();
	}
	
	private void onRelease() {
		int size = mImageList.size();
		
		if (size <= 0) {
			// The dialog appears only when no picture has been added.
			warnning(R.string.title_image_empty, R.string.message_image_empty);
		}
		
		
	}
	
	private void warnning(int title, int message) {
		// One-button dialog; the positive button adds no action beyond the dialog's default
		// dismissal.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	private void onBack() {
		// A visible camera cover is closed first, so leaving the screen takes a second back press.
		if (mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
			mCameraHelper.hideCameCover();
		} else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Sends the hardware back key through the same path as the title bar's back icon.
		mImageView_Back.performClick();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// mImageList is never null here, because initData created it in onCreate.
		int size = mImageList.size();
		for (int i = 0; i < size; i++) {
			ImageWrapper wrapper = mImageList.get(i);
			recycleBitmap(wrapper.imageView);
			
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only successful results for the helper's two request codes load a picture; super is
		// called in every case.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == CameraHelper.REQUEST_CAMERA
						|| requestCode == CameraHelper.REQUEST_GALLERY)) {
			Uri uri = ImageUtils.getUri(this, data);
			if (uri == null) {
				uri = mUri;
			}
			setImageFromUri(uri);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setImageFromUri(Uri uri) {
		if (mImageList == null) {
			mImageList = new ArrayList<ImageWrapper>();
		}
		
		int size = mImageList.size();
		
		// A valid selected position replaces that image in place; position -1 or an empty list
		// appends while fewer than four are held. Any other position (e.g. 5 with 3 images) drops the uri and only resets the
		// selection.
		if (mSelectImagePosition >= 0 && mSelectImagePosition < size && size > 0) {
			// replace the image at the selected position
			try {
				ImageWrapper wrapper = mImageList.get(mSelectImagePosition);
				if (wrapper != null) {
					// The uri is stored before decoding, so a failed decode keeps the new uri with
					// the old bitmap.
					wrapper.gameImage.imageUri = uri;
					Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
					// The old bitmap is recycled only after the new one has decoded.
					recycleBitmap(wrapper.imageView);
					wrapper.imageView.setImageBitmap(photo);	
				}
			} catch (Exception e) {
				LocalLog.i(TAG, "exception when load image from camera or gallery",e);
			}		
		} else {
			// Appending needs no selection (or an empty list) and fewer than four entries: with 3
			// held, a fourth is added; with 4 held, the uri is dropped.
			if ((mSelectImagePosition == -1 || size == 0) && size < 4) {	
				// append a new image
				try {
					ImageWrapper wrapper = new ImageWrapper();
					
					GameImage gameImage = new GameImage();
					gameImage.imageUri = uri;
					wrapper.gameImage = gameImage;
					
					ImageView iv = new ImageView(mActivity);
					
					Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
					iv.setImageBitmap(photo);
					
					wrapper.imageView = iv;
					
					// The listener keeps the wrapper, not an index, so the index is looked up at
					// click time and stays correct after removals.
					wrapper.imageView.setOnClickListener(new IvOnClickListener(wrapper));
					
					mImageList.add(wrapper);
					
					setImageView();
				} catch (Exception e) {
					LocalLog.i(TAG, "exception when load image from camera or gallery",e);
				}
			}
		}
		// Reached even when loading throws, since both try blocks catch their exceptions.
		mSelectImagePosition = -1;
	}
	
	private void setImageView() {
		// The old views are removed first, so an empty list leaves the container empty.
		mRelativeLayout_Images.removeAllViews();
		int size = mImageList.size();
		
		// Dimensions come back as float pixels and are truncated to int.
		int imageMargin = (int) this.getResources().getDimension(R.dimen.image_margin_in_image_release);
		int imagePadding = (int) this.getResources().getDimension(R.dimen.image_padding_in_image_release);
		// A single picture fills the container, inset by the margin on every side.
		if (size == 1) {
			ImageWrapper wrapper = mImageList.get(0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
			ImageView iv = wrapper.imageView;
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setBackgroundColor(this.getResources().getColor(R.color.white));
			iv.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
			mRelativeLayout_Images.addView(wrapper.imageView);
		} else if (size > 1 && size <= 4) {
			// lay out up to four images in a 2x2 grid
			int containerWidth = this.getResources().getDisplayMetrics().widthPixels;
			int containerHeight = (int) this.getResources().getDimension(R.dimen.image_container_height_in_image_release);
			int containerPadding = (int) this.getResources().getDimension(R.dimen.image_container_padding_in_image_release);
			for (int i = 0; i < size; i++) {
				// Cell width is derived from the screen width, not the container: with width 1080,
				// padding 20 and margin 10 it is 540 - 20 - 20 = 500; height follows the same
				// formula from the container height dimension.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containerWidth / 2 - containerPadding - imageMargin * 2, containerHeight / 2 - containerPadding - imageMargin * 2);
				if (i == 0) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				} else if (i == 1) {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					
				} else if (i == 2) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
				} else if (i == 3) {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
				}
				
				params.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
				ImageWrapper wrapper = mImageList.get(i);
				ImageView iv = wrapper.imageView;
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setBackgroundColor(this.getResources().getColor(R.color.white));
				iv.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
				mRelativeLayout_Images.addView(iv, params);
			}
			
			mRelativeLayout_Images.requestLayout();
		} else {
			// More than four only logs a message; zero leaves the container empty.
			if (size > 4) {
				LocalLog.i(TAG, "最多只能有4张图片");
			}
		}
	}
	
	/**
	 * Pairs the shown view with the GameImage that records its uri.
	 */
	private class ImageWrapper {
		ImageView imageView;
		GameImage gameImage;
	}
	
	private class IvOnClickListener implements View.OnClickListener {
		
		ImageWrapper wrapper; 
			
		public IvOnClickListener(ImageWrapper wrapper) {
			this.wrapper = wrapper;
		}

		@Override
		public void onClick(View v) {
			int size = mImageList.size();
			// If the wrapper is no longer in the list, the selection stays as it was.
			for (int i = 0; i < size; i++) {
				if (wrapper == mImageList.get(i)) {
					mSelectImagePosition = i;
					break;
				}
			}
			log();
			
			// The helper's result returns through onActivityResult, or as a null uri through
			// pictureUriResult for removal.
			mCameraHelper.onCamera(CameraHelper.CAMERA_OPTION_SHOW_REPLACE);
		}
	}

}
