/*
 * Lets the user pick one of several existing accounts that a mobile registration ran into, then go
 * to login with it. The account list arrives as JSON under the intent extra "list". Each item
 * becomes a radio button whose tag is the item itself. The group's change listener keeps the tag
 * of the checked button in checkedItem, and the submit button reads it to start LoginActivity with
 * that username as "nickName".
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.dto.DTORegisterItem;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

import java.util.List;

/**
 * 
 * Title: 手机注册失败时关联账号<br>
 */
public class MobileRegisterFailedActivity extends Activity {
	private RadioGroup group;

	private List<DTORegisterItem> data;
	private DTORegisterItem checkedItem;

	private Button submitBtn;

	private TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_register_failed);
		// May be null when the extra is missing. buildRegisterList then adds no buttons, and
		// submit only shows the toast.
		data = getDataFromIntent(getIntent());
		initViews();
		initListeners();
		buildRegisterList(data);
	}

	/**
	 * 获取初始化数据
	 */
	private List<DTORegisterItem> getDataFromIntent(Intent data) {
		if (data != null) {
			return new Gson().fromJson(data.getStringExtra("list"),
					new TypeToken<List<DTORegisterItem>>() {
					}.getType());
		}
		return null;
	}

	private void initViews() {
		titleBarView = (TitleBarView) findViewById(R.id.mobile_register_failed_titleBar);
		titleBarView.setTitle("系统提示");
		group = (RadioGroup) findViewById(R.id.mobile_register_failed_item_group);
		submitBtn = (Button) findViewById(R.id.mobile_register_failed_login_btn);
	}

	private void initListeners() {
		titleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays null until a button is checked, since no button starts checked.
				if (checkedItem != null) {
					Intent intent = new Intent(
							MobileRegisterFailedActivity.this,
							LoginActivity.class);
					intent.putExtra("nickName", checkedItem.getUsername());
					startActivity(intent);
				} else {
					Toast.makeText(MobileRegisterFailedActivity.this, "请选择一个账号！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The checked id is always one produced by generateViewId below, so the
						// lookup finds the button and its DTORegisterItem tag.
						checkedItem = (DTORegisterItem) group.findViewById(checkedId)
								.getTag();
					}
				});
	}

	/**
	 * 初始化关联账号
	 */
	private void buildRegisterList(List<DTORegisterItem> items) {
		LayoutInflater inflater = LayoutInflater.from(this);
		if (items != null && !items.isEmpty()) {
			for (int index = 0; index < items.size(); index++) {
				// Inflated with the group as parent only to get RadioGroup layout params;
				// attachToRoot is false because addView attaches it below.
				RadioButton item = (RadioButton) inflater.inflate(
						R.layout.mobile_register_failed_item, group, false);
				item.setText(items.get(index).getUsername());
				// RadioGroup keeps only one button checked by comparing ids, so each inflated
				// button needs its own id. With equal ids, selection would not be exclusive.
				item.setId(Utils.generateViewId());
				item.setTag(items.get(index));
				// Index -1 appends, so buttons appear in list order.
				group.addView(item, -1,
						item.getLayoutParams());
			}
		}
	}
}
