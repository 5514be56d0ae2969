/*
 * Lets the user gather up to four pictures to release, starting from the Uri passed in the "uri"
 * extra. setImageFromUri either appends a new ImageWrapper or replaces the one at
 * mSelectImagePosition, and setImageView then rebuilds the container as one full-size view or a
 * two-by-two grid. Tapping a picture records its index and opens the CameraHelper replace option.
 * A camera or gallery result then replaces that picture, and a null callback from the helper
 * removes it. The selection is reset to -1 after each change so the next result appends, and the
 * bitmaps are recycled whenever a picture is replaced or removed and when the activity is
 * destroyed.
 */
package com.eldarix.happypingpang.oldandroid.activities.image;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.CameraHelper;
import com.eldarix.happypingpang.oldandroid.business.GameImage;
import com.eldarix.happypingpang.oldandroid.utils.ImageUtils;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.util.ArrayList;
import java.util.List;

public class ImageReleaseActivity extends Activity implements
        View.OnClickListener {
    private static final String TAG = "ImageReleaseActivity";

    private Activity mActivity;

    /** button_back.*/
    private ImageView mImageView_Back;

    /** button_release.*/
    private TextView mTextView_Release;

    /** textview_title.*/
    private TextView mTextView_Title;

    private EditText mEditText_Description;

    private RelativeLayout mRelativeLayout_Images;

    private ImageView mImageView_Face;

    private ImageView mImageView_At;

    private ImageView mImageView_Location;

    private ImageView mImageView_Tag;

    private ImageView mImageView_Topic;

    private TextView mTextView_CommentLength;

    private TextView mTextView_CommentMaxLength;

    private int mWindowWidth = 0;

    private int mWindowHeight = 0;

    /**
     * Holds the Uri last reported by the helper, null after a delete, and serves as the fallback
     * in onActivityResult.
     */
    private Uri mUri;

    private CameraHelper mCameraHelper;

    private ImageView mImageView_Arrow;

    /**
     * List order fixes the grid position: index 0 is top-left, 1 top-right, 2 bottom-left and 3
     * bottom-right. The list is created lazily in setImageFromUri, which initData calls, so it is
     * non-null once onCreate returns.
     */
    private List<ImageWrapper> mImageList;

    /**
     * A value of -1 means no picture is selected. IvOnClickListener sets it to the tapped
     * picture's index.
     */
    private int mSelectImagePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_release);
        mActivity = this;

        init();
    }

    private void init() {
        findViews();
        setListeners();
        mCameraHelper = new CameraHelper(mActivity) {
            protected void pictureUriResult(Uri uri) {
                mUri = uri;
                // null comes from the delete button: the tapped picture is removed.
                if(uri == null && mSelectImagePosition >= 0 && mSelectImagePosition < mImageList.size()) {
                    // The entry is removed before setImageView rebuilds the container, so its view
                    // is dropped. Later entries shift down: removing index 1 of three moves the
                    // old index 2 to top-right.
                    recycleBitmap(mImageList.remove(mSelectImagePosition).imageView);
                    setImageView();
                    // Clearing the selection makes the next camera or gallery result append rather
                    // than replace.
                    mSelectImagePosition = -1;
                }
            }
        };

        initData();
        mSelectImagePosition = -1;
    }

    private void initData() {
        Intent data = getIntent();
        // The key matches the one ImageDetailActivity puts. A missing extra passes null on to
        // setImageFromUri.
        Uri uri = data.getParcelableExtra("uri");
        setImageFromUri(uri);
    }

    /**
     * Logs the size and padding of each picture's view through LocalLog. It is called on every
     * picture tap.
     */
    private void log() {
        int count = mImageList.size();

        for(int i = 0; i < count; i++) {
            ImageWrapper wrapper = mImageList.get(i);
            ImageView iv = wrapper.imageView;

            int w = iv.getWidth();
            int h = iv.getHeight();
            int l = iv.getPaddingLeft();
            int r = iv.getPaddingRight();
            int t = iv.getPaddingTop();
            int b = iv.getPaddingBottom();

            LocalLog.i(TAG, "wrapper.width = " + w + ", height = "
                    +h + ", padding left = " + l + ", padding right = "
                    + r + ", padding top = " + t + ", padding bottom = "
                    + b);
        }
    }

    private void findViews() {
        mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);
        mTextView_Release = (TextView) findViewById(R.id.tv_titlebar_submit);
        mTextView_Release.setText(R.string.release);
        mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
        mTextView_Title.setText(R.string.image_release);
        ((TextView) findViewById(R.id.tv_titlebar_title))
            .setText(R.string.image_detail);
        mEditText_Description = (EditText) findViewById(R.id.edit_comment);
        mRelativeLayout_Images = (RelativeLayout) findViewById(R.id.relative_images);
        mImageView_Face = (ImageView) findViewById(R.id.iv_face);
        mImageView_At = (ImageView) findViewById(R.id.iv_at);
        mImageView_Location = (ImageView) findViewById(R.id.iv_location);
        mImageView_Topic= (ImageView) findViewById(R.id.iv_topic);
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
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                mTextView_CommentLength.setText(String.valueOf(length));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The five toolbar icons only move the arrow under the tapped icon; release and back have
        // their own handlers.
        if(v == mImageView_Back) {
            onBack();
        } else if(v == mImageView_At) {
            setArrow(v);
        } else if(v == mImageView_Face) {
            setArrow(v);
        } else if(v == mImageView_Location) {
            setArrow(v);
        } else if(v == mImageView_Tag) {
            setArrow(v);
        } else if(v == mImageView_Topic) {
            setArrow(v);
        } else if(v == mTextView_Release) {
            onRelease();
        }
    }

    /**
     * Recycles only bitmaps held by a BitmapDrawable; other drawables and a null view are left
     * alone. A recycled bitmap can no longer be drawn, so each caller either sets a new bitmap at
     * once or drops the view.
     */
    private void recycleBitmap(ImageView imageView) {
        if(imageView == null) {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if(drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            bitmap.recycle();
        }

        System.gc();
    }

    private void setArrow(View v) {
        // Fresh params on each call stop earlier alignment rules from carrying over. These align
        // rules refer to other views by id and only work when those views are siblings of the
        // arrow in the same RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, mRelativeLayout_Images.getId());

        // A null view centres the arrow horizontally. Otherwise the left and right edges of the
        // arrow are pinned to those of the tapped view, so the arrow spans its width.
        if(v == null) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            params.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, v.getId());
        }
        mImageView_Arrow.setLayoutParams(params);
        mImageView_Arrow.invalidate();
    }

    private void onRelease() {
        // With no pictures held, release shows a warning dialog.
        if(mImageList.size() <= 0) {
            warnning(R.string.title_image_empty, R.string.message_image_empty);
        }
    }

    private void warnning(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        // The listener does nothing; the dialog button closes the dialog by its default behaviour.
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onBack() {
        // While the camera cover is visible, back only hides it; otherwise the activity finishes.
        if(mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
            mCameraHelper.hideCameCover();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // performClick sends the hardware back key through onClick and onBack, the same path as
        // the title-bar button.
        mImageView_Back.performClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycles every bitmap still held. The list is non-null here because initData created it
        // during onCreate.
        int size = mImageList.size();
        for(int i = 0; i < size; i++) {
            ImageWrapper wrapper = mImageList.get(i);
            recycleBitmap(wrapper.imageView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            // Only successful camera or gallery results are handled. setImageFromUri then appends
            // or replaces, depending on mSelectImagePosition.
            switch(requestCode) {
                case CameraHelper.REQUEST_CAMERA:
                case CameraHelper.REQUEST_GALLERY: {
                    Uri uri = ImageUtils.getUri(this, data);
                    if(uri != null) {

                    } else {
                        // An intent without a Uri, for example after a camera capture, falls back
                        // to the Uri the helper reported.
                        uri = mUri;
                    }

                    setImageFromUri(uri);
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setImageFromUri(Uri uri) {
        if(mImageList == null) {
            mImageList = new ArrayList<ImageReleaseActivity.ImageWrapper>();
        }
        int count = mImageList.size();

        // Three cases. A valid index into a non-empty list replaces that image in place. Any index
        // other than -1 on a non-empty list does nothing. Otherwise (-1, or an empty list) the
        // picture is appended while fewer than four are held. Before init sets -1 the field is 0, but the list is still empty
        // then, so the first image is appended.
        if(mSelectImagePosition >= 0 && mSelectImagePosition < count && count > 0) {
            // replace the selected image
            try {
                ImageWrapper wrapper = mImageList.get(mSelectImagePosition);
                if(wrapper != null) {
                    wrapper.gameImage.imageUri = uri;
                    // The new bitmap is loaded before the old one is recycled, so a failed load
                    // throws before the view loses the bitmap it shows.
                    Bitmap bp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    recycleBitmap(wrapper.imageView);
                    wrapper.imageView.setImageBitmap(bp);
                }
            } catch(Exception e) {
                LocalLog.i(TAG,"exception when load image from camera or gallery", e);
            }
        } else if(!(mSelectImagePosition == -1 || count == 0)) {

        } else if(count < 4) {
            // add a new image
            try {
                ImageWrapper wrapper = new ImageWrapper();
                GameImage image = new GameImage();
                image.imageUri = uri;
                wrapper.gameImage = image;

                ImageView imageView = new ImageView(mActivity);
                Bitmap bp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                imageView.setImageBitmap(bp);

                wrapper.imageView = imageView;
                // The listener holds the wrapper rather than an index, so the tapped picture's
                // position is found at tap time and stays right after removals shift the list.
                wrapper.imageView.setOnClickListener(new IvOnClickListener(wrapper));
                mImageList.add(wrapper);

                // The container is rebuilt so the new view takes its grid slot; with two pictures
                // both sit in the top row.
                setImageView();

            } catch(Exception e) {
                LocalLog.i(TAG,"exception when load image from camera or gallery", e);
            }
        }
        // Reset on every path, so a replace applies only to the next result after a tap.
        mSelectImagePosition = -1;
    }

    private void setImageView() {
        // The container is rebuilt from the list on every call.
        mRelativeLayout_Images.removeAllViews();
        RelativeLayout.LayoutParams params = null;
        int size = mImageList.size();
        // getDimension returns pixels as a float, and the cast truncates it.
        int margin = (int) getResources().getDimension(R.dimen.image_margin_in_image_release);
        int padding = (int) getResources().getDimension(R.dimen.image_padding_in_image_release);

        // One picture fills the container inside the margin. An empty list, for example after the
        // last picture is deleted, leaves the container empty.
        if(size == 1) {
            ImageWrapper wrapper = mImageList.get(0);

            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, margin, margin, margin);
            ImageView imageView = wrapper.imageView;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundColor(getResources().getColor(R.color.white));
            imageView.setPadding(padding, padding, padding, padding);
            mRelativeLayout_Images.addView(wrapper.imageView);
        } else if(size > 1 && size <= 4) {
            // lay the images out in a 2x2 grid
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = (int) getResources().getDimension(R.dimen.image_container_height_in_image_release);
            int containerPadding = (int) getResources().getDimension(R.dimen.image_container_padding_in_image_release);
            for(int i = 0; i < size; i++) {
                params = new RelativeLayout.LayoutParams(
                        width / 2 - containerPadding - margin * 2,
                        height / 2 - containerPadding - margin * 2);
                // The list index picks the corner; with three pictures the bottom-right corner
                // stays empty.
                if(i == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if(i == 1) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if(i == 2) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else if(i == 3) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                params.setMargins(margin, margin, margin, margin);
                ImageWrapper wrapper = mImageList.get(i);
                ImageView imageView = wrapper.imageView;

                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setBackgroundColor(getResources().getColor(R.color.white));
                imageView.setPadding(padding, padding, padding, padding);
                mRelativeLayout_Images.addView(imageView,params);
            }
            mRelativeLayout_Images.requestLayout();
        } else if(size > 4) {
            // More than four pictures leaves the container empty after the removal above and only
            // logs a message.
            LocalLog.i(TAG, "最多只能有4张图片");
        }
    }

    /**
     * Binds a tap on one picture to its wrapper. The tap selects that picture and opens the
     * helper's replace option.
     */
    private class IvOnClickListener implements View.OnClickListener {
        ImageWrapper wrapper;

        public IvOnClickListener(ImageWrapper wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void onClick(View v) {
            int size = mImageList.size();
            // If the wrapper is no longer in the list, the selection keeps its previous value.
            for(int i = 0; i < size; i++) {
                if(wrapper == mImageList.get(i)) {
                    mSelectImagePosition = i;
                    break;
                }
            }
            log();
            // A camera or gallery result after this replaces the selected picture, and a null
            // pictureUriResult removes it.
            mCameraHelper.onCamera(CameraHelper.CAMERA_OPTION_SHOW_REPLACE);
        }

    }

    /**
     * Pairs the GameImage model with the view that shows it. A replace updates the imageUri of
     * gameImage together with the view's bitmap.
     */
    private class ImageWrapper {
        ImageView imageView;
        GameImage gameImage;
    }
}
