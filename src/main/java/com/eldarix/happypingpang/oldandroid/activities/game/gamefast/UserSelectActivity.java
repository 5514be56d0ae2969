/*
 * Lets the user pick one person from a list passed in by the caller and returns that choice as an
 * activity result. launchForResult writes the list as JSON into the "list" extra, and parseIntnet
 * turns it back into UserBean objects. buildUserList then adds one radio button per user, each
 * tagged with its bean. Checking a button stores its bean and enables submit, which returns it in
 * the "user" extra with RESULT_OK. Backing out finishes with the default canceled result.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.UserBean;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

import java.util.List;

public class UserSelectActivity extends Activity{
    private TitleBarView titleBarView;
    private RadioGroup group;
    private Button submitBtn;
    /**
     * Set only by parseIntnet; stays null when no list was passed.
     */
    private List<UserBean> users;
    /**
     * Bean of the checked radio button; null until one is checked, and submit does nothing while
     * it is null.
     */
    private UserBean checkedItem;
    private String game_id;
    private String contest_id;
    private boolean isCreater;
    private Load mLoad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_select);
        mLoad = new Load(this);
        mLoad.ifNoCheck(true);
        mLoad.setProgressDialogVisiility(true);
        // Calling finish() inside parseIntnet does not stop onCreate, so the views and listeners
        // are still set up; buildUserList skips a null list.
        parseIntnet(getIntent());
        initViews();
        buildUserList(users);
        initListeners();
    }

    /**
     * The whole list travels as one JSON string, which parseIntnet reads back with a TypeToken for
     * List<UserBean>.
     */
    public static void launchForResult(Activity a, int requestCode, List<UserBean> list, String game_id, String contest_id, boolean isCreater){
        Intent intent = new Intent(a, UserSelectActivity.class);
        intent.putExtra("list", new Gson().toJson(list));
        intent.putExtra("game_id", game_id);
        intent.putExtra("contest_id", contest_id);
        intent.putExtra("isCreater", isCreater);
        a.startActivityForResult(intent, requestCode);
    }

    private void parseIntnet(Intent intent){
        String list = intent.getStringExtra("list");
        game_id = intent.getStringExtra("game_id");
        contest_id = intent.getStringExtra("contest_id");
        isCreater = intent.getBooleanExtra("isCreater", false);
        // A missing or empty string closes the screen and leaves users null.
        if(list != null && !list.isEmpty()){
            users = new Gson().fromJson(list, new TypeToken<List<UserBean>>(){}.getType());
        }else{
            finish();
        }
    }

    private void initViews(){
        titleBarView = (TitleBarView) findViewById(R.id.game_fast_user_select_titleBar);
        titleBarView.setTitle("报名提示");
        group = (RadioGroup) findViewById(R.id.game_fast_user_select_item_group);
        submitBtn = (Button) findViewById(R.id.game_fast_user_select_sumbit_btn);
    }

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
                if(checkedItem != null){
					Intent intent = new Intent();
					intent.putExtra("user", checkedItem);
					setResult(RESULT_OK, intent);
					finish();
                }
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag set in buildUserList holds the bean, so no index lookup into users is
                // needed.
                View radioButton = group.findViewById(checkedId);
                checkedItem = (UserBean) radioButton.getTag();
                submitBtn.setEnabled(true);
            }
        });
    }

    private void buildUserList(List<UserBean> users){
        LayoutInflater inflater = LayoutInflater.from(this);
        if(users != null && !users.isEmpty()){
            for(int i=0;i<users.size();i++){
                RadioButton b = (RadioButton) inflater.inflate(R.layout.mobile_register_failed_item, group, false);
                b.setText(users.get(i).getFullname());
                // Each button gets a generated unique id because RadioGroup tracks the checked
                // button by id and keeps only one checked.
                b.setId(Utils.generateViewId());
                b.setTag(users.get(i));
                // already approved users cannot be chosen
                if(users.get(i).getStatus().equals("approve")){
                    b.setEnabled(false);
                }
                // Index -1 appends at the end, keeping the list's order, using the layout params
                // inflated against the group.
                group.addView(b, -1, b.getLayoutParams());
            }
        }
    }
}
