/*
 * Binds SectionContestListItem entries to a contest list grouped by section, sorting the list in
 * place with SectionSortHelper in the constructor and again in notifyDataSetChanged. Each row
 * shows the stage name, or the contest name when there is none, along with a start-to-end date
 * range, a new flag and a colored status text taken from Game's lookup tables. getView hides the
 * section heading, and ifFirstPositionInSection shows it again on the first row of a section.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.Game;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.SectionContestListItem;
import com.eldarix.happypingpang.android.widget.section.SectionListAdapter;
import com.eldarix.happypingpang.android.widget.section.SectionSortHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的比赛的列表
 *
 */
public class MyContestAdapter extends BaseAdapter implements SectionListAdapter.IPositionInSection {
    private List<SectionContestListItem> mList;
	private LayoutInflater mInflater;
	private Resources mResources;
    private Context mContext;
    private boolean isRecord;

    public MyContestAdapter(Context context, List<SectionContestListItem> list) {
        // Delegates with isRecord set to false.
        this(context, list, false);
    }

	public MyContestAdapter(Context context, List<SectionContestListItem> list, boolean isRecord) {
        mContext = context;
        this.isRecord = isRecord;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = context.getResources();
		// Keeps the caller's list object, which the section sort then reorders in place.
		mList = list;
        if (list == null) {
            mList = new ArrayList<SectionContestListItem>();
        }
		//进行排序
		if (mList != null) {
			SectionSortHelper<SectionContestListItem> helper = new SectionSortHelper<SectionContestListItem>();
			helper.sortBySection(mList);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-sorting before notifying regroups any items the caller added through getSrcList.
		if (mList != null) {
			SectionSortHelper<SectionContestListItem> helper = new SectionSortHelper<SectionContestListItem>();
			helper.sortBySection(mList);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * 获取源列表
	 * @return
	 */
	public List<SectionContestListItem> getSrcList() {
		return mList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// With a null root, the item's own layout_ attributes are not applied from a parent.
			convertView = mInflater.inflate(R.layout.my_contest_list_item, null);
			holder = new ViewHolder();
			holder.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
			holder.tv_contest_name = (TextView) convertView.findViewById(R.id.tv_contest_name);
			holder.tv_contest_status = (TextView) convertView.findViewById(R.id.tv_contest_status);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.flagNew = convertView.findViewById(R.id.flag_new);
			holder.tv_city = (TextView) convertView.findViewById(R.id.tv_locate_city);
			holder.relative_container = (RelativeLayout) convertView.findViewById(R.id.relative_container);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SectionContestListItem scli = mList.get(position);
		holder.tv_game_name.setText(scli.section);
		// Prefers the stage name and falls back to the contest name only when stageName is null.
		holder.tv_contest_name.setText(scli.contest.stageName == null ? scli.contest.name : scli.contest.stageName);
		// Cleared first so that a recycled row does not keep earlier dates when this contest has
		// no full range.
		holder.tv_date.setText("");

		GameContest contest = scli.contest;

		if (contest != null) {
			Date start = contest.scheduledStartDate;
			Date end = contest.scheduledEndDate;
			// Both dates are required; if either is missing, the date text stays empty.
			if (start != null && end != null) {
				// Each date is formatted as yyyy-MM-dd and fills one of the two placeholders in
				// the game_date string.
				String date = mResources.getString(R.string.game_date,
                        DateFormat.format("yyyy-MM-dd", start),
						DateFormat.format("yyyy-MM-dd", end).toString());
				holder.tv_date.setText(date);
			}

			// Set in both directions because a recycled row may still show the flag from an
			// earlier contest.
			if (contest.isNew) {
				holder.flagNew.setVisibility(View.VISIBLE);
			} else {
				holder.flagNew.setVisibility(View.GONE);
			}

		}

		// getStatusInt turns the status into one index that selects from both the color array and
		// the text array, so the two arrays must line up entry by entry.
		int statusInt = Game.getStatusInt(contest.status);
		holder.tv_contest_status.setTextColor(mResources.getColor(Game.GAME_STATUS_TEXT_COLOR[statusInt]));
		holder.tv_contest_status.setText(Game.GAME_STATUS_TEXT[statusInt]);

        // The heading is hidden on every bind; ifFirstPositionInSection is the only place in this
        // class that makes it visible again.
        holder.tv_game_name.setVisibility(View.GONE);
        holder.relative_container.setVisibility(View.VISIBLE);
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout relative_container;
		TextView tv_game_name;
		TextView tv_contest_name;
		TextView tv_contest_status;
		TextView tv_date;
		View flagNew;
		TextView tv_city;
	}

	@Override
	public void ifFirstPositionInSection(View convertView, int position, boolean ifFirst) {
		// Relies on the ViewHolder tag that getView sets on the row.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (ifFirst) {
			holder.tv_game_name.setVisibility(View.VISIBLE);
		} else {
			holder.tv_game_name.setVisibility(View.GONE);
		}
	}

	@Override
	public void ifLastPositionInSection(View convertView, int position, boolean ifLast) {

	}
}
