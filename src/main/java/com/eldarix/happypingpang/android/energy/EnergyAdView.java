/*
 * Auto-rotating banner: onLoad requests ad data through Retrofit, keeps the response in data, and
 * loadAllImg asks Universal Image Loader to fetch each photo. Each completed load marks the
 * matching photo as loaded, makes the view visible, installs a fresh ADPageAdapter over the photo
 * list and restarts rotation. A Handler posts MSG_AUTO every 5000 ms to advance the ViewPager,
 * wrapping to the first page; touches and attaching reset that timer, and detaching cancels it.
 * Tapping a page logs a banner analytics event and opens the photo's url in WebViewActivity.
 */
package com.eldarix.happypingpang.android.energy;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.energy.api.EnergyApiFactory;
import com.eldarix.happypingpang.android.energy.bean.EnergyAdParams;
import com.eldarix.happypingpang.android.energy.bean.EnergyAdPhoto;
import com.eldarix.happypingpang.android.energy.bean.EnergyAdResponse;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.eldarix.happypingpang.oldandroid.widget.PointPageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnergyAdView extends LinearLayout implements View.OnTouchListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final int MSG_AUTO = 0;

    /**
     * Delay in milliseconds between automatic page turns, and after a touch or attach before
     * rotation resumes.
     */
    private static final int INTEVAL = 5000;

    private ViewPager viewPage;
    private PointPageView points;
    /**
     * Last successful ad response; null until onLoad succeeds, then read by the image listener and
     * onPageSelected.
     */
    private EnergyAdResponse data = null;

    private ImageLoader imageLoader;
    /**
     * init rebuilds these options with the same memory and disk caching.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();

    private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public EnergyAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EnergyAdView(Context context) {
        super(context);
        init();
    }

    public EnergyAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor runs this: it inflates the banner layout into this view and registers this
     * view as the pager's page-change and touch listener.
     */
    private void init() {
        inflate(getContext(), R.layout.n_auto_ad, this);
        viewPage = (ViewPager) findViewById(R.id.viewpager);
        points = (PointPageView) findViewById(R.id.page_point);
        viewPage.addOnPageChangeListener(this);
        viewPage.setOnTouchListener(this);

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * A new instance is made for each photo, and every successful load rebuilds the adapter over
     * the whole list, so with three photos the adapter is replaced three times; the adapter lists
     * every photo, loaded or not.
     */
    private class MyImageLoadingListener implements ImageLoadingListener {

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {

        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            // Marks each photo whose path equals the loaded URI, so duplicate paths are all
            // marked.
            for (EnergyAdPhoto item : data.data.photos) {
                if (TextUtils.equals(arg0, item.path)) {
                    item.isLoaded = true;
                }
            }
            setVisibility(View.VISIBLE);

            ADPageAdapter adapter = new ADPageAdapter(data.data.photos);
            viewPage.setAdapter(adapter);

            if (data.data.photos.size() > 0) {
                points.setDes(data.data.photos
                        .get(0).description);
                points.setPageSize(data.data.photos
                        .size());
                // Removing first keeps repeated completions from stacking several pending rotation
                // messages.
                handler.removeMessages(MSG_AUTO);
                handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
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
     * Returns early with no response or no photos, leaving the view as it was.
     */
    private void loadAllImg() {
        if (data == null || data.data == null || data.data.photos == null
                || data.data.photos.size() == 0) {
            return;
        }
        for (EnergyAdPhoto item : data.data.photos) {
            // Only fetches into the cache; instantiateItem later calls displayImage with the same
            // path and options, so it can be served from there.
            imageLoader.loadImage(item.path, options,
                    new MyImageLoadingListener());
        }
    }

    /**
     * Creates one full-size ImageView per photo, tagged with that photo so onClick can find its
     * url.
     */
    class ADPageAdapter extends PagerAdapter {

        private List<EnergyAdPhoto> urls;

        ADPageAdapter(List<EnergyAdPhoto> photos) {
            urls = photos;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page and drops its background drawable once the pager discards it.
            if (object instanceof View) {
                ViewPager viewPager = (ViewPager) container;
                View view = (View) object;
                viewPager.removeView(view);
                view.setBackgroundDrawable(null);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(EnergyAdView.this.getContext());
            // The placeholder banner shows until displayImage replaces it; an OutOfMemoryError
            // while loading it is swallowed so the page is still created.
            try {
                image.setImageResource(R.drawable.game_list_banner);
            } catch (OutOfMemoryError e) {
            }

            image.setScaleType(ImageView.ScaleType.FIT_XY);
            EnergyAdPhoto item = urls.get(position);
            image.setTag(item);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageLoader.displayImage(item.path, image, options);
            container.addView(image, layoutParams);
            image.setOnClickListener(EnergyAdView.this);
            return image;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys because instantiateItem returns the ImageView itself.
            return view == object;
        }

    }

    /**
     * Asynchronous: only a non-null body whose isOk() is true replaces data and starts image
     * loading; failures and rejected bodies leave the current state unchanged.
     */
    public void onLoad() {

        EnergyAdParams params = new EnergyAdParams();
        EnergyApiFactory.getUserAPISingleton().getEnergyAd(params).enqueue(new Callback<EnergyAdResponse>() {
            @Override
            public void onResponse(Call<EnergyAdResponse> call, Response<EnergyAdResponse> response) {
                if (response != null && response.body() != null && response.body().isOk()){
                    data = response.body();
                    loadAllImg();
                }
            }

            @Override
            public void onFailure(Call<EnergyAdResponse> call, Throwable t) {

            }
        });

    }

    // Advances to the next page (wrapping around) and reschedules itself.
    private Handler handler = new Handler() {
        // Example with 3 pages: from page 2, i becomes 3, which is not below the count, so it
        // wraps to 0 before the next turn is scheduled.
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO) {
                int i = viewPage.getCurrentItem() + 1;
                if (i >= viewPage.getAdapter().getCount()) {
                    i = 0;
                }
                viewPage.setCurrentItem(i, true);
                sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
            }
        }
    };

    /**
     * A touch postpones the next automatic turn by a full interval; returning false lets the
     * ViewPager still handle the swipe itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        handler.removeMessages(MSG_AUTO);
        handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
        return false;
    }

    /**
     * Detaching cancels rotation, so it is restarted here when pages are already present.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPage.getAdapter() != null && viewPage.getAdapter().getCount() > 0) {
            handler.removeMessages(MSG_AUTO);
            handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels pending turns so the handler stops advancing a view that is off screen.
        handler.removeMessages(MSG_AUTO);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the dot indicator and description in step with the shown page, whether it changed by
     * swipe or by the handler.
     */
    @Override
    public void onPageSelected(int position) {
        points.setPageIndex(position);
        points.setDes(data.data.photos.get(position).description);
    }

    public interface onCacheLoaderListener {
        public void onCacheLoader(int index);
    }

    @Override
    public void onClick(View v) {
        // Pages carry their photo as the tag; a view without a tag is ignored, and exceptions from
        // launching the web view are printed rather than thrown.
        if (v.getTag() == null) {
            return;
        }
        EnergyAdPhoto res = (EnergyAdPhoto) v.getTag();
        MobclickAgent.onEvent(getContext(), "Button_Banner");
        try {
            WebViewActivity.launchWebViewActivityUrl(res.url, getContext(), res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
