/*
 * Holds a match's final result and per-round details, parsed from either a camel-case or a
 * snake_case server layout and written back in the camel-case one. The giveups list, naming the
 * sides that gave up, combines the two give-up flags with any "giveups" array. Round details are
 * built through MatchRoundDetail.
 */
package com.eldarix.happypingpang.android.business;

import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchResult implements Serializable{
	private static final long serialVersionUID = 1L;
	private final static String TAG = "MatchResult";
	public int id;
	public String description;
	public int winnerOpponentId;
	public int loserOpponentId;
	public int opponent1FinalScore;
	public int opponent2FinalScore;
	public boolean is_giveup_1;
	public boolean is_giveup_2;
	public List<MatchRoundDetail> details = new ArrayList<MatchRoundDetail>();
	public List<Integer> giveups = new ArrayList<Integer>(); //弃权方
	public String _extra;
	public String time;

	public void fromJson(JSONObject json) {
		if (json == null || json.length() <= 0)
			return;
		id = json.optInt("id");
		description = json.optString("description");
		// The layout is chosen by whether winnerOpponentId is present; toJson writes that key, so
		// its output is re-parsed through this branch.
		if (json.has("winnerOpponentId")) {
			winnerOpponentId = json.optInt("winnerOpponentId");
			loserOpponentId = json.optInt("loserOpponentId");
			opponent1FinalScore = json.optInt("opponent1FinalScore");
			opponent2FinalScore = json.optInt("opponent2FinalScore");
			is_giveup_1 = json.optBoolean("isGiveup1");
			is_giveup_2 = json.optBoolean("isGiveup2");
		} else {
			time = json.optString("time");
			// Snake_case numbers are read as text and parsed, so numeric strings work. A JSON null
			// or a missing key leaves the value 0, and non-numeric text throws
			// NumberFormatException out of fromJson.
			if (!json.isNull("winner_opponent_id")) {
				winnerOpponentId = Integer.parseInt(json.optString("winner_opponent_id", "0"));
			}
			 if (!json.isNull("loser_opponent_id")) {
				 loserOpponentId = Integer.parseInt(json.optString("loser_opponent_id", "0"));
			 }
			 if (!json.isNull("opponent1_final_score")) {
				 opponent1FinalScore = Integer.parseInt(json.optString("opponent1_final_score", "0"));
			 }
			 if (!json.isNull("opponent2_final_score")) {
				 opponent2FinalScore = Integer.parseInt(json.optString("opponent2_final_score", "0"));
			 }
			 is_giveup_1 = json.optBoolean("is_giveup_1");
			 is_giveup_2 = json.optBoolean("is_giveup_2");
		}
		// The flags are added before the array below, so both can name the same side: isGiveup1
		// true together with giveups [1] yields [1, 1].
		if (is_giveup_1) {
			giveups.add(1);
		}
		if (is_giveup_2) {
			giveups.add(2);
		}
		_extra = json.optString("_extra");
		// optString never returns null, so details are read whenever the array is non-empty.
		if (this._extra != null) {
			JSONArray jsonDetails = json.optJSONArray("details");
			if (jsonDetails != null && jsonDetails.length() > 0) {
				int size = jsonDetails.length();
				for (int i = 0; i<size; i++) {
					// An empty or non-object entry becomes a null element, which toJson skips.
					MatchRoundDetail detail = MatchRoundDetail.createFromJson(jsonDetails.optJSONObject(i));
					details.add(detail);
				}
			}
		}
		JSONArray jsonGiveups = json.optJSONArray("giveups");
		if (jsonGiveups != null) {
			int size = jsonGiveups.length();
			for (int i = 0; i<size; i++) {
				int giveupOPtioonId = jsonGiveups.optInt(i);
				giveups.add(giveupOPtioonId);
			}			
		}
	}

	/**
	 * Writes the camel-case keys but neither time nor the give-up flags. The giveups list carries
	 * that information instead, so a re-parsed result keeps its giveups while its flags read back
	 * false.
	 */
	public JSONObject toJson()  {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("description", description);
			json.put("winnerOpponentId", winnerOpponentId);
			json.put("loserOpponentId", loserOpponentId);
			json.put("opponent1FinalScore", opponent1FinalScore);
			json.put("opponent2FinalScore", opponent2FinalScore);
			json.put("_extra", this._extra);
			int size = details.size();
			JSONArray jsonDetails = new JSONArray();
			for (int i=0; i<size; i++) {
				if (details.get(i) != null) {
					jsonDetails.put(details.get(i).toJson());
				}
			}
			json.put("details", jsonDetails);
			JSONArray jsonGiveups = new JSONArray();
			size = giveups.size();
			for (int i=0; i<size; i++) {
				jsonGiveups.put(giveups.get(i));
			}
			json.put("giveups", jsonGiveups);
		} catch (JSONException e) {
			LocalLog.e(TAG, "toJson() exception", e);
		}
		return json;
	}

	public static MatchResult createFromJson(JSONObject json) {
		MatchResult matchResult = null;
		if (json != null && json.length() > 0) {
			matchResult = new MatchResult();
			matchResult.fromJson(json);
		}
		return matchResult;
	}	
	
}
