/*
 * Image picker for venue photos, built on BaseTakePicView. It allows up to six images and supplies
 * its own item layout, drawable, ids and hint text. The back key is used to close the camera cover
 * when that cover is showing.
 */
package com.eldarix.happypingpang.oldandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.widget.base.BaseTakePicView;

public class TakePicVenueView extends BaseTakePicView{

	public TakePicVenueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TakePicVenueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TakePicVenueView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Sets these limits in every constructor, so all three inflation paths behave the same.
		setMaxImage(6);
		setPicSize(240,400);
	}

	@Override
	protected int getDefaultDrawableId() {
		return R.drawable.venue_add_item;
	}

	@Override
	protected int getDefaultItemDelId() {
		return R.id.venue_apply_image_item_del;
	}

	@Override
	protected int getDefaultItemContentId() {
		return R.id.venue_apply_image_item_content;
	}

	@Override
	protected int getDefaultLayoutId() {
		return R.layout.venue_apply_image_item;
	}

	@Override
	protected String getDefaultText(int maxImage) {
		// The hint is built from the limit passed in, so with the limit of 6 set in init it reads
		// with "6" in the middle.
		return "可上传最多" + maxImage + "张球馆图片";
	}
	@Override
	public boolean onBackPressed() {
		// With no camera helper, or with the cover hidden, this returns false so the caller
		// handles back as usual. When the cover is visible it hides the cover and returns true to
		// consume the press.
		if (mCameraHelper == null)
			return false;
		if (mCameraHelper.getCameraCoverVisibility() == View.VISIBLE) {
			mCameraHelper.hideCameCover();
			return true;
		}
		return false;
	}
	
	

}
