/*
 * Full-screen image browser shown as a popup, with one pager page per URL, opening on the tapped
 * image; a counter and a save button follow the selected page. The constructor sets up the window,
 * then initViews builds the pager and bindListeners wires the controls. currentUrl is the shared
 * state: the constructor sets it, each page change updates it, and the save button reads it. When
 * urls or currentUrl is null, all of this setup is skipped.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.Screen;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupWindow，图片缩放
 * 
 */
public class PhotoPopupWindow extends PopupWindow {
	/**
	 * Used for every page: images are cached on disk and decoded as RGB_565, which takes two bytes
	 * per pixel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	private Context context;
	private Screen screen;
	private TextView backBtn;
	private TextView saveBtn;
	private TextView count;
	private ViewPager viewPager;
	private List<String> urls;
	private String currentUrl;

	public PhotoPopupWindow(Activity context, List<String> urls, String currentUrl) {
		screen = new Screen(context);
		this.context = context;
		if (urls != null && currentUrl != null) {
			this.setFocusable(true);
			this.setBackgroundDrawable(new ColorDrawable(0xFF000000));
			View view = LayoutInflater.from(context).inflate(R.layout.widget_post_popup_views, null);
			this.setContentView(view);
			this.urls = urls;
			this.currentUrl = currentUrl;
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// Screen height minus the status bar, so the window fills the area below the bar;
			// PostImageView shows it at a status-bar-height y offset.
			this.setHeight(screen.getHeight() - screen.getStatusBarHeight(context.getWindow().getDecorView()));

			initViews(view);
			bindListeners();
		}

	}

	private void initViews(View view) {
		backBtn = (TextView) view.findViewById(R.id.widget_post_popup_back);
		saveBtn = (TextView) view.findViewById(R.id.widget_post_save_img);
		count = (TextView) view.findViewById(R.id.widget_post_popup_count);
		viewPager = (ViewPager) view.findViewById(R.id.widget_post_popup_viewPager);
		viewPager.setAdapter(new ImageAdapter(context, urls));
		// When currentUrl is not in the list, indexOf gives -1, the pager stays on page 0 and the
		// counter reads, for example, 0/4.
		int currentIndex = urls.indexOf(currentUrl);
		if (currentIndex >= 0) {
			viewPager.setCurrentItem(currentIndex, true);
		}
		count.setText((currentIndex + 1) + "/" + urls.size());
	}

	private void bindListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the page in view, because onPageSelected keeps currentUrl up to date;
				// failure and cancel do nothing and show no message.
				CacheImageLoader.getInstance(context).loadImage(currentUrl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
						// The image is inserted into the system image store with the current time
						// in milliseconds as its title, and a toast confirms it.
						MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, System.currentTimeMillis() + "", "happySport");
						Toast.makeText(context, "图片已保存到本地相册中！", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				count.setText((index + 1) + "/" + urls.size());
				// For example, index 2 of 5 sets the counter to 3/5 and currentUrl to urls.get(2).
				currentUrl = urls.get(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Builds every page up front and keeps it in list, so paging only attaches and detaches views
	 * and never reloads an image.
	 */
	private class ImageAdapter extends PagerAdapter {
		private List<View> list = new ArrayList<View>();
		private LayoutInflater inflater;

		public ImageAdapter(Context context, List<String> urls) {
			inflater = LayoutInflater.from(context);
			// inflater must be set before this call, because constructViewList uses it.
			list = constructViewList(context, urls);

		}

		private List<View> constructViewList(final Context context, List<String> urls) {
			List<View> list = new ArrayList<View>();
			for (int i = 0; i < urls.size(); i++) {
				// Inflating against viewPager with attachToRoot false gives the page the pager's
				// layout params without adding it; instantiateItem adds it later.
				View view = inflater.inflate(R.layout.widget_post_image_popup_viewpager_item, viewPager, false);
				final MatrixImageView imageView = (MatrixImageView) view.findViewById(R.id.widget_post_image_popup_viewpager_item_img);
				final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.widget_post_image_popup_viewpager_item_progressBar);
				// This cast requires the layout's pager to be an AlbumViewPager, or it throws
				// ClassCastException.
				imageView.setOnMovingListener((AlbumViewPager) viewPager);
				// Every page starts loading here, before it is shown; both failure and cancel fall
				// back to the default drawable.
				CacheImageLoader.getInstance(context).displayImage(urls.get(i), imageView, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
						imageView.setImageBitmap(BitmapUtil.ReadBitmapById(context, R.drawable.post_img_default));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						imageView.setImageBitmap(loadedImage);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.GONE);
						imageView.setImageBitmap(BitmapUtil.ReadBitmapById(context, R.drawable.post_img_default));
					}
				});
				list.add(view);
			}
			return list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			// Returns the prebuilt view as the page key, which isViewFromObject matches by
			// identity.
			arg0.addView(list.get(arg1));
			return list.get(arg1);
		}

		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			arg0.removeView(list.get(arg1));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Lazy singleton with double-checked locking on a volatile field; only the first caller's
	 * context is used. The configuration keeps one size per image in memory, uses a weak-reference
	 * memory cache and holds at most 100 disk files.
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
