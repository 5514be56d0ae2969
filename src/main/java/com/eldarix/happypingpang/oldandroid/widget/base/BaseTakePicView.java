/*
 * Shows picked or captured photos in a `Gallery`, followed by an "add" placeholder. `list` holds
 * the photos with the placeholder always as its last entry, and `imgCount` counts the photos.
 * Tapping the placeholder opens the camera through `mCameraHelper` while under `MAX_IMG_COUNT`.
 * The host forwards `onActivityResult`, where the image is decoded and passed to `onBitmapResult`,
 * which puts it first. The host must call `onCreate` before the placeholder is tapped, and
 * forwards back presses and state saving. Count changes update the caption and the optional
 * listener.
 */
package com.eldarix.happypingpang.oldandroid.widget.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.CameraHelper;
import com.eldarix.happypingpang.oldandroid.utils.FileUtils;
import com.eldarix.happypingpang.oldandroid.utils.ImageUtils;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.widget.TakePicView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseTakePicView extends LinearLayout {
    private final String TAG = TakePicView.class.getSimpleName();
    /**
     * Default limit of 8 photos; `setMaxImage` can change it.
     */
    private int MAX_IMG_COUNT = 8;
    protected CameraHelper mCameraHelper;

    private Gallery mGallery;
    private GalleryAdapter adapter;
    private TextView moreTxt;
    /**
     * Number of photos in `list`, which is always one less than `list.size()` while the
     * placeholder is present.
     */
    private int imgCount;
    /**
     * Capture target URI reported by `CameraHelper`; it is the fallback in `onActivityResult` and
     * is saved with the instance state.
     */
    private Uri photoPicture;
    /**
     * Target width and height passed to `ImageUtils.getBitmap` when a chosen image is decoded.
     */
    private int PICWIDTH = 480;
    private int PICHEIGHT = 800;

    private ArrayList<Bitmap> list = new ArrayList<Bitmap>();

    public BaseTakePicView(Context context) {
        super(context);
        init(context);
    }

    public BaseTakePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseTakePicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 设置图片画廊最大数量
     */
    public void setMaxImage(int maxImage) {
        // Refreshes the caption at once so it reflects the new limit.
        MAX_IMG_COUNT = maxImage;
        updateCount(imgCount);
    }

    public void setPicSize(int width, int height) {
        PICWIDTH = width;
        PICHEIGHT = height;
    }

    public interface OnPictureCountChangeListener {
        void onPictureCountChange(int count);
    }

    private OnPictureCountChangeListener onPictureCountChangeListener;

    public void setOnPictureCountChangeListener(OnPictureCountChangeListener l) {
        onPictureCountChangeListener = l;
    }

    /**
     * The hosting Activity must call this itself. The photos are written to files and only
     * their names are saved; the placeholder is added again on restore.
     */
    public void onSaveInstanceState(Bundle outState){
        outState.putInt("count",imgCount);
        outState.putParcelable("uri", photoPicture);
        ArrayList<String> names = new ArrayList<String>();
        // The bound `size() - 1` skips the placeholder; e.g. `[p0, p1, add]` writes two files with
        // indexes 0 and 1.
        for(int i=0;i<list.size()-1;i++){
            // The view's identity hash and the index go into each name, so two of these views in
            // one activity write different files.
            String name = "take_pic_" + System.identityHashCode(this) + "_" + i + ".png";
            FileUtils.saveImageToLocalDisk(getContext(), list.get(i), name);
            names.add(name);
        }
        outState.putStringArrayList("bitmapNames",names);
        outState.putBoolean("isShow",isShown());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState){
        if(savedInstanceState!=null){
            imgCount = savedInstanceState.getInt("count");
            // The URI is restored so a capture started before recreation can still be read in
            // `onActivityResult`.
            photoPicture = savedInstanceState.getParcelable("uri");
            // The photos are read back from their files and the placeholder goes last again, so
            // the one added in init is replaced, not duplicated.
            ArrayList<String> names = savedInstanceState.getStringArrayList("bitmapNames");
            list = new ArrayList<Bitmap>();
            if(names!=null){
                for(String name : names){
                    Bitmap bitmap = FileUtils.readImage(getContext(), name);
                    // A file that reads back as null is skipped rather than added as a null entry.
                    if(bitmap!=null) list.add(bitmap);
                }
            }
            list.add(BitmapFactory.decodeResource(getContext().getResources(), getDefaultDrawableId()));
            if(savedInstanceState.getBoolean("isShow", false)) setVisibility(VISIBLE);
            else setVisibility(GONE);
            // A new adapter is needed here because `list` was replaced and the old adapter still
            // refers to the previous list object.
            update2Views();
        }
    }


    private void init(Context context) {
        // With a non-`Activity` context nothing is inflated and the view stays empty.
        if(!(context instanceof Activity)){
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.widget_take_pic_view, this);
        mGallery = (Gallery) findViewById(R.id.game_tie_gallery);
        moreTxt = (TextView) findViewById(R.id.game_tie_more_text);

        // The placeholder is added before any photo, so every later insertion at index 0 keeps it
        // last.
        list.add(BitmapFactory.decodeResource(getContext().getResources(), getDefaultDrawableId()));
        update2Views();
    }

    protected int getDefaultDrawableId(){
        return R.drawable.game_tie_add_pic;
    }

    private void update2Views(){
        // The adapter shares `list` itself rather than a copy, so `notifyDataSetChanged` is enough
        // after in-place changes.
        adapter = new GalleryAdapter(list);
        mGallery.setAdapter(adapter);
        updateCount(imgCount);
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last position, the placeholder, reacts to taps.
                if (position == list.size() - 1) { /* add pic btn click*/
                    if (imgCount < MAX_IMG_COUNT) {
                        // `mCameraHelper` is created in `onCreate`, so that must have been called
                        // before this tap.
                        mCameraHelper.showCamera();
                    } else
                        Toast.makeText(getContext(), "无法继续添加图片!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void clear() {
        // keep only the trailing "add picture" item
        while (list.size() > 1) list.remove(0);
        // The view is hidden after clearing; the placeholder stays for the next use.
        adapter.notifyDataSetChanged();
        imgCount = 0;
        updateCount(imgCount);
        setVisibility(GONE);
    }

    private void updateCount(int count){
        if (count == 0) {
            moreTxt.setText(getDefaultText(MAX_IMG_COUNT));
        } else {
            // Example: with a limit of 8 and 3 photos, the caption reports 3 chosen and 8 - 3 = 5
            // still allowed.
            moreTxt.setText("已选照片"+imgCount+"张，还可以添加"+(MAX_IMG_COUNT - imgCount)+"张");
        }
        if(onPictureCountChangeListener != null) {
            onPictureCountChangeListener.onPictureCountChange(count);
        }
    }

    public void onBitmapResult(Bitmap bm){
        if (imgCount < MAX_IMG_COUNT) {
            imgCount++;
            updateCount(imgCount);
            // Inserting at index 0 shows the newest photo first and keeps the placeholder at the
            // end; a bitmap arriving at the limit is dropped.
            list.add(0, bm);
            adapter.notifyDataSetChanged();
        }
    }
    public List<Bitmap> getBitmapList(){
        // Returns a new list without the placeholder, so callers can change it without affecting
        // the gallery; the bitmaps themselves are shared.
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        if(list!= null && list.size()>1) {
            for(int i=0;i<list.size()-1;i++){
                bitmapList.add(list.get(i));
            }
        }
        return bitmapList;
    }
    public boolean hasBitmap(){
        boolean b = false;
        // True once any photo is present, since the placeholder alone gives a size of 1.
        if(list!= null && list.size()>1) {
            b = true;
        }
        return b;
    }

    class GalleryAdapter extends BaseAdapter {
        private List<Bitmap> list;

        public GalleryAdapter(List<Bitmap> list) {
            this.list = list;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        LayoutInflater inflater;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView delImg = null, img = null;
            // Rows are inflated from `getDefaultLayoutId()` only when no recycled view is offered.
            if (convertView == null) {
                convertView = inflater.inflate(getDefaultLayoutId(), null);
            }
            delImg = (ImageView) convertView.findViewById(getDefaultItemDelId());
            img = (ImageView) convertView.findViewById(getDefaultItemContentId());
            // The placeholder row gets no bitmap set and has its delete icon hidden.
            if (position != list.size() - 1) {
                img.setImageBitmap(list.get(position));
            } else { /* last delete button hide */
                delImg.setVisibility(View.GONE);
                return convertView;
            }
            // Set visible again because a recycled row may have been the placeholder with its
            // delete icon hidden.
            delImg.setVisibility(View.VISIBLE);
            delImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // `position` is captured when the row is bound; removal shifts later photos
                    // down and `notifyDataSetChanged` rebinds them with new positions.
                    list.remove(position);
                    imgCount--;
                    updateCount(imgCount);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

    }

    /**
     * Caption shown when no photo has been chosen; subclasses may override this and the layout and
     * id hooks below.
     */
    protected String getDefaultText(int maxImgCount){
        return "共可选照片" + maxImgCount + "张";
    }
    protected int getDefaultLayoutId(){
        return R.layout.game_tie_image_item;
    }
    protected int getDefaultItemDelId(){
        return R.id.game_tie_image_item_del;
    }
    protected int getDefaultItemContentId(){
        return R.id.game_tie_game_item_content;
    }

	/*拍照返回的图片URI*/
    private Uri mUri;

    public void onCreate(Activity activity) {
        // The view's own context is cast to `Activity`; the `activity` argument is not used for
        // this.
        mCameraHelper = new CameraHelper((Activity)getContext()) {
            @Override
            protected void pictureUriResult(Uri uri) {
                // Stores the capture target so `onActivityResult` can fall back to it when the
                // result intent carries no URI.
                photoPicture = uri;
            }

        };
    }
    public boolean onBackPressed(){
        // A back press first closes the camera cover, then hides this view; `true` tells the host
        // the press was consumed.
        if(mCameraHelper!=null && mCameraHelper.getCameraCoverVisibility()==View.VISIBLE){
            mCameraHelper.hideCameCover();
            return true;
        }
        if(isShown()){
            setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CAMERA and REQUEST_GALLERY with RESULT_OK are handled. Any other result is ignored.
        if (resultCode == Activity.RESULT_OK && (requestCode == CameraHelper.REQUEST_CAMERA || requestCode == CameraHelper.REQUEST_GALLERY)) {
            // A URI in the result intent wins. Otherwise the stored capture URI is used.
            if (data != null && data.getData() != null)
                mUri = data.getData();
            else
                mUri = photoPicture;
            if (mUri == null)// 兜底：从 data 中解析图片 URI
                mUri = ImageUtils.getUri(getContext(), data);
            try {
                // Decodes the image bounded by `PICWIDTH` x `PICHEIGHT`; a null bitmap adds
                // nothing.
                Bitmap bitmap = ImageUtils.getBitmap(getContext(), mUri, PICWIDTH, PICHEIGHT);
                if (bitmap != null) {
                    onBitmapResult(bitmap);
                }
            } catch (IOException e) {
                LocalLog.e(TAG, e.getMessage());
            } finally {
                // The capture URI is cleared whether decoding succeeds or fails, so a later result
                // cannot reuse it.
                photoPicture = null;
            }
        }
    }
}
