/*
 * Image-loading listener for the Universal Image Loader that only reacts when loading completes,
 * putting the loaded bitmap into the target view if it is an ImageView; the start, failure and
 * cancel callbacks do nothing.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MyImageLoadingListener implements ImageLoadingListener{

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Other view types are ignored, and a failed load leaves the view as it was.
        if (view instanceof ImageView) {
            ((ImageView)view).setImageBitmap(loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        
    }

}
