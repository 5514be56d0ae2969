/*
 * Shows a self-advancing banner carousel of ad images fetched from a server. onLoad sends a
 * BannerRequest through Load, and parseData turns the returned JSON into Bean entries, loads each
 * thumbnail into the shared bitmaps map and prefetches the big images of non-link entries into app
 * file storage. When thumbnail completions reach the entry count, handler message 3 runs update,
 * which builds the adapter and page indicator and schedules MSG_AUTO. That message then reposts
 * itself every INTEVAL ms and wraps to page 0, while touches and reattaching to a window restart
 * the delay. Clicks report the page index to the listener and open either a web page or the saved
 * big image.
 */
package com.eldarix.happypingpang.android.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.BigImageActivity;
import com.eldarix.happypingpang.android.activities.WebViewActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.utils.FileUtils;
import com.eldarix.happypingpang.android.utils.GlobalBataUtil;
import com.eldarix.happypingpang.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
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

public class ADViewPage extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnTouchListener, View.OnClickListener {

    /**
     * Notified with the entry count each time update rebuilds the pages; may stay null.
     */
    public onCacheLoaderListener cacheLoaderListener;
    /**
     * Delay in milliseconds between automatic page advances, and before the first advance after
     * update, a touch or reattaching.
     */
    private final static int INTEVAL = 5000;
    ADPageAdapter adapter;
    private PopupWindow window;
    private Load mLoad;
    private ImageLoader imageLoader;
    /**
     * Memory and disk caching for thumbnails shown by instantiateItem; init builds an equal
     * instance again.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();
    /**
     * Thumbnail bitmaps keyed by image URL, filled by the background loads started in parseData
     * and read by instantiateItem so a page can skip a second display request.
     */
    private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    /**
     * Reset by parseData; each completed background thumbnail adds one per Bean with that URL, so
     * two entries sharing a URL add two.
     */
    private int loadedCount = 0;

    /**
     * 自动轮询 消息
     */
    private final static int MSG_AUTO = 0;
    /**
     * Handled by dismissing the popup window if shown and recycling the Bitmap carried in msg.obj.
     */
    private final static int MSG_CLOSE_FULL_SCREEN = 2;

    /**
     * Banner entries in server order; null before the first parse and replaced as a whole by each
     * parseData call.
     */
    private List<Bean> cache = null;

    /**
     * Full URL of the first entry's big image, set only when entry 0 is not a link; its saved file
     * name is also recorded through GlobalBataUtil.saveFirstIMG.
     */
    String firstBig = null;

    /**
     * A no-argument Handler is bound to the looper of the thread that creates this view, so each
     * case below runs on that thread.
     */
    private Handler h = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO: {
                    // While isLeftOpen is true the page stays put but the message still reposts,
                    // so cycling resumes once the flag is cleared.
                    if (!isLeftOpen) {
                        if (cache == null || cache.size() == 0) {
                            // Leaves without reposting, so with no entries the loop stops until
                            // update or a reattach schedules it again.
                            break;
                        }
                        // Example: with 3 entries and page 2 showing, p becomes 3 and wraps to 0,
                        // so the carousel keeps moving forward.
                        int p = viewPage.getCurrentItem() + 1;
                        if (p == cache.size()) {
                            p = 0;
                        }
                        viewPage.setCurrentItem(p, true);
                    }
                    sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
                    break;
                }
                case MSG_CLOSE_FULL_SCREEN: {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    Bitmap b = (Bitmap) msg.obj;
                    b.recycle();
                    break;
                }
                // Message 3 is posted by onLoad and by thumbnail completion; it funnels every page
                // rebuild through update on the handler's thread.
                case 3:
                    update();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private Context context;
    private ViewPager viewPage;
    private PointPageView points;


    /**
     * Public flag set from outside; while true, the auto-advance message skips changing pages.
     */
    public boolean isLeftOpen;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ADViewPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public ADViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ADViewPage(Context context) {
        super(context);
        init();
    }

    public boolean hasAD(){
        return cache!=null&&cache.size()>0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A non-null adapter means update has run, so cycling resumes here after
        // onDetachedFromWindow stopped it.
        if (adapter != null && hasAD()) {
            h.removeMessages(MSG_AUTO);
            h.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending message stops the loop so pages are not changed while the view is
        // off screen.
        h.removeMessages(MSG_AUTO);
        super.onDetachedFromWindow();
    }

    /**
     * Returns true when the JSON holds a non-empty "photos" array, or failing that an "ad" array;
     * returns false when both are missing or empty or the JSON is malformed. cache is replaced
     * before parsing, so a failed parse leaves it empty or partly filled. Pages are not rebuilt
     * here but once all thumbnails complete.
     */
    public boolean parseData(String result) {
        try {
            cache = new ArrayList<ADViewPage.Bean>();
            loadedCount = 0;
            JSONObject o = new JSONObject(result);
            JSONArray array = o.optJSONArray("photos");
            if (array == null) {
                array = o.optJSONArray("ad");
            }

            if (array == null || array.length() == 0) {
                return false;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                Bean b = new Bean();
                String path = p.optString("path");
                // Example: "img/a.png" becomes mUpuloadServer + "/img/a.png", "/img/a.png" is only
                // prefixed, and a path starting with "http" is kept as is.
                if (path.startsWith("http")) {
                    b.img = path;
                } else if (path.startsWith("/")) {
                    b.img = JSONInterface.mUpuloadServer + path;
                } else {
                    b.img = JSONInterface.mUpuloadServer + "/" + path;
                }
                // title stays null when description is missing or JSON null.
                if (!p.isNull("description")) {
                    b.title = p.getString("description");
                }
                String url = p.optString("url");

                // An entry is a link only when url is non-empty and not the literal text "null";
                // otherwise it opens its big image, so bigImg is set only for non-link entries.
                if (!TextUtils.isEmpty(url) && !TextUtils.equals("null", url)) {
                    b.isLink = true;
                    b.url = url;
                } else {
                    b.isLink = false;
                    // optString returns "" for a missing bigPic, which yields the server root
                    // followed by "/".
                    String big = p.optString("bigPic");
                    if (big.startsWith("/")) {
                        b.bigImg = JSONInterface.mUpuloadServer + big;
                    } else
                        b.bigImg = JSONInterface.mUpuloadServer + "/" + big;
                    //记录第一张大图
                    if (i == 0) {
                        firstBig = b.bigImg;
                    }
                }

                cache.add(b);
                // loadImage has no target view, so the listener receives view == null, which
                // stores the bitmap in bitmaps and counts toward loadedCount.
                imageLoader.loadImage(b.img,
                        new MyImageLoadingListener());
            }


            // Runs after every entry exists: prefetches each non-link big image unless a file
            // named by the URL's hashCode already exists; BigImageCallBack saves under that name
            // and onClick passes it to BigImageActivity.
            for (final Bean b : cache) {
                if (!b.isLink) {
                    try {
                        // Errors from the file lookup are swallowed, so the download goes ahead.
                        File f = getContext().getFileStreamPath(b.bigImg.hashCode() + "");
                        if (f.exists()) {
                            continue;
                        }
                    } catch (Exception e) {
                    }
                    boolean isF = false;
                    // Marks each entry whose big image URL equals firstBig, so that file name gets
                    // recorded as the first image.
                    if (!TextUtils.isEmpty(firstBig) && TextUtils.equals(firstBig, b.bigImg)) {
                        isF = true;
                    }
                    imageLoader.loadImage(b.bigImg, new BigImageCallBack(isF));
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 从服务器下载轮播图
     */
    public void onLoad() {
        // mLoad is set once and never cleared, so only the first call requests data; later calls
        // return here.
        if (mLoad != null) return;
        //先调动缓存数据刷新，再请求数据。
        if (cache != null)
            h.sendEmptyMessage(3);
        // The context is cast to Activity, so this view must be created with an Activity context
        // or a ClassCastException is thrown.
        mLoad = new Load((Activity) getContext());
        mLoad.load(new BannerRequest(), new ICallback() {

            @Override
            public void callback(boolean ifSuccess, String result) {
                // On failure the current pages stay, and parseData's result is not checked.
                if (ifSuccess) {
                    parseData(result);
                }
            }
        });
    }

    /**
     * Inflates the layout into this LinearLayout and wires page, touch and click listeners; clicks
     * on ad_layout still reach onClick but fall into its empty case.
     */
    private void init() {
        inflate(getContext(), R.layout.n_auto_ad, this);
        findViewById(R.id.ad_layout).setOnClickListener(this);
        viewPage = (ViewPager) findViewById(R.id.viewpager);
        points = (PointPageView) findViewById(R.id.page_point);
        viewPage.setOnPageChangeListener(this);
        viewPage.setOnTouchListener(this);
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();
        imageLoader = ImageLoader.getInstance();
    }

    ;

    /**
     * Does nothing without entries; otherwise wraps the same cache list in a new adapter, sizes
     * the indicator, shows the first caption, notifies the listener and restarts the timer so the
     * first advance comes after INTEVAL.
     */
    private void update() {
        if (cache == null || cache.size() == 0) {
            return;
        }
        adapter = new ADPageAdapter(cache);
        points.setPageSize(cache.size());

        viewPage.setAdapter(adapter);
        points.setDes(cache.get(0).title);
        if (cacheLoaderListener != null) {
            cacheLoaderListener.onCacheLoader(cache.size());
        }

        // 停五秒后开启轮询
        h.removeMessages(MSG_AUTO);
        h.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
    }

    public interface OnAdClickListener {
        void onAdClick(View v, int index);
    }

    private OnAdClickListener onAdClickListener;

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    /**
     * Creates one ImageView per page on demand and keeps a reference to the cache list it was
     * given.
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
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                ((ViewPager) container).removeView(((View) object));
                ((View) object).setBackgroundDrawable(null);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            // Placeholder background shown until the thumbnail is set.
            image.setBackgroundResource(R.drawable.game_list_banner);

            Bean b = urls.get(position);
            // Storing the position on the Bean lets onClick report the page index from the view's
            // tag.
            b.index = position;
            image.setTag(b);
            LayoutParams p = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            // Reuses a prefetched bitmap if it is still usable; otherwise displayImage loads into
            // this view and the listener, seeing a non-null view, sets it as the background.
            Bitmap map = bitmaps.get(b.img);
            if (map != null && !map.isRecycled()) {
                image.setBackgroundDrawable(new BitmapDrawable(map));
            } else {
                imageLoader.displayImage(b.img, image,
                        options, new MyImageLoadingListener());
            }
            container.addView(image, p);
            image.setOnClickListener(ADViewPage.this);
            return image;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the indicator dot and caption in step with the page; adapter is set here because pages
     * exist only after update.
     */
    @Override
    public void onPageSelected(int arg0) {
        points.setPageIndex(arg0);
        points.setDes(adapter.urls.get(arg0).title);
    }

    // 当滑动或者抬起时触发，打破自动循环
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Any touch on the pager postpones the next advance by a full INTEVAL; returning false
        // lets the pager still handle the swipe.
        h.removeMessages(MSG_AUTO);
        h.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
        return false;
    }

    @Override
    public void onClick(View v) {
        // The analytics event is recorded for every click, including the container's.
        MobclickAgent.onEvent(getContext(), "Button_Banner");
        // The listener is told only about page views, whose tag is a Bean.
        if (onAdClickListener != null && v.getTag() instanceof Bean) {
            onAdClickListener.onAdClick(v, ((Bean) v.getTag()).index);
        }
        switch (v.getId()) {
            case R.id.ad_layout:
                break;
            default:
                // Page images carry the Bean tag set in instantiateItem.
                Bean b = (Bean) v.getTag();
                if (b.isLink) {
                    try {
                        WebViewActivity.LaunchWebViewActivityUrl(b.url, context, b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!TextUtils.isEmpty(b.bigImg)) {
                        Intent intent = new Intent(getContext(),
                                BigImageActivity.class);
                        // Passes the file name BigImageCallBack saves under, the URL's hashCode as
                        // text, rather than the URL.
                        intent.putExtra("name", b.bigImg.hashCode() + "");
                        getContext().startActivity(intent);
                    }
                }

                break;
        }
    }

    /**
     * Posts to the banner list path with a body holding the app's version name.
     */
    class BannerRequest extends JSONRequest {

        public BannerRequest() {
            setmRequestPath("/external/media/bannerList");
        }

        @Override
        public JSONObject requestData() {
            JSONObject o = new JSONObject();
            try {
                o.put("android_version", Utils.getAppVersionName(ADViewPage.this.getContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return o;
        }

    }


    /**
     * One banner entry: img is the thumbnail URL, bigImg the full image for non-link entries, url
     * the target for links, and index the page position last assigned by the adapter.
     */
    public static class Bean implements Serializable {
        private static final long serialVersionUID = 1L;
        public String img;
        public String bigImg;
        public String title;
        public boolean isLink;
        public String url;
        public int index;
    }

    private class MyImageLoadingListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // A null view marks the background loads from parseData; adapter loads come with their
            // ImageView.
            if (view == null) {
                for (Bean b : cache) {
                    if (TextUtils.equals(b.img, imageUri)) {
                        bitmaps.put(imageUri, bitmap);
                        loadedCount++;
                    }
                }
                // onLoadingFailed does nothing, so a failed thumbnail keeps the count short and
                // pages are not built from this path.
                if (cache.size() == loadedCount) {
                    h.sendEmptyMessage(3);
                }
            } else {
                if (bitmap != null && view != null) {
                    view.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    private class BigImageCallBack implements ImageLoadingListener {

        boolean isFirst = false;

        public BigImageCallBack(boolean isFirst) {
            super();
            this.isFirst = isFirst;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(final String imageUri, View view, final Bitmap bitmap) {
            // Saving runs on a new thread, and the bitmap is recycled after the write so it is not
            // kept in memory.
            if (bitmap != null) {
                new Thread() {
                    public void run() {
                        FileUtils.saveImage(getContext(),
                                bitmap, imageUri.hashCode() + "");
                        bitmap.recycle();
                    }
                }.start();
                // The first image's name is recorded at once, before the save thread finishes.
                if (isFirst) {
                    GlobalBataUtil.saveFirstIMG(getContext(), imageUri.hashCode() + "");
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    /**
     * Callback type for cacheLoaderListener; receives the entry count after each rebuild.
     */
    public interface onCacheLoaderListener {
        public void onCacheLoader(int cacheSize);
    }
}
