package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtils {

	/**
	 * Told when the soft keyboard shows or hides.
	 */
	public interface OnSoftKeyBoardHideListener {
		void onSoftKeyBoardVisible(boolean visible);
	}

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Watches the activity's layout: when the visible part of the window shrinks by more than a
	 * quarter of the screen the keyboard counts as shown. The listener hears only changes.
	 */
	public static void observeSoftKeyBoard(Activity activity, final OnSoftKeyBoardHideListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private Boolean lastVisible;

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int screenHeight = decorView.getRootView().getHeight();
				boolean visible = screenHeight - rect.bottom > screenHeight / 4;
				if (lastVisible == null || lastVisible != visible) {
					lastVisible = visible;
					listener.onSoftKeyBoardVisible(visible);
				}
			}
		});
	}
}
