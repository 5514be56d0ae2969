/*
 * Shows the user's credit balance, whether the credit is activated, and a list of credit changes.
 * onCreate finds the views, wires the back button, then calls loadData. That method refreshes
 * account info and, only for a logged-in user, requests the credit log. A successful response
 * refills mList, the same list object CoinAdapter holds, so notifyDataSetChanged redraws the rows.
 * Failures and non-ok responses leave the screen as it was first shown.
 */
package com.eldarix.happypingpang.android.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.main.SportsApp;
import com.eldarix.happypingpang.android.user.api.UserAPIFactory;
import com.eldarix.happypingpang.android.user.bean.CreditLogParams;
import com.eldarix.happypingpang.android.user.bean.CreditLogResponse;
import com.eldarix.happypingpang.android.user.bean.DetailBean;
import com.eldarix.happypingpang.android.util.Util;
import com.eldarix.happypingpang.android.widget.WidgetTitleBar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoinActivity extends AppCompatActivity{

    private WidgetTitleBar titleBar;
    private ListView listView;
    private CoinAdapter mAdapter;
    /**
     * Shared with CoinAdapter by reference, so it must be changed in place and never reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<DetailBean> mList = new ArrayList<>();
    private TextView coin;
    private TextView active;


    public static void launch(Context context){
        Intent intent = new Intent(context , CoinActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        initViews();
        bindListeners();
        loadData();
    }

    private void initViews(){
        titleBar = (WidgetTitleBar) findViewById(R.id.coin_titleBar);
        titleBar.setTitle("积分记录");

        //信息显示
        coin = (TextView) findViewById(R.id.coin_content);
        active = (TextView) findViewById(R.id.coin_isactive);

        //积分记录
        listView = (ListView) findViewById(R.id.coin_listview);
        mAdapter = new CoinAdapter(this,mList );
        listView.setAdapter(mAdapter);
    }

    private void bindListeners(){
        titleBar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadData(){
        // Requires the application object to implement AppHelper; otherwise this cast throws.
        AppHelper helper = (AppHelper)getApplicationContext();
        helper.refreshAccountInfo();

        // When not logged in, the page stays empty and no request is sent, though
        // refreshAccountInfo has already run.
        if(!SportsApp.mAppInstance.isLogined())
            return;
        CreditLogParams params = new CreditLogParams();
        params.setUser_id(""+SportsApp.mAppInstance.getLocalUserId());
        params.setToken(Util.getToken());
        UserAPIFactory.getUserAPISingleton().creditLog(params).enqueue(new Callback<CreditLogResponse>() {
            @Override
            public void onResponse(Call<CreditLogResponse> call, Response<CreditLogResponse> response) {
                // Only a body that reports isOk updates the page; a null body, as Retrofit gives
                // for an unsuccessful HTTP status, is ignored.
                if(response != null && response.body() != null && response.body().isOk())
                {
                    mList.clear();
                    // Clear then addAll keeps the list instance the adapter reads, replacing
                    // rather than appending on each load.
                    mList.addAll(response.body().getData().getDetail());
                    mAdapter.notifyDataSetChanged();

                    coin.setText(response.body().getData().getCredit().getAmount());
                    // The label reads "已经激活" (activated) or "未激活" (not activated).
                    if(response.body().getData().getCredit().is_active()){
                        active.setText("已经激活");
                    }else{
                        active.setText("未激活");
                    }
                }
            }

            @Override
            public void onFailure(Call<CreditLogResponse> call, Throwable t) {

            }
        });

    }

    /**
     * Adapter over the activity's list; item ids are simply positions.
     */
    private class CoinAdapter extends BaseAdapter {

        private List<DetailBean> mList;
        private LayoutInflater inflater;

        public CoinAdapter(Context context, List<DetailBean> list) {
            inflater = LayoutInflater.from(context);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given, but looks up the four text views again on
            // every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.coin_list_item, parent, false);
            }
            TextView time = (TextView) convertView.findViewById(R.id.coin_list_item_time);
            TextView type = (TextView) convertView.findViewById(R.id.coin_list_item_type);
            TextView value = (TextView) convertView.findViewById(R.id.coin_list_item_value);
            TextView update =(TextView)convertView.findViewById( R.id.coin_list_item_update );

            DetailBean model = (DetailBean)getItem(position);
            time.setText(model.getTime());
            type.setText(model.getName());
            // The value column shows the balance before the change.
            value.setText(model.getBefore_credit());
            // The sign chooses the display: +5 becomes "+5分" in orange-red, -3 becomes "-3分" in
            // green because the number already carries the minus, and 0 becomes "0分" with no
            // colour set here.
            if(model.getChange_credit() > 0) {
                update.setText("+"+model.getChange_credit()+"分");
                update.setTextColor(Color.parseColor( "#ff4500" ));
            }else if (model.getChange_credit() < 0)
            {
                update.setText(model.getChange_credit()+"分");
                update.setTextColor(Color.parseColor( "#32b245" ));
            }else{
                update.setText(model.getChange_credit()+"分");
            }

            return convertView;
        }
    }
}
