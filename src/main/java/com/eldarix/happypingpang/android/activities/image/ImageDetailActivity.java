/*
 * Shows the detail screen for one image: a title bar with back and camera buttons, fields for the
 * image's details, and a comment list filled with ten generated comments. onCreate sets the layout
 * and calls init, which looks up the views, routes their clicks to onClick, creates a CameraHelper
 * whose callback stores a photo Uri in photoUri, and fills the list. An OK camera or gallery
 * result is forwarded to ImageReleaseActivity under the "uri" extra. Back first closes the camera
 * cover if it is showing, and otherwise finishes the activity.
 */
package com.eldarix.happypingpang.android.activities.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.utils.CameraHelper;
import com.eldarix.happypingpang.android.adapter.CommentAdapter;
import com.eldarix.happypingpang.android.business.Comment;
import com.eldarix.happypingpang.android.business.Profile;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageDetailActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ImageDetailActivity";

	/**
	 * Set to this activity in onCreate before init, and passed as the Activity argument to the
	 * CameraHelper and the CommentAdapter.
	 */
	private Activity mActivity;

	private ImageView mImageView_Back;
	private ImageView mImageView_Camera;
	private ImageView mImageView_Shortcut;

	private TextView mTextView_Title;

	private ImageView mImageView_Image;
	private TextView mTextView_Favorite;
	private TextView mTextView_CreatorName;
	private TextView mTextView_CreateTime;
	private TextView mTextView_ImageDescription;
	private TextView mTextView_Comments;
	private TextView mTextView_Forwards;
	private TextView mTextView_Paws;

	private ListView mListView_Comments;

	private TextView mTextView_BtnRefresh;
	private TextView mTextView_BtnComment;
	private TextView mTextView_BtnForward;
	private TextView mTextView_BtnTag;
	/**
	 * Written by the CameraHelper callback; onActivityResult falls back to it when the result
	 * Intent yields no Uri.
	 */
	private Uri photoUri;

	private CameraHelper mCameraHelper;
	/**
	 * The Uri last forwarded to ImageReleaseActivity.
	 */
	private Uri mUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init, because findViews looks up ids in it; without it
		// findViewById returns null and the setVisibility calls throw.
		this.setContentView(R.layout.image_detail);
		mActivity = this;
		init();

	}

	private void init() {
		findViews();
		setListeners();
		// The anonymous subclass keeps whatever Uri the helper reports, so it is available when
		// the camera result arrives.
		mCameraHelper = new CameraHelper(mActivity) {
			@Override
			protected void pictureUriResult(Uri uri) {
				photoUri = uri;
			}
		};
		loadImage();
	}

	private void findViews() {
		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
		// On this screen the title bar shows back and hides the shortcut icon.
		mImageView_Back.setVisibility(View.VISIBLE);
		mImageView_Camera = (ImageView) findViewById(R.id.iv_titlebar_camera);
		mImageView_Shortcut = (ImageView) findViewById(R.id.iv_titlebar_shortcut);
		mImageView_Shortcut.setVisibility(View.GONE);
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.image_detail);

		mImageView_Image = (ImageView) findViewById(R.id.iv_image);
		mTextView_Favorite = (TextView) findViewById(R.id.tv_favorite);
		mTextView_CreatorName = (TextView) findViewById(R.id.tv_creator_name);
		mTextView_CreateTime = (TextView) findViewById(R.id.tv_create_time);
		mTextView_ImageDescription = (TextView) findViewById(R.id.tv_image_description);
		mTextView_Comments = (TextView) findViewById(R.id.tv_comments);
		mTextView_Forwards = (TextView) findViewById(R.id.tv_forwards);
		mTextView_Paws = (TextView) findViewById(R.id.tv_paws);

		mListView_Comments = (ListView) findViewById(R.id.lv_comments);

		mTextView_BtnRefresh = (TextView) findViewById(R.id.tv_btn_refresh);
		mTextView_BtnComment = (TextView) findViewById(R.id.tv_btn_comment);
		mTextView_BtnForward = (TextView) findViewById(R.id.tv_btn_forward);
		mTextView_BtnTag = (TextView) findViewById(R.id.tv_btn_tag);
	}

	private void setListeners() {
		mImageView_Back.setOnClickListener(this);
		mImageView_Camera.setOnClickListener(this);

		mTextView_Favorite.setOnClickListener(this);
		mTextView_BtnRefresh.setOnClickListener(this);
		mTextView_BtnComment.setOnClickListener(this);
		mTextView_BtnForward.setOnClickListener(this);
		mTextView_BtnTag.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in findViews, so each branch fires
		// only for that exact view.
		if (v == mImageView_Back) {
			onBack();
		} else if (v == mImageView_Camera) {
			mCameraHelper.showCamera();
		} else if (v == mTextView_Favorite) {
			// Only sets the selected state; nothing here clears it, so later taps leave it
			// selected.
			mTextView_Favorite.setSelected(true);
		} else if (v == mTextView_BtnComment) {

		} else if (v == mTextView_BtnForward) {

		} else if (v == mTextView_BtnRefresh) {
			onRefresh();
		}
	}

	private void onBack() {
		onBackPressed();
	}

	/**
	 * Loading only fills the comment list.
	 */
	private void loadImage() {
		setComments();
	}

	private void setComments() {
		List<Comment> commentList = new ArrayList<Comment>();
		// Builds comments with ids 0 to 9, each dated now and carrying the same fixed content; the
		// releaser's profile name is "user" + i, for example i = 3 gives "user3".
		for (int i = 0; i < 10; i++) {
			Comment comment = new Comment();
			comment.content = "\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba";
			comment.id = i;
			comment.releaseDate = new Date();
			User user = new User();
			Profile profile = new Profile();
			profile.name = "user" + i;
			user.profile = profile;
			comment.releaser = user;
			commentList.add(comment);
		}
		// The adapter receives the whole list at once, and setting it on the ListView displays all
		// ten rows.
		CommentAdapter adapter = new CommentAdapter(mActivity, commentList);
		mListView_Comments.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	private void onRefresh() {
		onLoad();
	}

	private void onLoad() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK camera and gallery results are handled. The Uri from the Intent wins,
		// else photoUri; if both are null, the "uri" extra is null.
		if (resultCode == RESULT_OK && (requestCode == CameraHelper.REQUEST_CAMERA || requestCode == CameraHelper.REQUEST_GALLERY)) {
			mUri = ImageUtils.getUri(mActivity, data);
			if (mUri == null) {
				mUri = photoUri;
			}
			Intent i = new Intent(mActivity, ImageReleaseActivity.class);
			i.putExtra("uri", mUri);
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open camera cover first, so leaving the screen takes a second back press.
		if (mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
			mCameraHelper.hideCameCover();
		} else {
			finish();
		}
	}
}
