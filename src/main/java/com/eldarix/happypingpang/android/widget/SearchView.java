/*
 * A search bar that starts collapsed to a tappable placeholder and expands into an edit field with
 * a button. Tapping the placeholder hides it, shows the search row, focuses the field and opens
 * the soft keyboard a moment later. The button label follows the text, reading cancel when the
 * field is empty and search otherwise. A press either collapses the bar and fires
 * OnCancelListener, or sends the text to OnSearchListener. olderKey holds the last key sent, so
 * repeated presses with the same text send nothing.
 */
package com.eldarix.happypingpang.android.widget;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.utils.KeyboardUtils;
import com.umeng.analytics.MobclickAgent;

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
     * When true, toggle leaves visibility alone; only setShow changes this flag.
     */
    private boolean show;

    /**
     * Last key passed to onSearch. It starts empty, so pressing search on an empty field with no
     * cancel listener sends nothing the first time.
     */
    private String olderKey = "";

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 仅在 show 为 false 时切换显示和隐藏
     */
    public void toggle(){
        if(!show) {
            if(getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            }else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    private void init() {
        inflate(getContext(), R.layout.search_bar, this);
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the button label in step with the field; onClick compares that label to
                // decide whether a press on an empty field means cancel.
                if (s.length() == 0) {
                    mButton_Search.setText("取消");
                } else {
                    mButton_Search.setText("搜索");
                }
            }
        });
    }

    public void setSearchHintText(String hintText) {
        mEditText_Search.setHint(hintText);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getContext(), mEditText_Search);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setText(String text) {
        mEditText_Search.setText(text);
    }

    public void setError(String error) {
        mEditText_Search.setError(error);
    }

    /**
     * Returns the last key sent to onSearch, not what is currently typed.
     */
    public String getSearchKey() {
        return olderKey;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_search:
        case R.id.btn_search:
            hideKeyboard();
            // An empty field always collapses the bar. If the label reads cancel and a cancel
            // listener is set, the search step is skipped. Otherwise control falls through, so
            // with olderKey "abc" and no cancel listener, onSearch("") fires and olderKey becomes
            // empty.
            if (mEditText_Search.getText().length() == 0) {
                clear();
                if (mButton_Search.getText().equals("取消") && onCancelListener != null) {
                    onCancelListener.onCancel();
                    break;
                }
            }
            if (onSearchListener != null) {
                String key = mEditText_Search.getText().toString();
                // Suppresses duplicates: pressing search twice with "abc" reports the search and
                // the Button_Search analytics event only once.
                if(!TextUtils.equals(key, olderKey)) {
                    olderKey = key;
                    MobclickAgent.onEvent(getContext(), "Button_Search");
                    onSearchListener
                            .onSearch(mEditText_Search.getText().toString());
                }
            }
            break;


        case R.id.display:
            display.setVisibility(View.GONE);
            relative_search.setVisibility(View.VISIBLE);
            mEditText_Search.requestFocus();
            // The keyboard request waits 100 ms so that the field, just made visible and focused,
            // can receive it.
            postDelayed(new Runnable() {	
                @Override
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mEditText_Search, 0); 
                }
            },100);
            break;

        case R.id.iv_clear:
            // Emptying the text runs afterTextChanged, which switches the button back to the
            // cancel label; olderKey is left unchanged.
            mEditText_Search.setText("");
            break;

        }
    }

    /**
     * Collapses to the placeholder without touching the typed text or olderKey.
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

    public static interface OnSearchListener {
        public void onSearch(String value);
    }

    public static interface OnCancelListener {
        public void onCancel();
    }
}
