/*
 * Base screen that hides the support action bar unless a subclass asks for it, and owns a single
 * lazily created progress dialog that subclasses show and dismiss.
 */
package com.eldarix.happypingpang.android.hppgame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;

public class BaseActivity extends AppCompatActivity {
    private CustomProgressDialog dialog;
    /**
     * Read only once, in onCreate, so a subclass must set it true in its field initializer or
     * before calling super.onCreate.
     */
    protected boolean needActionBar = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar; the catch absorbs the
        // resulting exception.
        try {
            if (!needActionBar)
                getSupportActionBar().hide();
        } catch (Exception e) {
        }

    }

    public void showProgressDialog() {
        showProgressDialog(true);
    }


    public void showProgressDialog(boolean cancelable) {
        if (dialog == null)
            dialog = new CustomProgressDialog(this);
        // If the dialog is already showing, this returns without changing its cancelable setting.
        if (dialog.isShowing())
            return;
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
