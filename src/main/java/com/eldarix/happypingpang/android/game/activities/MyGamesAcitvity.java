/*
 * Sets up a screen made of a title bar, a radio group with two buttons, an RTPullListView and an
 * ImageView. It inflates its layout in onCreate and then caches each view in a field. It extends
 * the plain Activity rather than BaseActivity.
 */
package com.eldarix.happypingpang.android.game.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;

public class MyGamesAcitvity extends Activity {

    private WidgetTitleBar titleBar;
    private RadioGroup group;
    private RadioButton apply;
    private RadioButton opp;
    private RTPullListView mlistView;
    private ImageView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, because findViewById searches only the
        // inflated content and returns null before it exists.
        setContentView(R.layout.activity_my_games_acitvity);

        initViews();
        initListeners();
    }

    private void initViews() {


        titleBar = (WidgetTitleBar) findViewById(R.id.my_games_titleBar);
        group = (RadioGroup) findViewById(R.id.my_games_radioGroup);
        apply = (RadioButton) findViewById(R.id.my_games_apply);
        opp = (RadioButton) findViewById(R.id.my_games_opp);
        mlistView = (RTPullListView) findViewById(R.id.my_games_listView);
        emptyView = (ImageView) findViewById(R.id.my_games_empty);

    }

    private void initListeners() {


    }
}
