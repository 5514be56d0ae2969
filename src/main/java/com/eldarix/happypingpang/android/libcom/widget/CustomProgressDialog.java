/*
 * Progress dialog whose two constructors both apply the libcom_customDialog style; it shows a
 * custom layout and starts its ball image animation when created.
 */
package com.eldarix.happypingpang.android.libcom.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.eldarix.happypingpang.android.libcom.R;

public class CustomProgressDialog extends ProgressDialog {
    private ImageView icon_ball;

    public CustomProgressDialog(Context context, int theme) {
        super(context, R.style.libcom_customDialog);
    }

    public CustomProgressDialog(Context context) {
        super(context, R.style.libcom_customDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libcom_custom_progressdialog);

        // The image's drawable must be an AnimationDrawable or the cast throws; starting it in
        // onCreate makes it animate from the dialog's first showing.
        icon_ball = (ImageView) findViewById(R.id.icon_ball);
        ((AnimationDrawable) icon_ball.getDrawable()).start();

    }
}
