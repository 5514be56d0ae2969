/*
 * Scans a spannable for each configured emoticon code and covers every match with an image span.
 * The code at index i of emotion_codes is paired with the drawable at index i of
 * emotion_drawables.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.eldarix.happypingpang.oldandroid.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionWatcher {
    private static final String TAG = "EmotionWatcher";
    private Context context;

    public EmotionWatcher(Context context) {
        this.context = context;
    }

    public void replaceWithDrawable(Spannable spannable) {
        Resources r = context.getResources();
        String[] codes = r.getStringArray(R.array.emotion_codes);
        TypedArray icons  = r.obtainTypedArray(R.array.emotion_drawables);
        for (int i = 0; i < codes.length; i++) {
            // Each code is compiled as a regular expression, so any character with regex meaning
            // in a code acts as pattern syntax rather than literal text.
            Pattern pattern = Pattern.compile(codes[i]);
            Matcher matcher = pattern.matcher(spannable.toString());
            while (matcher.find()) {
                int startIndex = matcher.start();
                // Equals matcher.end(); for example, a four-character match starting at 3 gives a
                // span from 3 to 7.
                int endIndex = startIndex + matcher.group().length();
                LocalLog.i(TAG, "******find; codes[i] = " + codes[i] + ", i = " + i + ", start = " + startIndex + ", end = " + endIndex);
                // If the drawable array has no entry at index i, the resource id is -1.
                // Exclusive-exclusive spans do not grow when text is typed at either edge.
                spannable.setSpan(new ImageSpan(context, icons.getResourceId(i, -1)),
                                startIndex,
                                endIndex,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
