/*
 * Shows and submits an application form for a level card, prefilled from the signed-in user's
 * cached profile. onCreate wires the form fields and fills them in. Taps on birth date, native
 * place and address open LocationActivity for a result, and onActivityResult writes the picked
 * value back into the matching field. The title-bar right button checks the fields in a fixed
 * order, builds an ApplyRequest and sends it through Load. A success message from the server is
 * shown as a toast.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.business.Zone;

import org.json.JSONObject;

public class DuanweiActivity extends Activity implements View.OnClickListener {

    /**
     * Sends ApplyRequest with a progress dialog shown while the request runs.
     */
    private Load mLoad;

    private EditText name;
    private EditText birth;
    private EditText id_no;
    private EditText phone;
    /**
     * Its enabled state is the gender choice: enabled means male and is sent as 1, disabled is
     * sent as 0.
     */
    private View gender;
    private EditText location;
    private EditText jiguan;
    private EditText score;
    /**
     * Zones last returned by the picker for address (lZone) and native place (jZone). Each is
     * passed back as "data" when the picker reopens, and is null until the first pick.
     */
    private Zone lZone;
    private Zone jZone;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.apply_duanwei);
        this.findViewById(R.id.title_left).setOnClickListener(this);

        gender = findViewById(R.id.gendar);
        name = (EditText) findViewById(R.id.name);
        jiguan = (EditText) findViewById(R.id.jiguan);
        birth = (EditText) findViewById(R.id.birth);
        phone = (EditText) findViewById(R.id.phone);
        findViewById(R.id.gendar_p).setOnClickListener(this);
        id_no = (EditText) findViewById(R.id.id_no);
        location = (EditText) findViewById(R.id.location);
        score = (EditText) findViewById(R.id.score);
        // With focus off, a tap goes to onClick and opens the picker instead of the soft keyboard;
        // the same is done for jiguan below.
        birth.setFocusable(false);
        birth.setOnClickListener(this);

        mLoad = new Load(this);
        mLoad.setProgressDialogVisiility(true);

        findViewById(R.id.title_right).setOnClickListener(this);
        jiguan.setFocusable(false);
        
        // Reads the account cached on the application instance, so a logged-in user with profile
        // and credit set is expected here.
        User user = SportsApp.mAppInstance.mAccount.mUser;
        name.setText(user.profile.fullname);
        gender.setEnabled(user.profile.isMale());
        score.setText(String.valueOf(user.credit.amount));
        
        // The birthday is shown as yyyy-MM-dd when it is present. Otherwise null is passed to
        // UnKnownValue.getValue.
        String birthday = null;
        if (user.profile.birthday != null) {
            birthday = DateFormat.format("yyyy-MM-dd", user.profile.birthday)
                    .toString();
        }
        this.birth.setText(UnKnownValue.getValue(birthday));
        phone.setText(user.profile.mobile);
        this.jiguan.setOnClickListener(this);
        
        // Joins city and zone with the space string, skipping values UnKnownValue marks unknown.
        // For example city "A" and zone "B" give "A"+space+"B", and an unknown city with zone "B"
        // gives space+"B".
        String location = null;
        if (!UnKnownValue.ifUnknown(user.profile.cityText)) {
            location = user.profile.cityText;
        }
        if (!UnKnownValue.ifUnknown(user.profile.zoneText)) {
            if (location == null) {
                location = getString(R.string.space)
                        + user.profile.zoneText;
            } else {
                location = location
                        + getString(R.string.space)
                        + user.profile.zoneText;
            }
        }
        location = UnKnownValue.getValue(location);
        this.location.setText(location);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 is handled, so any other result leaves the fields as they were. The
        // request code picks the field: 4 is birth date text, 11 is the native-place Zone and 12
        // is the address Zone.
        if (resultCode == 100) {
            switch (requestCode) {
                case 4:
                    String field_value = data
                            .getStringExtra("field_value");
                    birth.setText(field_value);
                    break;
                case 11:
                    jZone = (Zone) data.getSerializableExtra("field_value");
                    jiguan.setText(getLocation(jZone));
                    break;
                case 12:
                    lZone = (Zone) data.getSerializableExtra("field_value");
                    location.setText(getLocation(lZone));
                    break;
            }
        }
    }
    
    /**
     * Builds the text from province, city and area in that order, with the same space-joining and
     * unknown-skipping rule that onCreate uses for the profile location.
     */
    private String getLocation(Zone zone) {
        String location = null;
        if (!UnKnownValue.ifUnknown(zone.province.district)) {
            location = zone.province.district;
        }
        if (!UnKnownValue.ifUnknown(zone.city.district)) {
            if (location == null) {
                location = getString(R.string.space) + zone.city.district;
            } else {
                location = location + getString(R.string.space)
                        + zone.city.district;
            }
        }
        if (!UnKnownValue.ifUnknown(zone.area.district)) {
            if (location == null) {
                location = getString(R.string.space) + zone.area.district;
            } else {
                location = location + getString(R.string.space)
                        + zone.area.district;
            }
        }
        location = UnKnownValue.getValue(location);
        return location;
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            finish();
            break;
        case R.id.title_right:
            // The fields are checked in this order: address, birthday, credit, ID number, phone,
            // native place. The first empty one shows a toast and returns before anything is sent.
            ApplyRequest request = new ApplyRequest();
            request.user_id = SportsApp.mAppInstance.getUserId();
            request.gender = gender.isEnabled() ? 1 : 0;
            request.address = location.getText().toString();
            if(TextUtils.isEmpty(request.address)) {
                Toast.makeText(this, "请输入住址", Toast.LENGTH_LONG).show();
                return;
            }
            request.birthday = birth.getText().toString();
            if(TextUtils.isEmpty(request.birthday)) {
                Toast.makeText(this, "请输入出生日期", Toast.LENGTH_LONG).show();
                return;
            }
            // An empty score stops with a toast. A non-numeric score is caught and leaves credit
            // at the field default of 0.
            String s = null;
            try{
                s = score.getText().toString();
                if(TextUtils.isEmpty(s)) {
                    Toast.makeText(this, "请输入积分", Toast.LENGTH_LONG).show();
                    return;
                }
                request.credit = Integer.parseInt(s);
            }catch(Exception e){}
            
            request.id_card = this.id_no.getText().toString();
            if(TextUtils.isEmpty(request.id_card)) {
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
                return;
            }
            request.mobile = this.phone.getText().toString();
            if(TextUtils.isEmpty(request.mobile)) {
                Toast.makeText(this, "请输入联系电话", Toast.LENGTH_LONG).show();
                return;
            }
            request.native_place = this.jiguan.getText().toString();
            if(TextUtils.isEmpty(request.native_place)) {
                Toast.makeText(this, "请输入籍贯", Toast.LENGTH_LONG).show();
                return;
            }
            // Only a response whose "result" is true shows its "message". Any other response, or a
            // parse failure that is printed, produces no feedback.
            this.mLoad.load(request, new ICallback() {
                
                @Override
                public void callback(boolean hasNew, String content) {
                    try {
                        JSONObject jo = new JSONObject(content);
                        if(jo.optBoolean("result")){
                            Toast.makeText(DuanweiActivity.this, jo.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            break;
        case R.id.gendar_p:
            // Flips the enabled flag that stands for the gender choice.
            gender.setEnabled(!gender.isEnabled());
            break;
            
        case R.id.jiguan:
            // Request code 11 matches the case in onActivityResult that stores jZone and fills
            // jiguan.
            Intent i = new Intent(this, LocationActivity.class);
            i.putExtra("field_id", 11);
            i.putExtra("data", jZone);
            i.putExtra("title1", "籍贯设置");
            i.putExtra("title2", "设置我的籍贯");
            startActivityForResult(i, 11);
            break;
        // Request code 12 routes the result to lZone and the address field.
        case R.id.location:
            i = new Intent(this, LocationActivity.class);
            i.putExtra("field_id", 11);
            i.putExtra("data", lZone);
            startActivityForResult(i, 12);
            break;
        case R.id.birth:
            // Request code 4 returns a plain string through "field_value", which goes straight
            // into the birth field.
            i = new Intent(this, LocationActivity.class);
            i.putExtra("field_id", 4);
            i.putExtra("field_value",  birth.getText().toString());
            startActivityForResult(i, 4);
            break;
        }
    }
    
    /**
     * Request body for the apply call; its fields are filled in onClick before loading.
     */
    class ApplyRequest extends JSONRequest {
        public int user_id;
        public int gender;
        public String native_place;
        public String birthday;
        public String mobile;
        public String id_card;
        public String address;
        public int credit;
        
        ApplyRequest() {
            // Server path for the apply call; requestData supplies the body.
            setmRequestPath("/external/levelCards/apply");
        }
        
        @Override
        public JSONObject requestData() {
            // Puts the eight fields under their snake_case keys. A JSON error is printed, and the
            // object built so far is still returned.
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", user_id);
                object.put("gender", gender);
                object.put("native_place", native_place);
                object.put("birthday", birthday);
                object.put("mobile", mobile);
                object.put("id_card", id_card);
                object.put("address", address);
                object.put("credit", credit);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }
    }
}
