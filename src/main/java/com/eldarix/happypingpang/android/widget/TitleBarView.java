/*
 * Compound title bar that inflates its own layout into itself and offers setters for a center
 * title, an optional description line, and left (cancel) and right (submit) buttons. Every
 * constructor runs init, which caches the four TextViews, so each setter depends on the layout
 * holding those ids.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;

public class TitleBarView extends RelativeLayout {

	private TextView title;
	
	private TextView cancel;
	
	private TextView submit;
	
	private TextView des;

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleBarView(Context context) {
		super(context);
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.titlebar, this);
		title = (TextView)findViewById(R.id.title);
		cancel = (TextView)findViewById(R.id.cancel);
		submit = (TextView)findViewById(R.id.submit);
		des = (TextView)findViewById(R.id.title_des);
	}
	
	/**
	 * Makes the description visible on first use; no method in this class hides it again.
	 */
	public void setDes(String str){
		des.setVisibility(View.VISIBLE);
		des.setText(str);
	}
	
	public void setTitle(String title){
		this.title.setText(title);
	}
	
	/**
	 * Looks the background container up on every call rather than caching it.
	 */
	public void setBackground(int res){
		findViewById(R.id.title_bar_layout).setBackgroundResource(res);
	}
	
	/**
	 * Clears any background left by setCancel(int, ...). An empty or null title hides the button
	 * and leaves any earlier listener attached.
	 */
	public void setCancel(String title,OnClickListener l){
		cancel.setBackgroundColor(0);
		if(TextUtils.isEmpty(title)){
			cancel.setVisibility(View.GONE);
		}else{
			cancel.setVisibility(View.VISIBLE);
			cancel.setText(title);
			cancel.setOnClickListener(l);
		}
	}
	
	/**
	 * Puts the drawable left of the text; a draw of 0 means no drawable in the Android API.
	 */
	public void setCancel(String title,int draw,OnClickListener l){
		cancel.setVisibility(View.VISIBLE);
		cancel.setText(title);
		cancel.setCompoundDrawablesWithIntrinsicBounds(draw, 0, 0, 0);
		cancel.setOnClickListener(l);
	}
	
	/**
	 * Icon-only variant: the text is blanked and the resource becomes the background.
	 */
	public void setCancel(int res,OnClickListener l){
		cancel.setVisibility(View.VISIBLE);
		cancel.setText("");
		cancel.setBackgroundResource(res);
		cancel.setOnClickListener(l);
	}
	
	public void setSubmit(int res,OnClickListener l){
		submit.setVisibility(View.VISIBLE);
		submit.setText("");
		submit.setBackgroundResource(res);
		submit.setOnClickListener(l);
	}
	
	/**
	 * Changes only the text color; visibility and listener stay as they were.
	 */
	public void setSubmit(int color){
		submit.setTextColor(color);
	}
	
	/**
	 * Unlike setCancel(String, ...), this does not reset the background, so an image from
	 * setSubmit(int, ...) stays behind the text.
	 */
	public void setSubmit(String title,OnClickListener l){
		if(TextUtils.isEmpty(title)){
			submit.setVisibility(View.GONE);
		}else{
			submit.setVisibility(View.VISIBLE);
			submit.setText(title);
			submit.setOnClickListener(l);
		}
		
	}
}
