/*
 * Shows one guessing match and lets the logged-in user bet points on a side. onCreate takes a
 * GuessDetail from the intent extra "guess", binds the views, then calls load to fetch fresh
 * detail from the server through Load. A successful response goes to parseData, which replaces
 * detail and calls init to fill every view from it. A bet button stores the chosen option id in
 * oppId and opens a wheel of point amounts; choosing one calls doBet, which sends a BetRequest and
 * reloads. A successful bet sets listNeedRefresh, so leaving the screen returns result code 100 to
 * the caller.
 */
package com.eldarix.happypingpang.android.guess;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.NaviHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.WheelViewHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.NaviOnClickListener;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.utils.ImageUtils;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewGuessDetailActivity extends Activity implements
		View.OnClickListener, WheelViewHelper.ISelectListener {
	private String TAG = "NewGuessDetailActivity";
	/**
	 * Starts as the copy passed in the intent and is replaced by each parsed server response;
	 * every view update and bet request reads it.
	 */
	private GuessDetail detail;
	private TextView title, time, des;
	private TextView left_player_name, tv_vs, all_bet, right_player_name;
	private TextView left_result_1, left_result_2, left_beted, left_bet_des;
	private TextView no_result_1, no_result_2, no_beted, no_bet_des;
	private TextView right_result_1, right_result_2, right_beted, right_bet_des;
	private ImageView left_player_icon, right_player_icon, left_resutl_sign,
			no_resutl_sign, right_resutl_sign;
	private View left_bet_result, no_bet_result, right_bet_result;
	private ImageLoader mImageCacheManager;
	private DisplayImageOptions options;
	private Button left_bet, right_bet, no_bet;
	private Load mLoad;
	private WheelViewHelper mWheelViewHelper;

	/**
	 * df parses the full timestamps from the detail; df1 formats the start time with the year, and
	 * df2 formats the end time without year or seconds.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat df2 = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Option id of the last bet button tapped; it must be set before doBet, which parses it as an
	 * int.
	 */
	private String oppId;
	/**
	 * Set only after the server accepts a bet; both back paths then return result code 100.
	 */
	private boolean listNeedRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a detail there is nothing to show or load, so the activity finishes before any
		// view is touched.
		this.detail = (GuessDetail) this.getIntent().getSerializableExtra(
				"guess");
		if (detail == null) {
			finish();
			return;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Images are cached both in memory and on disk; the background and both player icons share
		// these options.
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		setContentView(R.layout.guess_new);
		mImageCacheManager = ImageLoader.getInstance();

		// The background is skipped when it is empty or holds the literal text "null".
		if (!TextUtils.isEmpty(detail.background)
				&& !"null".equals(detail.background)) {
			ImageView bg = (ImageView) this.findViewById(R.id.background);
			mImageCacheManager.displayImage(detail.background, bg, options);
		}

		this.findViewById(R.id.tv_titlebar_back).setOnClickListener(this);

		mWheelViewHelper = new WheelViewHelper(this);
		mWheelViewHelper.setSelectListener(this);
		title = (TextView) this.findViewById(R.id.title);
		title.requestFocus();
		time = (TextView) this.findViewById(R.id.time);
		des = (TextView) this.findViewById(R.id.des);
		left_player_name = (TextView) this.findViewById(R.id.left_player_name);

		tv_vs = (TextView) this.findViewById(R.id.tv_vs);
		all_bet = (TextView) this.findViewById(R.id.all_bet);
		right_player_name = (TextView) this
				.findViewById(R.id.right_player_name);

		left_result_1 = (TextView) this.findViewById(R.id.left_result_1);
		left_result_2 = (TextView) this.findViewById(R.id.left_result_2);
		left_beted = (TextView) this.findViewById(R.id.left_beted);
		left_bet_des = (TextView) this.findViewById(R.id.left_bet_des);

		no_result_1 = (TextView) this.findViewById(R.id.no_result_1);
		no_result_2 = (TextView) this.findViewById(R.id.no_result_2);
		no_beted = (TextView) this.findViewById(R.id.no_beted);
		no_bet_des = (TextView) this.findViewById(R.id.no_bet_des);

		right_result_1 = (TextView) this.findViewById(R.id.right_result_1);
		right_result_2 = (TextView) this.findViewById(R.id.right_result_2);
		right_beted = (TextView) this.findViewById(R.id.right_beted);
		right_bet_des = (TextView) this.findViewById(R.id.right_bet_des);

		left_player_icon = (ImageView) this.findViewById(R.id.left_player_icon);
		right_player_icon = (ImageView) this
				.findViewById(R.id.right_player_icon);

		left_resutl_sign = (ImageView) this.findViewById(R.id.left_resutl_sign);
		no_resutl_sign = (ImageView) this.findViewById(R.id.no_resutl_sign);
		right_resutl_sign = (ImageView) this
				.findViewById(R.id.right_resutl_sign);

		left_bet = (Button) this.findViewById(R.id.left_bet);
		no_bet = (Button) this.findViewById(R.id.no_bet);
		right_bet = (Button) this.findViewById(R.id.right_bet);

		left_bet_result = this.findViewById(R.id.left_bet_result);
		no_bet_result = this.findViewById(R.id.no_bet_result);
		right_bet_result = this.findViewById(R.id.right_bet_result);

		// The progress dialog blocks the screen and can't be cancelled, and Load's own toasts are
		// off because the callbacks show their own messages.
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);

		// The detail is fetched only while the navi view is hidden; the listener retries the fetch
		// when it fires with the navi view gone.
		final NaviHelper naviHelper = new NaviHelper(this, TAG);
		naviHelper.addClickListener(new NaviOnClickListener() {

			@Override
			public void onClick() {
				if (!naviHelper.ifNaviViewShow()) {
					load(detail.id);
				}
			}
		});
		if (!naviHelper.ifNaviViewShow()) {
			load(detail.id);
		}
	}

	/**
	 * guessId goes through Integer.parseInt, so a non-numeric id throws. The user id lookup is
	 * wrapped so a missing account leaves userId at its default and the request still goes out.
	 */
	private void load(final String guessId) {
		GuessDetailRequest r = new GuessDetailRequest();
		r.guessId = Integer.parseInt(guessId);
		try {
			r.userId = SportsApp.mAppInstance.mAccount.mUser.id;
		} catch (Exception e) {
		}
		mLoad.load(r, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				// On failure the message comes from "ERRMSG", or from "message" if that is empty;
				// the activity closes only when one of them has text, and a reply that isn't JSON
				// is ignored, leaving the screen as it was.
				if (ifSuccess) {
					parseData(result);
				} else {
					try {
						String ERRMSG = new JSONObject(result)
								.optString("ERRMSG");
						// fall back to "message" when "ERRMSG" is missing
						if (TextUtils.isEmpty(ERRMSG)) {
							ERRMSG = new JSONObject(result).optString("message");
						}
						if (!TextUtils.isEmpty(ERRMSG)) {
							Toast.makeText(NewGuessDetailActivity.this, ERRMSG,
									Toast.LENGTH_LONG).show();
							finish();
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * If parsing throws, detail keeps its previous value (the intent copy or an earlier load) and
	 * init still redraws from it.
	 */
	private void parseData(String data) {
		try {
			JSONObject o = new JSONObject(data);
			this.detail = GuessDetail.parseGuessDetail(o);
		} catch (Exception e) {
			e.printStackTrace();
		}
		init();
	}

	/**
	 * Assumes options holds at least two entries, and a third whenever draw is set; index 0 feeds
	 * the left column, 1 the right, 2 the draw column.
	 */
	private void init() {
		// The time line reads the label, then the start in df1 form, then " - " and the end in df2
		// form; the end is added only if a start exists, and a parse error blanks the whole line.
		try {
			time.setText("竞猜时间 ： ");
			if (!TextUtils.isEmpty(detail.startGuess)) {
				Date start = df.parse(detail.startGuess);
				time.append(df1.format(start));
				if (!TextUtils.isEmpty(detail.endGuess)) {
					Date end = df.parse(detail.endGuess);
					time.append(" - " + df2.format(end));
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			time.setText("");
		}
		// Names and logos are filled only for guesses that are not double; MyImageLoader rounds
		// the loaded icons.
		if (!detail.isDouble) {
			left_player_name.setText(detail.options[0].label);
			if (Utils.ifUrlValid(detail.options[0].logo)) {
				mImageCacheManager.displayImage(detail.options[0].logo,
						left_player_icon, options, new MyImageLoader());
			}

			right_player_name.setText(detail.options[1].label);
			if (Utils.ifUrlValid(detail.options[1].logo)) {
				mImageCacheManager.displayImage(detail.options[1].logo,
						right_player_icon, options, new MyImageLoader());
			}
		}

		// Any non-zero betsCount shows as "多人下注", so the exact count is never displayed; the odds
		// yields1 follow in each case.
		if (detail.options[0].betsCount == 0) {
			left_bet_des.setText("0人下注 胜" + detail.options[0].yields1);
		} else {
			left_bet_des.setText("多人下注 胜" + detail.options[0].yields1);
		}
		if (detail.options[1].betsCount == 0) {
			right_bet_des.setText("0人下注 胜" + detail.options[1].yields1);
		} else {
			right_bet_des.setText("多人下注 胜" + detail.options[1].yields1);
		}
		// The draw column uses options[2] and appears only when draw is set.
		if (detail.draw) {
			no_bet_des.setVisibility(View.VISIBLE);
			if (detail.options[2].betsCount == 0) {
				no_bet_des.setText("0人下注 平" + detail.options[2].yields1);
			} else {
				no_bet_des.setText("多人下注 平" + detail.options[2].yields1);
			}
		} else {
			no_bet_des.setVisibility(View.GONE);
		}

		// The title joins gameStep, the start date without its last three characters, and the two
		// labels. For example, gameStep "Final", a date ending "12:30:45" and players A and B give
		// "Final : …12:30 :   A VS B". When gameStep is empty the title starts with " : ".
		String t = "";
		if (!TextUtils.isEmpty(detail.gameStep)
				&& !TextUtils.equals(detail.gameStep, "null")) {
			t = detail.gameStep;
		}
		if (!TextUtils.isEmpty(detail.scheduledStartDate)
				&& !TextUtils.equals(detail.scheduledStartDate, "null")) {
			t += " : "
					+ detail.scheduledStartDate.substring(0,
							detail.scheduledStartDate.length() - 3);
		}
		t += " : " + "  " + detail.options[0].label + " VS "
				+ detail.options[1].label;
		title.setText(t);

		// Before a result is recorded the centre shows "VS"; afterwards it shows both scores, with
		// "W-O" for a side that gave up, e.g. left 3 and right gave up gives "3 : W-O". When both
		// sides gave up the text shrinks to 22sp to fit.
		if (!detail.isRecoded) {
			tv_vs.setText("VS");
		} else {
			if (detail.options[0].isGiveUp) {
				tv_vs.setText("W-O");// 放弃
			} else {
				tv_vs.setText(detail.options[0].score + "");
			}
			tv_vs.append(" : ");
			if (detail.options[1].isGiveUp) {
				tv_vs.append("W-O");
			} else {
				tv_vs.append(detail.options[1].score + "");
			}
			if (detail.options[0].isGiveUp && detail.options[1].isGiveUp) {
				tv_vs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			}
		}

		// Listeners and visibility are set again on every reload. The draw button is only ever
		// shown here, never hidden, in the open case.
		left_bet.setOnClickListener(this);
		right_bet.setOnClickListener(this);
		no_bet.setOnClickListener(this);
		left_bet.setVisibility(View.VISIBLE);
		right_bet.setVisibility(View.VISIBLE);
		if (detail.draw) {
			no_bet.setVisibility(View.VISIBLE);
		}
		all_bet.setText("总投注  : " + detail.totalBets);

		// For an ended guess the bet buttons are removed, and each option shows a result panel. A
		// panel is INVISIBLE rather than GONE when the user placed no bet on it, so the columns
		// keep their places.
		if (detail.guessState == GuessDetail.END_GUESS) {
			// 已经结束的竞猜
			left_bet.setVisibility(View.GONE);
			right_bet.setVisibility(View.GONE);
			no_bet.setVisibility(View.GONE);
			right_bet_result.setVisibility(View.VISIBLE);
			left_bet_result.setVisibility(View.VISIBLE);

			if (detail.options[1].bets == 0) {
				// 我没下注
				right_bet_result.setVisibility(View.INVISIBLE);
			} else {
				TextView rightResult1 = (TextView) this
						.findViewById(R.id.right_result_1);
				TextView rightResult2 = (TextView) this
						.findViewById(R.id.right_result_2);

				// A win shows white text with a plus icon, and the second line shows detail.price,
				// or the user's own bets when that option gave up. A loss shows red text, a minus
				// icon and the bets lost.
				if (detail.options[1].win) {
					// 赢
					rightResult1.setText("我赢了");
					right_resutl_sign
							.setImageResource(R.drawable.balance_add_white_medium);
					rightResult1.setTextColor(getResources().getColor(
							R.color.white));
					if (detail.options[1].isGiveUp) {
						rightResult2.setText(detail.options[1].bets + "");
					} else {
						// 赔率
						rightResult2.setText(detail.price + "");
					}
					rightResult2.setTextColor(getResources().getColor(
							R.color.white));
					right_bet_result
							.setBackgroundResource(R.drawable.gambling_win_right);
				} else {
					// 输
					rightResult1.setText("我输了");
					ImageView leftResult_sign = (ImageView) this
							.findViewById(R.id.right_resutl_sign);
					leftResult_sign
							.setImageResource(R.drawable.balance_minus_red_medium);
					rightResult1.setTextColor(getResources().getColor(
							R.color.red));

					rightResult2.setText(detail.options[1].bets + "");
					rightResult2.setTextColor(getResources().getColor(
							R.color.red));
					right_bet_result
							.setBackgroundResource(R.drawable.gambling_lose_right);
				}
			}

			// The left column follows the same win and loss rules as the right one, using
			// options[0] and the left drawables.
			if (detail.options[0].bets == 0) {
				// 我没下注
				left_bet_result.setVisibility(View.INVISIBLE);
			} else {
				TextView leftResult1 = (TextView) this
						.findViewById(R.id.left_result_1);
				TextView leftResult2 = (TextView) this
						.findViewById(R.id.left_result_2);

				if (detail.options[0].win) {
					// 赢
					leftResult1.setText("我赢了");
					ImageView leftResult_sign = (ImageView) this
							.findViewById(R.id.left_resutl_sign);
					leftResult_sign
							.setImageResource(R.drawable.balance_add_white_medium);
					leftResult1.setTextColor(getResources().getColor(
							R.color.white));
					if (detail.options[0].isGiveUp) {
						leftResult2.setText(detail.options[0].bets + "");
					} else {
						leftResult2.setText(detail.price + "");
					}
					leftResult2.setTextColor(getResources().getColor(
							R.color.white));
					left_bet_result
							.setBackgroundResource(R.drawable.gambling_win_left);
				} else {
					// 输
					leftResult1.setText("我输了");
					ImageView leftResult_sign = (ImageView) this
							.findViewById(R.id.left_resutl_sign);
					leftResult_sign
							.setImageResource(R.drawable.balance_minus_red_medium);
					leftResult1.setTextColor(getResources().getColor(
							R.color.red));

					leftResult2.setText(detail.options[0].bets + "");
					leftResult2.setTextColor(getResources().getColor(
							R.color.red));
					left_bet_result
							.setBackgroundResource(R.drawable.gambling_lose_left);
				}
			}

			// The draw panel uses the same rules with "押平" texts and the centre drawables; without
			// a draw both the panel and its button are hidden but keep their space.
			if (detail.draw) {
				if (detail.options[2].bets == 0) {
					// 我没下注
					no_bet_result.setVisibility(View.INVISIBLE);
				} else {
					no_bet_result.setVisibility(View.VISIBLE);
					TextView rightResult1 = (TextView) this
							.findViewById(R.id.no_result_1);
					TextView rightResult2 = (TextView) this
							.findViewById(R.id.no_result_2);

					if (detail.options[2].win) {
						// 赢
						rightResult1.setText("押平赢了");
						ImageView leftResult_sign = (ImageView) this
								.findViewById(R.id.no_resutl_sign);
						leftResult_sign
								.setImageResource(R.drawable.balance_add_white_medium);
						rightResult1.setTextColor(getResources().getColor(
								R.color.white));
						if (detail.options[2].isGiveUp) {
							rightResult2.setText(detail.options[2].bets + "");
						} else {
							rightResult2.setText(detail.price + "");
						}
						rightResult2.setTextColor(getResources().getColor(
								R.color.white));
						no_bet_result
								.setBackgroundResource(R.drawable.gambling_win_center);
					} else {
						// 输
						rightResult1.setText("押平输了");
						ImageView leftResult_sign = (ImageView) this
								.findViewById(R.id.no_resutl_sign);
						leftResult_sign
								.setImageResource(R.drawable.balance_minus_red_medium);
						rightResult1.setTextColor(getResources().getColor(
								R.color.red));

						rightResult2.setText(detail.options[2].bets + "");
						rightResult2.setTextColor(getResources().getColor(
								R.color.red));
						no_bet_result
								.setBackgroundResource(R.drawable.gambling_lose_center);
					}
				}

			} else {
				no_bet_result.setVisibility(View.INVISIBLE);
				no_bet.setVisibility(View.INVISIBLE);
			}

		} else {
			// 未结束的竞猜
			left_bet_result.setVisibility(View.GONE);
			// For a guess that is still open, result panels are removed and the bet buttons shown
			// again, which undoes the ended-state layout if an earlier pass applied it.
			right_bet_result.setVisibility(View.GONE);

			no_bet_result.setVisibility(View.GONE);
			left_bet.setVisibility(View.VISIBLE);
			right_bet.setVisibility(View.VISIBLE);
			if (detail.draw) {
				no_bet.setVisibility(View.VISIBLE);
			}
		}

		// The amount the user has already bet on each option; the draw label is removed when the
		// guess has no draw.
		right_beted.setText("我已投注：" + detail.options[1].bets);
		left_beted.setText("我已投注：" + detail.options[0].bets);
		if (detail.draw) {
			no_beted.setText("我已投注：" + detail.options[2].bets);
		} else {
			no_beted.setVisibility(View.GONE);
		}
	}

	/**
	 * The stake multiplier is the wheel index plus one, at 10 points a step. For example, index 4
	 * gives times 5, which costs 50 points; with detail.points at 40 only a toast appears and no
	 * request is sent. Unlike load, the user id here is read without a guard.
	 */
	private void doBet() {
		BetRequest r = new BetRequest();
		r.guessId = Integer.parseInt(detail.id);
		r.guessOptionId = Integer.parseInt(oppId);
		r.times = 1 + mWheelViewHelper.getCurrentItemIndex();
		if (r.times * 10 > detail.points) {
			Toast.makeText(this, "很抱歉，您的快乐点数不够!", Toast.LENGTH_LONG).show();
		} else {
			r.userId = SportsApp.mAppInstance.mAccount.mUser.id;
			mLoad.load(r, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
					// The reply is parsed whatever ifSuccess says. A true "result" flags the list
					// for refresh and reloads; false shows the server message and reloads. A reply
					// that isn't JSON shows a generic failure toast and does not reload.
					try {
						JSONObject r = new JSONObject(result);
						boolean res = r.optBoolean("result");
						if (res) {
							listNeedRefresh = true;
							load(detail.id);
						} else {
							String message = r.optString("message");
							Toast.makeText(NewGuessDetailActivity.this,
									message, Toast.LENGTH_LONG).show();
							load(detail.id);
						}
					} catch (Exception e) {
						Toast.makeText(NewGuessDetailActivity.this,
								"很抱歉，押注失败", Toast.LENGTH_LONG).show();
					}
				}
			});

			// The analytics event is logged when the request is sent, before any reply arrives.
			MobclickAgent.onEvent(this, "Button_Guess_Bet");
		}
	}

	/**
	 * Betting is refused only in STOP_GUESS. The wheel lists 20 entries from "10点" to "200点", and
	 * entry i matches times i+1 in doBet.
	 */
	private void showDoBet() {
		if (detail.guessState != GuessDetail.STOP_GUESS) {
			List<String> bets = new ArrayList<String>();
			for (int i = 0; i < 20; i++) {
				bets.add((i + 1) * 10 + "点");
			}
			BetAdapter adapter = new BetAdapter(bets, 5);
			mWheelViewHelper.setAdapter(adapter);
			mWheelViewHelper.show("请选择投注点数");
		} else {
			Toast.makeText(this, "很抱歉，此竞猜已经停止下注", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both arguments are ignored; doBet reads the selected index straight from the wheel helper.
	 */
	@Override
	public void onSelect(int selectId, String item) {
		doBet();
	}

	/**
	 * Read-only wheel adapter over a fixed list; length is returned as the maximum item length.
	 */
	class BetAdapter implements WheelAdapter {

		private List<String> bets;
		int length;

		public BetAdapter(List<String> bets, int length) {
			this.bets = bets;
			this.length = length;
		}

		@Override
		public int getItemsCount() {
			return bets.size();
		}

		@Override
		public String getItem(int index) {
			return bets.get(index);
		}

		@Override
		public int getMaximumLength() {
			return length;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		title.requestFocus();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Result 100 is set only after a successful bet, matching the title-bar back button in
	 * onClick.
	 */
	@Override
	public void onBackPressed() {
		if (listNeedRefresh) {
			setResult(100);
		}
		finish();
	}

	/**
	 * Each bet button stores its option's id in oppId before the wheel opens; the draw button maps
	 * to options[2].
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_bet:
			oppId = detail.options[0].id;
			showDoBet();
			break;
		case R.id.right_bet:
			oppId = detail.options[1].id;
			showDoBet();
			break;
		case R.id.no_bet:
			oppId = detail.options[2].id;
			showDoBet();
			break;
		case R.id.tv_titlebar_back:
			if (listNeedRefresh) {
				setResult(100);
			}
			finish();
			break;
		case R.id.left_player_icon:
		case R.id.left_player_name:
			gotoUser(detail.options[0].user);
			break;
		case R.id.right_player_icon:
		case R.id.right_player_name:
			gotoUser(detail.options[1].user);
			break;
		}
	}

	/**
	 * Works only for guesses that are not team guesses. The user is put in the extras when nobody
	 * is logged in or the user isn't the logged-in one; otherwise UserInfoActivity starts with no
	 * extras.
	 */
	private void gotoUser(User user) {
		if (!detail.isTeam) {// 是单人的竞猜
			Intent intent = new Intent(this, UserInfoActivity.class);
			Bundle bundle = new Bundle();
			if (SportsApp.mAppInstance.isLogined()) {
				User self = SportsApp.mAppInstance.mAccount.mUser;
				if (self.id != user.id) {
					// 不是自己
					user.toBundle(bundle, "user");
					intent.putExtras(bundle);
				}
			} else {
				user.toBundle(bundle, "user");
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}

	}

	/**
	 * Replaces each loaded icon with a rounded-corner copy; the other callbacks do nothing.
	 */
	class MyImageLoader implements ImageLoadingListener {

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			ImageView image = (ImageView) view;
			image.setImageBitmap(ImageUtils.toRoundCorner(loadedImage));
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

	}
}
