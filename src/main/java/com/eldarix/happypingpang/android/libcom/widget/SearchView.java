/*
 * Search bar that starts as a tappable placeholder and, when tapped, swaps to an input row with
 * the soft keyboard shown. The search icon and the button share one click path: an empty field
 * collapses back to the placeholder and may end as a cancel, otherwise the text goes to the search
 * listener only when it differs from the last reported key. A text watcher keeps the button label
 * in step with whether the field is empty, and the click path reads that label to choose cancel
 * over search.
 */
package com.eldarix.happypingpang.android.libcom.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldarix.happypingpang.android.libcom.R;
import com.eldarix.happypingpang.android.libcom.utils.KeyboardUtils;

public class SearchView extends LinearLayout implements View.OnClickListener {

    private ImageView mImageView_Search;
    private EditText mEditText_Search;
    private Button mButton_Search;
    private ImageView mImageView_Clear;
    private OnSearchListener onSearchListener;
    private OnCancelListener onCancelListener;
    private View display;
    private View relative_search;
    /**
     * Flag set by callers; while it is true, toggle leaves the visibility alone.
     */
    private boolean show;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SearchView(Context context) {
        super(context);
        init();
    }

    /**
     * Last key passed to onSearch; it starts empty, so an empty field never triggers a search
     * until some other key has been sent.
     */
    private String olderKey = "";

    /**
     * Flips the whole bar between VISIBLE and GONE, so INVISIBLE counts as hidden and becomes
     * VISIBLE.
     */
    public void toggle() {
        if (show)
            return;
        if (getVisibility() == View.VISIBLE)
            setVisibility(View.GONE);
        else
            setVisibility(View.VISIBLE);
    }

    private void init() {

        // Inflates the bar into this layout and routes clicks on the search icon, the button, the
        // clear icon and the placeholder to onClick.
        inflate(getContext(), R.layout.libcom_widget_search_bar, this);
        mImageView_Search = (ImageView) findViewById(R.id.iv_search);
        mEditText_Search = (EditText) findViewById(R.id.edit_search);
        mButton_Search = (Button) findViewById(R.id.btn_search);
        mImageView_Clear = (ImageView) findViewById(R.id.iv_clear);

        mImageView_Search.setOnClickListener(this);
        mButton_Search.setOnClickListener(this);

        display = findViewById(R.id.display);
        relative_search = findViewById(R.id.relative_search);
        mImageView_Clear.setOnClickListener(this);
        display.setVisibility(View.VISIBLE);
        mImageView_Clear.setVisibility(View.GONE);
        display.setOnClickListener(this);
        mEditText_Search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field gets the cancel label and any text gets the search label; onClick
                // compares the button text against the cancel label, so the two strings must stay
                // identical.
                if (s.length() == 0) {
                    mButton_Search.setText("取消");
                } else {
                    mButton_Search.setText("搜索");
                }

            }
        });
    }

    public void setSearchHintText(String searchHintText) {
        mEditText_Search.setHint(searchHintText);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getContext(), mEditText_Search);
    }

    public void setOnSearchListener(final OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setText(String text) {
        mEditText_Search.setText(text);
    }

    public void setError(String string) {
        mEditText_Search.setError(string);
    }

    /**
     * Returns the last reported key, not what is currently typed.
     */
    public String getSearchKey() {
        return olderKey;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_search || id == R.id.btn_search) {
            hideKeyboard();
            // An empty field first returns to the placeholder; if the button shows the cancel
            // label and a cancel listener is set, the click ends as a cancel. With no cancel
            // listener it falls through, so onSearch receives an empty key when the previous key
            // was, say, abc.
            if (mEditText_Search.getText().length() == 0) {
                clear();
                /* 关闭输入框 */
                if (mButton_Search.getText().equals("取消")) {
                    if (onCancelListener != null) {
                        onCancelListener.onCancel();
                        return;
                    }
                }
            }
            if (onSearchListener != null) {
                String s = mEditText_Search.getText().toString();
                // Skips duplicates: pressing search twice on the same text reports it once.
                if (!TextUtils.equals(s, olderKey)) {
                    olderKey = s;
                    onSearchListener.onSearch(mEditText_Search.getText().toString());
                }
            }
        } else if (id == R.id.iv_clear) {
            mEditText_Search.setText("");
        } else if (id == R.id.display) {
            // Swaps the placeholder for the input row and focuses the field, then asks for the
            // keyboard 100 ms later from a posted task, so the request runs after this click has
            // returned and the row is visible.
            display.setVisibility(View.GONE);
            relative_search.setVisibility(View.VISIBLE);
            /* 获取焦点 */
            mEditText_Search.requestFocus();
            /* 弹出输入法 */
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mEditText_Search, 0);
                }
            }, 100);
        }

    }

    /**
     * Only restores the placeholder; it leaves the typed text and olderKey unchanged.
     */
    public void clear() {
        display.setVisibility(View.VISIBLE);

        relative_search.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public interface OnSearchListener {
        void onSearch(String key);
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
