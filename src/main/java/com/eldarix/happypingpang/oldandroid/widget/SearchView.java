/*
 * Provides a search bar that starts as a tap-to-search placeholder and expands into an edit field
 * with clear and search controls. Tapping the placeholder hides it, shows the input area and opens
 * the soft keyboard after a short delay. The action button shows the cancel label while the field
 * is empty and the search label otherwise. A search fires OnSearchListener only when the text
 * differs from the last searched key, which getSearchKey returns. Searching with an empty field
 * collapses back to the placeholder and, when the label is the cancel one, calls OnCancelListener
 * instead. The externally set show flag stops toggle from changing visibility.
 */
package com.eldarix.happypingpang.oldandroid.widget;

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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.KeyboardUtils;
import com.umeng.analytics.MobclickAgent;

public class SearchView extends LinearLayout implements View.OnClickListener {
    private EditText mEditText_Search;
    private ImageView mImageView_Search;
    private ImageView mImageView_Clear;
    private Button mButton_Search;
    private View display;
    private View relative_search;
    private OnSearchListener onSearchListener;
    private OnCancelListener onCancelListener;
    private boolean show;
    
    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchView(Context context) {
        super(context);
        init();
    }
    
    /**
     * Flips the whole bar between VISIBLE and GONE, doing nothing while show is set; an INVISIBLE
     * bar counts as not visible and becomes VISIBLE.
     */
    public void toggle(){
    	if(show){
    		return;
    	}
    	if(getVisibility()==View.VISIBLE){
    		setVisibility(View.GONE);
    	}else{
    		setVisibility(View.VISIBLE);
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
        // Initial state: placeholder shown and clear icon hidden.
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
                // onClick later compares this label to choose between cancel and search, so the
                // label and the text must stay in step.
                if(s.length()==0){
                    mButton_Search.setText("取消");
                }else{
                    mButton_Search.setText("搜索");
                }
            }
        });
    }

    public void setSearchHintText(String hintText) {
        mEditText_Search.setHint(hintText);
    }

    public void hideKeyboard(){
        KeyboardUtils.hideKeyboard(getContext(), mEditText_Search);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setText(String s) {
        mEditText_Search.setText(s);
    }

    public void setError(String errorMsg) {
        mEditText_Search.setError(errorMsg);
    }

    /**
     * The last key sent to OnSearchListener. Pressing search again on unchanged text is dropped,
     * so the callback fires once per distinct key.
     */
    private String olderKey = "";
    public String getSearchKey()
    {
        return olderKey;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_search || id == R.id.btn_search) {
                hideKeyboard();
                // An empty field first collapses the bar back to the placeholder, before cancel or
                // search is decided.
                if (mEditText_Search.getText().length() == 0) {
                   clear();
                    // Without a cancel listener, or if the label holds other text, control falls
                    // through to the search branch below.
                    if (mButton_Search.getText().equals("取消") && onCancelListener != null) {
                        onCancelListener.onCancel();
                        return;
                    }
                }

                if (onSearchListener != null) {
                    String searchKey = mEditText_Search.getText().toString();
                    // A repeat of the previous key returns here, so the analytics event and the
                    // callback fire only for a new key.
                    if (TextUtils.equals(searchKey, olderKey)) {
                        return;
                    }
                    olderKey = searchKey;
                    MobclickAgent.onEvent(getContext(), "Button_Search");
                    onSearchListener.onSearch(mEditText_Search.getText().toString());
                }
        } else if (id == R.id.iv_clear) {
                mEditText_Search.setText("");
        } else if (id == R.id.display) {
                display.setVisibility(View.GONE);
                relative_search.setVisibility(View.VISIBLE);
                mEditText_Search.requestFocus();
                // The keyboard is requested 100 ms later, giving the newly shown input area time
                // to be visible and focused first.
                postDelayed(new Runnable() {
					
					@Override
					public void run() {
						 InputMethodManager imm = 
					                (InputMethodManager)getContext().getSystemService
					                (Context.INPUT_METHOD_SERVICE);
					        imm.showSoftInput(mEditText_Search, 0);
						
					}
				}, 100);
        }
    }
    /**
     * Returns to the placeholder state without clearing the typed text or olderKey.
     */
    public void clear(){
        display.setVisibility(View.VISIBLE);
        relative_search.setVisibility(View.GONE);
    }

    public interface OnSearchListener {
        public void onSearch(String key);
    }

    public interface OnCancelListener {
        public void onCancel();
    }

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
