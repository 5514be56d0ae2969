/*
 * Title bar inflated from a shared layout that holds a title, a back icon and, on the other side,
 * either an icon or a text action. Callers configure it after construction through overloads of
 * setTitle, setCancel and setSubmit, which set text, images, visibility and click listeners on the
 * views looked up once at construction. setSubmit keeps the icon action and the text action from
 * showing together.
 */
package com.eldarix.happypingpang.android.libcom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.libcom.R;

public class WidgetTitleBar extends RelativeLayout {

    private TextView title;
    private ImageView cancel;
    private ImageView submit;
    private TextView submitText;

    public WidgetTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WidgetTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WidgetTitleBar(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor runs this, so the four views are found once and any setter may be called
     * right after construction.
     */
    private void init() {
        inflate(getContext(), R.layout.libcom_widget_title_bar, this);
        title = (TextView) findViewById(R.id.titlebar_title_content);
        cancel = (ImageView) findViewById(R.id.titlebar_back);
        submit = (ImageView) findViewById(R.id.titlebar_menu);
        submitText = (TextView) findViewById(R.id.titlebar_menu_text);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitle(String title, OnClickListener listener) {
        this.title.setText(title);
        this.title.setOnClickListener(listener);
    }

    /**
     * setCompoundDrawables does not size the drawables, so each non-null one needs its bounds set
     * beforehand or it will not appear; the padding of 16 is in pixels.
     */
    public void setTitle(String title, Drawable left,
            Drawable top, Drawable right,
            Drawable bottom, OnClickListener listener) {
        this.title.setText(title);
        this.title.setCompoundDrawablePadding(16);
        this.title.setCompoundDrawables(left, top,
                right, bottom);
        this.title.setOnClickListener(listener);
    }

    /**
     * Shows the back icon and makes a tap finish the given activity.
     */
    public void setCancel(final Activity activity) {
        cancel.setVisibility(VISIBLE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setCancel(int resId) {

    }

    /**
     * The name only decides visibility, since the back view is an image and shows no text: empty
     * or null hides it, and anything else shows it with the listener.
     */
    public void setCancel(String name, OnClickListener listener) {
        cancel.setBackgroundColor(Color.TRANSPARENT);
        if (TextUtils.isEmpty(name)) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(VISIBLE);
            cancel.setOnClickListener(listener);
        }
    }

    /**
     * The name is not used here; the icon is replaced by res.
     */
    public void setCancel(String name, int res, OnClickListener listener) {
        cancel.setVisibility(VISIBLE);
        cancel.setImageResource(res);
        cancel.setOnClickListener(listener);
    }

    public void setCancel(int res, OnClickListener listener) {
        cancel.setVisibility(VISIBLE);
        cancel.setImageResource(res);
        cancel.setOnClickListener(listener);
    }

    public void setSubmit(int resId, OnClickListener listener) {
        submit.setVisibility(VISIBLE);
        submit.setImageResource(resId);
        submit.setOnClickListener(listener);
        submitText.setVisibility(GONE);
    }

    public void setSubmit(int resId) {

    }

    /**
     * Text action: an empty or null name hides both actions, otherwise the icon is hidden and the
     * text is shown with the listener.
     */
    public void setSubmit(String name, OnClickListener listener) {
        if (TextUtils.isEmpty(name)) {
            submit.setVisibility(View.GONE);
            submitText.setVisibility(View.GONE);
        } else {
            submit.setVisibility(View.GONE);
            submitText.setVisibility(View.VISIBLE);
            submitText.setText(name);
            submitText.setOnClickListener(listener);
        }
    }

}
