/*
 * Shows a success dialog whose look depends on a type set with setSucceedType before it appears.
 * onCreateView binds the background, the two buttons and the hint, and wires a close button that
 * dismisses the dialog. onResume then picks the image, the first button's label and its background
 * by type, and attaches the click handler. setHint can be called at any time, because the text is
 * stored and applied once the view is bound. The two buttons report to an ApplySucceedListener
 * when one is set.
 */
package com.eldarix.happypingpang.android.hppgame.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.R;

public class ApplySuccessDialogFragment extends DialogFragment
        implements View.OnClickListener {

    private View mView;
    private ImageView mBackaground;
    private TextView mBotton1;
    private TextView mBotton2;
    private TextView mHint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        //加载布局
        mView = inflater.inflate(R.layout.libgame_dialog_apply_success, container);

        mBackaground = (ImageView) mView.findViewById(R.id.apply_success_bg);
        mBotton1 = (TextView) mView.findViewById(R.id.apply_success_button_01);
        mBotton2 = (TextView) mView.findViewById(R.id.apply_success_button_02);
        mHint = (TextView) mView.findViewById(R.id.apply_success_hint);
        // Applies a hint that was given before the view existed. With no hint, the hint view keeps
        // its visibility from the layout.
        if (mHintText != null) {
            setHint(mHintText);
        }
        mView.findViewById(R.id.apply_success_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return mView;
    }


    private String mHintText;

    /**
     * May be called before onCreateView: the text is kept and applied once the view exists.
     */
    public void setHint(String text) {
        mHintText = text;
        if (mHint == null)
            return;
        mHint.setText(text);
        mHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Type 2 selects the other background, label and yellow button. Every other value,
        // including the default 0 when setSucceedType was never called, gets the blue default.
        // Because this runs on each resume, a type changed while the dialog is shown only applies
        // at the next resume.
        switch (mType) {
            case 2:
                mBackaground.setImageResource(R.drawable.libgame_bg_apply_jiaofei);
                mBotton1.setText("转到支付宝缴费");
                mBotton1.setBackgroundResource(R.drawable.libgame_round_side_bg_yellow_44);
                break;
            default:
                mBackaground.setImageResource(R.drawable.libgame_bg_baoming);
                mBotton1.setText("去赛事帖");
                mBotton1.setBackgroundResource(R.drawable.libgame_round_side_bg_blue_44);
                break;
        }
        mBotton1.setOnClickListener(this);
        mBotton2.setOnClickListener(this);
    }

    private int mType;

    public void setSucceedType(int type) {
        mType = type;
    }

    private ApplySucceedListener listener;

    public void setOnSucceedListener(ApplySucceedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Presses are dropped when no listener is set, and neither button dismisses the dialog.
        if (listener == null)
            return;

        int id = v.getId();
        if (id == R.id.apply_success_button_01) {
            listener.onAcion();
        } else if (id == R.id.apply_success_button_02) {
            listener.onMyGame();
        }
    }

    public interface ApplySucceedListener {
        void onAcion();

        void onMyGame();
    }
}
