/*
 * Shows a confirmation dialog with a hint text and submit and cancel buttons, and reports each
 * button press to an ApplyHintListener. The hint can be set before or after the view exists.
 * setHint always stores the text, and it also updates the TextView once onCreateView has bound it.
 * Button presses do nothing when no listener has been set.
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
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.R;

public class ApplyHintDialogFragment extends DialogFragment implements View.OnClickListener {

    private String hintStr = "";
    private TextView hint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no title and a transparent background, the inflated layout sets the dialog's whole
        // look. requestWindowFeature has to run before any content is added to the window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        //加载布局
        View view = inflater.inflate(R.layout.libgame_dialog_apply_hint, container);
        hint = (TextView) view.findViewById(R.id.apply_hint);
        hint.setText(hintStr);

        view.findViewById(R.id.apply_submit).setOnClickListener(this);
        view.findViewById(R.id.apply_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener, both buttons are ignored, and this handler never dismisses the dialog
        // itself.
        if (listener == null)
            return;

        if (id == R.id.apply_submit) {
            listener.onSubmit();
        } else if (id == R.id.apply_cancel) {
            listener.onCancel();
        }
    }

    private ApplyHintListener listener;

    public void setDialogListener(ApplyHintListener listener) {
        this.listener = listener;
    }

    public void setHint(String info) {
        this.hintStr = info;
        if (hint != null)
            hint.setText(info);
    }

    public interface ApplyHintListener {
        void onSubmit();

        void onCancel();
    }
}
