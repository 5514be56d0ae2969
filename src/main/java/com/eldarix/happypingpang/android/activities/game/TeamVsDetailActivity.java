/*
 * Only sets the team_vs_detail layout when created, and onStart defers to the superclass, so this
 * screen holds no data or listeners.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.os.Bundle;

import com.eldarix.happypingpang.android.R;

public class TeamVsDetailActivity extends Activity {

    private static final String TAG = "TeamVsDetailActivity";
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_vs_detail);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
