/*
 * Lets the user post a comment about one coach, whose id arrives as the EXTRA_COACH string extra;
 * without it the activity closes at once. A text watcher reruns check after every edit to show how
 * many characters are still missing from the minimum of ten. The submit button sends the text
 * through Load as a POST only when that minimum is met. A response code of "00001" counts as
 * success: a toast is shown, RESULT_OK is set and the activity finishes. Any other code shows the
 * server's msg instead.
 */
package com.eldarix.happypingpang.oldandroid.coach;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

import org.json.JSONObject;

public class CoachAddCommentActivity extends Activity implements TextWatcher {

	public static final String EXTRA_COACH = "EXTRA_COACH";

	private EditText comment;
	private TextView left;
	private String coach;
	private Load mLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		coach = getIntent().getStringExtra(EXTRA_COACH);
		// With no coach id there is nothing to post to, so the activity finishes before inflating
		// any view, and the return stops the rest of onCreate.
		if (null == coach) {
			finish();
			return;
		}

		setContentView(R.layout.coach_add_comment);

		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBarView.setSubmit("发表", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addComment();
			}
		});
		mTitleBarView.setTitle("评价");
		comment = (EditText) findViewById(R.id.comment);
		comment.addTextChangedListener(this);
		left = (TextView) findViewById(R.id.left);

		// One Load is set up here for POST requests and reused by every submit tap.
		mLoad = new Load(this);
		mLoad.ifNoCheck(true);
		mLoad.setProgressDialogVisiility(true);
		mLoad.setHttpMethod("POST");

		// Runs once before any typing so the hint is shown at once; an empty box shows 10 missing
		// characters.
		check();
	}

	private void addComment() {
		// With fewer than 10 characters the submit tap does nothing; the hint from check is the
		// only feedback.
		if (comment.length() >= 10)
			mLoad.load(new CoachAddCommentRequest(), new ICallback() {

				@Override
				public void callback(boolean success, String response) {
					// A response that is not JSON, or lacks code or msg, throws and ends in the
					// catch with the generic failure toast.
					try {
						JSONObject json = new JSONObject(response);
						if ("00001".equals(json.getString("code"))) {
							Toast.makeText(CoachAddCommentActivity.this,
									"发表成功", Toast.LENGTH_LONG).show();
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(CoachAddCommentActivity.this,
									json.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (Exception e) {
						Toast.makeText(CoachAddCommentActivity.this,
								"操作失败", Toast.LENGTH_LONG).show();
					}
				}
			});
	}

	class CoachAddCommentRequest extends JSONRequest {

		CoachAddCommentRequest() {
			// The coach id is appended to the path, e.g. id "42" targets /v1/coaches/comment/42.
			setmRequestPath("/v1/coaches/comment/" + coach);
		}

		@Override
		public JSONObject requestData() {
			JSONObject json = new JSONObject();
			try {
				// The text and user id are read when the body is built, so the text is whatever
				// the box holds at send time.
				json.put("content", comment.getText().toString());
				json.put("user_id", SportsApp.mAppInstance.getUserId());
			} catch (Exception e) {

			}
			return json;
		}
	}

	private void check() {
		// Example: 3 characters give remain 7 and the text "加油，还差7个字"; 10 or more give remain 0 or
		// less and an empty label.
		int remain = 10 - comment.length();
		String msg;
		if (remain > 0)
			msg = String.format("加油，还差%d个字", remain);
		else
			msg = "";
		left.setText(msg);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Recomputes the hint after every edit, including deletions that drop the text below the
		// minimum again.
		check();
	}
}
