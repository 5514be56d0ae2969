/*
 * Runs a screen for betting on match scores: a pager of player cards for recent games, and panels
 * to place a bet, view a placed bet, or see a finished result. onCreateView inflates one layout
 * and wraps parts of it in helper objects, and `PlayersWrapper` then loads the game list and calls
 * `OnResult` for the page shown, which picks the panel for that game. The helpers reach each other
 * through the static fields below; for example, a successful bet in `BetWrapper` switches to
 * `FillWrapper` and updates the title bar. Each `show` method sets the same group of panel
 * layouts, so whichever helper ran last decides which panel is visible.
 */
package com.eldarix.happypingpang.android.guess2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.android.guess2.dto.DTOCoinType;
import com.eldarix.happypingpang.android.guess2.dto.DTOPlayers;
import com.eldarix.happypingpang.android.guess2.dto.DTORecentGame;
import com.eldarix.happypingpang.android.guess2.dto.DTOScoreType;
import com.eldarix.happypingpang.android.guess2.dto.DTOUserBet;
import com.eldarix.happypingpang.android.guess2.dto.ResultAddChips;
import com.eldarix.happypingpang.android.guess2.dto.ResultHappyCoins;
import com.eldarix.happypingpang.android.guess2.dto.ResultRecentGame;
import com.eldarix.happypingpang.android.guess2.net.AddChipsRequest;
import com.eldarix.happypingpang.android.guess2.net.GetHappyCoinsRequest;
import com.eldarix.happypingpang.android.guess2.net.GetRecentGameRequest;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.eldarix.happypingpang.oldandroid.widget.image.HexagonImage;
import com.eldarix.happypingpang.android.wxapi.SharePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuessMainFragment extends TabFragment {

	/**
	 * Log tag used by `LocalLog` calls inside the nested static classes.
	 */
	final static String TAG = GuessMainFragment.class.getSimpleName();
	/**
	 * The helpers are static so the static nested classes can call each other; every onCreateView
	 * replaces them with new instances bound to the new view tree.
	 */
	static TitleBarWrapper titlebarWrapper;
	static BetWrapper betWrapper;
	static PlayersWrapper playersWrapper;
	static FillWrapper fillWrapper;
	private static EndWrapper endWrapper;
	private static ProgressWrapper progressWrapper;

	private TextView time, state;
	private Load mLoad;
	private View content;
	/**
	 * Shared image options that cache player avatars in memory and on disc; every page view built
	 * by `PlayersWrapper` uses them.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	/**
	 * Assigned in onCreate, which runs before onCreateView, so it is already set when
	 * `PlayersWrapper` first builds page views.
	 */
	private static ImageLoader cacheManager;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// One `Load` instance is shared by all helpers for their network calls: it uses POST,
		// shows a progress dialog that cannot be cancelled, and has its toast turned off.
		mLoad = new Load(getActivity());
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		mLoad.ifNoCheck(true);
		mLoad.setHttpMethod("POST");
		
		cacheManager = ImageLoader.getInstance();
		
	}
	
	/**
	 * Reloads the game list; does nothing if the view has not been created yet and the wrapper is
	 * still null.
	 */
	public void refresh() {
		if(playersWrapper != null)
		playersWrapper.loadData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rechecks login state on each resume, so logging in on another screen changes the title
		// bar when the user returns here.
		titlebarWrapper.loadData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		content = inflater.inflate(R.layout.guess_main, null);
		
		time = (TextView) content.findViewById(R.id.guess_main_game_time);
		state = (TextView) content.findViewById(R.id.guess_main_state_text);	
		
		// The helpers are built in this order and `PlayersWrapper` comes last: its constructor
		// starts loading, and the load callback and `OnResult` use `titlebarWrapper`,
		// `endWrapper`, `fillWrapper` and `betWrapper`, which must already be assigned.
		titlebarWrapper = new TitleBarWrapper((HppActivity)getActivity(), GuessMainFragment.this, content, mLoad);
		betWrapper = new BetWrapper(getActivity(), GuessMainFragment.this, content, mLoad);
		fillWrapper = new FillWrapper(getActivity(), GuessMainFragment.this, content, mLoad);
		endWrapper = new EndWrapper(getActivity(), content, mLoad);
		progressWrapper = new ProgressWrapper(getActivity(), content, mLoad);
		playersWrapper = new PlayersWrapper(getActivity(), content, mLoad) {

			@Override
			protected void OnResult(DTORecentGame dto) {
				time.setText(dto.getEnd_time());
				if(dto.getStatus() == 3)
					endWrapper.show(dto);
				else {
					state.setText("本场比分投注");
					
					if(dto.hasBet()) {
						fillWrapper.show(dto);
					}
					else {
						if(dto.getMatch_type() == DTORecentGame.TYPE_DOUBLES) {
							betWrapper.showDoubles(false, dto);
						}else if(dto.getMatch_type() == DTORecentGame.TYPE_SINGLERS) {
							betWrapper.showSingles(false, dto);
						}
					}
				}
			}
		};
		
		return content;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used by the "today list" buttons in `FillWrapper` and `BetWrapper`;
		// the returned game id moves the pager to that game after a fresh reload.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == 1) {
				String id = data.getExtras().getString("key_game_id");
				playersWrapper.switch2Pager(id);
			}
		}else if(resultCode == 100) {
			if(requestCode == 1024) {
				playersWrapper.loadData();
			}
		}
	}
	
	/**
	 * Owns the pager of game cards and the left and right arrows; a subclass supplies `OnResult`,
	 * which is called with the game on whichever page is shown.
	 */
	static abstract class PlayersWrapper {

		private ViewPager mPager;
		private PlayersAdapter mAdapter;
		private ImageView leftArrow, rightArrow;
		/**
		 * Page views, one per game, each tagged with its `DTORecentGame`; the adapter is given
		 * this same list instance.
		 */
		private List<View> list = new ArrayList<View>();
		private View parentView;
		/**
		 * Games from the last successful load, in page order: each game adds exactly one view, so
		 * game i is page i, which `switch2Pager` relies on.
		 */
		private List<DTORecentGame> recntList;
		private Context context;
		private Load mLoad;
		private OnDataLoadedListener listener;

		/**
		 * Starts loading as soon as it is built, so the views and listeners must be set up first.
		 */
		public PlayersWrapper(Context context, View parentView, Load load) {
			this.parentView = parentView;
			this.context = context;
			mLoad = load;
			initViews();
			initListeners();
			loadData();
		}

		/**
		 * Both arrows start hidden; the load callback shows the right arrow when there is more
		 * than one page.
		 */
		private void initViews() {
			mPager = (ViewPager) parentView.findViewById(R.id.guess_main_players_pager);
			mAdapter = new PlayersAdapter(list);
			mPager.setAdapter(mAdapter);
			leftArrow = (ImageView) parentView.findViewById(R.id.guess_main_players_left_arrow);
			leftArrow.setVisibility(View.GONE);
			rightArrow = (ImageView) parentView.findViewById(R.id.guess_main_players_right_arrow);
			rightArrow.setVisibility(View.GONE);
		}
		
		public void loadData() {
			loadData(null);
		}

		/**
		 * Clears the pages first, so each load rebuilds them from scratch. If the response is
		 * missing or not ok, the list stays empty and the pager is reset with no pages. The
		 * listener, if one is given, runs only after the new adapter is set and the first page has
		 * been reported.
		 */
		public void loadData(final OnDataLoadedListener listener) {
			list.clear();
			
			GetRecentGameRequest request = new GetRecentGameRequest();
			request.user_id = SportsApp.mAppInstance.getUserId()+"";
			mLoad.load(request, new ICallback() {
				
				@Override
				public void callback(boolean ifSuccess, String result) {
					// The raw response is parsed with Gson; a null or failed result skips page
					// building and the title bar update.
					ResultRecentGame recentGameResult = new Gson().fromJson(result, new TypeToken<ResultRecentGame>() {}.getType());
				
					if(recentGameResult != null && recentGameResult.isOk()) { 
						
						recntList = recentGameResult.getDataList();
						if(recntList != null && !recntList.isEmpty()) {
							for(DTORecentGame dto : recntList)
								if(dto.isSinglers())
									list.add(generateSinglesView(context, dto));
								else
									list.add(generateDoublesView(context, dto));
						}
						// The fixed flag and point are stored first so `switch2ReceiveCurrency`
						// below can show the same point.
						titlebarWrapper.setFixed(recentGameResult.getData().isIsfixed());
						titlebarWrapper.setPoint(recentGameResult.getData().getPoint());
						// Logged-in users see their point total and other users see the login
						// prompt; both cases read `getData()` from the same response.
						if(LoginHelper.ifLogined()) {
							if(recentGameResult.getData().isIsfixed()) {
								titlebarWrapper.updateCurrency(recentGameResult.getData().getPoint());
							}else {
								titlebarWrapper.switch2ReceiveCurrency();
							}
						}else {
							titlebarWrapper.switch2Login();
						}
					} else {
						LocalLog.e(TAG,"GetRecentGameRequest return failed!!!!!!!!!!!!!!!");
						
					}
					// A new adapter is set instead of notifying the old one, so the pager rebuilds
					// every page from the refreshed list.
					mAdapter = new PlayersAdapter(list);
					mPager.setAdapter(mAdapter);
					// `OnResult` is called directly for page 0 so that a panel is chosen for the
					// first game once loading finishes.
					if(list.size() > 0)
						OnResult((DTORecentGame) list.get(0).getTag());
					if(list.size() > 1) {
						rightArrow.setVisibility(View.VISIBLE);
					}
					if(listener != null)
						listener.OnDataLoaded();
				
				}
			});
		}
		//跳转到指定页面
		public void switch2Pager(final String id) {			
			loadData(new OnDataLoadedListener() {
				
				@Override
				public void OnDataLoaded() {
					List<DTORecentGame> recentGames = getRecentGames();
					if(recentGames != null) {
						for(int i=0; i<recentGames.size(); ++i) {
							if(recentGames.get(i).getId().equals(id)) {
								if(mPager != null)
									mPager.setCurrentItem(i, true);
							}
						}
					}
				}
			});
		}

		private void initListeners() {

			// On each page change the arrows are updated and `OnResult` is called for the new
			// game. With 3 pages: position 0 hides left and shows right, position 2 shows left and
			// hides right, and position 1 shows both.
			mPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// With zero or one page both arrows are hidden.
					if (list != null && list.size() > 1) { // 有两页
						if (position == 0) {
							leftArrow.setVisibility(View.GONE);
							rightArrow.setVisibility(View.VISIBLE);
						}
						else if (position == list.size() - 1) {
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.GONE);
						}
						else {
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.VISIBLE);
						}
					}
					else {
						leftArrow.setVisibility(View.GONE);
						rightArrow.setVisibility(View.GONE);
					}
					OnResult((DTORecentGame) list.get(position).getTag());
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			leftArrow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The arrows move one page at a time and do nothing at either end of the list.
					if (mPager.getCurrentItem() > 0)
						mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
				}
			});

			rightArrow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list != null && mPager.getCurrentItem() < list.size() - 1)
						mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
				}
			});
		}

		protected abstract void OnResult(DTORecentGame dto);
		
		interface OnDataLoadedListener {
			void OnDataLoaded();
		}

		/**
		 * viewpager的adapter
		 */
		class PlayersAdapter extends PagerAdapter {

			private List<View> mList;
			private int mChildCount = 0;

			public PlayersAdapter(List<View> list) {
				mList = list;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same prebuilt view is added and returned as the page key, which is why
				// `isViewFromObject` compares by identity.
				container.addView(mList.get(position));
				return mList.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void notifyDataSetChanged() {
				mChildCount = getCount();
				super.notifyDataSetChanged();
			}
			
			@Override
			public int getItemPosition(Object object) {
				if(mChildCount>0) { 
			            mChildCount--; 
			            return POSITION_NONE; 
			        } 
				return super.getItemPosition(object);
			}
		}
		
		/**
		 * Opens `GuessReviewsActivity` for one game, passing its id under "key_contestId".
		 */
		final void jump2GuessReviews(Context context, String contextId) {
			Intent intent = new Intent(context, GuessReviewsActivity.class);
			intent.putExtra("key_contestId", contextId);
			context.startActivity(intent);
		}
		
		/**
		 * Builds one singles card. The view is tagged with its game so page changes can recover
		 * the game later. The left avatar border is blue and the right one red. Names and avatars
		 * are filled only when there are at least 2 players. Tapping either avatar opens the
		 * reviews for this game.
		 */
		final View generateSinglesView(Context context, final DTORecentGame recentGameDTO) {
			View view = View.inflate(context, R.layout.guess_players_singles, null);
			view.setTag(recentGameDTO);
			
			HexagonImage leftPerson = (HexagonImage) view.findViewById(R.id.guess_players_left_person_img);
			ImageView leftCountryImg = (ImageView) view.findViewById(R.id.guess_players_left_country_img);
			
			HexagonImage rightPerson = (HexagonImage) view.findViewById(R.id.guess_players_right_person_img);
			ImageView rightCountryImg = (ImageView) view.findViewById(R.id.guess_players_right_country_img);
			
			TextView leftNameTxt = (TextView) view.findViewById(R.id.guess_players_left_name);
			TextView rightNameTxt = (TextView) view.findViewById(R.id.guess_player_right_name);
			
			leftPerson.setSideColor(context.getResources().getColor(R.color.guess_main_player_blue_color));
			rightPerson.setSideColor(context.getResources().getColor(R.color.guess_main_player_red_color));
			
			List<DTOPlayers> players = recentGameDTO.getPlayers();
			if(players != null && players.size() > 1) {
				leftNameTxt.setText(players.get(0).getName());
				rightNameTxt.setText(players.get(1).getName());
				
				cacheManager.displayImage(players.get(0).getAvatar(), leftPerson, options);
				cacheManager.displayImage(players.get(1).getAvatar(), rightPerson, options);
			}
			
			leftPerson.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jump2GuessReviews(context, recentGameDTO.getId());
				}
			});
			rightPerson.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jump2GuessReviews(context, recentGameDTO.getId());
				}
				
			});
			return view;
		}
		
		/**
		 * Builds one doubles card: players 0 and 1 go on the left (blue) and players 2 and 3 on
		 * the right (red). With fewer than 4 players only the error is logged and the names and
		 * avatars stay empty. Tapping either side opens the reviews for this game.
		 */
		final View generateDoublesView(final Context context, final DTORecentGame recentGameDTO) {
			View view = View.inflate(context, R.layout.guess_players_doubles, null);
			view.setTag(recentGameDTO);
			
			HexagonImage leftOnePerson = (HexagonImage) view.findViewById(R.id.guess_players_doubles_left_one_person_img);
			leftOnePerson.setSideColor(context.getResources().getColor(R.color.guess_main_player_blue_color));
			ImageView leftOneCountryImg = (ImageView) view.findViewById(R.id.guess_players_doubles_left_one_country_img);
			TextView leftOneNameTxt = (TextView) view.findViewById(R.id.guess_players_doubles_left_one_name);
			HexagonImage leftTwoPerson = (HexagonImage) view.findViewById(R.id.guess_players_doubles_left_two_person_img);
			leftTwoPerson.setSideColor(context.getResources().getColor(R.color.guess_main_player_blue_color));
			ImageView leftTwoCountryImg = (ImageView) view.findViewById(R.id.guess_players_doubles_left_two_country_img);
			TextView leftTwoNameTxt = (TextView) view.findViewById(R.id.guess_players_doubles_left_two_name);
			
			HexagonImage rightOnePerson = (HexagonImage) view.findViewById(R.id.guess_players_doubles_right_one_person_img);
			rightOnePerson.setSideColor(context.getResources().getColor(R.color.guess_main_player_red_color));
			ImageView rightOneCountryImg = (ImageView) view.findViewById(R.id.guess_players_doubles_right_one_country_img);
			TextView rightOneNameTxt = (TextView) view.findViewById(R.id.guess_players_doubles_right_one_name);
			HexagonImage rightTwoPerson = (HexagonImage) view.findViewById(R.id.guess_players_doubles_right_two_person_img);
			rightTwoPerson.setSideColor(context.getResources().getColor(R.color.guess_main_player_red_color));
			ImageView rightTwoCountryImg = (ImageView) view.findViewById(R.id.guess_players_doubles_right_two_country_img);
			TextView rightTwoNameTxt = (TextView) view.findViewById(R.id.guess_players_doubles_right_two_name);
			
			FrameLayout leftArea = (FrameLayout) view.findViewById(R.id.guess_players_doubles_left_area);
			FrameLayout rightArea = (FrameLayout) view.findViewById(R.id.guess_players_doubles_right_area);
			
			List<DTOPlayers> players = recentGameDTO.getPlayers();
			//大于3才是双打
			if(players != null && players.size() > 3) {
				// The index runs 0 to 3 in the same order for names and avatars, so each name
				// matches its avatar.
				int index = 0;
				leftOneNameTxt.setText(players.get(index++).getName());
				leftTwoNameTxt.setText(players.get(index++).getName());
				rightOneNameTxt.setText(players.get(index++).getName());
				rightTwoNameTxt.setText(players.get(index++).getName());
				
				int index2 = 0;
				cacheManager.displayImage(players.get(index2++).getAvatar(), leftOnePerson, options);
				cacheManager.displayImage(players.get(index2++).getAvatar(), leftTwoPerson, options);
				cacheManager.displayImage(players.get(index2++).getAvatar(), rightOnePerson, options);
				cacheManager.displayImage(players.get(index2++).getAvatar(), rightTwoPerson, options);
			}
			else {
				LocalLog.e(TAG,"generateDoublesView players is null or less than 3!!!!");
			}
			
			leftArea.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jump2GuessReviews(context, recentGameDTO.getId());
				}
			});
			rightArea.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jump2GuessReviews(context, recentGameDTO.getId());
				}
			});			
			
			return view;
		}

		/**
		 * Returns the game list from the last successful load, or null before any load succeeds;
		 * the "today list" buttons send it to `GuessGroupActivity` as JSON.
		 */
		public List<DTORecentGame> getRecentGames() {
			return recntList;
		}
	}
	
	/**
	 * Wraps the in-progress panel. Its `show` hides the other panels and also the today section.
	 * Its button opens `GuessGroupActivity` with no extras.
	 */
	static class ProgressWrapper {
		
		private TextView score, bet, odds;
		private Button guessButton;
		private LinearLayout todayLinear, betLinear, fillLinear, endLinear, progessLinear, resultLinear;
		private View parentView;
		private Load mLoad;
		Context context;
		
		public ProgressWrapper(Context context, View parentView, Load load) {
			this.parentView = parentView;
			this.mLoad = load;
			this.context = context;
			initViews();
			initListeners();
			loadData();
		}
		
		private void initViews() {
			betLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_betting_linear);
			fillLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_fill_linear);
			endLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_ended_linear);
			progessLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_progess_linear);
			resultLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_guess_result_linear);
			todayLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_today_linear);
			
			score = (TextView) parentView.findViewById(R.id.guess_main_progress_score);
			bet = (TextView) parentView.findViewById(R.id.guess_main_progress_bet);
			odds = (TextView) parentView.findViewById(R.id.guess_main_progress_odds);
			guessButton = (Button) parentView.findViewById(R.id.guess_main_progress_guess_btn);
		}
		
		private void loadData() {
			
		}
		
		private void initListeners() {
			guessButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 参加群竞猜
					Intent intent = new Intent(context, GuessGroupActivity.class);
					context.startActivity(intent);
				}
			});
		}
		
		/**
		 * Shows only the progress panel; every other panel, including the today section, is
		 * hidden.
		 */
		public void show() {
			todayLinear.setVisibility(View.GONE);
			betLinear.setVisibility(View.GONE);
			fillLinear.setVisibility(View.GONE);
			endLinear.setVisibility(View.GONE);
			progessLinear.setVisibility(View.VISIBLE);
			resultLinear.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Wraps the panel for finished games. It writes to the same state text view as the fragment
	 * and keeps its guess button hidden from the start.
	 */
	static class EndWrapper {
		
		private Button guessButton;
		private TextView state, player1, player2, score;
		private LinearLayout todayLinear, betLinear, fillLinear, endLinear, progessLinear, resultLinear;
		private View parentView;
		private Load mLoad;
		Context context;
		
		public EndWrapper(Context context, View parentView, Load load) {
			this.parentView = parentView;
			this.mLoad = load;
			this.context = context;
			initViews();
			initListeners();
			loadData();
		}
		
		private void initViews() {
			state = (TextView) parentView.findViewById(R.id.guess_main_state_text);
			betLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_betting_linear);
			fillLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_fill_linear);
			endLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_ended_linear);
			progessLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_progess_linear);
			resultLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_guess_result_linear);
			todayLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_today_linear);
			
			player1 = (TextView) parentView.findViewById(R.id.guess_main_end_player1);
			player2 = (TextView) parentView.findViewById(R.id.guess_main_end_player2);
			score = (TextView) parentView.findViewById(R.id.guess_main_end_score);
			
			guessButton = (Button) parentView.findViewById(R.id.guess_main_end_guess_btn);
			guessButton.setVisibility(View.GONE);
		}
		
		private void loadData() {
			
		}
		
		private void initListeners() {
			guessButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 参加群竞猜
					Intent intent = new Intent(context, GuessGroupActivity.class);
					// Sends the current game list as JSON so the group screen can show the same
					// games.
					intent.putExtra("key_recent_game", new Gson().toJson(playersWrapper.getRecentGames()));
					context.startActivity(intent);
				}
			});
		}
		
		/**
		 * Shows the today and end panels. Names come from the player list: with 4 or more players
		 * the pairs are joined by "、", and with 2 or 3 the first two names are used. The score
		 * swaps '.' for ':', so "3.1" becomes "3:1". A null game changes only visibility.
		 */
		public void show(DTORecentGame item) {
			todayLinear.setVisibility(View.VISIBLE);
			betLinear.setVisibility(View.GONE);
			fillLinear.setVisibility(View.GONE);
			endLinear.setVisibility(View.VISIBLE);
			progessLinear.setVisibility(View.GONE);
			resultLinear.setVisibility(View.GONE);
			
			if(item != null) {
				List<DTOPlayers> players = item.getPlayers();
				if(players != null) {
					//双打
					if(players.size() > 3) {
						// `String.valueOf` turns a null first name into the text "null" instead of
						// throwing.
						player1.setText(new StringBuilder(String.valueOf(players.get(0).getName())).append("、").append(players.get(1).getName()).toString());
						player2.setText(new StringBuilder(String.valueOf(players.get(2).getName())).append("、").append(players.get(3).getName()).toString());
					}
					else if(players.size() > 1) {
						player1.setText(new StringBuilder(String.valueOf(players.get(0).getName())).toString());
						player2.setText(new StringBuilder(String.valueOf(players.get(1).getName())).toString());
					}
				}
				
				score.setText(item.getScore().replace('.', ':'));
				
				state.setText("本场已结束");
			}
			
		}
		
	}
	
	/**
	 * Wraps the panel for a game the user has already bet on. The fill button reopens the bet
	 * panel in fill mode, the invite button shares a link for this game and user, and the today
	 * list button starts the group screen for request code 1.
	 */
	static class FillWrapper {
		
		private Button fillBtn, inviteBtn, todayListBtn;
		private TextView score, bet, odds;
		private LinearLayout todayLinear, betLinear, fillLinear, endLinear, progessLinear, resultLinear; 
		private View parentView;
		private Load mLoad;
		Activity context;
		/**
		 * The game last passed to `show`; the button handlers read it.
		 */
		DTORecentGame recentGame;
		GuessMainFragment parentFragment;
		SharePopupWindow sharePopupWindow;
		
		public FillWrapper(Activity context, GuessMainFragment fragment, View parentView, Load load) {
			this.parentView = parentView;
			this.parentFragment = fragment;
			this.mLoad = load;
			this.context = context;
			initViews();
			initListeners();
			loadData();
		}
		
		private void initViews() {
			score = (TextView) parentView.findViewById(R.id.guess_main_fill_score);
			odds = (TextView) parentView.findViewById(R.id.guess_main_fill_odds);
			bet = (TextView) parentView.findViewById(R.id.guess_main_fill_bet);
			
			fillBtn = (Button) parentView.findViewById(R.id.guess_main_fill_btn);
			inviteBtn = (Button) parentView.findViewById(R.id.guess_main_fill_invite_btn);
			
			betLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_betting_linear);
			fillLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_fill_linear);
			endLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_ended_linear);
			progessLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_progess_linear);
			resultLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_guess_result_linear);
			todayLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_today_linear);
			
			todayListBtn = (Button) parentView.findViewById(R.id.guess_main_today_list_btn);
			
			sharePopupWindow = new SharePopupWindow(context);
		}
		
		private void loadData() {
			
		}
		
		private void initListeners() {
			fillBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 弹出填注界面
					if(recentGame != null) {
						
						Utils.addUp2Server(context, "5");
						
						// Fill mode is passed as `true`, so `BetWrapper` disables the score
						// buttons and only the amount can be entered again.
						if(recentGame.getMatch_type() == DTORecentGame.TYPE_SINGLERS) {//Singles
							betWrapper.showSingles(true, recentGame);
						}else if(recentGame.getMatch_type() == DTORecentGame.TYPE_DOUBLES){//Doubles
							betWrapper.showDoubles(true, recentGame);
						}
					}
				}
			});
			
			inviteBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.addUp2Server(context, "1");
					// The share link is the share base, then "/GuessContest/friendRaise/", then
					// the game id and the user id.
					sharePopupWindow.show(v,"就差你这一注！快替我圆梦世乒赛“土豪”梦！【观致汽车世乒赛竞猜火爆进行中】",JSONInterface.shareGame+"/GuessContest/friendRaise/"+recentGame.getId()+"/"+SportsApp.mAppInstance.getUserId());
				}
			});
			
			todayListBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GuessGroupActivity.class);
					intent.putExtra("key_recent_game", new Gson().toJson(playersWrapper.getRecentGames()));
					// Started through the fragment rather than the activity, so the result comes
					// back to the fragment's `onActivityResult` with request code 1.
					parentFragment.startActivityForResult(intent, 1);
				}
			});
		}
		
		/**
		 * Shows the today and fill panels and stores the game. When a bet exists, the odds come
		 * from the score type whose score equals the bet score. If none matches, the odds text
		 * keeps its previous value; if several match, the last one wins.
		 */
		public void show(DTORecentGame recentGame) {
			todayLinear.setVisibility(View.VISIBLE);
			betLinear.setVisibility(View.GONE);
			fillLinear.setVisibility(View.VISIBLE);
			endLinear.setVisibility(View.GONE);
			progessLinear.setVisibility(View.GONE);
			resultLinear.setVisibility(View.GONE);
			
			this.recentGame = recentGame;
			if(recentGame != null ) {
				
				DTOUserBet userBet = recentGame.getUser_bet();
				if(userBet != null) {
					score.setText(userBet.getBet_score());
					bet.setText(userBet.getBet());
					
					List<DTOScoreType> scoreTypes = recentGame.getScore_type();
					for(DTOScoreType dto : scoreTypes) {
						if(dto.getScore().equals(userBet.getBet_score())) {
							odds.setText(dto.getOdds());
						}
							
					}
				}
			}
		}
	}
	
	/**
	 * Wraps the bet panel. It holds 8 score buttons (left 1 to 4, then right 1 to 4) and the
	 * amount field. The confirm popup sends `AddChipsRequest`, and on success it switches to
	 * `FillWrapper`.
	 */
	static class BetWrapper {
		
		private RadioButton leftRadioButton1, rightRadioButton1, leftRadioButton2, rightRadioButton2,
		leftRadioButton3, rightRadioButton3, leftRadioButton4, rightRadioButton4;
		/**
		 * The button list and the odds list below are filled in the same order, so index i links a
		 * button to its odds text.
		 */
		private List<RadioButton> radioGroup = new ArrayList<RadioButton>();
		private TextView leftOdds1, leftOdds2, leftOdds3, leftOdds4, rightOdds1, rightOdds2, rightOdds3, rightOdds4;
		private List<TextView> oddsGroup = new ArrayList<TextView>();
		private LinearLayout leftRadioLinearLayout, rightRadioLinearLayout, betLinear, fillLinear, endLinear, progessLinear, resultLinear;
		LinearLayout todayLinear;
		
		EditText betEditText;
		private Button betButton, todayListBtn;
		private View parentView, popupView;
		DTORecentGame recentGame;
		Load mLoad;
		PopupWindow betWindow;
		private Button popupBetBtn, popupCancelBtn;
		private TextView popupBet, popupTime, popupPlayer1, popupPlayer2, popupScore, popupOdds;
		GuessMainFragment parentFragment;
		Activity context;
		/**
		 * The single selected score button. Selection is tracked by hand because the buttons sit
		 * in two separate layouts.
		 */
		RadioButton choiceRadioButton;
		/**
		 * True when the panel was opened from the fill panel; it is sent as the raise flag of the
		 * bet request.
		 */
		boolean isFill = false;
		
		public BetWrapper(Activity context, GuessMainFragment fragment, View parentView,Load load) {
			this.parentView = parentView;
			this.parentFragment = fragment;
			this.mLoad = load;
			this.context = context;
			
			initViews();
			initListeners();
		}
		
		private void initViews() {
			
			leftRadioButton1 = (RadioButton) parentView.findViewById(R.id.guess_main_left_bet_radioBtn1);
			radioGroup.add(leftRadioButton1);
			leftRadioButton2 = (RadioButton) parentView.findViewById(R.id.guess_main_left_bet_radioBtn2);
			radioGroup.add(leftRadioButton2);
			leftRadioButton3 = (RadioButton) parentView.findViewById(R.id.guess_main_left_bet_radioBtn3);
			radioGroup.add(leftRadioButton3);
			leftRadioButton4 = (RadioButton) parentView.findViewById(R.id.guess_main_left_bet_radioBtn4);
			radioGroup.add(leftRadioButton4);
			leftRadioLinearLayout = (LinearLayout) parentView.findViewById(R.id.guess_main_left_bet_radio_linear);
			
			leftOdds1 = (TextView) parentView.findViewById(R.id.guess_main_odds1);
			leftOdds2 = (TextView) parentView.findViewById(R.id.guess_main_odds2);
			leftOdds3 = (TextView) parentView.findViewById(R.id.guess_main_odds3);
			leftOdds4 = (TextView) parentView.findViewById(R.id.guess_main_odds4);
			
			oddsGroup.add(leftOdds1);
			oddsGroup.add(leftOdds2);
			oddsGroup.add(leftOdds3);
			oddsGroup.add(leftOdds4);
			
			rightRadioButton1 = (RadioButton) parentView.findViewById(R.id.guess_main_right_bet_radioBtn1);
			radioGroup.add(rightRadioButton1);
			rightRadioButton2 = (RadioButton) parentView.findViewById(R.id.guess_main_right_bet_radioBtn2);
			radioGroup.add(rightRadioButton2);
			rightRadioButton3 = (RadioButton) parentView.findViewById(R.id.guess_main_right_bet_radioBtn3);
			radioGroup.add(rightRadioButton3);
			rightRadioButton4 = (RadioButton) parentView.findViewById(R.id.guess_main_right_bet_radioBtn4);
			radioGroup.add(rightRadioButton4);
			rightRadioLinearLayout = (LinearLayout) parentView.findViewById(R.id.guess_main_right_bet_radio_linear);
			
			rightOdds1 = (TextView) parentView.findViewById(R.id.guess_main_right_odds1);
			rightOdds2 = (TextView) parentView.findViewById(R.id.guess_main_right_odds2);
			rightOdds3 = (TextView) parentView.findViewById(R.id.guess_main_right_odds3);
			rightOdds4 = (TextView) parentView.findViewById(R.id.guess_main_right_odds4);
			oddsGroup.add(rightOdds1);
			oddsGroup.add(rightOdds2);
			oddsGroup.add(rightOdds3);
			oddsGroup.add(rightOdds4);
			
			betEditText = (EditText) parentView.findViewById(R.id.guess_main_bet_editText);
			betButton = (Button) parentView.findViewById(R.id.guess_main_bet_btn);
			
			betLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_betting_linear);
			fillLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_fill_linear);
			endLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_ended_linear);
			progessLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_progess_linear);
			resultLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_guess_result_linear);
			todayLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_today_linear);
			
			todayListBtn = (Button) parentView.findViewById(R.id.guess_main_today_list_btn);
			
			// The popup is 250 dp high and fills the width. Setting a background drawable together
			// with outside touch lets a tap outside the popup close it.
			popupView = LayoutInflater.from(context).inflate(R.layout.guess_main_bet_popupwindow, betLinear, false);
			betWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, Utils.dip2px(context, 250.0F));
			betWindow.setOutsideTouchable(true);
			betWindow.setBackgroundDrawable(new BitmapDrawable());
			
			popupBet = (TextView) popupView.findViewById(R.id.guess_main_bet_popup_bet);
			popupBetBtn = (Button) popupView.findViewById(R.id.guess_main_bet_popup_bet_btn);
			popupCancelBtn = (Button) popupView.findViewById(R.id.guess_main_bet_popup_cancel_btn);
			popupOdds = (TextView) popupView.findViewById(R.id.guess_main_bet_popup_odds);
			popupPlayer1 = (TextView) popupView.findViewById(R.id.guess_main_bet_popup_player1);
			popupPlayer2 = (TextView) popupView.findViewById(R.id.guess_main_bet_popup_player2);
			popupScore = (TextView) popupView.findViewById(R.id.guess_main_bet_popup_score);
			popupTime = (TextView) popupView.findViewById(R.id.guess_main_bet_popup_time);
		}
		
		private void loadData() {
			
		}
		
		/**
		 * Writes score types into the buttons and their odds. With 6 score types, indices 3 and 7
		 * are skipped: types 0 to 2 go to left buttons 1 to 3, and types 3 to 5 go to right
		 * buttons 1 to 3. With 8 types each index maps straight across. Any other count leaves the
		 * buttons as they were. A button whose score equals the user's existing bet is clicked, so
		 * it becomes the selection.
		 */
		private void updataRadioGroup(DTORecentGame recentGame, List<RadioButton> radioGroup, List<TextView> oddsGroup) {
			List<DTOScoreType> scoreTypes = recentGame.getScore_type();
			DTOUserBet userBet = recentGame.getUser_bet();
			if( scoreTypes != null && radioGroup != null) {
				if(scoreTypes.size() == 6) {
					// 6种比分时跳过每侧的第4个按钮
					for(int i=0, j=0; i<radioGroup.size() && radioGroup.size() == 8; ++i) {
						if(i == 3 || i == 7) {
							continue;
						}else{
							
							radioGroup.get(i).setText(scoreTypes.get(j).getScore());
							oddsGroup.get(i).setText(scoreTypes.get(j).getOdds());
							radioGroup.get(i).setTag(scoreTypes.get(j));
							if(userBet != null && !userBet.isEmpty() && userBet.getBet_score().equals(scoreTypes.get(j).getScore())) {
								radioGroup.get(i).performClick();
							}
							
							++j;
						}
					}
				}else if(scoreTypes.size() == 8) {
					for(int i=0; i<radioGroup.size(); ++i) {
						radioGroup.get(i).setText(scoreTypes.get(i).getScore());
						oddsGroup.get(i).setText(scoreTypes.get(i).getOdds());
						radioGroup.get(i).setTag(scoreTypes.get(i));
						if(userBet != null && !userBet.isEmpty() && userBet.getBet_score().equals(scoreTypes.get(i).getScore())) {
							radioGroup.get(i).performClick();
						}
					}
				}
			}
		}
		
		/**
		 * Makes the buttons act as one group: clicking a new button unchecks the previous one and
		 * records the new one. Clicking the current button again keeps it checked.
		 */
		private void initRadioGroup(List<RadioButton> src) {
			if(src != null && src.size() > 0) {
				for(final RadioButton b : src) {
					b.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(choiceRadioButton == null) {
								
								b.setChecked(true);
								choiceRadioButton = b;
								
							}else {
								if(!choiceRadioButton.equals(b)) {
									
									choiceRadioButton.setChecked(false);
									b.setChecked(true);
									choiceRadioButton = b;
								}
							}
						}
					});
				}
			}
		}
		
		private void initListeners() {
			
			initRadioGroup(radioGroup);
			
			betButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The trimmed amount must be a whole number from 100 to 5000 inclusive: "99"
					// and "5001" show the range error, and "abc" shows the format error. A score
					// must then be selected and the user logged in before the confirm popup opens.
					String content = betEditText.getText().toString().trim();
						if(content != null && !content.isEmpty()) {
							try {
								int data = Integer.parseInt(content);
								if(data < 100 || data > 5000) {
									betEditText.setError("请输入大于100小于5000的数值！！");
									betEditText.requestFocus();
									return;
								}
							}catch(Exception e){
								betEditText.setError("输入数据格式错误");
								betEditText.requestFocus();
								return;
							}
						}else {
							betEditText.setError("输入不能为空！");
							betEditText.requestFocus();
							return;
						}
						
					if(choiceRadioButton == null) {
						Toast.makeText(context, "请选择比分！", Toast.LENGTH_LONG).show();
					}else {
						if(LoginHelper.ifLogined()) {
							DTOScoreType scoreType = (DTOScoreType) choiceRadioButton.getTag();
							if(scoreType != null) {
								initPopupView(content, scoreType.getScore(), scoreType.getOdds(), recentGame);
								// The popup is anchored to the today section's window and placed
								// at the bottom of the screen.
								betWindow.showAtLocation(todayLinear, Gravity.BOTTOM, 0, 0);
							}else {
								LocalLog.e(TAG,"scoreType is null!!!!!!!!!!!!!!!");
							}
						}else {
							Toast.makeText(context, "请先登录！", Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			
			todayListBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GuessGroupActivity.class);
					intent.putExtra("key_recent_game", new Gson().toJson(playersWrapper.getRecentGames()));
					parentFragment.startActivityForResult(intent, 1);
				}
			});
			
			popupBetBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The amount is read again from the field when confirming, and the score is
					// sent with ':' turned into '.', so "3:1" becomes "3.1".
					betWindow.dismiss();
					AddChipsRequest request = new AddChipsRequest();
					request.coin = betEditText.getText().toString().trim();
					request.contestId = recentGame.getId();
					request.isRaise = isFill;
					final DTOScoreType scoreType = (DTOScoreType) choiceRadioButton.getTag();
					request.score = scoreType.getScore().replace(':', '.');
					request.userId = SportsApp.mAppInstance.getUserId()+"";
					
					mLoad.load(request, new ICallback() {
						
						@Override
						public void callback(boolean ifSuccess, String result) {
							ResultAddChips addChips = new Gson().fromJson(result, new TypeToken<ResultAddChips>(){}.getType());
							
							if(addChips != null && addChips.isOk()) {
								Utils.addUp2Server(context, "4");
								MobclickAgent.onEvent(context, "Guess_Bet");
								
								Utils.hideSystemKeyBoard(context, betEditText);
								betEditText.setText("");
								
								DTOCoinType coinType = addChips.getData();
								if(coinType != null) {
									DTOUserBet userBet = new DTOUserBet();
									userBet.setBet_score(coinType.getRawScore());
									userBet.setBet(coinType.getCoin());
									
									// The chosen score type's odds are updated in place, so the
									// fill panel shown next finds the new odds by matching the bet
									// score.
									scoreType.setOdds(coinType.getOdds());
									
									// The new bet is stored on the same game object that the page
									// tag holds, so later calls to `OnResult` for this page see
									// it.
									recentGame.setUser_bet(userBet);
									
									fillWrapper.show(recentGame);
									
									//更新总币数
									titlebarWrapper.updateCurrency(coinType.getPoint());
								}
							}
						}
					});
				}
			});
			
			popupCancelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					betWindow.dismiss();
				}
			});
		}
		
		/**
		 * Fills the confirm popup with the amount, the start time, the players, the score and the
		 * odds. With 4 or more players the pairs are joined by "、", and with exactly 2 the names
		 * are set directly. Any other count leaves the player texts as they were.
		 */
		final void initPopupView(String bet, String score, String odds, DTORecentGame recentGame) {
			if(recentGame != null ) {
				popupBet.setText(bet);
				popupTime.setText(recentGame.getStart_time());
				List<DTOPlayers> players = recentGame.getPlayers();
				if(players != null) {
					if(players.size() > 3) {
						popupPlayer1.setText(new StringBuilder(String.valueOf(players.get(0).getName())).append("、").append(players.get(1).getName()).toString());
						popupPlayer2.setText(new StringBuilder(String.valueOf(players.get(2).getName())).append("、").append(players.get(3).getName()).toString());
					}else if(players.size() == 2) {
						popupPlayer1.setText(players.get(0).getName());
						popupPlayer2.setText(players.get(1).getName());
					}
				}
				popupScore.setText(score);
				popupOdds.setText(odds);
				
			}
		}
		
		/**
		 * Clearing the old selection before refilling means the only button selected afterwards is
		 * the user's existing bet, if there is one. The buttons are disabled in fill mode, so the
		 * score stays fixed to that bet.
		 */
		public void showSingles(boolean isFill, DTORecentGame recentGame) {
			this.recentGame = recentGame;
			this.isFill = isFill;
			
			todayLinear.setVisibility(View.VISIBLE);
			betLinear.setVisibility(View.VISIBLE);
			fillLinear.setVisibility(View.GONE);
			endLinear.setVisibility(View.GONE);
			progessLinear.setVisibility(View.GONE);
			resultLinear.setVisibility(View.GONE);
			
			leftRadioLinearLayout.setVisibility(View.VISIBLE);
			rightRadioLinearLayout.setVisibility(View.VISIBLE);
			
			if(choiceRadioButton != null) {
				choiceRadioButton.setChecked(false);
				choiceRadioButton = null;
			}
			
			updataRadioGroup(recentGame, radioGroup, oddsGroup);
			
			enabledRadioGroup(isFill ? false : true, radioGroup);
		}
		
		/**
		 * Same as `showSingles` except that both score button rows are hidden.
		 */
		public void showDoubles(boolean isFill, DTORecentGame recentGame) {
			this.isFill = isFill;
			this.recentGame = recentGame;
			
			todayLinear.setVisibility(View.VISIBLE);
			betLinear.setVisibility(View.VISIBLE);
			fillLinear.setVisibility(View.GONE);
			endLinear.setVisibility(View.GONE);
			progessLinear.setVisibility(View.GONE);
			resultLinear.setVisibility(View.GONE);
			
			leftRadioLinearLayout.setVisibility(View.GONE);
			rightRadioLinearLayout.setVisibility(View.GONE);
			
			if(choiceRadioButton != null) {
				choiceRadioButton.setChecked(false);
				choiceRadioButton = null;
			}
			
			updataRadioGroup(recentGame, radioGroup, oddsGroup);
			
			enabledRadioGroup(isFill ? false : true, radioGroup);
		}
		
		private void enabledRadioGroup(boolean enabled, List<RadioButton> radioGroup) {
			if(radioGroup != null) {
				for(RadioButton b : radioGroup) {
					if(enabled) {
						b.setEnabled(true);
					}else {
						b.setEnabled(false);
					}
				}
			}
		}
	}
	
	/**
	 * Switches the title bar between showing the point total and the login prompt. It also handles
	 * the back button and the collect action that asks the server for points.
	 */
	static class TitleBarWrapper {
		
		private ImageView titleBackBtn;
		private LinearLayout backLinear, currencyLinear, loginLinear, recevieLinear;
		private TextView currency;
		private View parentView;
		Load mLoad;
		private boolean isFixed;
		private String point;
		Fragment parentFragment;
		HppActivity parentAcitivity;
		
		public TitleBarWrapper(HppActivity parentActivity, Fragment fragment, View parentView, Load load) {
			this.parentView = parentView;
			parentFragment = fragment;
			parentAcitivity = parentActivity;
			mLoad = load;
			
			initViews();
			initListeners();
			loadData();
		}
		
		private void initViews() {
			titleBackBtn = (ImageView) parentView.findViewById(R.id.guess_main_titlebar_back);
			backLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_titlebar_linear);
			currency = (TextView) parentView.findViewById(R.id.guess_main_titlebar_currency);
			currencyLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_title_currrency_linear);
			loginLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_title_login_linear);
			recevieLinear = (LinearLayout) parentView.findViewById(R.id.guess_main_title_recevie_linear);
			if(!LoginHelper.ifLogined())
				switch2Login();
			else
				switch2ReceiveCurrency();
		}
		
		/**
		 * Repeats the login check from `initViews`; `onResume` calls it every time the screen
		 * returns.
		 */
		public void loadData() {
			if(!LoginHelper.ifLogined())
				switch2Login();
			else
				switch2ReceiveCurrency();
		}
		
		/**
		 * Set from each successful game list load.
		 */
		public void setFixed(boolean fixed) {
			isFixed = fixed;
		}
		
		public void setPoint(String point) {
			this.point = point;
		}
		
		public void switch2Login(){
			currencyLinear.setVisibility(View.GONE);
			loginLinear.setVisibility(View.VISIBLE);
			recevieLinear.setVisibility(View.GONE);
			
		}
		
		/**
		 * Shows the currency panel with the last stored point; before the first game list load the
		 * point is null and the text is left unchanged.
		 */
		public void switch2ReceiveCurrency() {
			updateCurrency(point);
		}
		
		/**
		 * Shows only the currency panel; a null value keeps the current text.
		 */
		public void updateCurrency(String currency) {
			
			currencyLinear.setVisibility(View.VISIBLE);
			loginLinear.setVisibility(View.GONE);
			recevieLinear.setVisibility(View.GONE);
			
			if(currency != null)
				this.currency.setText(currency);
		}
		
		private void initListeners() {
			backLinear.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(parentAcitivity != null)
					parentAcitivity.onMenuClick();
				}
			});
			
			loginLinear.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginHelper.checkLoginDialog(parentFragment);
				}
			});
			
			// Asks for points with type "2". The response is parsed twice: first as `DTOBase` to
			// check that it succeeded, then as `ResultHappyCoins` to read the point. The update
			// goes through the static wrapper, which is the instance from the latest onCreateView.
			recevieLinear.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GetHappyCoinsRequest request = new GetHappyCoinsRequest();
					request.type = "2";
					request.userId = new StringBuilder().append(SportsApp.mAppInstance.getUserId()).toString();
					
					mLoad.load(request, new ICallback() {
						
						@Override
						public void callback(boolean ifSuccess, String result) {
							DTOBase base = new Gson().fromJson(result, new TypeToken<DTOBase>(){}.getType());
							if(base != null && base.isOk()) {
								
								ResultHappyCoins happyCoins = new Gson().fromJson(result, new TypeToken<ResultHappyCoins>(){}.getType());
								String point = happyCoins.getData().getPoint();
								
								titlebarWrapper.updateCurrency(point);
									
							}
						}
					});
				}
			});
		}
		
	}
	
}
