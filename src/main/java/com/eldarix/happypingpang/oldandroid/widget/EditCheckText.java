/*
 * Wraps an EditText with a result icon and message that show whether the input passed a check. The
 * view registers itself as the EditText's TextWatcher and hides the result on every edit. It marks
 * success once the text reaches the length set by setCorrectLength, and forwards each callback to
 * a single outside watcher. Callers can also report a result themselves through setResult.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;

public class EditCheckText extends LinearLayout implements TextWatcher {

    private EditText editText;

    private TextView resultDes;

    /**
     * Only one outside watcher is held: each addTextChangedListener call replaces the previous
     * one, and null stops forwarding.
     */
    private TextWatcher wather;

    /**
     * Zero, the default, turns the automatic length check off.
     */
    private int correctLength;

    private ImageView resultIcon;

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
        // Inflating with this as root places the layout's children directly inside this
        // LinearLayout.
        inflate(getContext(), R.layout.editchecktext, this);
        editText = (EditText) findViewById(R.id.edittext1);
        resultIcon = (ImageView) findViewById(R.id.check_result);
        resultDes = (TextView) findViewById(R.id.result_des);
        resultIcon.setVisibility(GONE);
        resultDes.setVisibility(GONE);
        editText.addTextChangedListener(this);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        wather = watcher;
    }

    public void setResult(boolean success){
        setResult(success, null);
    }

    public void setResult(boolean success, String msg){
        resultIcon.setVisibility(VISIBLE);
        resultDes.setVisibility(VISIBLE);
        resultIcon.setImageResource(success ? R.drawable.btn_gou : R.drawable.btn_error);
        // On success the message is cleared; on failure msg is shown, which is null when the
        // one-argument overload is used.
        resultDes.setText(success ? "":msg);
    }

    public String getText(){
        return editText.getEditableText().toString();
    }

    public void setText(String text){
        editText.setText(text);
    }

    public String setText(){
        return editText.toString();
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setHint(String string) {
        editText.setHint(string);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (wather != null) {
            wather.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (wather != null) {
            wather.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        resultIcon.setVisibility(GONE);
        resultDes.setVisibility(GONE);
        // Example: with correctLength 11, every edit hides the result, and the check icon appears
        // only once the text holds 11 or more characters; shorter text shows nothing rather than
        // an error.
        if (correctLength>0){
            if (s.length() >= correctLength) {
                setResult(true, null);
            }
        }
        // The outside watcher runs after the automatic check, so a setResult call it makes
        // overrides that check.
        if (wather != null) {
            wather.afterTextChanged(s);
        }
    }

    public void setCorrectLength(int length) {
        correctLength = length;
    }
}
