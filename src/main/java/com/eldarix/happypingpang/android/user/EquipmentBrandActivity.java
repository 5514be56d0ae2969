/*
 * Brand picker for one kind of equipment, given by the type extra (100, 101 or 102 as in
 * EquipmentAddActivity). Each of the four brand rows opens EquipmentAddActivity with that brand's
 * logo drawable as id. The "more" row passes -1 instead, so the brand is typed in. type is
 * forwarded unchanged and, as in launchForResult, is also used as the request code.
 */
package com.eldarix.happypingpang.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;

public class EquipmentBrandActivity extends AppCompatActivity {

    private WidgetTitleBar titleBar;
    private LinearLayout dhsLinear;
    private LinearLayout adidasLinear;
    private LinearLayout stigaLinear;
    private LinearLayout xiomLinear;
    private LinearLayout moreLinear;
    private TextView more;
    private int type;

    /**
     * Started for a result with type as the request code, so the caller can match the result to
     * the kind of equipment.
     */
    public static void launchForResult(Activity context, int type ){
        Intent intent = new Intent(context , EquipmentBrandActivity.class);
        intent.putExtra("type" , type);
        context.startActivityForResult(intent , type);
    }

    /**
     * A missing intent or extra gives -1, which matches no label case here and leaves
     * EquipmentAddActivity without a server type.
     */
    private int parseIntent(Intent intent) {
        if (intent != null) {
            return intent.getIntExtra("type",-1);
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_brand);
        type = parseIntent(getIntent());
        initViews();
        initListeners();
    }

    private void initViews(){
        titleBar = (WidgetTitleBar) findViewById(R.id.equipment_brand_titleBar);
        titleBar.setBackground(R.color.black_bg_181818_color);
        dhsLinear = (LinearLayout)findViewById(R.id.equipment_brand_dhs_linear);
        adidasLinear = (LinearLayout) findViewById(R.id.equipment_brand_adidas_linear);
        stigaLinear = (LinearLayout) findViewById(R.id.equipment_brand_stiga_linear);
        xiomLinear = (LinearLayout) findViewById(R.id.equipment_brand_xiom_linear);
        moreLinear = (LinearLayout) findViewById(R.id.equipment_brand_more_linear);
        more = (TextView)findViewById(R.id.equipment_brand_more_text);

        // Picks the "still can't find my … brand" wording for the more row; any other type keeps
        // the layout's text.
        if(type == 100)
            more.setText("任然找不到我的底板品牌");
        else if(type == 102)
            more.setText("任然找不到我的反手胶皮品牌");
        else if(type == 101)
            more.setText("任然找不到我的正手胶皮品牌");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        if(resultCode == Activity.RESULT_OK){
            int type = this.type;
        }
    }

    private void initListeners(){
        dhsLinear.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo drawable id is what EquipmentAddActivity displays and maps to a brand
                // name when saving.
                EquipmentAddActivity.launchForResult(EquipmentBrandActivity.this,type,R.drawable.logo_dhs_ );
            }
        } );
        adidasLinear.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EquipmentAddActivity.launchForResult(EquipmentBrandActivity.this,type,R.drawable.logo_adidas_ );
            }
        } );
        stigaLinear.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EquipmentAddActivity.launchForResult(EquipmentBrandActivity.this,type, R.drawable.logo_stiga_ );
            }
        } );
        xiomLinear.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EquipmentAddActivity.launchForResult(EquipmentBrandActivity.this, type, R.drawable.logo_xiom_ );
            }
        } );
        moreLinear.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 makes EquipmentAddActivity hide the logo and show the brand input.
                EquipmentAddActivity.launchForResult(EquipmentBrandActivity.this, type,-1 );
            }
        } );
    }
}
