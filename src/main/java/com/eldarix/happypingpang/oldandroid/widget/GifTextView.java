package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.utils.EmoticonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view that shows emoticon labels such as "[微笑]" as their pictures, and makes the words
 * in linked into links to their URIs.
 */
public class GifTextView extends TextView {

	/**
	 * Word to URI; every occurrence of a word in a span text becomes a link to its URI.
	 */
	public static Map<String, String> linked = new LinkedHashMap<String, String>();

	private static final Pattern LABEL = Pattern.compile("\\[[^\\[\\]]+\\]");

	private boolean isExpress = false;

	public GifTextView(Context context) {
		super(context);
	}

	public GifTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * true reads labels from the expression set, false from the emoticon set, as EmoticonView
	 * offers them.
	 */
	public void setExpress(boolean isExpress) {
		this.isExpress = isExpress;
	}

	public void setSpanText(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		setSpans(builder);
	}

	/**
	 * Styles the text in parts: part i runs from the previous end (0 for the first) to ends[i] and
	 * takes the text appearance styles[i]; a style of 0 leaves its part as it is.
	 */
	public void setSpanText(String text, int[] ends, int[] styles) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		int start = 0;
		for (int i = 0; i < ends.length && i < styles.length; i++) {
			int end = Math.min(ends[i], builder.length());
			if (styles[i] != 0 && end > start) {
				builder.setSpan(new TextAppearanceSpan(getContext(), styles[i]), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			start = Math.max(start, end);
		}
		setSpans(builder);
	}

	private void setSpans(SpannableStringBuilder builder) {
		String text = builder.toString();
		List<String> labels = isExpress ? EmoticonUtils.EXPRESSION_LIST : EmoticonUtils.emoticonLabel;
		List<Integer> icons = isExpress ? EmoticonUtils.EXPRESSION_ICON : EmoticonUtils.emoticonIcon;
		// A face is drawn one line high, so it sits in the text like a character.
		int size = (int) (getLineHeight() * 1.2f);
		Matcher matcher = LABEL.matcher(text);
		while (matcher.find()) {
			int index = labels.indexOf(matcher.group());
			if (index < 0 || index >= icons.size() || icons.get(index) == 0) {
				continue;
			}
			Drawable drawable = getResources().getDrawable(icons.get(index));
			drawable.setBounds(0, 0, size, size);
			builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		boolean hasLink = false;
		for (Map.Entry<String, String> entry : linked.entrySet()) {
			String word = entry.getKey();
			if (word == null || word.length() == 0) {
				continue;
			}
			int from = text.indexOf(word);
			while (from >= 0) {
				builder.setSpan(new URLSpan(entry.getValue()), from, from + word.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				hasLink = true;
				from = text.indexOf(word, from + word.length());
			}
		}
		if (hasLink) {
			setMovementMethod(LinkMovementMethod.getInstance());
		}
		setText(builder);
	}
}
