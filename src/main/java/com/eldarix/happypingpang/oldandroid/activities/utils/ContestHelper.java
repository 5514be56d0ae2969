package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;

/**
 * Messages about a contest's state.
 */
public class ContestHelper {

	/**
	 * Tells that the contest has no result yet, naming the contest and its state.
	 */
	public static void showDialogUncompleted(GameContest contest, Activity activity) {
		String state = contest.statusText == null || contest.statusText.isEmpty() ? "" : "（" + contest.statusText + "）";
		DialogHelper.showAlertPositive(activity, activity.getString(R.string.alert),
				contest.name + state + "尚未结束，暂无比赛结果", null);
	}
}
