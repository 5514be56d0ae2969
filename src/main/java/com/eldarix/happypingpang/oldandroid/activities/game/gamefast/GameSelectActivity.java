/*
 * Lets the user choose between two game formats for a contest type and opens GameCreateActivity
 * with a Bundle holding "iscycle" and that type. The type arrives through
 * launchGameSelectActivity; while it is null, both choices do nothing. A FastGameCreatedReceiver
 * for ACTION_CREATED is registered in onCreate and removed in onDestroy, so it listens for the
 * whole life of this activity.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

public class GameSelectActivity extends Activity {

    private TitleBarView titleBarView;
    private String type;
    private FastGameCreatedReceiver mReceiver;

    public static void launchGameSelectActivity(Context context, String type){
        Intent intent = new Intent(context,GameSelectActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    /**
     * Returns the "type" extra, or null when there is no Intent or no such extra.
     */
    private String parseIntent(Intent intent){
        if(intent != null){
           return  intent.getStringExtra("type");
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_select);
        type = parseIntent(getIntent());
        initViews();
        initListeners();
        mReceiver = new FastGameCreatedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(FastGameCreatedReceiver.ACTION_CREATED);
        // This registration must stay paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void initViews(){
        titleBarView = (TitleBarView)findViewById(R.id.game_select_titleBar);
        titleBarView.setTitle("选择赛制");
    }

    private void initListeners(){
        titleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSelectActivity.this.finish();
            }
        });

        // The two options differ only in "iscycle" (false here, true below) and in the analytics
        // label, "1" or "2", logged under the same event id.
        findViewById(R.id.game_select_tts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GameSelectActivity.this.type != null) {
                    MobclickAgent.onEvent(GameSelectActivity.this, "2075", "1");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("iscycle", false);
                    bundle.putString("type", type);
                    GameCreateActivity.launchGameCreateActivity(GameSelectActivity.this, bundle);
                }
            }
        });

        findViewById(R.id.game_select_xhs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GameSelectActivity.this.type != null) {
                        MobclickAgent.onEvent(GameSelectActivity.this, "2075", "2");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("iscycle", true);
                    bundle.putString("type", type);
                    GameCreateActivity.launchGameCreateActivity(GameSelectActivity.this, bundle);
                }
            }
        });
    }
}
