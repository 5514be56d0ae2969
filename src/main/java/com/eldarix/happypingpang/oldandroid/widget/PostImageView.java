/*
 * Shows up to three thumbnails for a post, plus a total-count label when there are more than
 * three, and opens PhotoPopupWindow on the tapped thumbnail. setUrls is the entry point: it hands
 * a list to displayImages, which resets and loads the cells, and then sets each cell's visibility
 * and click handler from urls. Thumbnails load through a nested loader singleton that is
 * configured on first use. A null or empty urls hides the whole view with GONE.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.Screen;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class PostImageView extends LinearLayout {
	private Screen screen;
	/**
	 * Disk-cached RGB_565 decoding, shared by all three cells.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	private Context context;
	private ImageView img1, img2, img3;
	private LinearLayout countLinear;
	private TextView count;

	public PostImageView(Context context) {
		super(context);
		init(context);
	}

	public PostImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PostImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		screen = new Screen(context);
		// The layout is attached to this view, so the lookups below find its cells.
		inflate(context, R.layout.widget_post_image, this);
		img1 = (ImageView) findViewById(R.id.widget_post_img1);
		img2 = (ImageView) findViewById(R.id.widget_post_img2);
		img3 = (ImageView) findViewById(R.id.widget_post_img3);
		countLinear = (LinearLayout) findViewById(R.id.widget_post_image_count_linear);
		count = (TextView) findViewById(R.id.widget_post_image_count);
	}

	/**
	 * 设置图片
	 * 
	 * @param urls
	 */
	public void setUrls(final List<String> urls, List<String> imageUrls) {
		// Shown first because an earlier call may have hidden it. urls decides which cells are
		// visible and what a tap opens, while imageUrls, when not empty, is what the cells load.
		// Both lists are matched by position.
		setVisibility(View.VISIBLE);
		// Example: five urls and an empty imageUrls load urls 0 to 2 and set the label to 共5张;
		// nine imageUrls would make the label count nine instead.
		if (urls != null) {
			// 加载图片
			displayImages(imageUrls == null || imageUrls.isEmpty() ? urls : imageUrls);

			// 根据图片数量设置size
			if (urls.size() > 3) {
				img1.setVisibility(View.VISIBLE);
				img2.setVisibility(View.VISIBLE);
				img3.setVisibility(View.VISIBLE);
				// 设置显示popUpWindow
				img1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the whole urls list with one entry as the start page, so the
						// popup can page through every image; context must be an Activity, or the
						// cast throws ClassCastException.
						PhotoPopupWindow menuWindow = new PhotoPopupWindow((Activity) context, urls, urls.get(0));
						// 显示窗口
						menuWindow.showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
					}
				});
				img2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoPopupWindow menuWindow = new PhotoPopupWindow((Activity) context, urls, urls.get(1));
						// 显示窗口
						menuWindow.showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
					}
				});
				img3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoPopupWindow menuWindow = new PhotoPopupWindow((Activity) context, urls, urls.get(2));
						// 显示窗口
						menuWindow.showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
					}
				});
			} else if (urls.size() == 3) {
				img1.setVisibility(View.VISIBLE);
				img2.setVisibility(View.VISIBLE);
				img3.setVisibility(View.VISIBLE);
				img1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoPopupWindow menuWindow = new PhotoPopupWindow((Activity) context, urls, urls.get(0));
						// 显示窗口
						menuWindow.showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
					}
				});
				img2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoPopupWindow menuWindow = new PhotoPopupWindow((Activity) context, urls, urls.get(1));
						// 显示窗口
						menuWindow.showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
					}
				});
				img3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoPopupWindow menuWindow = new PhotoPopupWindow((Activity) context, urls, urls.get(2));
						// 显示窗口
						menuWindow.showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
					}
				});
			} else if (urls.size() == 2) {
				img1.setVisibility(View.VISIBLE);
				img2.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE, so the unused cell keeps its space in the layout.
				img3.setVisibility(View.INVISIBLE);
				img1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoPopupWindow menuWindow = new PhotoPopupWindow((Activity) context, urls, urls.get(0));
						// 显示窗口
						menuWindow.showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
					}
				});
				img2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoPopupWindow menuWindow = new PhotoPopupWindow((Activity) context, urls, urls.get(1));
						// 显示窗口
						menuWindow.showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
					}
				});
				// Clearing the listener removes one left by an earlier call that had more images.
				img3.setOnClickListener(null);
			} else if (urls.size() == 1) {
				img1.setVisibility(View.VISIBLE);
				img2.setVisibility(View.INVISIBLE);
				img3.setVisibility(View.INVISIBLE);
				img1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoPopupWindow menuWindow = new PhotoPopupWindow((Activity) context, urls, urls.get(0));
						// 显示窗口
						menuWindow.showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
					}
				});
				img2.setOnClickListener(null);
				img3.setOnClickListener(null);
			} else {
				// An empty urls undoes the VISIBLE set at the start.
				setVisibility(View.GONE);
			}
		} else {
			setVisibility(View.GONE);
		}

	}

	/**
	 * 显示图片
	 * 
	 * @param imageUrls
	 */
	private void displayImages(List<String> imageUrls) {
		// Each call first paints all three cells with the placeholder colour, so a cell not loaded
		// this time does not keep an earlier call's image.
		img1.setImageResource(R.color.post_image_color);
		img2.setImageResource(R.color.post_image_color);
		img3.setImageResource(R.color.post_image_color);
		if (imageUrls != null) {
			// Only a list of more than three shows the count label; entries past the third are
			// counted but not shown.
			if (imageUrls.size() > 3) {
				// 设置第一张图片
				CacheImageLoader.getInstance(context).displayImage(imageUrls.get(0), img1, options);
				// 设置第二张图片
				CacheImageLoader.getInstance(context).displayImage(imageUrls.get(1), img2, options);
				// 设置第三张图片
				CacheImageLoader.getInstance(context).displayImage(imageUrls.get(2), img3, options);
				// 设置图片计数
				countLinear.setVisibility(View.VISIBLE);
				count.setText("共" + imageUrls.size() + "张");
			} else if (imageUrls.size() == 3) {
				// 设置第一张图片
				CacheImageLoader.getInstance(context).displayImage(imageUrls.get(0), img1, options);
				// 设置第二张图片
				CacheImageLoader.getInstance(context).displayImage(imageUrls.get(1), img2, options);
				// 设置第三张图片
				CacheImageLoader.getInstance(context).displayImage(imageUrls.get(2), img3, options);
				// 设置图片计数
				countLinear.setVisibility(View.GONE);
			} else if (imageUrls.size() == 2) {
				// 设置第一张图片
				CacheImageLoader.getInstance(context).displayImage(imageUrls.get(0), img1, options);
				// 设置第二张图片
				CacheImageLoader.getInstance(context).displayImage(imageUrls.get(1), img2, options);
				// 设置图片计数
				countLinear.setVisibility(View.GONE);
			} else if (imageUrls.size() == 1) {
				// 设置第一张图片
				CacheImageLoader.getInstance(context).displayImage(imageUrls.get(0), img1, options);
				// 设置图片计数
				countLinear.setVisibility(View.GONE);
			} else {
				// An empty list hides the whole view and leaves countLinear as it was.
				setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Same lazy singleton as the one in PhotoPopupWindow, but a separate class, so it holds its
	 * own instance and configuration, set from the first caller's context.
	 */
	static class CacheImageLoader extends ImageLoader {

		private volatile static CacheImageLoader instance;

		public static CacheImageLoader getInstance(Context context) {
			if (instance == null) {
				synchronized (ImageLoader.class) {
					if (instance == null) {
						instance = new CacheImageLoader();
						initImageLoader(context);
					}
				}
			}
			return instance;
		}

		private static void initImageLoader(Context context) {

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).denyCacheImageMultipleSizesInMemory()
					.memoryCache(new WeakMemoryCache()).discCacheFileCount(100).build();
			instance.init(config);
		}
	}
}
