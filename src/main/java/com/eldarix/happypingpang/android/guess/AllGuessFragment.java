/*
 * Shows two paged lists behind a radio tab, plain votes and match guesses, and only the visible
 * list loads, searches or pages. Votes are parsed into voteList and shown directly. Guess pages
 * are merged into guessesMap by game name and then flattened into guessesList, with a header row
 * per game. Each list keeps its own page number, search key and two flags: one says a request is
 * in flight, the other says more pages may exist. Clearing a list resets these so the next load
 * starts again at page 1. Row taps open detail screens with request code 1024, which the host
 * activity handles.
 */
package com.eldarix.happypingpang.android.guess;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.widget.PullListView;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.eldarix.happypingpang.oldandroid.widget.section.NewPinnedHeaderListView;
import com.eldarix.happypingpang.oldandroid.widget.section.NewSectionListAdapter;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取所有赛事竞猜列表
 * 
 */
public class AllGuessFragment extends TabFragment implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "AllGuessFragment";

	/**
	 * Caches images in memory and on disk, so the image loaded ahead of a tap is cached before the
	 * detail screen opens.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	private PullListView votesListView;

	private ImageLoader cacheManager;

	private View content;

	private NewPinnedHeaderListView guessListView;

	private VoteAdapter votesAdapter;
	/**
	 * The CanLoad flags say a further page may exist. The Load flags say a request is in flight,
	 * and they block duplicate paging requests.
	 */
	private boolean isVoteCanLoad = true, isGuessCanLoad = true;
	private boolean isVoteLoad, isGuessLoad;

	/**
	 * Last page requested per list; 0 means nothing is loaded yet, so the next request asks for
	 * page 1.
	 */
	private int mVotePage, mGuessPage;
	private List<Vote> voteList = new ArrayList<Vote>();

	/**
	 * Game name maps to its guesses, kept across pages in insertion order so sections keep the
	 * order they first arrived in.
	 */
	private Map<String, List<GuessDetail>> guessesMap = new LinkedHashMap<String, List<GuessDetail>>();

	class MyAdapter extends ArrayAdapter<Bean> {

		public MyAdapter(Context context, int textViewResourceId, Bean[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position % 2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					convertView = View.inflate(getContext(), R.layout.recode_header, null);
				}
			} else {
				if (convertView == null) {
					convertView = View.inflate(getContext(), R.layout.guess_list_item, null);
				}
			}
			return convertView;
		}
	}

	class Bean extends SectionListItem {

	}

	private ProgressDialog progress;
	private Load mLoad;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoad = new Load(getActivity());
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		cacheManager = ImageLoader.getInstance();
	}

	private void dismissProgressDialog() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		guessesList.clear();
		guessesMap.clear();
	}

	public void refreshUI() {
		if (votesAdapter != null) {
			votesAdapter.notifyDataSetChanged();
		}
		if (guessAdapter != null) {
			guessAdapter.getSourceAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Search keys per tab: index 0 for votes, index 1 for guesses.
	 */
	private String keys[] = new String[2];
	@Override
	public void search(String key) {
		// Only a visible list takes the key and is cleared; initData then reloads it from page 1
		// with the new key.
		if (votesListView.getVisibility() == View.VISIBLE) {
			keys[0] = key;
			clearVote();
		}
		if (guessListView.getVisibility() == View.VISIBLE) {
			keys[1] = key;
			clearGuess();
		}
		loadData();
	}

	@Override
	public String getSearchKey() {
		if (votesListView != null && guessListView != null) {
			if (votesListView.getVisibility() == View.VISIBLE) {
				return keys[0];
			} else if (guessListView.getVisibility() == View.VISIBLE) {
				return keys[1];
			}
		}
		return "";
	}

	@Override
	public String getSearchHint() {
		if (votesListView != null && guessListView != null) {
			if (votesListView.getVisibility() == View.VISIBLE) {
				return "请输入关键字查询";
			} else if (guessListView.getVisibility() == View.VISIBLE) {
				return "请输入赛事名称或姓名查询";
			}
		}
		return "请输入关键字查询";
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initData() {
		// Loads page 1 only for the visible list, and only when it is empty and not known to be
		// exhausted.
		if (votesListView.getVisibility() == View.VISIBLE && voteList.size() == 0 && isVoteCanLoad) {
			getAllVotes(true, true);
		}
		if (guessListView.getVisibility() == View.VISIBLE && guessesList.size() == 0 && isGuessCanLoad) {
			loadGuess(true, true);
		}
	}

	public void clearVote() {
		voteList.clear();
		isVoteCanLoad = true;
		isVoteLoad = false;
		mVotePage = 0;
		if (votesAdapter != null) {
			votesAdapter.notifyDataSetChanged();
		}
	}

	public void clearGuess() {
		guessesList.clear();
		guessesMap.clear();
		isGuessCanLoad = true;
		isGuessLoad = false;
		mGuessPage = 0;
		if (guessAdapter != null) {
			guessAdapter.getSourceAdapter().notifyDataSetChanged();
			;
		}
	}

	public void clearAll() {
		clearVote();
		clearGuess();
	}

	@Override
	public void loadData() {
		initData();
	}

	private void getAllVotes(final boolean showProgress, boolean userCache) {
		VoteListRequest request = new VoteListRequest(true);
		request.limit = 20;
		// Pull-to-refresh and clearVote set the page to 0, so this turns it into 1, and the
		// callback then replaces the list instead of appending.
		if (mVotePage == 0) {
			mVotePage = 1;
		} else {
			mVotePage++;
		}
		request.page = mVotePage;
		request.setUserCache(userCache);
		request.userId = 1;
		request.key = keys[0];
		isVoteLoad = true;
		mLoad.setProgressDialogVisiility(showProgress);
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				if (getActivity() == null) {
					return;
				}
				try {
					CharSequence lastUpdated = getString(R.string.last_updated,
							DateFormat.format("yyyy年MM月dd日 kk:mm", new Date()));
					votesListView.onRefreshComplete(lastUpdated.toString());
					// Page 1 replaces the list, so it counts from 0. Only a response that added
					// exactly 20 items allows the next page.
					int old = mVotePage == 1 ? 0 : voteList.size();
					// Example: with 40 votes loaded, page 3 has old = 40. If it brings 20 more
					// rows the size is 60, and the next page is allowed. A refreshed page 1 with
					// 15 rows gives 15 - 0, which stops paging.
					if (mVotePage == 1) {
						voteList.clear();
						votesAdapter.notifyDataSetChanged();
					}
					isVoteLoad = false;
					JSONObject o = new JSONObject(result);
					if (o.optBoolean("result")) {

						if (!o.getJSONObject("data").isNull("guesses")) {
							JSONArray guesses = o.getJSONObject("data").getJSONArray("guesses");

							for (int i = 0; i < guesses.length(); i++) {
								JSONObject data = guesses.getJSONObject(i);
								voteList.add(Vote.parseJson(data));
							}
							if (voteList.size() - old == 20) {
								isVoteCanLoad = true;
							} else {
								isVoteCanLoad = false;
							}
							votesAdapter.notifyDataSetChanged();
						}
						// Success returns here and skips the failure toast. A null "guesses"
						// adds no rows and leaves the paging flag unchanged.
						return;
					} else {
						String m = o.optString("message");
						Log.e(TAG, m + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached when "result" is false or parsing throws. The failed page is asked again next time.
				mVotePage--;
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		content = inflater.inflate(R.layout.all_guess, null);
		guessListView = (NewPinnedHeaderListView) content.findViewById(R.id.contest_list);
		guessListView.setOnItemClickListener(this);
		votesListView = (PullListView) content.findViewById(R.id.vote_list);
		votesListView.setOnItemClickListener(this);

		RadioGroup all_tabs = (RadioGroup) content.findViewById(R.id.all_tabs);
		all_tabs.setOnCheckedChangeListener(this);

		votesListView.addHeaderView();
		votesListView.setOnRefreshListener(new PullListView.OnRefreshListener() {

			// Resets paging so getAllVotes asks for page 1 without cache.
			@Override
			public void onRefresh() {
				mVotePage = 0;
				setCanSearch(true);
				((HppActivity) getActivity()).updateSearchView(AllGuessFragment.this);
				getAllVotes(false, false);
			}
		});
		votesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A list that fits on one screen keeps its first row at 0, so it never triggers
				// paging here.
				if (firstVisibleItem == 0) {
					return;
				}
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (totalItemCount > 0) {
						if (isVoteCanLoad && !isVoteLoad) {
							Toast.makeText(getActivity(), R.string.load_next_page, Toast.LENGTH_SHORT).show();
							getAllVotes(false, true);
						}
					}
				}
			}
		});

		guessListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadGuess pre-increments the page, so 0 makes this request page 1, and its
				// callback clears guessesMap.
				mGuessPage = 0;
				loadGuess(false, false);
				setCanSearch(true);
				((HppActivity) getActivity()).updateSearchView(AllGuessFragment.this);
			}
		});
		guessListView.setOnLoadMoreListener(new NewPinnedHeaderListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (isGuessCanLoad && !isGuessLoad) {
					Toast.makeText(getActivity(), R.string.load_next_page, Toast.LENGTH_SHORT).show();
					loadGuess(false, true);
				}
			}
		});

		// The adapter wraps voteList itself, so changes to that list only need
		// notifyDataSetChanged.
		votesAdapter = new VoteAdapter(getActivity(), voteList);

		votesListView.setAdapter(votesAdapter);
		loadData();
		return content;
	}

	/**
	 * 拉取竞猜数据
	 * 
	 * @param showProgress
	 * @param useCache
	 */
	private void loadGuess(final boolean showProgress, boolean useCache) {
		GuessListRequest request = new GuessListRequest();
		request.mLimit = 20;
		// Pre-increment: a page of 0 sends 1. A failure decrements it again so the same page is
		// retried.
		request.mPage = ++mGuessPage;
		request.key = keys[1];
		request.mType = "all";
		// The user id is sent only while an account with a user is present; otherwise the request
		// has none.
		if (SportsApp.mAppInstance.mAccount != null && SportsApp.mAppInstance.mAccount.mUser != null) {
			request.userId = SportsApp.mAppInstance.mAccount.mUser.id;
		}
		isGuessLoad = true;
		request.setUserCache(useCache);
		mLoad.setProgressDialogVisiility(showProgress);
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
			}

			@Override
			public void callback(boolean ifSuccess, String result, Object json) {
				if (getActivity() == null) {
					return;
				}
				CharSequence lastUpdated = getString(R.string.last_updated, DateFormat.format("yyyy年MM月dd日 kk:mm", new Date()));
				guessListView.onRefreshComplete();
				guessListView.setLastUpdatedLabel(lastUpdated);
				isGuessLoad = false;
				if (!ifSuccess) {
					mGuessPage--;
					Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_LONG).show();
				} else {
					// Page 1 drops earlier groups; later pages add to the existing groups before
					// the list is rebuilt.
					if (mGuessPage == 1) {
						guessesMap.clear();
					}
					JSONObject j = (JSONObject) json;
					parseData(j);
					updateListView();
				}
			}
		});
	}

	private void updateListView() {
		// The section adapter is created lazily on the first non-empty result. It is set on both
		// the pull-to-refresh wrapper and its inner ListView, and later loads only notify it.
		if (guessAdapter == null) {
			if (guessesList.size() == 0) {
				return;
			}
			guessAdapter = new NewSectionListAdapter<GuessAdapter>(getActivity(), new GuessAdapter(getActivity(), guessesList));
			guessListView.setAdapter(guessAdapter);
			guessListView.getRefreshableView().setAdapter(guessAdapter.getSourceAdapter());

			guessListView.setPinnedHeaderView(getActivity().getLayoutInflater().inflate(R.layout.guess_item_head, guessListView, false));

		} else {
			guessAdapter.getSourceAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Flattened rows for the guess list: for each game, a header row, then its guesses. It is
	 * rebuilt from guessesMap after each page.
	 */
	public List<GuessDetail> guessesList = new ArrayList<GuessDetail>();
	private NewSectionListAdapter<GuessAdapter> guessAdapter;

	private void parseData(JSONObject data) {
		// The whole flat list is rebuilt from the accumulated map, so rows from earlier pages are
		// regenerated, not appended.
		guessesList.clear();
		try {

			JSONArray guesses = data.getJSONArray("guesses");
			int size = 0, total = guesses.length();
			for (int i = 0; i < total; i++) {
				JSONObject guess = guesses.getJSONObject(i);
				GuessDetail detail = GuessDetail.parseGuesses(guess);
				if (detail != null) {
					List<GuessDetail> details = guessesMap.get(detail.gameName);
					if (details == null) {
						details = new ArrayList<GuessDetail>();
						guessesMap.put(detail.gameName, details);
					}
					details.add(detail);
					size++;
				}
			}
			// Counts only details that parsed to non-null in this page. Example: 20 gives true, 13
			// gives false, and 0 also gives false. A parse exception stops paging too.
			if (size != 0 && size % 20 == 0) {
				isGuessCanLoad = true;
			} else {
				isGuessCanLoad = false;
			}

			refreshGuessList(guessesMap);
		} catch (Exception e) {
			e.printStackTrace();
			isGuessCanLoad = false;
		}

	}

	private void refreshGuessList(Map<String, List<GuessDetail>> guessesMap) {
		// Example: game "A" with 3 guesses adds a header row and 3 rows, all with section "A(3场)".
		// They share one params map, keyed by R.id.title and R.id.times.
		for (Map.Entry<String, List<GuessDetail>> entry : guessesMap.entrySet()) {
			List<GuessDetail> value = entry.getValue();

			Map<Integer, String> params = new HashMap<Integer, String>();
			params.put(R.id.title, entry.getKey());
			params.put(R.id.times, "(" + value.size() + "场)");
			String s = entry.getKey() + "(" + value.size() + "场)";

			// Synthetic header row: gameId holds the count text, not an id.
			GuessDetail d = new GuessDetail();
			d.gameName = entry.getKey();
			d.gameId = "(" + value.size() + "场)";
			d.section = s;
			d.params = params;
			guessesList.add(d);
			for (GuessDetail g : value) {
				g.params = params;
				g.section = s;
				guessesList.add(g);
			}

		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
		if (!SportsApp.mAppInstance.isLogined()) {
			LoginHelper.checkLoginDialog(getActivity());
		} else {
			// The parent tells the lists apart. Guess rows carry their index into guessesList as
			// the view tag, and rows whose tag is null are ignored.
			if (parent == guessListView.getRefreshableView()) {
				if (view.getTag() != null) {
					final GuessDetail d = guessesList.get((Integer) view.getTag());
					GuessHelp.readGuess(d.id);
					// Modes other than "single" open GuessDetailActivity. Single guesses open
					// NewGuessDetailActivity, which waits for the background image to load first
					// when one is set.
					if (!TextUtils.equals(d.mode, "single")) {
						Intent intent = new Intent(getActivity(), GuessDetailActivity.class);
						intent.putExtra("guess", d);
						getActivity().startActivityForResult(intent, 1024);
					} else {
						if (TextUtils.isEmpty(d.background) || "null".equals(d.background)) {
							Intent intent = new Intent(getActivity(), NewGuessDetailActivity.class);
							intent.putExtra("guess", d);
							getActivity().startActivityForResult(intent, 1024);
						} else {
							progress = ProgressDialog.show(getActivity(), getString(R.string.app_name), "请稍等，正在加载数据...");
							// loadImageSync blocks, so it runs off the main thread. The activity
							// is checked again after the load because the fragment may have been
							// detached meanwhile.
							new Thread() {
								public void run() {
									cacheManager.loadImageSync(d.background, options);
									if (getActivity() == null) {
										return;
									}
									Intent intent = new Intent(getActivity(), NewGuessDetailActivity.class);
									intent.putExtra("guess", d);
									getActivity().startActivityForResult(intent, 1024);
									dismissProgressDialog();
								};
							}.start();

						}
					}
					guessAdapter.getSourceAdapter().notifyDataSetChanged();
				}
			} else {
				// Vote rows carry the Vote itself as their tag; unpublished votes do not open.
				Vote vote = (Vote) view.getTag();
				if (!vote.isUnPublish()) {
					Intent intent = new Intent(getActivity(), VoteActivity.class);
					intent.putExtra("vote", vote);
					getActivity().startActivityForResult(intent, 1024);
				}
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.vote_guess:
			guessListView.setVisibility(View.GONE);
			votesListView.setVisibility(View.VISIBLE);
			MobclickAgent.onEvent(getActivity(), "Tab_Guess_All_Guess");
			break;
		case R.id.contest_guess:
			guessListView.setVisibility(View.VISIBLE);
			votesListView.setVisibility(View.GONE);
			MobclickAgent.onEvent(getActivity(), "Tab_Guess_All_Vote");
			break;
		default:
			break;
		}
		// Loads the first page of the newly shown tab if it is still empty.
		initData();
	}

}
