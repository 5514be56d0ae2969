/*
 * Binds a list of guess entries to list rows, where an entry with null options becomes a section
 * header showing its game name and id, and any other entry becomes a betting card for two sides
 * plus an optional draw. The list view calls getItemViewType and getViewTypeCount to keep the two
 * row layouts apart, then calls getView, which inflates or reuses a row and fills it from the
 * entry. Card rows cache their child views in a Holder stored under a keyed tag, so later binds
 * skip the lookups. Each bind resets every widget whose state depends on the entry, because
 * recycled rows still carry the previous entry's state.
 */
package com.eldarix.happypingpang.android.guess;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListAdapter;

import java.util.List;

/**
 * Adapter over a caller-supplied list that it holds by reference, so changes the caller makes to
 * the list show up on the next bind. It also answers the section callbacks of SectionListAdapter.
 */
public class NewGuessAdapter extends BaseAdapter
		implements SectionListAdapter.IPositionInSection {
    /**
     * Used only to inflate row layouts and to look up colour resources while binding.
     */
    private Context context;

    /**
     * Package-visible list of entries, read by getCount, getItem and getItemViewType; a null
     * options array on an entry marks it as a header.
     */
    List<GuessDetail> objects;

    public NewGuessAdapter(Context context, List<GuessDetail> objects) {
        this.context = context;
        this.objects = objects;
    }

    private Context getContext() {
        return this.context;
    }

    @Override
    public void ifLastPositionInSection(View convertView, int position,
                                        boolean ifLastPositionInSection) {

    }

    @Override
    public void ifFirstPositionInSection(View convertView, int position,
                                         boolean ifFirstPositionInSection) {

    }

    /**
     * Row type ids for the list view; they must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Must match the number of distinct TYPE_ constants, because the list view only hands a
     * recycled row back to positions of the same type. That is why getView can reuse convertView
     * without checking which layout it was inflated from.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Classifies by options alone: a null array means header, anything else means card. A null
     * list or an out-of-range position falls back to TYPE_ITEM instead of throwing.
     */
    @Override
    public int getItemViewType(int position) {
        if (objects != null
                && position >= 0 && position < getCount()) {
            GuessDetail item = objects.get(position);
            return item.options == null ? TYPE_CATEGORY_ITEM : TYPE_ITEM;
        }
        return TYPE_ITEM;
    }

    /**
     * Both branches build a row for getItem(position) and return it. Card rows read options[0] and
     * options[1] unconditionally, and read options[2] only when item.draw is true, so a card entry
     * needs at least two options, or three when draw is set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuessDetail item = getItem(position);
        if (item.options == null) {
            // A recycled convertView is already a header layout here, because getItemViewType
            // keeps header rows apart from card rows.
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.guess_item_head, null);

            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(item.gameName);
            TextView times = (TextView) convertView.findViewById(R.id.times);
            // gameId is passed straight to setText; if it is an int, TextView treats it as a
            // string resource id rather than digits.
            times.setText(item.gameId);
            // Clears any tag on the header row so that a position tag never stays on a header.
            convertView.setTag(null);
        } else {

            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.guess_list_item, null);
            }
            // the holder lives under a keyed tag; the plain tag carries the position
            Holder holder = (Holder) convertView.getTag(R.id.ad_layout);
            if (holder == null) {
                holder = new Holder();
                holder.layout2 = convertView.findViewById(R.id.layout2);
                holder.goToBet = convertView.findViewById(R.id.go_to_bet);
                holder.tv_left_player_credits = (TextView) convertView
                        .findViewById(R.id.tv_left_player_credits);
                holder.tv_left_player_name = (TextView) convertView
                        .findViewById(R.id.tv_left_player_name);
                holder.new_guess = convertView.findViewById(R.id.new_guess);
                holder.tv_left_player_supports = (TextView) convertView
                        .findViewById(R.id.tv_left_player_supports);
                holder.tv_right_player_name = (TextView) convertView
                        .findViewById(R.id.tv_right_player_name);
                holder.tv_right_player_credits = (TextView) convertView
                        .findViewById(R.id.tv_right_player_credits);
                holder.tv_right_player_supports = (TextView) convertView
                        .findViewById(R.id.tv_right_player_supports);
                holder.tv_no_player_supports = (TextView) convertView
                        .findViewById(R.id.tv_no_player_supports);
                holder.left = convertView
                        .findViewById(R.id.linear_left_player_result);
                holder.right = convertView
                        .findViewById(R.id.linear_right_player_result);
                holder.no = convertView
                        .findViewById(R.id.linear_no_player_result);
                holder.state = (TextView) convertView
                        .findViewById(R.id.guess_state);
                holder.tv_left_player_result_prefix = (TextView) convertView
                        .findViewById(R.id.tv_left_player_result_prefix);
                holder.tv_left_player_result_count = (TextView) convertView
                        .findViewById(R.id.tv_left_player_result_count);
                holder.tv_left_player_result_suffix = (TextView) convertView
                        .findViewById(R.id.tv_left_player_result_suffix);
                holder.tv_right_player_result_prefix = (TextView) convertView
                        .findViewById(R.id.tv_right_player_result_prefix);
                holder.tv_right_player_result_count = (TextView) convertView
                        .findViewById(R.id.tv_right_player_result_count);
                holder.tv_right_player_result_suffix = (TextView) convertView
                        .findViewById(R.id.tv_right_player_result_suffix);
                holder.tv_no_player_result_prefix = (TextView) convertView
                        .findViewById(R.id.tv_no_player_result_prefix);
                holder.tv_no_player_result_count = (TextView) convertView
                        .findViewById(R.id.tv_no_player_result_count);
                holder.tv_no_player_result_suffix = (TextView) convertView
                        .findViewById(R.id.tv_no_player_result_suffix);

                // Stored under the keyed slot so that the plain-tag write on the next line cannot
                // overwrite it.
                convertView.setTag(R.id.ad_layout, holder);
            }
            // Refreshed on every bind, because a recycled row would otherwise still report the
            // position it had before.
            convertView.setTag(position);
            // The "new" badge shows only when GuessHelp does not report this id as read and the
            // entry is flagged new. A read entry hides the badge even when isNew is true.
            boolean show = false;
            if (!GuessHelp.isReaded(item.id)) {
                show = item.isNew;
            }
            // INVISIBLE rather than GONE, so the badge keeps its space and the row layout does not
            // shift.
            holder.new_guess.setVisibility(show?View.VISIBLE:View.INVISIBLE);
            holder.tv_left_player_name.setText(item.options[0].label);
            // The score label is hidden for team games and when opponent is empty or the literal
            // "0". For example, an opponent of "1200" shows as "1200分", meaning 1200 points.
            if (item.isTeam
                    || TextUtils.isEmpty(item.options[0].opponent)
                    || TextUtils.equals("0",
                    item.options[0].opponent)) {
                holder.tv_left_player_credits.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_left_player_credits.setText(item.options[0].opponent
                        + "分");
                holder.tv_left_player_credits.setVisibility(View.VISIBLE);
            }
            // Only zero or more than zero is shown, never the exact count: a betsCount of 1 or of
            // 40 both show "多人已下注" (several people have bet), while 0 shows "0人已下注".
            if (item.options[0].betsCount > 0) {
                holder.tv_left_player_supports.setText("多人已下注");
            } else {
                holder.tv_left_player_supports.setText("0人已下注");
            }

            // Right side mirrors the left side's score and supporter rules, using options[1].
            holder.tv_right_player_name.setText(item.options[1].label);
            if (item.isTeam
                    || TextUtils.isEmpty(item.options[1].opponent)
                    || TextUtils.equals("0",
                    item.options[1].opponent)) {
                holder.tv_right_player_credits.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_right_player_credits.setText(item.options[1].opponent
                        + "分");
                holder.tv_right_player_credits.setVisibility(View.VISIBLE);
            }
            if (item.options[1].betsCount > 0) {
                holder.tv_right_player_supports.setText("多人已下注");
            } else {
                holder.tv_right_player_supports.setText("0人已下注");
            }
            // Resets both views each time, so a recycled row cannot keep a bet button or a hidden
            // state label from an earlier entry.
            holder.state.setVisibility(View.VISIBLE);
            holder.goToBet.setVisibility(View.INVISIBLE);
            // Text by state: END_GUESS gives "竞猜结束" (guess over), STOP_GUESS gives "停止下注" (betting
            // stopped), and any other value counts as open, "竞猜中".
            if (item.guessState == GuessDetail.END_GUESS) {
                holder.state.setText("竞猜结束");
            } else if (item.guessState == GuessDetail.STOP_GUESS) {
                holder.state.setText("停止下注");
            } else {
                holder.state.setText("竞猜中");
                // While open, the bet button appears only if this user has no stake on any option.
                // Because of short-circuiting, options[2] is read only when draw is true; with
                // draw false the condition reduces to both side stakes being 0.
                if (item.options[0].bets == 0
                        && item.options[1].bets == 0
                        && (item.draw && item.options[2].bets == 0 || ((!item.draw)))) {
                    holder.goToBet.setVisibility(View.VISIBLE);
                }
            }
            // A side's result panel is visible only when the user staked on it. The text and
            // colours filled in below for stake 0 stay on screen but hidden.
            if (item.options[0].bets == 0) {
                holder.left.setVisibility(View.INVISIBLE);
            } else {
                holder.left.setVisibility(View.VISIBLE);
            }
            if (item.options[1].bets == 0) {
                holder.right.setVisibility(View.INVISIBLE);
            } else {
                holder.right.setVisibility(View.VISIBLE);
            }
            // With a draw option, either the draw's supporter line or the draw's result panel is
            // visible, depending on whether the user staked on the draw. Without a draw option,
            // both are hidden.
            if (item.draw) {
                if (item.options[2].bets == 0) {
                    holder.tv_no_player_supports.setVisibility(View.VISIBLE);
                    holder.no.setVisibility(View.INVISIBLE);
                } else {
                    holder.tv_no_player_supports.setVisibility(View.INVISIBLE);
                    holder.no.setVisibility(View.VISIBLE);
                }
                // Unlike the two sides, which test betsCount > 0, this tests == 0. The text joins
                // the draw label, four spaces and the supporter phrase.
                if (item.options[2].betsCount == 0) {
                    holder.tv_no_player_supports.setText(item.options[2].label
                            + "    " + "0人已下注");
                } else {
                    holder.tv_no_player_supports.setText(item.options[2].label
                            + "    " + "多人已下注");
                }
            } else {
                holder.tv_no_player_supports.setVisibility(View.INVISIBLE);
                holder.no.setVisibility(View.INVISIBLE);
            }

            // Settled results. Each staked option is painted as won or lost. Options with a stake
            // of 0 are skipped and keep whatever styling they had before, which is harmless
            // because their panels were hidden above.
            if (item.guessState == GuessDetail.END_GUESS) {
                if (item.options[0].bets != 0) {
                    // Clears any "已押" (staked) text an earlier open-state bind left behind, so on
                    // a settled row the prefix shows only its plus or minus background.
                    holder.tv_left_player_result_prefix.setText("");
                    if (item.options[0].win) {
                        holder.left
                                .setBackgroundResource(R.drawable.support_left_red_medium);
                        holder.tv_left_player_result_prefix
                                .setBackgroundResource(R.drawable.balance_add_white_medium);
                        // A winning amount is the entry's price unless the option is marked
                        // isGiveUp, in which case the user's own stake is shown. For example, a
                        // stake of 50 with price 120 shows 120, or 50 if isGiveUp is set.
                        if (item.options[0].isGiveUp) {
                            holder.tv_left_player_result_count.setText(""
                                    + item.options[0].bets);
                        } else {
                            holder.tv_left_player_result_count
                                    .setText("" + item.price);
                        }
                        holder.tv_left_player_result_prefix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.white));
                        holder.tv_left_player_result_count
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.white));
                        holder.tv_left_player_result_suffix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.white));
                    } else {
                        // A loss shows the stake itself, in dark red on a grey panel with the
                        // minus background. For example, a stake of 50 shows 50.
                        holder.left
                                .setBackgroundResource(R.drawable.support_left_gray_medium);
                        holder.tv_left_player_result_prefix
                                .setBackgroundResource(R.drawable.balance_minus_red_medium);
                        holder.tv_left_player_result_count
                                .setText("" + item.options[0].bets);
                        holder.tv_left_player_result_prefix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.dark_red2));
                        holder.tv_left_player_result_count
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.dark_red2));
                        holder.tv_left_player_result_suffix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.dark_red2));

                    }
                }
                // Same win and loss rules as the left side, using options[1] and the right-hand
                // drawables.
                if (item.options[1].bets != 0) {
                    holder.tv_right_player_result_prefix.setText("");
                    if (item.options[1].win) {
                        holder.right
                                .setBackgroundResource(R.drawable.support_right_red_medium);
                        holder.tv_right_player_result_prefix
                                .setBackgroundResource(R.drawable.balance_add_white_medium);
                        if (item.options[1].isGiveUp) {
                            holder.tv_right_player_result_count.setText(""
                                    + item.options[1].bets);
                        } else {
                            holder.tv_right_player_result_count.setText(""
                                    + item.price);
                        }
                        holder.tv_right_player_result_prefix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.white));
                        holder.tv_right_player_result_count
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.white));
                        holder.tv_right_player_result_suffix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.white));
                    } else {
                        holder.right
                                .setBackgroundResource(R.drawable.support_right_gray_medium);
                        holder.tv_right_player_result_prefix
                                .setBackgroundResource(R.drawable.balance_minus_red_medium);
                        holder.tv_right_player_result_count.setText(""
                                + item.options[1].bets);
                        holder.tv_right_player_result_prefix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.dark_red2));
                        holder.tv_right_player_result_count
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.dark_red2));
                        holder.tv_right_player_result_suffix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.dark_red2));
                    }
                }
                // The draw needs the draw flag as well, since options[2] exists only then. Its
                // prefix carries the plus or minus icon as a right-hand compound drawable rather
                // than as a background, unlike the two sides.
                if (item.draw && item.options[2].bets != 0) {
                    holder.tv_no_player_result_prefix.setText("");
                    if (item.options[2].win) {
                        holder.no
                                .setBackgroundResource(R.drawable.support_no_red_medium);
                        holder.tv_no_player_result_prefix
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                        R.drawable.balance_add_white_medium, 0);
                        if (item.options[2].isGiveUp) {
                            holder.tv_no_player_result_count.setText(""
                                    + item.options[2].bets);
                        } else {
                            holder.tv_no_player_result_count.setText(""
                                    + item.price);
                        }
                        holder.tv_no_player_result_prefix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.white));
                        holder.tv_no_player_result_count
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.white));
                        holder.tv_no_player_result_suffix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.white));
                    } else {
                        holder.no
                                .setBackgroundResource(R.drawable.support_no_gray_medium);
                        // Left, top and bottom are 0, so the losing draw prefix has a drawable
                        // only on its right side.
                        holder.tv_no_player_result_prefix
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                        R.drawable.balance_minus_red_medium, 0);
                        holder.tv_no_player_result_count.setText(""
                                + item.options[2].bets);
                        holder.tv_no_player_result_prefix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.dark_red2));
                        holder.tv_no_player_result_count
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.dark_red2));
                        holder.tv_no_player_result_suffix
                                .setTextColor(getContext().getResources()
                                        .getColor(R.color.dark_red2));

                    }
                }
            } else {
                // Open or stopped guesses show the current stake as "已押" (staked) plus the amount,
                // always on the red panel with white text. Each prefix background is cleared to
                // transparent to remove a plus or minus background set by an earlier settled bind.
                if (item.options[0].bets != 0) {
                    holder.left
                            .setBackgroundResource(R.drawable.support_left_red_medium);
                    holder.tv_left_player_result_prefix.setText("已押");
                    holder.tv_left_player_result_prefix
                            .setBackgroundColor(Color.TRANSPARENT);
                    holder.tv_left_player_result_prefix
                            .setTextColor(getContext().getResources()
                                    .getColor(R.color.white));
                    holder.tv_left_player_result_count
                            .setTextColor(getContext().getResources()
                                    .getColor(R.color.white));
                    holder.tv_left_player_result_suffix
                            .setTextColor(getContext().getResources()
                                    .getColor(R.color.white));
                    holder.tv_left_player_result_count.setText(""
                            + item.options[0].bets);
                }
                if (item.options[1].bets != 0) {
                    holder.right
                            .setBackgroundResource(R.drawable.support_right_red_medium);
                    holder.tv_right_player_result_prefix.setText("已押");
                    holder.tv_right_player_result_prefix
                            .setBackgroundColor(Color.TRANSPARENT);
                    holder.tv_right_player_result_prefix
                            .setTextColor(getContext().getResources()
                                    .getColor(R.color.white));
                    holder.tv_right_player_result_count
                            .setTextColor(getContext().getResources()
                                    .getColor(R.color.white));
                    holder.tv_right_player_result_suffix
                            .setTextColor(getContext().getResources()
                                    .getColor(R.color.white));
                    holder.tv_right_player_result_count.setText(""
                            + item.options[1].bets);
                }
                // The draw prefix reads "押平局" (staked on draw). Its compound drawables are cleared
                // because the settled path puts the result icon there rather than in the
                // background.
                if (item.draw && item.options[2].bets != 0) {
                    holder.no
                            .setBackgroundResource(R.drawable.support_no_red_medium);
                    holder.tv_no_player_result_prefix.setText("押平局");
                    holder.tv_no_player_result_prefix
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tv_no_player_result_prefix
                            .setBackgroundColor(Color.TRANSPARENT);
                    holder.tv_no_player_result_prefix
                            .setTextColor(getContext().getResources()
                                    .getColor(R.color.white));
                    holder.tv_no_player_result_count
                            .setTextColor(getContext().getResources()
                                    .getColor(R.color.white));
                    holder.tv_no_player_result_suffix
                            .setTextColor(getContext().getResources()
                                    .getColor(R.color.white));
                    holder.tv_no_player_result_count.setText(""
                            + item.options[2].bets);
                }
            }
        }
        return convertView;
    }

    /**
     * Reads objects directly, so the list passed to the constructor must not be null once the list
     * view starts asking for rows.
     */
    @Override
    public int getCount() {
        return objects.size();
    }

    /**
     * Returns the caller's element itself, so changes to it appear on the next bind.
     */
    @Override
    public GuessDetail getItem(int position) {
        return objects.get(position);
    }

    /**
     * Returns 0 for every position, so row ids cannot tell entries apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches a card row's child views, found once when the row is first bound. The left, right and
     * no fields are the result panels that getView shows and recolours, and each prefix, count and
     * suffix trio makes up the stake or result text inside one of those panels.
     */
    class Holder {
        View layout2;
        View goToBet;
        TextView tv_left_player_credits;
        TextView tv_left_player_name;
        TextView tv_left_player_supports;
        View new_guess;
        TextView tv_right_player_name;
        TextView tv_right_player_credits;
        TextView tv_right_player_supports;
        TextView tv_no_player_supports;
        View left;
        View right;
        View no;
        TextView state;

        TextView tv_left_player_result_prefix;
        TextView tv_left_player_result_count;
        TextView tv_left_player_result_suffix;
        TextView tv_right_player_result_prefix;
        TextView tv_right_player_result_count;
        TextView tv_right_player_result_suffix;
        TextView tv_no_player_result_prefix;
        TextView tv_no_player_result_count;
        TextView tv_no_player_result_suffix;
    }

}
