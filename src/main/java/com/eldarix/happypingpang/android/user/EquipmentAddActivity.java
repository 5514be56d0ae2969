/*
 * Form for adding one piece of equipment, a blade or a rubber, under a brand and saving it to the
 * server. The caller passes type (100, 101 or 102, labelled as blade, forehand rubber and backhand
 * rubber) and id, which is either the drawable of a known brand logo or -1 for a brand typed by
 * hand. initViews shows either the logo or a brand text field and picks the name label. The submit
 * button runs loadData, which fills EquipmentParams and posts them. On an ok response the activity
 * returns RESULT_OK and finishes.
 */
package com.eldarix.happypingpang.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.main.BaseResult;
import com.eldarix.happypingpang.android.main.SportsApp;
import com.eldarix.happypingpang.android.user.api.UserAPIFactory;
import com.eldarix.happypingpang.android.user.bean.EquipmentParams;
import com.eldarix.happypingpang.android.util.Util;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EquipmentAddActivity extends AppCompatActivity {

    private WidgetTitleBar titleBar;
    private LinearLayout logoLinear;
    private ImageView logo;
    private LinearLayout brandLinear;
    private EditText brandName;
    private TextView equNameLabel;
    private EditText equName;
    private EditText remark;
    /**
     * Drawable resource id of the chosen brand logo, which also serves as the brand key; values of
     * 0 or less mean a brand typed in.
     */
    private int id;
    private int type;


    /**
     * type doubles as the request code, so the caller's onActivityResult can tell which kind of
     * equipment was added.
     */
    public static void launchForResult(Activity context, int type, int id ){
        Intent intent = new Intent(context , EquipmentAddActivity.class );
        intent.putExtra("id" , id);
        intent.putExtra( "type",  type );
        context.startActivityForResult(intent , type);
    }

    /**
     * Sets the type field as a side effect and returns id; with no intent, type stays 0 and id is
     * -1.
     */
    private int parseIntent(Intent intent) {
        if (intent != null) {
            type = intent.getIntExtra("type",0);
            return intent.getIntExtra("id", -1);
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_add);

        id = parseIntent(getIntent());
        initViews();
        initListeners();
    }


    private void initViews(){
        titleBar = (WidgetTitleBar) findViewById(R.id.equipment_add_titleBar);
        titleBar.setBackground(R.color.black_bg_181818_color);
        logoLinear = (LinearLayout)findViewById(R.id.equipment_add_logo_linear);
        logo = (ImageView)findViewById(R.id.equipment_add_logo);
        brandLinear = (LinearLayout)findViewById(R.id.equipment_add_brand_name_linear);
        brandName = (EditText) findViewById(R.id.equipment_add_brand_name);
        equNameLabel = (TextView) findViewById(R.id.equipment_add_name_label);
        equName = (EditText) findViewById(R.id.equipment_add_name);
        remark = (EditText) findViewById(R.id.equipment_add_remark);
        // A positive id is passed straight to setImageResource, so it must be a drawable id.
        if(id >0){
            logoLinear.setVisibility(View.VISIBLE);
            brandLinear.setVisibility(View.GONE);
            logo.setImageResource( id );//根据传递参数来设置
        }else{
            logoLinear.setVisibility(View.GONE);
            brandLinear.setVisibility(View.VISIBLE);
        }

        // Any other type keeps the label text from the layout.
        if(type == 100 ) {
            equNameLabel.setText( "底板名称" );
        }else if(type == 101){
            equNameLabel.setText( "正手胶皮名称" );
        }else if(type == 102){
            equNameLabel.setText( "反手胶皮名称" );
        }
    }

    private void initListeners(){
        titleBar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setSubmit("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }


    private void loadData(){
        EquipmentParams params = new EquipmentParams();
        // Maps the four known logo drawables to brand names; a positive id that matches none of
        // them leaves brand unset.
        if(id>0){
            if(id == R.drawable.logo_xiom_){
                params.brand = "骄猛";
            }else if(id == R.drawable.logo_stiga_){
                params.brand = "斯蒂卡";
            }else if(id == R.drawable.logo_dhs_){
                params.brand = "红双喜";
            }else if(id == R.drawable.logo_adidas_){
                params.brand = "阿迪达斯";
            }
        }else{
            // The typed brand is sent after trimming, even when it is empty.
            params.brand = brandName.getText().toString().trim();
        }

        params.token = Util.getToken();
        params.user_id = ""+ SportsApp.mAppInstance.getLocalUserId();
        params.model = equName.getText().toString().trim();
        // Server type strings: 100 becomes "diban", 101 "jiaopi" and 102 "fanshou"; any other type
        // leaves params.type unset.
        if(type == 100){
            params.type = "diban";
        }else if(type == 101){
            params.type = "jiaopi";
        }else if(type == 102){
            params.type = "fanshou";
        }

        // Each tap on submit sends another request, and the activity ends only when one succeeds.
        UserAPIFactory.getUserAPISingleton().saveEquipment( params ).enqueue( new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                // A null body, as for an unsuccessful HTTP status, shows the failure toast; a body
                // that is not ok shows nothing and keeps the form open.
                if(response.body() == null){
                    Toast.makeText(EquipmentAddActivity.this, R.string.message_submit_fail, Toast.LENGTH_SHORT).show();
                }else if(response.body().isOk()){
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                // Network or conversion errors show the same failure toast.
                Toast.makeText(EquipmentAddActivity.this, R.string.message_submit_fail, Toast.LENGTH_SHORT).show();
            }
        } );
    }





}
