/*
 * Holds parsed game details: game info, contest info and the list of enrolled members. Reading the
 * member list reorders it in place, so the signed-in user comes first.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

import com.eldarix.happypingpang.oldandroid.SportsApp;

import java.util.List;

public class FastGameDetailBean {

	private GameInfoBean game_info;
	private List<UserBean> enroll_member;
	private ContestInfoBean contest_info;


	public GameInfoBean getGame_info() {
		return game_info;
	}

	public void setGame_info(GameInfoBean game_info) {
		this.game_info = game_info;
	}

	/**
	 * Returns the enrolled members, with the current user moved to the front.
	 */
	public List<UserBean> getEnroll_member() {
		// A null list is returned as null, untouched.
		if (enroll_member != null) {
			for (int i = 0; i < enroll_member.size(); i++) {
				// The ids are compared as strings; the "" prefix turns the app's user id into a
				// String whatever its type.
				if (enroll_member.get(i).getUser_id().equals("" + SportsApp.mAppInstance.getUserId())) {
					UserBean userBean = enroll_member.get(i);
					enroll_member.remove(userBean);
					// The stored list itself changes, so anyone holding it sees the new order. For
					// example, [A, B, Me, C] with a match at i=2 becomes [Me, A, B, C], and i=3
					// goes on with C, so no entry is skipped.
					enroll_member.add(0, userBean);
				}

			}
		}
		return enroll_member;
	}

	public void setEnroll_member(List<UserBean> enroll_member) {
		this.enroll_member = enroll_member;
	}

	public ContestInfoBean getContest_info() {
		return contest_info;
	}

	public void setContest_info(ContestInfoBean contest_info) {
		this.contest_info = contest_info;
	}
}
