/*
 * Renders each contest of a MatchDetailBean as a row with its title, member avatars, date range,
 * entry fee, enrollment status label and up to three action buttons. Which buttons appear, and
 * what they say, depends on the contest's status, mode, enroll_verify and suitable fields. Button
 * and avatar clicks pass the row position to an OnSaixiangClickListener, which decides what to do.
 * A tap on the row body opens ContestActivity directly with the contest id and the game id. Rows
 * are recycled through a ViewHolder kept in the view tag, and updateDataSource swaps in a new bean
 * and refreshes the list.
 */
package com.eldarix.happypingpang.android.hppgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.R;
import com.eldarix.happypingpang.android.hppgame.bean.MatchDetailBean;
import com.eldarix.happypingpang.android.hppgame.ui.ContestActivity;
import com.eldarix.happypingpang.android.hppgame.util.ForumImageUtil;
import com.eldarix.happypingpang.android.libcom.widget.LinearCircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GameContestListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mLayoutInflater;
	private MatchDetailBean mDataSource;

	private OnSaixiangClickListener mListener;
	private String mGameID;
	
	public GameContestListAdapter(Context context,
			MatchDetailBean dataSource, OnSaixiangClickListener listener,String gameId) {
		mListener = listener;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataSource = dataSource;
		mGameID = gameId;
		mContext = context;
		
	}

	@Override
	public int getCount() {
		// Zero rows when either the bean or its contest list is null.
		if (mDataSource != null && mDataSource.contests != null) {
			return mDataSource.contests.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// A view is inflated only when none can be recycled, and its holder is stored in the
			// tag so recycled rows skip findViewById.
			convertView = mLayoutInflater.inflate(
					R.layout.libgame_listitem_game_context, null);
			viewHolder = new ViewHolder();

			viewHolder.imageList = (LinearCircleImageView) convertView
					.findViewById(R.id.avatar_list);

			viewHolder.button1 = (TextView) convertView
					.findViewById(R.id.button_01);
			viewHolder.button2 = (TextView) convertView
					.findViewById(R.id.button_02);
			viewHolder.button3 = (TextView) convertView
					.findViewById(R.id.button_03);

			viewHolder.contextTitle = (TextView) convertView
					.findViewById(R.id.contest_title);
			viewHolder.contestDate = (TextView) convertView
					.findViewById(R.id.contest_date);

			viewHolder.enrollStatus = (TextView) convertView
					.findViewById(R.id.enroll_status);

			viewHolder.tax = (TextView) convertView
					.findViewById(R.id.contest_tax);
			viewHolder.taxHint = (TextView) convertView
					.findViewById(R.id.contest_tax_hint);

			viewHolder.llContest = (RelativeLayout) convertView
					.findViewById(R.id.ll_contest);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The row is bound only when the position lies inside the current contest list.
		if (mDataSource != null && mDataSource.contests != null && mDataSource.contests.size()>position) {
			// The contest is captured as final so the row-body click opens the contest this row
			// was bound to; the listener callbacks receive only the position.
			final MatchDetailBean.Contest thisContest = mDataSource.contests
					.get(position);
			viewHolder.contextTitle.setText("" + thisContest.name);

			if (thisContest.members != null) {
				ArrayList<String> avatarList = new ArrayList<String>();
				// Collection stops at the first null, empty or case-insensitive "null" entry, so
				// later entries are dropped: members ["a", "NULL", "b"] yields one URL.
				for (String avatar : thisContest.members) {
					if(avatar == null || TextUtils.isEmpty(avatar) || TextUtils.equals(avatar.toLowerCase(),"null")){
						break;
					}
					avatarList.add(ForumImageUtil
							.getAvatarFullUrl(avatar));
				}

				// When count is absent, the total passed to the image list is the number of
				// avatars collected; otherwise it is count.all.
				if (thisContest.count == null) { // 没有count字段
						viewHolder.imageList.setImages(avatarList,
								avatarList.size());
				} else {
					viewHolder.imageList.setImages(avatarList,
							thisContest.count.all);
				}

				viewHolder.imageList.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// With no listener set, the tap is ignored.
						if (mListener != null) {
							mListener.onPlayersClicked(position);
						}
					}
				});
			}

                // A date is shown only when both start and end are present. Equal strings show a
                // single date; otherwise the row shows start-end, each formatted by niceDate.
                if (null != thisContest.scheduled_start_date
                        && thisContest.scheduled_end_date != null) {
                    if (  TextUtils.equals(thisContest.scheduled_start_date,
                            thisContest.scheduled_end_date)) {
                        viewHolder.contestDate.setText("比赛日："
                                + niceDate(thisContest.scheduled_start_date));
                    } else {
                        viewHolder.contestDate.setText("比赛日："
                                + niceDate(thisContest.scheduled_start_date)
                                + "-"
                                + niceDate(thisContest.scheduled_end_date));
                    }
                }else{
                    viewHolder.contestDate.setText("暂无时间安排");
                }
			
			// A missing or non-numeric enroll_cost counts as zero. A value of zero or less hides
			// both the fee and its hint.
			if(MatchDetailBean.needPay(thisContest.enroll_cost)>0) {
				// The fee text is the raw enroll_cost string followed by the currency suffix, not
				// the parsed number.
				viewHolder.tax.setText(thisContest.enroll_cost + "元");
				viewHolder.taxHint.setVisibility(View.VISIBLE);
				viewHolder.tax.setVisibility(View.VISIBLE);
			} else {
				viewHolder.taxHint.setVisibility(View.GONE);
				viewHolder.tax.setVisibility(View.GONE);
			}
			
			viewHolder.llContest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,ContestActivity.class);
					intent.putExtra("contest_id",String.valueOf(thisContest.id));
					intent.putExtra("game_id", mGameID);
					mContext.startActivity(intent);
					MobclickAgent.onEvent(mContext,"3013");
				}
			});

			// An "approve" enrollment under an "open" or "closed" status shows the success label,
			// and a "created" one under "open" shows the reviewing label. Any other combination
			// uses INVISIBLE, which keeps the label's space in the layout.
			if ("open".equals(thisContest.status)
					&& "approve".equals(thisContest.enroll_verify)) {
				viewHolder.enrollStatus.setText("报名成功");
				viewHolder.enrollStatus.setVisibility(View.VISIBLE);
			} else if ("open".equals(thisContest.status)
					&& "created".equals(thisContest.enroll_verify)) {
				viewHolder.enrollStatus.setText("正在审核");
				viewHolder.enrollStatus.setVisibility(View.VISIBLE);
			} else if ("closed".equals(thisContest.status)
					&& "approve".equals(thisContest.enroll_verify)) {
				viewHolder.enrollStatus.setText("报名成功");
				viewHolder.enrollStatus.setVisibility(View.VISIBLE);
			} else {
				viewHolder.enrollStatus.setVisibility(View.INVISIBLE);
			}

			// All three buttons are hidden first so that a recycled row shows no buttons left from
			// an earlier contest; each branch below then reveals only the buttons that apply.
			viewHolder.button1.setVisibility(View.GONE);
			viewHolder.button2.setVisibility(View.GONE);
			viewHolder.button3.setVisibility(View.GONE);

			// 团体赛报名
			if ("open".equals(thisContest.status)
					&& "team".equals(thisContest.mode)) {
				viewHolder.button1.setText("报名参赛");
				viewHolder.button1.setVisibility(View.VISIBLE);
				viewHolder.button1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onEnrollClicked(position);
						}
					}
				});
			}
			else {
				// The status blocks below cannot overlap because status holds a single value;
				// within "open", several independent checks can show more than one button.
				if ("open".equals(thisContest.status)) {

					// This label has no click listener attached here; it only tells the user they
					// are not eligible.
					if ("no".equals(thisContest.suitable)
							&& "no_enrolled".equals(thisContest.enroll_verify)) {
						viewHolder.button3.setText("报名条件不符");
						viewHolder.button3.setVisibility(View.VISIBLE);
					}

					// Any pending, approved or enrolled state offers cancellation on button2.
					if ("created".equals(thisContest.enroll_verify)
							|| "approve".equals(thisContest.enroll_verify)||"enrolled".equals(thisContest.enroll_verify)) {
						viewHolder.button2.setText("取消报名");
						viewHolder.button2.setVisibility(View.VISIBLE);
						viewHolder.button2
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (mListener != null) {
											mListener.onCancelClicked(position);
										}
									}
								});
					}

					// The enroll button shows for an eligible user unless the enrollment is
					// approved or pending. So suitable "yes" with enroll_verify "enrolled" shows
					// both cancel and enroll.
					if ("yes".equals(thisContest.suitable) && !"approve".equals(thisContest.enroll_verify)&& !"created".equals(thisContest.enroll_verify) ) {
						viewHolder.button1.setText("报名参赛");
						viewHolder.button1.setVisibility(View.VISIBLE);
						viewHolder.button1
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (mListener != null) {
											mListener.onEnrollClicked(position);
										}
									}
								});
					}
				}

				// After registration closes, including while the contest runs, button2 links to
				// the user's own matchups only if they were approved, and button1 links to the
				// full bracket only in single mode.
				if ("closed".equals(thisContest.status)
						|| "started".equals(thisContest.status)
						|| "over".equals(thisContest.status)) {
					// 我的对阵
					if ("approve".equals(thisContest.enroll_verify)) {
						viewHolder.button2.setText("我的对阵");
						viewHolder.button2.setVisibility(View.VISIBLE);
						viewHolder.button2
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (mListener != null) {
											mListener.onMyVsListClicked(position);
										}
									}
								});
                    }

                    if ("single".equals(thisContest.mode)) {
                        viewHolder.button1.setText("总对阵表");
                        viewHolder.button1.setVisibility(View.VISIBLE);
                        viewHolder.button1
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (mListener != null) {
                                            mListener.onVsListClicked(position);
                                        }
                                    }
                                });
					}

				}

				// A completed contest always offers results on button1. Single mode adds the full
				// bracket on button2, and an approved enrollment adds the user's own matchups on
				// button3.
				if ("completed".equals(thisContest.status)) {
					viewHolder.button1.setText("查看比赛结果");
					viewHolder.button1.setVisibility(View.VISIBLE);
					viewHolder.button1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mListener != null) {
								mListener.onShowResult(position);
							}
						}
					});
                    if ("single".equals(thisContest.mode)) {
                        viewHolder.button2.setVisibility(View.VISIBLE);
                        viewHolder.button2.setText("总对阵表");
                        viewHolder.button2
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (mListener != null) {
                                            mListener.onVsListClicked(position);
                                        }
                                    }
                                });
					}
					if ("approve".equals(thisContest.enroll_verify)) {
						viewHolder.button3.setVisibility(View.VISIBLE);
						viewHolder.button3.setText("我的对阵");
						viewHolder.button3
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (mListener != null) {
											mListener.onMyVsListClicked(position);
										}
									}
								});
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Replacing the bean and notifying makes the list call getCount and getView again against the
	 * new data.
	 */
	public void updateDataSource(MatchDetailBean matchListDetailBean) {
		mDataSource = matchListDetailBean;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		LinearCircleImageView imageList;
		TextView contextTitle;

		RelativeLayout llContest;
		TextView contestDate;
		TextView enrollStatus;

		TextView button1;
		TextView button2;
		TextView button3;

		TextView tax;
		TextView taxHint;
	}

	/**
	 * Each callback receives the row position, and the implementer looks up the contest in its own
	 * copy of the data.
	 */
	public interface OnSaixiangClickListener {
		public void onEnrollClicked(int position);

		public void onPlayersClicked(int position);

		public void onVsListClicked(int position);

		public void onMyVsListClicked(int position);

		public void onShowResult(int position);

		public void onCancelClicked(int position);
	}

	/**
	 * Reformats a yyyy-MM-dd string into the month-day pattern MM月dd日. New formatters are built on
	 * each call with the default locale, and an unparseable string yields "" after printing the
	 * stack trace.
	 */
	public String niceDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format2 = new SimpleDateFormat("MM月dd日");
		try {
			return format2.format(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}
}
