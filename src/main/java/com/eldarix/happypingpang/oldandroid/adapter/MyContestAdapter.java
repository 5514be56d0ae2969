/*
 * Lists contests grouped into sections, where each SectionContestListItem gives a section name and
 * a GameContest. The constructor groups the given list with SectionSortHelper, and
 * notifyDataSetChanged regroups it, so edits made through getSrcList appear in section order.
 * getView fills a recycled row with the contest or stage name, the scheduled date range, a new
 * flag and a coloured status. It always hides the section name, which ifFirstPositionInSection
 * then shows for the first row of each section.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.Game;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.SectionContestListItem;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionSortHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyContestAdapter extends BaseAdapter implements SectionListAdapter.IPositionInSection {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<SectionContestListItem> mList;
	private Resources mResources;
	private boolean isRecord;

	/**
	 * Same as passing false for ifRecord.
	 */
	public MyContestAdapter(Context context, List<SectionContestListItem> list) {
		this(context, list, false);
	}

	public MyContestAdapter(Context context,
			List<SectionContestListItem> list, boolean ifRecord) {
		mContext = context;
		isRecord = ifRecord;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = mContext.getResources();

		// Kept by reference, so sorting reorders the caller's list in place.
		mList = list;
		if (mList == null) {
			mList = new ArrayList<SectionContestListItem>();
		}

		if (mList != null) {
			new SectionSortHelper<SectionContestListItem>().sortBySection(mList);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int index) {
		return mList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Position is the id, so ids follow the current sorted order.
		return index;
	}

	@Override
	public void notifyDataSetChanged() {
		if (mList != null) {
			new SectionSortHelper<SectionContestListItem>()
					.sortBySection(mList);
		}
		super.notifyDataSetChanged();
	}

	public List<SectionContestListItem> getSrcList() {
		return mList;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.my_contest_list_item, null);
			holder = new ViewHolder();
			holder.tv_game_name = (TextView) view.findViewById(R.id.tv_game_name);
			holder.tv_contest_name = (TextView) view
					.findViewById(R.id.tv_contest_name);
			holder.tv_contest_status = (TextView) view
					.findViewById(R.id.tv_contest_status);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.flagNew = view.findViewById(R.id.flag_new);
			
			holder.tv_city = (TextView) view.findViewById(R.id.tv_locate_city);
			holder.relative_container = (RelativeLayout) view
					.findViewById(R.id.relative_container);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SectionContestListItem contestItem = mList.get(index);
		holder.tv_game_name.setText(contestItem.section);
		// The stage name wins when present; the contest name is used only when stageName is null.
		holder.tv_contest_name.setText(contestItem.contest.stageName == null ? contestItem.contest.name : contestItem.contest.stageName);
		
		// Reset first so a recycled row shows no date unless both dates of this contest exist.
		holder.tv_date.setText("");
		GameContest contest = contestItem.contest;
		if(contest != null){
			Date startDate = contest.scheduledStartDate;
			Date endDate = contest.scheduledEndDate;
			
			if (startDate != null && endDate != null) {
				// Both ends are formatted as yyyy-MM-dd and passed to the game_date format string,
				// start first.
				String result = mResources.getString(
						R.string.game_date,
						DateFormat.format("yyyy-MM-dd", startDate),
						DateFormat.format("yyyy-MM-dd", endDate).toString());
				holder.tv_date.setText(result);
			}
			
			// Visibility is set both ways because the row may be reused from a contest with a
			// different flag.
			if (contest.isNew) {
				holder.flagNew.setVisibility(View.VISIBLE);
			} else {
				holder.flagNew.setVisibility(View.GONE);
			}
		}

		// getStatusInt turns the status into one index used for both the colour table and the text
		// table, so the two arrays must line up entry by entry.
		int status = Game.getStatusInt(contest.status);
		holder.tv_contest_status.setTextColor(mResources.getColor(Game.GAME_STATUS_TEXT_COLOR[status]));
		holder.tv_contest_status.setText(Game.GAME_STATUS_TEXT[status]);
		// Hidden on every bind; ifFirstPositionInSection shows it again for a section's first row.
		holder.tv_game_name.setVisibility(View.GONE);
		holder.relative_container.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Child views of one row, stored as the tag that ifFirstPositionInSection reads.
	 */
	private class ViewHolder {
		TextView tv_game_name;
		TextView tv_contest_name;
		TextView tv_contest_status;
		TextView tv_date;
		View flagNew;
		TextView tv_city;
		RelativeLayout relative_container;
	}
	
	@Override
	public void ifFirstPositionInSection(View view, int position, boolean bln) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (bln) {
			holder.tv_game_name.setVisibility(View.VISIBLE);
		} else {
			holder.tv_game_name.setVisibility(View.GONE);
		}
	}

	@Override
	public void ifLastPositionInSection(View view, int position, boolean bln) {
		
	}
}
