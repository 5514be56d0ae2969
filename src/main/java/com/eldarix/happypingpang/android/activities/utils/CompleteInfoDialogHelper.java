/*
 * Builds, without showing it, a dialog asking the user to complete their profile; the caller must
 * show it. Its positive button opens UserInfoCompleteActivity with isCredit true only when the
 * contest's category is "credit", and a null category makes that press throw.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.user.UserInfoCompleteActivity;
import com.eldarix.happypingpang.android.business.GameContest;

public class CompleteInfoDialogHelper {
    public AlertDialog getAlertDialog(final Activity activity, final GameContest contest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请等待。。。");
        builder.setMessage(R.string.message_complete_info);
        builder.setPositiveButton(R.string.go_to_complete_info, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                final Intent intent = new Intent(activity, UserInfoCompleteActivity.class);
                intent.putExtra("isCredit", contest.category.equals("credit"));
                activity.startActivity(intent);
            }
        });
        return  builder.create();
    }
}
