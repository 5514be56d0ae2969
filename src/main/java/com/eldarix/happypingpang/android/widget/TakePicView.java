/*
 * Lets the user attach up to eight photos, shown in a Gallery whose last item is always an
 * add-picture placeholder. Tapping the placeholder opens the CameraHelper. The host forwards
 * onActivityResult, which picks the image URI, decodes it with a 480 by 800 target and puts the
 * bitmap first. Each photo has a delete button, and every count change rewrites the status text
 * and notifies OnPictureCountChangeListener. The host must call onCreate before the placeholder is
 * tapped, and must forward onBackPressed and the two instance-state methods itself.
 */
package com.eldarix.happypingpang.android.widget;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.utils.CameraHelper;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.utils.ImageUtils;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TakePicView extends LinearLayout {

    private TextView moreTxt;
    private Gallery mGallery;
    private Uri photoPicture;
    private CameraHelper mCameraHelper;
    private GalleryAdapter adapter;
    /**
     * Photos come newest first, followed by the placeholder, so with no photos the list holds one
     * item; imgCount counts the photos.
     */
    private ArrayList<Bitmap> list;
    private Uri mUri;
    private int imgCount;
    private final String TAG = TakePicView.class.getSimpleName();
    private OnPictureCountChangeListener onPictureCountChangeListener;

    private static final int MAX_IMG_COUNT = 8;
    private static final int PICWIDTH = 480;
    private static final int PICHEIGHT = 800;

    public TakePicView(Context context) {
        super(context);
        list = new ArrayList<Bitmap>();
        init(context);
    }

    public TakePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ArrayList<Bitmap>();
        init(context);
    }

    public TakePicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        list = new ArrayList<Bitmap>();
        init(context);
    }

    public void setOnPictureCountChangeListener(
            OnPictureCountChangeListener onPictureCountChangeListener) {
        this.onPictureCountChangeListener = onPictureCountChangeListener;
    }

    /**
     * Not the View override. The host must call this and onRestoreInstanceState with its own
     * Bundle. The photos are written to private files and only their names are saved; the
     * placeholder is added again on restore.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("count", imgCount);
        outState.putParcelable("uri", photoPicture);
        ArrayList<String> names = new ArrayList<String>();
        // Stops before the last item, so the placeholder is never written. A photo whose save
        // fails is left out of the names.
        for (int i = 0; i < list.size() - 1; i++) {
            // identityHashCode keeps the file names of two views apart. Each name is take_pic_,
            // then that hash, then the photo's index.
            String name = "take_pic_" + System.identityHashCode(this) + "_" + i + ".png";
            if (FileUtils.saveImage(getContext(), list.get(i), name)) {
                names.add(name);
            }
        }
        outState.putStringArrayList("bitmapNames", names);
        outState.putBoolean("isShow", isShown());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            imgCount = savedInstanceState.getInt("count");
            photoPicture = savedInstanceState.getParcelable("uri");
            // The photos are read back from their files and the placeholder goes last again, so
            // it replaces the one added in init without duplicating it.
            ArrayList<String> names = savedInstanceState.getStringArrayList("bitmapNames");
            list = new ArrayList<Bitmap>();
            if(names != null) {
                for(String name : names) {
                    Bitmap bitmap = FileUtils.readImage(getContext(), name);
                    if(bitmap != null) {
                        list.add(bitmap);
                    }
                }
            }
            list.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.game_tie_add_pic));
            if(savedInstanceState.getBoolean("isShow", false)) {
                setVisibility(View.VISIBLE);
            }else{
                setVisibility(View.GONE);
            }
            // A fresh adapter is needed because the old one still holds the previous list.
            update2Views();
        }
    }

    private void init(Context context) {
        // Views are inflated only for an Activity context; otherwise mGallery and moreTxt stay
        // null.
        if (context instanceof Activity) {
            LayoutInflater.from(context).inflate(R.layout.widget_take_pic_view, this);
            mGallery = (Gallery) findViewById(R.id.game_tie_gallery);
            moreTxt = (TextView) findViewById(R.id.game_tie_more_text);
            list.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.game_tie_add_pic));
            update2Views();
        }
    }

    private void update2Views() {
        adapter = new GalleryAdapter(list);
        mGallery.setAdapter(adapter);
        updateCount(imgCount);

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the placeholder reacts to a tap. At eight photos, a toast says that no more
                // can be added.
                if(position == list.size()-1){
                    if(imgCount<MAX_IMG_COUNT){
                        mCameraHelper.showCamera();
                    }else{
                        Toast.makeText(getContext(), "无法继续添加图片!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    public void clear() {
        // the last item is the "add picture" placeholder and stays
        while(list.size() > 1){
            list.remove(0);
        }
        adapter.notifyDataSetChanged();
        imgCount = 0;
        updateCount(imgCount);
        // clear also hides the whole view.
        setVisibility(View.GONE);
    }

    private void updateCount(int count) {
        // With no photos, the text says eight can be chosen. With 3 photos, it says 3 are chosen
        // and 5 more are allowed. The listener is called on every update, even when the count has
        // not changed.
        if (count == 0) {
            moreTxt.setText("共可选照片" + MAX_IMG_COUNT + "张");
        } else {
            moreTxt.setText("已选照片" + imgCount + "张，还可以添加" + (MAX_IMG_COUNT - imgCount)
                    + "张");
        }
        if(onPictureCountChangeListener != null) {
            onPictureCountChangeListener.onPictureCountChange(count);
        }
    }

    public void onBitmapResult(Bitmap bitmap) {
        // Bitmaps beyond eight are dropped. Inserting at index 0 keeps the newest photo first and
        // the placeholder last.
        if(imgCount<MAX_IMG_COUNT){
            imgCount++;
            updateCount(imgCount);
            list.add(0, bitmap);
            adapter.notifyDataSetChanged();
        }
    }

    public List<Bitmap> getBitmapList() {
        return list;
    }

    public boolean hasBitmap(){
        // True only when at least one photo sits ahead of the placeholder.
        return list != null && list.size() > 1;
    }

    public void onCreate(Activity activity) {
        // Built from getContext, not from the activity argument. pictureUriResult keeps the URI
        // the helper reports; onActivityResult uses it when the result carries no Intent.
        mCameraHelper = new CameraHelper((Activity) getContext()) {

            @Override
            protected void pictureUriResult(Uri uri) {
                photoPicture = uri;
            }
        };
    }

    public boolean onBackPressed() {
        if(mCameraHelper != null && mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
            mCameraHelper.hideCameCover();
            return true;
        }else if(isShown()){
            setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == CameraHelper.REQUEST_CAMERA ||
                    requestCode == CameraHelper.REQUEST_GALLERY){
                // URI choice: an Intent with data gives its URI, and no Intent means photoPicture
                // is used. An Intent without data, or a null photoPicture, falls back to
                // ImageUtils.getUri.
                mUri = null;
                if(data != null) {
                    if(data.getData() != null) {
                        mUri = data.getData();
                    }
                }else{
                    mUri = photoPicture;
                }
                if(mUri == null) {
                    mUri = ImageUtils.getUri(getContext(), data);
                }
                try {
                    Bitmap bmp= ImageUtils.getBitmap( getContext(),
                            mUri, PICWIDTH,
                            PICHEIGHT);
                    if(bmp != null){
                        onBitmapResult(bmp);
                    }
                } catch (IOException e) {
                    LocalLog.e(TAG, e.getMessage());
                }finally {
                    // Cleared whether decoding succeeds or throws, so a later result cannot reuse
                    // this URI.
                    photoPicture = null;
                }
            }
        }
    }

    /**
     * Shares the list instance it is given, so changes made through list show after
     * notifyDataSetChanged.
     */
    class GalleryAdapter extends BaseAdapter {

        private List<Bitmap> list;
        LayoutInflater inflater;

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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView del = null;
            ImageView content = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.game_tie_image_item, null);
            }
            del = (ImageView) convertView.findViewById(R.id.game_tie_image_item_del);
            content = (ImageView) convertView.findViewById(R.id.game_tie_game_item_content);
            // The placeholder gets no delete button, and no image is set on it here.
            if(position == list.size()-1){
                del.setVisibility(View.GONE);
            }else{
                content.setImageBitmap(list.get(position));
                del.setVisibility(View.VISIBLE);
                del.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the photo bound to this row, lowers the count and refreshes,
                        // which rebinds every row with its new position.
                        list.remove(position);
                        imgCount--;
                        updateCount(imgCount);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }

    public interface OnPictureCountChangeListener {
        void onPictureCountChange(int count);
    }
}
