/*
 * A compose bar that combines a text field, an emoticon panel, a picture panel and a send button
 * that can swap places with a comment count. Only one of the keyboard, the emoticon panel and the
 * picture panel is meant to be open at a time: toggleEmotion and togglePicture each close the
 * other panel before opening their own. Text edits, picture results and picture-count changes all
 * lead back to updateSendBtn or to the count badge. The hosting activity has to forward onCreate,
 * state saving and restoring, onActivityResult and the back key, because the picture panel depends
 * on those calls.
 */
package com.eldarix.happypingpang.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;

import java.util.List;

public class EmotionInputView extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,TakePicView.OnPictureCountChangeListener{
	/**
	 * doSend is fired by the send button and onCommentClick by the comment count; with no listener
	 * set, both clicks do nothing.
	 */
	public interface EmotionInputListener {
		void doSend();
		void onCommentClick();
	}
	private EditText game_tie_editText;
	private TextView game_tie_take_pic_btn;
	private TextView game_tie_number_txt;
	private Button game_tie_send_btn;
	private ImageView input_method;
	private EmoticonView emoticon;
	private TakePicView takePic;
	private View take_pic_layout;
	
	private TextView comments;
	private InputMethodManager inputMethodManager;
	private EmotionInputListener doSendListener;
	/**
	 * When true, the bar shows the comment count while the text is empty. When false, it always
	 * shows the send button and only toggles whether it is enabled.
	 */
	private boolean showComment;
	
	/**
	 * The typed text and the picture panel's own state go into the same bundle, and
	 * onRestoreInstanceState reads both back from it, doing nothing when the bundle is null.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("edit", game_tie_editText.getText().toString());
		takePic.onSaveInstanceState(outState);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			game_tie_editText.setText(savedInstanceState.getString("edit"));
			
			takePic.onRestoreInstanceState(savedInstanceState);
		}
	}
	
	/**
	 * Hands the activity to the picture panel, so it has to be called before that panel is used.
	 */
	public void onCreate(Activity activity) {
		takePic.onCreate(activity);
	}

	public EmotionInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EmotionInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmotionInputView(Context context) {
		super(context);
		init();
	}

	/**
	 * This view is the listener for every clickable child, the text watcher and the focus
	 * listener, and onClick dispatches on the view id. The emoticon panel is given the edit text
	 * so that picked emoticons land in it.
	 */
	private void init() {
		View.inflate(getContext(), R.layout.emotion_input_layout, this);
		game_tie_take_pic_btn = (TextView) findViewById(R.id.game_tie_take_pic_btn);
		game_tie_number_txt = (TextView) findViewById(R.id.game_tie_number_txt);
		input_method = (ImageView) findViewById(R.id.input_method);
		game_tie_editText = (EditText) findViewById(R.id.game_tie_editText);
		comments = (TextView) findViewById(R.id.comments);
		game_tie_send_btn = (Button) findViewById(R.id.game_tie_send_btn);
		emoticon = (EmoticonView) findViewById(R.id.emoticon);
		emoticon.setEditText(game_tie_editText);
		takePic = (TakePicView) findViewById(R.id.take_pic);
		takePic.setOnPictureCountChangeListener(this);
		take_pic_layout = findViewById(R.id.take_pic_layout);
		take_pic_layout.setOnClickListener(this);

		game_tie_editText.addTextChangedListener(this);
		input_method.setOnClickListener(this);
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		game_tie_send_btn.setOnClickListener(this);
		comments.setOnClickListener(this);
		
		game_tie_editText.setOnFocusChangeListener(this);
		game_tie_editText.setOnClickListener(this);
	}
	public void setCommentsNum(String num){
		comments.setText(num);
	}
	public void setCommentVisiable(boolean show) {
		showComment = show;
		updateSendBtn();
	}
	public List<Bitmap> getBitmapList(){
		return takePic.getBitmapList();
	}
	/**
	 * In comment mode, empty text shows the comment count and hides send, while any text hides the
	 * count and shows an enabled send. Otherwise send stays visible and is enabled when there is
	 * text or at least one picture, so empty text with one picture still enables it.
	 */
	public void updateSendBtn(){
		if (showComment) {
			boolean hasText = (game_tie_editText.getText().length() != 0);
			comments.setVisibility(hasText ? View.GONE : View.VISIBLE);
			game_tie_send_btn.setVisibility(hasText ? View.VISIBLE : View.GONE);
			game_tie_send_btn.setEnabled(true);
		} else {
			boolean hasImg = takePic.hasBitmap();
			comments.setVisibility(View.GONE);
			game_tie_send_btn.setVisibility(View.VISIBLE);
			game_tie_send_btn.setEnabled(game_tie_editText.getText().length() != 0 || hasImg);
		}
	}
	
	public void setTakePictureVisiable(boolean show) {
		take_pic_layout.setVisibility(show ? VISIBLE : GONE);
	}
	
	public void setPicNum(String num){
		game_tie_number_txt.setText(num);
	}
	public void setHint(String hint){
		game_tie_editText.setHint(hint);
	}
	public void setText(String text){
		game_tie_editText.setText(text);
	}
	public void setSelection(int len){
		game_tie_editText.setSelection(len);
	}
	public void inputRequestFocus(){
		game_tie_editText.requestFocus();
	}
	public void addTextChangedListener(TextWatcher watcher){
		game_tie_editText.addTextChangedListener(watcher);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Runs after every edit, including setText and clear, so the send button always follows the
	 * current text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		updateSendBtn();
	}
	/**
	 * Does the same as toggleEmotion(true), but is public so callers can collapse the emoticon
	 * panel and keyboard.
	 */
	public void closeEmotion() {
		input_method.setImageResource(R.drawable.biaoqing);
		emoticon.setVisibility(View.GONE);
		inputMethodManager.hideSoftInputFromWindow(game_tie_editText.getWindowToken(), 0);
	}
	/**
	 * With hideAll true, this closes both the emoticon panel and the keyboard. Otherwise it
	 * switches between the two, and the icon shows whichever one a tap would bring up next.
	 */
	private void toggleEmotion(boolean hideAll) {
		if (hideAll) {
			input_method.setImageResource(R.drawable.biaoqing);
			emoticon.setVisibility(View.GONE);
			inputMethodManager.hideSoftInputFromWindow(game_tie_editText.getWindowToken(), 0);
		} else {
			game_tie_editText.requestFocus();

			if (emoticon.isShown()) {
				input_method.setImageResource(R.drawable.biaoqing);
				emoticon.setVisibility(View.GONE);
				inputMethodManager.showSoftInput(game_tie_editText, InputMethodManager.SHOW_FORCED);
			} else {
				// Opening the emoticons first closes the picture panel; togglePicture(true) does
				// not call back into this method, so there is no loop.
				togglePicture(true);
				inputMethodManager.hideSoftInputFromWindow(game_tie_editText.getWindowToken(), 0);
				input_method.setImageResource(R.drawable.icon_keyboard);
				emoticon.setVisibility(View.VISIBLE);
			}
		}
	}
	public void hideInputMethod(){
		inputMethodManager.hideSoftInputFromWindow(game_tie_editText.getWindowToken(), 0);
	}
	/**
	 * Same pattern as toggleEmotion, but for the picture panel: hideAll closes it along with the
	 * keyboard, and otherwise it switches between the panel and the keyboard.
	 */
	private void togglePicture(boolean hideAll) {
		if (hideAll) {
			takePic.setVisibility(View.GONE);
			inputMethodManager.hideSoftInputFromWindow(game_tie_editText.getWindowToken(), 0);
		} else {
			if (takePic.isShown()) {
				takePic.setVisibility(View.GONE);
				inputMethodManager.showSoftInput(game_tie_editText, InputMethodManager.SHOW_FORCED);
			} else {
				// Closes the emoticon panel before the picture panel opens, which keeps the two
				// panels exclusive.
				toggleEmotion(true);
				inputMethodManager.hideSoftInputFromWindow(game_tie_editText.getWindowToken(), 0);
				takePic.setVisibility(View.VISIBLE);
			}
		}
	}
	public String getText(){
		return game_tie_editText.getText().toString();
	}
	
	/**
	 * Clearing the text fires afterTextChanged, so the send button is refreshed before the
	 * pictures are cleared, and again after.
	 */
	public void clear() {
		game_tie_editText.setText("");
		takePic.clear();
		updateSendBtn();
		toggleEmotion(true);
		togglePicture(true);
	}

	/**
	 * Returns true when the back press was used up. Because of the short-circuit, the picture
	 * panel is not asked to handle back when the emoticon panel was the one that just closed.
	 */
	public boolean onBackKey() {
		boolean show = emoticon.isShown();
		toggleEmotion(true);
		return show || takePic.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_method:{
			toggleEmotion(false);
			break;
		}
		// Tapping the field while a panel is open closes that panel and brings the keyboard back.
		case R.id.game_tie_editText:{
			if (emoticon.isShown()) {
				toggleEmotion(false);
			}
			if (takePic.isShown()) {
				togglePicture(false);
			}
			break;
		}
		// closeEmotion runs only when a listener is set, so with no listener the panels stay as
		// they are.
		case R.id.game_tie_send_btn:{
			if (doSendListener != null) {
				doSendListener.doSend();
				closeEmotion();
			}
			break;
		}
		case R.id.comments:{
			if (doSendListener != null) {
				doSendListener.onCommentClick();
			}
			break;
		}
		case R.id.take_pic_layout:
			togglePicture(false);
			break;
		default:
			break;
		}
	}

	public EmotionInputListener getEmotionInputListener() {
		return doSendListener;
	}

	public void setEmotionInputListener(EmotionInputListener doSendListener) {
		this.doSendListener = doSendListener;
	}

	/**
	 * Losing focus collapses both panels and hides the keyboard.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			toggleEmotion(true);
			togglePicture(true);
		}
	}
	
	/**
	 * A returned picture can change whether send is enabled, so the button is recomputed after the
	 * panel processes the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		takePic.onActivityResult(requestCode, resultCode, data);
		updateSendBtn();
	}
	
	/**
	 * A count of zero hides the badge; any other count shows it with the number as text.
	 */
	@Override
	public void onPictureCountChange(int count) {
		if (count == 0) {
			game_tie_number_txt.setVisibility(View.GONE);
		} else {
			game_tie_number_txt.setVisibility(View.VISIBLE);
			setPicNum(count + "");
		}
	}
}
