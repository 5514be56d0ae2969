/*
 * Watches an editable field and re-applies emoticon images only when an edit makes the text
 * longer. It uses the length recorded before the edit to tell insertions from deletions.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

public class EmotionTextWatcher implements TextWatcher {
    private static final String TAG = "EmotionTextWatcher";
    private int textLength;
    private Context context;
    private EmotionWatcher mWatcher;

    public EmotionTextWatcher(Context context) {
        this.context = context;
        mWatcher = new EmotionWatcher(context);
    }

    @Override
    public void afterTextChanged(Editable s) {
        LocalLog.i(TAG, "s.length = " + s.length() + ", textLength = "+  textLength + ", s = " + s.toString());
        // Android calls beforeTextChanged before this method, so textLength holds the old length.
        // Deleting text, or replacing it with shorter text, skips the rescan.
        if (s.length() > textLength) {
            mWatcher.replaceWithDrawable(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LocalLog.i(TAG, "beforeTextChanged();  s = " + s + ", start = " + start + ", after = " + after + ", count = " + count);
        textLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LocalLog.i(TAG, "onTextChanged();  s = " + s + ", start = " + start + ", before = " + before + ", count = " + count);
    }
}
