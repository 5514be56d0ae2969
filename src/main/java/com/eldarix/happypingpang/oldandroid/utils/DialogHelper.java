/*
 * Builds and shows Android alert dialogs and creates progress dialogs for an Activity. Each int
 * overload turns its string resource ids into text through the activity's Resources and hands off
 * to the String overload that does the work. A null click listener is replaced by DefaultListener,
 * which only dismisses the dialog, so every button still closes it. Alert dialogs are shown at
 * once; progress dialogs are returned unshown, so the caller must call show() and later dismiss
 * them.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.oldandroid.R;

public class DialogHelper {

    public static void showAlertPositive(Activity activity, int title, int message,
            DialogInterface.OnClickListener onClickListener) {
        Resources res = activity.getResources();
        // Resources.getString throws NotFoundException for an id with no string resource, so a bad
        // id fails here, before any dialog is built.
        showAlertPositive(activity, res.getString(title), res.getString(message),
                onClickListener);
    }

    public static void showAlertPositive(Activity activity, String title, String message,
            DialogInterface.OnClickListener onClickListener) {
        if (null == onClickListener) {
            onClickListener = new DefaultListener();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.sure, onClickListener);
        builder.create().show();
    }

    public static void showAlertPositiveNegative(Activity activity, int title, int message,
            DialogInterface.OnClickListener onPositiveClickListener,
            DialogInterface.OnClickListener onNegativeClickListener) {
        Resources res = activity.getResources();
        showAlertPositiveNegative(activity, res.getString(title), res.getString(message),
                onPositiveClickListener, onNegativeClickListener);
    }

    public static void showAlertPositiveNegative(Activity activity, String title, String message,
            DialogInterface.OnClickListener onPositiveClickListener,
            DialogInterface.OnClickListener onNegativeClickListener) {
        if (null == onPositiveClickListener) {
            onPositiveClickListener = new DefaultListener();
        }
        if (null == onNegativeClickListener) {
            onNegativeClickListener = new DefaultListener();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Here the buttons are labelled with R.string.yes and R.string.no, whereas
        // showAlertPositive labels its one button with R.string.sure.
        builder.setPositiveButton(R.string.yes, onPositiveClickListener);
        builder.setNegativeButton(R.string.no, onNegativeClickListener);
        builder.create().show();
    }

    public static ProgressDialog getProgressDialogInstance(Activity activity, int title,
            int message) {
        Resources res = activity.getResources();
        return getProgressDialogInstance(activity, res.getString(title), res.getString(message));
    }

    public static ProgressDialog getProgressDialogInstance(Activity activity, String title,
            String message) {
        ProgressDialog progressDialog;
        // An activity embedded in a parent activity is not the window owner, so the dialog is
        // built on the parent and shows in the parent's window.
        if (activity.isChild()) {
            progressDialog = new CustomProgressDialog(activity.getParent());
        } else {
            progressDialog = new CustomProgressDialog(activity);
        }
        // Only this titled variant builds a CustomProgressDialog; the variants that take only a
        // message build a plain ProgressDialog.
        progressDialog.setMessage(message);
        progressDialog.setTitle(title);
        return progressDialog;
    }

    public static ProgressDialog getProgressDialogInstance(Activity activity, int message) {
        Resources res = activity.getResources();
        return getProgressDialogInstance(activity, res.getString(message));
    }

    public static ProgressDialog getProgressDialogInstance(Activity activity) {
        // With no message given, the dialog shows R.string.loading, resolved through the int
        // overload.
        return getProgressDialogInstance(activity, R.string.loading);
    }

    public static ProgressDialog getProgressDialogInstance(Activity activity, String message) {
        ProgressDialog progressDialog;
        if (activity.isChild()) {
            progressDialog = new ProgressDialog(activity.getParent());
        } else {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * Fallback listener that closes the dialog whichever button was pressed.
     */
    static public class DefaultListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }
}
