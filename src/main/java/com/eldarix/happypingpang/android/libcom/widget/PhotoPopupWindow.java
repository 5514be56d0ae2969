/*
 * Shows a full-width photo viewer in a popup window: a ViewPager with one page per URL, a position
 * counter, a back button and a save button. The constructors set up the window and select the page
 * for the given current URL. The page listener keeps the counter and currentUrl in step with the
 * visible page. Save loads currentUrl through a separately configured image loader and writes it
 * to the system gallery. The pager adapter builds every page and starts every download when it is
 * created.
 */
package com.eldarix.happypingpang.android.libcom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.libcom.R;
import com.eldarix.happypingpang.android.libcom.utils.BitmapUtil;
import com.eldarix.happypingpang.android.libcom.utils.ScreenUtil;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoPopupWindow extends PopupWindow {

	private Context context;
	private TextView count;
	private ViewPager viewPager;
	private ImageView backBtn;
	private TextView saveBtn;
	private List<String> urls;
	private String currentUrl;
	private int sourceCount = 0; // 原本大图对应的显示数字
	/**
	 * Total paired with sourceCount; 0 means no original position is known, so the counter uses
	 * the list position.
	 */
	private int sourceTotal = 0;

	/**
	 * Page options: disc caching and RGB_565, which uses two bytes per pixel and keeps no alpha.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * With a null list or current URL only the context is stored: no content view is set and the
	 * view fields stay null.
	 */
	public PhotoPopupWindow(Activity context, List<String> urls, String currentUrl) {
		this.context = context;
		if (null != urls && null != currentUrl) {

			// 设置弹出窗体可获取焦点
			this.setFocusable(true);
			this.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

			// 覆盖的布局界面
			View view = LayoutInflater.from(context).inflate(
					R.layout.libcom_widget_post_popup_views, null);

			this.setContentView(view);
			this.urls = urls;
			this.currentUrl = currentUrl;
			// Full width, and the height stops at the status bar, so the window covers the rest of
			// the screen.
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ScreenUtil.getScreenHeight(context)
					- ScreenUtil.getStatusBarHeight(context, context.getWindow().getDecorView()));

			initViews(view);
			bindListeners();
		}
	}

	/**
	 * Same setup as the other constructor, also storing the image's place in a larger original
	 * set.
	 */
	public PhotoPopupWindow(Activity context, List<String> urls, String currentUrl, int sourceCount, int sourceTotal) {
		this.context = context;
		this.sourceCount = sourceCount;
		this.sourceTotal = sourceTotal;
		if (null != urls && null != currentUrl) {

			// 设置弹出窗体可获取焦点
			this.setFocusable(true);
			this.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

			// 覆盖的布局界面
			View view = LayoutInflater.from(context).inflate(
					R.layout.libcom_widget_post_popup_views, null);

			this.setContentView(view);
			this.urls = urls;
			this.currentUrl = currentUrl;
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ScreenUtil.getScreenHeight(context)
					- ScreenUtil.getStatusBarHeight(context, context.getWindow().getDecorView()));

			initViews(view);
			bindListeners();
		}
	}

	private void initViews(View view) {
		backBtn = (ImageView) view.findViewById(R.id.widget_post_popup_back);
		saveBtn = (TextView) view.findViewById(R.id.widget_post_save_img);
		count = (TextView) view.findViewById(R.id.widget_post_popup_count);
		viewPager = (ViewPager) view.findViewById(R.id.widget_post_popup_viewPager);
		viewPager.setAdapter(new ImageAdapter(context, urls));

		// indexOf gives -1 when currentUrl is not in the list; the pager then stays on the first
		// page and the counter reads "0/n".
		int index = urls.indexOf(currentUrl);
		if (index >= 0) {
			viewPager.setCurrentItem(index, true);
		}
		// A single image with a known total shows its original place, e.g. "3/9", instead of
		// "1/1".
		if (urls.size() == 1 && sourceTotal != 0) {
			count.setText(sourceCount + "/" + sourceTotal);
		} else {
			count.setText((index + 1) + "/" + (urls.size()));
		}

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
				// currentUrl follows the visible page, so this saves the photo on screen; on
				// success it goes to the gallery with the current time in milliseconds as title.
				// Failure and cancel do nothing, so no message appears.
				CacheImageLoader.getInstance(context).loadImage(currentUrl,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
								MediaStore.Images.Media.insertImage(context.getContentResolver(),
										bitmap, System.currentTimeMillis() + "", "happySport");
								Toast.makeText(context, "图片已保存到本地相册中！", Toast.LENGTH_LONG)
										.show();
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			}

		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Counter and saved URL both follow the selected page; the counter uses the list
				// size, not sourceTotal.
				count.setText((index + 1) + "/" + urls.size());
				currentUrl = urls.get(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Singleton kept apart from ImageLoader.getInstance() with its own configuration; the Context
	 * from the first call sets it up and later contexts are ignored.
	 */
	static class CacheImageLoader extends ImageLoader {
		private static volatile CacheImageLoader instance;

		public static CacheImageLoader getInstance(Context context) {
			if (instance == null) {
				// Double-checked creation: the volatile field is read without the lock and checked
				// again inside it, so concurrent first calls create one instance.
				synchronized (com.nostra13.universalimageloader.core.ImageLoader.class) {
					if (instance == null) {
						instance = new CacheImageLoader();
						initImageLoader(context);
					}
				}
			}
			return instance;
		}

		private static void initImageLoader(Context context) {
			// Keeps one size per image in a weakly referenced memory cache and at most 100 files
			// on disc.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
					.discCacheFileCount(100).build();
			instance.init(config);
		}

	}

	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private List<View> list = new ArrayList<View>();

		public ImageAdapter(Context context, List<String> urls) {
			inflater = LayoutInflater.from(context);
			list = constructViewList(context, urls);
		}

		/**
		 * Every page is inflated and its download started here, one per URL, so all images load up
		 * front rather than as pages come into view.
		 */
		private List<View> constructViewList(final Context context, List<String> urls) {
			List<View> list = new ArrayList<View>();

			for (int i = 0; i < urls.size(); i++) {
				View view = inflater.inflate(
						R.layout.libcom_widget_post_image_popup_viewpager_item, viewPager, false);
				final MatrixImageView imageView = (MatrixImageView) view
						.findViewById(R.id.widget_post_image_popup_viewpager_item_img);

				final ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.widget_post_image_popup_viewpager_item_progressBar);

				// The cast requires the layout's pager to be an AlbumViewPager, which receives
				// this image view's moves.
				imageView.setOnMovingListener((AlbumViewPager) viewPager);

				CacheImageLoader.getInstance(context).displayImage(
						urls.get(i),
						imageView,
						options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// The spinner shows while a download runs and is hidden on
								// completion, failure or cancel.
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								// A failed load shows the bundled default picture in place of the
								// photo.
								progressBar.setVisibility(View.GONE);
								imageView
										.setImageBitmap(BitmapUtil
												.readBitmapById(
														context,
														R.drawable.libcom_icon_morentu));

							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								imageView.setImageBitmap(loadedImage);
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								progressBar.setVisibility(View.GONE);
								imageView
										.setImageBitmap(BitmapUtil
												.readBitmapById(
														context,
														R.drawable.libcom_icon_morentu));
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
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view is added and returned as the page key; isViewFromObject matches by
			// identity.
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view leaves the container but stays in list, so returning to the page reuses it
			// with its loaded image.
			container.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
