/*
 * Shows the detail screen for one match and its statistics. It reads the match and a
 * team-or-singles flag from the launching intent, then fills the header: venue, start time, each
 * side's name with a give-up mark, avatar or team logo, credits, final score images and a winner
 * badge. After that it sends a round-detail request through Load and turns the returned
 * per-opponent numbers into rows for the statistics list. init fixes the order: views, listeners,
 * parse, then data and request. Those last two are skipped when parse found no match. mMatch and
 * mContestIfTeam are set once in parse and read by everything after it.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.NameUtils;
import com.eldarix.happypingpang.android.adapter.MatchStatAdapter;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.Match;
import com.eldarix.happypingpang.android.business.MatchResult;
import com.eldarix.happypingpang.android.business.MatchStatItem;
import com.eldarix.happypingpang.android.business.RequestRoundDetail;
import com.eldarix.happypingpang.android.business.Team;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.Drawables;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.Strings;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.UnscrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MatchDetailActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "MatchDetailActivity";
    private Activity mActivity;
    private ImageLoader mImageCacheManager;
    
    /**
     * Indexed directly by a side's final score, so a score of 3 shows the drawable at index 3.
     */
    private static final int[] ROUND_IMAGE_ARRAY =  Drawables.GREEN_SCORE_DRAWABLE;
    
    /**
     * Assigned only in parse; a null value stops init before any code reads it.
     */
    private Match mMatch;
    
    /* 比赛的类型,true是团体赛，false是个人赛 */
    private boolean mContestIfTeam = false;
    
    // UI variable
    private TextView mTextView_Back,mTextView_Title;
    private UnscrollListView mListView_DataStat;
    private ImageView mImageView_LeftPlayerHead,mImageView_LeftPlayerWin,mImageView_RightPlayerHead,
    mImageView_RightPlayerWin,mImageView_LeftRoundScore,mImageView_RightRoundScore;
    private TextView mTextView_LeftPlayerName,mTextView_LeftPlayerCredits,mTextView_RightPlayerName,
    mTextView_RightPlayerCredits,mTextView_StartTime,mTextView_StageNumber;
    
    /**
     * Created on the first onLoad call and reused by later calls.
     */
    private Load mLoad;
    /**
     * Avatars and logos are cached in memory and on disk, so showing the same URL again can come
     * from the cache.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_detail);
        // Set before init because parse and the request callback use mActivity as the Context for
        // toasts and the loader.
        mActivity = this;
        init();
    }

    private void init() {
        findViews();
        setListeners();
        parse();
        // parse has already shown a toast and called finish here; returning keeps setData and
        // onLoad from reading a null match.
        if (null == mMatch)
            return;
        // Must be assigned before setData, because setPlayerHead calls displayImage on it.
        mImageCacheManager = ImageLoader.getInstance();
        setData();
        onLoad();
    }

    private void findViews() {
        mTextView_Back = (TextView) findViewById(R.id.bar_tv_back);
        // The back control shows only its background drawable, with no text.
        mTextView_Back.setText("");
        mTextView_Back.setBackgroundResource(R.drawable.white_back);
        mTextView_Title = (TextView)findViewById(R.id.bar_tv_title);
        mTextView_Title.setText(R.string.title_data_stat);
        mTextView_Title.setSelected(true);
        
        mImageView_LeftPlayerHead = (ImageView)findViewById(R.id.iv_left_player_head);
        mImageView_LeftPlayerWin = (ImageView)findViewById(R.id.iv_left_player_win);
        mImageView_RightPlayerHead = (ImageView)findViewById(R.id.iv_right_player_head);
        mImageView_RightPlayerWin = (ImageView)findViewById(R.id.iv_right_player_win);
        
        mTextView_LeftPlayerName = (TextView)findViewById(R.id.tv_left_player_name);
        mTextView_LeftPlayerCredits = (TextView)findViewById(R.id.tv_left_player_credits);
        mTextView_RightPlayerName = (TextView)findViewById(R.id.tv_right_player_name);
        mTextView_RightPlayerCredits = (TextView)findViewById(R.id.tv_right_player_credits);
        
        mTextView_StartTime = (TextView)findViewById(R.id.tv_start_time);
        mTextView_StageNumber = (TextView)findViewById(R.id.tv_stage_number);
        mImageView_LeftRoundScore = (ImageView)findViewById(R.id.iv_left_round_score);
        mImageView_RightRoundScore = (ImageView)findViewById(R.id.iv_right_round_score);
        
        mListView_DataStat = (UnscrollListView)findViewById(R.id.lv_data);
        // Hidden until the statistics request succeeds and setAdapter makes it visible.
        mListView_DataStat.setVisibility(View.GONE);
    }

    private void setListeners() {
        // The back view is the only view given this listener, and onClick matches it by identity.
        mTextView_Back.setOnClickListener(this);
    }
    
    /**
     * 解析从上一个Activity中传来的数据
     */
    private void parse() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            // The match travels under the key "match111"; getBoolean returns false when
            // "contest_if_team" is absent, so the default is the singles layout.
            mMatch = Match.createFromBundle(bundle,"match111");
            mContestIfTeam = bundle.getBoolean("contest_if_team");
        }
        // Also reached when the intent is null, since mMatch then keeps its initial null.
        if (null == mMatch) {
            Toast.makeText(mActivity, mActivity.getString(R.string.result_from_net_error), Toast.LENGTH_SHORT)
                .show();
            finish();
        }
    }
    
    /**
     * Fills the header from mMatch alone and sends no request. Name, logo and credit values come
     * from the nested opponent objects, and the round images come from the result.
     */
    private void setData() {
        final Resources res = mActivity.getResources();
        mTextView_StageNumber.setText(mMatch.venue);
        
        String timeString = null;
        // With no start date, setText(null) leaves the time view empty.
        if(null != mMatch.scheduledStartDate)
            timeString = new SimpleDateFormat("yyyy-MM-dd kk:mm").format(mMatch.scheduledStartDate);
        mTextView_StartTime.setText(timeString);
        
        // 两 名 选 手 是 否 为 空
        boolean ifLeftAbsent = false;
        boolean ifRightAbsent = false;
        // A missing opponent object means the side has no linked player or team; the plain
        // opponent_one or opponent_two text is shown in its place.
        if(mMatch.opponent1 == null)
            ifLeftAbsent = true;
        if(mMatch.opponent2 == null)
            ifRightAbsent = true;
        
        // 是 否 有 弃 权 
        boolean ifLeftGiveup = false;
        boolean ifRightGiveup = false;
        // Each entry names a side: 1 marks the left and 2 the right, and any other value is
        // ignored. For example, [2] sets only ifRightGiveup, while [1, 2] sets both.
        List<Integer> giveups = null != mMatch.result ? mMatch.result.giveups : null;
        if(null != giveups && giveups.size() > 0) {
            final int size = giveups.size();
            for (int i = 0; i < size; i++) {
                final int temp = giveups.get(i);
                if( temp == 1)
                    ifLeftGiveup = true;
                else if(temp == 2)
                    ifRightGiveup = true;
            }
        }
        // The contains checks below append this suffix only when the name does not already hold
        // it, so it never appears twice.
        final String giveupString = "(弃权)";
        User sysUser = null;
        // Only a logged-in user is known; sysUser lets the singles branch show the self string in
        // place of the user's own name.
        if(SportsApp.mAppInstance.isLogined())
            sysUser = SportsApp.mAppInstance.mAccount.mUser;
        if(mContestIfTeam) {
            // Team matches show no credits, so both credit views are cleared.
            mTextView_LeftPlayerCredits.setText("");
            mTextView_RightPlayerCredits.setText("");
            if(ifLeftAbsent) {
                mTextView_LeftPlayerName.setText(mMatch.opponent_one);
            } else {
                // Team sides use the team name and logo rather than a player's profile.
                final Team opponent1Team = mMatch.opponent1.team;
                String name = opponent1Team.name;
                if(ifLeftGiveup && !name.contains(giveupString))
                    name += giveupString;
                mTextView_LeftPlayerName.setText(name);
                setPlayerHead(opponent1Team.logo, mImageView_LeftPlayerHead);
            }
            
            if(ifRightAbsent) {
                mTextView_RightPlayerName.setText(mMatch.opponent_two);
            } else {
                final Team opponent2Team = mMatch.opponent2.team;
                String name = opponent2Team.name;
                if(ifRightGiveup && !name.contains(giveupString))
                    name += giveupString;
                mTextView_RightPlayerName.setText(name);
                setPlayerHead(opponent2Team.logo, mImageView_RightPlayerHead);
            }
        } else {
            if(ifLeftAbsent) {
                mTextView_LeftPlayerName.setText(mMatch.opponent_one);
            } else {
                final User opponent1User = mMatch.opponent1.user;
                String name = NameUtils.getFullName(opponent1User);
                // The self string replaces the name before the give-up suffix is added, so a user
                // who forfeited still sees that mark.
                if(null != sysUser && sysUser.id == opponent1User.id)
                    name = res.getString(R.string.self);
                
                if(ifLeftGiveup && !name.contains(giveupString))
                    name += giveupString;
                mTextView_LeftPlayerName.setText(name);
                setPlayerHead(opponent1User.profile.avatar, mImageView_LeftPlayerHead);
                // A player with no credit object is shown with 0 credits.
                int credit = 0;
                if(null != opponent1User.credit)
                    credit = opponent1User.credit.amount;
                mTextView_LeftPlayerCredits.setText(res.getString(R.string.credits, credit));
            }
            
            if(ifRightAbsent) {
                mTextView_RightPlayerName.setText(mMatch.opponent_two);
            } else {
                final User opponent2User = mMatch.opponent2.user;
                String name = NameUtils.getFullName(opponent2User);
                if(null != sysUser && sysUser.id == opponent2User.id)
                    name = res.getString(R.string.self);
                
                if(ifRightGiveup && !name.contains(giveupString))
                    name += giveupString;
                mTextView_RightPlayerName.setText(name);
                setPlayerHead(opponent2User.profile.avatar, mImageView_RightPlayerHead);
                int credit = 0;
                if(null != opponent2User.credit)
                    credit = opponent2User.credit.amount;
                mTextView_RightPlayerCredits.setText(res.getString(R.string.credits, credit));
            }
        }
        
        //显示胜利小标识
        mImageView_LeftPlayerWin.setVisibility(View.INVISIBLE);
        mImageView_RightPlayerWin.setVisibility(View.INVISIBLE);
        
        final MatchResult result = mMatch.result;
        // With no result, the round score images keep whatever the layout gives them.
        if(null != result) {
            if(ifLeftGiveup) {
                // A side that gave up shows the no-score image instead of an indexed score.
                mImageView_LeftRoundScore.setImageResource(R.drawable.green_no_wo);
            } else {
                mImageView_LeftRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent1FinalScore]);
            }
            
            if(ifRightGiveup) {
                mImageView_RightRoundScore.setImageResource(R.drawable.green_no_wo);
            } else {
                mImageView_RightRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent2FinalScore]);
            }
        }
        
        // The left side is checked first. If the winner id matches neither opponent, or a side
        // object is null, no badge is shown.
        if(null != result && mMatch.opponent1 != null && result.winnerOpponentId == mMatch.opponent1.id)
            mImageView_LeftPlayerWin.setVisibility(View.VISIBLE);
        else if(null != result && mMatch.opponent2 != null && result.winnerOpponentId == mMatch.opponent2.id)
            mImageView_RightPlayerWin.setVisibility(View.VISIBLE);
    }
    
    /**
     * An invalid URL leaves the image view unchanged, so the layout's default picture stays.
     */
    private void setPlayerHead(String url,ImageView iv) {
        if (Utils.ifUrlValid(url))
            mImageCacheManager.displayImage(url, iv, options);
    }
    
    /**
     * Builds the round-detail request from the match's ids and parses the reply into list rows.
     * The loader shows a progress dialog that cannot be cancelled, and its own toast is turned off
     * because the callback shows its own message.
     */
    private void onLoad() {
        if(null == mLoad) {
            mLoad = new Load(mActivity);
            mLoad.setProgressDialogVisiility(true);
            mLoad.setCancelable(false);
            mLoad.ifShowToast(false);
        }
        
        final RequestRoundDetail request = new RequestRoundDetail();
        request.mMatchId = mMatch.id;
        // An opponent id is sent only when that side exists; otherwise the request keeps its
        // default value.
        if(null != mMatch.opponent1)
            request.mOpponent1Id = mMatch.opponent1.id;
        if(null != mMatch.opponent2)
            request.mOpponent2Id = mMatch.opponent2.id;
        // The statistic type is sent as the fixed value 2.
        request.mStatisticType = 2;
        
        // Only the first result detail's id is sent, and only when at least one detail exists.
        if(null != mMatch.result && null != mMatch.result.details && mMatch.result.details.size() > 0)
            request.mResultDetailId = mMatch.result.details.get(0).id;
        
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean ifSuccess, String result) {
                //成功回调时处理数据
                if(ifSuccess) {
                    LocalLog.i("TAG", "message");
                    try {
                        // The reply holds a "listStat" object keyed by each opponent's id as a
                        // string. Each value maps statistic names to integers.
                        JSONObject jsonStat = new JSONObject(result).optJSONObject("listStat");
                        final JSONObject jsonOpp1Stat = jsonStat.optJSONObject(String.valueOf(mMatch.opponent1.id));
                        final JSONObject jsonOpp2Stat = jsonStat.optJSONObject(String.valueOf(mMatch.opponent2.id));
                        
                        final ArrayList<MatchStatItem> statList = new ArrayList<MatchStatItem>();
                        // When neither side has any statistics, one row per label is still built
                        // with both values set to 0, so the list shows every category.
                        if((null == jsonOpp1Stat || jsonOpp1Stat.length() <= 0)
                                && (null == jsonOpp2Stat || jsonOpp2Stat.length() <= 0)) {
                            int[] stringsServer = Strings.POINT_DATA_ARRAY;
                            int size = stringsServer.length;
                            final Resources res = getResources();
                            for(int i = 0;i < size; i++) {
                                final MatchStatItem item = new MatchStatItem();
                                item.data = res.getString(stringsServer[i]);
                                item.matchId = mMatch.id;
                                item.opponent1Id = mMatch.opponent1.id;
                                item.opponent2Id = mMatch.opponent2.id;
                                item.opponent1Stat = 0;
                                item.opponent2Stat = 0;
                                statList.add(item);
                            }
                        } else {
                            int[] stringsServer = Strings.POINT_DATA_ARRAY;
                            // POINT_DATA_ARRAY gives the label shown for each row, and
                            // POINT_DATA_ARRAY_SERVER gives the resource for the reply key at the
                            // same index. Row i therefore pairs label i with key i, and both
                            // arrays are walked using the label array's length.
                            final int[] strings = Strings.POINT_DATA_ARRAY_SERVER;
                            int size = stringsServer.length;
                            final Resources res = getResources();
                            for(int i = 0;i < size; i++) {
                                final MatchStatItem item = new MatchStatItem();
                                item.data = res.getString(stringsServer[i]);
                                item.matchId = mMatch.id;
                                item.opponent1Id = mMatch.opponent1.id;
                                item.opponent2Id = mMatch.opponent2.id;
                                // optInt returns 0 when the key is missing, and a side with no
                                // stats object also gets 0. So a left side with data and a right
                                // side without it shows real numbers beside zeros.
                                item.opponent1Stat = null != jsonOpp1Stat ? jsonOpp1Stat.optInt(res.getString(strings[i])) : 0;
                                item.opponent2Stat = null != jsonOpp2Stat ? jsonOpp2Stat.optInt(res.getString(strings[i])) : 0;
                                statList.add(item);
                            }
                        }
                        
                        // The list stays hidden only when the label array itself is empty, since
                        // both branches add one row per label.
                        if(!statList.isEmpty())
                            setAdapter(statList);
                    } catch (Exception e) {
                        // The callback parameter is reused as the failure flag, so a parsing error
                        // leads to the same toast as a failed request.
                        ifSuccess = false;
                        LocalLog.e(TAG, "exception", e);
                    }
                }
                

                // Shown after a failed request or an exception while building rows.
                if(!ifSuccess)
                    Toast.makeText(mActivity, R.string.message_no_related_info, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    private void setAdapter(List<MatchStatItem> list) {
        // A new adapter is created on every call and replaces any earlier one, and the list
        // becomes visible.
        final MatchStatAdapter adapter = new MatchStatAdapter(mActivity,list);
        mListView_DataStat.setAdapter(adapter);
        mListView_DataStat.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent is told about each resume here and each pause in onPause, so the two
        // calls stay paired across the screen's visible lifetime.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        // Only the back view is matched; clicks from other views do nothing.
        if(v == mTextView_Back) {
            onBackPressed();
        }
    }
}
