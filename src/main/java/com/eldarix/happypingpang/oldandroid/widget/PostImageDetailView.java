package com.eldarix.happypingpang.oldandroid.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.Screen;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * A post's pictures one under another, each the full width of the view. Tapping a picture opens
 * PhotoPopupWindow at it.
 */
public class PostImageDetailView extends LinearLayout {

	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public PostImageDetailView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PostImageDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Replaces the pictures shown; a null or empty list hides the view.
	 */
	public void setUrls(final List<String> urls) {
		removeAllViews();
		if (urls == null || urls.isEmpty()) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		int space = (int) (5 * getResources().getDisplayMetrics().density);
		for (final String url : urls) {
			ImageView image = new ImageView(getContext());
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageResource(R.color.post_image_color);
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = space;
			addView(image, params);
			PostImageView.CacheImageLoader.getInstance(getContext()).displayImage(url, image, options);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotoPopupWindow menuWindow = new PhotoPopupWindow((Activity) getContext(), urls, url);
					menuWindow.showAtLocation(PostImageDetailView.this, Gravity.NO_GRAVITY, 0,
							new Screen(getContext()).getStatusBarHeight(PostImageDetailView.this));
				}
			});
		}
	}
}
