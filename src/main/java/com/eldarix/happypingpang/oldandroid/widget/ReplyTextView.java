package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOChildReply;

/**
 * One child reply as a line of text: "name 回复 name: content". A name whose user is the post's
 * author is followed by the author label in brackets; names are shown in blue.
 */
public class ReplyTextView extends TextView {

	private static final int NAME_COLOR = 0xFF3B7FC4;

	public ReplyTextView(Context context) {
		super(context);
	}

	public ReplyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReplyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param reply    the child reply to show
	 * @param authorId the post author's user id ("" when unknown)
	 * @param louzhu   the label shown after the author's name
	 */
	public void setText(DTOChildReply reply, String authorId, String louzhu) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		appendName(builder, reply.getUser_name(), reply.getUser_id(), authorId, louzhu);
		if (!TextUtils.isEmpty(reply.getRef_user_nickname())) {
			builder.append(" 回复 ");
			appendName(builder, reply.getRef_user_nickname(), reply.getRef_user_id(), authorId, louzhu);
		}
		builder.append(": ");
		if (reply.getContent() != null) {
			builder.append(reply.getContent());
		}
		setText(builder);
	}

	private void appendName(SpannableStringBuilder builder, String name, String userId, String authorId,
			String louzhu) {
		int start = builder.length();
		builder.append(name == null ? "" : name);
		if (!TextUtils.isEmpty(authorId) && authorId.equals(userId) && !TextUtils.isEmpty(louzhu)) {
			builder.append("(").append(louzhu).append(")");
		}
		builder.setSpan(new ForegroundColorSpan(NAME_COLOR), start, builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
