/*
 * Shows one guessing-game record handed in through the launch Intent: a type code, a point
 * balance, a time string and JSON-encoded game items. onCreate decodes the items with Gson and
 * picks one wrapper to show the ended, in-progress, success or failure panel. Every wrapper looks
 * up views in the same guess_main layout and toggles the same section containers, so the last show
 * call decides what is visible. TitleBarWrapper switches among currency, login and receive areas
 * and refreshes the balance through the shared Load. PlayersWrapper is built last and asks the
 * activity for players and time through abstract methods to fill a one-page ViewPager.
 */
package com.eldarix.happypingpang.android.guess2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.android.guess2.dto.DTOMyGameItem;
import com.eldarix.happypingpang.android.guess2.dto.DTOPastGameItem;
import com.eldarix.happypingpang.android.guess2.dto.DTOPlayers;
import com.eldarix.happypingpang.android.guess2.dto.ResultHappyCoins;
import com.eldarix.happypingpang.android.guess2.net.GetHappyCoinsRequest;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.image.HexagonImage;
import com.eldarix.happypingpang.android.wxapi.FailedShareImage;
import com.eldarix.happypingpang.android.wxapi.ScuessShareImage;
import com.eldarix.happypingpang.android.wxapi.ShareImagePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GuessMainActivity extends Activity {

	/**
	 * Static image loader assigned in onCreate before PlayersWrapper is built; the avatar calls in
	 * generateSinglesView and generateDoublesView read it through this field.
	 */
	private static ImageLoader cacheManager;
	/**
	 * Package-visible static so the coin-request callback inside TitleBarWrapper can reach the
	 * current wrapper; each onCreate overwrites it with a new instance.
	 */
	static TitleBarWrapper titlebarWrapper;
	private static PlayersWrapper playersWrapper;
	private static EndWrapper endWrapper;
	private static ProgressWrapper progressWrapper;
	private static ResultWrapper resultWrapper;

	/**
	 * Filled from whichever game item decodes last; when both extras are present, the past game's
	 * players replace those of the user's game.
	 */
	private List<DTOPlayers> players;
	private DTOPastGameItem pastGameItem;
	private DTOMyGameItem myGameItem;

	private Load mLoad;
	
	private String point;

	private static DisplayImageOptions options;

	static {
		// Shared by every avatar load; images are kept in the memory cache and the disc cache.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guess_main);
		// One Load is shared by all wrappers; it shows a progress dialog the user cannot cancel
		// and shows no toast.
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		cacheManager = ImageLoader.getInstance();

		// The wrapper constructors call findViewById at once, so setContentView must run before
		// any of them.
		resultWrapper = new ResultWrapper(this, mLoad);
		titlebarWrapper = new TitleBarWrapper(this, mLoad);
		endWrapper = new EndWrapper(this, mLoad);
		progressWrapper = new ProgressWrapper(this, mLoad);
		
		Intent intent = getIntent();
		// A missing type gives -1, which falls to the default branch and leaves the layout's
		// initial section visibility untouched.
		int type = intent.getIntExtra("key_type", -1);
		point = intent.getExtras().getString("key_point");
		// updateCurrency always shows the currency area, overriding the login or receive choice
		// TitleBarWrapper made in its constructor; a null point leaves the existing text.
		titlebarWrapper.updateCurrency(point);
		
		// A missing or empty JSON extra skips decoding, so myGameItem stays null and the branches
		// that need it do nothing.
		String mygame = intent.getExtras().getString("key_mygame");
		if (mygame != null && !mygame.isEmpty()) {
			myGameItem = new Gson().fromJson(mygame,
					new TypeToken<DTOMyGameItem>() {
					}.getType());
			if (myGameItem != null) {
				players = myGameItem.getPlayers();
			}
		}
		
		// Runs after the user's game is decoded, so a non-null past game replaces players with its
		// own list.
		String pastgame = intent.getExtras().getString("key_pastgame");
		if (pastgame != null && !pastgame.isEmpty()) {
			pastGameItem = new Gson().fromJson(pastgame,
					new TypeToken<DTOPastGameItem>() {
					}.getType());
			if (pastGameItem != null) {
				players = pastGameItem.getPlayers();
			}
		}

		// Type codes: 1 ended (uses pastGameItem, which EndWrapper.show tolerates as null), 2 in
		// progress, 3 success, 4 failure; types 2 to 4 need a decoded myGameItem.
		switch (type) {
		case 1:
			// 已结束
			endWrapper.show(pastGameItem);

			break;
		case 2:
			// 进行中
			if (myGameItem != null) {
				progressWrapper.show(myGameItem);
			}
			break;
		case 3:
			// 成功
			if (myGameItem != null) {
				resultWrapper.showSuccess(myGameItem);
			}
			break;
		case 4:
			// 失败
			if (myGameItem != null) {
				resultWrapper.showFaild(myGameItem);
			}
			break;
		default:
			break;
		}
		

		// The anonymous subclass reads the activity's players field when asked, and the superclass
		// constructor asks immediately through loadData, so players must be set before this line
		// runs.
		playersWrapper = new PlayersWrapper(this, mLoad) {
			
			@Override
			protected List<DTOPlayers> getPlayers() {
				return players;
			}
			
			@Override
			protected String getTime() {
				// Read from the Intent on every call; loadData calls it twice, once to test for
				// null and once to set the text.
				Intent intent = GuessMainActivity.this.getIntent();
				return intent.getExtras().getString("key_time");
			}
		};

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with code 100 for request code 1024 switches the title bar to its receive area.
		if (resultCode == 100
				&& requestCode == 1024) {
			titlebarWrapper.switch2ReceiveCurrency();
		}
	}

	/**
	 * Shows the outcome of a finished guess and keeps the item so that the share buttons can draw
	 * it into an image.
	 */
	static class ResultWrapper {

		private Button showOffBtn;
		private Button comfortBtn;
		private TextView score;
		private TextView odds;
		private TextView bet;
		private TextView guessScore;
		private TextView win;
		private TextView pay;
		private TextView state;
		private TextView bottomBet;
		private TextView bottomOdds;
		private TextView bottomCoin;

		private LinearLayout betLinear;
		private LinearLayout fillLinear;
		private LinearLayout endLinear;
		private LinearLayout progessLinear;
		private LinearLayout resultLinear;
		private LinearLayout todayLinear;
		private LinearLayout winLinear;
		private LinearLayout failLinear;
		private LinearLayout bottomLinear;

		private Load mLoad;

		/**
		 * Null until showSuccess or showFaild runs; both share listeners pass it to drawBitmap.
		 */
		DTOMyGameItem item;
		Activity parentActivity;

		public ResultWrapper(Activity context, Load load) {
			parentActivity = context;
			mLoad = load;
			initViews();
			initListeners();
			loadData();
		}

		/**
		 * These ids are the same section containers the other wrappers toggle, so all wrappers act
		 * on the same views.
		 */
		private void initViews() {
			state = (TextView) parentActivity
					.findViewById(R.id.guess_main_state_text);
			betLinear = (LinearLayout) parentActivity
					.findViewById(R.id.guess_main_betting_linear);
			fillLinear = (LinearLayout) parentActivity
					.findViewById(R.id.guess_main_fill_linear);
			endLinear = (LinearLayout) parentActivity
					.findViewById(R.id.guess_main_ended_linear);
			progessLinear = (LinearLayout) parentActivity
					.findViewById(R.id.guess_main_progess_linear);
			resultLinear = (LinearLayout) parentActivity
					.findViewById(R.id.guess_main_guess_result_linear);
			todayLinear = (LinearLayout) parentActivity
					.findViewById(R.id.guess_main_today_linear);

			score = (TextView) parentActivity
					.findViewById(R.id.guess_main_result_score);
			guessScore = (TextView) parentActivity
					.findViewById(R.id.guess_main_result_guess_score);
			bet = (TextView) parentActivity
					.findViewById(R.id.guess_main_result_bet);
			odds = (TextView) parentActivity
					.findViewById(R.id.guess_main_result_odds);

			winLinear = (LinearLayout) parentActivity
					.findViewById(R.id.guess_main_result_win_linear);
			failLinear = (LinearLayout) parentActivity
					.findViewById(R.id.guess_main_result_fail_linear);

			win = (TextView) parentActivity
					.findViewById(R.id.guess_main_result_win);
			pay = (TextView) parentActivity
					.findViewById(R.id.guess_main_result_pay);

			bottomBet = (TextView) parentActivity
					.findViewById(R.id.guess_main_result_bottom_bet);
			bottomCoin = (TextView) parentActivity
					.findViewById(R.id.guess_main_result_bottom_coin);
			bottomOdds = (TextView) parentActivity
					.findViewById(R.id.guess_main_result_bottom_odds);

			bottomLinear = (LinearLayout) parentActivity
					.findViewById(R.id.guess_main_result_bottom_linear);
			showOffBtn = (Button) parentActivity.findViewById(R.id.guess_main_result_show_off_btn);
			comfortBtn = (Button) parentActivity.findViewById(R.id.guess_main_result_comfort_btn);
		}

		private void loadData() {

		}

		private void initListeners() {

			// Draws the success image from the stored item, shows it in a popup anchored at the
			// test_bg view, then reports "2" through Utils.addUp2Server; the comfort button does
			// the same with the failure image and "3".
			showOffBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ScuessShareImage image = new ScuessShareImage(parentActivity);
					image.drawBitmap(item);
					ShareImagePopupWindow win = new ShareImagePopupWindow(
							parentActivity);
					win.show(parentActivity.findViewById(R.id.test_bg),
							image.getBitmap());
					Utils.addUp2Server(parentActivity, "2");
				}
			});
			comfortBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FailedShareImage image = new FailedShareImage(parentActivity);
					image.drawBitmap(item);
					ShareImagePopupWindow win = new ShareImagePopupWindow(
							parentActivity);
					win.show(parentActivity.findViewById(R.id.test_bg),
							image.getBitmap());
					Utils.addUp2Server(parentActivity, "3");
				}
			});
		}

		/**
		 * Hides every other section, then shows the result section with the win row, the win
		 * amount, the show-off button and a bottom bar that repeats bet, odds and coin.
		 */
		public void showSuccess(DTOMyGameItem item) {
			this.item = item;
			todayLinear.setVisibility(View.GONE);
			betLinear.setVisibility(View.GONE);
			fillLinear.setVisibility(View.GONE);
			endLinear.setVisibility(View.GONE);
			progessLinear.setVisibility(View.GONE);
			resultLinear.setVisibility(View.VISIBLE);

			win.setVisibility(View.VISIBLE);
			pay.setVisibility(View.GONE);

			showOffBtn.setVisibility(View.VISIBLE);
			comfortBtn.setVisibility(View.GONE);

			winLinear.setVisibility(View.VISIBLE);
			failLinear.setVisibility(View.GONE);
			
			state.setText("竞猜成功");
			score.setText(item.getTrue_score());
			guessScore.setText(item.getBet_score());
			bet.setText(item.getBet());
			odds.setText(item.getOdds());
			win.setText(item.getCoin());

			bottomLinear.setVisibility(View.VISIBLE);
			bottomBet.setText(item.getBet());
			bottomOdds.setText(item.getOdds());
			bottomCoin.setText(item.getCoin());
		}

		/**
		 * Mirrors showSuccess but shows the fail row, the pay amount and the comfort button
		 * instead.
		 */
		public void showFaild(DTOMyGameItem item) {
			this.item = item;
			todayLinear.setVisibility(View.GONE);
			betLinear.setVisibility(View.GONE);
			fillLinear.setVisibility(View.GONE);
			endLinear.setVisibility(View.GONE);
			progessLinear.setVisibility(View.GONE);
			resultLinear.setVisibility(View.VISIBLE);

			showOffBtn.setVisibility(View.GONE);
			comfortBtn.setVisibility(View.VISIBLE);

			winLinear.setVisibility(View.GONE);
			failLinear.setVisibility(View.VISIBLE);

			// INVISIBLE keeps the bottom bar's space in the layout, while GONE would let the views
			// below move up.
			bottomLinear.setVisibility(View.INVISIBLE);

			win.setVisibility(View.GONE);
			pay.setVisibility(View.VISIBLE);

			state.setText("竞猜失败");
			score.setText(item.getTrue_score());
			guessScore.setText(item.getBet_score());
			bet.setText(item.getBet());
			odds.setText(item.getOdds());
			// The coin string must parse as an integer; its absolute value is shown, so "-50" is
			// displayed as "50".
			pay.setText(Math.abs(Integer.parseInt(item.getCoin())) + "");
		}
	}

	/**
	 * Shows a guess whose match is still in progress, with the user's guessed score, bet and odds,
	 * plus a button to start another guess.
	 */
	static class ProgressWrapper {
		private TextView score;
		private TextView odds;
		private TextView bet;
		private TextView state;

		private LinearLayout betLinear;
		private LinearLayout fillLinear;
		private LinearLayout endLinear;
		private LinearLayout progessLinear;
		private LinearLayout resultLinear;
		private LinearLayout todayLinear;

		private Button guessButton;
		private Load mLoad;
		Activity context;

		public ProgressWrapper(Activity context, Load load) {
			mLoad = load;
			this.context = context;
			initViews();
			initListeners();
			loadData();
		}

		private void initViews() {
			state = (TextView) context.findViewById(R.id.guess_main_state_text);
			betLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_betting_linear);
			fillLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_fill_linear);
			endLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_ended_linear);
			progessLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_progess_linear);
			resultLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_guess_result_linear);
			todayLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_today_linear);
			score = (TextView) context
					.findViewById(R.id.guess_main_progress_score);
			bet = (TextView) context.findViewById(R.id.guess_main_progress_bet);
			odds = (TextView) context.findViewById(R.id.guess_main_progress_odds);
			guessButton = (Button) context
					.findViewById(R.id.guess_main_progress_guess_btn);
		}

		private void loadData() {

		}

		private void initListeners() {
			guessButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens HppActivity without extras and leaves this activity on the back stack.
					Intent intent = new Intent(context, HppActivity.class);
					context.startActivity(intent);
				}
			});
		}

		/**
		 * The score view gets the guessed score (getBet_score), not a real result, because the
		 * match has not ended.
		 */
		public void show(DTOMyGameItem item) {
			todayLinear.setVisibility(View.GONE);
			betLinear.setVisibility(View.GONE);
			fillLinear.setVisibility(View.GONE);
			endLinear.setVisibility(View.GONE);
			progessLinear.setVisibility(View.VISIBLE);
			resultLinear.setVisibility(View.GONE);
			state.setText("进行中");
			score.setText(item.getBet_score());
			bet.setText(item.getBet());
			odds.setText(item.getOdds());
		}
	}

	/**
	 * Shows a finished match with no guess result: the player names of both sides and the final
	 * score.
	 */
	static class EndWrapper {

		private TextView state;
		private TextView player1;
		private TextView player2;
		private TextView score;

		private LinearLayout betLinear;
		private LinearLayout fillLinear;
		private LinearLayout endLinear;
		private LinearLayout progessLinear;
		private LinearLayout resultLinear;
		private LinearLayout todayLinear;

		private Button guessButton;
		private Load mLoad;
		Activity context;

		public EndWrapper(Activity context, Load load) {
			mLoad = load;
			this.context = context;
			initViews();
			initListeners();
			loadData();
		}

		private void initViews() {
			state = (TextView) context.findViewById(R.id.guess_main_state_text);
			betLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_betting_linear);
			fillLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_fill_linear);
			endLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_ended_linear);
			progessLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_progess_linear);
			resultLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_guess_result_linear);
			todayLinear = (LinearLayout) context
					.findViewById(R.id.guess_main_today_linear);
			player1 = (TextView) context.findViewById(R.id.guess_main_end_player1);
			player2 = (TextView) context.findViewById(R.id.guess_main_end_player2);
			score = (TextView) context.findViewById(R.id.guess_main_end_score);
			guessButton = (Button) context
					.findViewById(R.id.guess_main_end_guess_btn);
		}

		private void loadData() {

		}
		
		/**
		 * The ended section is shown even for a null item; only the texts depend on it.
		 */
		public void show(DTOPastGameItem pastGameItem) {
			todayLinear.setVisibility(View.GONE);
			betLinear.setVisibility(View.GONE);
			fillLinear.setVisibility(View.GONE);
			endLinear.setVisibility(View.VISIBLE);
			progessLinear.setVisibility(View.GONE);
			resultLinear.setVisibility(View.GONE);
			if (pastGameItem != null) {
				List<DTOPlayers> players = pastGameItem.getPlayers();
				if (players != null) {
					// More than three players are read as doubles: names 0 and 1 fill player1 and
					// names 2 and 3 fill player2, joined by "、". Two or three players fill one
					// name per side from the first two, and zero or one leave both texts
					// unchanged.
					if (players.size() > 3) {
						player1.setText(players.get(0).getName() + "、"
								+ players.get(1).getName());
						player2.setText(players.get(2).getName() + "、"
								+ players.get(3).getName());
					} else if (players.size() > 1) {
						// Appending "" turns a null name into the text "null" instead of passing
						// null to setText.
						player1.setText(players.get(0).getName() + "");
						player2.setText(players.get(1).getName() + "");
					}
				}
				score.setText(pastGameItem.getScore());
				state.setText("本场已结束");
			}
		}

		private void initListeners() {
			guessButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HppActivity.class);
					context.startActivity(intent);
				}
			});
		}

	}

	/**
	 * Keeps the title bar's three areas (currency, login, receive) so that one of them is visible
	 * after each switch.
	 */
	static class TitleBarWrapper {
		private ImageView titleBackBtn;
		private TextView currency;

		private LinearLayout currencyLinear;
		private LinearLayout loginLinear;
		private LinearLayout recevieLinear;

		Activity parentAcitivity;
		Load mLoad;

		public TitleBarWrapper(Activity context, Load load) {
			parentAcitivity = context;
			mLoad = load;
			initViews();
			initListeners();
			loadData();
		}

		private void initViews() {
			titleBackBtn = (ImageView) parentAcitivity
					.findViewById(R.id.guess_main_titlebar_back);
			titleBackBtn.setImageResource(R.drawable.btn_title_back);
			currency = (TextView) parentAcitivity
					.findViewById(R.id.guess_main_titlebar_currency);
			currencyLinear = (LinearLayout) parentAcitivity
					.findViewById(R.id.guess_main_title_currrency_linear);
			loginLinear = (LinearLayout) parentAcitivity
					.findViewById(R.id.guess_main_title_login_linear);
			recevieLinear = (LinearLayout) parentAcitivity
					.findViewById(R.id.guess_main_title_recevie_linear);
			// A user who is not logged in sees the login area; a logged-in user gets the receive
			// area.
			if (!LoginHelper.ifLogined()) {
				currencyLinear.setVisibility(View.GONE);
				loginLinear.setVisibility(View.VISIBLE);
				recevieLinear.setVisibility(View.GONE);
			} else {
				switch2ReceiveCurrency();
			}
		}
		
		/**
		 * Also called from onActivityResult when code 100 comes back for request 1024.
		 */
		public void switch2ReceiveCurrency() {
			currencyLinear.setVisibility(View.GONE);
			loginLinear.setVisibility(View.GONE);
			recevieLinear.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Shows the balance area; the text changes only for a non-null value, so a null keeps the
		 * previous balance.
		 */
		public void updateCurrency(String current) {
			currencyLinear.setVisibility(View.VISIBLE);
			loginLinear.setVisibility(View.GONE);
			recevieLinear.setVisibility(View.GONE);
			if (current != null) {
				currency.setText(current);
			}
		}

		private void loadData() {

		}

		private void initListeners() {
			titleBackBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					parentAcitivity.finish();
				}
			});
			// A click on the login area hands over to LoginHelper.checkLoginDialog.
			loginLinear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LoginHelper.checkLoginDialog(parentAcitivity);
				}
			});
			recevieLinear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds a coin request of type "2" for the current user id, which is turned
					// into a string by appending ""; Load runs it with the dialog set up in
					// onCreate.
					GetHappyCoinsRequest request = new GetHappyCoinsRequest();
					request.type = "2";
					request.userId = SportsApp.mAppInstance.getUserId() + "";
					mLoad.load(request, new ICallback() {
						@Override
						public void callback(boolean ifSuccess, String result) {
							// The response is parsed twice: first as DTOBase to check isOk, then
							// as ResultHappyCoins to read the new point balance; a response that
							// is not ok leaves the title bar unchanged.
							DTOBase base = new Gson().fromJson(result,
									new TypeToken<DTOBase>() {
									}.getType());
							if (base.isOk()) {
								ResultHappyCoins current = new Gson().fromJson(
										result,
										new TypeToken<ResultHappyCoins>() {
										}.getType());
								String coins = current.getData().getPoint();
								// Goes through the static field, so the update reaches the wrapper
								// made by the latest onCreate.
								titlebarWrapper.updateCurrency(coins);
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * Subclasses supply players and time. The constructor calls loadData, which calls both
	 * abstract methods before any subclass field initialisers run, so an implementation may only
	 * rely on state outside itself, as the activity's anonymous subclass does.
	 */
	private static abstract class PlayersWrapper {
		private ImageView leftArrow;
		private ImageView rightArrow;

		private TextView time;

		/**
		 * The adapter holds this same list, so adding a page here and calling notifyDataSetChanged
		 * updates the pager.
		 */
		private List<View> list = new ArrayList<View>();

		private ViewPager mPager;
		private PlayersAdapter mAdapter;

		private Activity context;
		private Load load;

		public PlayersWrapper(Activity context, Load load) {
			this.context = context;
			this.load = load;
			initViews();
			initListeners();
			loadData();
		}

		private void initViews() {
			time = (TextView) context.findViewById(R.id.guess_main_game_time);

			mPager = (ViewPager) context
					.findViewById(R.id.guess_main_players_pager);
			mAdapter = new PlayersAdapter(list);
			mPager.setAdapter(mAdapter);

			leftArrow = (ImageView) context
					.findViewById(R.id.guess_main_players_left_arrow);
			// Both arrows start hidden, and nothing in this wrapper makes them visible again.
			leftArrow.setVisibility(View.GONE);
			
			rightArrow = (ImageView) context
					.findViewById(R.id.guess_main_players_right_arrow);
			rightArrow.setVisibility(View.GONE);
		}

		/**
		 * Adds at most one page. Four or more players give the doubles layout; fewer give the
		 * singles layout, which fills names only with two or more players (three show only the
		 * first two). A null list adds no page.
		 */
		private void loadData() {
			List<DTOPlayers> players = getPlayers();
			if (players != null) {
				if (players.size() > 3) {
					list.add(generateDoublesView(context, players));
				} else {
					list.add(generateSinglesView(context, players));
				}
				mAdapter.notifyDataSetChanged();
			}
			if (getTime() != null) {
				time.setText(getTime());
			}
		}

		// 通过PagerAdapter来实现滑动；
		class PlayersAdapter extends PagerAdapter {
			/**
			 * The same list object that PlayersWrapper fills, not a copy.
			 */
			private List<View> mList;

			public PlayersAdapter(List<View> list) {
				mList = list;
			}

			/**
			 * Adds the page view itself and returns it as the page key, so the identity test in
			 * isViewFromObject matches each key to its view.
			 */
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mList.get(position));
				return mList.get(position);
			}

			/**
			 * Removes the view found at the position rather than the key object; the two are the
			 * same because instantiateItem returned the view.
			 */
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mList.get(position));
			}

			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
		}

		private void initListeners() {

		}

		/**
		 * Inflates the singles page with the left player framed in blue and the right player in
		 * red; names and avatars are set only when at least two players are given.
		 */
		private View generateSinglesView(Context context,
				List<DTOPlayers> players) {
			View view = View.inflate(context, R.layout.guess_players_singles,
					null);

			HexagonImage personLeftImg = (HexagonImage) view
					.findViewById(R.id.guess_players_left_person_img);
			ImageView countryLeftImg = (ImageView) view
					.findViewById(R.id.guess_players_left_country_img);
			HexagonImage personRightImg = (HexagonImage) view
					.findViewById(R.id.guess_players_right_person_img);
			ImageView countryRightImg = (ImageView) view
					.findViewById(R.id.guess_players_right_country_img);
			TextView personLeftName = (TextView) view
					.findViewById(R.id.guess_players_left_name);
			TextView personRightName = (TextView) view
					.findViewById(R.id.guess_player_right_name);

			personLeftImg.setSideColor(context.getResources().getColor(
					R.color.guess_main_player_blue_color));
			personRightImg.setSideColor(context.getResources().getColor(
					R.color.guess_main_player_red_color));

			if (players != null && players.size() > 1) {
				personLeftName.setText(players.get(0).getName());
				personRightName.setText(players.get(1).getName());
				cacheManager.displayImage(players.get(0).getAvatar(),
						personLeftImg, options);
				cacheManager.displayImage(players.get(1).getAvatar(),
						personRightImg, options);
			}

			return view;
		}

		/**
		 * Inflates the doubles page: players 0 and 1 take the blue-framed left slots and players 2
		 * and 3 the red-framed right slots; the texts and images are filled only when more than
		 * three players are given.
		 */
		private View generateDoublesView(Context context,
				List<DTOPlayers> players) {
			View view = View.inflate(context, R.layout.guess_players_doubles,
					null);

			HexagonImage person1LeftImg = (HexagonImage) view
					.findViewById(R.id.guess_players_doubles_left_one_person_img);
			person1LeftImg.setSideColor(context.getResources().getColor(
					R.color.guess_main_player_blue_color));
			ImageView country1LeftImg = (ImageView) view
					.findViewById(R.id.guess_players_doubles_left_one_country_img);
			TextView name1LeftName = (TextView) view
					.findViewById(R.id.guess_players_doubles_left_one_name);

			HexagonImage person2LeftImg = (HexagonImage) view
					.findViewById(R.id.guess_players_doubles_left_two_person_img);
			person2LeftImg.setSideColor(context.getResources().getColor(
					R.color.guess_main_player_blue_color));
			ImageView country2LeftImg = (ImageView) view
					.findViewById(R.id.guess_players_doubles_left_two_country_img);
			TextView name2LeftName = (TextView) view
					.findViewById(R.id.guess_players_doubles_left_two_name);

			HexagonImage person1RightImg = (HexagonImage) view
					.findViewById(R.id.guess_players_doubles_right_one_person_img);
			person1RightImg.setSideColor(context.getResources().getColor(
					R.color.guess_main_player_red_color));
			ImageView country1RightImg = (ImageView) view
					.findViewById(R.id.guess_players_doubles_right_one_country_img);
			TextView name1RightName = (TextView) view
					.findViewById(R.id.guess_players_doubles_right_one_name);

			HexagonImage person2RightImg = (HexagonImage) view
					.findViewById(R.id.guess_players_doubles_right_two_person_img);
			person2RightImg.setSideColor(context.getResources().getColor(
					R.color.guess_main_player_red_color));
			ImageView country2RightImg = (ImageView) view
					.findViewById(R.id.guess_players_doubles_right_two_country_img);
			TextView name2RightName = (TextView) view
					.findViewById(R.id.guess_players_doubles_right_two_name);

			FrameLayout left = (FrameLayout) view
					.findViewById(R.id.guess_players_doubles_left_area);
			FrameLayout right = (FrameLayout) view
					.findViewById(R.id.guess_players_doubles_right_area);

			if (players != null && players.size() > 3) {
				name1LeftName.setText(players.get(0).getName());
				name2LeftName.setText(players.get(1).getName());
				name1RightName.setText(players.get(2).getName());
				name2RightName.setText(players.get(3).getName());

				cacheManager.displayImage(players.get(0).getAvatar(),
						person1LeftImg, options);
				cacheManager.displayImage(players.get(1).getAvatar(),
						person2LeftImg, options);
				cacheManager.displayImage(players.get(2).getAvatar(),
						person1RightImg, options);
				cacheManager.displayImage(players.get(3).getAvatar(),
						person2RightImg, options);
			}

			return view;
		}

		/**
		 * May return null, in which case loadData adds no page.
		 */
		protected abstract List<DTOPlayers> getPlayers();
		/**
		 * May return null, in which case the time view keeps its layout text.
		 */
		protected abstract String getTime();

	}
}
