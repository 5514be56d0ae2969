/*
 * Offers three contest types and opens GameSelectActivity with "regular", "sand" or "gaoxiao" as
 * its type string, which is then carried into game creation. Like GameSelectActivity, it registers
 * a FastGameCreatedReceiver for ACTION_CREATED in onCreate and unregisters it in onDestroy.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

public class GameTypeSelectActivity extends Activity {

    private TitleBarView titleBarView;
    private Button ptsBtn,sbsBtn,gxsBtn;
    private FastGameCreatedReceiver mReceiver;

    /**
     * Starts the screen without extras, since it needs no input.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context, GameTypeSelectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_type_select);
        initViews();
        initListeners();
        mReceiver = new FastGameCreatedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(FastGameCreatedReceiver.ACTION_CREATED);
        registerReceiver(mReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void initViews(){
        ptsBtn = (Button)findViewById(R.id.game_type_select_pts);
        sbsBtn = (Button)findViewById(R.id.game_type_select_sbs);
        gxsBtn = (Button)findViewById(R.id.game_type_select_gxs);
        titleBarView = (TitleBarView)findViewById(R.id.game_type_select_titleBar);
        // The back button finishes only this screen; initListeners sets the listener again with
        // the same effect.
        titleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameTypeSelectActivity.this.finish();
            }
        });
        titleBarView.setTitle("选择比赛类型");
    }

    private void initListeners(){
        // Each button passes a different type string, which reaches GameCreateActivity through
        // GameSelectActivity's Bundle.
        ptsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSelectActivity.launchGameSelectActivity(v.getContext(),"regular");
            }
        });
        sbsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSelectActivity.launchGameSelectActivity(v.getContext(),"sand");
            }
        });
        gxsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSelectActivity.launchGameSelectActivity(v.getContext(),"gaoxiao");
            }
        });

        titleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameTypeSelectActivity.this.finish();
            }
        });
    }
}
