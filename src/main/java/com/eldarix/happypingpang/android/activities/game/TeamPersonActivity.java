/*
 * Lists the users passed in the intent for one contest and opens a user profile when a row is
 * tapped. Both the "users" and the "contest" extras are required. If either is missing, the
 * activity finishes at once, before any view is set up.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.widget.MyFragmentActivity;
import com.eldarix.happypingpang.android.widget.RTPullListView;

import java.util.List;

public class TeamPersonActivity extends MyFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private List<User> users;

    private RTPullListView personsView;

    private GameContestPersonAdapter adapter;

    private GameContest contest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_persons);
        findViewById(R.id.back).setOnClickListener(this);
        // The serialized extra is cast to List<User> without checking the element type.
        users = (List<User>) getIntent().getSerializableExtra("users");
        if (users == null) {
            finish();
            return;
        }

        contest = (GameContest) getIntent().getSerializableExtra("contest");
        if (contest == null) {
            finish();
            return;
        }

        personsView = (RTPullListView) findViewById(R.id.all_person);
        adapter = new GameContestPersonAdapter(this, users, contest);
        adapter.setMode("single");
        personsView.setAdapter(adapter);
        personsView.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // RTPullListView counts its header rows in position, so they are subtracted to index the
        // adapter. For example, with one header, position 1 maps to adapter item 0.
        User u = (User) adapter.getItem(position - personsView.getHeaderViewsCount());
        Intent intent = new Intent(this, UserInfoActivity.class);
        Bundle bundle = new Bundle();
        // Logged-out users always get the tapped user in the "user" extra. Logged-in users get it
        // only when the tapped user's id differs from their own.
        if (SportsApp.mAppInstance.isLogined()) {
            User self = SportsApp.mAppInstance.mAccount.mUser;
            // Without a "user" extra the own profile is shown
            if (self.id != u.id) {
                u.toBundle(bundle, "user");
                intent.putExtras(bundle);
            }
        } else {
            u.toBundle(bundle, "user");
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

}
