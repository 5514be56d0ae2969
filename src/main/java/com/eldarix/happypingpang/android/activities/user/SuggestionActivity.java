/*
 * Collects free-text feedback, prefixes it with a header line built from the app and OS versions,
 * and submits it as a RequestSuggestion through a Load that is created on first submit. A text
 * watcher keeps a live character counter and trims input above a resource-defined limit. The
 * callback closes the screen with a toast on success and shows a failure dialog otherwise; empty
 * input never reaches the network.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestSuggestion;
import com.eldarix.happypingpang.android.utils.Utils;

public class SuggestionActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "SuggestionActivity";

	private TextView mTextView_Title;
	private TextView mTextView_Cancel;
	private TextView mTextView_Submit;
	private EditText mEditText_Suggestion;
	private TextView mTextView_SuggestionLength;
	private TextView mTextView_SuggestionTitle;

	private Activity mActivity;
	private Load mLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_back);

		mActivity = this;

		init();
	}

	/**
	 * Initialization.
	 */
	private void init() {
		findViews();
		setListeners();
		// The header is formatted once at startup and later prepended to every submission, so the
		// server receives the version details with each suggestion.
		String title = getString(R.string.suggestion_title,
				Utils.getAppVersionName(mActivity), Utils.getOSVersion(mActivity));
		mTextView_SuggestionTitle.setText(title);
	}

	/**
	 * Find views from layout.
	 */
	private void findViews() {
		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText(R.string.suggestion_back);
		mTextView_Cancel = (TextView) findViewById(R.id.tv_titlebar_cancel);
		mTextView_Submit = (TextView) findViewById(R.id.tv_titlebar_submit);
		mEditText_Suggestion = (EditText) findViewById(R.id.edit_suggestion);
		mTextView_SuggestionLength = (TextView) findViewById(R.id.tv_suggestion_length);
		mTextView_SuggestionTitle = (TextView) findViewById(R.id.tv_suggestion_title);
	}

	/**
	 * Set Listeners.
	 */
	private void setListeners() {
		mTextView_Cancel.setOnClickListener(this);
		mTextView_Submit.setOnClickListener(this);
		mEditText_Suggestion.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				mTextView_SuggestionLength.setText(String.valueOf(length));

				int maxLength = getResources().getInteger(
						R.integer.max_length_of_suggestion);
				// Deleting from s inside afterTextChanged makes the watcher run again, so the text
				// is trimmed one character at a time until it fits. For example, a paste that ends
				// 3 over the limit is cut three times, with a toast each time, and the counter
				// ends at the limit.
				if (length > maxLength) {
					Toast.makeText(mActivity, R.string.message_suggestion_limit,
							Toast.LENGTH_SHORT).show();

					s.delete(length - 1, length);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v == mTextView_Cancel) {
			onBackPressed();
		} else if (v == mTextView_Submit) {
			// Submit suggestion.
			onSubmit();
		}
	}

	private void onSubmit() {
		// Trimmed first, so input made only of whitespace counts as empty and gets the alert
		// instead of being submitted.
		String text = mEditText_Suggestion.getText().toString().trim();
		if (text == null || text.length() <= 0) {
			showAlert();
		} else {
			text = new StringBuilder(mTextView_SuggestionTitle.getText().toString())
					.append("\n").append(text).toString();

			// The Load is built once and reused on later submits. Its own toast is turned off
			// because mCallback reports the outcome itself.
			if (mLoad == null) {
				mLoad = new Load(mActivity);

				Resources res = mActivity.getResources();
				mLoad.setProgressTitle(res.getString(R.string.please_wait));
				mLoad.setProgressMessage(res
						.getString(R.string.message_suggestion_submiting));
				mLoad.setProgressDialogVisiility(true);
				mLoad.ifShowToast(false);
			}

			RequestSuggestion request = new RequestSuggestion();
			request.mSuggestion = text;
			// Anonymous users submit without a user id; only a logged-in account attaches one.
			if (SportsApp.mAppInstance.mAccount.isLogined()) {
				request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
			}
			mLoad.load(request, mCallback);
		}
	}

	private ICallback mCallback = new ICallback() {

		@Override
		public void callback(boolean ifSuccess, String result) {
			// On success the screen closes. On failure it stays open with the text kept so the
			// user can retry.
			if (ifSuccess) {
				Toast.makeText(mActivity,
						R.string.message_suggestion_success, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				SubmitDialogHelper.getDialog(mActivity,
						R.string.alert, R.string.message_submit_fail, null).show();
			}

		}
	};

	private void showAlert() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
		dialogBuilder.setTitle(R.string.alert);
		dialogBuilder.setMessage(R.string.message_suggestion_empty);
		dialogBuilder.setPositiveButton(R.string.sure, null);
		dialogBuilder.create().show();
	}
}
