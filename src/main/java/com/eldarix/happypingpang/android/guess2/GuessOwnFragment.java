/*
 * Lists the games requested for the current user id, 20 per page, through the shared Load helper,
 * appending each page to list. loadData, pull-to-refresh and reaching the last row all lead to
 * loadDataImpl, which parses the response and keeps the points value used later when an item is
 * opened. Rows with more than three players use the doubles layout. Both bind methods show a date
 * header only where the end day changes from the row above, and show the time, score, avatars and
 * a status-dependent result. A click opens GuessMainActivity with the item as JSON or, for status
 * 2, hands the contest id back to the host activity and finishes it.
 */
package com.eldarix.happypingpang.android.guess2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.android.guess2.dto.DTOMyGameItem;
import com.eldarix.happypingpang.android.guess2.dto.ResultMyGamesReq;
import com.eldarix.happypingpang.android.guess2.net.GetMyGamesRequest;
import com.eldarix.happypingpang.oldandroid.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GuessOwnFragment extends GuessGroupBaseFragment<DTOMyGameItem> {

	/**
	 * 有多少个积分
	 */
	private String point;

	@Override
	protected void loadData() {
		// isFirst is true because no pull refresh is running, so the callback skips
		// onRefreshComplete; page starts at 1.
		loadDataImpl(getPage(), true);
	}

	@Override
	protected void onListViewRefresh(PullToRefreshBase<ListView> refreshView) {
		// The callback appends, so the old items are cleared first; the adapter is notified at
		// once so the list stops showing them.
		list.clear();
		guessGroupAdapter.notifyDataSetChanged();
		setPage(1);
		loadDataImpl(getPage(), false);
	}

	private void loadDataImpl(int page, final boolean isFirst) {
		GetMyGamesRequest request = new GetMyGamesRequest();
		// Page size 20, the same number onLastViewVisible passes to Utils.ifCanLoad.
		request.limit = "20";
		request.page = page + "";
		request.userId = SportsApp.mAppInstance.getUserId() + "";

		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean isSuccess, String result) {
				// The response is parsed twice: first as DTOBase to check isOk (an empty or non-JSON
				// result gives none), then in full as ResultMyGamesReq only when it is OK.
				// isSuccess is always false here (the Load is set to ifNoCheck), so it is not read.
				DTOBase temp = null;
				try {
					temp = new Gson().fromJson(result, new TypeToken<DTOBase>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only an OK response changes anything; otherwise list, pageCount and point are
				// left as they were.
				if (temp != null && temp.isOk()) {
					ResultMyGamesReq playerRes = new Gson().fromJson(result,
							new TypeToken<ResultMyGamesReq>() {
							}.getType());

					// Each page's response overwrites the count and point; point is later sent
					// with an item on click.
					setPageCount(playerRes.getData().getCount());
					point = playerRes.getData().getPoint();
					List<DTOMyGameItem> items = playerRes.getData().getList();
					// An empty page leaves the list untouched; otherwise items go after the
					// existing ones, so pages appear in the order they arrive.
					if (items != null && !items.isEmpty()) {
						list.addAll(items);
						guessGroupAdapter.notifyDataSetChanged();
					}
				}
				// Runs for refresh and next-page loads whether or not parsing worked, so the
				// refresh indicator is always stopped.
				if (!isFirst) {
					listView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	protected int getListAdapterItemViewType(DTOMyGameItem data) {
		// Four players give TYPE_DOUBLES and two give TYPE_SINGLES; the binders read players 0–3
		// and 0–1 to match.
		return data.getPlayers().size() > 3 ? TYPE_DOUBLES : TYPE_SINGLES;
	}

	@Override
	protected void initSinglesView(SinglesViewHolder viewHolder, final int position) {
		String sDate = "";
		String sPreDate = "";
		java.util.Date date = null;
		try {
			// If parsing fails, sDate stays "" and date stays null, which hides the header for
			// this row.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list.get(position).getEnd_time());
			// 获取当前日期
			sDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		if (position == 0) {
			viewHolder.titleLinear.setVisibility(View.VISIBLE);
		} else {
			try {
				java.util.Date preDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list
						.get(position - 1).getEnd_time());
				// 获取前一项日期
				sPreDate = new SimpleDateFormat("yyyy-MM-dd").format(preDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The header shows only when both days parsed and differ, so rows ending on the same
			// day share the header of the first of them.
			if (!sDate.isEmpty() && !sPreDate.isEmpty() && !sDate.equals(sPreDate))
				viewHolder.titleLinear.setVisibility(View.VISIBLE);
			else
				viewHolder.titleLinear.setVisibility(View.GONE);
		}

		if (date != null) {
			viewHolder.time.setText((new SimpleDateFormat("HH:mm").format(date)));
		}
		// Own-game rows always show the result area and end button and never the bet area,
		// whatever the status.
		viewHolder.betLinear.setVisibility(View.GONE);
		viewHolder.resultLinear.setVisibility(View.VISIBLE);
		viewHolder.endButton.setVisibility(View.VISIBLE);

		list.get(position).getStatus();
		final int bet_status = list.get(position).getBet_status();
		// Status 3 shows an in-progress label, 2 shows nothing, and any other value shows coin as
		// a signed number: "15" becomes "+15", "-5" stays "-5" and "0" stays "0".
		if (bet_status == 3) {
			viewHolder.result.setText("进行中...");
		} else if (bet_status == 2) {
			viewHolder.result.setText("");
		} else {
			int coin = Integer.parseInt(list.get(position).getCoin());
			if (coin > 0) {
				viewHolder.result.setText("+" + coin);
			} else
				viewHolder.result.setText(coin + "");
		}

		viewHolder.score.setText(list.get(position).getBet_score());
		cacheManager.displayImage(list.get(position).getPlayers().get(0).getAvatar(),
				viewHolder.player1, options);
		cacheManager.displayImage(list.get(position).getPlayers().get(1).getAvatar(),
				viewHolder.player2, options);
		viewHolder.player1Name.setText(list.get(position).getPlayers().get(0).getName());
		viewHolder.player2Name.setText(list.get(position).getPlayers().get(1).getName());
		viewHolder.titleTxt.setText(sDate);

		// The listener is replaced on every bind because row views are recycled; it keeps this
		// binding's status and position.
		viewHolder.resultLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as jump2Bet.
				if (bet_status == 2) {
					Intent intent = new Intent();
					String id = list.get(position).getContest_id();
					intent.putExtra("key_game_id", id);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		});
	}

	@Override
	protected void initDoublesView(DoublesViewHolder viewHolder, final int position) {
		String sDate = "";
		String sPreDate = "";
		java.util.Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list.get(position).getEnd_time());
			// 获取当前日期
			sDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		if (position == 0) {
			viewHolder.titleLinear.setVisibility(View.VISIBLE);
		} else {
			try {
				java.util.Date preDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list
						.get(position - 1).getEnd_time());
				// 获取前一项日期
				sPreDate = new SimpleDateFormat("yyyy-MM-dd").format(preDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (!sDate.isEmpty() && !sPreDate.isEmpty() && !sDate.equals(sPreDate))
				viewHolder.titleLinear.setVisibility(View.VISIBLE);
			else
				viewHolder.titleLinear.setVisibility(View.GONE);
		}

		if (date != null) {
			viewHolder.time.setText((new SimpleDateFormat("HH:mm").format(date)));
		}
		viewHolder.betLinear.setVisibility(View.GONE);
		viewHolder.resultLinear.setVisibility(View.VISIBLE);
		viewHolder.endButton.setVisibility(View.VISIBLE);

		// Unlike the singles row, other statuses show the coin string as received, with no "+"
		// added.
		final int bet_status = list.get(position).getBet_status();
		if (bet_status == 3) {
			viewHolder.result.setText("进行中...");
		} else if (bet_status == 2) {
			viewHolder.result.setText("");
		} else
			viewHolder.result.setText(list.get(position).getCoin());

		viewHolder.score.setText(list.get(position).getBet_score());

		// Players 0 to 3 fill slots 1 to 4 in order.
		cacheManager.displayImage(list.get(position).getPlayers().get(0).getAvatar(),
				viewHolder.player1, options);
		cacheManager.displayImage(list.get(position).getPlayers().get(1).getAvatar(),
				viewHolder.player2, options);
		cacheManager.displayImage(list.get(position).getPlayers().get(2).getAvatar(),
				viewHolder.player3, options);
		cacheManager.displayImage(list.get(position).getPlayers().get(3).getAvatar(),
				viewHolder.player4, options);
		viewHolder.player1Name.setText(list.get(position).getPlayers().get(0).getName());
		viewHolder.player2Name.setText(list.get(position).getPlayers().get(1).getName());
		viewHolder.player3Name.setText(list.get(position).getPlayers().get(2).getName());
		viewHolder.player4Name.setText(list.get(position).getPlayers().get(3).getName());
		viewHolder.titleText.setText(sDate);

		viewHolder.resultLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bet_status == 2) {
					jump2Bet(position);
				}
			}
		});
	}

	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(getActivity(), GuessMainActivity.class);
		// The base class has already shifted position by one, so it indexes list directly.
		DTOMyGameItem myGameItem = list.get(position);

		int bet_status = myGameItem.getBet_status();
		intent.putExtra("key_mygame", new Gson().toJson(myGameItem));
		// Status 3 maps to key_type 2, 4 to 3 and 5 to 4; status 2 leaves through jump2Bet; any
		// other status leaves key_type unset.
		if (bet_status == 3) {
			intent.putExtra("key_type", 2);// 进行中
		} else if (bet_status == 2) {
			jump2Bet(position);
			return;
		} else if (bet_status == 4) {
			intent.putExtra("key_type", 3);
		} else if (bet_status == 5) {
			intent.putExtra("key_type", 4);
		}

		intent.putExtra("key_time", myGameItem.getEnd_time());
		// point comes from the latest successful response and is null before any.
		intent.putExtra("key_point", point);
		startActivity(intent);
	}

	/**
	 * 跳转到投注
	 */
	private void jump2Bet(int position) {
		// Gives the contest id back, with RESULT_OK, to whatever started the host activity, then
		// closes that activity.
		Intent intent = new Intent();
		String id = list.get(position).getContest_id();
		intent.putExtra("key_game_id", id);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	protected void onLastViewVisible() {
		// 加载下一页
		boolean ifCanLoad = Utils.ifCanLoad(guessGroupAdapter, 20, getPage());
		// getNextPage advances page before the request is sent, so the next check already sees the
		// new page number.
		if (ifCanLoad) {
			loadDataImpl(getNextPage(), false);
			Toast.makeText(getActivity(), "加载下一页", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "已加载最后一页", Toast.LENGTH_SHORT).show();
		}
	}
}
