/*
 * Shows the attended and created game lists as two pages of a ViewPager under a title bar, with
 * two tab rows that switch between the pages. Both fragments are created once in initView, and the
 * pager adapter returns them by position. Tapping a tab, or swiping to a page, calls updateStatus,
 * which swaps the two tab backgrounds.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.eldarix.happypingpang.android.hppgame.BaseActivity;
import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.libcom.widget.WidgetTitleBar;

public class MyGamesActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPage;
    private WidgetTitleBar mTitleBar;

    /**
     * Index 0 holds the attended list and index 1 the created list; getCount and the two tab ids
     * both assume exactly two pages.
     */
    private Fragment[] fragments = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libgame_activity_my_games);
        initView();
    }

    private void initView() {
        mTitleBar = (WidgetTitleBar) findViewById(R.id.title);
        mTitleBar.setCancel(this);
        mTitleBar.setTitle("我的赛事");
        mViewPage = (ViewPager) findViewById(R.id.vp_contest);
        fragments[0] = new MyAttendGamesFragment();
        fragments[1] = new MyCreatedGamesFragment();
        mViewPage.addOnPageChangeListener(this);
        mViewPage.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Always returns the instance built in initView for that index.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        findViewById(R.id.rl_01).setOnClickListener(this);
        findViewById(R.id.rl_02).setOnClickListener(this);
    }

    private void updateStatus(int index) {
        // At index 1, tv_02 gets the rounded drawable and tv_01 the solid blue colour; any other
        // index reverses this.
        if (index == 1) {
            findViewById(R.id.tv_02).setBackgroundResource(R.drawable.libgame_round_side_bg_trans_black_24);
            findViewById(R.id.tv_01).setBackgroundColor(getResources().getColor(R.color.libcom_blue_1f7fef_color));
        } else {
            findViewById(R.id.tv_01).setBackgroundResource(R.drawable.libgame_round_side_bg_trans_black_24);
            findViewById(R.id.tv_02).setBackgroundColor(getResources().getColor(R.color.libcom_blue_1f7fef_color));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateStatus(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // updateStatus is called directly because setCurrentItem on the page already shown does
        // not report a page selection, so onPageSelected would not update the tabs.
        if (v.getId() == R.id.rl_01) {
            updateStatus(0);
            mViewPage.setCurrentItem(0);
        } else if (v.getId() == R.id.rl_02) {
            updateStatus(1);
            mViewPage.setCurrentItem(1);
        }
    }
}
