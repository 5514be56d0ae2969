/*
 * Holds one guessing vote parsed from server JSON and lets screens test its state. parseJson fills
 * the list-level fields, turns relative image paths into server URLs and cuts start and end down
 * to their first space-separated part. parseDetailJson fills the detail fields, the options and
 * the opponents' top list. Both return null when any step throws, so callers never get a
 * half-filled object. getOption then finds an option by the user id values carried in that top
 * list.
 */
package com.eldarix.happypingpang.android.guess;

import android.text.TextUtils;

import com.eldarix.happypingpang.oldandroid.business.JSONInterface;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Vote implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String bet;
    /**
     * 投票方案
     */
    public String strategy;
    public String placard;
    public String start;
    public String end;
    public String play;
    /**
     * Count of options a voter must pick. VoteActivity enables submission only at exactly this
     * many picks and chooses its result layout from it (1, 2, 4, 8 or 16).
     */
    public int topN;
    public String title;
    public boolean isVoted;

    public String topDes;
    public boolean isNew;

    public String displayTime;

    public int votedCount;
    /**
     * Filled by parseDetailJson from the "oppontentsTopN" array, with literal "null" strings
     * skipped; its entries are the kind of id getOption matches against VoteOption.user_id.
     */
    public List<String> oppontentsTopN = new ArrayList<String>();
    public String status;

    public boolean isPublish() {
        return TextUtils.equals(status, "published");
    }

    /**
     * True for an explicit "unpublished" status and also for any vote whose end value is empty,
     * whatever its status.
     */
    public boolean isUnPublish() {
        return TextUtils.equals(status, "unpublished") || TextUtils.isEmpty(end);
    }

    public boolean isOver() {
        return TextUtils.equals(status, "over");
    }

    public static Vote parseDetailJson(JSONObject result) {
        Vote vote = new Vote();
        try {
            vote.id = result.optString("id");
            vote.status = result.optString("status");
            vote.bet = result.optString("bet");
            vote.play = result.optString("play");
            vote.start = result.optString("start");
            vote.isVoted = result.optBoolean("isVoted");
            vote.end = result.optString("end");
            vote.title = result.optString("title");
            vote.strategy = result.optString("strategy");
            vote.topN = result.optInt("topN");
            vote.displayTime = result.optString("displayTime");
            if (TextUtils.isEmpty(vote.displayTime)) {
                vote.displayTime = "竞猜结束";
            }

            // isNull is true for a missing key as well as a JSON null, so both leave the list
            // empty. A value that is not an array makes optJSONArray return null, the loop then
            // throws, and the whole result becomes null.
            if (!result.isNull("oppontentsTopN")) {
                JSONArray people = result.optJSONArray("oppontentsTopN");

                for (int p = 0; p < people.length(); p++) {
                    // Drops entries that arrive as the text "null"; for example, an array ["7",
                    // null] keeps only "7".
                    if (!TextUtils.equals(people.getString(p), "null")) {
                        vote.oppontentsTopN.add(people.getString(p));
                    }
                }
            }
            JSONObject options = result.optJSONObject("options");
            if (options != null) {
                // Each key's value is an option object; the keys themselves are not kept.
                Iterator iterator = options.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    vote.options.add(VoteOption.parseJson(options.getJSONObject(key)));
                }
            }


        } catch (Exception e) {
            vote = null;
        }
        return vote;
    }

    public static Vote parseJson(JSONObject result) {

        Vote vote = new Vote();
        try {
            vote.isVoted = result.optBoolean("isVoted");
            vote.votedCount = result.optInt("votedCount");
            vote.id = result.optString("id");
            vote.status = result.optString("status");
            vote.bet = result.optString("bet");
            vote.play = result.optString("play");
            vote.placard = result.optString("placard");
            // Relative placard paths get a leading slash if needed and then the server prefix, so
            // "a.png" becomes mServer + "/a.png". Values starting with "http" are kept as they
            // are.
            if (!TextUtils.isEmpty(vote.placard) && !vote.placard.startsWith("http")) {
                if (!vote.placard.startsWith("/")) {
                    vote.placard = "/" + vote.placard;
                }
                vote.placard = JSONInterface.mServer + vote.placard;
            }
            vote.start = result.optString("start");
            // A start time later than now overrides the server status with "unpublished". A start
            // that does not match the pattern leaves the status as sent.
            try {
                Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(vote.start);
                if (startDate.getTime() > System.currentTimeMillis()) {
                    vote.status = "unpublished";
                }

            } catch (Exception e) {

            }
            vote.displayTime = result.optString("displayTime");
            if (TextUtils.isEmpty(vote.displayTime)) {
                vote.displayTime = "竞猜结束";
            }
            vote.end = result.optString("end");
            vote.title = result.optString("title");
            JSONObject people = result.optJSONObject("recentVoted");
            if (people != null) {
                Iterator iterator = people.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    JSONObject temp = people.getJSONObject(key);
                    // Uses getString, so a voter entry without "img" throws and makes the whole
                    // vote null. Avatar paths are made absolute the same way as the placard.
                    String head = temp.getString("img");
                    if (!TextUtils.isEmpty(head) && !head.startsWith("http")) {
                        if (!head.startsWith("/")) {
                            head = "/" + head;
                        }
                        head = JSONInterface.mServer + head;
                    }
                    vote.recentVoted.add(head);
                }
            }

            // Keeps only the text before the first space, so "D T" becomes "D". This runs after
            // the start check above so that check sees the full time.
            vote.start = vote.start.split(" ")[0];
            vote.end = vote.end.split(" ")[0];
        } catch (Exception e) {
            vote = null;
        }
        return vote;
    }

    public List<VoteOption> options = new ArrayList<VoteOption>();
    public List<String> recentVoted = new ArrayList<String>();

    /**
     * Linear search that returns the first option whose user_id equals the given id, or null.
     * TextUtils.equals makes two nulls match.
     */
    public VoteOption getOption(String user_id) {
        for (VoteOption o : options) {
            if (TextUtils.equals(o.user_id, user_id)) {
                return o;
            }
        }
        return null;
    }
}
