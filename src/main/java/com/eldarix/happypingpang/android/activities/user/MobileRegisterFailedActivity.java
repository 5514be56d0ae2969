/*
 * Lists accounts already tied to a mobile number and lets the user pick one to log in with.
 * onCreate parses the JSON "list" extra into DTORegisterItem objects, sets up the listeners, then
 * adds one radio button per item with the item itself as its tag. Checking a button stores its
 * item in checkedItem. The login button sends that item's username to LoginActivity as "nickName",
 * or shows a toast while nothing is checked.
 */
package com.eldarix.happypingpang.android.activities.user;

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
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.dto.DTORegisterItem;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.TitleBarView;

import java.util.List;

/**
 * 类说明：手机号码注册失败选择关联注册界面
 */
public class MobileRegisterFailedActivity extends Activity {

	private TitleBarView titleBarView;
	private RadioGroup group;
	private Button submitBtn;
	private List<DTORegisterItem> data;//帐号列表
	private DTORegisterItem checkedItem;//选中的帐号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_register_failed);
		
		data=getDataFromIntent(getIntent());
		initViews();
		initListeners();
		buildRegisterList(data);
	}

	/**
	 * 从Intent中获取帐号列表
	 * @param intent Intent
	 * @return	List<DTORegisterItem>
	 */
	private List<DTORegisterItem> getDataFromIntent(Intent intent){
		// A missing "list" extra gives a null string, which Gson parses to null; buildRegisterList
		// then adds no buttons.
		if(intent!=null){
			String json=intent.getStringExtra("list");
			return new Gson().fromJson(json, new TypeToken<List<DTORegisterItem>>(){}.getType());
		}
		return null;
	}
	
	/**
	 * 实例化视图
	 */
	private void initViews(){
		titleBarView=(TitleBarView) findViewById(R.id.mobile_register_failed_titleBar);
		titleBarView.setTitle("系统提示");
		group=(RadioGroup) findViewById(R.id.mobile_register_failed_item_group);
		submitBtn=(Button) findViewById(R.id.mobile_register_failed_login_btn);
	}
	
	/**
	 * 实例化监听器
	 */
	private void initListeners(){
		titleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkedItem!=null){
					// This screen is not finished and stays open under the login screen.
					Intent intent=new Intent(MobileRegisterFailedActivity.this, LoginActivity.class);
					intent.putExtra("nickName", checkedItem.getUsername());
					startActivity(intent);
				}else{
					Toast.makeText(MobileRegisterFailedActivity.this, "请选择一个账号！", Toast.LENGTH_LONG).show();
				}
			}
		});
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads back the item stored as the button's tag in buildRegisterList.
				checkedItem=(DTORegisterItem) group.findViewById(checkedId).getTag();
			}
		});
	}
	
	/**
	 * 填充帐号列表
	 * @param list
	 */
	private void buildRegisterList(List<DTORegisterItem> list){
		LayoutInflater inflater=LayoutInflater.from(this);
		if(list!=null&&!list.isEmpty()){
			for(int i=0;i<list.size();i++){
				// Inflated with attachToRoot false so that addView can append it at the end (-1)
				// with the layout params taken from the item layout.
				RadioButton btn=(RadioButton) inflater.inflate(R.layout.mobile_register_failed_item, group, false);
				btn.setText(list.get(i).getUsername());
				// Each button needs its own id so the RadioGroup can track which one is checked
				// and report it to onCheckedChanged.
				btn.setId(Utils.generateViewId());
				btn.setTag(list.get(i));
				group.addView(btn,-1,btn.getLayoutParams());
			}
		}
	}
}
