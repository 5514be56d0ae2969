/*
 * Shows finished games in a paged pull-to-refresh list, twenty per page, and opens a detail screen
 * when a row is tapped. loadDataImpl fetches one page and appends its items to the base fragment's
 * shared list, also storing the page count and a point value from the response. Rows with more
 * than three players use the doubles layout and the others use the singles layout. Each row shows
 * a date header only where its day differs from the row above. Reaching the last row loads the
 * next page while Utils.ifCanLoad allows it.
 */
package com.eldarix.happypingpang.android.guess2;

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
import com.eldarix.happypingpang.android.guess2.dto.DTOPastGameItem;
import com.eldarix.happypingpang.android.guess2.dto.ResultPastGame;
import com.eldarix.happypingpang.android.guess2.net.GetPastGamesRequest;
import com.eldarix.happypingpang.oldandroid.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GuessEndFragment extends GuessGroupBaseFragment<DTOPastGameItem>{

	private String point;
	@Override
	protected void loadData() {
		// isFirst true means no pull-to-refresh is in progress, so the callback skips
		// onRefreshComplete.
		loadDataImpl(getPage(), true);
	}

	@Override
	protected void onListViewRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is emptied and the adapter told before page 1 is reloaded, so old rows are not
		// shown alongside the fresh page; isFirst false then stops the refresh spinner.
		list.clear();
		guessGroupAdapter.notifyDataSetChanged();
		setPage(1);
		loadDataImpl(getPage(), false);
	}


	private void loadDataImpl(int page ,final boolean isFirst) {
		GetPastGamesRequest request = new GetPastGamesRequest();
		// This page size must match the 20 passed to Utils.ifCanLoad in onLastViewVisible, which
		// decides whether a further page exists.
		request.limit = "20";
		request.page = page+"";
		request.userId = SportsApp.mAppInstance.getUserId()+"";
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				// The response is parsed first as the bare envelope; an empty or non-JSON result
				// gives none. It is parsed into the full result only when the envelope reports ok.
				// ifSuccess is always false here (the Load is set to ifNoCheck), so it is not read.
				DTOBase base = null;
				try {
					base = new Gson().fromJson(result,new TypeToken<DTOBase>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(base != null && base.isOk()){
					ResultPastGame resultPastGame = new Gson().fromJson(result,new TypeToken<ResultPastGame>() {}.getType());
					
					// point is replaced on every successful page, and that one value is shared by
					// all rows when a row is clicked.
					setPageCount(resultPastGame.getData().getCount());
					
					point = resultPastGame.getData().getPoint();
					List<DTOPastGameItem> list = resultPastGame.getData().getList();
					// Items are appended, not replaced, which is how later pages extend earlier
					// ones.
					if(list != null && !list.isEmpty()){
						GuessEndFragment.this.list.addAll(list);
						guessGroupAdapter.notifyDataSetChanged();
					}
					
				}
				if(!isFirst){
					listView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	protected int getListAdapterItemViewType(DTOPastGameItem model) {
		// Four or more players means doubles; the singles layout then reads players 0 and 1, so
		// each game needs at least two players.
		if(model.getPlayers().size()>3){
			return TYPE_DOUBLES;
		}
		return TYPE_SINGLES;
	}

	@Override
	protected void initSinglesView(
			GuessGroupBaseFragment<DTOPastGameItem>.SinglesViewHolder holder,
			int position) {
		String sDate = "";
		Date dDate = null;
		String sPreDate = "";
		
			try {
				dDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list.get(position).getEnd_time());
				sDate = new SimpleDateFormat("yyyy-MM-dd").format(dDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The header shows for the first row, or when both this row's and the previous row's
			// end times parse and fall on different days. A failed parse leaves its date empty and
			// hides the header. Rows are compared only with their neighbour, so rows group by day
			// only when games of the same day arrive next to each other.
			if(position == 0){
				holder.titleLinear.setVisibility(View.VISIBLE);
			}else {
				try {
					Date preDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list.get(position-1).getEnd_time());
					sPreDate = new SimpleDateFormat("yyyy-MM-dd").format(preDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(!sDate.isEmpty() && !sPreDate.isEmpty() && !sDate.equals(sPreDate)){
					holder.titleLinear.setVisibility(View.VISIBLE);
				}else {
					holder.titleLinear.setVisibility(View.GONE);
				}
			}
			// An unparseable end time leaves the time text untouched.
			if(dDate != null){
				holder.time.setText(new SimpleDateFormat("HH:mm").format(dDate));
			}
			// Finished games hide the bet button and result area but keep the bet count and the
			// end marker visible.
			holder.betButton.setVisibility(View.GONE);
			holder.betLinear.setVisibility(View.VISIBLE);
			holder.resultLinear.setVisibility(View.GONE);
			holder.betNum.setText(list.get(position).getBet_count());
			holder.endButton.setVisibility(View.VISIBLE);
			
			cacheManager.displayImage(list.get(position).getPlayers().get(0).getAvatar(),
					holder.player1, options);
			cacheManager.displayImage(list.get(position).getPlayers().get(1).getAvatar(),
					holder.player2, options);
			holder.player1Name.setText(list.get(position).getPlayers().get(0).getName());
			holder.player2Name.setText(list.get(position).getPlayers().get(1).getName());
			holder.result.setVisibility(View.GONE);
			holder.score.setVisibility(View.GONE);
			
			holder.titleTxt.setText(sDate);
	}

	@Override
	protected void initDoublesView(
			GuessGroupBaseFragment<DTOPastGameItem>.DoublesViewHolder holder,
			int position) {
		String sDate = "";
		Date dDate = null;
		String sPreDate = "";
		
			try {
				dDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list.get(position).getEnd_time());
				sDate = new SimpleDateFormat("yyyy-MM-dd").format(dDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Same day-header rule as the singles row.
			if(position == 0){
				holder.titleLinear.setVisibility(View.VISIBLE);
			}else {
				try {
					Date preDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list.get(position-1).getEnd_time());
					sPreDate = new SimpleDateFormat("yyyy-MM-dd").format(preDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(!sDate.isEmpty() && !sPreDate.isEmpty() && !sDate.equals(sPreDate)){
					holder.titleLinear.setVisibility(View.VISIBLE);
				}else {
					holder.titleLinear.setVisibility(View.GONE);
				}
			}
			if(dDate != null){
				holder.time.setText(new SimpleDateFormat("HH:mm").format(dDate));
			}
			
			holder.betButton.setVisibility(View.GONE);
			holder.betLinear.setVisibility(View.VISIBLE);
			holder.resultLinear.setVisibility(View.GONE);
			holder.betNum.setText(list.get(position).getBet_count());
			holder.endButton.setVisibility(View.VISIBLE);
			
			cacheManager.displayImage(list.get(position).getPlayers().get(0).getAvatar(),
					holder.player1, options);
			cacheManager.displayImage(list.get(position).getPlayers().get(1).getAvatar(),
					holder.player2, options);
			// Players 2 and 3 exist here because this layout is only chosen for more than three
			// players.
			cacheManager.displayImage(list.get(position).getPlayers().get(2).getAvatar(),
					holder.player3, options);
			cacheManager.displayImage(list.get(position).getPlayers().get(3).getAvatar(),
					holder.player4, options);
			holder.player1Name.setText(list.get(position).getPlayers().get(0).getName());
			holder.player2Name.setText(list.get(position).getPlayers().get(1).getName());
			holder.player3Name.setText(list.get(position).getPlayers().get(2).getName());
			holder.player4Name.setText(list.get(position).getPlayers().get(3).getName());
			
			holder.result.setVisibility(View.GONE);
			holder.score.setVisibility(View.GONE);
			
			holder.titleText.setText(sDate);
	}
	
	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The detail screen gets the whole item as Gson JSON plus its score, its end time and the
		// shared point, with the type fixed at 1.
		Intent intent = new Intent(getActivity(),GuessMainActivity.class);
		DTOPastGameItem pastGameItem = list.get(position);
		intent.putExtra("key_pastgame", new Gson().toJson(pastGameItem));
		intent.putExtra("key_score", pastGameItem.getScore());
		intent.putExtra("key_type", 1);
		intent.putExtra("key_time", pastGameItem.getEnd_time());
		intent.putExtra("key_point", point);
		startActivity(intent);
	}

	@Override
	protected void onLastViewVisible() {
		// The first toast announces that the next page is loading, the second that the last page
		// is already loaded.
		boolean ifCanLoad = Utils.ifCanLoad(guessGroupAdapter, 20, getPage());
		if(ifCanLoad){
			Toast.makeText(getActivity(), "加载下一页", Toast.LENGTH_SHORT).show();
			loadDataImpl(getNextPage(), false);
		}else{
			Toast.makeText(getActivity(), "已加载最后一页", Toast.LENGTH_SHORT).show();
		}
	}
}
