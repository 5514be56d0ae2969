/*
 * Tracks which guesses and votes the user has seen, keeping ids in a static list loaded from
 * DBHelp and writing each new id to the database; init must run first so the stored context exists
 * for those writes.
 */
package com.eldarix.happypingpang.android.guess;

import android.content.Context;

import com.eldarix.happypingpang.oldandroid.database.DBHelp;

import java.util.ArrayList;
import java.util.List;

public class GuessHelp {

	private static Context context;
	private static List<String> guessReadeds;
	private static List<String> voteReadeds;

	public static void init (Context c ){
		context = c;
		guessReadeds = new DBHelp(context).getReadedGuesses();
	}


	/**
	 * Before init the list is null and every id counts as seen.
	 */
	public static boolean isReaded( String id){
		return guessReadeds == null || guessReadeds.contains("guess_" + id);
	}


	public static boolean isVoteReaded( String id){
		return guessReadeds == null || guessReadeds.contains("vote_" + id);
	}


	public static void readVote( String id){
		// Guess and vote ids share one list and table, told apart by the "vote_" and "guess_"
		// prefixes; a repeated id is neither added nor written again.
		id = "vote_"+id;
		if(guessReadeds == null){
			guessReadeds = new ArrayList<>();
		}
		if(!guessReadeds.contains(id)){
			guessReadeds.add(id);
			new DBHelp(context).addReadedGuess(id);
		}

	}

	public static void readGuess( String id){
		id = "guess_"+id;
		if(guessReadeds == null){
			guessReadeds = new ArrayList<>();
		}
		if(!guessReadeds.contains(id)){
			guessReadeds.add(id);
			new DBHelp(context).addReadedGuess(id);
		}

	}

}
