/*
 * Shows the user accounts handed over by the caller as a single-choice radio list and returns the
 * chosen one to the caller. onCreate reads the account list and a name from the launching intent,
 * then inflates one radio button per account and uses its list index as the button id, so onClick
 * can map the checked id straight back into userBeans. If the name is non-empty and matches no
 * listed account, an extra row showing that name is offered, and tapping it returns RESULT_OK with
 * no data. onCheckedChanged enables the finish button once any account is checked.
 */
package com.eldarix.happypingpang.android.activities.user;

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

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;

import java.util.List;

//重置密码-系统提示页面
public class PWSystemHintActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	
	public static final String EXTRA_USERBEAN = "EXTRA_USERBEAN";
	public static final String EXTRA_USERNAME = "EXTRA_USERNAME";
	public static final String EXTRA_RESULT = "EXTRA_RESULT";	//返回选中的用户
	
	private ImageTitleBarView titleBar;	//标题
	private RadioGroup username_layout;	//用户列表
	private Button finish_step;			//完成按钮
	private TextView username;		
	
	private RetrievePasswordActivity.UserBean current = null;
	private List<RetrievePasswordActivity.UserBean> userBeans;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unchecked cast: the extra must be a serialized List of UserBean; when it is absent the
		// activity closes below, before any layout is set.
		userBeans = (List<RetrievePasswordActivity.UserBean>) getIntent().getSerializableExtra(EXTRA_USERBEAN);
		name = getIntent().getStringExtra(EXTRA_USERNAME);
		if(userBeans == null){
			finish();
			return;
		}
		setContentView(R.layout.pw_systemhint);
		titleBar = (ImageTitleBarView) findViewById(R.id.titlebar);	
		titleBar.setTitle("系统提示");
		titleBar.setLeft(R.drawable.guanbi_,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		username_layout = (RadioGroup) findViewById(R.id.username_layout);
		username = (TextView) findViewById(R.id.username);
		finish_step = (Button) findViewById(R.id.finish_step);
		finish_step.setOnClickListener(this);
		
		// Removes any children the layout already holds, so that the group contains only the
		// buttons added below and each child's position matches its id.
		username_layout.removeAllViews();
		// Becomes true if any account name equals the given name; TextUtils.equals also counts two
		// nulls as equal.
		boolean userisTrue = false;
		for (int i = 0; i < userBeans.size(); i++) {
			RetrievePasswordActivity.UserBean user = userBeans.get(i);
			RadioButton userbtn = (RadioButton) View.inflate(this,R.layout.radio_btn,null);
			// The id is the list index, so for accounts [A, B, C] the button for B gets id 1 and
			// onClick returns userBeans.get(1).
			userbtn.setId(i);
			userbtn.setText(user.name);
			
			//名字是否在列表中
			userisTrue |= TextUtils.equals(user.name, name);
			
			// Each row is full width and 40dp tall, converted to pixels for the current screen
			// density.
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(PWSystemHintActivity.this, 40));
			lparams.gravity = Gravity.CENTER_VERTICAL;
			userbtn.setLayoutParams(lparams);
			username_layout.addView(userbtn,lparams);
		}
		
		// Example: name "li" with accounts ["wang", "zhao"] shows the row with "li"; an empty
		// name, or one found in the list, hides the row.
		if(userisTrue == false && !TextUtils.isEmpty(name)){
			username.setText(name);
			findViewById(R.id.find_layout).setOnClickListener(this);
		}else{
			findViewById(R.id.find_layout).setVisibility(View.GONE);
		}
		username_layout.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_step:
			// Returns -1 while nothing is checked, so pressing finish before choosing does
			// nothing; otherwise the value is a list index.
			int position = this.username_layout.getCheckedRadioButtonId();
			if(position != -1){
				Intent intent = new Intent();
				intent.putExtra(EXTRA_RESULT, userBeans.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.find_layout:
			// No data intent is attached, so the caller gets RESULT_OK with null data, which tells
			// this path apart from a chosen account.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Called on every change of selection; the button is only ever enabled here, never
		// disabled.
		finish_step.setEnabled(true);
	}
}
