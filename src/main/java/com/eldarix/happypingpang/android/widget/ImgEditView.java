/*
 * An EditText that draws emoticon codes as pictures. Every match of a backslash followed by any
 * two characters is looked up first in the GIF face map and then in the static face map. A match
 * found in either map is covered by an ImageSpan, while the underlying text still holds the code,
 * so getText().toString() returns the codes.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImgEditView extends EditText {

	public ImgEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ImgEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImgEditView(Context context) {
		super(context);
	}	
	
	/**
	 * The code is inserted at the cursor and the cursor is moved past it. Inserting a
	 * three-character code into "ab" with the cursor at 1 leaves the cursor at 4.
	 */
	public void addImg(String img){
		String text = getText().toString();
		int selection = getSelectionStart();
		text = text.substring(0, selection) + img +text.substring(selection, text.length());
		setText(text);
		showImg();
		setSelection(img.length()+selection);
	}
	
	/**
	 * Rebuilds every span from the plain string, so the whole text is rescanned each time.
	 */
	public void showImg(){
		String text = getText().toString();
		setText(txtToImg(text));
	}
	
	private SpannableString txtToImg(String content){
		SpannableString ss = new SpannableString(content); 
        //注意\是java.util.pattern中的转义，用正则表达式需要用\\ 
        Pattern mPattern = Pattern.compile("\\\\.."); 

        Matcher mMatcher = mPattern.matcher(content); 
        while (mMatcher.find()){ 
                //获取长度为2的\后的字符串，注意：mMatcher.group()获取到的是\+该两位字符的字符串 
                int starts = mMatcher.start();
                int end = mMatcher.end();
                Drawable drawable = null;
                String faceName = mMatcher.group();
                Integer faceId = null;
                // GIF faces are drawn from the bitmap that GifOpenHelper reads from the raw
                // resource; the static map is only checked when the GIF map has no entry.
                faceId = FaceData.gifFaceInfo.get(faceName);
                if(faceId != null){
                	GifOpenHelper helper = new GifOpenHelper();
    				helper.read(getContext().getResources().openRawResource(faceId));
    				drawable = new BitmapDrawable(getResources(), helper.getImage());
                }else{
                	faceId = FaceData.staticFaceInfo.get(faceName);
                	if(faceId != null){
                		drawable = getResources().getDrawable(faceId);
                	}
                }
                if (drawable != null && drawable !=null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(drawable,
                            ImageSpan.ALIGN_BASELINE);
                    // The span covers exactly the matched characters; codes with no map entry stay
                    // as plain text.
                    ss.setSpan(span, starts, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }  
        } 
        
        return ss;
	}
}
