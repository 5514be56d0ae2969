/*
 * Shows one match between two opponents, built from the intent extras. parse reads the contest,
 * the match and optional delivery info, and closes the screen when no match arrives. setData then
 * puts the logged-in user's side on the left and flips the giveup side codes 1 and 2 to follow
 * that swap. It fills either the doubles layout or the singles/team layout, then shows either the
 * waiting panel or the score panel. Taps on avatars open user info or team member lists, and the
 * more button opens match detail. setData writes into views, so findViews must run before it.
 */
package com.eldarix.happypingpang.android.activities.game;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.android.activities.utils.FooterLink;
import com.eldarix.happypingpang.android.activities.utils.NameUtils;
import com.eldarix.happypingpang.android.adapter.VsScoreAdapter;
import com.eldarix.happypingpang.android.business.DiliverInfo;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.Match;
import com.eldarix.happypingpang.android.business.MatchResult;
import com.eldarix.happypingpang.android.business.MatchRoundDetail;
import com.eldarix.happypingpang.android.business.Opponent;
import com.eldarix.happypingpang.android.business.Team;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.utils.Drawables;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Acts as the click listener for every tappable view it owns, including the doubles avatar views
 * wired up inside setData.
 */
public class VsActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "VsActivity";

	/**
	 * Alias of this, set in onCreate and used as the Context for intents, toasts and resources.
	 */
	private VsActivity mActivity;
	
	//绿色规则比分图
	private static final int[] ROUND_IMAGE_ARRAY = Drawables.GREEN_SCORE_DRAWABLE;
	
	/**
	 * Built only when the extras carry delivery info.
	 */
	private FooterLink mFooterLink;
	private TextView mTextView_LoadData;
	/**
	 * Its mode string picks the layout and the left/right rule: "team", "double", and any other
	 * value is treated as singles.
	 */
	private GameContest mGameContest;
	/**
	 * The match on display; when parse cannot read it the activity finishes and setData is never
	 * reached.
	 */
	private Match mMatch;
	private DiliverInfo mDiliverInfo;
	private TextView mTextView_Back, mTextView_Title;
	private ImageView mImageView_LeftPlayerHead, mImageView_LeftPlayerWin,
			mImageView_RightPlayerHead, mImageView_RightPlayerWin;
	private ImageView mImageView_LeftRoundScore, mImageView_RightRoundScore;
	private TextView mTextView_LeftPlayerName, mTextView_LeftPlayerCredits,
			mTextView_RightPlayerName, mTextView_RightPlayerCredits,
			mTextView_GameName, mTextView_ContestName, mTextView_GameState,
			mTextView_GameProgress, mTextView_LeftSupport,
			mTextView_BtnLeftSupport, mTextView_RightSupport,
			mTextView_BtnRightSupport, mTextView_StartTime,
			mTextView_StartTimeWait, mTextView_StageNumber,
			mTextView_StageNumberWait;
	private ListView mListView_Score;
	/**
	 * Score and waiting panels; onGameWait keeps exactly one of them visible.
	 */
	private LinearLayout mLinearLayout_ScoreVs, mLinearLayout_WaitVs;
	private View mViewSpace;

	/**
	 * Applied to both name views whenever the match is not singles, so long team names can wrap.
	 */
	private final static int MAXLINES_FOR_TEAMNAME = 3;
	private final static int MAXLINES_FOR_USERNAME = 2;
	private final static String NULL_NAME = "(轮空)";
	/**
	 * Suffix appended to a displayed name when the giveups list marks that side; contains checks
	 * stop it being added twice.
	 */
	private final static String GIVEUP_NAME = "(弃权)";

	/**
	 * Set from the ImageLoader singleton at the start of the opponent work in setData.
	 */
	private ImageLoader imageCacheManager;
	/**
	 * Caches in memory and on disc, so an avatar or logo shown again is not fetched a second time.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because findViews looks up ids inside it.
		setContentView(R.layout.vs);
		mActivity = this;
		
		init();
	}

	/**
	 * Order matters: views are found and wired first, then the extras are parsed, and only then
	 * are views filled.
	 */
	private void init() {
		findViews();
		setListeners();
		parse();
		// finish() inside parse does not stop this method, so this guard is what keeps setData
		// from reading a null match.
		if (mMatch != null) {
			setData();
		}
	}
	
	private void parse() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Keys must match what the launching screen wrote; onClick writes the match back under
			// the same "match111" key for MatchDetailActivity.
			mGameContest = GameContest.createFromBundle(bundle,"contest"); // 赛事信息
			mMatch = Match.createFromBundle(bundle,"match111"); //比赛场次
			// Delivery info is optional; without it the game name views are left untouched and no
			// footer link is made.
			if(bundle.containsKey("diliver_info")){
				mDiliverInfo = DiliverInfo.createFromBundle(bundle,"diliver_info");
			}
			if(mDiliverInfo != null){
				mFooterLink = new FooterLink(mActivity,mDiliverInfo.gameId,mDiliverInfo.gameName,
						mDiliverInfo.regionTextShort);
			}
		}
		// Shows a network-error toast and closes, since the screen has nothing to display without
		// a match.
		if(mMatch == null){
			Toast.makeText(mActivity, mActivity.getString(R.string.result_from_net_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * find view by R.id
	 */
	protected void findViews() {
		mTextView_Back = (TextView) findViewById(R.id.bar_tv_back);
		// The back bar item shows only the white arrow background, so its text is cleared.
		mTextView_Back.setText("");
		mTextView_LoadData = (TextView) findViewById(R.id.bar_tv_more);
		mTextView_Back.setBackgroundResource(R.drawable.white_back);
		mTextView_Title = (TextView) findViewById(R.id.bar_tv_title);
		// A TextView only runs a marquee while selected, so this matters if the layout sets
		// marquee ellipsizing on the title.
		mTextView_Title.setSelected(true);

		mListView_Score = (ListView) findViewById(R.id.lv_score);

		mImageView_LeftPlayerHead = (ImageView) findViewById(R.id.iv_left_player_head);
		mImageView_LeftPlayerWin = (ImageView) findViewById(R.id.iv_left_player_win);
		mImageView_RightPlayerHead = (ImageView) findViewById(R.id.iv_right_player_head);
		mImageView_RightPlayerWin = (ImageView) findViewById(R.id.iv_right_player_win);
		mTextView_LeftPlayerName = (TextView) findViewById(R.id.tv_left_player_name);
		mTextView_LeftPlayerCredits = (TextView) findViewById(R.id.tv_left_player_credits);
		mTextView_RightPlayerName = (TextView) findViewById(R.id.tv_right_player_name);
		mTextView_RightPlayerCredits = (TextView) findViewById(R.id.tv_right_player_credits);

		mTextView_GameName = (TextView) findViewById(R.id.tv_game_name);
		mTextView_ContestName = (TextView) findViewById(R.id.tv_contest_name);
		mTextView_GameState = (TextView) findViewById(R.id.tv_game_state);
		mTextView_GameProgress = (TextView) findViewById(R.id.tv_game_progress);
		mTextView_LeftSupport = (TextView) findViewById(R.id.tv_support_left);
		mTextView_BtnLeftSupport = (TextView) findViewById(R.id.tv_btn_support_left);
		mTextView_RightSupport = (TextView) findViewById(R.id.tv_support_right);
		mTextView_BtnRightSupport = (TextView) findViewById(R.id.tv_btn_support_right);

		mLinearLayout_ScoreVs = (LinearLayout) findViewById(R.id.linear_score_vs);
		mLinearLayout_WaitVs = (LinearLayout) findViewById(R.id.linear_wait_vs);

		mTextView_StartTime = (TextView) findViewById(R.id.tv_start_time);
		mTextView_StartTimeWait = (TextView) findViewById(R.id.tv_start_time_wait);
		mTextView_StageNumber = (TextView) findViewById(R.id.tv_stage_number);
		mTextView_StageNumberWait = (TextView) findViewById(R.id.tv_stage_number_wait);

		mImageView_LeftRoundScore = (ImageView) findViewById(R.id.iv_left_round_score);
		mImageView_RightRoundScore = (ImageView) findViewById(R.id.iv_right_round_score);
		mViewSpace = findViewById(R.id.view_wait_space);
	}

	/**
	 * set the listener for the views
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
	 * true shows the state text, the spacer and the waiting panel; false shows the score panel and
	 * the per-round list instead.
	 */
	private void onGameWait(boolean ifWait) {
		mTextView_GameState.setVisibility(ifWait ? View.VISIBLE : View.GONE);
		mViewSpace.setVisibility(ifWait ? View.VISIBLE : View.GONE);
		mLinearLayout_WaitVs.setVisibility(ifWait ? View.VISIBLE : View.GONE);
		mLinearLayout_ScoreVs.setVisibility(!ifWait ? View.VISIBLE : View.GONE);
		mListView_Score.setVisibility(!ifWait ? View.VISIBLE : View.GONE);

		// In both states the support buttons and counts are hidden, and INVISIBLE keeps their
		// space in the layout.
		mTextView_BtnLeftSupport.setVisibility(View.INVISIBLE);
		mTextView_BtnRightSupport.setVisibility(View.INVISIBLE);
		mTextView_LeftSupport.setVisibility(View.INVISIBLE);
		mTextView_RightSupport.setVisibility(View.INVISIBLE);
	}

	/**
	 * listner for the views
	 */
	@Override
	public void onClick(View v) {
		if (v == mTextView_BtnLeftSupport) {
			onSupport(-1);
		} else if (v == mTextView_BtnRightSupport) {
			onSupport(1);
		} else if (v == mTextView_Back) {
			finish();
		} else if (v == mTextView_LoadData) {
			// setData shows this button only for singles matches that have a result and no
			// giveups. The team flag is still passed so the detail screen knows the mode.
			Intent intent = new Intent(mActivity, MatchDetailActivity.class);
			Bundle bundle = new Bundle();
			mMatch.toBundle(bundle, "match111");
			bundle.putBoolean("contest_if_team",mGameContest.mode.equals("team") ? true : false);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v == mImageView_LeftPlayerHead){
			// leftOpp and rightOpp are the opponents as arranged by setData, so the profile that
			// opens matches the displayed side, not opponent1/opponent2.
			startActivity(leftOpp, mGameContest);
		}else if(v == mImageView_RightPlayerHead){
			startActivity(rightOpp, mGameContest);
		}else{
			// Doubles avatar views carry the player's user id as their tag, set in setData. A view
			// with no Integer tag does nothing.
			switch(v.getId()){
		    case R.id.iv_left_player_head1:
		    case R.id.iv_left_player_head2:
		    case R.id.iv_right_player_head1:
		    case R.id.iv_right_player_head2:
		    	Object tag = v.getTag();
		    	if(null != tag && tag instanceof Integer){
		    		User user = new User();
					user.id = (Integer)tag;
					Intent intent = new Intent(this, UserInfoActivity.class);
					Bundle bundle = new Bundle();
					// When logged in and the tapped player is the current user, no extras are
					// added, so UserInfoActivity starts without a "user" bundle. Otherwise a User
					// holding only the id is passed.
					if(SportsApp.mAppInstance.isLogined() == true){
						User self = SportsApp.mAppInstance.mAccount.mUser;
						if(self.id != user.id ){
							user.toBundle(bundle, "user");
							intent.putExtras(bundle);
						}
					}else{
						user.toBundle(bundle, "user");
						intent.putExtras(bundle);
					}
					startActivity(intent);
		    	}
		    	break;		    
		    default:
		}
		}
	}

	/**
	 * A null opponent (an empty slot) does nothing. Team mode opens the team's member list with
	 * the contest id and action 1; any other mode opens the single user's profile.
	 */
	private void startActivity(Opponent opp,GameContest contest){
		if(opp != null){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if(contest.mode.equals("team")){
				intent.setClass(mActivity, TeamMemberListActivity.class);
				opp.team.toBundle(bundle,"team");
				bundle.putInt("contest_id", contest.id);
				bundle.putInt("action",1);
			}else{
				intent.setClass(mActivity, UserInfoActivity.class);
				opp.user.toBundle(bundle, "user");
			}
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		}
	}
	
	/**
	 * @param whichOne
	 *            -1:left 1:right
	 */
	private void onSupport(int whichOne) {
	}

	/**
	 * Scrolls the content back to the top each time the screen starts, falling back to a smooth
	 * scroll when fullScroll returns false.
	 */
	protected void onStart() {
		super.onStart();
		final ScrollView view = (ScrollView) findViewById(R.id.scroll_content);
		if (!view.fullScroll(View.FOCUS_UP)) {
			view.smoothScrollTo(0, 0);
		}
	}
	
	 protected void onResume() {  
        super.onResume();  
        // Analytics session tracking; onResume and onPause must stay paired for the session to
        // close.
        MobclickAgent.onResume(this);  
   }
   protected void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);  
   }

	/**
	 * Filled by setData and read by onClick; null means that side has no opponent yet.
	 */
	private Opponent leftOpp, rightOpp;
	
	//判断用户是否在该队的队员列表中
	private boolean ifContainUserInTeam(Team team, int userId){
		if (team != null) {
			List<User> users = team.memberList;
			
			int size = users.size();
			for (int i = 0; i < size; i++) {
				if(users.get(i).id == userId){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Decides the left/right arrangement, chooses the layout by mode, fills names, credits and
	 * avatars, and finally shows either the result (winner mark, scores, round list, giveups) or
	 * the waiting info.
	 */
	private void setData() {
		final Resources res = mActivity.getResources();
		final String personVs = res.getString(R.string.person_vs);
		boolean ifSingle = false;
		int defaultDrawableId = R.drawable.user_default_avatar;
		String title = personVs;
		// Starts as waiting; a "recorded" status (compared ignoring case) means a result exists,
		// so the score panel is used.
		boolean ifWait = true;

		// a recorded match is no longer waiting
		if (mMatch.status
				.equalsIgnoreCase("recorded")) {
			ifWait = false;
		}

		// Team mode uses the team title and the team logo as placeholder; doubles only changes the
		// title; every other mode is singles with the user avatar placeholder.
		if (mGameContest.mode.equals("team")) {
			title = res.getString(R.string.team_vs);
			ifSingle = false;
			defaultDrawableId = R.drawable.team_logo;
		}else if(mGameContest.mode.equals("double")){
			ifSingle = false;
			title = res.getString(R.string.team_double);
		}else {
			ifSingle = true;
		}
		mTextView_Title.setText(title);

		// get giveups
		List<Integer> giveups = null;
		if (mMatch.result != null) {
			giveups = mMatch.result.giveups;
		}
		
		User curUser = null;
		// Stays null when nobody is logged in; only the singles branch and the name checks look at
		// it.
		if (SportsApp.mAppInstance.isLogined()) {
			curUser = SportsApp.mAppInstance.mAccount.mUser;
		}
		
		imageCacheManager = ImageLoader.getInstance();
		// Default order, opponent1 on the left, before the current user's side is moved there.
		leftOpp = mMatch.opponent1;
		rightOpp = mMatch.opponent2;

		
		if(!mGameContest.mode.equals("team")){
			if(mGameContest.mode.equals("double")){ //双打
				// Doubles: the pair that contains the current account's user, as either player,
				// goes on the left.
				if(mMatch.opponent1 !=null && mMatch.opponent1.user != null && 
						(mMatch.opponent1.players[0].user.id == SportsApp.mAppInstance.mAccount.mUser.id
						||  mMatch.opponent1.players[1].user.id == SportsApp.mAppInstance.mAccount.mUser.id)){
					leftOpp = mMatch.opponent1;
					rightOpp = mMatch.opponent2;
				}else if( mMatch.opponent2 !=null && mMatch.opponent2.user != null && 
						(mMatch.opponent2.players[0].user.id == SportsApp.mAppInstance.mAccount.mUser.id
						||  mMatch.opponent2.players[1].user.id == SportsApp.mAppInstance.mAccount.mUser.id)){
					leftOpp =  mMatch.opponent2;
					rightOpp = mMatch.opponent1;
					//左右队反向替换
					if(giveups != null){	
						final int giveupsLength = giveups.size();
						for (int i = 0; i < giveupsLength; i++) {
							final Integer intgerItem =giveups.get(i);
							if (intgerItem == 1) {
								giveups.set(i, 2);
							} else if (intgerItem == 2) {
								giveups.set(i, 1);
							}
						}
					}
				}else{
					leftOpp = mMatch.opponent1;
					rightOpp = mMatch.opponent2;
				}
				//队内人员交换，自己在前面
				if(leftOpp != null && leftOpp.players[1].user.id == SportsApp.mAppInstance.mAccount.mUser.id){
					Opponent opp = leftOpp.players[1];
					leftOpp.players[1] = leftOpp.players[0];
					leftOpp.players[0] = opp;
				}
			}else{				
				// Singles: same rule with the single user, and it applies only when someone is
				// logged in.
				if (mMatch.opponent1 != null && mMatch.opponent1.user != null && curUser != null
						&& mMatch.opponent1.user.id == SportsApp.mAppInstance.mAccount.mUser.id) {
					leftOpp = mMatch.opponent1;
					rightOpp = mMatch.opponent2;
				} else if (mMatch.opponent2 != null && mMatch.opponent2.user != null && curUser != null
						&& mMatch.opponent2.user.id == SportsApp.mAppInstance.mAccount.mUser.id) {
					leftOpp =  mMatch.opponent2;
					rightOpp = mMatch.opponent1;
					//左右队反向替换
					if(giveups != null){	
						final int giveupsLength = giveups.size();
						for (int i = 0; i < giveupsLength; i++) {
							final Integer intgerItem =giveups.get(i);
							if (intgerItem == 1) {
								giveups.set(i, 2);
							} else if (intgerItem == 2) {
								giveups.set(i, 1);
							}
						}
					}
				} else{
					leftOpp = mMatch.opponent1;
					rightOpp = mMatch.opponent2;
				}
			}
		}else{
			//如果当前登录者在右边队的队员列表中，则交换左右边成员，否则保持不动
			if(mMatch.opponent2 != null && ifContainUserInTeam(mMatch.opponent2.team, SportsApp.mAppInstance.mAccount.mUser.id)){
				leftOpp =  mMatch.opponent2;
				rightOpp = mMatch.opponent1;
				//左右队反向替换
				if(giveups != null){	
					final int giveupsLength = giveups.size();
					for (int i = 0; i < giveupsLength; i++) {
						final Integer intgerItem =giveups.get(i);
						if (intgerItem == 1) {
							giveups.set(i, 2);
						} else if (intgerItem == 2) {
							giveups.set(i, 1);
						}
					}
				}
			}else{
				leftOpp = mMatch.opponent1;
				rightOpp = mMatch.opponent2;
			}
		}
		
		
		// Doubles uses a separate layout block whose ids end in 1. The state text and win-image
		// fields are reassigned to views in that block, so onGameWait and the winner code below
		// act on the visible views.
		if(mGameContest.mode.equals("double")){		
			findViewById(R.id.ppp1).setVisibility(View.GONE);
			findViewById(R.id.ppp2).setVisibility(View.VISIBLE);
			
			if (mDiliverInfo != null) {
				((TextView) findViewById(R.id.tv_game_name1)).setText(mDiliverInfo.gameName);
			}
			((TextView) findViewById(R.id.tv_contest_name1)).setText(mGameContest.name + "    " + mMatch.label);
			mTextView_GameState = (TextView) findViewById(R.id.tv_game_state1);
			
			// "active" shows in-progress, "recorded" shows finished and clears waiting, and any
			// other status shows not-started.
			if (mMatch.status.equalsIgnoreCase("active")) {
				mTextView_GameState.setText(R.string.match_active);
			} else if (mMatch.status.equalsIgnoreCase("recorded")) {
				mTextView_GameState.setText(R.string.match_finished);
				ifWait = false;
			}else{
				mTextView_GameState.setText(R.string.match_created);
			}
			
			String avatar = null;
			// Each avatar is loaded and made clickable only when its URL is non-empty. The tag
			// holds the user id that onClick reads.
			if(leftOpp != null && leftOpp.players[0] != null){
				avatar = leftOpp.players[0].user.profile.avatar;
				if (!TextUtils.isEmpty(avatar)) {
					ImageView iv = (ImageView)findViewById(R.id.iv_left_player_head1);
					imageCacheManager.displayImage(avatar,iv, options);
					iv.setTag(leftOpp.players[0].user.id);
					iv.setOnClickListener(this);
				}

				avatar = leftOpp.players[1].user.profile.avatar;
				if (!TextUtils.isEmpty(avatar)) {
					ImageView iv = (ImageView)findViewById(R.id.iv_left_player_head2);
					imageCacheManager.displayImage(avatar,iv, options);
					iv.setTag(leftOpp.players[1].user.id);
					iv.setOnClickListener(this);
				}
				
				((TextView) findViewById(R.id.tv_left_player_name1)).setText(NameUtils.getFullName(leftOpp.players[0].user)+ " + "
				+ NameUtils.getFullName(leftOpp.players[1].user));
				((TextView) findViewById(R.id.tv_left_player_credits1)).setText("积分和："+(leftOpp.players[0].credit+leftOpp.players[1].credit));
			}
			
			if(rightOpp.players[0] != null){
				avatar = rightOpp.players[0].user.profile.avatar;
				if (!TextUtils.isEmpty(avatar)) {
					ImageView iv = (ImageView)findViewById(R.id.iv_right_player_head1);
					imageCacheManager.displayImage(avatar,iv, options);
					iv.setTag(rightOpp.players[0].user.id);
					iv.setOnClickListener(this);
				}

				avatar = rightOpp.players[1].user.profile.avatar;
				if (!TextUtils.isEmpty(avatar)) {
					ImageView iv = (ImageView)findViewById(R.id.iv_right_player_head2);
					imageCacheManager.displayImage(avatar,iv, options);
					iv.setTag(rightOpp.players[1].user.id);
					iv.setOnClickListener(this);
				}
				
				((TextView) findViewById(R.id.tv_right_player_name1)).setText(NameUtils.getFullName(rightOpp.players[0].user)+ " + "
				+ NameUtils.getFullName(rightOpp.players[1].user));
				((TextView) findViewById(R.id.tv_right_player_credits1)).setText("积分和："+(rightOpp.players[0].credit+rightOpp.players[1].credit));
			}
			
			// Points the win-mark fields at the doubles block so the later visibility calls reach
			// the shown views.
			mImageView_LeftPlayerWin = (ImageView)findViewById(R.id.iv_left_player_win1);
			mImageView_RightPlayerWin = (ImageView)findViewById(R.id.iv_right_player_win1);
		}else{
			// Singles and team matches share this layout block.
			findViewById(R.id.ppp1).setVisibility(View.VISIBLE);
			findViewById(R.id.ppp2).setVisibility(View.GONE);

			if (mDiliverInfo != null) {
				mTextView_GameName.setText(mDiliverInfo.gameName);
			}
			mTextView_ContestName.setText(mGameContest.name);
			mTextView_GameProgress.setText(mMatch.label);
			mTextView_StageNumber.setText(mMatch.venue);

			if (mMatch.status.equalsIgnoreCase("active")) {
				mTextView_GameState.setText(R.string.match_active);
			} else if (mMatch.status.equalsIgnoreCase("recorded")) {
				mTextView_GameState.setText(R.string.match_finished);
				ifWait = false;
			}else{
				mTextView_GameState.setText(R.string.match_created);
			}

			// Placeholder first, so a missing avatar or logo still leaves the mode's default
			// image.
			mImageView_LeftPlayerHead.setImageResource(defaultDrawableId);
			mImageView_RightPlayerHead.setImageResource(defaultDrawableId);

			if (leftOpp != null) {
				if (ifSingle) {
					if (leftOpp.user != null) {
						// Singles show the user's credit amount through the credits format string.
						mTextView_LeftPlayerCredits.setText(mActivity
								.getString(R.string.credits,
										String.valueOf(leftOpp.user.credit.amount)));
						String name = NameUtils.getFullName(leftOpp.user);
						// The viewer's own entry shows the "self" string instead of their full
						// name.
						if (curUser != null && curUser.id == leftOpp.user.id) {
							name = res.getString(R.string.self);
						}
						
						// Any entry equal to 1 appends the giveup suffix once and stops scanning.
						if (giveups != null && giveups.size() > 0) {
							final int giveupsLength = giveups.size();
							for (int i = 0; i < giveupsLength; i++) {
								final Integer intgerItem =giveups.get(i);
								if (intgerItem == 1) {
									name += GIVEUP_NAME;
									break;
								}
							}
						}
						mTextView_LeftPlayerName.setText(name);
						String avatar = leftOpp.user.profile.avatar;
						if (avatar != null && avatar.length() > 0) {
							imageCacheManager.displayImage(avatar,
									mImageView_LeftPlayerHead, options);
						}
					}
				} else {
					if (leftOpp.team != null) {
						mTextView_LeftPlayerCredits.setText("");
						String name = leftOpp.team.name;
						// 检查左选手是否弃权
						if (giveups != null && giveups.size() > 0) {
							final int giveupsLength = giveups.size();
							for (int i = 0; i < giveupsLength; i++) {
								final Integer intgerItem =giveups.get(i);
								if (intgerItem == 1) {
									// The contains check keeps the suffix from doubling when the
									// team name already ends with it.
									if (!name.contains(GIVEUP_NAME)) {
										name += GIVEUP_NAME;
									}
									break;
								}
							}
						}
						mTextView_LeftPlayerName.setText(name);
						String logo = leftOpp.team.logo;
						if (logo != null && logo.length() > 0) {
							imageCacheManager.displayImage(logo,
									mImageView_LeftPlayerHead, options);
							// The left head keeps the team id as its tag when a logo is shown.
							mImageView_LeftPlayerHead.setTag(Integer.valueOf(leftOpp.team.id));
						}
					}
				}
			} else {
				// No left opponent yet: singles show the placeholder text from opponent_one, with
				// the giveup check applied; other modes show currentOpponentLabel.
				if (ifSingle) {
					String name = mMatch.opponent_one;
					// 检查左选手是否弃权
					if (giveups != null && giveups.size() > 0) {
						final int giveupsLength = giveups.size();
						for (int i = 0; i < giveupsLength; i++) {
							final Integer intgerItem =giveups.get(i);
							if (intgerItem == 1) {
								if (!name.contains(GIVEUP_NAME)) {
									name += GIVEUP_NAME;
								}
								break;
							}
						}
					}
					mTextView_LeftPlayerName.setText(name);
					mTextView_LeftPlayerCredits.setText("");
				} else {
					mTextView_LeftPlayerName.setText(mMatch.currentOpponentLabel);
					mTextView_LeftPlayerCredits.setText("");
				}
			}

			// Mirrors the left side, but checks giveup code 2.
			if (rightOpp != null) {
				if (ifSingle) {
					if (rightOpp.user != null) {
						String name = NameUtils.getFullName(rightOpp.user);
						mTextView_RightPlayerCredits.setText(mActivity
								.getString(R.string.credits,
										String.valueOf(rightOpp.user.credit.amount)));
						if (curUser != null && curUser.id == rightOpp.user.id) {
							name = res.getString(R.string.self);
						}

						// 检查右选手是否弃权
						if (giveups != null && giveups.size() > 0) {
							final int giveupsLength = giveups.size();
							for (int i = 0; i < giveupsLength; i++) {
								final Integer intgerItem =giveups.get(i);
								if (intgerItem == 2) {
									if (!name.contains(GIVEUP_NAME)) {
										name += GIVEUP_NAME;
									}
									break;
								}
							}
						}
						mTextView_RightPlayerName.setText(name);
						String avatar = rightOpp.user.profile.avatar;
						if (avatar != null && avatar.length() > 0) {
							imageCacheManager.displayImage(avatar,
									mImageView_RightPlayerHead, options);
						}
					}
				} else {
					if (rightOpp.team != null) {
						String name = rightOpp.team.name;
						mTextView_RightPlayerCredits.setText("");

						// 检查右选手是否弃权
						if (giveups != null && giveups.size() > 0) {
							final int giveupsLength = giveups.size();
							for (int i = 0; i < giveupsLength; i++) {
								final Integer intgerItem =giveups.get(i);
								if (intgerItem == 2) {
									if (!name.contains(GIVEUP_NAME)) {
										name += GIVEUP_NAME;
									}
									break;
								}
							}
						}

						mTextView_RightPlayerName.setText(name);
						
						String logo = rightOpp.team.logo;
						if (logo != null && logo.length() > 0) {
							imageCacheManager.displayImage(logo,
									mImageView_RightPlayerHead, options);
						}
					}
				}
			} else {
				if (ifSingle) {
					String name = mMatch.opponent_two;
					// 检查右选手是否弃权
					if (giveups != null && giveups.size() > 0) {
						final int giveupsLength = giveups.size();
						for (int i = 0; i < giveupsLength; i++) {
							final Integer intgerItem =giveups.get(i);
							if (intgerItem == 2) {
								if (!name.contains(GIVEUP_NAME)) {
									name += GIVEUP_NAME;
								}
								break;
							}
						}
					}
					mTextView_RightPlayerName.setText(name);
					mTextView_RightPlayerCredits.setText("");
				} else {
					// Both empty sides in non-singles modes show the same currentOpponentLabel
					// text.
					mTextView_RightPlayerName.setText(mMatch.currentOpponentLabel);
					mTextView_RightPlayerCredits.setText("");
				}
			}
			
		}
		
		// Runs after the layout choice because the doubles branch may have swapped in a different
		// state TextView.
		onGameWait(ifWait);

		// Both win marks start hidden; only the winner's is shown below.
		mImageView_LeftPlayerWin.setVisibility(View.INVISIBLE);
		mImageView_RightPlayerWin.setVisibility(View.INVISIBLE);

		// if vs is not a singles match, gone credits
		if (!ifSingle) {
			mTextView_RightPlayerCredits.setVisibility(View.GONE);
			mTextView_LeftPlayerCredits.setVisibility(View.GONE);
			mTextView_LeftPlayerName.setMaxLines(MAXLINES_FOR_TEAMNAME);
			mTextView_RightPlayerName.setMaxLines(MAXLINES_FOR_TEAMNAME);
		}

		// if vs has finished
		if (!ifWait) {// 已经产生比分
			MatchResult mr = mMatch.result;
			// swapped is true when opponent2 is drawn on the left, so each side takes the other
			// final score. Example: opponent1 3 and opponent2 1, swapped, give left image index 1
			// and right 3. Scores index ROUND_IMAGE_ARRAY directly, so they must stay within its
			// length.
			final boolean swapped = leftOpp != null && leftOpp == mMatch.opponent2;
			if (mr != null) {
				// set the winner
				if (leftOpp != null && mr.winnerOpponentId == leftOpp.id) {
					mImageView_LeftPlayerWin.setVisibility(View.VISIBLE);
				} else if (rightOpp != null && mr.winnerOpponentId == rightOpp.id) {
					mImageView_RightPlayerWin.setVisibility(View.VISIBLE);
				}

				// set the round score image
				mImageView_LeftRoundScore
						.setImageResource(ROUND_IMAGE_ARRAY[swapped ? mr.opponent2FinalScore : mr.opponent1FinalScore]);
				mImageView_RightRoundScore
						.setImageResource(ROUND_IMAGE_ARRAY[swapped ? mr.opponent1FinalScore : mr.opponent2FinalScore]);
				// set the adapter for the inner listview
				List<MatchRoundDetail> resultDetails = mr.details;
				// The round list receives the result details and the mode string.
				VsScoreAdapter adapter = new VsScoreAdapter(mActivity,
						resultDetails, mGameContest.mode);
				mListView_Score.setAdapter(adapter);
			}

			// set the match start time
			if (mMatch.scheduledStartDate != null) {
				// Start time shown as year-month-day hour:minute, or blank when the match has
				// none.
				mTextView_StartTime.setText(DateFormat.format("yyyy-MM-dd kk:mm",
						mMatch.scheduledStartDate));
			} else {
				mTextView_StartTime.setText("");
			}

			if (mr != null) {
				mImageView_LeftRoundScore
						.setImageResource(ROUND_IMAGE_ARRAY[swapped ? mr.opponent2FinalScore : mr.opponent1FinalScore]);
				mImageView_RightRoundScore
						.setImageResource(ROUND_IMAGE_ARRAY[swapped ? mr.opponent1FinalScore : mr.opponent2FinalScore]);
			}
			// Score images get the large padding by default; a side that gave up gets the no-show
			// image with the small padding.
			final int PADDING_SMALL = (int) res
					.getDimension(R.dimen.points_normal_padding);
			final int PADDING_LARGE = (int) res
					.getDimension(R.dimen.points_large_padding);

			// 如果没有弃权 添加默认的边界容量
			mImageView_LeftRoundScore.setPadding(0, 0, PADDING_LARGE, 0);
			mImageView_RightRoundScore.setPadding(PADDING_LARGE, 0, 0, 0);

			// 如果有弃权
			if (giveups != null && !giveups.isEmpty()) {
				final int giveupLength =giveups.size();
				for (int i = 0; i < giveupLength; i++) {
					final int giveups_item = giveups.get(i);
					if (giveups_item == 1) {
						// 弃权方显示弃权图片
						mImageView_LeftRoundScore
								.setImageResource(R.drawable.green_no_wo);
						mImageView_LeftRoundScore.setPadding(0, 0, PADDING_SMALL, 0);
					} else if (giveups_item == 2) {
						mImageView_RightRoundScore
								.setImageResource(R.drawable.green_no_wo);
						mImageView_RightRoundScore.setPadding(PADDING_SMALL, 0, 0,
								0);
					}
				}
			}
		} else if (mMatch.scheduledStartDate != null) {// 还没开打，获取开始比赛时间
			mTextView_StartTimeWait.setText(DateFormat.format(
					"yyyy-MM-dd kk:mm", mMatch.scheduledStartDate));
		}

		// The venue goes into the wait panel whether or not the match is waiting.
		mTextView_StageNumberWait.setText(mMatch.venue);
		
		//只有场次分左右双方球员ID和对手，且不含弃权的才显示查看详情按钮；团队赛和双打比赛都不显示。
		if(leftOpp!=null&&rightOpp!=null&&mMatch.result!=null&&(giveups==null||giveups.size()<=0)&&(!mGameContest.mode.equals("team"))&&(!mGameContest.mode.equals("double"))){
			mTextView_LoadData.setVisibility(View.VISIBLE);
		}else{
			mTextView_LoadData.setVisibility(View.GONE);
		}
	}

	/**
	 * Edits and returns the same MatchResult it receives, not a copy.
	 */
	private MatchResult moveOpponent(MatchResult srcResult) {
		MatchResult newResult = srcResult;

		newResult.opponent1FinalScore = srcResult.opponent2FinalScore;
		newResult.opponent2FinalScore = srcResult.opponent1FinalScore;
		return newResult;
	}

	@Override
	protected void onDestroy() {
		// No resources of its own to release here.
		super.onDestroy();
	}

}
