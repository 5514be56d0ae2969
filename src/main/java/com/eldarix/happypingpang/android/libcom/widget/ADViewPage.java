package com.eldarix.happypingpang.android.libcom.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.Domains;
import com.eldarix.happypingpang.android.libcom.R;
import com.eldarix.happypingpang.android.libcom.net.CommonAPIFactory;
import com.eldarix.happypingpang.android.libcom.utils.AppUtil;
import com.eldarix.happypingpang.android.libcom.utils.FileUtils;
import com.eldarix.happypingpang.android.libcom.utils.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ADViewPage extends LinearLayout implements ViewPager.OnPageChangeListener,
		View.OnTouchListener, View.OnClickListener {

	private ViewPager viewPage;
	private PointPageView points;
	
	private static final int MSG_AUTO = 0;
	private static final int MSG_UPDATE = 3;

	/**
	 * Milliseconds between automatic page advances, and the pause after the last touch.
	 */
	private static final int INTEVAL = 5000;

	private ImageLoader imageLoader;
	
	private OnAdClickListener onAdClickListener;

	ADPageAdapter adapter;

	/**
	 * Shows the test_ad drawable for empty URIs or failed loads; init replaces these options with
	 * plain caching ones when Domains reports a non-inner environment.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).showImageForEmptyUri(R.drawable.test_ad).showImageOnFail(R.drawable.test_ad).cacheOnDisc(true).build();
	
	/**
	 * Preloaded banner bitmaps keyed by image URL; MyImageLoadingListener fills it and the adapter
	 * reads it before falling back to displayImage.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	/**
	 * Counts preload completions across all parseData calls and is compared with the list size to
	 * trigger a rebuild.
	 */
	private int loadedCount = 0;
	
	private Private handler = new Private();
	/**
	 * Current ad list; null until parseData first runs, then replaced by a fresh list at the start
	 * of each parse.
	 */
	private List<Bean> cache = null;
	
	/**
	 * While true, MSG_AUTO still reschedules itself but does not move the page.
	 */
	public boolean isLeftOpen;
	
	private Context context;
	
	/**
	 * One banner entry; it is Serializable so it can travel as the "data" intent extra in
	 * launchWebViewActivityUrl.
	 */
	public static class Bean implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public String url;
		public String img;
		public String title;
		/**
		 * Set by the adapter to the page position when the view is created, then reported to
		 * OnAdClickListener on a tap.
		 */
		public int index;
		public boolean isLink;//是否需要跳转
		public String bigImg;//大图
	}
	public ADViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	public ADViewPage(Context context) {
		super(context);
		this.context=context;
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ADViewPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	
	
	public boolean hasAD(){
		return cache != null && cache.size() > 0;
	}
	/**
	 * Big-image URL of element 0, set only when that element has no link; BigImageCallBack is
	 * created with openLeft true for the entry that matches it.
	 */
	String firstBig=null;

	/**
	 * Returns false for malformed JSON, or when neither "photos" nor "ad" holds a non-empty array;
	 * cache is then left empty or partly filled. Otherwise it builds one Bean per element, starts
	 * preloading each banner image and downloads any big images not yet saved.
	 */
	public boolean parseData(String resp) {
		try {
			cache = new ArrayList<ADViewPage.Bean>();
			JSONObject all = new JSONObject(resp);
			JSONArray array =  all.optJSONArray("photos");
			if(array == null) {
				array = all.optJSONArray("ad");
			}
			if(array == null || array.length() == 0)
				return false;
			for (int i = 0; i < array.length(); i++) {
				JSONObject data = array.getJSONObject(i);
				Bean bean = new Bean();
				
				String imgUrl = data.optString("path");
				// Relative paths are joined to the upload domain with exactly one slash, e.g.
				// "a.png" and "/a.png" both become uploadDomain + "/a.png". A missing path gives
				// "" and so the domain plus a slash.
				if (imgUrl.startsWith("http")) {
					bean.img = imgUrl;
				}
				else {
					if (imgUrl.startsWith("/")) {
						bean.img = Domains.getInstance().getUploadDomain() + imgUrl;
					} else {
						bean.img = Domains.getInstance().getUploadDomain()  + "/" + imgUrl;
					}
				}
				
				//保存title
				if(!data.isNull("description")){
					bean.title=data.getString("description");
				}
				
				String link = data.optString("url");
				// optString returns "" for a missing key and "null" for a JSON null, so both mean
				// no link; such entries get a big image from bigPic instead, joined to the domain
				// the same way.
				if(TextUtils.isEmpty(link) || TextUtils.equals("null", link)){
					bean.isLink=false;
					String bigUrl = data.optString("bigPic");
					if (bigUrl.startsWith("/")) {
						bean.bigImg = Domains.getInstance().getUploadDomain() + bigUrl;
					} else {
						bean.bigImg = Domains.getInstance().getUploadDomain() + "/" + bigUrl;
					}
					
					if(i==0)
						firstBig=bean.bigImg;
				}else{
					bean.url=link;
					bean.isLink=true;
				}
				cache.add(bean);
				
				
				//预先加载图片
				imageLoader.loadImage(bean.img, new MyImageLoadingListener());
			}

			
			// caching big image
			for(Bean bean : cache) {
				// Only unlinked entries have a bigImg, and those whose hash-named file already
				// exists are skipped, so a saved big image is not downloaded again.
				if(bean.isLink) {
					continue;
				}
				
				if(cacheExist(bean.bigImg)){
					continue;
				}
				
				boolean openLeft=false;
				if(!TextUtils.isEmpty(firstBig) && TextUtils.equals(firstBig, bean.bigImg)){
					openLeft=true;
				}
				
				imageLoader.loadImage(bean.bigImg, new BigImageCallBack(openLeft));
			}
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * Looks in the internal files directory for the name that BigImageCallBack saves under; any
	 * exception, such as from a null URL, counts as not existing.
	 */
	private boolean cacheExist(String url){
		boolean exists=false;
		try {
			exists=getContext().getFileStreamPath(getFileName(url)+"").exists();
		} catch (Exception e) {
		}
		return exists;
	}
	
	/**
	 * The name is String.hashCode written in decimal, so it can be negative, e.g. "-1234".
	 */
	private int getFileName(String url){
		return url.hashCode();
	}

	/**
	 * Posts MSG_UPDATE first so a previously parsed list shows at once, then, only when a network
	 * is connected, requests the banner list and reparses it. A failed request or parse leaves the
	 * pager showing its previous adapter.
	 */
	public void onLoad() {
		if(cache!=null){
			handler.sendEmptyMessage(MSG_UPDATE);
		}
			
		if(!NetUtil.isNetConnected(context))
			return;
		
		// The body is built by concatenation, with neither the android_version key nor the version
		// name in quotes.
		CommonAPIFactory.getCommonAPISingleton().getBannerList("{android_version:" + AppUtil.getAppVersionName(getContext()) + "}").enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					parseData(response.body().string());
					// Sent even if parseData returned false; update then returns early on the
					// empty list.
					handler.sendEmptyMessage(MSG_UPDATE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

			}
		});

	}

	/**
	 * Inflates the layout into this LinearLayout and registers itself as the pager's page-change
	 * and touch listener; outside the inner domain the placeholder drawables are dropped from
	 * options.
	 */
	private void init() {
		View.inflate(getContext(), R.layout.libcom_widget_auto_ad, this);
		viewPage = (ViewPager) findViewById(R.id.viewpager);
		points = (PointPageView) findViewById(R.id.page_point);
		viewPage.setOnPageChangeListener(this);
		viewPage.setOnTouchListener(this);
		if (!Domains.getInstance().isInner()) {
			
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		}
		
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Built with the default Handler constructor, so it runs on the looper of the thread that
	 * created the view. MSG_AUTO wraps from the last page to 0: with 3 ads, item 2 goes to 0 and
	 * item 0 goes to 1.
	 */
	private class Private extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE:
				update();
				break;
			case MSG_AUTO: {
				if(!isLeftOpen){
					if(cache==null || cache.size()==0)
						return;
					
					int index = viewPage.getCurrentItem();
					if(index+1 == cache.size()) {
						index = 0;
					} else {
						index = index+1;
					}
					viewPage.setCurrentItem(index, true);
				}
				// Rescheduled even while isLeftOpen pauses paging, so apart from removeMessages
				// only an empty list ends the loop.
				sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
				break;
			}
			}
		}
	}
	
	
	/**
	 * Builds a fresh adapter from the current list, sizes the indicator, takes the description
	 * from entry 0 and restarts the advance timer from a full INTEVAL.
	 */
	private void update() {
		if (cache == null ||cache.size() == 0) {
			return;
		}

		adapter = new ADPageAdapter(cache);
		
		points.setPageSize(cache.size());

		viewPage.setAdapter(adapter);
		points.setDes(cache.get(0).title);
		
		// The external listener learns the entry count after every rebuild.
		if(cacheLoaderListener!=null){
			cacheLoaderListener.onCacheLoader(cache.size());
		}
		
		handler.removeMessages(MSG_AUTO);
		handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);

	}
	
	
	public void setOnAdClickListener(OnAdClickListener onAdClickListener){
		this.onAdClickListener=onAdClickListener;
	}

	/**
	 * Restarts the advance timer on reattach, but only when ads are present.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeMessages(MSG_AUTO);
		if (hasAD()) {
			handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels pending advances so the handler stops driving a pager that is no longer in a
		// window.
		handler.removeMessages(MSG_AUTO);
		super.onDetachedFromWindow();
	}

	/**
	 * Creates one ImageView per position when it is needed; a bitmap already preloaded into
	 * bitmaps is used directly, otherwise the image loader fetches it with the widget's options.
	 */
	class ADPageAdapter extends PagerAdapter {

		private List<Bean> urls;

		ADPageAdapter(List<Bean> urls) {
			this.urls = urls;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(getContext());
			Bean bean = urls.get(position);
			// Storing the position in the Bean lets onClick report it from the view's tag alone.
			bean.index = position;
			
			view.setTag(bean);
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			Bitmap cacheBmp = bitmaps.get(bean.img);
			
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(cacheBmp!=null && !cacheBmp.isRecycled()){
				view.setBackgroundDrawable(new BitmapDrawable(cacheBmp));
			}else{
				imageLoader.displayImage(bean.img, view, options, new MyImageLoadingListener());
			}
			
			container.addView(view, params);
			view.setOnClickListener(ADViewPage.this);
			return view;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each item object is the ImageView itself, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				ViewPager vp = (ViewPager) container;
				View view = (View) object;
				vp.removeView(view);
				// Clearing the background drops the removed view's reference to the bitmap
				// drawable.
				view.setBackgroundDrawable(null);
			}
		}
		
	}
	
	
	/**
	 * Serves two callers: loadImage in parseData passes no view, so the bitmap is stored for the
	 * adapter; displayImage in the adapter passes the ImageView, which gets the bitmap as its
	 * background.
	 */
	private class MyImageLoadingListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Stores and counts once per entry with a matching URL, so duplicate URLs each add
			// one. Only when loadedCount equals the list size, e.g. 3 of 3, is the pager rebuilt
			// to use the preloaded bitmaps.
			if(view==null){
				for(Bean bean:cache){
					if(TextUtils.equals(bean.img, imageUri)){
						bitmaps.put(imageUri, loadedImage);
						loadedCount += 1;
					}
				}
				if(cache.size()==loadedCount){
					handler.sendEmptyMessage(MSG_UPDATE);
				}
				
				return;
			}
			if(loadedImage==null||view==null)
				return;
			
			view.setBackgroundDrawable(new BitmapDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}
	
	public interface OnAdClickListener{
		
		void onAdClick(View v, int position);
	}
	
	/**
	 * Writes each downloaded big image to internal storage on a new thread, under the hash name
	 * that cacheExist checks, and then recycles the bitmap.
	 */
	private class BigImageCallBack implements ImageLoadingListener{

		boolean isFirst=false;
		
		public BigImageCallBack(boolean bFirst){
			isFirst=bFirst;
		}
		
		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

		@Override
		public void onLoadingComplete(final String imageUri, View arg1, final Bitmap loadedImage) {
			if(loadedImage==null)
				return;
			
			new Thread(){
				@Override
				public void run() {
					FileUtils.saveImage(getContext(), loadedImage, getFileName(imageUri)+"");
					// Recycling comes only after saveImage returns, because compressing the bitmap
					// needs its pixels.
					loadedImage.recycle();
				}
			}.start();
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Keeps the indicator dot and description in step with the page, reading titles from the
	 * adapter's own list.
	 */
	@Override
	public void onPageSelected(int index) {
		points.setPageIndex(index);
		points.setDes(adapter.urls.get(index).title);
	}

	/**
	 * Any touch pushes the next automatic advance a full INTEVAL into the future; returning false
	 * lets the pager still handle the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		handler.removeMessages(MSG_AUTO);
		handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
		return false;
	}
	
	/**
	 * Optional; told the number of entries each time update rebuilds the pager.
	 */
	public onCacheLoaderListener cacheLoaderListener;
	public interface onCacheLoaderListener{
		void onCacheLoader(int size);
	}

	/**
	 * The tag is the Bean set in instantiateItem. The listener hears about every tapped entry, but
	 * only linked entries open a page, and launch errors are printed instead of thrown.
	 */
	@Override
	public void onClick(View v) {
		if(v.getTag()==null)
			return;
		
		Bean bean=(Bean) v.getTag();
		
		if(onAdClickListener!=null){
			onAdClickListener.onAdClick(v, bean.index);
		}
		
		if(bean.isLink) {
			try {
				launchWebViewActivityUrl(bean.url, context, bean);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void launchWebViewActivityUrl(String url, Object host, Serializable data) {
		if (url == null || url.isEmpty()) {
			return;
		}
		
		if (!url.startsWith("eldarix") && !url.startsWith("http")) {
			url = "http://" + url;
		}
		if (url.startsWith("http")) {
			url = "eldarix://webview/" + url;
		}
		
		// 给站内链接添加用户id参数
		try {
			// Matching links get the local user id added as a last path segment; if the
			// application is not an AppHelper or the lookup throws, the URL is used unchanged.
			if (context != null && url.contains("tabletennis.example")) {
				String localUserId = String.valueOf(((AppHelper) context.getApplicationContext()).getLocalUserId());
				url = url + "/" + localUserId;
			}
		} catch(Exception e) {
		}
		
		Intent intent = null;
		if (url != null && !url.isEmpty()) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.putExtra("data", data);
		}
		if (intent != null) {
			if (host instanceof Activity) {
				Activity activity = (Activity) host;
				activity.startActivity(intent);
			} else if (host instanceof Fragment) {
				Fragment f = (Fragment) host;
				f.startActivity(intent);
			}
		}
	}
}
