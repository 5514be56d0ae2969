/*
 * Shows a list of account names, received through the launching intent, as a single-choice radio
 * group and returns the chosen entry to the caller. onCreate reads the serialized list and an
 * optional name, and builds one radio button per entry with the list index as its view id. It then
 * decides whether to show an extra row for the passed name. onClick maps the checked id back into
 * the same list, so button ids and list order must stay in step; tapping the extra row instead
 * returns RESULT_OK with no data.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;

import java.util.List;

public class PWSystemHintActivity extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	public static final String EXTRA_USERBEAN = "EXTRA_USERBEAN";
	public static final String EXTRA_USERNAME = "EXTRA_USERNAME";
	public static final String EXTRA_RESULT = "EXTRA_RESULT";
	private ImageTitleBarView titleBar;
	private RadioGroup username_layout;
	private Button finish_step;
	private RetrievePasswordActivity.UserBean current = null;
	private List<RetrievePasswordActivity.UserBean> userBeans;
	private String name;
	private TextView username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is required: without it the activity finishes before inflating any layout, so
		// the caller receives the default canceled result.
		this.userBeans = (List<RetrievePasswordActivity.UserBean>) getIntent().getSerializableExtra(
				EXTRA_USERBEAN);
		this.name = getIntent().getStringExtra(EXTRA_USERNAME);
		if (this.userBeans == null) {
			finish();
			return;
		}
		setContentView(R.layout.pw_systemhint);
		this.titleBar = ((ImageTitleBarView) findViewById(R.id.titlebar));
		this.titleBar.setTitle("\u7cfb\u7edf\u63d0\u793a");
		this.titleBar.setLeft(R.drawable.guanbi_, new View.OnClickListener() {
			public void onClick(View v) {
				PWSystemHintActivity.this.finish();
			}

		});
		this.username_layout = (RadioGroup) findViewById(R.id.username_layout);
		this.username = (TextView)findViewById(R.id.username);
		this.finish_step = ((Button) findViewById(R.id.finish_step));
		this.finish_step.setOnClickListener(this);
		this.username_layout.removeAllViews();
		boolean exist = false;
		// Each button's id is its index i, so getCheckedRadioButtonId in onClick doubles as a list
		// index; checking the third button gives id 2 and userBeans.get(2).
		for (int i = 0; i < this.userBeans.size(); i++) {
			RetrievePasswordActivity.UserBean userBean = this.userBeans.get(i);
			RadioButton rb = (RadioButton) View.inflate(this,
					R.layout.radio_btn, null);
			rb.setId(i);
			rb.setText(userBean.name);
			// exist becomes true if any entry's name equals the passed name; TextUtils.equals also
			// counts two nulls as equal.
			exist |= TextUtils.equals(userBean.name, name);
			LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(PWSystemHintActivity.this, 40));
			rlp.gravity = Gravity.CENTER_VERTICAL;
			rb.setLayoutParams(rlp);
			this.username_layout.addView(rb, rlp);
		}
		
		// The find row is shown and made clickable only when a non-empty name was passed and it
		// matches no listed account.
		if(exist || TextUtils.isEmpty(name)){
			findViewById(R.id.find_layout).setVisibility(View.GONE);
		}else {
			this.username.setText(name);
			findViewById(R.id.find_layout).setOnClickListener(this);
		}
		this.username_layout.setOnCheckedChangeListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_step:
			int id = PWSystemHintActivity.this.username_layout
					.getCheckedRadioButtonId();
			// -1 means nothing is checked, so tapping finish does nothing until an entry is
			// picked.
			if (id != -1) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_RESULT, userBeans.get(id));
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.find_layout:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any check change enables the finish button, and nothing in this class disables it again.
		this.finish_step.setEnabled(true);
	}

}
