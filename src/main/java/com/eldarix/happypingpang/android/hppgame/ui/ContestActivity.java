/*
 * Hosts a two-page contest screen: page 0 is a ContestMainFragment and page 1 a
 * ContestPlayersFragment, reached by swiping or by tapping the two header tabs. onCreate reuses
 * any fragments the FragmentManager restored, then registers the players page as the main page's
 * loader listener. A true show_result extra opens page 1 first. updateTitle sets the title and,
 * for single enrollment, relabels the second tab, while updateStatus swaps the tab backgrounds to
 * match the page.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.BaseActivity;
import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.libcom.widget.WidgetTitleBar;

public class ContestActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String INTENT_GAME_ID = "game_id";
    public static final String INTENT_CONTEST_ID = "contest_id";
    public static final String INTENT_SHOW_RESULT = "show_result";

    private WidgetTitleBar mTitleBar;
    private ViewPager mViewPage;
    /**
     * Fixed pages indexed by pager position; the adapter returns them directly, so this order
     * decides which tab shows which page.
     */
    private Fragment[] fragments = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.libgame_activity_game_contest);
        mTitleBar = (WidgetTitleBar) findViewById(R.id.title);
        mTitleBar.setCancel(this);
        mTitleBar.setTitle("");

        mViewPage = (ViewPager) findViewById(R.id.vp_contest);

        // After recreation the pager re-attaches its old fragments, so the listener wiring must
        // target those instances, not fresh ones.
        fragments[0] = findPagerFragment(0, new ContestMainFragment());
        fragments[1] = findPagerFragment(1, new ContestPlayersFragment());

        showProgressDialog(true);

        ((ContestMainFragment) fragments[0]).setLoaderListener(((ContestPlayersFragment) fragments[1]));
        mViewPage.addOnPageChangeListener(this);
        mViewPage.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });

        findViewById(R.id.rl_01).setOnClickListener(this);
        findViewById(R.id.rl_02).setOnClickListener(this);

        // Defaults to false, so only an explicit flag opens the players page first.
        boolean showContestResult = getIntent().getBooleanExtra(INTENT_SHOW_RESULT, false);
        if (showContestResult) {
            mViewPage.setCurrentItem(1);
        }
    }


    private Fragment findPagerFragment(int position, Fragment fallback) {
        // FragmentPagerAdapter tags its fragments as "android:switcher:" plus the view id and
        // position. Looking up that tag finds the restored instance; if none is found, the new
        // fallback is used.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_contest + ":" + position);
        return restored != null ? restored : fallback;
    }

    public void updateTitle(String title, boolean singleEnroll) {
        mTitleBar.setTitle(title);

        if (singleEnroll) {
            ((TextView) findViewById(R.id.tv_02)).setText("参赛队伍");
        }
    }

    private void updateStatus(int position) {
        // Position 1 gives tv_02 the rounded drawable and tv_01 the blue colour, and any other
        // position does the reverse.
        if (position == 1) {
            findViewById(R.id.tv_02).setBackgroundResource(R.drawable.libgame_round_side_bg_trans_black_24);
            findViewById(R.id.tv_01).setBackgroundColor(getResources().getColor(R.color.libcom_blue_1f7fef_color));
        } else {
            findViewById(R.id.tv_01).setBackgroundResource(R.drawable.libgame_round_side_bg_trans_black_24);
            findViewById(R.id.tv_02).setBackgroundColor(getResources().getColor(R.color.libcom_blue_1f7fef_color));
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        updateStatus(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        // Taps set the tabs directly as well as moving the pager, because onPageSelected fires
        // only when the page actually changes.
        if (v.getId() == R.id.rl_01) {
            updateStatus(0);
            mViewPage.setCurrentItem(0);
        } else if (v.getId() == R.id.rl_02) {
            updateStatus(1);
            mViewPage.setCurrentItem(1);
        }
    }

    public interface OnStartLoader {
        void onStart(String name);
    }
}
