/*
 * Form screen where a user proposes a new venue: a location picked on the map screen, at least one
 * photo, a phone number, a table count and opening hours. The map pick comes back through
 * onActivityResult and fills the name, address, coordinate and city fields. Photos live in
 * TakePicVenueView, which also receives the activity's state, result and back-press events. Submit
 * checks the inputs in order, sends one XCreateStadiumRequest through Load, and shows a
 * confirmation when the server reply reports success.
 */
package com.eldarix.happypingpang.oldandroid.venue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.db.china_area.DialogCityDB;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;
import com.eldarix.happypingpang.oldandroid.venue.api.XCreateStadiumRequest;
import com.eldarix.happypingpang.oldandroid.widget.TakePicVenueView;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

public class VenueApplyActivity extends Activity {
    /**
     * Request code for the map picker; results with other codes are left to the photo view.
     */
    private static final int REQ_MAP = 1;

    private TitleBarView titleBar;
    private TakePicVenueView takePicView;
    private LinearLayout location;
    private TextView locationAddr;
    private EditText phone, num, time;
    /**
     * True from dispatch until the reply arrives, so extra submit taps in between are ignored.
     */
    private boolean sendBusy = false;
    /**
     * These are filled only by a successful map pick. name stays null until then, which is how the
     * submit check detects a missing location.
     */
    private String city, name, address, coordinate;
    private Load mLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoad = new Load(this);
        mLoad.ifNoCheck(true);

        setContentView(R.layout.activity_venue_apply);
        initViews();
        initListeners();

        MobclickAgent.onEvent(this, "2067");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The photo view saves its selection into the same bundle, so chosen images survive
        // activity recreation.
        takePicView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        takePicView.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initViews() {
        titleBar = (TitleBarView) findViewById(R.id.venue_apply_titleBar);
        titleBar.setTitle("提交球馆申请");
        takePicView = (TakePicVenueView) findViewById(R.id.venue_apply_take_pic);
        takePicView.onCreate(this);
        location = (LinearLayout) findViewById(R.id.venue_apply_location);
        locationAddr = (TextView) findViewById(R.id.venue_apply_location_addr);
        phone = (EditText) findViewById(R.id.venue_apply_phone);
        num = (EditText) findViewById(R.id.venue_apply_num);
        time = (EditText) findViewById(R.id.venue_apply_time);
    }

    private void initListeners() {
        titleBar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = VenueApplyActivity.this;
                activity.finish();
            }
        });
        titleBar.setSubmit("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendBusy) {
                    return;
                }
                // Checks run in this order and only the first failure is shown. A text field
                // counts as empty only when it has no characters, so spaces pass.
                if (name == null) {
                    Toast.makeText(VenueApplyActivity.this, "请添加球馆位置才能提交!", Toast.LENGTH_LONG).show();
                } else if (takePicView.getBitmapList() == null || !takePicView.hasBitmap()) {
                    Toast.makeText(VenueApplyActivity.this, "请上传至少一张图片，才能提交!", Toast.LENGTH_LONG).show();
                } else if (phone.getText().toString().isEmpty()) {
                    Toast.makeText(VenueApplyActivity.this, "电话号码不能为空！", Toast.LENGTH_LONG).show();
                } else if (num.getText().toString().isEmpty()) {
                    Toast.makeText(VenueApplyActivity.this, "球桌数不能为空！", Toast.LENGTH_LONG).show();
                } else if (time.getText().toString().isEmpty()) {
                    Toast.makeText(VenueApplyActivity.this, "营业时间不能为空！", Toast.LENGTH_LONG).show();
                } else {
                    sendBusy = true;
                    final XCreateStadiumRequest request = new XCreateStadiumRequest();

                    request.address = address;
                    // The coordinate arrives as longitude then latitude joined by a comma, e.g.
                    // 116.4,39.9.
                    request.location = coordinate;
                    request.name = name;
                    // Region is the code DialogCityDB finds for the city name from the map pick,
                    // made into a string by concatenation.
                    request.region = "" + DialogCityDB.getCityCode(VenueApplyActivity.this, city);
                    request.shop_hours = time.getText().toString();
                    request.table_num = num.getText().toString();
                    request.telephone = phone.getText().toString();
                    request.images = takePicView.getBitmapList();
                    request.userId = "" + SportsApp.mAppInstance.getUserId();

                    mLoad.load(request, new ICallback() {
                        @Override
                        public void callback(boolean success, String data) {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<DTOBase>() {
                            }.getType();
                            DTOBase dto = gson.fromJson(data, type);
                            // The busy flag is cleared whatever the reply says. The success flag
                            // passed in is not read; only dto.isOk() decides whether the
                            // confirmation dialog appears, and nothing is shown otherwise.
                            sendBusy = false;
                            if (dto.isOk()) {
                                DialogHelper.showAlertPositive(VenueApplyActivity.this, "提交成功", "提交成功！待我们审核通过！", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Leaving goes through onBackPressed, so the photo view
                                        // gets the first chance to consume it.
                                        onBackPressed();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VenueApplyActivity.this, VenueMapEditActivity.class);
                startActivityForResult(intent, REQ_MAP);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the photo view first, since its own picture requests also return
        // here.
        takePicView.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_MAP) {
                // These extras match the keys VenueMapEditActivity puts on its result; only the
                // name is shown on screen.
                name = data.getStringExtra("name");
                address = data.getStringExtra("address");
                coordinate = data.getStringExtra("location");
                city = data.getStringExtra("city");
                locationAddr.setText(name);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The photo view returns true when it consumed the back press; only otherwise does the
        // activity's default handling run.
        if (!takePicView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
