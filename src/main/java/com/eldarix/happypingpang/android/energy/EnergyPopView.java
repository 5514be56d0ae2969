/*
 * A pop-up card that steps through up to two panels and then hides itself. It shows a company
 * ranking panel (followed by an ad carousel), or a personal panel (followed by a rank-rise panel).
 * Each show overload first calls dismiss and then makes only its own panel visible. The close
 * button and the ranking buttons call nextPage, which moves to the follow-up panel or hides the
 * card. While the ad panel is up, the handler posts MSG_AUTO every INTEVAL ms to advance the
 * pager. A touch on the pager restarts that delay, and detaching from the window cancels it.
 */
package com.eldarix.happypingpang.android.energy;

import android.content.Context;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.energy.bean.EnergyAdPhoto;
import com.eldarix.happypingpang.android.energy.bean.TopCompanyResponse;
import com.eldarix.happypingpang.android.hppgame.util.ForumImageUtil;
import com.eldarix.happypingpang.android.libcom.widget.PointPageView;
import com.eldarix.happypingpang.android.main.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 能量棒首页，获奖页面
 */
public class EnergyPopView extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener,
        View.OnTouchListener {


    /**
     * Delay in milliseconds between automatic ad page turns, and the pause after a touch before
     * turning resumes.
     */
    private static final int INTEVAL = 3000;
    /**
     * Unfiltered ad list from the last show(data, ads) call; nextPage filters it into displayAds.
     */
    private List<EnergyAdPhoto> ads;
    /**
     * Only the ads whose image is already in the disk cache; the pager adapter and
     * onAttachedToWindow both rely on it.
     */
    private List<EnergyAdPhoto> displayAds;
    private ImageLoader imageLoader;

    public EnergyPopView(Context context) {
        super(context);
        init();
    }

    public EnergyPopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EnergyPopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /* 显示公司排名，逻辑为
	 * 公司排名有数据则显示
	 * 		AD不为0则显示
	 * 不显示
	 */
    private TextView txtTodayCompanySwing;
    private TextView txtTodayCompanyName;
    private TextView txtYesterdayCompanySwing;
    private TextView txtYesterdayCompanyName;
    private ViewPager viewpager;
    private View panelAD;
    private View panelTopCompany;

    /**
     * 显示第一能量棒的个人能量，逻辑为
     * 如果有数据则显示
     * 如果没有数据则显示自己的排名逻辑
     */
    private TextView txtFirstName;
    private TextView txtSpeed;
    private ImageView imgFirstAvatar;
    private View panelFirst;

    /**
     * 如果有排名则显示
     * 如果没有排名则不显示
     */
    private View panelRise;
    private View panelDown;
    /**
     * nextAvatar, nextName and rank are set together by the second show overload and are all null
     * when there is no ranking text. A non-null rank is what allows the rise panel to appear.
     */
    private String nextAvatar;
    private String nextName;
    private TextView txtDownName;
    private TextView txtMyName;
    private TextView txtRise;
    private ImageView imgDownAvatar;
    private ImageView imgMyAvatar;
    private String rank;
    private PointPageView page_point;

    /**
     * Only returns early when both arguments are null, so ads alone still show the company panel
     * with placeholder values. ads is stored before dismiss so nextPage can use it later. With
     * null data, today's line shows an empty name and "0", and the yesterday block is hidden.
     */
    public void show(TopCompanyResponse.TopCompany data, List<EnergyAdPhoto> ads) {
        if (data == null && ads == null)
            return;

        this.ads = ads;
        dismiss();
        //公司排名
        panelTopCompany.setVisibility(VISIBLE);
        if (data != null && data.todayCompanyName != null) {
            txtTodayCompanyName.setText("最佳：" + data.todayCompanyName);
            txtTodayCompanySwing.setText(data.todayCompanySwing);
        } else {
            txtTodayCompanyName.setText("");
            txtTodayCompanySwing.setText("0");
        }

        if (data != null && data.yesterdayCompanyName != null) {
            findViewById(R.id.panelYesterday).setVisibility(VISIBLE);
            txtYesterdayCompanyName.setText("最佳：" + data.yesterdayCompanyName);
            txtYesterdayCompanySwing.setText(data.yesterdayCompanySwing);
        } else {
            findViewById(R.id.panelYesterday).setVisibility(GONE);
        }


        this.setVisibility(VISIBLE);
    }

    /**
     * An empty or literal "null" beyondText clears the rise data. If the user's company is not the
     * swing company, or speed is empty or "null" in any case, the rise panel is shown directly
     * when a rank exists; otherwise the card stays hidden after dismiss. Otherwise the personal
     * panel shows the logged-in user's avatar and name with the speed.
     */
    public void show(boolean isSwingCompany, String speed, String nextAvatar, String nextName, String beyond, String beyondText) {
        if (TextUtils.isEmpty(beyondText) || "null".equals(beyondText)) {
            this.nextAvatar = null;
            this.nextName = null;
            rank = null;
        } else {
            this.nextAvatar = nextAvatar;
            this.nextName = nextName;
            this.rank = beyond;
        }

        dismiss();
        //第一能量棒
        if (!isSwingCompany || TextUtils.isEmpty(speed) || "null".equalsIgnoreCase(speed)) {
            if (rank != null) {
                updatePanelRise();
                this.setVisibility(VISIBLE);
            }
        } else {
            panelFirst.setVisibility(VISIBLE);
            //更新第一能量棒信息
            User currentUser = SportsApp.mAppInstance.getmAccount().getLoginUser();
            // With no logged-in user, the avatar and name keep whatever they showed before; only
            // the speed is updated.
            if (currentUser != null) {
                imageLoader.displayImage(ForumImageUtil.getAvatarFullUrl(currentUser.profile.avatar), imgFirstAvatar);
                txtFirstName.setText(currentUser.username);
            }
            txtSpeed.setText(speed);
            this.setVisibility(VISIBLE);
        }
    }

    /**
     * Advances from the current panel. From the company panel with a non-empty ad list, the ads
     * are filtered to cached images and the card switches to the carousel; with none cached, the
     * card hides instead. For example, with 3 ads of which 1 is cached, the pager and dot
     * indicator get 1 page. From the personal panel with a rank, it switches to the rise panel;
     * from anything else it hides.
     */
    private void nextPage() {
        if (panelTopCompany.getVisibility() == VISIBLE) {
            if (ads != null && ads.size() > 0) {
                //有公司排行，显示广告
                displayAds = new ArrayList<EnergyAdPhoto>();
                for (EnergyAdPhoto ad : ads) {
                    // Keeping only disk-cached images means the carousel never shows pages whose
                    // image has not been downloaded.
                    File file = imageLoader.getDiskCache().get(ad.path);
                    if (file != null && file.exists()) {
                        displayAds.add(ad);
                    }
                }
                ADPageAdapter adapter = new ADPageAdapter(displayAds);
                viewpager.setAdapter(adapter);
                page_point.setPageSize(displayAds.size());
                panelAD.setVisibility(VISIBLE);
                panelTopCompany.setVisibility(GONE);

                if (displayAds.size() > 0) {
                    this.setVisibility(VISIBLE);
                    // Removing the pending tick first stops two ticks from being queued, which
                    // would turn pages twice as fast.
                    handler.removeMessages(MSG_AUTO);
                    handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);//自动滚动功能
                } else {
                    dismiss();
                }
            } else {
                dismiss();
            }
        } else if (panelFirst.isShown() && !TextUtils.isEmpty(rank)) {//有第一能量显示，有排名显示
            updatePanelRise();
        } else {
            dismiss();
        }
    }

    /**
     * Replaces the personal panel with the rise panel. It shows the next user's avatar and name,
     * the current user's avatar and name when one is logged in, and the rank with a "位" suffix, so
     * rank "5" becomes "5位".
     */
    private void updatePanelRise() {
        panelRise.setVisibility(VISIBLE);
        panelFirst.setVisibility(GONE);
        //显示排名，更新信息
        imageLoader.displayImage(ForumImageUtil.getAvatarFullUrl(nextAvatar), imgDownAvatar);
        txtDownName.setText(nextName);
        User currentUser = SportsApp.mAppInstance.getmAccount().getLoginUser();
        if (currentUser != null) {
            imageLoader.displayImage(ForumImageUtil.getAvatarFullUrl(currentUser.profile.avatar), imgMyAvatar);
            txtMyName.setText(currentUser.username);
        }
        txtRise.setText(rank + "位");
    }

    /**
     * Hides all four panels and the card itself, and cancels autoscroll. Both show overloads call
     * this first so that earlier panels do not stay visible.
     */
    private void dismiss() {
        this.panelAD.setVisibility(GONE);
        this.panelTopCompany.setVisibility(GONE);
        this.panelFirst.setVisibility(GONE);
        this.panelRise.setVisibility(GONE);
        this.setVisibility(GONE);
        handler.removeMessages(MSG_AUTO);
    }

    /**
     * Inflates the layout and caches every child view. All other methods assume these fields are
     * set, so this runs from each constructor.
     */
    private void init() {
        inflate(getContext(), R.layout.energy_pop_view, this);

        findViewById(R.id.btnClose).setOnClickListener(this);

        panelTopCompany = findViewById(R.id.panelTopCompany);
        txtTodayCompanySwing = (TextView) findViewById(R.id.txtTodayCompanySwing);
        txtTodayCompanyName = (TextView) findViewById(R.id.txtTodayCompanyName);
        txtYesterdayCompanySwing = (TextView) findViewById(R.id.txtYesterdayCompanySwing);
        txtYesterdayCompanyName = (TextView) findViewById(R.id.txtYesterdayCompanyName);

        panelAD = findViewById(R.id.panelAD);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        page_point = (PointPageView) findViewById(R.id.page_point);

        panelFirst = findViewById(R.id.panelFirst);
        imgFirstAvatar = (ImageView) findViewById(R.id.imgFirstAvatar);
        txtFirstName = (TextView) findViewById(R.id.txtFirstName);
        txtSpeed = (TextView) findViewById(R.id.txtSpeed);

        panelRise = findViewById(R.id.panelRise);
        panelDown = findViewById(R.id.panelDown);
        imgDownAvatar = (ImageView) findViewById(R.id.imgDownAvatar);
        txtDownName = (TextView) findViewById(R.id.txtDownName);
        imgMyAvatar = (ImageView) findViewById(R.id.imgMyAvatar);
        txtMyName = (TextView) findViewById(R.id.txtMyName);
        txtRise = (TextView) findViewById(R.id.txtRise);

        imageLoader = ImageLoader.getInstance();

        viewpager.setOnTouchListener(this);
        findViewById(R.id.imgAncher).setOnClickListener(this);
        page_point.showPointCenter();

        findViewById(R.id.btnSeebang1).setOnClickListener(this);
        findViewById(R.id.btnSeeBang2).setOnClickListener(this);

        viewpager.addOnPageChangeListener(this);
        // Giving the card a click listener makes it consume taps, so they do not reach views
        // beneath it; onClick ignores this id.
        this.setOnClickListener(this);

        // 开始设置渐变色
        TextView label = (TextView) findViewById(R.id.txtLabelRise);
        // Vertical gradient spanning one text height. CLAMP holds the end colour for any pixels
        // below that height.
        Shader mShader = new LinearGradient(0, 0, 0, label.getPaint().getTextSize(), 0x0FFFCD8D, 0xFFF4849A,
                Shader.TileMode.CLAMP);// 创建线性渐变
        label.getPaint().setShader(mShader);
        mShader = new LinearGradient(0, 0, 0, txtRise.getPaint().getTextSize(), 0x0FFFCD8D, 0xFFF4849A, Shader.TileMode.CLAMP);// 创建线性渐变
        txtRise.getPaint().setShader(mShader);
    }

    /**
     * Autoscroll loop. Each MSG_AUTO moves one page forward, wrapping to 0 after the last (count
     * 3, current 2 gives 0), then reposts itself, so it runs until removeMessages is called. It
     * reads the pager adapter, so it is only started after nextPage has set one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO:
                    int nextItem = viewpager.getCurrentItem() + 1;
                    if (nextItem >= viewpager.getAdapter().getCount())
                        nextItem = 0;
                    viewpager.setCurrentItem(nextItem, true);//true，则显示滑动动画
                    sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
                    break;
            }
        }
    };


    private static final int MSG_AUTO = 0;

    /**
     * Close dismisses outright while the personal panel is shown, so the rise panel is skipped;
     * otherwise it advances. Each ranking button opens EnergyRankActivity, with an extra choosing
     * the initial tab where it has one, and then advances the card.
     */
    @Override
    public void onClick(View v) {
        Context mContext = getContext();
        switch (v.getId()) {
            case R.id.btnClose:
                if (panelFirst.isShown()) {
                    dismiss();
                } else {
                    nextPage();
                }
                break;

            case R.id.btnSeebang1:
                Intent intent = new Intent(mContext, EnergyRankActivity.class);
                intent.putExtra(EnergyRankActivity.ARGS_SHOW_PERSON_FIRST, true);
                mContext.startActivity(intent);
                nextPage();
                break;
            case R.id.btnSeeBang2:
                intent = new Intent(mContext, EnergyRankActivity.class);
                intent.putExtra(EnergyRankActivity.ARGS_SHOW_PERSON_TIMES_FIRST, true);
                mContext.startActivity(intent);
                nextPage();
                break;
            case R.id.imgAncher:
                mContext.startActivity(new Intent(mContext, EnergyRankActivity.class));
                nextPage();
                break;
            default:
                break;
        }
    }

    /**
     * Makes one full-size ImageView per ad, with the ad object stored as the view's tag so a click
     * can find its link.
     */
    class ADPageAdapter extends PagerAdapter implements View.OnClickListener {
        private List<EnergyAdPhoto> urls;

        ADPageAdapter(List<EnergyAdPhoto> urls) {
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

        /**
         * The pager only ever receives the ImageViews returned by instantiateItem, so the object
         * is removed directly as a view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                ViewPager p = (ViewPager) container;
                View view = ((View) object);
                p.removeView(view);
                view.setBackgroundDrawable(null);
            }
        }

        /**
         * FIT_XY stretches the image to fill the page. The path is the same one that nextPage
         * found in the disk cache.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            EnergyAdPhoto url = urls.get(position);
            img.setTag(url);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageLoader.displayImage(url.path, img);
            container.addView(img, param);
            img.setOnClickListener(this);
            return img;
        }

        /**
         * Logs the "Button_Banner" analytics event, then opens the ad's url in the web view
         * screen. Any exception from the launch is printed and swallowed.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof EnergyAdPhoto) {
                EnergyAdPhoto ad = (EnergyAdPhoto) tag;
                MobclickAgent.onEvent(getContext(), "Button_Banner");

                try {
                    WebViewActivity.launchWebViewActivityUrl(ad.url, getContext(), ad);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the dot indicator in step with both swipes and autoscroll.
     */
    @Override
    public void onPageSelected(int position) {
        page_point.setPageIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Any touch on the pager pushes the next automatic turn back by INTEVAL. Returning false
     * leaves the swipe itself to the pager.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        handler.removeMessages(MSG_AUTO);
        handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
        return false;
    }

    /**
     * Restarts autoscroll when the card is reattached with the carousel showing, because
     * onDetachedFromWindow cancelled it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (panelAD.getVisibility() == VISIBLE && displayAds != null && displayAds.size() > 0) {
            handler.removeMessages(MSG_AUTO);
            handler.sendEmptyMessageDelayed(MSG_AUTO, INTEVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(MSG_AUTO);
        super.onDetachedFromWindow();
    }
}
