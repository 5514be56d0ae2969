/*
 * Wraps an inflated layout holding an EditText plus a hidden result icon and description, and
 * registers itself as that EditText's TextWatcher. Every edit hides the result views, shows the
 * success mark once the text reaches a set minimum length, and then forwards the callback to the
 * one external watcher registered through addTextChangedListener.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;

public class EditCheckText extends LinearLayout implements TextWatcher {

    private EditText editText;
    private ImageView resultIcon;
    private TextView resultDes;
    /**
     * The single forwarding target for text callbacks; registering another replaces it.
     */
    private TextWatcher watcher;
    /**
     * Zero, the default, turns the automatic length check off.
     */
    private int correctLength;

    public EditCheckText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public EditCheckText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditCheckText(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflates into this layout itself, so the lookups below find the inflated children; both
        // result views start hidden until setResult runs.
        View.inflate(getContext(), R.layout.editchecktext, this);
        editText = (EditText) findViewById(R.id.edittext1);
        resultIcon = (ImageView) findViewById(R.id.check_result);
        resultDes = (TextView) findViewById(R.id.result_des);
        resultIcon.setVisibility(View.GONE);
        resultDes.setVisibility(View.GONE);
        editText.addTextChangedListener(this);
    }

    /**
     * Unlike EditText's own method, this keeps only one watcher: a later call replaces the earlier
     * one, and null stops forwarding.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        this.watcher = watcher;
    }

    public void setResult(boolean success) {
        setResult(success, null);
    }

    /**
     * Shows both result views; on success the description is cleared, otherwise des is shown, so
     * the one-argument form passes null for it.
     */
    public void setResult(boolean success, String des) {
        resultIcon.setVisibility(View.VISIBLE);
        resultDes.setVisibility(View.VISIBLE);
        resultIcon.setImageResource(success ? R.drawable.btn_gou
                : R.drawable.btn_error);
        resultDes.setText(success ? "" : des);
    }

    public String getText() {
        return editText.getEditableText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String setText() {
        return editText.toString();
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        if (watcher != null) {
            watcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (watcher != null) {
            watcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit first clears any earlier result, so a failure mark disappears as soon as the
        // user types again; e.g. with correctLength 11 the success mark appears at the 11th
        // character and stays while the length is 11 or more.
        resultDes.setVisibility(View.GONE);
        resultIcon.setVisibility(View.GONE);
        if (correctLength > 0 && s.length() >= correctLength) {
            setResult(true, null);
        }
        // Forwarded after the internal check, so the external watcher sees the result views
        // already updated.
        if (watcher != null) {
            watcher.afterTextChanged(s);
        }

    }

    public void setCorrectLength(int correctLength) {
        this.correctLength = correctLength;
    }

}
