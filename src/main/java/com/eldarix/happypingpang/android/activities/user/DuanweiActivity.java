/*
 * Shows a level-card application form prefilled from the logged-in user's profile and posts it to
 * the server. onCreate copies name, gender, credit, birthday, phone and residence from SportsApp's
 * account user into the fields. Birthday, native place and residence are chosen in
 * LocationActivity and come back through onActivityResult. The title-right click checks the fields
 * in a fixed order, stops at the first empty one with a toast, and then sends an ApplyRequest
 * through the shared Load helper.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.UnKnownValue;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.business.Zone;

import org.json.JSONObject;

public class DuanweiActivity extends Activity implements View.OnClickListener {

	/**
	 * The enabled state of this view holds the gender choice: enabled means male, which is sent as
	 * 1.
	 */
	private View gender;
	/**
	 * Last native-place Zone returned by the picker; it is sent back as the starting value when
	 * the picker is reopened.
	 */
	private Zone jZone;
	/**
	 * Last residence Zone returned by the picker, passed back to the picker the same way as jZone.
	 */
	private Zone lZone;
	private EditText jiguan;
	private EditText birth;
	private EditText location;
	private EditText score;
	private EditText id_no;
	private EditText phone;
	private EditText name;
	private Load mLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.apply_duanwei);
		findViewById(R.id.title_left).setOnClickListener(this);
		gender = findViewById(R.id.gendar);
		name = ((EditText) findViewById(R.id.name));
		jiguan = ((EditText) findViewById(R.id.jiguan));
		birth = ((EditText) findViewById(R.id.birth));
		phone = ((EditText) findViewById(R.id.phone));
		findViewById(R.id.gendar_p).setOnClickListener(this);
		id_no = ((EditText) findViewById(R.id.id_no));
		location = ((EditText) findViewById(R.id.location));
		score = ((EditText) findViewById(R.id.score));
		// Birthday and native place cannot be typed; a click opens LocationActivity instead, and
		// the choice arrives in onActivityResult.
		birth.setFocusable(false);
		birth.setOnClickListener(this);
		mLoad = new Load(this);
		mLoad.setProgressDialogVisiility(true);
		findViewById(R.id.title_right).setOnClickListener(this);
		jiguan.setFocusable(false);
		// The profile is read once here, so later profile changes do not show until the activity
		// is recreated.
		User user = SportsApp.mAppInstance.mAccount.mUser;

		name.setText(user.profile.fullname);
		gender.setEnabled(user.profile.isMale());
		score.setText(String.valueOf(user.credit.amount));
		// A null birthday stays null, and UnKnownValue.getValue turns it into the text shown for
		// an unknown value.
		String bir = null;
		if (null != user.profile.birthday) {
			bir = DateFormat.format("yyyy-MM-dd", user.profile.birthday)
					.toString();
		}
		birth.setText(UnKnownValue.getValue(bir));
		phone.setText(user.profile.mobile);
		jiguan.setOnClickListener(this);
		// City and zone texts that are not unknown are joined with the R.string.space separator,
		// for example city "A" and zone "B" become "A" + space + "B".
		String llzonestr = null;
		if (!UnKnownValue.ifUnknown(user.profile.cityText)) {
			llzonestr = user.profile.cityText;
		}
		if (!UnKnownValue.ifUnknown(user.profile.zoneText)) {
			if (null == llzonestr) {
				llzonestr = getString(R.string.space) + user.profile.zoneText;
			} else {
				llzonestr += getString(R.string.space) + user.profile.zoneText;
			}
		}
		llzonestr = UnKnownValue.getValue(llzonestr);
		location.setText(llzonestr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 is handled; any other result, such as a cancelled picker, leaves
		// the fields unchanged.
		if (resultCode != 100)
			return;
		// Request codes match those passed to startActivityForResult in onClick: 4 is the birthday
		// string, 11 the native-place Zone and 12 the residence Zone.
		switch (requestCode) {
		case 4:
			String bir = data.getStringExtra("field_value");
			birth.setText(bir);
			break;
		case 11:
			jZone = (Zone) data.getSerializableExtra("field_value");
			jiguan.setText(getLocation(this.jZone));
			break;
		case 12:
			lZone = (Zone) data.getSerializableExtra("field_value");
			location.setText(getLocation(this.lZone));
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the display text from the province, city and area districts that are not unknown,
	 * joined with the space string, and falls back to UnKnownValue.getValue when none is known.
	 */
	private String getLocation(Zone z) {
		String t = null;
		if (!UnKnownValue.ifUnknown(z.province.district)) {
			t = z.province.district;
		}
		if (!UnKnownValue.ifUnknown(z.city.district)) {
			if (null == t) {
				t = getString(R.string.space) + z.city.district;
			} else {
				t += getString(R.string.space) + z.city.district;
			}
		}
		if (!UnKnownValue.ifUnknown(z.area.district)) {
			if (null == t) {
				t = getString(R.string.space) + z.area.district;
			} else {
				t += getString(R.string.space) + z.area.district;
			}
		}
		t = UnKnownValue.getValue(t);
		return t;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			ApplyRequest request = new ApplyRequest();
			request.user_id = SportsApp.mAppInstance.getUserId();
			// The gender view is used as a toggle, so its enabled state becomes 1 for male and 0
			// for female.
			request.gender = gender.isEnabled() ? 1 : 0;
			request.address = location.getText().toString();
			// Each check uses break to leave the switch, so at most one toast appears and no
			// request is sent while a field is empty.
			if(TextUtils.isEmpty(request.address)){
				Toast.makeText(this, "请输入住址", Toast.LENGTH_LONG).show();
				break;
			}
			request.birthday = birth.getText().toString();
			if(TextUtils.isEmpty(request.birthday)){
				Toast.makeText(this, "请输入出生日期", Toast.LENGTH_LONG).show();
				break;
			}
			// Non-numeric credit text makes parseInt throw; the catch swallows it, leaves credit
			// at 0 and validation goes on.
			try {
				String credit = score.getText().toString();
				if(TextUtils.isEmpty(credit)){
					Toast.makeText(this, "请输入积分", Toast.LENGTH_LONG).show();
					break;
				}
				request.credit = Integer.parseInt(credit);
			}catch (Exception e) {
			}
			request.id_card = id_no.getText().toString();
			if(TextUtils.isEmpty(request.id_card)){
				Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
				break;
			}
			request.mobile = phone.getText().toString();
			if(TextUtils.isEmpty(request.mobile)){
				Toast.makeText(this, "请输入联系电话", Toast.LENGTH_LONG).show();
				break;
			}
			request.native_place = jiguan.getText().toString();
			if(TextUtils.isEmpty(request.native_place)){
				Toast.makeText(this, "请输入籍贯", Toast.LENGTH_LONG).show();
				break;
			}
			// The callback shows the server's message only when the response JSON has "result" set
			// to true; otherwise, or when parsing fails, nothing is shown.
			mLoad.load(request, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
					try {
						JSONObject oo = new JSONObject(result);
						if (oo.optBoolean("result")) {
							Toast.makeText(DuanweiActivity.this, oo.getString("message"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.gendar_p:
			// Flips the enabled state that stands for the gender choice.
			gender.setEnabled(!gender.isEnabled() ? true : false);
			break;
		case R.id.jiguan:
			Intent intent1 = new Intent(this, LocationActivity.class);
			intent1.putExtra("field_id", 11);
			// A null jZone on the first click is passed as a null extra.
			intent1.putExtra("field_value", jZone);
			intent1.putExtra("title1", "籍贯设置");
			intent1.putExtra("title2", "设置我的籍贯");
			startActivityForResult(intent1, 11);
			break;
		case R.id.birth:
			Intent intent = new Intent(this, LocationActivity.class);
			intent.putExtra("field_id", 4);
			intent.putExtra("field_value", birth.getText().toString());
			startActivityForResult(intent, 4);
			break;
		case R.id.location:
			Intent intent2 = new Intent(this, LocationActivity.class);
			intent2.putExtra("field_id", 11);
			intent2.putExtra("field_value", lZone);
			startActivityForResult(intent2, 12);
			break;
		default:
			break;
		}
	}

	/**
	 * Request body for the level-card apply endpoint; the public fields are filled in onClick
	 * before Load sends it.
	 */
	class ApplyRequest extends JSONRequest {
		ApplyRequest() {
			this.setmRequestPath("/external/levelCards/apply");
		}
		public int gender;
		public String native_place;
		public String birthday;
		public String mobile;
		public String id_card;
		public String address;
		public int credit;
		public int user_id;

		@Override
		public JSONObject requestData() {
			JSONObject o = new JSONObject();
			try {
				o.put("user_id", user_id);
				o.put("gender", gender);
				o.put("native_place", native_place);
				o.put("birthday", birthday);
				o.put("mobile", mobile);
				o.put("id_card", id_card);
				o.put("address", address);
				o.put("credit", credit);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return o;
		}
	}
}
