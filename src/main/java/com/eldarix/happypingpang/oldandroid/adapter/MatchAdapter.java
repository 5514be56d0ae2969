/*
 * Binds match rows to a sectioned list: each SectionMatchListItem carries a section title and a
 * Match, and getView fills a recycled match_list_item row with the match number, table, opponents,
 * start time and either score images, a bye label or an unrecorded label. The constructor sorts
 * the list with MatchComparator and then groups it with SectionSortHelper. notifyDataSetChanged
 * repeats only the grouping, so callers that edit the list from getSrcList keep that order.
 * Section headers are shown or hidden through ifFirstPositionInSection, which reads the same
 * ViewHolder that getView stores as the row tag.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.MatchResult;
import com.eldarix.happypingpang.oldandroid.business.Opponent;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.utils.Drawables;
import com.eldarix.happypingpang.oldandroid.utils.MatchComparator;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionSortHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MatchAdapter extends BaseAdapter implements SectionListAdapter.IPositionInSection {

	static final public String GIVEUP_NAME = "(弃权)";
	/**
	 * Label put into the unrecorded text when a recorded match with no give-ups lacks one of its
	 * opponents.
	 */
	static final public String NULL_NAME = "(轮空)";

	private LayoutInflater mLayoutInflater;

	/**
	 * Held by reference: sorting in the constructor and in notifyDataSetChanged reorders the
	 * caller's list in place, and getSrcList hands the same list back.
	 */
	private List<SectionMatchListItem> mList;
	private Resources mResources;
	/**
	 * Padding of the score images in pixels, read from dimension resources once; the small value
	 * replaces the normal one beside a give-up image.
	 */
	private int mNormalPadding = 0;
	private int mSmallPadding = 0;

	public MatchAdapter(Context context, List<SectionMatchListItem> list) {
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (list == null) {
			list = new ArrayList<SectionMatchListItem>();
		}
		mList = list;

		mResources = context.getResources();
		// MatchComparator sets the base order first, and sortBySection then groups the items by
		// section; notifyDataSetChanged repeats only that grouping.
		Collections.sort(mList, new MatchComparator());
		if (mList != null) {
			new SectionSortHelper<SectionMatchListItem>().sortBySection(mList);
		}
		mNormalPadding = (int) mResources
				.getDimension(R.dimen.points_normal_padding);
		mSmallPadding = (int) mResources
				.getDimension(R.dimen.points_small_padding);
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
		// The id is just the position, so it changes whenever sorting moves an item.
		return index;
	}

	@Override
	public void notifyDataSetChanged() {
		// Regroups by section before the base notify so the list redraws in section order;
		// MatchComparator is not applied again here.
		if (mList != null) {
			new SectionSortHelper<SectionMatchListItem>().sortBySection(mList);
		}
		super.notifyDataSetChanged();
	}

	public List<SectionMatchListItem> getSrcList() {
		return mList;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// Inflated against the parent for its layout params but not attached, since the list
			// attaches the row itself.
			view = mLayoutInflater.inflate(R.layout.match_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.tv_match_number = (TextView) view
					.findViewById(R.id.tv_match_number);
			holder.tv_match_table = (TextView) view
					.findViewById(R.id.tv_match_table);
			holder.tv_opponents = (TextView) view
					.findViewById(R.id.tv_opponents);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.linear_score = (LinearLayout) view
					.findViewById(R.id.linear_score);
			holder.iv_left_score = (ImageView) view
					.findViewById(R.id.iv_left_score);
			holder.iv_right_score = (ImageView) view
					.findViewById(R.id.iv_right_score);
			holder.tv_unrecorded = (TextView) view
					.findViewById(R.id.tv_unrecorded);
			holder.relative_content = (RelativeLayout) view
					.findViewById(R.id.relative_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SectionMatchListItem ObjItem = (SectionMatchListItem) getItem(index);
		// The title text is set on every row; whether it shows is left to
		// ifFirstPositionInSection.
		holder.tv_title.setText(ObjItem.section);

		Match match = ObjItem.match;

		if (match != null) {
			holder.tv_match_number.setText(match._displayNumber);// 场次编号
			// 球台号
			if (TextUtils.isEmpty(match.venue)) {
				holder.tv_match_table.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_match_table.setVisibility(View.VISIBLE);
				holder.tv_match_table.setText(match.venue);
			}

			Opponent opp1 = match.opponent1;// 选手1
			Opponent opp2 = match.opponent2;// 选手2
			List<Integer> giveups = null;

			if (match.result != null) {
				giveups = match.result.giveups;
			}
			// 参与者1、参与者2
			holder.tv_opponents.setText(getOpponents(match));
			String status = match.status;

			// 复用的视图需先重置上次的显示状态
			holder.linear_score.setVisibility(View.GONE);
			holder.tv_unrecorded.setVisibility(View.GONE);
			holder.iv_left_score
					.setPadding(0, 0, mNormalPadding, 0);
			holder.iv_right_score
					.setPadding(mNormalPadding, 0, 0, 0);

			MatchResult result = match.result;
			// 状态为已记分，或已有保存过的结果时，视为已记分
			if (status.equals("recorded")
					|| (match.result != null && match.result.id > 0)) {

				// With a result, give-ups take priority; otherwise a missing opponent shows the
				// bye label, and if both opponents are present both final scores are drawn.
				if (result != null) {
					// Final scores index GREEN_SCORE_DRAWABLE directly, so each must be a valid
					// index into that table; a give-up then swaps in the give-up image on its
					// side.
					if (giveups != null && !giveups.isEmpty()) {
						holder.linear_score.setVisibility(View.VISIBLE);
						holder.iv_left_score
								.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[result.opponent1FinalScore]);
						holder.iv_right_score
								.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[result.opponent2FinalScore]);
						int c = giveups.size();
						// Each entry names the side that gave up: 1 is left and 2 is right, other
						// values change nothing, and a list holding both marks both sides. For
						// example, giveups [2] keeps the left score image and puts the give-up
						// image with small left padding on the right.
						for (int i = 0; i < c; ++i) {
							int giveup = giveups.get(i);
							// 1:No.1 give up,2:No.2 give up
							if (giveup == 1) {
								holder.iv_left_score
										.setImageResource(R.drawable.green_no_wo_s);// 弃权
								holder.iv_left_score
										.setPadding(0, 0, mSmallPadding, 0);
							} else if (giveup == 2) {
								holder.iv_right_score
										.setImageResource(R.drawable.green_no_wo_s);// 弃权
								holder.iv_right_score
										.setPadding(mSmallPadding, 0, 0, 0);
							}
						}
					} else {
						if (opp1 == null || opp2 == null) {
							holder.tv_unrecorded.setVisibility(View.VISIBLE);
							holder.tv_unrecorded.setText(NULL_NAME);
						} else {
							holder.linear_score.setVisibility(View.VISIBLE);
							holder.iv_left_score
									.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[result.opponent1FinalScore]);
							holder.iv_right_score
									.setImageResource(Drawables.GREEN_SCORE_DRAWABLE[result.opponent2FinalScore]);
						}
					}
				} else {
					// Counted as recorded through the status, but no result object exists, so the
					// unrecorded text is shown.
					holder.tv_unrecorded.setVisibility(View.VISIBLE);
					holder.tv_unrecorded
							.setText(R.string.match_unrecorded);
				}
			} else {
				// 还未记分
				if (!status.equals("draft")) {

					holder.tv_unrecorded.setVisibility(View.VISIBLE);
					holder.tv_unrecorded
							.setText(R.string.match_unrecorded);
				}
			}

			Date startDate = match.scheduledStartDate;
			// Cleared when there is no date so a recycled row does not keep a previous match's
			// time.
			if (startDate != null) {
				holder.tv_time.setText(DateFormat.format("yyyy-MM-dd kk:mm", startDate));
			} else {
				holder.tv_time.setText("");
			}
		}
		return view;
	}

	/**
	 * 设置对阵文字
	 */
	private String getOpponents(Match match) {
		// Passes opponent_one and opponent_two, in that order, to the opponents_vs format string.
		return mResources.getString(R.string.opponents_vs,
				match.opponent_one, match.opponent_two);
	}

	/**
	 * Cached child views of one row, stored as the row tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv_match_number;
		TextView tv_match_table;
		TextView tv_opponents;
		TextView tv_time;
		TextView tv_title;
		LinearLayout linear_score;
		ImageView iv_left_score;
		ImageView iv_right_score;
		TextView tv_unrecorded;
		RelativeLayout relative_content;
	}

	@Override
	public void ifFirstPositionInSection(View view, int position, boolean bln) {
		// Relies on the tag set in getView, so the view must be a row from this adapter. It shows
		// the section title only on a section's first row and removes it from layout on the
		// others.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (bln) {
			holder.tv_title.setVisibility(View.VISIBLE);
		} else {
			holder.tv_title.setVisibility(View.GONE);
		}
	}

	@Override
	public void ifLastPositionInSection(View view, int position, boolean bln) {

	}

}
