package com.eldarix.happypingpang.oldandroid.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.BigImageActivity;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.utils.FileUtils;
import com.eldarix.happypingpang.oldandroid.utils.GlobalBataUtil;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADViewPage extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnTouchListener,
        View.OnClickListener {
    private static final int MSG_AUTO = 0;
    private static final int MSG_CLOSE_FULL_SCREEN = 2;
    /**
     * Delay in milliseconds between automatic page advances, and also after each touch.
     */
    private static final int INTEVAL = 5000;
    private Context context;
	private PopupWindow window;
	private ViewPager viewPage;
    private PointPageView points;
    private ImageLoader imageLoader;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    private OnAdClickListener onAdClickListener;
    /**
     * Non-null once a load has started, so onLoad fetches at most once per instance.
     */
    private Load mLoad;
	
	/**
	 * Thumbnail bitmaps keyed by img URL. They are filled only by loads that have no target view,
	 * and instantiateItem reuses them unless they have been recycled.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	
	ADPageAdapter adapter;
	/**
	 * Counts thumbnails finished in the current parse. When it reaches cache.size(), an update is
	 * requested.
	 */
	private int loadedCount = 0;
	
	/**
	 * Null before the first parse. parseData replaces it before checking the data, so an empty
	 * array leaves an empty list and hasAD() returns false.
	 */
	private List<Bean> cache = null;
	
	/**
	 * Holds the large-image URL of entry 0, and only when that entry has no link.
	 */
	String firstBig = null;
	
	/**
	 * While true, MSG_AUTO ticks keep rescheduling themselves but leave the current page as it is.
	 */
	public boolean isLeftOpen;

    public ADViewPage(Context context) {
        super(context);
        init();
    }

    public ADViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @TargetApi(11)
    public ADViewPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public boolean hasAD() {
        if (cache != null && cache.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null && hasAD()) {
            handler.removeMessages(MSG_AUTO);
            handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain while the view is detached; onAttachedToWindow or update() starts it
        // again.
        handler.removeMessages(MSG_AUTO);
        super.onDetachedFromWindow();
    }

	/**
	 * Returns true when the array has at least one entry. Returns false for a missing or empty
	 * array or a JSON error. Relative paths are joined to the upload server: "a/b.jpg" and
	 * "/a/b.jpg" both become server + "/a/b.jpg", and "http…" is kept as it is.
	 */
	public boolean parseData(String msg) {
		try {
			cache = new ArrayList<Bean>();
			loadedCount = 0;
			JSONObject object = new JSONObject(msg);
			JSONArray data = object.optJSONArray("photos");
			if(data == null){
				data = object.optJSONArray("ad");
			}
			
			if (data == null || data.length() == 0) {
				return false;
			}
			for (int i = 0; i < data.length(); i++) {
				JSONObject jo = data.getJSONObject(i);
				Bean bean = new Bean();
				
				String path = jo.optString("path");
				if (path.startsWith("http")) {
					bean.img = path;
				} else if (path.startsWith("/")) {
					bean.img = JSONInterface.mUpuloadServer + path;
				} else {
					bean.img = JSONInterface.mUpuloadServer + "/" + path;
				}
				
				
				// isNull is also true for a missing key, so title stays null in both cases.
				if (!jo.isNull("description")) {
					bean.title = jo.getString("description");
				}
				
				// 读取链接或大图
				String url = jo.optString("url");
				// The literal text "null" counts as no link, and the entry then opens a large
				// image instead.
				if (!TextUtils.isEmpty(url) && !TextUtils.equals("null", url)) {
					bean.isLink = true;
					bean.url = url;
				} else {
					bean.isLink = false;// 显示本地图片
					String bigPic = jo.optString("bigPic");
					if (bigPic.startsWith("/")) {
						bean.bigImg = JSONInterface.mUpuloadServer + bigPic;
					} else {
						bean.bigImg = JSONInterface.mUpuloadServer + "/" + bigPic;
					}
					if (i == 0) {
						firstBig = bean.bigImg;// 第一张
					}
				}
				cache.add(bean);
				
				// Loading with no target view sends the result to MyImageLoadingListener's
				// null-view branch, which fills the bitmaps map.
				imageLoader.loadImage(bean.img, new MyImageLoadingListener());
			}
			
			// 下载本地尚未保存的大图
			for(Bean bean:cache){
				if (bean.isLink) continue;
				
                try {
                    // Large images are stored under the decimal hashCode of their URL in the app's
                    // files directory. An existing file skips the download. An exception during
                    // the check is ignored, and the download goes ahead.
                    File file = getContext().getFileStreamPath("" + bean.bigImg.hashCode());

                    if (file.exists()) continue;
                } catch (Exception e) {
                }
				
                boolean isFirst = false;
                // Flags the entry-0 image so its callback records the file name.
                if(!TextUtils.isEmpty(firstBig) && TextUtils.equals(firstBig, bean.bigImg)){
                    isFirst = true;
                }
				imageLoader.loadImage(bean.bigImg, new BigImageCallBack(isFirst));
			}
			
			if(cache!=null){
				// Shows the pages straight away; thumbnails that arrive later trigger another
				// update.
				handler.sendEmptyMessage(3);
			}
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

    public interface onCacheLoaderListener {
        public void onCacheLoader(int size);
    }

    public onCacheLoaderListener cacheLoaderListener;

    /**
     * 加载广告数据
     */
    public void onLoad() {
		if(mLoad != null){
			return;
		}
		
		if(cache!=null){
			handler.sendEmptyMessage(3);
		}
		
		mLoad = new Load((Activity)getContext());
		mLoad.load(new BannerRequest(), new ICallback() {

			@Override
			public void callback(boolean isSuccess, String data) {
				if(isSuccess){
					parseData(data);
					handler.sendEmptyMessage(3);
				}
			}
		});
		
	}

    /**
     * The inflated layout must provide the viewpager and page_point ids, which the fields below
     * depend on.
     */
    private void init() {
        View.inflate(getContext(), R.layout.n_auto_ad, this);
        viewPage = (ViewPager) findViewById(R.id.viewpager);
        points = (PointPageView) findViewById(R.id.page_point);
        this.viewPage.setOnPageChangeListener(this);
        this.viewPage.setOnTouchListener(this);
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Does nothing without data. Otherwise it builds a fresh adapter over cache, sizes the page
     * dots, shows the first title and reports the count to cacheLoaderListener.
     */
    private void update() {
        if (cache == null || cache.size() == 0) {
            return;
        }
        adapter = new ADPageAdapter(cache);
        this.points.setPageSize(cache.size());
        this.viewPage.setAdapter(adapter);

        this.points.setDes(cache.get(0).title);

        if (cacheLoaderListener != null) cacheLoaderListener.onCacheLoader(cache.size());

        // Removing the pending MSG_AUTO first keeps a single auto-advance chain.
        handler.removeMessages(MSG_AUTO);
        handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
    }

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    @Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Reads titles from the adapter's list, which is the cache list that existed when the
		// adapter was built.
		this.points.setPageIndex(arg0);
		this.points.setDes(adapter.urls.get(arg0).title);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        handler.removeMessages(MSG_AUTO);
        handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
		return false;
	}

	/**
	 * Created without a looper, so it runs on the thread that constructs the view.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLOSE_FULL_SCREEN:
                if (window != null && window.isShowing()) window.dismiss();
				((Bitmap) msg.obj).recycle();
				break;
			case 3:// msgUpdate
                update();
				break;
			case MSG_AUTO:
				
				if (!isLeftOpen) {
					if (cache == null || cache.size() == 0){
						// Returning here ends the chain until something schedules MSG_AUTO again.
						return;
					}
					// 滚动
					int currentPos = viewPage.getCurrentItem();
					currentPos += 1;
					// With 3 pages at index 2, the position becomes 3, which equals the size, so
					// it wraps to 0.
					if (currentPos == cache.size()) {
						currentPos = 0;
					}
					viewPage.setCurrentItem(currentPos, true);
				}
				handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * @category 滚动图片适配器
	 */
	class ADPageAdapter extends PagerAdapter {
		
		private List<Bean> urls;

		ADPageAdapter(List<Bean> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its ImageView, so identity comparison is enough.
			return arg0 == arg1;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			if (object instanceof View) {
				ViewPager pager = (ViewPager) container;
				View view = (View) object;
				pager.removeView(view);
				// Clearing the background drops the page's reference to its bitmap.
				view.setBackgroundDrawable(null);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(getContext());
			
			try{
				// An OutOfMemoryError here is swallowed, so the page is still created without the
				// placeholder.
				view.setBackgroundResource(R.drawable.game_list_banner);
			}catch (OutOfMemoryError e) {
			}
						
			// index is stored so onClick can report the page position.
			Bean bean = urls.get(position);
			bean.index = position;
			view.setTag(bean);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			Bitmap bitmap = bitmaps.get(bean.img);
			// A recycled bitmap cannot be drawn, so the image is loaded straight into the view
			// instead.
			if(bitmap!=null && !bitmap.isRecycled()){
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}else{
				imageLoader.displayImage(bean.img, view, options, new MyImageLoadingListener());
			}
			
			container.addView(view, params);
			view.setOnClickListener(ADViewPage.this);
			return view;
		}

	}
	
	class BannerRequest extends JSONRequest{
		public BannerRequest() {
			setmRequestPath("/external/media/bannerList");
		}
		@Override
		public JSONObject requestData() {
			// The request body carries only the app's version name.
			JSONObject object = new JSONObject();
			try {
				object.put("android_version", Utils.getAppVersionName(getContext()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}
	}
	
	/**
	 * @category 广告数据封装
	 */
	
	public static class Bean implements Serializable {
		private static final long serialVersionUID = 1L;
		public String img;
		public String title;
		public boolean isLink;
		public String url;
		public String bigImg;
		public int index;

	}
	
	public interface OnAdClickListener{
		public void onAdClick(View v, int index);
	}
	
	@Override
	public void onClick(View v) {
		Bean bean = (Bean) v.getTag();
		// Views without a Bean tag are ignored.
		if (bean == null) {
			return;
		}
        MobclickAgent.onEvent(this.getContext(), "Button_Banner");
		
		if(onAdClickListener!=null){
			onAdClickListener.onAdClick(v, bean.index);
		}
		
		if (bean.isLink) {
			// 跳转网页
			try{
				// Exceptions from the launch are printed and swallowed.
				WebViewActivity.launchWebViewActivityUrl(bean.url, context, bean);
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(!TextUtils.isEmpty(bean.bigImg)){
				// 显示大图
				Intent intent = new Intent(getContext(), BigImageActivity.class);
				// Passes only the file name, which is the same hash name BigImageCallBack saves
				// under.
				intent.putExtra("name", "" + bean.bigImg.hashCode());
				getContext().startActivity(intent);
			}
		}
	}

	private class MyImageLoadingListener implements ImageLoadingListener {

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

		@Override
		public void onLoadingComplete(String path, View view, Bitmap bitmap) {

			// A null view means the load came from parseData. Entries sharing the same img URL
			// each add to loadedCount for one completion.
			if (view == null) {
				for (Bean bean : cache) {
					if (TextUtils.equals(bean.img, path)) {
						bitmaps.put(path, bitmap);
						loadedCount++;
					}
				}
				if(cache.size()==loadedCount){
					// 全部加载完毕
					handler.sendEmptyMessage(3);//msgUpdate
				}
			}else{
                if (bitmap == null || view == null) {
                    return;
                }
                // Loads started by instantiateItem draw directly onto their page.
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}

		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}
	}

    /**
     * 加载大图
     */
    private class BigImageCallBack implements ImageLoadingListener {

        boolean isFirst = false;

        public BigImageCallBack(boolean isFirst) {
            this.isFirst = isFirst;
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }

        @Override
        public void onLoadingComplete(final String arg0, View arg1, final Bitmap arg2) {

            // A null bitmap saves nothing and records nothing.
            if (arg2 == null) {
                return;
            }

            // 保存到本地
            new Thread() {
                public void run() {
                    FileUtils.saveImageToLocalDisk(getContext(), arg2,
                            "" + arg0.hashCode());

                    arg2.recycle();
                };
            }.start();

            // 保存第一张图的name到本地
            if (isFirst) GlobalBataUtil.saveFirstIMG(getContext(), "" + arg0.hashCode());
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        }

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }
    }
	
}
