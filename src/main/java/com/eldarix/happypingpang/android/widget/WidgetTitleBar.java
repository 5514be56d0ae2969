/*
 * Title bar that inflates its own layout into itself. It lets a screen set a centre title, a left
 * cancel button, a right submit button or a custom right panel, and an optional two-tab radio
 * group. Every constructor runs init, which caches the child views, so any setter may be called
 * right after construction. Later calls override earlier ones on the same child. For example,
 * setCancel(int, listener) clears the text that setCancel(String, listener) set.
 */
package com.eldarix.happypingpang.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;

/**
 * 自定义整体标题组件
 */
public class WidgetTitleBar extends RelativeLayout {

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

    private TextView title;
    private TextView cancel;
    private TextView submit;
    private RadioGroup radioGroup;
    private RadioButton left;
    private RadioButton right;
    private RelativeLayout panelRight;

    private void init() {
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById calls below find them.
        View.inflate(getContext(), R.layout.widget_title_bar, this);
        title = (TextView) findViewById(R.id.widget_title_bar_content);
        cancel = (TextView) findViewById(R.id.widget_title_bar_cancel);
        submit = (TextView) findViewById(R.id.widget_title_bar_submit);
        radioGroup = (RadioGroup) findViewById(R.id.widget_title_bar_radioGroup);
        left = (RadioButton) findViewById(R.id.widget_title_bar_radioGroup_left);
        right = (RadioButton) findViewById(R.id.widget_title_bar_radioGroup_right);
        panelRight = (RelativeLayout) findViewById(R.id.panelRight);
    }

    public void setTitle(String titleName) {
        title.setText(titleName);
    }

    /**
     * 选中右侧标签。
     */
    public void showTabRight() {
        // If setTabs already registered its listener, checking right fires it with isLeft false.
        // Nothing fires if right is already checked or no listener is set yet.
        right.setChecked(true);
    }

    public void setTabs(String leftName, String rightName, final OnTabClickListener listener) {
        left.setText(leftName);
        right.setText(rightName);
        // Any checked id other than the left button's, including the right one, is reported as
        // isLeft false.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (null != listener) {
                    listener.onTab(checkedId == R.id.widget_title_bar_radioGroup_left);
                }
            }
        });
        // The group is made visible here, after its names and listener are in place.
        radioGroup.setVisibility(View.VISIBLE);
    }

    /**
     * 点击事件
     */
    public interface OnTabClickListener {
        /** @param isLeft 是否左边点击 */
        void onTab(boolean isLeft);
    }

    public void setBackground(int resId) {
        // The background goes on the title_bar_layout child, looked up on each call, not on this
        // view itself.
        findViewById(R.id.title_bar_layout).setBackgroundResource(resId);
    }

    public void setCancel(final Activity context) {
        // Only the click action changes; visibility, text and icon keep whatever earlier calls
        // set.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();    //back off
            }
        });
    }

    public void setCancel(String name, final View.OnClickListener listener) {
        // The background is cleared even when the name is empty and the button ends up hidden.
        cancel.setBackgroundColor(Color.TRANSPARENT);
        if (TextUtils.isEmpty(name)) {
            // A null or empty name hides the button but keeps its previous listener.
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(name);
            cancel.setOnClickListener(listener);
        }
    }

    public void setCancel(String name, int resId, final View.OnClickListener listener) {
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(name);
        // A resId of 0 leaves the left drawable empty, as the top, right and bottom positions
        // always are.
        cancel.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        cancel.setOnClickListener(listener);
    }

    public void setCancel(int resId, final View.OnClickListener listener) {
        cancel.setVisibility(View.VISIBLE);
        cancel.setText("");
        cancel.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        cancel.setOnClickListener(listener);
    }

    public void setSubmit(int resId, final View.OnClickListener listener) {
        submit.setVisibility(View.VISIBLE);
        submit.setText("");
        submit.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        submit.setOnClickListener(listener);
    }

    public void setCancel(int color) {
        // This takes a colour value, such as Color.WHITE, not a resource id. It is told apart from
        // setCancel(int, listener) only by the number of arguments.
        cancel.setTextColor(color);
    }

    public void setSubmit(int color) {
        submit.setTextColor(color);
    }

    public void setSubmit(String name, final View.OnClickListener listener) {
        // Hiding submit here does not hide a panel added through setSubmitView.
        if (TextUtils.isEmpty(name)) {
            submit.setVisibility(View.GONE);
        } else {
            submit.setVisibility(View.VISIBLE);
            submit.setText(name);
            submit.setOnClickListener(listener);
        }
    }

    public void setSubmitView(View rightPanel){
        // A null view is ignored, leaving submit and the panel as they were.
        if(rightPanel==null)
            return;
        submit.setVisibility(View.GONE);
        panelRight.setVisibility(View.VISIBLE);
        // Clearing the panel first means only the newest view is kept. The passed view must not
        // already have a parent, or addView throws.
        panelRight.removeAllViews();
        panelRight.addView(rightPanel);
    }
}
