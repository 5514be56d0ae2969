/*
 * Shows four guide images in a ViewFlow and records a first-open flag through SportsApp. The
 * "gameslist" intent extra sets gameList. When it is non-empty, the last page and the activity
 * show login, register and browse buttons, all routed through mOnClickListener, and back is
 * ignored. Otherwise those buttons are hidden and back works normally. NaviAdapter reads the
 * enclosing activity's gameList field, so the field is set before the adapter is attached. Any
 * click handled by mOnClickListener finishes this screen after its launch.
 */
package com.eldarix.happypingpang.oldandroid.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.MobileRegisterActivity;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.widget.viewflow.ViewFlow;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第一次进入应用程序时, 显示的导航界面
 * 
 * 里面含有4张图片
 * 
 *
 */
	public class WelcomeActivity extends Activity {

	
	private boolean gameList;
	private ViewFlow mViewFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom);
		// Array order is page order; the last image, navi4, is the page that gets the buttons.
		Integer[] ids = new Integer[] { R.drawable.navi1, R.drawable.navi2,
				R.drawable.navi3, R.drawable.navi4 };
		String str = getIntent().getStringExtra("gameslist");
		// TextUtils.isEmpty treats a missing extra (null) and an empty string the same, both
		// giving gameList false.
		gameList = !TextUtils.isEmpty(str);
		List<Integer> srcList = Arrays.asList(ids);
		NaviAdapter mAdapter = new NaviAdapter(this, srcList);
		mViewFlow = (ViewFlow) findViewById(R.id.flow_navi);
		mViewFlow.setAdapter(mAdapter);
		mViewFlow.setmSideBuffer(2);
		mViewFlow.setSelection(0);
		
		Map<String, String> data = new HashMap<String, String>();
		// Stores the flag as the string "1".
		data.put("first_open_v5.2", String.valueOf(1));
		SportsApp.mAppInstance.save(data);
		
		if(gameList){
			// Listeners are attached to the activity-level views only in gameList mode; in the
			// other mode those views are hidden instead.
			findViewById(R.id.login).setOnClickListener(mOnClickListener);
			findViewById(R.id.signin).setOnClickListener(mOnClickListener);
			findViewById(R.id.see).setOnClickListener(mOnClickListener);	
		}else{
			findViewById(R.id.button).setVisibility(View.GONE);
			findViewById(R.id.see).setVisibility(View.GONE);
		}
		
	
	}
	@Override
	public void onBackPressed() {
		// In gameList mode back is swallowed, so the user has to leave through one of the buttons.
		if(!gameList){
			super.onBackPressed();
		}
	}
	
	private android.view.View.OnClickListener mOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			// Register and login both pass "if_logout" as true to the screen they open.
			switch (v.getId()) {
			case R.id.signin:
				intent=new Intent(WelcomeActivity.this,MobileRegisterActivity.class);
				intent.putExtra("if_logout", true);
				startActivity(intent);
				MobclickAgent.onEvent(WelcomeActivity.this, "Button_WELCOME_REGISTER");
				break;
			case R.id.login:
				intent=new Intent(WelcomeActivity.this,LoginActivity.class);
				intent.putExtra("if_logout", true);
				startActivity(intent);
				MobclickAgent.onEvent(WelcomeActivity.this, "Button_WELCOME_LOGIN");
				break;
				
			case R.id.see:
				if(gameList){
					// Opens the main screen through the app's own URL scheme rather than an
					// explicit class.
					Intent intent2 = CommonIntent.url("eldarix://hpp/");
					// CLEAR_TOP together with NEW_TASK starts the main screen with any instance above
					// it in its task cleared.
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent2);
					MobclickAgent.onEvent(WelcomeActivity.this, "Button_WELCOME_SEE");
				}
				break;

			default:
				break;
			}
			// Runs after every case, including default, so this screen closes behind whatever was
			// started.
			WelcomeActivity.this.finish();
		}
	};


	/**
	 * 导航界面适配器
	 * 
	 *
	 */
	class NaviAdapter extends BaseAdapter {
		/** 上下文引用 **/
		private Context mContext;
		/** 布局解析器 **/
		private LayoutInflater mInflater;
		/** 是否为导航模式 **/
		private boolean ifNavi = true;

		/** 图片资源 **/
		private List<Integer> srcList;

		public NaviAdapter(Context context, List<Integer> src) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			srcList = src;
		}

		@Override
		public int getCount() {
			return srcList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the drawable id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 是否设置成导航模式
		 */
		public void setNavi(boolean nav) {
			this.ifNavi = nav;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates only when there is no recycled view; the Holder is cached in the view's tag
			// so later binds skip the findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.navi_item, null);
				holder = new Holder();
				holder.btn = (Button) convertView.findViewById(R.id.btn_start);
				holder.login = convertView.findViewById(R.id.signin);
				holder.sign = convertView.findViewById(R.id.login);
				holder.see = convertView.findViewById(R.id.see);
				holder.relative_item=(RelativeLayout) convertView.findViewById(R.id.relative_container);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The background is set on every bind because a recycled view may have shown another
			// page.
			holder.relative_item.setBackgroundResource(srcList.get(position));
			// With four images only position 3 gets the buttons, and only in gameList mode; the
			// else branch hides them so a recycled view from that page does not keep them visible.
			if (position == getCount() - 1 && gameList) {
				convertView.setId(-1);
				holder.login.setVisibility(View.VISIBLE);
				holder.see.setVisibility(View.VISIBLE);
				holder.sign.setVisibility(View.VISIBLE);
				holder.login.setOnClickListener(mOnClickListener);
				holder.see.setOnClickListener(mOnClickListener);
				holder.sign.setOnClickListener(mOnClickListener);
			} else {
				holder.login.setVisibility(View.GONE);
				holder.see.setVisibility(View.GONE);
				holder.sign.setVisibility(View.GONE);
			}
			return convertView;

		}

		/** ViewHolder **/
		private class Holder {
			Button btn;
			View login, sign,see;
			RelativeLayout relative_item;
		}

	}
}
