/*
 * Title bar inflated from a layout, with a left image, two right images, a right button, a title
 * and a description line. Each setter fills one slot and makes it visible, so a slot keeps the
 * visibility the layout gives it until it is set. The Toggle methods flip one slot's selected
 * state and return the new state.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;

public class ImageTitleBarView extends RelativeLayout {
    private ImageView left, right, right1;
    private Button rightBtn;
    private TextView title,des;

    public ImageTitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ImageTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageTitleBarView(Context context) {
        super(context);
        init();
    }

    /**
     * Moves focus to the title again, the same call init makes after inflating.
     */
    public void titleMarque() {
        title.requestFocus();
    }

    private void init() {
        inflate(getContext(), R.layout.image_titlebar, this);
        left = (ImageView) findViewById(R.id.left);
        right = (ImageView) findViewById(R.id.right);
        rightBtn = (Button) findViewById(R.id.right_button);
        title = (TextView) findViewById(R.id.title);
        right1 = (ImageView) findViewById(R.id.right1);
        title.requestFocus();
        des = (TextView) findViewById(R.id.title_des);
    }
    
    public void setDes(String text){
        // Shows the description line on first use; no method here hides it again.
        des.setVisibility(View.VISIBLE);
        des.setText(text);
    }
    
    public void setTitleColor(int color){
        title.setTextColor(color);
    }

    public void setRight1Show(boolean show) {
        right1.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRight1(int resid, OnClickListener click){
        right1.setVisibility(View.VISIBLE);
        right1.setBackgroundResource(resid);
        right1.setOnClickListener(click);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public String getTitle() {
        return this.title.getText().toString();
    }

    /**
     * Unlike setRight and setRight1, the resource becomes the image source and the background is
     * cleared with 0.
     */
    public void setLeft(int resid, OnClickListener click) {
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(click);
        left.setImageResource(resid);
        left.setBackgroundResource(0);
    }

    /**
     * The resource is used as the background, not as the image source.
     */
    public void setRight(int resid, OnClickListener click) {
        right.setVisibility(View.VISIBLE);
        right.setBackgroundResource(resid);
        right.setOnClickListener(click);
    }

    public void setRightBtn(int resid, String str, OnClickListener click) {
        rightBtn.setBackgroundResource(resid);
        rightBtn.setText(str);
        rightBtn.setOnClickListener(click);
        rightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Values are in pixels or the LayoutParams size constants; the existing params are changed and
     * set again so the button is laid out anew.
     */
    public void setRightBtnSize(int width, int height) {
        ViewGroup.LayoutParams params = rightBtn.getLayoutParams();
        params.width = width;
        params.height = height;
        rightBtn.setLayoutParams(params);
    }

    /**
     * Returns the new state: an unselected image becomes selected and returns true, a selected one
     * becomes unselected and returns false.
     */
    public boolean ToggleRight() {
        if (right.isSelected()) {
            right.setSelected(false);
            return false;
        } else {
            right.setSelected(true);
            return true;
        }
    }

    public boolean ToggleRight1() {
        if (right1.isSelected()) {
            right1.setSelected(false);
            return false;
        } else {
            right1.setSelected(true);
            return true;
        }
    }

    /**
     * Reads the state ToggleRight1 flips, without changing it.
     */
    public boolean isRight1Selected() {
        return right1.isSelected();
    }

    public boolean ToggleRightBtn() {
        if (rightBtn.isSelected()) {
            rightBtn.setSelected(false);
            return false;
        } else {
            rightBtn.setSelected(true);
            return true;
        }
    }

    /**
     * Hides only the right image; right1 and the button keep their visibility.
     */
    public void dismissRight() {
        right.setVisibility(View.GONE);
    }
}
