/*
 * Shows the members of one team in a list. The launching Intent carries a serialized
 * PlayerTeamBean under ARGS_MEMBERS, and onCreate reads it, sets up the title bar and hands the
 * bean to a TeamMemberAdapter that fills the ListView.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.adapter.TeamMemberAdapter;
import com.eldarix.happypingpang.android.hppgame.bean.PlayerTeamBean;
import com.eldarix.happypingpang.android.libcom.widget.WidgetTitleBar;

public class TeamMembersActivity extends AppCompatActivity {
    /**
     * Intent extra key that callers must use to pass the team; its value must be a PlayerTeamBean,
     * because onCreate casts it.
     */
    public static final String ARGS_MEMBERS = "team_members";

    private WidgetTitleBar mTitleBar;
    private ListView mListview;

    private PlayerTeamBean mTeamInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libgame_activity_team_members);

        //================args start ==========================
        try {
            // A ClassCastException from a wrong extra type lands in the catch below, which shows
            // the same parse-failure toast as a missing extra.
            mTeamInfo = (PlayerTeamBean) getIntent().getSerializableExtra(ARGS_MEMBERS);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TeamMembersActivity.this, "队伍信息解析失败", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (mTeamInfo == null) {
            Toast.makeText(TeamMembersActivity.this, "队伍信息解析失败", Toast.LENGTH_SHORT).show();
            finish();
        }
        //=============args end=====================

        mTitleBar = (WidgetTitleBar) findViewById(R.id.title);
        mTitleBar.setCancel(this);
        mTitleBar.setTitle("队伍名单");

        mListview = (ListView) findViewById(R.id.team_members);

        mListview.setAdapter(new TeamMemberAdapter(this, mTeamInfo));
    }
}
