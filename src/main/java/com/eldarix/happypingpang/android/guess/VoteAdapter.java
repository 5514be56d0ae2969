/*
 * Binds summary Vote objects into rows of the guessing list. Each row's view lookups are cached in
 * a Holder stored under the R.id.ad_layout tag key. The untagged slot holds the Vote last bound,
 * so a row asked to show the same object again returns without redrawing. A row shows a new badge,
 * the placard image, the title and display time, a call-to-vote view for published votes not yet
 * voted in, up to five recent voter avatars and a voted mark.
 */
package com.eldarix.happypingpang.android.guess;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VoteAdapter extends ArrayAdapter<Vote> {
    /**
     * Memory and disk caching shared by placard and avatar loads.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    public VoteAdapter(Context context, List<Vote> objects) {
        super(context, -1, objects);
        cacheManager = ImageLoader.getInstance();
    }

    class Holder {
        View new_guess;
        ImageView team_logo;
        TextView team_name;
        TextView vote_des;
        ImageView[] imgs = new ImageView[5];
        View has_voted;

        View vote_persons;
        View hurry;
    }

    private ImageLoader cacheManager;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.vote_list_item, null);
        }
        // A keyed tag keeps the holder apart from the plain tag, which stores the bound Vote.
        Holder holder = (Holder) convertView.getTag(R.id.ad_layout);
        if (holder == null) {
            holder = new Holder();
            holder.new_guess = convertView.findViewById(R.id.new_guess);
            holder.team_logo = (ImageView) convertView.findViewById(R.id.team_logo);
            holder.hurry = convertView.findViewById(R.id.go_to_vote);

            holder.team_name = (TextView) convertView.findViewById(R.id.team_name);
            holder.vote_des = (TextView) convertView.findViewById(R.id.vote_des);
            holder.team_logo = (ImageView) convertView.findViewById(R.id.team_logo);
            holder.vote_persons = convertView.findViewById(R.id.vote_persons);
            holder.has_voted = convertView.findViewById(R.id.has_voted);
            for (int i = 0; i < 5; i++) {
                ImageView voteP = (ImageView) convertView.findViewById(getContext().getResources().getIdentifier("vote_" + (i + 1), "id", getContext().getPackageName()));
                holder.imgs[i] = voteP;
            }
            convertView.setTag(R.id.ad_layout, holder);
        }

        Vote vote = getItem(position);

        // Identity check: the same Vote object skips all binding, so field changes on that object
        // are not redrawn until a different object is bound to the row.
        if (vote == convertView.getTag()) {
            return convertView;
        }

        // The badge needs both the server's isNew flag and no read record for this id in
        // GuessHelp.
        if (vote.isNew && !GuessHelp.isReaded(vote.id)) {
            holder.new_guess.setVisibility(View.VISIBLE);
        } else {
            holder.new_guess.setVisibility(View.GONE);
        }

        convertView.setTag(vote);

        if (!TextUtils.isEmpty(vote.placard)) {
            cacheManager.displayImage(vote.placard, holder.team_logo, options);
        }

        holder.team_name.setText(vote.title);

        // Only a published vote not yet voted in shows the call-to-vote view; unpublished and all
        // other states hide it.
        if (vote.isPublish()) {
            if (vote.isVoted) {
                holder.hurry.setVisibility(View.GONE);
            } else {
                holder.hurry.setVisibility(View.VISIBLE);
            }
        } else if (vote.isUnPublish()) {
            holder.hurry.setVisibility(View.GONE);
        } else {
            holder.hurry.setVisibility(View.GONE);
        }
        holder.vote_des.setText(vote.displayTime);

        // Avatars show only when votedCount is positive. Each visible slot gets the default avatar
        // first, so a recycled row never shows the previous vote's image while loading.
        if (vote.votedCount > 0) {
            holder.vote_persons.setVisibility(View.VISIBLE);
            for (int i = 0; i < 5; i++) {
                if (i < vote.recentVoted.size()) {
                    holder.imgs[i].setVisibility(View.VISIBLE);
                    holder.imgs[i].setImageResource(R.drawable.user_default_avatar);
                    String img = vote.recentVoted.get(i);
                    if (!TextUtils.isEmpty(img)) {
                        cacheManager.displayImage(img, holder.imgs[i], options);
                    }
                } else {
                    holder.imgs[i].setVisibility(View.GONE);
                }
            }

        } else {
            holder.vote_persons.setVisibility(View.GONE);
        }

        if (vote.isVoted) {
            holder.has_voted.setVisibility(View.VISIBLE);
        } else {
            holder.has_voted.setVisibility(View.GONE);
        }

        return convertView;
    }
}
