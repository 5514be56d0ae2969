/*
 * Bottom input bar for a post or reply: an edit field, an emoticon panel, a picture panel with a
 * count badge, a send button and a comment-count label. Text changes and picture results both run
 * through updateSendBtn, which decides whether send or the comment label shows and whether send is
 * enabled. The emoticon panel, the picture panel and the soft keyboard are kept apart: opening one
 * panel force-hides the other panel and the keyboard, and closing a panel by its toggle brings the
 * keyboard back. Saving and restoring state, onCreate, activity results and the back key are plain
 * methods here, not View callbacks, so the host has to call them.
 */
package com.eldarix.happypingpang.oldandroid.widget;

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

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.widget.base.BaseTakePicView;

import java.util.List;

public class EmotionInputView extends LinearLayout
         implements TextWatcher, View.OnClickListener,
        android.view.View.OnFocusChangeListener, BaseTakePicView.OnPictureCountChangeListener {
    private ImageView input_method;
    private View take_pic_layout;
    private EditText game_tie_editText;
    private TextView comments;
    private Button game_tie_send_btn;
    private EmoticonView emoticon;
    private TakePicView takePic;
    private InputMethodManager inputMethodManager;
    private TextView game_tie_number_txt;
    private TextView game_tie_take_pic_btn;
    /**
     * Receives doSend and onCommentClick; while it is null, taps on send and on the comment label
     * do nothing.
     */
    private EmotionInputListener doSendListener;
    /**
     * Picks the mode used by updateSendBtn; it is false until setCommentVisiable is called.
     */
    private boolean showComment;
    
    public interface EmotionInputListener {
        void doSend();
        void onCommentClick();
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
     * The view itself is the text watcher, click listener and focus listener for its own parts, so
     * those events all land in afterTextChanged, onClick and onFocusChange.
     */
    private void init() {
        inflate(getContext(), R.layout.emotion_input_layout, this);
        
        //切换图片按钮
        game_tie_take_pic_btn = (TextView) findViewById(R.id.game_tie_take_pic_btn);
        game_tie_number_txt = (TextView) findViewById(R.id.game_tie_number_txt);
        //表情切换控件
        input_method = (ImageView) findViewById(R.id.input_method);
        // 输入框
        game_tie_editText = (EditText) findViewById(R.id.game_tie_editText);
        comments = (TextView) findViewById(R.id.comments);
        // 发送按钮
        game_tie_send_btn = (Button) findViewById(R.id.game_tie_send_btn);
        // 表情View
        emoticon = (EmoticonView) findViewById(R.id.emoticon);
        
        emoticon.setEditText(game_tie_editText);
        takePic = (TakePicView) findViewById(R.id.take_pic);
        // Picture count changes come back to onPictureCountChange, which updates the badge.
        takePic.setOnPictureCountChangeListener(this);
        take_pic_layout = findViewById(R.id.take_pic_layout);
        take_pic_layout.setOnClickListener(this);

        // 监听输入框文本变化
        game_tie_editText.addTextChangedListener(this);
        // 表情点击监听
        input_method.setOnClickListener(this);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        game_tie_send_btn.setOnClickListener(this);
        comments.setOnClickListener(this);
        game_tie_editText.setOnFocusChangeListener(this);
        game_tie_editText.setOnClickListener(this);
    }

    public void onSaveInstanceState(Bundle outState){
        // The text is stored under the key "edit", the key onRestoreInstanceState reads, and the
        // picture panel saves into the same bundle.
        outState.putSerializable("edit", game_tie_editText.getText().toString());
        takePic.onSaveInstanceState(outState);
    }
    
    public void onRestoreInstanceState(Bundle savedInstanceState){
        // A null bundle, as on a first start, restores nothing; setting the text fires
        // afterTextChanged, so the send button follows the restored text.
        if(savedInstanceState!=null){
            game_tie_editText.setText(savedInstanceState.getString("edit"));
            takePic.onRestoreInstanceState(savedInstanceState);
        }
    }
    
    public void onCreate(Activity activity){
        takePic.onCreate(activity);
    }
    
    public void setCommentsNum(String text){
        comments.setText(text);
    }
    
    public void setCommentVisiable(boolean commentVisiable){
        this.showComment = commentVisiable;
        // The new mode is applied at once instead of waiting for the next text change.
        updateSendBtn();
    }
    
    public List<Bitmap> getBitmapList(){
        return takePic.getBitmapList();
    }
    
    /**
     * With showComment, send and the comment label swap: empty text shows the label, any text
     * shows an enabled send button, and pictures are ignored. Without it, the label is hidden,
     * send is shown and enabled when there is text or a picture; for example empty text with one
     * picture gives an enabled button, empty text with none a disabled one.
     */
    public void updateSendBtn(){
        if(showComment){
            boolean editNotEmpty = game_tie_editText.getText().length()!=0;
            comments.setVisibility(editNotEmpty?View.GONE:View.VISIBLE);
            game_tie_send_btn.setVisibility(editNotEmpty?View.VISIBLE:View.GONE);
            game_tie_send_btn.setEnabled(true);
        }else{
            boolean hasPic = takePic.hasBitmap();
            comments.setVisibility(View.GONE);
            game_tie_send_btn.setVisibility(View.VISIBLE);
            game_tie_send_btn.setEnabled(game_tie_editText.getText().length()!=0 || hasPic);
        }
    }
    
    public void setTakePictureVisiable(boolean visiable){
        take_pic_layout.setVisibility(visiable?View.VISIBLE:View.GONE);
    }
    
    public void setPicNum(String num){
        game_tie_number_txt.setText(num);
    }
    
    public void setHint(String hint){
        game_tie_editText.setHint(hint);
    }
    
    public void setText(String editText){
        game_tie_editText.setText(editText);
    }
    
    public void setSelection(int index){
        game_tie_editText.setSelection(index);
    }
    
    public void inputRequestFocus(){
        game_tie_editText.requestFocus();
    }

    public void addTextChangedListener(TextWatcher watcher){
        game_tie_editText.addTextChangedListener(watcher);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit, including setText and clear, so the send state follows the field.
        updateSendBtn();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {

    }
    
    /**
     * 关闭表情
     */
    public void closeEmotion(){
        // Same steps as toggleEmotion(true); the picture panel is left as it is.
        input_method.setImageResource(R.drawable.biaoqing);
        emoticon.setVisibility(View.GONE);
        inputMethodManager.hideSoftInputFromWindow( game_tie_editText.getWindowToken(), 0);
    }

    /**
     * 切换键盘显示 释放显示状态
     * 1：强行关闭时隐藏表情。 
     * 2、点击表情按钮后切换显示状态
     */
    private void toggleEmotion(boolean forceHide){
        if (forceHide) {
            input_method.setImageResource(R.drawable.biaoqing);
            emoticon.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow( game_tie_editText.getWindowToken(), 0);
        } else {
            // Focus goes to the field first, so the keyboard shown below is for it.
            game_tie_editText.requestFocus();
            if(emoticon.isShown()){
                input_method.setImageResource(R.drawable.biaoqing);
                emoticon.setVisibility(View.GONE);
                inputMethodManager.showSoftInput(game_tie_editText, InputMethodManager.SHOW_FORCED);
            }else{
                // togglePicture(true) only hides and never calls back into this method, so the two
                // toggles cannot loop.
                togglePicture(true);
                inputMethodManager.hideSoftInputFromWindow( game_tie_editText.getWindowToken(), 0);
                input_method.setImageResource(R.drawable.icon_keyboard);
                emoticon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideInputMethod() {
        inputMethodManager.hideSoftInputFromWindow( game_tie_editText.getWindowToken(), 0);
    }

    /**
     * Mirror of toggleEmotion for the picture panel: a forced hide, or a flip between picture
     * panel and keyboard.
     */
    private void togglePicture(boolean forceHide){
        if(forceHide){
            takePic.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow( game_tie_editText.getWindowToken(), 0);
        }else{
            if(takePic.isShown()){
                takePic.setVisibility(View.GONE);
                inputMethodManager.showSoftInput(game_tie_editText, InputMethodManager.SHOW_FORCED);
            }else{
                toggleEmotion(true);
                inputMethodManager.hideSoftInputFromWindow( game_tie_editText.getWindowToken(), 0);
                takePic.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * 获取文字
     */
    public String getText(){
        return game_tie_editText.getText().toString();
    }
    
    /**
     * 清空文字和表情
     */
    public void clear(){
        game_tie_editText.setText("");
        takePic.clear();
        // The pictures are gone only now, so the send button is refreshed again.
        updateSendBtn();
        // Ends with both panels and the keyboard closed.
        toggleEmotion(true);
        togglePicture(true);
    }
    
    /**
     * 后退键
     */
    public boolean onBackKey(){
        // Read before hiding, since toggleEmotion(true) makes the panel no longer shown.
        boolean shown =  emoticon.isShown();
        toggleEmotion(true);
        // True means the back press was used. Because of the short-circuit, takePic.onBackPressed
        // is only asked when the emoticon panel was closed.
        return shown || takePic.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if(R.id.input_method == vid){
            toggleEmotion(false);
        }else if (R.id.game_tie_send_btn == vid) {
            if(doSendListener!=null){
                doSendListener.doSend();
                // The field is not cleared here; only the emoticon panel and the keyboard close
                // after sending.
                closeEmotion();
            }
        }else if(R.id.comments == vid){
            if(doSendListener!=null){
                doSendListener.onCommentClick();
            }
        }else if (R.id.game_tie_editText == vid) {
            // Tapping the field closes whichever panel is open and brings back the keyboard, since
            // a non-forced toggle on an open panel shows the keyboard.
            if(emoticon.isShown()){
                toggleEmotion(false);
            }
            if(takePic.isShown()){
                togglePicture(false);
            }
        }else if(R.id.take_pic_layout == vid){
            togglePicture(false);
        }
    }

    public EmotionInputListener getEmotionInputListener() {
        return doSendListener;
    }

    public void setEmotionInputListener(EmotionInputListener emotionInputListener) {
        this.doSendListener = emotionInputListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus closes both panels and the keyboard; gaining focus changes nothing.
        if(!hasFocus){
            toggleEmotion(true);
            togglePicture(true);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        takePic.onActivityResult(requestCode, resultCode, data);
        // A new picture can enable send even with an empty field, so the button is refreshed after
        // the picture panel handles the result.
        updateSendBtn();
    }

    @Override
    public void onPictureCountChange(int count) {
        // Zero hides the badge; otherwise the count is shown as text, e.g. 3 becomes "3".
        if(count == 0){
            game_tie_number_txt.setVisibility(View.GONE);
        }else{
            game_tie_number_txt.setVisibility(View.VISIBLE);
            setPicNum(count + "");
        }
    }

}
