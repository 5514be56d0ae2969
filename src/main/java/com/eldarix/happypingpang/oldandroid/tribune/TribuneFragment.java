/*
 * Shows a forum screen made of a title bar, a scrolling channel tab bar and a ViewPager with one
 * ChannelItemFragment per channel. The channel list comes either from a POST request in loadData
 * or as JSON returned by ChannelActivity. Each time, the fragment list, a new adapter and the tab
 * bar data are rebuilt together, so tab positions and page indexes stay aligned. Tab clicks move
 * the pager, and pager swipes move the tab indicator. When the static refresh flag is set, the
 * list is reloaded on the next resume or the next time the fragment is shown.
 */
package com.eldarix.happypingpang.oldandroid.tribune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestGetChannelList;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOChannelItem;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultGetChanneltList;
import com.eldarix.happypingpang.oldandroid.widget.FocumTabBar;
import com.eldarix.happypingpang.oldandroid.widget.ScrollRadioTabView;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TribuneFragment extends TabFragment {

    private static final String TAG = "TribuneFragment";
    private View mRootView;

    private TitleBarView titleBarView;

    private FocumTabBar tabBar;
    private ViewPager viewPager;


    private List<String> data = new ArrayList<>();
    /**
     * Pages currently in the pager, indexed like the tab bar. onActivityResult reads it by the tab
     * bar's current index.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TribuneAdapter adapter;

    private Load mLoad;

    /**
     * Request codes that let onActivityResult tell a channel-editor result apart from a publish
     * result.
     */
    private static int REQ_CHANNEL = 1;

    /**
     * Static, so it is shared by every instance. Readers clear it before reloading, so one setting
     * triggers one reload.
     */
    public static boolean refresh = false;
    private static int REQ_SEND = 2;

    public TribuneFragment() {
        // Sets the inherited right-menu drawable to the same write icon that initListeners gives
        // the title bar's submit button.
        rightMenuDraw2 = R.drawable.btn_xie;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Load per fragment, reused by every loadData call. It sends POST and shows a
        // cancelable progress dialog.
        mLoad = new Load(getActivity());
        mLoad.ifNoCheck(true);
        mLoad.setHttpMethod("POST");
        mLoad.setProgressDialogVisiility(true);
        mLoad.setCancelable(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is cached across view recreation, so the views, listeners and first
        // request are set up only once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.tribune_fragment, container, false);

            initViews(mRootView);
            initListeners();
            loadData();
        }

        return mRootView;
    }

    private void initViews(View v) {
        tabBar = (FocumTabBar) v.findViewById(R.id.focum_tabBar);
        viewPager = (ViewPager) v.findViewById(R.id.tribune_viewpager);
        titleBarView = (TitleBarView) v.findViewById(R.id.tribune_titleBar);
        titleBarView.setTitle("论坛");
    }

    private void initListeners() {
        titleBarView.setSubmit(R.drawable.btn_xie, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TribuneFragment.this.onEditMenuClick();
            }
        });
        tabBar.setOnTabBarAddClickListener(new FocumTabBar.OnTabBarAddClickListener() {
            @Override
            public void onTabBarAddClick() {
                // A true result from the login check ends the handler before the channel editor
                // opens.
                if(LoginHelper.checkLoginDialog(TribuneFragment.this)) return;
                Intent intent = new Intent(TribuneFragment.this.getActivity(), ChannelActivity.class);
                TribuneFragment.this.startActivityForResult(intent, REQ_CHANNEL);
            }
        });
        tabBar.setOnTabClickListener(new ScrollRadioTabView.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int pos) {
                viewPager.setCurrentItem(pos);
                MobclickAgent.onEvent(getActivity(), "2048");
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Forwards the drag offset so the tab indicator follows a swipe in progress;
                // onPageSelected then checks the settled tab.
                tabBar.onPagerDraging(arg0,arg1);
            }

            @Override
            public void onPageSelected(int arg0) {
                tabBar.checkItem(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void loadData() {
        RequestGetChannelList request = new RequestGetChannelList();
        request.setUser_id(""+SportsApp.mAppInstance.getUserId());
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean successed, String str) {
                // The response is parsed twice: first as DTOBase to read its status, then, only if
                // that is ok, as the full channel result.
                DTOBase dto = new Gson().fromJson(str,new TypeToken<DTOBase>() {
                }.getType());
                if(dto.isOk()) {
                    ResultGetChanneltList result = new Gson().fromJson(str, new TypeToken<ResultGetChanneltList>() {
                    }.getType());
                    // A new adapter is built instead of notifying the old one. Together with
                    // getItemId, this makes the pager drop the previous channel pages.
                    fragments = generateFragments(result.data);
                    adapter = new TribuneAdapter(getChildFragmentManager(),fragments);
                    viewPager.setAdapter(adapter);
                    tabBar.setData(result.data);
                }
            }
        });
    }

    private List<Fragment> generateFragments(List<DTOChannelItem> list) {
        List<Fragment> fragments = new ArrayList<Fragment>();
        // A null or empty list yields no fragments, leaving the pager empty.
        if(list==null||list.isEmpty()) return fragments;
        for (int i = 0;i<list.size();i++){
            Bundle args = new Bundle();
            // Each page receives its channel under the key "channel". putSerializable requires
            // DTOChannelItem to be Serializable.
            args.putSerializable("channel",list.get(i));
            Fragment fragment = new ChannelItemFragment();
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        return fragments;
    }

    /**
     * Serves a fixed list of prebuilt fragments. getItem never creates pages itself.
     */
    private class TribuneAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;
        public TribuneAdapter(FragmentManager fm,List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int index) {
            return list.get(index);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        // FragmentPagerAdapter looks up an existing child fragment by a tag built from this id. An
        // id of its own per fragment keeps a rebuilt list from being served the old fragments.
        @Override
        public long getItemId(int position) {
            // Identity hashes differ between fragment objects, so a page at the same position in a
            // rebuilt list gets a new id.
            return System.identityHashCode(list.get(position));
        }
    }

    @Override
    public void onRightMenuClick() {
    }

    @Override
    public void onEditMenuClick() {
        // Publishing uses the same login gate as the channel editor.
        if(LoginHelper.checkLoginDialog(TribuneFragment.this)) return;
        Intent intent = new Intent(getActivity(), TribunePublishActivity.class);
        // When the tab bar has a current channel, it is sent as the "item" extra; otherwise the
        // publish screen opens without one.
        if(tabBar.getCurrentChannel()!=null) intent.putExtra("item",tabBar.getCurrentChannel());
        startActivityForResult(intent,REQ_SEND);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads only when the fragment becomes visible and a refresh is pending.
        if(!hidden&&refresh){
            refresh = false;
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(refresh){
            refresh = false;
            loadData();
        }
        // Analytics page start and end are paired on resume and pause under TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results from either screen change nothing.
        if(resultCode!=Activity.RESULT_OK) return;
        if(requestCode==REQ_CHANNEL){
            // The channel editor returns its list as JSON in the "list" extra. A missing, empty,
            // or empty-parsing value keeps the current pages.
            String json = data.getStringExtra("list");
            if (json!=null&&!json.isEmpty()){
                List<DTOChannelItem> list = new Gson().fromJson(json,new TypeToken<List<DTOChannelItem>>() {
                }.getType());
                if(list!=null&&!list.isEmpty()){
                    fragments = generateFragments(list);
                    adapter = new TribuneAdapter(getChildFragmentManager(),fragments);
                    viewPager.setAdapter(adapter);
                    tabBar.setData(list);
                }
            }
        }else if(requestCode==REQ_SEND){
            // After publishing, only the page under the current tab is refreshed. The bounds check
            // covers an index outside the pages, for example index 0 before any load has
            // succeeded, when fragments is still empty and the lookup yields null.
            int index = tabBar.getCurrentIndex();
            Fragment fragment = (index >= 0 && index < fragments.size()) ? fragments.get(index) : null;
            if(fragment instanceof ChannelItemFragment){
                ((ChannelItemFragment)fragment).refresh();
            }
        }
    }

}
