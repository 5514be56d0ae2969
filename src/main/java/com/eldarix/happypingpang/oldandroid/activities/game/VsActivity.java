/*
 * Displays one match between two opponents. onCreate inflates the layout and calls init, which
 * looks up the views, wires click handling and reads the contest, the match and optional delivery
 * info from the launching Intent's extras; setData runs only when a match was decoded. setData
 * puts the logged-in user's side on the left by swapping opponent1 and opponent2 when needed. It
 * records that swap in hasSwapedSecquence and flips the 1/2 codes of the match's give-up list in
 * place, so later steps read those codes as left and right. It then picks the doubles layout or
 * the singles/team layout, and the waiting view or the finished-score view from the match status,
 * while onClick routes taps to closing, the match-detail screen or user profiles.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.FooterLink;
import com.eldarix.happypingpang.oldandroid.activities.utils.NameUtils;
import com.eldarix.happypingpang.oldandroid.adapter.VsScoreAdapter;
import com.eldarix.happypingpang.oldandroid.business.DiliverInfo;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.MatchResult;
import com.eldarix.happypingpang.oldandroid.business.MatchRoundDetail;
import com.eldarix.happypingpang.oldandroid.business.Opponent;
import com.eldarix.happypingpang.oldandroid.business.Team;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.Drawables;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 比赛比对Vs
 * Features
 * 双打的特殊处理：图片显示4个头像，一个头像占1/4. 
 */

public class VsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "VsActivity";
	
	private static final String GIVEUP_NAME = "(弃权)";
	private static final String NULL_NAME = "(轮空)";
	
	private static final int MAXLINES_FOR_TEAMNAME  = 3;  // 战队名称占据最大行数
	private static final int MAXLINES_FOR_USERNAME  = 2;  // 个人用户名称占据最大行数
	
	/**
	 * Score images indexed directly by a final score, so a score of 2 shows element 2; every final
	 * score read in setData must fall within this array's bounds.
	 */
	private static final int[] ROUND_IMAGE_ARRAY = Drawables.GREEN_SCORE_DRAWABLE;
	
	/**
	 * Built in parse only when delivery info arrived in the extras; stays null otherwise.
	 */
	private FooterLink mFooterLink;
	
	private TextView mTextView_Back;	// 返回
	private TextView mTextView_Title;
	private TextView mTextView_LoadData;// 比赛详情入口
	
	private ListView mListView_Score;
	private ImageView mImageView_LeftRoundScore;	// 每局比分，显示的背景图片
	private ImageView mImageView_RightRoundScore;
	private ImageView mImageView_LeftPlayerHead, mImageView_RightPlayerHead;
	private ImageView mImageView_LeftPlayerWin, mImageView_RightPlayerWin;
	private TextView mTextView_LeftPlayerName, mTextView_RightPlayerName;
	private TextView mTextView_LeftPlayerCredits, mTextView_RightPlayerCredits;

	private TextView mTextView_GameName;
	private TextView mTextView_ContestName;
	private TextView mTextView_GameState;
	private TextView mTextView_GameProgress;

	private TextView mTextView_LeftSupport; // 支持人数
	private TextView mTextView_BtnLeftSupport;  // 支持按钮
	private TextView mTextView_RightSupport;
	private TextView mTextView_BtnRightSupport;
	private LinearLayout mLinearLayout_ScoreVs; // Vs of score记分时的属性
	private LinearLayout mLinearLayout_WaitVs;  // Vs of wait等待/预赛的属性
	private TextView mTextView_StartTime;
	private TextView mTextView_StartTimeWait;
	private TextView mTextView_StageNumber;
	private TextView mTextView_StageNumberWait;
    private View     mViewSpace;
    
    /**
     * The contest's mode string ("team", "double", anything else meaning singles) decides titles,
     * layout and which click targets open profiles.
     */
    private GameContest mGameContest;   // from bundle
    private DiliverInfo mDiliverInfo;
    private Match mMatch;
    
    /**
     * Same object as this, assigned in onCreate before init so the helper methods can pass it as a
     * Context.
     */
    private VsActivity mActivity;
    
    // 左和右的用户和积分
    private Opponent leftOpp;
    private Opponent rightOpp;
    
    private ImageLoader imageCacheManager;
    /**
     * Shared by every avatar and logo load so images are cached in memory and on disc.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    /**
     * True when opponent2 is shown on the left; setData then swaps the final-score images and
     * passes the flag to VsScoreAdapter.
     */
    private boolean hasSwapedSecquence = false;//是否交换了比分顺序
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vs);
		mActivity = this;
		init();
	}

	/**
	 * The order matters: views must exist before listeners are attached, and parse must fill
	 * mMatch before setData reads it. The null check is needed because finish() in parse does not
	 * stop this method, and setData dereferences mMatch at once.
	 */
	private void init() {
		findViews();
		setListeners();
		parse();
		if (mMatch == null) {
			return;
		}
		setData();
	}

	/**
	 * Reads the contest from key "contest", the match from "match111" and, only if the key exists,
	 * delivery info from "diliver_info". When no match could be built, it shows a network-error
	 * toast and finishes.
	 */
	private void parse() {
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			mGameContest = GameContest.createFromBundle(bundle, "contest");
			mMatch = Match.createFromBundle(bundle, "match111");
			if (bundle.containsKey("diliver_info"))
			    mDiliverInfo = DiliverInfo.createFromBundle(bundle, "diliver_info");
			if (mDiliverInfo != null)
			    mFooterLink = new FooterLink(mActivity, 
	                mDiliverInfo.gameId, mDiliverInfo.gameName, mDiliverInfo.regionTextShort);
		}

		if (mMatch == null) {
			Toast.makeText(mActivity, mActivity.getString(R.string.result_from_net_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * The back label's text is cleared and replaced by a drawable background, so the whole control
	 * shows as an icon.
	 */
	protected void findViews() {
		// back button
		mTextView_Back = (TextView) findViewById(R.id.bar_tv_back);
		mTextView_Back.setText("");
		mTextView_LoadData = (TextView) findViewById(R.id.bar_tv_more);
		mTextView_Back.setBackgroundResource(R.drawable.white_back);
		// vs title
		mTextView_Title = (TextView) findViewById(R.id.bar_tv_title);
		// Selecting the title lets it scroll when the layout gives it marquee ellipsizing.
		mTextView_Title.setSelected(true);
		// ListView & VsAdapter
		mListView_Score = (ListView) findViewById(R.id.lv_score);
		// player photos
		mImageView_LeftPlayerHead = (ImageView) findViewById(R.id.iv_left_player_head);
		mImageView_LeftPlayerWin = (ImageView) findViewById(R.id.iv_left_player_win);
		mImageView_RightPlayerHead = (ImageView) findViewById(R.id.iv_right_player_head);
		mImageView_RightPlayerWin = (ImageView) findViewById(R.id.iv_right_player_win);
		// player information
		mTextView_LeftPlayerName = (TextView) findViewById(R.id.tv_left_player_name);
		mTextView_LeftPlayerCredits = (TextView) findViewById(R.id.tv_left_player_credits);
		mTextView_RightPlayerName = (TextView) findViewById(R.id.tv_right_player_name);
		mTextView_RightPlayerCredits = (TextView) findViewById(R.id.tv_right_player_credits);
		// game information
		mTextView_GameName = (TextView) findViewById(R.id.tv_game_name);
		mTextView_ContestName = (TextView) findViewById(R.id.tv_contest_name);
		mTextView_GameState = (TextView) findViewById(R.id.tv_game_state);
		mTextView_GameProgress = (TextView) findViewById(R.id.tv_game_progress);
		// place support
		mTextView_LeftSupport = (TextView) findViewById(R.id.tv_support_left);
		mTextView_BtnLeftSupport = (TextView) findViewById(R.id.tv_btn_support_left);
		mTextView_RightSupport = (TextView) findViewById(R.id.tv_support_right);
		mTextView_BtnRightSupport = (TextView) findViewById(R.id.tv_btn_support_right);
		// split time
		mLinearLayout_ScoreVs = (LinearLayout) findViewById(R.id.linear_score_vs);
		mLinearLayout_WaitVs = (LinearLayout) findViewById(R.id.linear_wait_vs);
		mTextView_StartTime = (TextView) findViewById(R.id.tv_start_time);
		mTextView_StartTimeWait = (TextView) findViewById(R.id.tv_start_time_wait);
		// stage number
		mTextView_StageNumber = (TextView) findViewById(R.id.tv_stage_number);
		mTextView_StageNumberWait = (TextView) findViewById(R.id.tv_stage_number_wait);
		// left and right individual's points board
		mImageView_LeftRoundScore = (ImageView) findViewById(R.id.iv_left_round_score);
		mImageView_RightRoundScore = (ImageView) findViewById(R.id.iv_right_round_score);
		
		mViewSpace = findViewById(R.id.view_wait_space);
	}

	/**
	 * Only the fixed views are registered here; the four doubles avatar views get this listener in
	 * setData, and only when they have an avatar to show.
	 */
	protected void setListeners() {
		mTextView_Back.setOnClickListener(this);
		mTextView_LoadData.setOnClickListener(this);
		mTextView_BtnLeftSupport.setOnClickListener(this);
		mTextView_BtnRightSupport.setOnClickListener(this);
		mImageView_LeftPlayerHead.setOnClickListener(this);
		mImageView_RightPlayerHead.setOnClickListener(this);
	}

	/**
	 * With wait true, the state label, spacer and waiting block are shown while the score block
	 * and round list are removed; false does the reverse. The support buttons and counts become
	 * INVISIBLE in both cases, so they keep their layout space without showing.
	 */
	private void onGameWait(boolean wait) {
		int visible = wait ? View.VISIBLE : View.GONE;
		mTextView_GameState.setVisibility(visible);
		mViewSpace.setVisibility(visible);
		mLinearLayout_WaitVs.setVisibility(visible);
		
		int visible2 = wait ? View.GONE : View.VISIBLE;
		mLinearLayout_ScoreVs.setVisibility(visible2);
		mListView_Score.setVisibility(visible2);
		mTextView_BtnLeftSupport.setVisibility(View.INVISIBLE);
		mTextView_BtnRightSupport.setVisibility(View.INVISIBLE);
		mTextView_LeftSupport.setVisibility(View.INVISIBLE);
		mTextView_RightSupport.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// -1 marks the left side and 1 the right side.
		if (v == mTextView_BtnLeftSupport) {
			onSupport(-1);
		} else if (v == mTextView_BtnRightSupport) {
			onSupport(1);
		} else if (v == mTextView_Back) {
			finish();
		} else if (v == mTextView_LoadData) {
			// Passes the match under the same "match111" key that parse reads, plus a flag telling
			// whether the contest mode is "team".
			Intent intent = new Intent(mActivity, MatchDetailActivity.class);
			Bundle bundle = new Bundle();
			mMatch.toBundle(bundle, "match111");
			bundle.putBoolean("contest_if_team", mGameContest.mode.equals("team"));
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == mImageView_LeftPlayerHead) {
			// The large heads open a profile only in single mode; in team or doubles mode tapping
			// them does nothing.
			if (mGameContest.mode.equals("single") && leftOpp != null && leftOpp.user != null) {
				((AppHelper)getApplicationContext()).jumpToUserInfo(this, String.valueOf(leftOpp.user.id));//==跳转,对手信息
			}
		} else if (v == mImageView_RightPlayerHead) {
			if (mGameContest.mode.equals("single") && rightOpp != null && rightOpp.user != null) {
				((AppHelper)getApplicationContext()).jumpToUserInfo(this, String.valueOf(rightOpp.user.id));//==跳转,对手信息
			}
		} else {
			//处理 双打情况 头像的点击
			int id = v.getId();
			if (id == R.id.iv_left_player_head2 || id == R.id.iv_left_player_head1
					|| id == R.id.iv_right_player_head1 || id == R.id.iv_right_player_head2) {
				Object object = v.getTag();
				if (object != null && object instanceof Integer) {
					// Only the id is filled in, which is all the bundle below carries about the
					// player.
					User user = new User();
					user.id = (Integer)object;
					Intent intent = new Intent(this,UserInfoActivity.class);
					Bundle bundle = new Bundle();
					
					// Tapping your own avatar opens UserInfoActivity with the User under key
					// "user"; anyone else, or any tap while logged out, goes to the user card
					// route.
					if (SportsApp.mAppInstance.isLogined()) { //==判断是否登陆
						if (SportsApp.mAppInstance.mAccount.mUser.id != user.id) {
							RouterHelper.startUserCardActivity(this, String.valueOf(user.id));
						} else {
							user.toBundle(bundle, "user");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						RouterHelper.startUserCardActivity(this, String.valueOf(user.id));
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Scrolls the content to the top each time the activity becomes visible, falling back to
		// smoothScrollTo(0, 0) when fullScroll returns false.
		ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_content);
		if (!scrollView.fullScroll(ScrollView.FOCUS_UP)) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng analytics session is paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void onSupport(int leftOrRight) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    /**
     * Returns true at the first member whose id equals userId, and false for a null team or no
     * match. A non-null team is expected to have a non-null memberList.
     */
    private boolean ifContainUserInTeam(Team team, int userId) {
        boolean find = false;
        if (team != null) {
            List<User> memberList = team.memberList;
            for (int i = 0, count = memberList.size(); i < count; i++) {
                User user = memberList.get(i);
                if (user.id == userId) {
                    find = true;
                    return find;
                }
            }
        }
        return find;
    }
	/**
	 * Fills every view from mMatch and mGameContest and must run after parse has set both. It
	 * first chooses the left and right sides, then fills either the doubles or the singles/team
	 * layout, and finally shows scores or the start time.
	 */
	private void setData() {
		Resources res = mActivity.getResources();
		String titleText = res.getString(R.string.person_vs);
		int playHeadIcon = R.drawable.user_default_avatar;
		// judge game over by game result
		boolean ifGameWait = mMatch.status.equalsIgnoreCase("recorded") ? false : true;

        boolean isSingleMode = false;

		// "team" gets the team title and team logo placeholder, "double" gets the doubles title,
		// and every other mode is singles, the only case that sets isSingleMode.
		if (mGameContest.mode.equals("team")) {//团队赛的状态判断
			titleText = res.getString(R.string.team_vs);
			playHeadIcon = R.drawable.team_logo;
		} else if (!mGameContest.mode.equals("double")) {//==单打比赛
			titleText = res.getString(R.string.person_vs);
            isSingleMode = true;
		} else {
            titleText = res.getString(R.string.team_double);
        }

		mTextView_Title.setText(titleText);
		
        // giveUp aliases mMatch.result.giveups, so the 1/2 swaps below change the match's own
        // list. Each entry names the opponent that gave up: 1 for the first, 2 for the second, and
        // after a swap 1 for left and 2 for right.
        List<Integer> giveUp = null;
		
		if (mMatch.result != null) {
			giveUp = mMatch.result.giveups;
		}
        
        // Stays null when logged out; the singles branch below and the self-name checks depend on
        // that.
        User getLoginedUser = null;
        if (SportsApp.mAppInstance.isLogined()) {
        	getLoginedUser = SportsApp.mAppInstance.mAccount.mUser; //==现在登陆状态的user
		}

		imageCacheManager = ImageLoader.getInstance();
		// 个人成绩图片、积分、排名显示
        leftOpp  = mMatch.opponent1;
        rightOpp = mMatch.opponent2;
        hasSwapedSecquence = false;
        
        //==我方永远在左边（根据UserId判断）
        if (!mGameContest.mode.equals("team")) {//==非团队
        	
		   if (mGameContest.mode.equals("double")) {//==双打
	         // Doubles: whichever side has the logged-in user in either player slot goes left,
	         // opponent1 being checked first.
	         if (mMatch.opponent1 != null && mMatch.opponent1.user != null &&//==我方永远再左边
	                 (mMatch.opponent1.players[0].user.id == SportsApp.mAppInstance.mAccount.mUser.id
	                 || mMatch.opponent1.players[1].user.id == SportsApp.mAppInstance.mAccount.mUser.id)) {
	             leftOpp  = mMatch.opponent1;
	             rightOpp = mMatch.opponent2;
	             hasSwapedSecquence = false;

	         } else if (mMatch.opponent2 != null && mMatch.opponent2.user != null &&
	        		 (mMatch.opponent2.players[0].user.id == SportsApp.mAppInstance.mAccount.mUser.id
	        		|| mMatch.opponent2.players[1].user.id == SportsApp.mAppInstance.mAccount.mUser.id)) {
	             leftOpp  = mMatch.opponent2;
	             rightOpp = mMatch.opponent1;
	             hasSwapedSecquence = true;
	             //记录了反切换后的giveups
                 if (giveUp != null) {
                	 for (int i = 0, count = giveUp.size(); i < count; i++) {
                		 if (giveUp.get(i) == 1) {
                			 giveUp.set(i, 2);
                		 } else if (giveUp.get(i) == 2) {
                			 giveUp.set(i, 1);
                		 }
                	 }
                 }
	         } else {
	             leftOpp  = mMatch.opponent1;
	             rightOpp = mMatch.opponent2;
	             hasSwapedSecquence = false;
	         }

			Opponent opponent;
			// Within the left pair, moves the logged-in user into slot 0 so the first avatar and
			// the first name show them.
			if (leftOpp != null && leftOpp.players[1].user.id == SportsApp.mAppInstance.mAccount.mUser.id) {//==自己永远在左边
				opponent = leftOpp.players[1];
				leftOpp.players[1] = leftOpp.players[0];
				leftOpp.players[0] = opponent;
			}
		}else {
			// Singles compares each opponent's user id with the account only when someone is
			// logged in.
			if (mMatch.opponent1 != null && 
					mMatch.opponent1.user != null && getLoginedUser != null &&
					mMatch.opponent1.user.id == SportsApp.mAppInstance.mAccount.mUser.id) {
				leftOpp  = mMatch.opponent1;
				rightOpp = mMatch.opponent2;
				hasSwapedSecquence = false;
			} else if(mMatch.opponent2 != null && 
					mMatch.opponent2.user != null && getLoginedUser != null &&
					mMatch.opponent2.user.id == SportsApp.mAppInstance.mAccount.mUser.id) {
				leftOpp  = mMatch.opponent2;
				rightOpp = mMatch.opponent1;
				hasSwapedSecquence = true;
				//记录了反切换后的giveups
				if (giveUp != null) {
					for (int i = 0, count = giveUp.size(); i < count; i++) {
						if (giveUp.get(i) == 1) {
							giveUp.set(i, 2);
						} else if (giveUp.get(i) == 2) {
							giveUp.set(i, 1);
						}
					}
				}
			} else {
				leftOpp  = mMatch.opponent1;
				rightOpp = mMatch.opponent2;
				hasSwapedSecquence = false;
			}
		}
	}else {//==团队
        // Team mode checks only opponent2's roster: if the user belongs to it the sides swap,
        // otherwise the original order is kept.
        if (mMatch.opponent2 != null && ifContainUserInTeam(
                mMatch.opponent2.team, 
                SportsApp.mAppInstance.mAccount.mUser.id)) {
            leftOpp  = mMatch.opponent2;
            rightOpp = mMatch.opponent1;
            hasSwapedSecquence = true;
            //记录了反切换后的giveups
            if (giveUp != null) {
                for (int i = 0, count = giveUp.size(); i < count; i++) {
                    if (giveUp.get(i) == 1) {
                        giveUp.set(i, 2);
                    } else if (giveUp.get(i) == 2) {
                        giveUp.set(i, 1);
                    }
                }
            }
        } else {
            leftOpp  = mMatch.opponent1;
            rightOpp = mMatch.opponent2;
            hasSwapedSecquence = false;
        }
    }
		
		// The doubles layout lives in its own container with "1"-suffixed views.
		// mTextView_GameState and both win-hand fields are reassigned to those views, so
		// onGameWait and the winner code below act on the doubles layout.
		if (mGameContest.mode.equals("double")) {
			findViewById(R.id.ppp1).setVisibility(View.GONE);
			findViewById(R.id.ppp2).setVisibility(View.VISIBLE);

			TextView tvGameName = (TextView) findViewById(R.id.tv_game_name1);
			tvGameName.setText(mDiliverInfo != null ? mDiliverInfo.gameName : "");
			tvGameName = (TextView) findViewById(R.id.tv_contest_name1);
			// The contest name and the match label are joined by four spaces into one line.
			tvGameName.setText(mGameContest.name + "    " + mMatch.label);
			mTextView_GameState = (TextView) findViewById(R.id.tv_game_state1);
			if (mMatch.status.equalsIgnoreCase("active")) {
				mTextView_GameState.setText(R.string.match_active);
			} else if (mMatch.status.equalsIgnoreCase("recorded")){
				mTextView_GameState.setText(R.string.match_finished);
				// Repeats the waiting check, so only "recorded" reaches the finished view.
				ifGameWait = false;//==如果完赛设为false
			} else {
				mTextView_GameState.setText(R.string.match_created);
			}
			if (leftOpp != null && leftOpp.players[0] != null) {
				String avaterImageUrl = leftOpp.players[0].avatar;//==取头像
				if (!TextUtils.isEmpty(avaterImageUrl)) {
					ImageView iv = (ImageView) findViewById(R.id.iv_left_player_head1);
					// Doubles avatars are prefixed with JSONInterface.avaterPre, while singles
					// avatars and team logos below are loaded as given.
					imageCacheManager.displayImage(JSONInterface.avaterPre + avaterImageUrl, iv, options);
					// onClick reads this tag to know which player's profile to open.
					iv.setTag(leftOpp.players[0].user.id);//==给了个tag值
					iv.setOnClickListener(this);
				}
				avaterImageUrl = leftOpp.players[1].avatar;
				if (!TextUtils.isEmpty(avaterImageUrl)) {
					ImageView iv = (ImageView) findViewById(R.id.iv_left_player_head2);
					imageCacheManager.displayImage(JSONInterface.avaterPre + avaterImageUrl, iv, options);
					iv.setTag(leftOpp.players[1].user.id);//==加tag值
					iv.setOnClickListener(this);
				}
				TextView nickName = (TextView) findViewById(R.id.tv_left_player_name1);
				nickName.setText(NameUtils.getFullName(leftOpp.players[0].user) + " + " + NameUtils.getFullName(leftOpp.players[1].user));//==自己的名字
				nickName = (TextView) findViewById(R.id.tv_left_player_credits1);
				// Shows the sum of both players' credits, for example 1200 + 1350 shows
				// "积分和：2550".
				nickName.setText("积分和：" + (leftOpp.players[0].credit + leftOpp.players[1].credit));//==积分和
			}
			if (rightOpp != null && rightOpp.players[0] != null) {
				String avaterImageUrl = rightOpp.players[0].avatar;
				if (!TextUtils.isEmpty(avaterImageUrl)) {
					ImageView iv = (ImageView) findViewById(R.id.iv_right_player_head1);
					imageCacheManager.displayImage(JSONInterface.avaterPre + avaterImageUrl, iv, options);
					iv.setTag(rightOpp.players[0].user.id);//==加tag值
					iv.setOnClickListener(this);
				}
				avaterImageUrl = rightOpp.players[1].avatar;
				if (!TextUtils.isEmpty(avaterImageUrl)) {
					ImageView iv = (ImageView) findViewById(R.id.iv_right_player_head2);
					imageCacheManager.displayImage(JSONInterface.avaterPre + avaterImageUrl, iv, options);
					iv.setTag(rightOpp.players[1].user.id);//==加tag值
					iv.setOnClickListener(this);
				}
				TextView nickName = (TextView) findViewById(R.id.tv_right_player_name1);
				nickName.setText(NameUtils.getFullName(rightOpp.players[0].user) + " + " + NameUtils.getFullName(rightOpp.players[1].user));//==对方的名字
				nickName = (TextView) findViewById(R.id.tv_right_player_credits1);
				nickName.setText("积分和：" + (rightOpp.players[0].credit + rightOpp.players[1].credit));//==积分和
			}

			mImageView_LeftPlayerWin = (ImageView) findViewById(R.id.iv_left_player_win1);//==胜利手掌
			mImageView_RightPlayerWin = (ImageView) findViewById(R.id.iv_right_player_win1);//==胜利手掌
		} else {
			// Singles and team matches share this layout; only the content filled in differs.
			findViewById(R.id.ppp1).setVisibility(View.VISIBLE);
			findViewById(R.id.ppp2).setVisibility(View.GONE);

			// team information
			mTextView_GameName.setText(mDiliverInfo != null ? mDiliverInfo.gameName : "");
			mTextView_ContestName.setText(mGameContest.name);
			mTextView_GameProgress.setText(mMatch.label);
			mTextView_StageNumber.setText(mMatch.venue);

			// game over or wait to start?
			if (mMatch.status.equalsIgnoreCase("active")) {
				mTextView_GameState.setText(R.string.match_active);
			} else if (mMatch.status.equalsIgnoreCase("recorded")){
				mTextView_GameState.setText(R.string.match_finished);
				ifGameWait = false;//==如果完赛设为false
			} else {
				mTextView_GameState.setText(R.string.match_created);
			}

			// photo setting
			mImageView_LeftPlayerHead.setImageResource(playHeadIcon);//==左方头像设置
			mImageView_RightPlayerHead.setImageResource(playHeadIcon);//==右方头像设置

			if (leftOpp != null) {
				if (isSingleMode) {
					if (leftOpp.user != null) {//==左边的选手
						// get the credit
						mTextView_LeftPlayerCredits.setText(mActivity.getString(R.string.credits, String.valueOf(leftOpp.user.credit.amount)));
						// and get that cute name
						String nickName = NameUtils.getFullName(leftOpp.user);
						
						// Replaces the logged-in user's own name with the "self" string.
						if (getLoginedUser != null && getLoginedUser.id == leftOpp.user.id) {//如果自己===左边的选手
							nickName = res.getString(R.string.self);
						}
						
						// After any swap, code 1 means the left side; the first matching entry
						// adds the give-up marker and stops.
						if (giveUp != null && giveUp.size() > 0) {
							for (int step = 0, gSize = giveUp.size(); step < gSize; step++) {
								if (giveUp.get(step) == 1) {
									nickName += "(弃权)";
									break;
								}								
							}
						}
						
						mTextView_LeftPlayerName.setText(nickName);
						// set the photo
						String h = leftOpp.user.profile.avatar;
						if (h != null && h.length() > 0) {
							imageCacheManager.displayImage(h, mImageView_LeftPlayerHead, options);

						}
					}
				} else {//==团队比赛
					if (leftOpp.team != null) {
						mTextView_LeftPlayerCredits.setText("");
						String nickName = leftOpp.team.name;

						if (giveUp != null && giveUp.size() > 0) {
							for (int step = 0, gSize = giveUp.size(); step < gSize; step++) {
								if (giveUp.get(step) == 1) {
									if (!nickName.contains("(弃权)")) {
										nickName += "(弃权)";
									}									
									break;
								}								
							}
						}
						
						mTextView_LeftPlayerName.setText(nickName);
						//图标
						String logo = leftOpp.team.logo;//==图标地址
						if (logo != null && logo.length() > 0) {//==加载图标
							imageCacheManager.displayImage(logo, mImageView_LeftPlayerHead, options);
							mImageView_LeftPlayerHead.setTag(leftOpp.team.id);
						}
					}
				}				
			} else {//==leftOpp为空==处理没有完成的名字显示
				//外来选手处理
				if (isSingleMode) {
					String nickName = mMatch.opponent_one;
					
					if (giveUp != null && giveUp.size() > 0) {
						for (int step = 0, gSize = giveUp.size(); step < gSize; step++) {
							if (giveUp.get(step) == 1) {
								if (!nickName.contains("(弃权)")) {
									nickName += "(弃权)";
								}									
								break;
							}								
						}
					}
					mTextView_LeftPlayerName.setText(nickName);
					mTextView_LeftPlayerCredits.setText("");
				} else {//组队
					mTextView_LeftPlayerName.setText(mMatch.currentOpponentLabel);
					mTextView_LeftPlayerCredits.setText("");
				}
			}

			if (rightOpp != null) {
				if (isSingleMode) {
					// This mirrors the left side but checks code 2, which means the right side
					// after any swap.
					if (rightOpp.user != null) {
						String nickName = NameUtils.getFullName(rightOpp.user);
						//积分
						mTextView_RightPlayerCredits.setText(mActivity.getString(R.string.credits, String.valueOf(rightOpp.user.credit.amount)));
						
						// 当前登录user即自己，尽量不展示昵称
						if (getLoginedUser != null && getLoginedUser.id == rightOpp.user.id) {
							nickName = res.getString(R.string.self);
						}
						
						if (giveUp != null && giveUp.size() > 0) {
							for (int step = 0, gSize = giveUp.size(); step < gSize; step++) {
								if (giveUp.get(step) == 2) {
									if (!nickName.contains("(弃权)")) {
										nickName += "(弃权)";
									}									
									break;
								}								
							}
						}
						
						mTextView_RightPlayerName.setText(nickName);

						String h = rightOpp.user.profile.avatar;
						if (h != null && h.length() > 0) {
							//个人图标,右边
							imageCacheManager.displayImage(h, mImageView_RightPlayerHead, options);
						}
					}
				} else {//==团队
					if (rightOpp.team != null) {
						String nickName = rightOpp.team.name;	
						mTextView_RightPlayerCredits.setText("");//==积分
						//弃权情况
						if (giveUp != null && giveUp.size() > 0) {
							for (int step = 0, gSize = giveUp.size(); step < gSize; step++) {
								if (giveUp.get(step) == 2) {
									if (!nickName.contains("(弃权)")) {
										nickName += "(弃权)";
									}									
									break;
								}								
							}
						}
						

						mTextView_RightPlayerName.setText(nickName);//==nickName队名
						//图标
						String logo = rightOpp.team.logo;
						if (logo != null && logo.length() > 0) {
							imageCacheManager.displayImage(logo, mImageView_RightPlayerHead, options);
						}
					}
				}
			} else {//==rightOpp==空==没有加载出动态数据==使用静态数据
				//外来选手
				if (isSingleMode) {
					String nickName = mMatch.opponent_two;
					//如果弃权，显示弃权
					if (giveUp != null && giveUp.size() > 0) {
						for (int step = 0, gSize = giveUp.size(); step < gSize; step++) {
							if (giveUp.get(step) == 2) {
								if (!nickName.contains("(弃权)")) {
									nickName += "(弃权)";
								}									
								break;
							}								
						}
					}
					
					mTextView_RightPlayerName.setText(nickName);
					mTextView_RightPlayerCredits.setText("");
				} else {//组队
					mTextView_RightPlayerName.setText(mMatch.currentOpponentLabel);
					mTextView_RightPlayerCredits.setText("");
				}
			}
		}
		// set game start wait or not
		onGameWait(ifGameWait);
		
		//赢后手掌隐藏
		mImageView_LeftPlayerWin.setVisibility(View.INVISIBLE);
		mImageView_RightPlayerWin.setVisibility(View.INVISIBLE);
		
		// in case of team to hidden credits infomation
		if (!isSingleMode) {
			mTextView_RightPlayerCredits.setVisibility(View.GONE);
			mTextView_LeftPlayerCredits.setVisibility(View.GONE);
			// Set 3 lines to show player's name
			mTextView_LeftPlayerName.setMaxLines(MAXLINES_FOR_TEAMNAME);
			mTextView_RightPlayerName.setMaxLines(MAXLINES_FOR_TEAMNAME);
		}  
		
		// start to read detail information
		if (!ifGameWait) {//==完赛了
			//setData 球成绩，先要获取数据
			MatchResult result = mMatch.result;
			if (result != null) {

				// Compares the winner's opponent id with each side, so the hand follows the side
				// shown on screen and not the original order.
				if (leftOpp != null && result.winnerOpponentId == leftOpp.id) {
					mImageView_LeftPlayerWin.setVisibility(View.VISIBLE);
				} else if (rightOpp != null && result.winnerOpponentId == rightOpp.id) {
					mImageView_RightPlayerWin.setVisibility(View.VISIBLE);
				}

				// set round scores
				mImageView_LeftRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent1FinalScore]);
				mImageView_RightRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent2FinalScore]);

				// 比分交换
				if (hasSwapedSecquence) {
					mImageView_LeftRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent2FinalScore]);//==左边
					mImageView_RightRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent1FinalScore]);//==右边
				}
				// set adapter for ListView
				List<MatchRoundDetail> details = result.details;
				// The adapter gets the swap flag so its round rows can follow the same left/right
				// order.
				VsScoreAdapter adapter = new VsScoreAdapter(mActivity, details,
						mGameContest.mode, hasSwapedSecquence);
				mListView_Score.setAdapter(adapter);
			}
			// A missing start date clears the label instead of keeping old text.
			if (mMatch.scheduledStartDate != null) {
				CharSequence date = DateFormat.format("yyyy-MM-dd kk:mm",mMatch.scheduledStartDate);
				mTextView_StartTime.setText(date);
			} else {
				mTextView_StartTime.setText("");
			}
			if (result != null) {
				mImageView_LeftRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent1FinalScore]);
				mImageView_RightRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent2FinalScore]);
				// 比分交换
				if (hasSwapedSecquence) {
					mImageView_LeftRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent2FinalScore]);
					mImageView_RightRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent1FinalScore]);
				}
			}

			// Scores use the large inner padding; a side replaced by the walkover image below
			// switches to the normal padding.
			int normalPadding = (int) res.getDimension(R.dimen.points_normal_padding);
			int largePadding = (int) res.getDimension(R.dimen.points_large_padding);

			mImageView_LeftRoundScore.setPadding(0, 0, largePadding, 0);
			mImageView_RightRoundScore.setPadding(largePadding, 0, 0, 0);

			// Every entry is checked, so both sides can get the walkover image; the codes already
			// refer to screen sides.
			if (giveUp != null && !giveUp.isEmpty()) {
				for (int step = 0, gSize = giveUp.size(); step < gSize; step++) {
					int team = giveUp.get(step);
					if (team == 1) {
						mImageView_LeftRoundScore.setImageResource(R.drawable.green_no_wo);
						mImageView_LeftRoundScore.setPadding(0, 0, normalPadding, 0);
					} else if (team == 2) {
						mImageView_RightRoundScore.setImageResource(R.drawable.green_no_wo);
						mImageView_RightRoundScore.setPadding(normalPadding, 0, 0, 0);
					}
				}
			}
		}else {//==赛前
			// In the waiting view only the start time is filled, and a null date leaves the label
			// as the layout defines it.
			if (mMatch.scheduledStartDate != null) {
				CharSequence date = DateFormat.format("yyyy-MM-dd kk:mm",mMatch.scheduledStartDate);
				mTextView_StartTimeWait.setText(date);
			}
		}
		
		// field
		mTextView_StageNumberWait.setText(mMatch.venue);
    }
    
    private MatchResult moveOpponent(MatchResult result) {

    	result.opponent1FinalScore = result.opponent2FinalScore;
    	result.opponent2FinalScore = result.opponent1FinalScore;
    	return result;
    }
    
}
