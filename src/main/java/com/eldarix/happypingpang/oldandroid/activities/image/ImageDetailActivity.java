/*
 * Shows the detail screen for one image. onCreate inflates the layout, and init binds the views,
 * routes the clickable ones to onClick, creates a CameraHelper and fills the comment list with ten
 * Comment objects built in place through a CommentAdapter. When the camera or gallery returns
 * RESULT_OK, the chosen Uri is sent to ImageReleaseActivity under the "uri" extra; if the result
 * intent yields no Uri, the one the helper last reported is sent instead. A back press first
 * closes the helper's camera cover and only then finishes the activity.
 */
package com.eldarix.happypingpang.oldandroid.activities.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.CameraHelper;
import com.eldarix.happypingpang.oldandroid.adapter.CommentAdapter;
import com.eldarix.happypingpang.oldandroid.business.Comment;
import com.eldarix.happypingpang.oldandroid.business.Profile;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageDetailActivity extends Activity implements
        View.OnClickListener {
    private static final String TAG = "ImageDetailActivity";

    /**
     * Holds this activity so the anonymous CameraHelper subclass and the adapter can take it as
     * their Context.
     */
    private Activity mActivity;

    /** button_back.*/
    private ImageView mImageView_Back;

    /** button_camera.*/
    private ImageView mImageView_Camera;

    /** btn_shortcut.*/
    private ImageView mImageView_Shortcut;

    /** textview_title.*/
    private TextView mTextView_Title;

    /** image view of image.*/
    private ImageView mImageView_Image;

    /** add to my favorite.*/
    private TextView mTextView_Favorite;

    /** name of image creator.*/
    private TextView mTextView_CreatorName;

    /** create time.*/
    private TextView mTextView_CreateTime;

    /** description of image.*/
    private TextView mTextView_ImageDescription;

    /** num of comments.*/
    private TextView mTextView_Comments;

    /** num of forwards.*/
    private TextView mTextView_Forwards;

    /** num of paws.*/
    private TextView mTextView_Paws;

    /** listview of comments.*/
    private ListView mListView_Comments;

    private TextView mTextView_BtnRefresh;

    private TextView mTextView_BtnComment;

    private TextView mTextView_BtnForward;

    private TextView mTextView_BtnTag;

    /**
     * Set only by the CameraHelper callback, and read in onActivityResult when ImageUtils.getUri
     * finds no Uri in the result intent.
     */
    private Uri photoUri;

    /**
     * Created in init during onCreate, before any click or back press can reach onClick or
     * onBackPressed, which both dereference it.
     */
    private CameraHelper mCameraHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail);
        mActivity = this;

        init();
    }

    private void init() {
        // findViews must run first, because setListeners and setComments dereference the view
        // fields it assigns.
        findViews();
        setListeners();

        // The override keeps whatever Uri the helper reports, null included, so a later camera
        // result can fall back to it.
        mCameraHelper = new CameraHelper(mActivity) {
            protected void pictureUriResult(Uri uri) {
                photoUri = uri;
            }
        };

        // add data
        loadImage();
    }

    private void findViews() {
        mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
        // The title bar is set up for this screen: the back button is shown, the shortcut button
        // is hidden and the title is set from resources.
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
        // Views are matched by identity against the fields, so only the seven views registered in
        // setListeners reach a branch.
        if(v == mImageView_Back) {
            onBack();
        } else if(v == mImageView_Camera) {
            mCameraHelper.showCamera();
        } else if(v == mTextView_Favorite) {
            // Selection is only ever set here and never cleared, so repeated taps leave the
            // favorite view selected.
            mTextView_Favorite.setSelected(true);
        } else if(v == mTextView_BtnComment) {

        } else if(v == mTextView_BtnForward) {

        } else if(v == mTextView_BtnRefresh) {
            onRefresh();
        } else if(v == mTextView_BtnTag) {

        }
    }

    /**
     * Routes the title-bar back button through onBackPressed, so it follows the same cover-first
     * rule as the hardware back key.
     */
    private void onBack() {
        onBackPressed();
    }

    private void loadImage() {
        // for development, use test data
        setComments();
    }

    /**
     * Builds ten comments with ids 0 to 9, each dated at the moment it is built and carrying the
     * same fixed content. Each releaser is a User whose Profile name is "user" plus the index, for
     * example "user3" for id 3.
     */
    private void setComments() {
        List<Comment> list = new ArrayList<>();
        for(int i = 0; i < 10; i++) {
            Comment comment = new Comment();
            comment.content = "\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba\u8bc4\u8bba";
            comment.id = i;
            comment.releaseDate = new Date();

            User user = new User();
            Profile profile = new Profile();
            profile.name = "user" + i;
            user.profile = profile;
            comment.releaser = user;

            list.add(comment);
        }

        // The adapter is created once with this list; showing other comments needs a new list or
        // adapter.
        CommentAdapter adapter = new CommentAdapter(mActivity,list);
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
        // Refresh goes through onLoad, so any reload behaviour belongs there.
        onLoad();
    }

    private void onLoad() {
    }

    /**
     * Holds the Uri last passed to ImageReleaseActivity.
     */
    private Uri mUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for REQUEST_CAMERA and REQUEST_GALLERY are handled, both the same way;
        // anything else is ignored.
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case CameraHelper.REQUEST_CAMERA:
                case CameraHelper.REQUEST_GALLERY: {
                    mUri = ImageUtils.getUri(mActivity, data);
                    if(mUri != null) {

                    } else {
                        // No Uri in the intent, for example after a camera capture, means the Uri
                        // reported through pictureUriResult is used.
                        mUri = photoUri;
                    }
                    // ImageReleaseActivity reads this value back with getParcelableExtra("uri"),
                    // so the key must match on both sides.
                    Intent intent = new Intent(mActivity, ImageReleaseActivity.class);
                    intent.putExtra("uri", mUri);
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the camera cover is visible, the first back press only hides it, and a second
        // press finishes the activity.
        if(mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
            mCameraHelper.hideCameCover();
        } else {
            finish();
        }
    }
}
