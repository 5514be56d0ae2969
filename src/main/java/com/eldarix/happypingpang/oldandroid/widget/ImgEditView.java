/*
 * Edit field that shows emoticon codes as images. A code is a backslash followed by two characters
 * in the plain text. showImg rebuilds the text with an ImageSpan over each code found in the face
 * tables, and addImg inserts a code at the cursor, then re-renders.
 */
package com.eldarix.happypingpang.oldandroid.widget;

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

/**
 * 输入框，可以播放表情
 * 根据\\..-->\\显示表情
 */
public class ImgEditView extends EditText{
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
	 * 向编辑框中添加笑脸字符
	 * 在光标处插入表情，添加表情后，光标位于表情之后
	 */
	public void addImg(String img){
		String nl = getText().toString();
		// The insert point is the selection start; e.g. text "hello" with the cursor at 2 and a
		// 3-character code gives "he" + code + "llo".
		int p = super.getSelectionStart();
		setText(nl.substring(0,p) + img + nl.substring(p, nl.length()));
		showImg();
		// setText moves the cursor, so it is put back after the code: 2 + 3 = 5 in the example.
		super.setSelection(p + img.length());
	}
	
	/**
	 * 显示编辑框中的笑脸图片
	 */
	public void showImg(){
		// Works from the plain string, so codes are scanned again and spans rebuilt on each call.
		setText(txtToImg(getText().toString()));
	}
	
	/**
	 * 将普通文本中的特殊字符转换为图片
	 *  
	 */
	private SpannableString txtToImg(String text){
		final SpannableString spannableString = new SpannableString(text);
		// Matches a backslash followed by any two characters.
		Pattern sinaPatten = Pattern.compile("\\\\..");               //定义正则表达式
		Matcher sinaMatcher = sinaPatten.matcher(text);   //匹配
		while (sinaMatcher.find()) {  
			int start = sinaMatcher.start();
			int end = sinaMatcher.end();
			Drawable drawable = null;
			final String num = sinaMatcher.group();     //得到匹配的字符
			// The animated table is tried first, then the static one; a code found in neither
			// stays plain text.
			Integer p = FaceData.gifFaceInfo.get(num);
		    if(p != null){
		    	GifOpenHelper g = new GifOpenHelper();
		    	g.read(getContext().getResources().openRawResource(p));
		        drawable = new BitmapDrawable(this.getResources(), g.getImage());
		    }else{
		    	p = FaceData.staticFaceInfo.get(num);
			    if(p!=null){
			    	drawable = getResources().getDrawable(p);
			    }
		    }
		    if(drawable != null){
			    if(drawable != null){
		            // ImageSpan draws within these bounds, set here to the image's own size.
		            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
		                    drawable.getIntrinsicHeight());
		            ImageSpan imgSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
		            spannableString.setSpan(imgSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        } 
		    }
		  }
		  return spannableString;
	}
}
