/*
 * Shows one match's summary and its per-side statistics. onCreate runs init, which finds the
 * views, wires the back button and reads the match from the intent extras; if no match arrives, it
 * shows a toast and finishes. Otherwise setData fills in the venue, start time, names, avatars,
 * credits, score images and winner marker. It then calls onLoad, which asks for the round
 * statistics through Load and shows them as a list. The team flag from the extras decides which
 * fields are used: team name and logo, or user name, avatar and credits.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.NameUtils;
import com.eldarix.happypingpang.oldandroid.adapter.MatchStatAdapter;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.MatchResult;
import com.eldarix.happypingpang.oldandroid.business.MatchStatItem;
import com.eldarix.happypingpang.oldandroid.business.RequestRoundDetail;
import com.eldarix.happypingpang.oldandroid.business.Team;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.Drawables;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Strings;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.UnscrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 赛况数据
 */
public class MatchDetailActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MatchDetailActivity";
	/**
	 * Indexed by a side's final score, so each score shown must be a valid index into this array.
	 */
	private static final int[] ROUND_IMAGE_ARRAY = Drawables.GREEN_SCORE_DRAWABLE;// 比分图片

	private Activity mActivity;// 上下文

	/** 头部 **/
	private TextView mTextView_Back, mTextView_Title;

	private ImageView mImageView_LeftRoundScore, mImageView_RightRoundScore;
	private ImageView mImageView_LeftPlayerHead, mImageView_RightPlayerHead;
	private ImageView mImageView_LeftPlayerWin, mImageView_RightPlayerWin;
	private TextView mTextView_StageNumber, mTextView_StartTime, mTextView_LeftPlayerName, mTextView_RightPlayerName,
			mTextView_LeftPlayerCredits, mTextView_RightPlayerCredits;

	/**
	 * Starts hidden and is only shown once setAdapter has statistic rows to show.
	 */
	private UnscrollListView mListView_DataStat;// 统计数据

	// Business
	private Load mLoad;
	private Match mMatch;
	/**
	 * Read from the extra "contest_if_team"; Bundle.getBoolean returns false when the key is
	 * absent, so a missing extra means a singles match.
	 */
	private boolean mContestIfTeam = false;// 标识是否为团队赛
	/**
	 * Avatars are cached both in memory and on disc, so reopening the screen does not fetch them
	 * again.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	private ImageLoader mImageCacheManager;// 图片cache管理器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_detail);
		mActivity = this;
		init();
	}

	/**
	 * The order matters: mMatch must be parsed before setData and onLoad read it, and
	 * mImageCacheManager must be set before setData, because setPlayerHead uses it.
	 */
	private void init() {
		findViews();
		setListeners();
		parse();
		// parse has already shown the error toast and called finish, so nothing else runs without
		// a match.
		if (mMatch == null) {
			return;
		}
		mImageCacheManager = ImageLoader.getInstance();
		setData();
		onLoad();
	}

	private void findViews() {
		// header
		mTextView_Back = (TextView) findViewById(R.id.bar_tv_back);
		// The text is cleared so the back button shows only its background drawable.
		mTextView_Back.setText("");
		mTextView_Back.setBackgroundResource(R.drawable.white_back);
		mTextView_Title = (TextView) findViewById(R.id.bar_tv_title);
		mTextView_Title.setText(R.string.title_data_stat);
		mTextView_Title.setSelected(true);

		// body
		mImageView_LeftPlayerHead = (ImageView) findViewById(R.id.iv_left_player_head);
		mImageView_LeftPlayerWin = (ImageView) findViewById(R.id.iv_left_player_win);
		mImageView_RightPlayerHead = (ImageView) findViewById(R.id.iv_right_player_head);
		mImageView_RightPlayerWin = (ImageView) findViewById(R.id.iv_right_player_win);
		mTextView_LeftPlayerName = (TextView) findViewById(R.id.tv_left_player_name);
		mTextView_LeftPlayerCredits = (TextView) findViewById(R.id.tv_left_player_credits);
		mTextView_RightPlayerName = (TextView) findViewById(R.id.tv_right_player_name);
		mTextView_RightPlayerCredits = (TextView) findViewById(R.id.tv_right_player_credits);
		mTextView_StartTime = (TextView) findViewById(R.id.tv_start_time);
		mTextView_StageNumber = (TextView) findViewById(R.id.tv_stage_number);
		mImageView_LeftRoundScore = (ImageView) findViewById(R.id.iv_left_round_score);
		mImageView_RightRoundScore = (ImageView) findViewById(R.id.iv_right_round_score);
		mListView_DataStat = (UnscrollListView) findViewById(R.id.lv_data);
		mListView_DataStat.setVisibility(View.GONE);
	}

	private void setListeners() {
		mTextView_Back.setOnClickListener(this);
	}

	private void parse() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// The match is rebuilt from the extras under the key "match111"; a null result means
			// the caller passed nothing usable.
			mMatch = Match.createFromBundle(bundle, "match111");
			// 是否为团队赛
			mContestIfTeam = bundle.getBoolean("contest_if_team");
		}

		// 信息传递有误
		if (mMatch == null) {
			Toast.makeText(mActivity, mActivity.getString(R.string.result_from_net_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Fills the header from mMatch. Each side is either an empty slot, showing the placeholder
	 * text, or a real opponent. A real opponent gets a name, an avatar and, outside team mode,
	 * credits.
	 */
	private void setData() {
		Resources resources = mActivity.getResources();

		mTextView_StageNumber.setText(mMatch.venue);

		// 开始时间
		String date = null;
		if (mMatch.scheduledStartDate != null) {
			// The kk pattern gives hours 1 to 24, so midnight shows as 24:00 rather than 00:00.
			// With no scheduled date, the view is set to null and shows nothing.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
			date = format.format(mMatch.scheduledStartDate);
		}
		mTextView_StartTime.setText(date);

		// A null opponent means the slot is not filled yet; opponent_one or opponent_two is shown
		// instead, and no avatar or credits are set.
		boolean leftIfTBD = (null == mMatch.opponent1);// 标识左侧是否轮空
		boolean rightIfTBD = (null == mMatch.opponent2);// 标识右侧是否轮空

		boolean leftIfGiveUp = false;// 标识左侧是否弃权
		boolean rightIfGiveUp = false;// 标识右侧是否弃权

		// Entries are side numbers: 1 marks the left side and 2 the right side; other values are
		// ignored and duplicates are harmless. For example, [2] flags only the right side.
		List<Integer> giveups = null != mMatch.result ? mMatch.result.giveups : null;
		if (null != giveups && giveups.size() > 0) {
			final int N = giveups.size();
			for (int i = 0; i < N; i++) {
				int giveUpId = giveups.get(i);
				if (1 == giveUpId) {// 左侧弃权
					leftIfGiveUp = true;
				} else if (2 == giveUpId) {// 右侧弃权
					rightIfGiveUp = true;
				}
			}
		}

		User self = null;
		// Only a logged-in user can be matched against the players, so their name can be replaced
		// by the "self" label.
		if (SportsApp.mAppInstance.isLogined()) {
			self = SportsApp.mAppInstance.mAccount.mUser;
		}

		// Team matches carry no personal credits, so both credit fields are blanked.
		if (mContestIfTeam) {// 团队赛
			// 清空用户积分
			mTextView_LeftPlayerCredits.setText("");
			mTextView_RightPlayerCredits.setText("");

			String teamName = null;

			if (leftIfTBD) {// 左侧轮空
				mTextView_LeftPlayerName.setText(mMatch.opponent_one);
			} else {
				Team team = mMatch.opponent1.team;
				teamName = team.name;
				// The forfeit suffix is added only when the name does not already contain it, so
				// it never appears twice.
				if (leftIfGiveUp && !teamName.contains("(弃权)")) {
					teamName += "(弃权)";
				}
				mTextView_LeftPlayerName.setText(teamName);
				setPlayerHead(team.logo, mImageView_LeftPlayerHead);
			}

			if (rightIfTBD) {// 右侧轮空
				mTextView_RightPlayerName.setText(mMatch.opponent_two);
			} else {
				Team team = mMatch.opponent2.team;
				teamName = team.name;
				if (rightIfGiveUp && !teamName.contains("(弃权)")) {
					teamName += "(弃权)";
				}

				mTextView_RightPlayerName.setText(teamName);
				setPlayerHead(team.logo, mImageView_RightPlayerHead);
			}
		} else {// 非团队赛
			int credits = 0;

			// 左侧
			if (leftIfTBD) {
				mTextView_LeftPlayerName.setText(mMatch.opponent_one);
			} else {
				User user = mMatch.opponent1.user;
				String left = NameUtils.getFullName(user);
				// Matching ids replace the full name with the "self" string; the forfeit suffix is
				// still added after that replacement.
				if (self != null && self.id == user.id) {// 是自己
					String playerGiveUpStr = resources.getString(R.string.self);
					left = playerGiveUpStr;
				}

				if (leftIfGiveUp && !left.contains("(弃权)")) {
					left += "(弃权)";
				}
				mTextView_LeftPlayerName.setText(left);
				setPlayerHead(user.profile.avatar, mImageView_LeftPlayerHead);

				// A user with no credit record shows 0.
				credits = (null == user.credit ? 0 : user.credit.amount);
				mTextView_LeftPlayerCredits.setText(resources.getString(R.string.credits, credits));
			}

			// 右侧
			if (rightIfTBD) {
				mTextView_RightPlayerName.setText(mMatch.opponent_two);
			} else {
				User user = mMatch.opponent2.user;
				String right = NameUtils.getFullName(user);
				if (self != null && self.id == user.id) {// 是自己
					String playerGiveUpStr = resources.getString(R.string.self);
					right = playerGiveUpStr;
				}

				if (rightIfGiveUp && !right.contains("(弃权)")) {
					right += "(弃权)";
				}
				mTextView_RightPlayerName.setText(right);
				setPlayerHead(user.profile.avatar, mImageView_RightPlayerHead);

				credits = (null == user.credit ? 0 : user.credit.amount);
				mTextView_RightPlayerCredits.setText(resources.getString(R.string.credits, credits));
			}
		}

		// 默认隐藏获胜标识
		mImageView_LeftPlayerWin.setVisibility(View.INVISIBLE);
		mImageView_RightPlayerWin.setVisibility(View.INVISIBLE);

		// 比分
		MatchResult result = mMatch.result;
		if (null != result) {// 有比赛结果
			// A side that gave up shows the no-score drawable instead of a number. Otherwise the
			// final score indexes the image array; a score of 2 shows ROUND_IMAGE_ARRAY[2].
			if (leftIfGiveUp) {
				// 弃权,比分显示绿色减号
				mImageView_LeftRoundScore.setImageResource(R.drawable.green_no_wo);
			} else {
				mImageView_LeftRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent1FinalScore]);
			}

			if (rightIfGiveUp) {
				// 弃权,比分显示绿色减号
				mImageView_RightRoundScore.setImageResource(R.drawable.green_no_wo);
			} else {
				mImageView_RightRoundScore.setImageResource(ROUND_IMAGE_ARRAY[result.opponent2FinalScore]);
			}
		}

		// 获胜方
		if (null != result && mMatch.opponent1 != null && result.winnerOpponentId == mMatch.opponent1.id) {// 左胜
			mImageView_LeftPlayerWin.setVisibility(View.VISIBLE);
		} else if (null != result && mMatch.opponent2 != null && result.winnerOpponentId == mMatch.opponent2.id) {// 右胜
			mImageView_RightPlayerWin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only a URL that passes Utils.ifUrlValid is loaded; otherwise the image view keeps whatever
	 * the layout gave it.
	 */
	private void setPlayerHead(String avatar, ImageView playerHead) {
		if (Utils.ifUrlValid(avatar)) {
			mImageCacheManager.displayImage(avatar, playerHead, options);
		}
	}

	/**
	 * The Load helper is created once, with a blocking, non-cancelable progress dialog and its own
	 * toasts turned off, because the callback shows its own messages.
	 */
	private void onLoad() {
		if (null == mLoad) {
			mLoad = new Load(mActivity);
			mLoad.setProgressDialogVisiility(true);
			mLoad.setCancelable(false);
			mLoad.ifShowToast(false);
		}

		// Statistics need both opponent ids, so with an empty slot no request is sent and the list
		// stays hidden.
		if (mMatch.opponent1 == null || mMatch.opponent2 == null) {
			return;
		}

		RequestRoundDetail request = new RequestRoundDetail();
		request.mMatchId = mMatch.id;
		request.mOpponent1Id = mMatch.opponent1.id;
		request.mOpponent2Id = mMatch.opponent2.id;
		request.mStatisticType = 2;

		// The first result detail's id is attached only when the result has at least one detail.
		if (mMatch.result != null && mMatch.result.details != null && mMatch.result.details.size() > 0) {
			request.mResultDetailId = mMatch.result.details.get(0).id;
		}

		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean success, String message) {
				if (success) {
					LocalLog.i("TAG", "message");
					try {
						// The reply holds "listStat", an object keyed by each opponent's id as a
						// string. A reply without it throws inside the try, and that counts as a
						// failure.
						JSONObject json = new JSONObject(message);
						JSONObject listStat = json.optJSONObject("listStat");

						JSONObject jsonLeft = listStat.optJSONObject(String.valueOf(mMatch.opponent1.id));
						JSONObject jsonRight = listStat.optJSONObject(String.valueOf(mMatch.opponent2.id));

						MatchStatItem data = null;
						List<MatchStatItem> dataList = new ArrayList<MatchStatItem>();

						// A side counts as valid only when its object exists and is not empty. If
						// either side has data, server values are used; optInt returns 0 for a
						// missing key or a missing side.
						boolean leftValid = (null != jsonLeft && jsonLeft.length() > 0);
						boolean rightValid = (null != jsonRight && jsonRight.length() > 0);
						if (leftValid || rightValid) {// 服务器有数据填充
							// The two arrays are parallel: index i gives both the label and the
							// server key for one row. N comes from the label array, so the key
							// array must be at least as long.
							final int[] POINT_DATA_ARRAY = Strings.POINT_DATA_ARRAY;
							final int[] POINT_DATA_ARRAY_SERVER = Strings.POINT_DATA_ARRAY_SERVER;
							final int N = POINT_DATA_ARRAY.length;// 数据列表长度
							Resources resources = getResources();
							for (int i = 0; i < N; i++) {
								data = new MatchStatItem();
								data.data = resources.getString(POINT_DATA_ARRAY[i]);// 数据项名称
								data.matchId = mMatch.id;
								data.opponent1Id = mMatch.opponent1.id;
								data.opponent2Id = mMatch.opponent2.id;

								String key = resources.getString(POINT_DATA_ARRAY_SERVER[i]);
								data.opponent1Stat = (null == jsonLeft ? 0 : jsonLeft.optInt(key));
								data.opponent2Stat = (null == jsonRight ? 0 : jsonRight.optInt(key));
								
								dataList.add(data);
							}
						} else {// 服务器无数据,补全条目
							final int[] POINT_DATA_ARRAY = Strings.POINT_DATA_ARRAY;
							final int N = POINT_DATA_ARRAY.length;// 数据列表长度
							final Resources resources = getResources();
							for (int i = 0; i < N; i++) {
								data = new MatchStatItem();
								data.data = resources.getString(POINT_DATA_ARRAY[i]);// 数据项名称
								data.matchId = mMatch.id;
								data.opponent1Id = mMatch.opponent1.id;
								data.opponent2Id = mMatch.opponent2.id;
								data.opponent1Stat = 0;
								data.opponent2Stat = 0;
								
								dataList.add(data);
							}
						}
						
						// 设置适配器
						if (!dataList.isEmpty()) {
							setAdapter(dataList);
						}
					} catch (Exception e) {
						LocalLog.e(TAG, "exception", e);
						// Any parse error is turned into a failure so the toast below is shown.
						success = false;
					}
				}

				if (!success) {// 没有相关信息
					Toast.makeText(mActivity, R.string.message_no_related_info, Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	// 设置适配器，填充数据
	private void setAdapter(List<MatchStatItem> dataList) {
		MatchStatAdapter adapter = new MatchStatAdapter(mActivity, dataList);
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
		// Analytics sessions are paired: resume here and pause in onPause.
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
		// Only the back text view is registered, and it behaves like the system back key.
		if (v == mTextView_Back) {
			onBackPressed();
		}
	}

}
