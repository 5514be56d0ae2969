/*
 * Feeds a sectioned list of guessing matches: entries whose options array is null render as
 * section headers, and every other entry renders as a match row with a left side, a right side and
 * an optional draw. getViewTypeCount and getItemViewType tell the list which of the two layouts a
 * position uses, so getView inflates only when no recycled view is passed in, and otherwise
 * rebinds the one it gets. Binding a row reads the match state, each option's stake, bettor count
 * and win flag, and sets visibility, text, colours and drawables from them. Because rows are
 * reused, each branch explicitly sets every field it shows instead of relying on layout defaults.
 */
package com.eldarix.happypingpang.android.guess;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;

import java.util.List;

public class GuessAdapter extends BaseAdapter implements SectionListAdapter.IPositionInSection {
	/**
	 * View type ids must stay within 0 to getViewTypeCount()-1; headers use 0 and match rows use
	 * 1.
	 */
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = TYPE_CATEGORY_ITEM + 1;

	/**
	 * Caches a match row's child views, found once per inflated row, so rebinding a recycled row
	 * skips findViewById; left, right and no are the result containers for option 0, option 1 and
	 * the draw option 2.
	 */
	class Holder {
		View layout2;
		TextView tv_left_player_credits;
		TextView tv_left_player_name;
		TextView tv_left_player_result_count;
		TextView tv_left_player_result_prefix;
		TextView tv_left_player_result_suffix;
		TextView tv_left_player_supports;
		TextView tv_no_player_result_count;
		TextView tv_no_player_result_prefix;
		TextView tv_no_player_result_suffix;
		TextView tv_no_player_supports;
		TextView tv_right_player_credits;
		TextView tv_right_player_name;
		TextView tv_right_player_result_count;
		TextView tv_right_player_result_prefix;
		TextView tv_right_player_result_suffix;
		TextView tv_right_player_supports;
		View new_guess;
		TextView state;
		View no;
		View right;
		View left;
		View goToBet;
	}

	private Context	context;

	/**
	 * Stored by reference, so list position i is element i, headers included; getCount
	 * dereferences it, so it must be non-null once the list asks for items.
	 */
	List<GuessDetail>					objects			= null;

	public GuessAdapter(Context context, List<GuessDetail> objects) {
		this.context = context;
		this.objects = objects;
	}

	private Context getContext() {
		return this.context;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public GuessDetail getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// entries without options are section headers
		if (objects != null && position >= 0 && position < getCount()) {
			GuessDetail matchs = objects.get(position);
			if (matchs.options == null) {
				return TYPE_CATEGORY_ITEM;
			}
		}
		return TYPE_ITEM;
	}

	@Override
	public void ifFirstPositionInSection(View current, int position, boolean show) {
	}

	@Override
	public void ifLastPositionInSection(View current, int position, boolean show) {
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GuessDetail guessDetail = getItem(position);
		if (guessDetail.options == null) {
			// A recycled view here always came from a header position, because the view type keeps
			// header and row views apart, so it already has the head layout.
			if (view == null) {
				view = View.inflate(getContext(), R.layout.guess_item_head, null);
			}
			TextView tvGameName = (TextView) view.findViewById(R.id.title);
			tvGameName.setText(guessDetail.gameName);
			TextView times = (TextView) view.findViewById(R.id.times);
			times.setText(guessDetail.gameId);
			// Clears the plain tag, so a header view carries no position.
			view.setTag(null);
		} else {
			if (view == null) {
				view = View.inflate(getContext(), R.layout.guess_list_item, null);
			}
			// the holder is kept under a keyed tag; the plain tag carries the position
			Holder holder = (Holder) view.getTag(R.id.ad_layout);
			if (holder == null) {
				holder = new Holder();
 
				holder.layout2 = view.findViewById(R.id.layout2);
				holder.goToBet = view.findViewById(R.id.go_to_bet);
				holder.tv_left_player_credits = (TextView) view.findViewById(R.id.tv_left_player_credits);
				holder.tv_left_player_name = (TextView) view.findViewById(R.id.tv_left_player_name);
				holder.new_guess = view.findViewById(R.id.new_guess);
				holder.tv_left_player_supports = (TextView) view.findViewById(R.id.tv_left_player_supports);
				holder.tv_right_player_name = (TextView) view.findViewById(R.id.tv_right_player_name);
				holder.tv_right_player_credits = (TextView) view.findViewById(R.id.tv_right_player_credits);
				holder.tv_right_player_supports = (TextView) view.findViewById(R.id.tv_right_player_supports);
				holder.tv_no_player_supports = (TextView) view.findViewById(R.id.tv_no_player_supports);

				holder.left = view.findViewById(R.id.linear_left_player_result);
				holder.right = view.findViewById(R.id.linear_right_player_result);
				holder.no = view.findViewById(R.id.linear_no_player_result);
				holder.state = (TextView) view.findViewById(R.id.guess_state);

				holder.tv_left_player_result_prefix = (TextView) view.findViewById(R.id.tv_left_player_result_prefix);
				holder.tv_left_player_result_count = (TextView) view.findViewById(R.id.tv_left_player_result_count);
				holder.tv_left_player_result_suffix = (TextView) view.findViewById(R.id.tv_left_player_result_suffix);

				holder.tv_right_player_result_prefix = (TextView) view.findViewById(R.id.tv_right_player_result_prefix);
				holder.tv_right_player_result_count = (TextView) view.findViewById(R.id.tv_right_player_result_count);
				holder.tv_right_player_result_suffix = (TextView) view.findViewById(R.id.tv_right_player_result_suffix);

				holder.tv_no_player_result_prefix = (TextView) view.findViewById(R.id.tv_no_player_result_prefix);
				holder.tv_no_player_result_count = (TextView) view.findViewById(R.id.tv_no_player_result_count);
				holder.tv_no_player_result_suffix = (TextView) view.findViewById(R.id.tv_no_player_result_suffix);

				view.setTag(R.id.ad_layout, holder);
			}

			// Boxed as an Integer and overwritten on every bind, so a reused row never keeps the
			// position of the match it showed before.
			view.setTag(position);

			boolean isNew;

			// If GuessHelp.isReaded reports this id, the badge stays hidden whatever isNew says;
			// otherwise the item's own isNew flag decides.
			if (GuessHelp.isReaded(guessDetail.id)) {
				isNew = false;
			} else {
				isNew = guessDetail.isNew;
			}

			holder.new_guess.setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);

			// options needs at least two entries for every row, and a third whenever draw is true,
			// or the index reads below throw.
			holder.tv_left_player_name.setText(guessDetail.options[0].label);
			// Credits are hidden for team matches and when opponent is empty or exactly "0";
			// otherwise "分" is appended, so an opponent of "1850" shows as "1850分".
			if (guessDetail.isTeam || TextUtils.isEmpty(guessDetail.options[0].opponent) ||TextUtils.equals("0", guessDetail.options[0].opponent)) {
				holder.tv_left_player_credits.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_left_player_credits.setText(guessDetail.options[0].opponent + "分");
				holder.tv_left_player_credits.setVisibility(View.VISIBLE);
			}
			// The text depends only on whether betsCount is positive, never on the exact count.
			if (guessDetail.options[0].betsCount > 0) {
				holder.tv_left_player_supports.setText("多人已下注");
			} else {
				holder.tv_left_player_supports.setText("0人已下注");
			}

			holder.tv_right_player_name.setText(guessDetail.options[1].label);
			if (guessDetail.isTeam || TextUtils.isEmpty(guessDetail.options[1].opponent) || TextUtils.equals("0", guessDetail.options[1].opponent)) {
				holder.tv_right_player_credits.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_right_player_credits.setText(guessDetail.options[1].opponent + "分");
				holder.tv_right_player_credits.setVisibility(View.VISIBLE);
			}
			if (guessDetail.options[1].betsCount > 0) {
				holder.tv_right_player_supports.setText("多人已下注");
			} else {
				holder.tv_right_player_supports.setText("0人已下注");
			}

			holder.state.setVisibility(View.VISIBLE);

			// Hidden on every bind and turned back on only in the open-state check below, so a
			// reused row never keeps the bet button of an earlier match.
			holder.goToBet.setVisibility(View.INVISIBLE);
			
			// END_GUESS and STOP_GUESS each get a fixed label; any other state counts as open
			// betting.
			if (guessDetail.guessState == GuessDetail.END_GUESS) {
				holder.state.setText("竞猜结束");
			} else if (guessDetail.guessState == GuessDetail.STOP_GUESS) {
				holder.state.setText("停止下注");
			} else {
				holder.state.setText("竞猜中");
				// The bet button appears only when no option carries a stake, and option 2 is
				// checked only when draw is set; with draw true and stakes 0, 0, 5 it stays
				// hidden, with draw false and stakes 0, 0 it shows.
				if (guessDetail.options[0].bets == 0
					&& guessDetail.options[1].bets == 0
					&& ((guessDetail.draw
					&& guessDetail.options[2].bets == 0)
					|| (!guessDetail.draw))) {
					holder.goToBet.setVisibility(View.VISIBLE);
				}
			}

			// A result container is shown only for an option with a stake; while hidden, text and
			// colours left from an earlier bind cannot be seen, which is why the branches below
			// skip zero-stake options.
			if (guessDetail.options[0].bets == 0) {
				holder.left.setVisibility(View.INVISIBLE);
			} else {
				holder.left.setVisibility(View.VISIBLE);
			}

			if (guessDetail.options[1].bets == 0) {
				holder.right.setVisibility(View.INVISIBLE);
			} else {
				holder.right.setVisibility(View.VISIBLE);
			}

			// With a draw, the draw's bettor label and its result container swap: the label shows
			// while the draw has no stake, and the container replaces it once a stake exists.
			if (guessDetail.draw) {
				if (guessDetail.options[2].bets == 0) {
					holder.tv_no_player_supports.setVisibility(View.VISIBLE);
					holder.no.setVisibility(View.INVISIBLE);
				} else {
					holder.tv_no_player_supports.setVisibility(View.INVISIBLE);
					holder.no.setVisibility(View.VISIBLE);
				}
				if (guessDetail.options[2].betsCount == 0) {
					// Four spaces separate the draw's label from the bettor text.
					holder.tv_no_player_supports.setText(guessDetail.options[2].label + "    " + "0人已下注");
				} else {
					holder.tv_no_player_supports.setText(guessDetail.options[2].label + "    " + "多人已下注");
				}
			} else {
				// Without a draw both draw views are hidden and options[2] is never read.
				holder.tv_no_player_supports.setVisibility(View.INVISIBLE);
				holder.no.setVisibility(View.INVISIBLE);
			}

			// Settled matches show a gain or loss per staked option; any other state shows only
			// the amount staked.
			if (guessDetail.guessState == GuessDetail.END_GUESS) {
				if (guessDetail.options[0].bets != 0) {
					// The prefix text is emptied so that only its background drawable marks the
					// gain or loss.
					holder.tv_left_player_result_prefix.setText("");
					if (guessDetail.options[0].win) {
						holder.left.setBackgroundResource(R.drawable.support_left_red_medium);
						holder.tv_left_player_result_prefix.setBackgroundResource(R.drawable.balance_add_white_medium);
						// A winning option shows its own stake when isGiveUp is set, and the match
						// price otherwise; with bets 100, price 180 and isGiveUp false the count
						// reads 180.
						if (guessDetail.options[0].isGiveUp) {
							holder.tv_left_player_result_count.setText(guessDetail.options[0].bets + "");
						}else {
							holder.tv_left_player_result_count.setText(guessDetail.price + "");
						}
						holder.tv_left_player_result_prefix.setTextColor(getContext().getResources().getColor(R.color.white));
						holder.tv_left_player_result_count.setTextColor(getContext().getResources().getColor(R.color.white));
						holder.tv_left_player_result_suffix.setTextColor(getContext().getResources().getColor(R.color.white));
					} else {
						// A losing option gets the gray container and a red minus prefix, and the
						// count shows the stake that was lost.
						holder.left.setBackgroundResource(R.drawable.support_left_gray_medium);
						holder.tv_left_player_result_prefix.setBackgroundResource(R.drawable.balance_minus_red_medium);
						holder.tv_left_player_result_count.setText(guessDetail.options[0].bets + "");
						holder.tv_left_player_result_prefix.setTextColor(getContext().getResources().getColor(R.color.dark_red2));
						holder.tv_left_player_result_count.setTextColor(getContext().getResources().getColor(R.color.dark_red2));
						holder.tv_left_player_result_suffix.setTextColor(getContext().getResources().getColor(R.color.dark_red2));
					}
				}

				// Mirrors the left side for option 1, using the right-hand drawables.
				if (guessDetail.options[1].bets != 0) {
					holder.tv_right_player_result_prefix.setText("");

					if (guessDetail.options[1].win) {
						holder.right.setBackgroundResource(R.drawable.support_right_red_medium);
						holder.tv_right_player_result_prefix.setBackgroundResource(R.drawable.balance_add_white_medium);
						if (guessDetail.options[1].isGiveUp) {
							holder.tv_right_player_result_count.setText(guessDetail.options[1].bets + "");
						}else {
							holder.tv_right_player_result_count.setText(guessDetail.price + "");
						}
						holder.tv_right_player_result_prefix.setTextColor(getContext().getResources().getColor(R.color.white));
						holder.tv_right_player_result_count.setTextColor(getContext().getResources().getColor(R.color.white));
						holder.tv_right_player_result_suffix.setTextColor(getContext().getResources().getColor(R.color.white));
					} else {
						holder.right.setBackgroundResource(R.drawable.support_right_gray_medium);
						holder.tv_right_player_result_prefix.setBackgroundResource(R.drawable.balance_minus_red_medium);
						holder.tv_right_player_result_count.setText(guessDetail.options[1].bets + "");
						holder.tv_right_player_result_prefix.setTextColor(getContext().getResources().getColor(R.color.dark_red2));
						holder.tv_right_player_result_count.setTextColor(getContext().getResources().getColor(R.color.dark_red2));
						holder.tv_right_player_result_suffix.setTextColor(getContext().getResources().getColor(R.color.dark_red2));
					}

				}

				// The draw is settled only when draw is true and option 2 carries a stake, the
				// same condition that made its container visible.
				if (guessDetail.draw && guessDetail.options[2].bets != 0) {
					holder.tv_no_player_result_prefix.setText("");

					if (guessDetail.options[2].win) {

						holder.no.setBackgroundResource(R.drawable.support_no_red_medium);
						// The draw prefix carries its sign as a right-side compound drawable
						// rather than a background, so the open-state branch has to clear compound
						// drawables as well.
						holder.tv_no_player_result_prefix.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.balance_add_white_medium, 0);
						if (guessDetail.options[2].isGiveUp) {
							holder.tv_no_player_result_count.setText(guessDetail.options[2].bets + "");
						}else {
							holder.tv_no_player_result_count.setText(guessDetail.price + "");
						}
						holder.tv_no_player_result_prefix.setTextColor(getContext().getResources().getColor(R.color.white));
						holder.tv_no_player_result_count.setTextColor(getContext().getResources().getColor(R.color.white));
						holder.tv_no_player_result_suffix.setTextColor(getContext().getResources().getColor(R.color.white));
					} else {

						holder.no.setBackgroundResource(R.drawable.support_no_gray_medium);
						holder.tv_no_player_result_prefix.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.balance_minus_red_medium, 0);

						holder.tv_no_player_result_count.setText(guessDetail.options[2].bets + "");
						holder.tv_no_player_result_prefix.setTextColor(getContext().getResources().getColor(R.color.dark_red2));
						holder.tv_no_player_result_count.setTextColor(getContext().getResources().getColor(R.color.dark_red2));
						holder.tv_no_player_result_suffix.setTextColor(getContext().getResources().getColor(R.color.dark_red2));
					}

				}

			} else {
				// In open or stopped betting, a staked side shows the fixed "已押" prefix and the
				// amount staked, always on the red container in white text.
				if (guessDetail.options[0].bets != 0) {
					holder.left.setBackgroundResource(R.drawable.support_left_red_medium);
					holder.tv_left_player_result_prefix.setText("已押");
					// Colour 0 is fully transparent, replacing any gain or loss drawable that a
					// settled bind left on this reused view.
					holder.tv_left_player_result_prefix.setBackgroundColor(0);
					holder.tv_left_player_result_prefix.setTextColor(getContext().getResources().getColor(R.color.white));
					holder.tv_left_player_result_count.setTextColor(getContext().getResources().getColor(R.color.white));
					holder.tv_left_player_result_suffix.setTextColor(getContext().getResources().getColor(R.color.white));
					holder.tv_left_player_result_count.setText(guessDetail.options[0].bets + "");
				}

				if (guessDetail.options[1].bets != 0) {
					holder.right.setBackgroundResource(R.drawable.support_right_red_medium);
					holder.tv_right_player_result_prefix.setText("已押");
					holder.tv_right_player_result_prefix.setBackgroundColor(0);
					holder.tv_right_player_result_prefix.setTextColor(getContext().getResources().getColor(R.color.white));
					holder.tv_right_player_result_count.setTextColor(getContext().getResources().getColor(R.color.white));
					holder.tv_right_player_result_suffix.setTextColor(getContext().getResources().getColor(R.color.white));
					holder.tv_right_player_result_count.setText(guessDetail.options[1].bets + "");
				}

				if (guessDetail.draw && guessDetail.options[2].bets != 0) {
					holder.no.setBackgroundResource(R.drawable.support_no_red_medium);
					holder.tv_no_player_result_prefix.setText("押平局");
					// Clears the sign drawable a settled bind may have set, then the background
					// too, so only the "押平局" text remains.
					holder.tv_no_player_result_prefix.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.tv_no_player_result_prefix.setBackgroundColor(0);

					holder.tv_no_player_result_prefix.setTextColor(getContext().getResources().getColor(R.color.white));

					holder.tv_no_player_result_count.setTextColor(getContext().getResources().getColor(R.color.white));
					holder.tv_no_player_result_suffix.setTextColor(getContext().getResources().getColor(R.color.white));
					holder.tv_no_player_result_count.setText(guessDetail.options[2].bets + "");
				}
			}

		}
		// Header views come back with no holder, while match rows keep their holder under the
		// keyed tag for the next rebind.
		return view;
	}
}
