/*
 * Lists the current user's recent games from GetRecentGameRequest and hands a chosen game's id
 * back to the activity that hosts it. The fields list, listView, mLoad, guessGroupAdapter,
 * cacheManager and options, and the view holders, come from GuessGroupBaseFragment; this class
 * loads data into them and binds the rows. Each pull-down replaces the whole list with the latest
 * response. A row with more than three players uses the doubles layout, and any other row uses the
 * singles layout. Picking a game sets RESULT_OK with key_game_id and finishes the host activity.
 */
package com.eldarix.happypingpang.android.guess2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.android.guess2.dto.DTORecentGame;
import com.eldarix.happypingpang.android.guess2.dto.ResultRecentGame;
import com.eldarix.happypingpang.android.guess2.net.GetRecentGameRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GuessTodayFragment extends
		GuessGroupBaseFragment<DTORecentGame> {
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Pulling down from the top reloads the whole list; there is no paging here.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	
	@Override
	protected void loadData() {
		GetRecentGameRequest request = new GetRecentGameRequest();
		// The numeric user id is turned into a string by concatenating it with "".
		request.user_id = "" + SportsApp.mAppInstance.getUserId();
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				ResultRecentGame recentGameResult = new Gson().fromJson(result,
						new TypeToken<ResultRecentGame>() {
						}.getType());
				// Only a parsed, ok response with a non-empty list replaces the rows; otherwise
				// the previous rows stay. The spinner is stopped in every case.
				if (recentGameResult != null && recentGameResult.isOk()) {
					List<DTORecentGame> recntList = recentGameResult
							.getDataList();
					if (recntList != null && !recntList.isEmpty()) {
						// The list is cleared before adding, so a refresh replaces the old rows
						// instead of appending to them.
						list.clear();
						list.addAll(recntList);
						guessGroupAdapter.notifyDataSetChanged();
					}
				}
				listView.onRefreshComplete();
			}
		});

	}
	
	@Override
    protected void onListViewRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
    }

	@Override
	protected int getListAdapterItemViewType(DTORecentGame item) {
		// For example, four players gives TYPE_DOUBLES, while two or three give TYPE_SINGLES. The
		// singles binder reads players 0 and 1, and the doubles binder reads players 0 to 3.
		return item.getPlayers().size() > 3 ? TYPE_DOUBLES : TYPE_SINGLES;
	}


	@Override
	protected void initSinglesView(
			GuessGroupBaseFragment<DTORecentGame>.SinglesViewHolder viewHolder,
			final int position) {
		String sDate = "";
		String sPreDate = "";
		Date date = null;
		try {
			// end_time is parsed with the pattern yyyy-MM-dd kk:mm, where kk is the hour from 1 to
			// 24. If parsing fails, date stays null and sDate stays empty, so the header gets no
			// text and the time is not set.
			date = (new SimpleDateFormat("yyyy-MM-dd kk:mm").parse(list
					.get(position).getEnd_time()));
			sDate = (new SimpleDateFormat("yyyy-MM-dd")).format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// The first row always shows the day header. Later rows show it only when both days parse
		// and differ from the previous row's day, so a run of games on the same day shares one
		// header.
		if (position == 0) {
			viewHolder.titleLinear.setVisibility(View.VISIBLE);

		} else {
			try {
				Date preDate = (new SimpleDateFormat("yyyy-MM-dd kk:mm"))
						.parse(list.get(position - 1).getEnd_time());
				sPreDate = (new SimpleDateFormat("yyyy-MM-dd")).format(preDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (!sDate.isEmpty() && !sPreDate.isEmpty() && !sDate.equals(sPreDate)) {
				viewHolder.titleLinear.setVisibility(View.VISIBLE);
			} else {
				viewHolder.titleLinear.setVisibility(View.GONE);
			}
		}

		if (date != null) {
			viewHolder.time.setText((new SimpleDateFormat("HH:mm")).format(date));
		}
		
		// This screen offers bets, so the bet controls are shown and the result and end parts are
		// hidden. These are set on every bind because holders are reused across rows.
		viewHolder.betButton.setVisibility(View.VISIBLE);
		viewHolder.betLinear.setVisibility(View.VISIBLE);
		viewHolder.resultLinear.setVisibility(View.GONE);
		viewHolder.betNum.setText(list.get(position).getBet_count());
		viewHolder.endButton.setVisibility(View.GONE);

		cacheManager.displayImage(list.get(position).getPlayers().get(0)
				.getAvatar(), viewHolder.player1, options);
		cacheManager.displayImage(list.get(position).getPlayers().get(1)
				.getAvatar(), viewHolder.player2, options);
		viewHolder.player1Name.setText(list.get(position).getPlayers().get(0)
				.getName());
		viewHolder.player2Name.setText(list.get(position).getPlayers().get(1)
				.getName());
		viewHolder.titleTxt.setText(sDate);
		// Does the same as jump2Bet: it returns this row's game id and closes the host activity.
		viewHolder.betButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = list.get(position)
						.getId();
				Intent intent = new Intent();
				intent.putExtra("key_game_id", id);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		
	}

	/**
	 * Same date-header rules as the singles binder, but it fills four player avatars and names.
	 */
	@Override
	protected void initDoublesView(
			GuessGroupBaseFragment<DTORecentGame>.DoublesViewHolder viewHolder,
			final int position) {
		String sDate = "";
		String sPreDate = "";
		Date date = null;
		try {
			date = (new SimpleDateFormat("yyyy-MM-dd kk:mm").parse(list.get(
					position).getEnd_time()));
			sDate = (new SimpleDateFormat("yyyy-MM-dd")).format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		if (position == 0) {
			viewHolder.titleLinear.setVisibility(View.VISIBLE);
		} else {
			try {
				Date preDate = (new SimpleDateFormat("yyyy-MM-dd kk:mm"))
						.parse(list.get(position - 1).getEnd_time());
				sPreDate = (new SimpleDateFormat("yyyy-MM-dd")).format(preDate);

				if (date != null) {
					viewHolder.time.setText((new SimpleDateFormat("HH:mm"))
							.format(date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (!sDate.isEmpty() && !sPreDate.isEmpty() && !sDate.equals(sPreDate)) {
				viewHolder.titleLinear.setVisibility(View.VISIBLE);
			} else {
				viewHolder.titleLinear.setVisibility(View.GONE);
			}
		}

		viewHolder.betButton.setVisibility(View.VISIBLE);
		viewHolder.betLinear.setVisibility(View.VISIBLE);
		viewHolder.resultLinear.setVisibility(View.GONE);
		viewHolder.betNum.setText(list.get(position).getBet_count());
		viewHolder.endButton.setVisibility(View.GONE);
		cacheManager.displayImage(list.get(position).getPlayers().get(0)
				.getAvatar(), viewHolder.player1, options);
		cacheManager.displayImage(list.get(position).getPlayers().get(1)
				.getAvatar(), viewHolder.player2, options);
		cacheManager.displayImage(list.get(position).getPlayers().get(2)
				.getAvatar(), viewHolder.player3, options);
		cacheManager.displayImage(list.get(position).getPlayers().get(3)
				.getAvatar(), viewHolder.player4, options);
		viewHolder.player1Name.setText(list.get(position).getPlayers().get(0)
				.getName());
		viewHolder.player2Name.setText(list.get(position).getPlayers().get(1)
				.getName());
		viewHolder.player3Name.setText(list.get(position).getPlayers().get(2)
				.getName());
		viewHolder.player4Name.setText(list.get(position).getPlayers().get(3)
				.getName());
		viewHolder.titleText.setText(sDate);
		if (date != null) {
			viewHolder.time.setText((new SimpleDateFormat("HH:mm")).format(date));
		}
		viewHolder.betButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delegates to jump2Bet, the same handler used for a row tap.
				jump2Bet(position);
				
			}
		});
	}

	@Override
	protected void onLastViewVisible() {  }

	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
		jump2Bet(position);
	}

	/**
	 * Puts the game id under key_game_id, sets RESULT_OK and finishes the host activity, so a
	 * caller that started it for a result receives the chosen id.
	 */
	private void jump2Bet(int position){
		String id = list.get(position).getId();
		Intent intent = new Intent();
		intent.putExtra("key_game_id", id);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
}
