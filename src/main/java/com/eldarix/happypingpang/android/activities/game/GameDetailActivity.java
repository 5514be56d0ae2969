/*
 * Shows one game's detail screen. onCreate fills the static mGame from either a content URI id or
 * a bundled Game, sends a sign-log request, and only when that succeeds requests the full game
 * through onLoad. The shared mCallback parses the reply into mGame, builds the header pager (brief
 * page plus description) via initViewPager, and sets the lower pager to a contests fragment and a
 * notice fragment. A scroll listener keeps the brief header and a pinned copy of the tab strip in
 * step with the page scroll, and onClick routes every tappable child view through one switch keyed
 * by view id.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.ContestApply;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.Bulletin;
import com.eldarix.happypingpang.android.business.DiliverInfo;
import com.eldarix.happypingpang.android.business.Game;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.JSONResult;
import com.eldarix.happypingpang.android.business.RequestAutoCreateSignLog;
import com.eldarix.happypingpang.android.business.RequestBulletins;
import com.eldarix.happypingpang.android.business.RequestGame;
import com.eldarix.happypingpang.android.message.ReadMessageUtil;
import com.eldarix.happypingpang.android.utils.ImageUtils;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.CustomScrollView;
import com.eldarix.happypingpang.android.widget.GameDetailTab;
import com.eldarix.happypingpang.android.widget.MyFragmentActivity;
import com.eldarix.happypingpang.android.widget.MyScrollView;
import com.eldarix.happypingpang.android.widget.WrapContentHeightViewPager;
import com.eldarix.happypingpang.android.wxapi.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：　赛事详细页
 */
public class GameDetailActivity extends MyFragmentActivity implements View.OnClickListener, GameDetailTab.OnTabSelectListener {

    /**
     * tag
     */
    private static final String TAG = "GameDetailActivity";
    /**
     * Static so that other screens and later instances see the same game; onCreate hands it to
     * BulletinListActivity. Because it is never reset on entry, a value left by an earlier
     * instance survives when the new intent supplies no game.
     */
    public static Game mGame = null;
    /**
     * When this is true at onStart, the game is reloaded from the server and the flag is cleared;
     * onCreate clears it first, so a leftover true value does not add a second load on top of the
     * one init already starts.
     */
    public static boolean needRefresh = false;
    /**
     * 跑马灯文字
     */
    private TextView title;
    /**
     * Lower pager holding the contests and notice fragments; its height is reset to the measured
     * height of the selected page each time a page is selected.
     */
    private WrapContentHeightViewPager contents;
    /**
     * Header pager with two pages: the inflated brief view and a text view holding the
     * description.
     */
    private WrapContentHeightViewPager group;
    /**
     * Page dots for the header pager: the dot for the current page is set to red and the other to
     * white.
     */
    private ImageView point1, point2;
    /**
     * Header overlay that is scrolled horizontally with the header pager and vertically with the
     * outer scroll view.
     */
    private View brief1;
    /**
     * tabs sits inside the scrolling content; tabs1 is a pinned copy that is shown only once tabs
     * has scrolled above the top of the viewport. Both report selections to onTabSelect.
     */
    private GameDetailTab tabs1, tabs;
    private GameContest contest;
    private ContestApply mContestApply;
    /**
     * 赛事图片显示
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    private ImageLoader mImageManager;
    private MyScrollView scroll;

    /**
     * 数据加载
     */

    private Load mLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because findViews looks up its views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_match);
        needRefresh = false;
        mImageManager = ImageLoader.getInstance();
        // Fills mGame from the intent before the analytics event, and before mGame is handed to
        // the bulletin list.
        init();
        MobclickAgent.onEvent(this, "EVENT_GAME_DETAIL");
        BulletinListActivity.mGame = mGame;
    }

    private void init() {
        findViews();
        initData();
        mLoad = new Load(this);
        // Every request through this Load shows a progress dialog, and POST is used until
        // something changes the method.
        mLoad.setProgressDialogVisiility(true);
        mLoad.setHttpMethod("POST");
        // The sign-log request identifies the device by the app's uuid and sends the user id as
        // text.
        RequestAutoCreateSignLog signLog = new RequestAutoCreateSignLog();
        signLog.unique = SportsApp.uuid;
        signLog.userId = SportsApp.mAppInstance.getUserId() + "";
        mLoad.load(signLog, new ICallback() {
            @Override
            public void callback(boolean ifSuccess, String result) {
                // The detail request is chained onto a successful sign-log reply. If the sign-log
                // request fails, or no game id was found, no details load and the screen stays
                // empty.
                if (ifSuccess && mGame != null) {
                    onLoad(mGame.id);
                }
            }
        });
    }

    /**
     * Two sources are tried in order: a data URI from a message, whose last path segment is parsed
     * as the game id, then a "game" entry in the extras. Any exception while parsing is swallowed,
     * which leaves mGame as it was.
     */
    private void initData() {
        try {
            // 获取从消息得到的id
            Uri uri = getIntent().getData();
            if (uri != null) {
                // parseId reads the trailing numeric path segment. Only the id is known at this
                // point, so the remaining fields arrive later through mCallback.
                long id = ContentUris.parseId(uri);
                mGame = new Game();
                mGame.id = (int) id;
                // Marks the message that opened this screen as read.
                ReadMessageUtil.readMsg(this, uri);

            } // 获取从bundle中得到的赛事
            else if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("game")) {
                mGame = Game.createFromBundle(getIntent().getExtras(),
                        "game");
            }

        } catch (Exception e) {

        }
        // A null game only triggers a toast. The sign-log callback then skips the detail load, so
        // the screen shows no content.
        if (mGame == null) {
            LocalLog.e(TAG, "从赛事列表传递是数据出错");
            Toast.makeText(this, R.string.bundle_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @SuppressWarnings("unused")
    private void refreshGames() {
    }

    @Override
    protected void onDestroy() {
        VsListActivity.list = null;
        super.onDestroy();
    }

    /**
     * Requests the game's bulletins. When at least one arrives, it stores them for
     * BulletinListActivity and shows a one-line notice strip.
     */
    private void onLoadBulletin() {
        RequestBulletins bullets = new RequestBulletins();
        bullets.mGameId = mGame.id;
        mLoad.load(bullets, new ICallback() {

            @Override
            public void callback(boolean ifSuccess, String result) {
                try {
                    if (ifSuccess) {
                        List<Bulletin> list = new ArrayList<Bulletin>();
                        JSONObject object = new JSONObject(result);
                        JSONArray array = object.optJSONArray("bulletinList");
                        // optJSONArray returns null when the key is absent, so the reply must
                        // include "bulletinList".
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            Bulletin contest = Bulletin.createFromJson(array
                                    .optJSONObject(i));
                            list.add(contest);
                        }
                        if (!list.isEmpty()) {
                            // A non-null list is what lets the notice click in onClick open the
                            // bulletin list; an empty reply leaves the list untouched.
                            BulletinListActivity.list = list;
                            findViewById(R.id.notice_split).setVisibility(
                                    View.VISIBLE);
                            TextView tv = (TextView) findViewById(R.id.notice);
                            tv.setVisibility(View.VISIBLE);
                            tv.setText("[公告]");
                            // The titles are joined with ";" and the trailing separator is cut
                            // off. For example, titles "A" and "B" build "A;B;", and "[公告]A;B" is
                            // displayed.
                            StringBuffer ss = new StringBuffer();
                            for (Bulletin b : list) {
                                ss.append(b.title + ";");
                            }
                            if (ss.length() > 0) {
                                tv.append(ss.subSequence(0, ss.length() - 1));
                            }
                        }
                    }
                } catch (JSONException e) {
                    LocalLog.e("GameDetailActivity", "load.callback()," + "exception", e);
                }
            }
        });

    }

    /**
     * 初始化view的方法
     */

    private void initViewPager() {
        ((TextView) findViewById(R.id.game_title)).setText(mGame.name);
        // The brief page is inflated fresh each time a detail reply arrives, so a reload replaces
        // the header pager's pages.
        View page1 = View.inflate(this, R.layout.game_brief, null);
        TextView mTextView_GameContact = (TextView) page1
                .findViewById(R.id.contact_name);
        TextView mTextView_GamePhone = (TextView) page1
                .findViewById(R.id.contact_phone);
        TextView tv_game_sponser = (TextView) page1.findViewById(R.id.tv_game_sponser);
        mTextView_GamePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever number the view currently shows, opening the dialer without
                // placing the call.
                String number = ((TextView) v).getText().toString();
                Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + number));
                startActivity(myIntentDial);
                MobclickAgent.onEvent(GameDetailActivity.this, "Button_Phone");
            }
        });
        TextView mTextView_GameCosponser = (TextView) page1
                .findViewById(R.id.tv_game_cosponser);
        // The description is wrapped in the indentation format string once; both the truncated
        // page and the full dialog use this same text.
        final String desString = getString(R.string.indentation_zch,
                mGame.description);
        tv_game_sponser.setText(mGame.sponser);
        mTextView_GameContact.setText(mGame.contact);
        mTextView_GameCosponser.setText(mGame.support);
        mTextView_GamePhone.setText(mGame.phone);
        final ImageView game_icon = (ImageView) page1.findViewById(R.id.game_icon);
        final ImageView game_icon1 = (ImageView) brief1
                .findViewById(R.id.game_icon);
        // One dp becomes the ring thickness and 60 dp the icon width, both in pixels for
        // createAnnulus.
        final int d = Utils.dip2px(this, 1);
        final int width = (int) Utils.dip2px(this, 60);
        // A placeholder avatar with a white ring is shown on both icons until the poster loads.
        Bitmap b = ImageUtils.createAnnulus(BitmapFactory.decodeResource(
                getResources(), R.drawable.game_avatar), d, Color.WHITE, width);
        game_icon.setImageBitmap(b);
        game_icon1.setImageBitmap(b);
        // The poster is fetched asynchronously. On success it replaces the placeholder on both
        // icons, ringed in a dark colour. A failure or cancel keeps the placeholder.
        mImageManager.loadImage(mGame.placard, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1,
                                        FailReason arg2) {

            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                Bitmap b = ImageUtils.createAnnulus(arg2, d, 0xff222234, width);
                game_icon.setImageBitmap(b);
                game_icon1.setImageBitmap(b);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }

        });

        // Second header page: the description capped at nine lines and ending in an ellipsis.
        // Tapping it opens a dialog with the full text.
        TextView p2 = new TextView(this);
        p2.setMaxLines(9);
        p2.setEllipsize(TextUtils.TruncateAt.END);
        int pad = Utils.dip2px(this, 10);
        p2.setPadding(pad, pad, pad, pad);
        p2.setText(desString);
        p2.setTextColor(Color.WHITE);
        p2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        p2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(GameDetailActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(desString)
                        .setPositiveButton(android.R.string.ok, null).show();
            }

        });
        List<View> views = new ArrayList<View>();
        views.add(page1);
        views.add(p2);
        // The adapter keeps these two prebuilt views and adds or removes them as the pager asks,
        // so page 0 is the brief and page 1 the description.
        group.setAdapter(new Adatper(views));
        ((TextView) page1.findViewById(R.id.game_title)).setText(mGame.name);
        // The tie button sits on the overlay header, not on the pager page, so its clicks reach
        // onClick as R.id.goTie.
        brief1.findViewById(R.id.goTie).setOnClickListener(this);
        findViewById(R.id.headers_layout).setVisibility(View.VISIBLE);
        TextView location1 = ((TextView) brief1
                .findViewById(R.id.game_location));
        // A game without district data shows an empty location instead of failing.
        location1.setText(mGame.dist == null ? "" : mGame.dist.district);

        brief1.setVisibility(View.VISIBLE);
        group.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Two pages only: index 0 lights the first dot, and every other index lights the
            // second.
            @Override
            public void onPageSelected(int index) {
                if (index == 0) {
                    point1.setImageResource(R.drawable.red_point);
                    point2.setImageResource(R.drawable.white_point);
                } else {
                    point2.setImageResource(R.drawable.red_point);
                    point1.setImageResource(R.drawable.white_point);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg2 is the drag offset in pixels. The overlay is scrolled horizontally by that
                // offset so it slides with the pager. At rest (offset 0) it snaps to 0 for page 0
                // or to one pager width for page 1, keeping its current vertical scroll.
                if (arg2 == 0) {
                    if (group.getCurrentItem() == 0) {
                        brief1.scrollTo(0, brief1.getScrollY());
                    } else {
                        brief1.scrollTo(group.getWidth(), brief1.getScrollY());
                    }
                } else {

                    brief1.scrollTo(arg2, brief1.getScrollY());
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        contents.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // After the first user page change, the pager is flagged as no longer on its
                // initial layout.
                contents.setIsFirst(false);
                // The selected child is measured with unbounded height, and the pager is given
                // exactly that height. This lets the outer scroll view size itself to the visible
                // fragment instead of the tallest one.
                View child = contents.getChildAt(index);
                child.measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, h);
                contents.setLayoutParams(params);

                // Both tab strips are updated so the pinned copy and the inline strip agree on the
                // selection.
                tabs.updateTab(index);
                tabs1.updateTab();

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Looks up views and wires the listeners. The scroll listener reads tabs and brief1, which are
     * assigned further down, and it relies on them having been assigned before the first scroll
     * event.
     */
    protected void findViews() {
        findViewById(R.id.notice).setOnClickListener(GameDetailActivity.this);
        group = (WrapContentHeightViewPager) findViewById(R.id.top);
        scroll = (MyScrollView) findViewById(R.id.scroll);
        point1 = (ImageView) findViewById(R.id.point1);
        point2 = (ImageView) findViewById(R.id.point2);
        title = (TextView) findViewById(R.id.title);
        scroll.onScrollChangeListener = new CustomScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(int l, int t, int oldl, int oldt) {
                // baseTop is the inline tab strip's distance from the viewport top. For example,
                // tabs top 500 and scroll 300 give 200. With a header 250 high, 250 > 200, so the
                // header is scrolled up by 50 to end just above the tabs.
                int baseTop = tabs.getTop() - t;
                int height = brief1.getHeight();
                if (height > baseTop) {
                    brief1.scrollTo(brief1.getScrollX(), height - baseTop);
                } else if (height <= baseTop) {
                    brief1.scrollTo(brief1.getScrollX(), 0);
                }
                // A negative baseTop means the inline tabs are off screen, so the pinned copy is
                // shown. Otherwise it is hidden and the inline strip is refreshed.
                if (baseTop < 0) {
                    tabs1.setVisibility(View.VISIBLE);
                } else {
                    tabs1.setVisibility(View.GONE);
                    tabs.updateTab();
                }
            }
        };
        contents = (WrapContentHeightViewPager) findViewById(R.id.contents);
        tabs = (GameDetailTab) findViewById(R.id.tabs);
        tabs1 = (GameDetailTab) findViewById(R.id.tabs1);
        // Both strips are initialised before any data arrives, and both send selections back to
        // this activity.
        tabs1.updateTab();
        tabs.updateTab();
        tabs.listener = this;
        tabs1.listener = this;
        brief1 = findViewById(R.id.brief1);
        // One listener serves both title buttons and tells them apart by view id.
        TitleListener titleL = new TitleListener();
        final ImageView left = (ImageView) findViewById(R.id.left);
        final ImageView right = (ImageView) findViewById(R.id.right);
        left.setImageResource(R.drawable.navi_back_gamedetail);
        right.setImageResource(R.drawable.navi_share_gamedetail);
        left.setOnClickListener(titleL);
        right.setOnClickListener(titleL);
        findViewById(R.id.game_right).setOnClickListener(GameDetailActivity.this);
    }

    /**
     * 赛事详细数据请求
     */
    private void onLoad(int gameId) {
        RequestGame game = new RequestGame();
        game.mGameId = gameId;
        // The user id is attached only when logged in, so anonymous users get the game without
        // user-specific data.
        if (SportsApp.mAppInstance.isLogined()) {
            game.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
        }
        // If onLoad runs before init has built the Load, it creates one with a progress dialog but
        // sets no HTTP method.
        if (mLoad == null) {
            mLoad = new Load(this);
            mLoad.setProgressDialogVisiility(true);
        }
        // Every detail load, including refreshes, goes through the same mCallback, which rebuilds
        // the pagers.
        mLoad.load(game, mCallback);
    }

    /**
     * Reload entry point for callers; it does nothing while no game is known.
     */
    public void refresh() {
        if (mGame != null) {
            onLoad(mGame.id);
        }
    }

    /**
     * 赛事有更新重新请求新数据
     */
    protected void onStart() {
        super.onStart();
        if (needRefresh) {
            if (mGame != null) {
                onLoad(mGame.id);
            }
            // The flag is cleared even without a game, so a later onStart does not retry.
            needRefresh = false;
        }
    }

    protected void onResume() {
        super.onResume();
        // Gives the status title focus, since a marquee TextView scrolls only while focused or
        // selected.
        title.requestFocus();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the tie screen, passing the game id as a string extra.
            case R.id.goTie: {
                MobclickAgent.onEvent(this, "Button_game_tie");
                Intent goTie = new Intent(this, GameTieActivity.class);
                goTie.putExtra("id", mGame.id + "");
                startActivity(goTie);
                break;
            }
            case R.id.game_location: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // First tries the map app directly, searching the game's region text with "体育馆"
                // appended. setPackage restricts the intent to that one app.
                intent.setData(Uri.parse("androidamap://viewGeo?sourceApplication=amap&addr=" + mGame.regionText+"体育馆"));
                intent.setPackage("com.autonavi.minimap");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // If the map app cannot be started, the search opens as a web page instead,
                    // with the region text URL-encoded and without the suffix. Failures here are
                    // ignored.
                    Intent intent1 = new Intent();
                    intent1.setAction("android.intent.action.VIEW");
                    Uri content_url;
                    try {
                        content_url = Uri.parse("http://m.amap.com/#!/search/view/keywords="
                                + URLEncoder.encode(mGame.regionText, "utf-8"));
                        intent1.setData(content_url);
                        startActivity(intent1);
                    } catch (Exception e1) {

                    }
                }
                break;
            }
            case R.id.game_right:
                startActivity(new Intent(this, GameDescriptionActivity.class));
                break;
            case R.id.guesses: {//竞猜
                // The contest for this view travels in its tag and is passed on as a bundle under
                // "contest".
                GameContest c1 = ((GameContest) v.getTag());
                Intent i1 = new Intent(this, ContestPersonActivity.class);
                Bundle b1 = new Bundle();
                c1.toBundle(b1, "contest");
                i1.putExtras(b1);
                startActivity(i1);
                break;
            }
            case R.id.sign:
                // 未登录时同样打开赛事说明页
                if (!LoginHelper.checkLoginDialog(this)) {
                    startActivity(new Intent(this, GameDescriptionActivity.class));
                }
                break;
            case R.id.persons: {
                GameContest personsContest = (GameContest) v.getTag();
                // The participant list opens only when the contest has enrolments; a count of zero
                // makes the tap do nothing.
                if (personsContest.enrollCount != 0) {
                    Intent i = new Intent(this,
                            ContestPersonActivity.class);
                    Bundle b = new Bundle();
                    personsContest.toBundle(b, "contest");
                    i.putExtras(b);
                    startActivity(i);
                }
                break;
            }
            case R.id.tv_game_phone:
                MobclickAgent.onEvent(this, "Button_Phone");
                break;
            case R.id.notice: {
                // The bulletin list opens only after a bulletin load has stored a list; otherwise
                // tapping the notice does nothing.
                if (BulletinListActivity.list != null) {
                    MobclickAgent.onEvent(this, "Button_Notice");
                    Intent intent2 = new Intent(this,
                            BulletinListActivity.class);
                    Bundle bundle = new Bundle();
                    mGame.toBundle(bundle, "game");
                    intent2.putExtras(bundle);
                    startActivity(intent2);
                }
                break;
            }
            // Views with id -2 carry their contest in the tag. The contest detail screen gets the
            // contest, a DiliverInfo built from game and contest fields, the game itself, and the
            // game id and creator as extras.
            case -2: {
                GameContest contest = (GameContest) v.getTag();
                Intent intent2 = new Intent();
                Bundle bundle = new Bundle();
                contest.toBundle(bundle, "contest");
                DiliverInfo info = new DiliverInfo();
                info.gameId = mGame.id;
                info.arena = contest.arena;
                info.contact = mGame.contact;
                info.phone = mGame.phone;
                info.regionText = mGame.regionText;
                info.regionTextShort = mGame.regionTextShort;
                info.gameName = mGame.name;
                info.contestName = contest.name;
                info.toBundle(bundle, "diliver_info");
                mGame.toBundle(bundle, "game");
                intent2.putExtras(bundle);
                intent2.putExtra("game_id",mGame.id);
                intent2.putExtra("creator",mGame.creator);
                intent2.setClass(this, ContestDetailActivity.class);
                // Started for a result with code 201. onActivityResult only passes the result to
                // the superclass, so nothing here acts on it.
                this.startActivityForResult(intent2, 201);
                break;
            }
        }
    }

    /**
     * Handles every detail reply. Success rebuilds the whole screen; a server-side error closes
     * the activity.
     */
    private ICallback mCallback = new ICallback() {

        @Override
        public void callback(boolean ifSuccess, String result) {
            // A null result means the request brought nothing back; the static game is cleared, so
            // later refresh calls skip the reload until a new game is supplied.
            if (result == null) {
                Toast.makeText(GameDetailActivity.this,
                        R.string.result_from_net_error_null, Toast.LENGTH_LONG)
                        .show();
                GameDetailActivity.mGame = null;
            } else {
                try {
                    JSONObject base = new JSONObject(result);
                    JSONResult jsonResult = new JSONResult();
                    boolean isOk = jsonResult.parseResult(base);
                    // A parsed but unsuccessful result closes the screen and shows the server's
                    // error message in a toast.
                    if (!isOk) {
                        finish();
                        Toast.makeText(
                                GameDetailActivity.this,
                                getString(R.string.result_from_net_error,
                                        jsonResult.errorMessage),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The status and poster already held are saved before fromJson overwrites
                        // the game, then written back, so values passed in from the list survive a
                        // reload.
                        String status = null;
                        String icon = null;
                        if (mGame != null) {
                            status = mGame.status;
                            icon = mGame.placard;
                        }
                        JSONObject data = base.getJSONObject("data");
                        mGame.fromJson(data);
                        if (status != null) {
                            mGame.setGameStatus(status);
                        }
                        if (icon != null) {
                            mGame.placard = icon;
                        }
                        initViewPager();
                        // The status string is mapped to an index into the status text table,
                        // which the marquee title then shows.
                        int index = Game.getStatusInt(mGame.status);
                        title.setText(Game.GAME_STATUS_TEXT[index]);
                        List<Fragment> fragments = new ArrayList<Fragment>();
                        GameContestsFragment fragmentContest = new GameContestsFragment();
                        Bundle arguments = new Bundle();
                        // Each fragment receives the same game object under "game".
                        arguments.putSerializable("game", mGame);
                        fragmentContest.setArguments(arguments);
                        fragments.add(fragmentContest);
                        GameNoticeFragment fragmentNotice = new GameNoticeFragment();
                        Bundle arguments1 = new Bundle();
                        arguments1.putSerializable("game", mGame);
                        fragmentNotice.setArguments(arguments1);
                        FragmentAdapter adapter = new FragmentAdapter(
                                getSupportFragmentManager(), fragments);
                        // The adapter keeps a reference to this list, so adding the notice
                        // fragment after construction still gives it two pages: contests first,
                        // notice second.
                        fragments.add(fragmentNotice);
                        contents.setAdapter(adapter);
                    }
                } catch (Exception ex) {
                    LocalLog.e(TAG, "parse result from json exception", ex);
                    // On a parse failure the game is cleared, so refresh and onStart stop
                    // reloading until a new game is set.
                    mGame = null;
                }
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pager adapter over a fixed list of ready-made views. Each page's key object is the view
     * itself.
     */
    class Adatper extends PagerAdapter {

        List<View> views;

        Adatper(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A page matches its key only by identity, because instantiateItem returns the view it
            // added.
            return arg0 == arg1;
        }
    }

    @Override
    public void onTabSelect(int tab) {
        // Both tab strips call this; the tab index is used directly as the page index of the
        // contents pager.
        contents.setCurrentItem(tab);
    }

    /**
     * Request that adds a user to a room by game. The body carries gameid and userid as JSON
     * fields.
     */
    class AddRoom extends JSONRequest {

        String gameId;
        String userId;

        AddRoom() {
            setmRequestPath("/external/roompeople/addbygame.json");
        }

        @Override
        public JSONObject requestData() {
            JSONObject o = new JSONObject();
            try {
                // An exception from put is swallowed, and whatever was filled so far is sent.
                o.put("gameid", gameId);
                o.put("userid", userId);
            } catch (Exception ex) {

            }
            return o;
        }

    }

    /**
     * Request that adds the current user to a room by room id. The parameters go in the query
     * string rather than the body.
     */
    class JoinRequest extends JSONRequest {

        int roomid;

        JoinRequest() {
            setmRequestPath("/external/roompeople/add.json");
            // Sets GET on the shared Load, which the detail and bulletin requests also use. The
            // Load must already exist when this is constructed.
            mLoad.setHttpMethod("GET");
        }

        @Override
        public String requestPath() {
            // For example, userId 42 and roomid 7 give
            // "/external/roompeople/add.json?t=1&userid=42&roomid=7".
            StringBuffer buffer = new StringBuffer(getmRequestPath());
            buffer.append("?t=1");
            buffer.append("&userid=").append(
                    SportsApp.mAppInstance.getUserId());
            buffer.append("&roomid=").append(roomid);
            return buffer.toString();
        }

    }

    class TitleListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    // Back arrow: closes this screen.
                    finish();
                    break;
                case R.id.right:
                    MobclickAgent.onEvent(GameDetailActivity.this, "Button_game_share");
                    // The shared link is the server base plus the game id and the current user id.
                    // For example, game 15 and user 3 end in "/external/games/shareGame/15/3".
                    ShareDialog dialog = new ShareDialog(GameDetailActivity.this);
                    dialog.show(mGame.name + "比赛，邀你来参赛，有你更精彩",
                            JSONInterface.mServer + "/external/games/shareGame/"
                                    + mGame.id + "/" + SportsApp.mAppInstance.getUserId());
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Fragment pager over a list that the caller owns and may still extend after construction.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only for configuration changes this activity handles itself. It shows a toast when
        // a hardware keyboard is opened or closed, and ignores other states.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }
}
