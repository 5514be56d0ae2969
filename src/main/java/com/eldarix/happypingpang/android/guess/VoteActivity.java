/*
 * Shows one guessing vote and lets the user pick and submit exactly topN options. It starts from a
 * Vote passed in the intent, sends a VoteDetailRequest through Load, replaces the vote with the
 * parsed detail, gathers the result ids and then builds MyAdapter. selectOpption is shared state:
 * onItemClick changes it, MyAdapter numbers rows from it, and refreshBottom shows the picks or,
 * once the vote is over, the winners. Submitting checks login and profile, then posts a
 * VotingRequest with the picked opponent ids and closes with result code 100 on success.
 */
package com.eldarix.happypingpang.android.guess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private RTPullListView listView;
    private MyAdapter adapter;

    private ImageLoader cacheManager;

    private View vote_bottom;
    private TextView vote_status;
    private Button voteButton;
    /**
     * Options chosen so far, in tap order. That order sets the number shown on each row and the
     * order of opponentIds sent when voting.
     */
    private List<VoteOption> selectOpption = new ArrayList<VoteOption>();
    /**
     * Result ids read from the detail response's data level, not from Vote.oppontentsTopN. They
     * are used only to show results once the vote is over.
     */
    private List<String> oppontentsTopN = new ArrayList<String>();

    private ImageTitleBarView titlebar;
    private Vote vote;
    private TextView vote_des;
    private Load mLoad;
    /**
     * Whether the user already voted, from the detail response; a true value keeps the bottom bar
     * hidden.
     */
    private boolean isVoted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote);
        MobclickAgent.onEvent(this, "EVENT_FIRST_VOTE");

        titlebar = (ImageTitleBarView) findViewById(R.id.titlebar);
        // The calling screen passes the summary Vote. It supplies the id for the request and the
        // title and time shown before the detail arrives.
        vote = (Vote) getIntent().getSerializableExtra("vote");

        mLoad = new Load(VoteActivity.this);
        mLoad.setProgressDialogVisiility(true);
        mLoad.setCancelable(false);
        mLoad.ifShowToast(false);
        // Without a vote there is no id to load, so the screen closes at once and none of the
        // views below are bound.
        if (vote == null) {
            finish();
        } else {
            // Called with the vote id before loading; VoteAdapter queries GuessHelp.isReaded with
            // the same id to decide on its new badge.
            GuessHelp.readVote(vote.id);
            vote_bottom = findViewById(R.id.vote_bottom);
            vote_status = (TextView) findViewById(R.id.vote_status);
            voteButton = (Button) findViewById(R.id.vote);
            voteButton.setOnClickListener(this);
            listView = (RTPullListView) findViewById(R.id.all);
            listView.setOnItemClickListener(this);
            cacheManager = ImageLoader.getInstance();
            vote_des = (TextView) findViewById(R.id.vote_des);
            titlebar.setLeft(R.drawable.btn_back, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
            titlebar.setTitle(vote.title);
            titlebar.setDes(vote.displayTime);
            getVoteDetail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getVoteDetail() {
        VoteDetailRequest request = new VoteDetailRequest();
        // Integer.parseInt throws on a non-numeric id, and the id arrives from the server JSON as
        // a string.
        request.guessingId = Integer.parseInt(vote.id);
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean ifSuccess,
                                 String result) {
                try {
                    JSONObject res = new JSONObject(result);
                    if (res.optBoolean("result")) {
                        // Replaces the passed summary vote with the detail one. If parsing returns
                        // null, the vote.options access below throws and the failure path runs.
                        vote = Vote.parseDetailJson(res.getJSONObject("data").getJSONObject("guess"));
                        if (!res.getJSONObject("data").isNull("oppontentsTopN")) {
                            JSONArray people = res.getJSONObject("data").getJSONArray("oppontentsTopN");
                            for (int p = 0; p < people.length(); p++) {
                                String t = people.getString(p);
                                // Skips empty entries and the text "null", so a JSON null in the
                                // array does not become an id.
                                if (!TextUtils.isEmpty(t) && !TextUtils.equals(t, "null")) {
                                    oppontentsTopN.add(t);
                                }
                            }
                        }
                        // Read from data rather than from the guess object; refreshBottom checks
                        // it.
                        isVoted = res.getJSONObject("data").optBoolean("isVoted");
                        if (vote.options != null) {
                            for (VoteOption o : vote.options) {
                                // Options the server marks as voted start out selected. Any such
                                // option also turns off row taps, so the earlier choice cannot be
                                // edited.
                                if (o.isVoted) {
                                    selectOpption.add(o);
                                    listView.setOnItemClickListener(null);
                                }
                            }
                        }

                        updateUI();
                        // Returning here keeps a successful load away from the failure toast and
                        // finish below.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for a false result flag or for any exception, including a malformed
                // body.
                Toast.makeText(VoteActivity.this, "加载失败", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Memory and disk caching for the team logos and avatar images in the rows.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    private void updateUI() {

        vote_des.setText(vote.strategy);

        // The description view is only made visible here, never hidden, so an empty strategy
        // leaves the visibility the layout declares.
        if (!TextUtils.isEmpty(vote.strategy)) {
            vote_des.setVisibility(View.VISIBLE);
        }
        // The adapter reads selectOpption and vote.topN while binding, so it must be built after
        // the detail response has filled both.
        adapter = new MyAdapter(this, vote.options);
        listView.setAdapter(adapter);
        refreshBottom();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {
        // Taps change nothing once the vote is over.
        if (vote.isOver()) {
            return;
        }
        // MyAdapter.getView stores the bound option as the row's tag, and that tag is how a tap
        // finds its option.
        VoteOption option = (VoteOption) arg1.getTag();
        // Toggle rule: a selected option is removed, and an unselected one is added only while
        // fewer than topN are chosen. With topN 2 and two already picked, a third tap shows the
        // limit toast and adds nothing.
        if (selectOpption.contains(option)) {
            selectOpption.remove(option);
        } else if (selectOpption.size() < vote.topN) {
            selectOpption.add(option);
        } else {
            Toast.makeText(this, "你的投票已经超过限制", Toast.LENGTH_LONG).show();
        }
        // Rows redraw to update their pick numbers, which shift when an earlier pick is removed.
        adapter.notifyDataSetChanged();
        refreshBottom();
    }

    private void refreshBottom() {
        // The bar shows only with at least one pick, no earlier vote and an open vote. With topN 4
        // and 3 picks the button is disabled and reads "3/4"; at 4 picks it is enabled with empty
        // text.
        if (selectOpption.size() != 0 && !isVoted && !vote.isOver()) {
            vote_bottom.setVisibility(View.VISIBLE);
            if (selectOpption.size() == vote.topN) {
                voteButton.setEnabled(true);
                voteButton.setText("");
            } else {
                voteButton.setEnabled(false);
                voteButton.setText(selectOpption.size() + "/" + vote.topN);
            }
            vote_status.setText("已选择：");
            StringBuilder b = new StringBuilder();
            for (VoteOption o : selectOpption) {
                b.append(o.fullname + ",");
            }
            // Names are joined with commas and the last comma is dropped. The size check above
            // keeps the builder non-empty, so this cut stays in range.
            vote_status.append(b.subSequence(0, b.length() - 1));

        } else {
            vote_bottom.setVisibility(View.GONE);
        }
        // For a finished vote with results, the bar comes back with the vote button hidden and
        // lists the winners in result order. Each case writes only if enough ids arrived, and a
        // topN other than 1, 2, 4, 8 or 16 leaves the status text unchanged.
        if (vote.isOver() && oppontentsTopN.size() > 0) {
            vote_bottom.setVisibility(View.VISIBLE);
            findViewById(R.id.vote).setVisibility(View.GONE);
            switch (vote.topN) {
                case 1:
                    if (oppontentsTopN.size() >= 1) {
                        // Result ids are matched to options by user_id through getOption; a miss
                        // leaves the text unset.
                        VoteOption o = vote.getOption(oppontentsTopN.get(0));
                        if (o != null) {
                            vote_status.setText("冠军" + ":" + o.fullname);
                        }
                    }
                    break;
                case 2:
                    if (oppontentsTopN.size() >= 2) {
                        VoteOption o = vote.getOption(oppontentsTopN.get(0));
                        if (o != null) {
                            vote_status.setText("冠军" + ":" + o.fullname);
                        }
                        VoteOption o1 = vote.getOption(oppontentsTopN.get(1));
                        if (o1 != null) {
                            vote_status.append("\n亚军" + ":" + o1.fullname);
                        }
                    }
                    break;
                case 4:
                    if (oppontentsTopN.size() >= 4) {
                        vote_status.setText("四强：");
                        for (int i = 0; i < 4; i++) {
                            vote_status.append(vote.getOption(oppontentsTopN.get(i)).fullname);
                            if (i != 3) {
                                vote_status.append(",");
                            }
                        }
                    }
                    break;
                case 8:
                    if (oppontentsTopN.size() >= 8) {
                        vote_status.setText("八强：");
                        for (int i = 0; i < 8; i++) {
                            vote_status.append(vote.getOption(oppontentsTopN.get(i)).fullname);
                            if (i != 7) {
                                vote_status.append(",");
                            }
                        }
                    }
                    break;
                case 16:
                    if (oppontentsTopN.size() >= 16) {
                        vote_status.setText("十六强：");
                        for (int i = 0; i < 16; i++) {
                            vote_status.append(vote.getOption(oppontentsTopN.get(i)).fullname);
                            if (i != 15) {
                                vote_status.append(",");
                            }
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Binds each option row by reading the activity's selectOpption, vote and image options
     * directly, so it depends on this activity's state.
     */
    class MyAdapter extends ArrayAdapter<VoteOption> {

        public MyAdapter(Context context, List<VoteOption> objects) {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.vote_item, null);
            }
            VoteOption item = getItem(position);
            convertView.setTag(item);
            ImageView team_logo = (ImageView) convertView.findViewById(R.id.team_logo);
            // Only the first logo URL is used, and only when the array has a non-empty first
            // entry.
            if (item.img != null && item.img.length > 0 && !TextUtils.isEmpty(item.img[0])) {
                cacheManager.displayImage(item.img[0], team_logo, options);
            }

            TextView team_name = (TextView) convertView.findViewById(R.id.team_name);
            team_name.setText(item.fullname);
            TextView vote_num = (TextView) convertView.findViewById(R.id.vote_num);
            // Shows one of two fixed texts depending on whether guessingResultCount is above zero,
            // not the count itself.
            if (item.guessingResultCount > 0) {
                vote_num.setText("多人已投票");
            } else {
                vote_num.setText("0人已投票");
            }
            // Up to five recent voter avatars go into the views vote_1 to vote_5, which are looked
            // up by resource name on each bind. Slots beyond the list length are hidden.
            for (int i = 0; i < 5; i++) {
                ImageView voteP = (ImageView) convertView.findViewById(getResources().getIdentifier("vote_" + (i + 1), "id", getContext().getPackageName()));
                if (i < item.recentVoted.size()) {
                    voteP.setVisibility(View.VISIBLE);
                    String img = item.recentVoted.get(i);
                    if (!TextUtils.isEmpty(img)) {
                        cacheManager.displayImage(img, voteP, options);
                    }
                } else {
                    voteP.setVisibility(View.GONE);
                }
            }

            // The position in selectOpption gives the 1-based pick number, so the second pick
            // shows "2" beside "/topN". A value of -1 means unselected and hides the count.
            int i = selectOpption.indexOf(item);
            View vote_state = convertView.findViewById(R.id.vote_state);
            TextView vote_index = (TextView) convertView.findViewById(R.id.vote_index);
            TextView vote_max = (TextView) convertView.findViewById(R.id.vote_max);
            View hasVoted = convertView.findViewById(R.id.has_voted);
            vote_max.setText("/" + vote.topN);

            hasVoted.setVisibility(View.GONE);
            if (i != -1) {
                vote_state.setBackgroundResource(R.drawable.button_vote_select);
                vote_index.setText("" + (i + 1));
                vote_max.setVisibility(View.VISIBLE);
            } else {
                vote_state.setBackgroundResource(R.drawable.button_vote_normal);
                vote_index.setText("");
                vote_max.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the vote button is handled.
        switch (v.getId()) {
            case R.id.vote:

                User user = SportsApp.mAppInstance.mAccount.mUser;
                // Voting needs a logged-in user whose profile has both a mobile number and a full
                // name. Otherwise the user is sent to log in or, through a dialog, to
                // UserInfoActivity.
                if (!SportsApp.mAppInstance.isLogined()) {
                    LoginHelper.checkLoginDialog(this);
                } else if (TextUtils.isEmpty(user.profile.mobile)
                        || TextUtils.isEmpty(user.profile.fullname)) {

                    new AlertDialog.Builder(this)
                            .setTitle("完善信息")
                            .setMessage("请完善您的手机号码，真实姓名，然后再来投票")
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent i = new Intent(VoteActivity.this, UserInfoActivity.class);
                                            startActivity(i);
                                        }
                                    }).show();
                } else {
                    // Opponent ids are sent in pick order, each parsed from opponent_id; a
                    // non-numeric id throws here.
                    VotingRequest req = new VotingRequest();
                    req.guessingId = Integer.parseInt(vote.id);
                    req.opponentIds = new int[selectOpption.size()];
                    for (int i = 0; i < selectOpption.size(); i++) {
                        req.opponentIds[i] = Integer.parseInt(selectOpption.get(i).opponent_id);
                    }
                    mLoad.load(req, new ICallback() {
                        @Override
                        public void callback(boolean ifSuccess, String result) {
                            try {
                                // On success the caller gets result code 100 and the screen
                                // closes. A false flag only shows a toast, and a body that fails
                                // to parse is ignored with no message.
                                if (new JSONObject(result).optBoolean("result")) {
                                    Toast.makeText(VoteActivity.this, "投票成功", Toast.LENGTH_LONG).show();
                                    VoteActivity.this.setResult(100);
                                    finish();
                                } else {
                                    Toast.makeText(VoteActivity.this, "投票失败", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
                break;
        }
    }
}
