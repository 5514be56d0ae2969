/*
 * Shows a user's guessing activity in three tabs that share one layout: open votes, unfinished
 * guesses grouped by game, and finished bets with win, loss and balance totals. The active tab is
 * read back from the visibility of its list view, which onCheckedChanged sets. loadData then
 * fetches page 1 only for the visible tab whose list is empty and still loadable. Each tab pages
 * in batches of 20 through the shared Load helper and keeps its own page counter, busy flag and
 * can-load-more flag; its clear or refresh method resets those before fetching again. Item taps
 * open a detail activity chosen by the tapped row's view tag.
 */
package com.eldarix.happypingpang.android.guess;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.PullListView;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;
import com.eldarix.happypingpang.oldandroid.widget.section.PinnedHeaderListView;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a GuessActivity, because tab changes cast getActivity() to it to
 * update its search bar.
 */
public class MyGuessFragment extends Fragment implements AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener {
	private TextView leftHappy;
	private TextView allGuess;
	private TextView winGuess;
	private TextView loseGuess;
	private View content;
	/**
	 * Wraps a GuessAdapter over guessesList. updateListView creates it lazily, so it stays null
	 * until the first non-empty page arrives.
	 */
	private SectionListAdapter<GuessAdapter> guessAdapter;
	private List<Bet> mybetList=new ArrayList<Bet>();
	private List<GuessDetail> guessesList=new ArrayList<GuessDetail>();
	/**
	 * Groups unfinished guesses by game name across every page loaded since page 1. Insertion
	 * order keeps each game's section where it first appeared. guessesList is the flattened copy
	 * the adapter actually shows.
	 */
	private Map<String, List<GuessDetail>> guessesMap=new LinkedHashMap<String, List<GuessDetail>>();
	private List<Vote> voteList=new ArrayList<Vote>();
	
	private MyBetAdapter myBetAdapter;
	private VoteAdapter voteAdapter;
	private RTPullListView myGuessBetsListView,unFinishVoteListView;
	private PinnedHeaderListView unFinishListView;
	private Load mLoad;
	private View relative_my_balance,detail;
	/**
	 * The busy flags (isXLoad) stop a second request for the same tab while one is in flight. The
	 * can-load flags turn false once a page comes back short, which ends paging until a clear or
	 * refresh.
	 */
	private int betPage;
	private boolean isbetLoad;
	private boolean isGuessLoad;
	private boolean isVoteLoad;
	private boolean isbetCanLoad=true;;
	private boolean isGuessCanLoad=true;;
	private boolean isVoteCanLoad=true;;
	private ProgressDialog progress;
	private ImageLoader cacheManager;
	private int mGuessPage;
	private int votePage;
	/**
	 * Search keys per tab: index 0 is unfinished guesses, 1 is finished bets, 2 is votes.
	 */
	private String[] keys=new String[3];
	/**
	 * Image options used to preload a guess background into the memory and disk cache before its
	 * detail screen opens.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One Load instance serves all three tabs. Each request sets the dialog visibility first,
		// so initial loads show a blocking dialog while paging and pull-to-refresh loads do not.
		mLoad = new Load(getActivity());
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		
		cacheManager=ImageLoader.getInstance();
	}

	/**
	 * Called by the image preload thread after the detail screen has been started; nulling the
	 * field makes a second call do nothing.
	 */
	private void dismissProgressDialog() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Public entry used by the host; it fetches only what the visible tab is missing.
	 */
	public void loadData() {
		initData();
	}
	
	/**
	 * The key goes to the visible tab, and that tab's list is also cleared so initData fetches
	 * page 1 with the new key.
	 */
	public void search(String key) {
		if (unFinishListView.getVisibility()==View.VISIBLE) {
			keys[0]=key;
			clearUnFinish();
		} else if(detail.getVisibility()==View.VISIBLE) {
			keys[1]=key;
			clearBet();
		}else if (unFinishVoteListView.getVisibility()==View.VISIBLE) {
			keys[2]=key;
			clearVote();
		}
		loadData();
	}
	
	/**
	 * Returns the key stored for the visible tab, or an empty string when no tab list is visible.
	 */
	public String getSearchKey() {
		return unFinishListView.getVisibility()==View.VISIBLE?keys[0]:detail.getVisibility()==View.VISIBLE?keys[1]:unFinishVoteListView.getVisibility()==View.VISIBLE? keys[2]:"";
	}
	public String getSearchHint() {
		return unFinishVoteListView.getVisibility()==View.VISIBLE?"请输入关键字查询":(unFinishListView.getVisibility()==View.VISIBLE?"请输入赛事名称或姓名查询":"请输入关键字查询");
	}
	
	/**
	 * Search is offered only on the unfinished guesses and votes tabs, which matches the enabled
	 * flag passed to updateSearch in onCheckedChanged.
	 */
	public boolean canSearch() {
		return unFinishListView.getVisibility()==View.VISIBLE||unFinishVoteListView.getVisibility()==View.VISIBLE;
	}
	
	/**
	 * Each condition needs the tab to be visible, its list empty and its can-load flag true.
	 * Switching back to a tab that already has rows therefore reuses them instead of refetching.
	 */
	private void initData() {
		if (detail.getVisibility()==View.VISIBLE&&mybetList.size()==0&&isbetCanLoad ) {
			loadMyBets(true);
		} 
		if (unFinishListView.getVisibility()==View.VISIBLE&&guessesList.size()==0&&isGuessCanLoad) {
			loadGuess(true);
		}
		if (unFinishVoteListView.getVisibility()==View.VISIBLE&&voteList.size()==0&&isVoteCanLoad) {
			getAllVotes(true);
		}
	}
	
	public void clearAll() {
		clearBet();
		clearUnFinish();
		clearVote();
	}
	
	/**
	 * Resetting betPage to 0 makes the next loadMyBets ask for page 1. Adapters are notified only
	 * if they already exist, because they are built lazily.
	 */
	public void clearBet() {
		betPage = 0;
		mybetList.clear();
		isbetCanLoad=true;
		isbetLoad=false;
		if (null!=myBetAdapter) {
			myBetAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * guessesMap must be emptied along with guessesList; otherwise parseData would rebuild the old
	 * groups from it.
	 */
	public void clearUnFinish() {
		mGuessPage = 0;
		guessesList.clear();
		guessesMap.clear();
		isGuessCanLoad=true;
		isGuessLoad=false;
		if (null!=guessAdapter) {
			guessAdapter.getSourceAdapter().notifyDataSetChanged();
		}
	}
	
	public void clearVote() {
		votePage = 0;
		voteList.clear();
		isVoteCanLoad=true;
		isVoteLoad=false;
		if (null!=voteAdapter) {
			voteAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// View references are set here, so search, initData and the tab handlers all assume
		// onCreateView has already run.
		content = inflater.inflate(R.layout.my_guess, null);
		leftHappy = (TextView) content.findViewById(R.id.tv_balance);
		allGuess  = (TextView) content.findViewById(R.id.tv_game_count_all_count);
		winGuess  = (TextView) content.findViewById(R.id.tv_game_count_win_count);
		loseGuess   = (TextView) content.findViewById(R.id.tv_game_count_lose_count);
		unFinishVoteListView = (RTPullListView) content.findViewById(R.id.unfinish_vote_list);
		voteAdapter = new VoteAdapter(getActivity(), voteList);
		unFinishVoteListView.setAdapter(voteAdapter);
		myGuessBetsListView = (RTPullListView) content.findViewById(R.id.lv_balance_list);
		detail = content.findViewById(R.id.detail);
		myGuessBetsListView.setOnItemClickListener(this);
		unFinishListView = (PinnedHeaderListView) content.findViewById(R.id.unfinish_list);
		unFinishListView.addHeaderView();
		unFinishListView.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refreshing state ends right away here. loadGuess's callback ends it again
				// with the last-updated time once the data arrives.
				refreshGuess();
				unFinishListView.onRefreshComplete();
			}
		});
		unFinishListView.setOnItemClickListener(this);
		RadioGroup myTabs = (RadioGroup) content.findViewById(R.id.my_tabs);
		myTabs.setOnCheckedChangeListener(this);
		myGuessBetsListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshBetNow();
					myGuessBetsListView.onRefreshComplete();
			}
		});
		myGuessBetsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row is visible and the list has scrolled past
				// the top: for example, 12 first visible plus 8 visible equals 20 total. Requiring
				// a nonzero first row keeps a short list that fits on screen from paging.
				if (0 != firstVisibleItem
						&& visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0) {
					if (isbetCanLoad&&!isbetLoad) {
						Toast.makeText(getActivity(), R.string.load_next_page, Toast.LENGTH_SHORT).show();
						loadMyBets(false);
						
					}
				}
			}
		});
		// A vote refresh relies on getAllVotes's callback to end the refreshing state.
		unFinishVoteListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshVote();
			}
		});
		
		unFinishVoteListView.setOnItemClickListener(this);
		
		unFinishVoteListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (0 != firstVisibleItem
						&& visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0) {
					if (isVoteCanLoad&&!isVoteLoad) {
						Toast.makeText(getActivity(), R.string.load_next_page, Toast.LENGTH_SHORT).show();
						getAllVotes(false);
					}
				}
			}
		});
		return content;
	}
	
	/**
	 * The flag only decides whether Load shows its dialog; every call asks for votePage plus one.
	 */
	private void getAllVotes(boolean isProgressDialogVisiility) {
		VoteListRequest request=new VoteListRequest(false);
		request.limit=20;
		// The page is pre-incremented before the request. A failed or unparsable answer undoes
		// this, so the next attempt asks for the same page again.
		request.page=++votePage;
		request.key=keys[2];
		isVoteLoad=true;
		mLoad.setProgressDialogVisiility(isProgressDialogVisiility);
		mLoad.load(request, new ICallback() {
			
			@Override
			public void callback(boolean ifSuccess, String result) {
				// Returns early if the fragment has left its activity, since the toast and views
				// need it.
				if (getActivity()==null) {
					return;
				}
				try {
					unFinishVoteListView.onRefreshComplete();
					int old=voteList.size();
					// A first page replaces the list, so stale rows from before a refresh do not
					// remain.
					if (votePage==1) {
						voteList.clear();
					}
					isVoteLoad=false;
					JSONObject o=new JSONObject(result);
					if (o.optBoolean("result")) {
						if (!o.getJSONObject("data").isNull("guesses")) {
							JSONArray guesses=o.getJSONObject("data").getJSONArray("guesses");
							for (int i = 0; i < guesses.length(); i++) {
								JSONObject data=guesses.getJSONObject(i);
								voteList.add(Vote.parseJson(data));
							}
							// Paging continues only if exactly 20 rows were added by this
							// response: 20 keeps it on, while 7 ends it.
							if (voteList.size()- old==20) {
								isVoteCanLoad=true;
							} else {
								isVoteCanLoad=false;
							}
							voteAdapter.notifyDataSetChanged();
							return;
						}
						// If the response succeeds but has no guesses array, nothing is added and
						// no failure toast is shown.
						return;
					} else {
						String m=o.optString("message");
						Log.e("ddd", ""+m);
						votePage--;
					}
				} catch (Exception e) {
					votePage--;
					e.printStackTrace();
				}
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Asks only for guesses of type notOver, passing the signed-in user's id when there is one.
	 */
	private void loadGuess(boolean isProgressDialogVisiility) {
		GuessListRequest request=new GuessListRequest();
		request.mLimit=20;
		// A failed load rolls mGuessPage back, so the next load asks for the same page again.
		request.mPage=++mGuessPage;
		request.key=keys[0];
		request.mType="notOver";
		if (SportsApp.mAppInstance.mAccount != null && SportsApp.mAppInstance.mAccount.mUser != null) {
			request.userId=SportsApp.mAppInstance.mAccount.mUser.id;
		}
		isGuessLoad=true;
		mLoad.setProgressDialogVisiility(isProgressDialogVisiility);
		// The three-argument callback receives the already parsed JSON and does the work; the
		// two-argument one is left empty here.
		mLoad.load(request, new ICallback() {					
				@Override
				public void callback(boolean ifSuccess, String result) {
					

				}

				@Override
				public void callback(boolean ifSuccess, String result,
						Object json) {
					if (getActivity()==null) {
						return;
					}
					// The last-updated label is built from the current time on every answer,
					// whether it succeeded or not.
					CharSequence lastUpdated=getString(R.string.last_updated, DateFormat.format("yyyy年MM月dd日 kk:mm", new Date()));
					unFinishListView.onRefreshComplete(lastUpdated);
					isGuessLoad=false;
					if (!ifSuccess) {
						mGuessPage--;
						Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_LONG).show();
					} else {
						parseData((JSONObject)json);
						
						updateListView();
					}
				}
			});
	}
	/**
	 * The sectioned adapter is created on the first non-empty result and reused after that. Until
	 * then the list has no adapter, so an empty first page shows nothing.
	 */
	private void updateListView() {
		if (guessAdapter==null) {
			if (guessesList.size()==0) {
				return;
			}
			guessAdapter=new SectionListAdapter<GuessAdapter>(getActivity(), new GuessAdapter(getActivity(), guessesList));
			unFinishListView.setAdapter(guessAdapter);
			unFinishListView.setPinnedHeaderView(getActivity().getLayoutInflater().inflate(R.layout.guess_item_head, unFinishListView, false));
			// The adapter signals when the end of the list is reached. Paging runs only if no
			// guess load is in flight and the last page allowed more.
			guessAdapter.setLoadListener(new SectionListAdapter.LoadListener() {
				@Override
				public void onLoad() {
					if (!isGuessLoad) {
						if (isGuessCanLoad) {
							Toast.makeText(getActivity(), R.string.load_next_page, Toast.LENGTH_SHORT).show();
							loadGuess(false);
						}
					}
				}
			});
			unFinishListView.setOnScrollListener(guessAdapter);
		} else {
			guessAdapter.getSourceAdapter().notifyDataSetChanged();
		}
	}
	
	/**
	 * guessesList is emptied and fully rebuilt from guessesMap on every page. The map is cleared
	 * only for page 1, so later pages add to groups that are already there.
	 */
	private void parseData(JSONObject data) {
		guessesList.clear();
		try {
			JSONArray guesses=data.getJSONArray("guesses");
			int size=0;
			if (mGuessPage==1) {
				guessesMap.clear();
			}
			for (int i = 0; i < guesses.length(); i++) {
				JSONObject guess=guesses.getJSONObject(i);
				GuessDetail detail=GuessDetail.parseGuesses(guess);
				if (detail!=null) {
					List<GuessDetail> list=guessesMap.get(detail.gameName);
					if (list==null) {
						list=new ArrayList<GuessDetail>();
						guessesMap.put(detail.gameName, list);
					}
					list.add(detail);
					size++;
				}
				
			}
			// size counts only the rows parsed on this page. A count of 20 or 40 allows another
			// load, while 0 or 13 stops paging; an exception also stops it.
			if (size!=0&& size%20==0) {
				isGuessCanLoad=true;
			} else {
				isGuessCanLoad=false;
			}
			refreshGuessList(guessesMap);
		} catch (Exception e) {
			e.printStackTrace();
			isGuessCanLoad=false;
		}
	}
	
	/**
	 * Flattens the map into guessesList in map order. Every item of a group gets the same params
	 * map, holding the game name under R.id.title and the group size under R.id.times, plus the
	 * same section string; a game with 3 guesses gets "(3场)" in both.
	 */
	private void refreshGuessList(Map<String, List<GuessDetail>> guessesMap) {
		Iterator<Map.Entry<String, List<GuessDetail>>> set = guessesMap.entrySet().iterator();
		Map.Entry<String, List<GuessDetail>> entry=null;
		while (set.hasNext()) {
			entry=set.next();
			List<GuessDetail> value = entry.getValue();
			Map<Integer, String> params=new HashMap<Integer, String>();
				params.put(R.id.title, entry.getKey());
				params.put(R.id.times, "("+value.size()+"场)");
			String s="("+value.size()+"场)";
			GuessDetail g;
			for (int j = 0; j < value.size(); j++) {
				g=value.get(j);
				g.params=params;
				g.section=s;
				guessesList.add(g);
			}
		}
	}

	/**
	 * Unlike clearBet, this leaves isbetCanLoad as it was and asks for page 1 at once, without a
	 * dialog.
	 */
	private void refreshBetNow() {
		betPage=0;
		if (mybetList!=null) {
			mybetList.clear();
			if (null!=myBetAdapter) {
				myBetAdapter.notifyDataSetChanged();
			}
		}
		loadMyBets(false);
	}
	
	/**
	 * Clears both the list and the map before fetching page 1, so parseData builds its groups
	 * afresh.
	 */
	private void refreshGuess() {
		mGuessPage=0;
			if(guessesList!=null){
				guessesList.clear();
				if (null!=guessAdapter) {
					guessAdapter.getSourceAdapter().notifyDataSetChanged();
				}
			}
			guessesMap.clear();
			loadGuess(false);	
	}
	
	private void refreshVote() {
		votePage=0;
		if(voteList!=null) {
			voteList.clear();
			if (null!=voteAdapter) {
				voteAdapter.notifyDataSetChanged();
			}
		}
		getAllVotes(false);
	}
	/**
	 * Bets load only for a signed-in account. The page requested is betPage plus one, and betPage
	 * itself advances only after a full page is parsed.
	 */
	private void loadMyBets(boolean isProgressDialogVisiility){
	
		if (mybetList == null) {
			mybetList = new ArrayList<Bet>();
		}
		isbetLoad=true;
		if (SportsApp.mAppInstance.mAccount.isLogined()) {
			BetDetailRequest request = new BetDetailRequest();
			
			request.mLimit = 20;
			request.mPage = betPage + 1;
			request.userId = SportsApp.mAppInstance.mAccount.mUser.id;
			mLoad.setProgressDialogVisiility(isProgressDialogVisiility);
			mLoad.load(request, new ICallback() {
				
				@Override
				public void callback(boolean ifSuccess, String result) {
					// The busy flag is cleared before parsing, so a parse failure does not block
					// later loads.
					isbetLoad=false;
					pargeMyGuessBet(result);
				}
			});
			return;
		} 
		
	}
	
	/**
	 * Expects stat counts, a points balance and a myBets array in one object. A missing stat or
	 * myBets throws, which ends paging for this tab.
	 */
	private void pargeMyGuessBet(String data){
		try {
			myGuessBetsListView.onRefreshComplete();
			JSONObject allData=new JSONObject(data);
			JSONObject stat=allData.getJSONObject("stat");
			int win=stat.optInt("win");
			int all=stat.optInt("total");
			int lose=stat.optInt("lose");
			String happy;
			// A null or absent points value shows as zero.
			if (allData.isNull("points")) {
				happy="0";
			} else {
				happy=allData.optString("points");
			}
			JSONArray bets=allData.getJSONArray("myBets");
			for (int i = 0; i < bets.length(); i++) {
				JSONObject bet=bets.getJSONObject(i);
				Bet b=Bet.parseBetData(bet);
				if (b!=null) {
					mybetList.add(b);
				}
			}
			if (myBetAdapter == null) {
				myBetAdapter = new MyBetAdapter(getActivity(), mybetList);
				myGuessBetsListView.setAdapter(myBetAdapter);
			} else{
				myBetAdapter.notifyDataSetChanged();
			}
			// The check is on the running total. After 20 and then 7 bets the list holds 27 and
			// paging stops; after 20 and 20 it holds 40, betPage becomes 2 and the next request
			// asks for page 3.
			if (mybetList.size()%20==0&&mybetList.size()>0) {
				isbetCanLoad=true;
				betPage++;
			} else {
				isbetCanLoad=false;
			}
			winGuess.setText(new StringBuilder().append(win).toString());
			loseGuess.setText(""+lose);
			allGuess.setText(""+all);
			leftHappy.setText(happy);
		} catch (Exception e) {
			e.printStackTrace();
			isbetCanLoad=false;
		}
	}
	
	/**
	 * The row's tag picks the action: an Integer is an index into guessesList, a Vote opens that
	 * vote, and rows without a tag do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object o=view.getTag();
		if (o!=null) {
			Intent i;
			if (o instanceof java.lang.Integer) {
				final GuessDetail d=guessesList.get((Integer)view.getTag());
				// Guesses whose mode is not single go to GuessDetailActivity; single-mode ones go
				// to NewGuessDetailActivity.
				if (!TextUtils.equals(d.mode, "single")) {
					i=new Intent(getActivity(), GuessDetailActivity.class);
					i.putExtra("guess", d);
					// The host activity starts the screen, so the result comes back to the
					// activity, not to this fragment.
					getActivity().startActivityForResult(i, 1024);
				} else {
					// A background that is empty or the literal text null means there is no image
					// to wait for.
					if (TextUtils.isEmpty(d.background)||"null".equals(d.background)) {
						i=new Intent(getActivity(), NewGuessDetailActivity.class);
						i.putExtra("guess", d);
						getActivity().startActivityForResult(i, 1024);
					} else {
						progress = ProgressDialog.show(getActivity(), getString(R.string.app_name), "请稍等，正在加载数据...");
						// The background image is fetched synchronously on a worker thread, so the
						// detail screen opens with it already cached; the progress dialog covers
						// the wait.
						new Thread(){
							public void run() {
								cacheManager.loadImageSync(d.background, options);
								// Leaves without opening the screen if the fragment was detached
								// while the image loaded.
								if (getActivity()==null) {
									return;
								}
								Intent i=new Intent(getActivity(), NewGuessDetailActivity.class);
								i.putExtra("guess", d);
								getActivity().startActivityForResult(i, 1024);
								dismissProgressDialog();
							};
						}.start();
					}
				}
			} else if(o instanceof Vote) {
				Vote v=(Vote)o;
				// Votes that are over do not open anything.
				if (!v.isOver()) {
					i=new Intent(getActivity(),VoteActivity.class);
					i.putExtra("vote", v);
					getActivity().startActivityForResult(i, 1024);
				}
				
			}
		}
	}

	/**
	 * Only the guess list and its groups are cleared here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		guessesMap.clear();
		guessesList.clear();
	}
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		// Each case shows one tab's list and hides the other two, updates the host's search bar
		// with that tab's key and hint, and logs an analytics event. loadData then fetches the tab
		// if it is still empty.
		GuessActivity activity=(GuessActivity)getActivity();
		
		switch (arg1){
		case R.id.unfinish_vote:
			unFinishVoteListView.setVisibility(View.VISIBLE);
			unFinishListView.setVisibility(View.GONE);
			detail.setVisibility(View.GONE);
			activity.updateSearch(true, keys[2], "请输入关键字查询");
			MobclickAgent.onEvent(getActivity(), "Tab_Guess_my_vote");
			break;
		case R.id.unfinish_guess:
			unFinishListView.setVisibility(View.VISIBLE);
			unFinishVoteListView.setVisibility(View.GONE);
			detail.setVisibility(View.GONE);
			activity.updateSearch(true,keys[0],"请输入赛事名称或姓名查询");
			MobclickAgent.onEvent(getActivity(), "Tab_Guess_Unfinish");
			break;
		case R.id.finish_guess:
			unFinishListView.setVisibility(View.GONE);
			unFinishVoteListView.setVisibility(View.GONE);
			detail.setVisibility(View.VISIBLE);
			// The finished tab disables search and passes an empty key, whatever keys[1] holds.
			activity.updateSearch(false,"","请输入赛事名称或姓名查询");
			MobclickAgent.onEvent(getActivity(), "Tab_Guess_Finish");
			break;
		default:
			break;
		}
		loadData();
	}
	
	/**
	 * Row adapter for finished bets. Each row shows the outcome amount, the stake and both sides'
	 * labels, with the chosen side shaded.
	 */
	class MyBetAdapter extends ArrayAdapter<Bet> {
		public MyBetAdapter(Context context, List<Bet> objects) {
			super(context, -1, objects);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.balance_list_item, null);
			}
			Bet bet = getItem(position);
			// The shown gain is the prize, except when both options gave up; then the stake counts
			// as the win, so a stake of 50 with both sides given up shows plus 50.
			int win = bet.prize;
			if (bet.options[0].isGiveUp && bet.options[1].isGiveUp) {
				win = bet.amount;
			}
			LinearLayout players1 = (LinearLayout) convertView.findViewById(R.id.right_players1);
			LinearLayout players2 = (LinearLayout) convertView.findViewById(R.id.right_players2);
			ImageView iv_result = (ImageView) convertView.findViewById(R.id.iv_result);
			ImageView iv_result_prefix = (ImageView) convertView.findViewById(R.id.iv_result_prefix);
			TextView tv_result_count = (TextView) convertView.findViewById(R.id.tv_result_count);
			TextView tv_result_suffix = (TextView) convertView.findViewById(R.id.tv_result_suffix);
			TextView tv_bet_count = (TextView) convertView.findViewById(R.id.tv_bet_count);

			// A positive win shows in gold with its amount; zero or less shows as a grey loss of
			// the stake.
			if (win > 0) {// 赢了
				iv_result.setImageResource(R.drawable.balance_golden_medium);
				iv_result_prefix.setImageResource(R.drawable.balance_add_yellow_medium);
				tv_result_count.setTextColor(getResources().getColor(R.color.golden));
				tv_result_suffix.setTextColor(getResources().getColor(R.color.golden));
				tv_bet_count.setTextColor(getResources().getColor(R.color.golden));
				tv_result_count.setText(""+Math.abs(win));
			} else {
				iv_result.setImageResource(R.drawable.guess_result_lose_medium);
				iv_result_prefix.setImageResource(R.drawable.balance_minus_silver_medium);
				tv_result_count.setTextColor(0xff74748A);
				tv_result_suffix.setTextColor(0xff74748A);
				tv_bet_count.setTextColor(0xff74748A);
				tv_result_count.setText(""+Math.abs(bet.amount));
			}
			tv_bet_count.setText("投注" + bet.amount);
			TextView tv_left_player_name = (TextView) convertView.findViewById(R.id.tv_left_player_name);
			tv_left_player_name.setText(bet.options[0].label);
			TextView tv_right_player_name = (TextView) convertView.findViewById(R.id.tv_right_player_name1);
			tv_right_player_name.setText(bet.options[1].label);
			TextView tv_right_player_name2 = (TextView) convertView.findViewById(R.id.tv_right_player_name2);
			tv_right_player_name2.setText(bet.options[1].label);
			// A left label containing a comma or a plus is treated as a pair. It gets 140 dp
			// instead of 70, and the second right-side row is shown instead of the first.
			if (!TextUtils.isEmpty(bet.options[0].label)&&(bet.options[0].label.contains(",")||bet.options[0].label.contains("+"))) {
				tv_left_player_name.setMaxWidth(Utils.dip2px(getContext(), 140));
				players1.setVisibility(View.INVISIBLE);
				players2.setVisibility(View.VISIBLE);
			} else {
				tv_left_player_name.setMaxWidth(Utils.dip2px(getContext(), 70));
				players1.setVisibility(View.VISIBLE);
				players2.setVisibility(View.INVISIBLE);
			}
			// Shading marks the chosen side: none for a draw, the left name when isLeft, and
			// otherwise both right-side names.
			if (bet.isDraw) {
				tv_right_player_name.setBackgroundColor(0);
				tv_left_player_name.setBackgroundColor(0);
				tv_right_player_name2.setBackgroundColor(0);
			} else if (bet.isLeft) {
				tv_left_player_name.setBackgroundColor(0xffeeeeee);
				tv_right_player_name.setBackgroundColor(0);
				tv_right_player_name2.setBackgroundColor(0);
			} else {
				tv_right_player_name.setBackgroundColor(0xffeeeeee);
				tv_left_player_name.setBackgroundColor(0);
				tv_right_player_name2.setBackgroundColor(0xffeeeeee);
			}
			return convertView;
		}

	}

	
}
