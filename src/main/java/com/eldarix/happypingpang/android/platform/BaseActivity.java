/*
 * Base activity that hides the support action bar unless asked not to, and manages one reusable
 * progress dialog for subclasses.
 */
package com.eldarix.happypingpang.android.platform;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;

public class BaseActivity extends AppCompatActivity {
    protected ProgressDialog mProgressDialog;
    /**
     * Must already be true when this onCreate runs to keep the bar, for example set in a subclass
     * field initializer.
     */
    protected boolean needActionBar = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!needActionBar && null != getSupportActionBar()) {
            getSupportActionBar().hide();
        }
    }

    public void showProgressDialog(boolean cancelable) {
        // Created once on first use and reused afterwards.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
        }
        // Returns early if already showing, so repeated calls do not re-register the listener or
        // change cancelability.
        if (mProgressDialog.isShowing()) return;
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissDialog();
            }
        });
        mProgressDialog.show();
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
