/*
 * Builds guess records for a betting list from server JSON, each holding two options, or three
 * when the guess allows a draw. parseGuessDetail reads the detail response, where most data sits
 * in a nested "guess" object and the prize, yields, own bets, totals and points sit beside it;
 * parseGuesses reads one list entry where all of this is flat. Both map the status text to
 * guessState, turn decimal yields into whole hundredths, and look up per-option values in the
 * "yields" and "myBet" objects by each option's id, so ids must be filled before those lookups.
 */
package com.eldarix.happypingpang.android.guess;

import android.text.TextUtils;

import com.eldarix.happypingpang.oldandroid.business.Credit;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListItem;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuessDetail extends SectionListItem implements Serializable{


	private static final long serialVersionUID = 1L;
	public boolean isNew;
	/**
	 * Read from "prize" in the detail form and from "myPrize" in the list form; 0 when absent.
	 */
	public int price;
	/**
	 * Length 2, or 3 when draw is true; indexes 0 and 1 are the two sides and index 2 is the draw
	 * choice, taken from the third entry of the options array.
	 */
	public Option options[];
	public String id;
	public String gameId;
	public String gameStep;
	public String endGuess;
	/**
	 * Holds one of two fixed labels rather than the raw stage value.
	 */
	public String stage;
	public String scheduledStartDate;
	public String gameName;
	public String mode;
	public boolean draw;
	public String startGuess;
	/**
	 * One of the three constants below: "start_bet" gives START_GUESS, "stop_bet" gives
	 * STOP_GUESS, and any other status, including a missing one, gives END_GUESS.
	 */
	public int guessState;
	public static final int STOP_GUESS = 0;
	public static final int START_GUESS = 1;
	public static final int END_GUESS = 2;
	/**
	 * True only when the contest mode is "double"; only parseGuessDetail sets it.
	 */
	public boolean isDouble;
	/**
	 * True when the mode is "team"; only the non-double branch of parseGuessDetail sets it.
	 */
	public boolean isTeam;
	public int totalBets;
	public int points;
	/**
	 * True when the match result status equals "recorded"; stays false when there is no result.
	 */
	public boolean isRecoded;
	public String venue;
	/**
	 * Filled only by parseGuesses.
	 */
	public String background;


	/**
	 * The nested "guess" object and its "match" object must be present, because every later read
	 * goes through them; prize, yields, myBet, totalBets and points come from the outer object
	 * instead.
	 */
	public static GuessDetail parseGuessDetail(JSONObject jGuess) throws JSONException{
		JSONObject jNode = jGuess.optJSONObject("guess");
		GuessDetail ret = new GuessDetail();

		// The contest mode picks the branch: "double" reads option ids, labels and avatar pairs
		// from the options array, and any other value reads both sides from match.opponents, with
		// "team" taking names and logos from teamColony.
		String mode = jNode.getJSONObject("match").getJSONObject("contest").optString("mode");

		ret.id = jNode.optString("id");
		ret.draw = jNode.optBoolean("draw");
		ret.isNew = jNode.optBoolean("isNew");
		ret.gameId = jNode.getJSONObject("match").optString("id");
		ret.venue = jNode.getJSONObject("match").optString("venue");
		ret.price = jGuess.optInt("prize");
		ret.gameStep = jNode.getJSONObject("match").optString("label");
		ret.stage = jNode.getJSONObject("match").optString("stage");
		ret.scheduledStartDate = jNode.getJSONObject("match").optString("scheduledStartDate");
		// Stage "0" maps to the first label; any other value, including the empty string that a
		// missing stage gives, maps to the second.
		ret.stage = TextUtils.equals(ret.stage, "0") ? "第一阶段" : "第二阶段";
		ret.gameName = jNode.optString("name");
		// The draw option sits at index 2, so the array is sized and filled with empty options
		// before any branch writes into it.
		if(ret.draw) {
			ret.options = new Option[3];
			ret.options[2] = new Option();
		} else {
			ret.options = new Option[2];
		}
		ret.options[0] = new Option();
		ret.options[1] = new Option();
		ret.endGuess = jNode.optString("stopBetTime");
		ret.startGuess = jNode.optString("startGuess");
		if(TextUtils.equals(jNode.optString("status"), "start_bet")) {
			ret.guessState = START_GUESS;
		} else if(TextUtils.equals(jNode.optString("status"), "stop_bet")){
			ret.guessState = STOP_GUESS;
		} else {
			ret.guessState = END_GUESS;
		}
		if(TextUtils.equals(mode, "double")) {
			ret.isDouble = true;
			JSONArray jOptions = jNode.getJSONArray("options");
			JSONObject jSelection1 = jOptions.getJSONObject(0);
			// In double mode optionId and id hold the same option id, so the winner check further
			// down compares against option ids.
			ret.options[0].optionId = ret.options[0].id = jSelection1.getString("id");
			ret.options[0].label = jSelection1.getString("label");
			// An avatar slot stays null when the server value is empty; otherwise a missing
			// leading slash is added, so "img/a.png" becomes mServer + "/img/a.png".
			ret.options[0].avater = new String[2];
			JSONArray jAvatars = jSelection1.getJSONArray("avatar");
			String avatar1 = jAvatars.getString(0);
			String avatar2 = jAvatars.getString(1);
			if(!TextUtils.isEmpty(avatar1)) {
				if(!avatar1.startsWith("/")) {
					avatar1 = "/" + avatar1;
				}
				ret.options[0].avater[0] = JSONInterface.mServer + avatar1;
			}
			if(!TextUtils.isEmpty(avatar2)) {
				if(!avatar2.startsWith("/")) {
					avatar2 = "/" + avatar2;
				}
				ret.options[0].avater[1] = JSONInterface.mServer + avatar2;
			}
			ret.options[0].betsCount = jSelection1.optInt("betsCount");
			ret.options[0].user = new User();
			ret.options[0].user.credit = new Credit();
			ret.options[0].user.credit.amount = jSelection1.optInt("creditSum");

			JSONObject jSelection2 = jOptions.getJSONObject(1);
			ret.options[1].optionId = ret.options[1].id = jSelection2.getString("id");
			ret.options[1].label = jSelection2.getString("label");
			ret.options[1].avater = new String[2];
			JSONArray jAvatars2 = jSelection2.getJSONArray("avatar");
			String avatar21 = jAvatars2.getString(0);
			String avatar22 = jAvatars2.getString(1);
			if(!TextUtils.isEmpty(avatar21)) {
				if(!avatar21.startsWith("/")) {
					avatar21 = "/" + avatar21;
				}
				ret.options[1].avater[0] = JSONInterface.mServer + avatar21;
			}
			if(!TextUtils.isEmpty(avatar22)) {
				if(!avatar22.startsWith("/")) {
					avatar22 = "/" + avatar22;
				}
				ret.options[1].avater[1] = JSONInterface.mServer + avatar22;
			}
			ret.options[1].betsCount = jSelection2.optInt("betsCount");
			ret.options[1].user = new User();
			ret.options[1].user.credit = new Credit();
			ret.options[1].user.credit.amount = jSelection2.optInt("creditSum");

			// The draw option gets only id, label and bets count, with no avatars or user.
			if(ret.draw) {
				JSONObject jSelection3 = jOptions.getJSONObject(2);
				ret.options[2].optionId = ret.options[2].id = jSelection3.getString("id");
				ret.options[2].label = jSelection3.getString("label");
				ret.options[2].betsCount = jSelection3.optInt("betsCount");
			}
		} else {
			boolean isTeam = TextUtils.equals(mode, "team");
			ret.isTeam = isTeam;
			JSONArray jOptions = jNode.getJSONArray("options");
			// The opponents object is keyed "1" and "2", feeding options[0] and options[1];
			// optionId holds the opponent id so the winner check can compare against it.
			JSONObject jOpponents = jNode.getJSONObject("match").getJSONObject("opponents");
			ret.options[0].optionId = jOptions.getJSONObject(0).getString("opponent");
			ret.options[0].user = new User();
			ret.options[0].id = jOptions.getJSONObject(0).optString("id");
			JSONObject jOpponent = jOpponents.getJSONObject("1");
			if(isTeam) {
				ret.options[0].label = jOpponent.getJSONObject("teamColony").optString("name");
				// Keeps only the text after the first dash, so "North-Red" becomes "Red"; a name
				// with no dash, or with a dash only at position 0, stays whole.
				if(!TextUtils.isEmpty(ret.options[0].label) && ret.options[0].label.indexOf("-") > 0) {
					ret.options[0].label = ret.options[0].label.substring(ret.options[0].label.indexOf("-") + 1);
				}
				String logo = jOpponent.getJSONObject("teamColony").optString("logo");
				// optString gives "" for a missing logo, so that case yields mUpuloadServer + "/".
				if(!logo.startsWith("/")) {
					logo = "/" + logo;
				}
				ret.options[0].logo = JSONInterface.mUpuloadServer + logo;
			} else {
				ret.options[0].label = jOptions.getJSONObject(0).optString("label");
				ret.options[0].logo = JSONInterface.mServer + "/" + jOpponent.getJSONObject("user").getJSONObject("profile").optString("avatar");
			}
			// A missing or literal "null" credit becomes "0" so the parseInt below gets a number;
			// any other non-numeric text makes Integer.parseInt throw NumberFormatException, which
			// is not a JSONException.
			ret.options[0].opponent = jOpponent.optString("credit");
			if(TextUtils.isEmpty(ret.options[0].opponent) || TextUtils.equals("null", ret.options[0].opponent)) {
				ret.options[0].opponent = "0";
			}
			ret.options[0].betsCount = jOptions.getJSONObject(0).optInt("betsCount");
			// The user id is also run through Integer.parseInt, so an empty or non-numeric id
			// throws NumberFormatException.
			ret.options[0].user.id = Integer.parseInt(jOpponent.optJSONObject("user").optString("id"));
			ret.options[0].user.username = jOpponent.optString("username");
			ret.options[0].user.credit = new Credit();
			ret.options[0].user.credit.amount = TextUtils.isEmpty(ret.options[0].opponent) ? 0 : Integer.parseInt(ret.options[0].opponent);
			ret.options[0].user.enrolledContestAmount = 0;
			ret.options[0].user.hasEnrolled = false;
			ret.options[0].user.points = jOpponent.optInt("points");

			ret.options[1].optionId = jOptions.getJSONObject(1).getString("opponent");
			ret.options[1].id = jOptions.getJSONObject(1).optString("id");
			// Same credit handling as the first side, read from opponent "2".
			ret.options[1].opponent = jOpponents.getJSONObject("2").optString("credit");
			if(TextUtils.isEmpty(ret.options[1].opponent) || TextUtils.equals("null", ret.options[1].opponent)) {
				ret.options[1].opponent = "0";
			}
			ret.options[1].betsCount = jOptions.getJSONObject(1).optInt("betsCount");
			jOpponent = jOpponents.getJSONObject("2");
			if(isTeam) {
				ret.options[1].label = jOpponent.getJSONObject("teamColony").optString("name");
				if(!TextUtils.isEmpty(ret.options[1].label) && ret.options[1].label.indexOf("-") > 0) {
					ret.options[1].label = ret.options[1].label.substring(ret.options[1].label.indexOf("-") + 1);
				}
				String logo = jOpponent.getJSONObject("teamColony").optString("logo");
				if(!logo.startsWith("/")) {
					logo = "/" + logo;
				}
				ret.options[1].logo = JSONInterface.mUpuloadServer + logo;
			} else {
				ret.options[1].label = jOptions.getJSONObject(1).optString("label");
				ret.options[1].logo = JSONInterface.mServer + "/" + jOpponents.getJSONObject("2").getJSONObject("user").getJSONObject("profile").optString("avatar");
			}
			ret.options[1].user = new User();
			ret.options[1].user.id = Integer.parseInt(jOpponent.optJSONObject("user").optString("id"));
			ret.options[1].user.username = jOpponent.optString("username");
			ret.options[1].user.enrolledContestAmount = 0;
			ret.options[1].user.hasEnrolled = false;
			ret.options[1].user.credit = new Credit();
			ret.options[1].user.credit.amount = TextUtils.isEmpty(ret.options[1].opponent) ? 0 : Integer.parseInt(ret.options[1].opponent);
			ret.options[1].user.points = jOpponent.optInt("points");

			// In this mode the draw option gets only optionId, id and bets count.
			if(ret.draw) {
				ret.options[2].optionId = jOptions.getJSONObject(2).getString("opponent");
				ret.options[2].id = jOptions.getJSONObject(2).optString("id");
				ret.options[2].betsCount = jOptions.getJSONObject(2).optInt("betsCount");
			}
		}

		// optDouble returns NaN for a missing option id, and casting NaN to int gives 0, so yields
		// becomes 0 while yields1 keeps NaN; a value of 2.5 gives yields 250 and yields1 2.5.
		JSONObject jYields = jGuess.optJSONObject("yields");
		if(jYields != null) {
			int yields = (int)(jYields.optDouble(ret.options[0].id) * 100);
			ret.options[0].yields = yields;
			ret.options[0].yields1 = jYields.optDouble(ret.options[0].id);

			yields = (int)(jYields.optDouble(ret.options[1].id) * 100);
			ret.options[1].yields1 = jYields.optDouble(ret.options[1].id);
			ret.options[1].yields = yields;

			if(ret.draw) {
				yields = (int)(jYields.optDouble(ret.options[2].id) * 100);
				ret.options[2].yields = yields;
				ret.options[2].yields1 = jYields.optDouble(ret.options[2].id);
			}
		}


		// myBet maps each option id to the user's own bet; without it every bets value is 0.
		JSONObject jBets = jGuess.optJSONObject("myBet");
		ret.options[1].bets = jBets == null ? 0 : jBets.optInt(ret.options[1].id);
		ret.options[0].bets = jBets == null ? 0 : jBets.optInt(ret.options[0].id);

		if(ret.draw) {
			ret.options[2].bets = jBets == null ? 0 : jBets.optInt(ret.options[2].id);
		}
		ret.totalBets = jGuess.optInt("totalBets");
		ret.points = jGuess.optInt("points");
		// When the result is absent or JSON null, scores stay 0, win flags stay false and
		// isRecoded stays false.
		if(!jNode.getJSONObject("match").isNull("result")) {
			JSONObject jResult = jNode.getJSONObject("match").optJSONObject("result");
			String score = jResult.optString("opponent1FinalScore");
			// An empty or literal "null" score gives 0; any other text must parse as an integer.
			ret.options[0].score = TextUtils.isEmpty(score) ? 0 : (TextUtils.equals(score, "null") ? 0 : Integer.parseInt(score));
			score = jResult.optString("opponent2FinalScore");
			ret.options[1].score = TextUtils.isEmpty(score) ? 0 : (TextUtils.equals(score, "null") ? 0 : Integer.parseInt(score));
			// The winner id is compared with optionId. If it matches neither side nor the draw
			// option, every win flag stays false. A match on the draw option overrides the side
			// checks.
			String id = jResult.optString("winnerOpponentId");
			if(!TextUtils.isEmpty(id)) {
				if(TextUtils.equals(id, ret.options[0].optionId)) {
					ret.options[0].win = true;
					ret.options[1].win = false;
				} else if(TextUtils.equals(id, ret.options[1].optionId)) {
					ret.options[0].win = false;
					ret.options[1].win = true;
				}
				if(ret.draw && TextUtils.equals(id, ret.options[2].optionId)) {
					ret.options[0].win = false;
					ret.options[1].win = false;
					ret.options[2].win = true;
				}
			}

			// giveups lists side numbers 1 and 2, and other numbers are ignored. When both sides
			// gave up, both are marked as winners, and so is the draw option with isGiveUp, the
			// same shape parseGuesses gives an ended guess with no correct option.
			if(!jResult.isNull("giveups")) {
				JSONArray jGiveUps = jResult.optJSONArray("giveups");
				for(int i = 0; i < jGiveUps.length(); i++) {
					int index = jGiveUps.getInt(i);
					if(index == 1) {
						ret.options[0].isGiveUp = true;
					} else if(index == 2) {
						ret.options[1].isGiveUp = true;
					}
				}
				if(ret.options[0].isGiveUp && ret.options[1].isGiveUp) {
					ret.options[0].win = true;
					ret.options[1].win = true;
					if(ret.draw) {
						ret.options[2].win = true;
						ret.options[2].isGiveUp = true;
					}
				}
			}
			ret.isRecoded = TextUtils.equals(jResult.optString("status"), "recorded");
		}
		return ret;
	}

	/**
	 * Parses one flat list entry: everything sits on jGuess itself, win comes straight from each
	 * option's isCorrect flag, and no scores, users, logos or yields1 are set. Each option entry
	 * needs opponent, isCorrect and label, since getString and getBoolean throw JSONException when
	 * a key is missing.
	 */
	public static GuessDetail parseGuesses(JSONObject jGuess) throws JSONException{
		GuessDetail ret = new GuessDetail();
		ret.id = jGuess.optString("id");
		ret.isNew = jGuess.optBoolean("isNew");
		ret.background = jGuess.optString("background");
		ret.draw = jGuess.optBoolean("draw");
		ret.gameId = jGuess.getJSONObject("match").optString("id");
		ret.venue = jGuess.getJSONObject("match").optString("venue");
		JSONArray jOptions = jGuess.getJSONArray("options");
		ret.price = jGuess.optInt("myPrize");
		ret.gameStep = jGuess.getJSONObject("match").optString("label");
		ret.stage = jGuess.getJSONObject("match").optString("stage");
		ret.scheduledStartDate = jGuess.getJSONObject("match").optString("scheduledStartDate");
		ret.stage = TextUtils.equals(ret.stage, "0") ? "第一阶段" : "第二阶段";
		ret.gameName = jGuess.optString("name");
		ret.mode = jGuess.optString("mode");
		// The end time comes from "endGuess" here, while the detail form reads "stopBetTime".
		ret.endGuess = jGuess.optString("endGuess");
		ret.startGuess = jGuess.optString("startGuess");
		if(TextUtils.equals(jGuess.optString("status"), "start_bet")) {
			ret.guessState = START_GUESS;
		} else if(TextUtils.equals(jGuess.optString("status"), "stop_bet")){
			ret.guessState = STOP_GUESS;
		} else {
			ret.guessState = END_GUESS;
		}
		JSONObject jBets = jGuess.optJSONObject("myBet");
		if(ret.draw) {
			ret.options = new Option[3];
		} else {
			ret.options = new Option[2];
		}
		ret.options[0] = new Option();
		ret.options[0].optionId = jOptions.getJSONObject(0).getString("opponent");
		ret.options[0].user = new User();
		ret.options[0].win = jOptions.getJSONObject(0).getBoolean("isCorrect");
		ret.options[0].id = jOptions.getJSONObject(0).optString("id");
		ret.options[0].bets = jBets == null ? 0 : jBets.optInt(ret.options[0].id);
		ret.options[0].label = jOptions.getJSONObject(0).getString("label");
		ret.options[0].opponent = jOptions.getJSONObject(0).optString("credit");
		// Unlike the detail form, a missing or "null" credit becomes "" rather than "0".
		if(TextUtils.isEmpty(ret.options[0].opponent) || TextUtils.equals("null", ret.options[0].opponent)) {
			ret.options[0].opponent = "";
		}
		ret.options[0].betsCount = jOptions.getJSONObject(0).optInt("betsCount");


		ret.options[1] = new Option();
		ret.options[1].optionId = jOptions.getJSONObject(1).getString("opponent");
		ret.options[1].id = jOptions.getJSONObject(1).optString("id");

		ret.options[1].win = jOptions.getJSONObject(1).getBoolean("isCorrect");
		ret.options[1].bets = jBets == null ? 0 : jBets.optInt(ret.options[1].id);
		ret.options[1].opponent = jOptions.getJSONObject(1).optString("credit");
		if(TextUtils.isEmpty(ret.options[1].opponent) || TextUtils.equals("null", ret.options[1].opponent)) {
			ret.options[1].opponent = "";
		}
		ret.options[1].betsCount = jOptions.getJSONObject(1).optInt("betsCount");
		ret.options[1].label = jOptions.getJSONObject(1).getString("label");
		if(ret.draw) {
			ret.options[2] = new Option();
			ret.options[2].optionId = jOptions.getJSONObject(2).getString("opponent");
			ret.options[2].id = jOptions.getJSONObject(2).optString("id");

			ret.options[2].win = jOptions.getJSONObject(2).getBoolean("isCorrect");
			ret.options[2].bets = jBets == null ? 0 : jBets.optInt(ret.options[2].id);
			ret.options[2].opponent = jOptions.getJSONObject(2).optString("credit");
			if(TextUtils.isEmpty(ret.options[2].opponent) || TextUtils.equals("null", ret.options[2].opponent)) {
				ret.options[2].opponent = "";
			}
			ret.options[2].betsCount = jOptions.getJSONObject(2).optInt("betsCount");
			ret.options[2].label = jOptions.getJSONObject(2).getString("label");
		}

		// Only whole hundredths are kept, and a missing id gives 0 through the NaN cast.
		JSONObject jYields = jGuess.optJSONObject("yields");
		if(jYields != null) {
			double yields = jYields.optDouble(ret.options[0].id);
			ret.options[0].yields = (int)(yields * 100);
			yields = jYields.optDouble(ret.options[1].id);
			ret.options[1].yields = (int)(yields * 100);
			if(ret.draw) {
				yields = jYields.optDouble(ret.options[2].id);
				ret.options[2].yields = (int)(yields * 100);
			}
		}
		// An ended guess with no correct option is shown as every option winning and given up; for
		// example, two sides that are both false become both win and isGiveUp.
		if(ret.guessState == END_GUESS) {
			if(ret.draw) {
				if (!ret.options[1].win && !ret.options[0].win && !ret.options[2].win) {
					ret.options[0].win = true;
					ret.options[1].win = true;
					ret.options[0].isGiveUp = true;
					ret.options[1].isGiveUp = true;
					ret.options[2].win = true;
					ret.options[2].isGiveUp = true;
				}
			} else if(!ret.options[1].win && !ret.options[0].win) {
				ret.options[0].win = true;
				ret.options[1].win = true;
				ret.options[0].isGiveUp = true;
				ret.options[1].isGiveUp = true;
			}
		}
		// isRecoded needs match.result to be present and non-null, and its "status" must equal
		// "recorded".
		if(!jGuess.getJSONObject("match").isNull("result")) {
			ret.isRecoded = TextUtils.equals(jGuess.getJSONObject("match").getJSONObject("result").optString("status"), "recorded");
		}
		return ret;
	}

}
