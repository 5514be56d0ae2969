/*
 * Collects a player's phone number, nickname and gender, enrolls that player in a fast game of a
 * contest, and returns the new member to the caller. Typing a valid phone number triggers
 * loadData, which asks the server for matching accounts. One match fills and locks the nickname
 * and gender; several open UserSelectActivity, whose pick arrives in onActivityResult; none
 * unlocks the fields for manual entry. The matched account is kept in the user field, and the add
 * button sends it with the form in a FastGameApplyRequest. On success resultBack puts the member
 * in the result Intent and closes the screen.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api.AddMemberRequest;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api.FastGameApplyRequest;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.AddMemberResponse;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.FastGameApplyResponse;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.UserBean;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;

import java.util.List;

public class GameFastApplyActivity extends Activity {

    /**
     * Request code for UserSelectActivity; onActivityResult reads the chosen user only when the
     * returning code equals this one.
     */
    private final int REQ_SELECT_USER = 1001;

    private TitleBarView titleBarView;
    private Button add;
    private EditText phone,nickName;
    private ImageView sex;
    private String gameid , contestid;
    private Load mLoad;
    /**
     * Read from the launching Intent and only passed on to UserSelectActivity; the enrollment
     * request itself sends a fixed type.
     */
    private boolean isCreater;
    /**
     * Account found by the phone lookup or picked in UserSelectActivity. It is null when the last
     * lookup found no one, and the enrollment is then sent without enroll_user_id.
     */
    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_fast_apply);
        // Set as soon as this screen opens, so the flag is raised whether or not an enrollment
        // later succeeds.
        GameFastContestActivity.needRefresh= true;
        mLoad = new Load(this);
        mLoad.ifNoCheck(true);
        mLoad.setProgressDialogVisiility(true);
        praseIntent(getIntent());
        initViews();
        initListeners();
    }

    /**
     * The extra keys written here are the ones praseIntent reads, and the caller gets this
     * screen's result under requestCode.
     */
    public static void launchForResult(Activity activity, int requestCode, String gameid , String contestid, boolean isCreater){
        Intent intent = new Intent(activity , GameFastApplyActivity.class);
        intent.putExtra("game_id",gameid);
        intent.putExtra("contest_id", contestid);
        intent.putExtra("isCreater" , isCreater);
        activity.startActivityForResult(intent,requestCode);
    }

    private void praseIntent(Intent intent){
        // Without an Intent, both ids stay null and isCreater stays false.
        if(intent != null){
            gameid = intent.getStringExtra("game_id");
            contestid = intent.getStringExtra("contest_id");
            isCreater = intent.getBooleanExtra("isCreater",false);
        }
    }

    private void initViews(){
        titleBarView = (TitleBarView)findViewById(R.id.game_fast_apply_titleBar);
        titleBarView.setTitle("添加报名");
        phone = (EditText)findViewById(R.id.game_fast_apply_phone);
        phone.requestFocus();
        nickName = (EditText)findViewById(R.id.game_fast_apply_nickName);
        add = (Button)findViewById(R.id.game_fast_apply_add);
        sex = (ImageView)findViewById(R.id.game_fast_apply_gendar);
    }

    private void initListeners() {

        titleBarView.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               GameFastApplyActivity.this.finish();
            }
        });

        // Opens the recent-enrollment list and finishes this screen without setResult, so the
        // caller receives the default cancelled result.
        titleBarView.setSubmit("最近添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               GameApplyRecentActivity.launch(v.getContext(),contestid,gameid);
               GameFastApplyActivity.this.finish();
            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // The add button follows the phone field: non-empty text enables it only when
                // Utils.isPhoneNumber accepts it. Each edit that leaves a valid number starts a
                // new lookup, so the same number can be looked up more than once.
                if(editable != null && editable.length() > 0 ){
                    if(Utils.isPhoneNumber(editable.toString())) {
                        loadData();
                        add.setEnabled(true);
                    }else{
                        add.setEnabled(false);
                    }
                }else {
                    // An emptied phone field disables the button only when the nickname is also
                    // empty. Otherwise the button keeps its previous state, and the click handler
                    // catches the empty phone.
                    String name = nickName.getText().toString();
                    if(name == null || name.isEmpty() ){
                        add.setEnabled(false);
                    }
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneText = phone.getText().toString();
                String nickNameText = nickName.getText().toString();
                // The phone is checked before the nickname, so with both empty only the phone
                // toast shows.
                if(phoneText != null && !phoneText.isEmpty()){
                    if(nickNameText != null && !nickNameText.isEmpty()){
                        FastGameApplyRequest request = new FastGameApplyRequest();
                        request.user_id = ""+ SportsApp.mAppInstance.getUserId();
                        // The type is sent as this constant in every case; isCreater does not
                        // change it.
                        request.type = "creater";
                        request.fullname = nickNameText;
                        request.mobile = phoneText;
                        request.contest_id = contestid;
                        request.game_id = gameid;
                        // A selected gender image means male and is sent as 1; unselected is sent
                        // as 0.
                        request.gender = sex.isSelected()?1:0;
                        // Only a looked-up or selected account adds its id; a manually typed
                        // player is sent by name and mobile alone.
                        if(user != null)request.enroll_user_id = user.getUser_id();
                        mLoad.load(request, new ICallback() {
                            @Override
                            public void callback(boolean isCached, String responseData) {
                                Gson gson = new Gson();
                                // The reply is first read as DTOBase to test isOk, then parsed
                                // again as the full response. When isOk is false, the callback
                                // does nothing here and the screen stays open.
                                DTOBase dto = gson.fromJson(responseData,new TypeToken<DTOBase>(){}.getType());
                                if(dto.isOk()){
                                    FastGameApplyResponse response = gson.fromJson(responseData,new TypeToken<FastGameApplyResponse>(){}.getType());
                                    resultBack(response.getData().getMember());
                                }
                            }
                        });
                    }else{
                        Toast.makeText(GameFastApplyActivity.this,"昵称不能为空！",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(GameFastApplyActivity.this,"手机号不能为空！",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Toggles the selected state, which stands for male in both requests; loadData and
        // onActivityResult disable this toggle once an account is matched.
        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sex.isSelected()){
                    sex.setSelected(false);
                }else{
                    sex.setSelected(true);
                }
            }
        });
    }

    /**
     * Looks up accounts for the current phone text and fills the form from the result; the
     * nickname and gender already on screen go with the request.
     */
    private void loadData(){
        AddMemberRequest request = new AddMemberRequest();
        request.user_id = ""+ SportsApp.mAppInstance.getUserId();
        request.mobile = phone.getText().toString();
        request.fullname = nickName.getText().toString();
        request.game_id = gameid;
        request.contest_id = contestid;
        // Unlike the enrollment request, gender is sent here as a boolean.
        request.gender = sex.isSelected();
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean isCached, String responseData) {
                Gson gson = new Gson();

                DTOBase dto = gson.fromJson(responseData,new TypeToken<DTOBase>(){}.getType());
                if(dto.isOk()){
                    AddMemberResponse response = gson.fromJson(responseData,new TypeToken<AddMemberResponse>(){}.getType());
                    List<UserBean> users = response.getData();
                    if(users != null && !users.isEmpty()){
                        // With more than one account the choice is left to UserSelectActivity, and
                        // user keeps its old value until a pick comes back.
                        if(users.size() > 1){
                            UserSelectActivity.launchForResult(GameFastApplyActivity.this, REQ_SELECT_USER,users,gameid,contestid,isCreater);
                        }else{
                            user = users.get(0);
                            String nickNameText = user.getFullname();
                            // The full name is shown, or the username when the full name is null
                            // or empty.
                            nickName.setText(nickNameText);
                            if(nickNameText == null|| nickNameText.isEmpty() ){
                                nickName.setText(user.getUsername());
                            }
                            // Locking the fields keeps the submitted name and gender those of the
                            // matched account. Gender is cleared first, so only a "male" value
                            // selects it.
                            nickName.setEnabled(false);
                            sex.setSelected(false);
                            if (!TextUtils.isEmpty(user.getGender())&&user.getGender().equals("male")){
                                sex.setSelected(true);
                            }
                            sex.setEnabled(false);
                        }
                    }else{
                        // No match clears the previous account and nickname and unlocks both
                        // fields; the gender image keeps its current state.
                        user = null;
                        nickName.setText("");
                        nickName.setEnabled(true);
                        sex.setEnabled(true);
                    }
                }
            }
        });

    }

    /**
     * A null member leaves the screen open with no result set. Otherwise the member goes back
     * under the "user" extra with RESULT_OK.
     */
    private void resultBack(UserBean member){
        if(member == null)return;
        Intent data = new Intent();
        data.putExtra("user",member);
        setResult(Activity.RESULT_OK,data);
        Toast.makeText(GameFastApplyActivity.this,"添加报名成功",Toast.LENGTH_SHORT).show();
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the account picked in UserSelectActivity the same way as a single lookup match:
        // the name or username is shown, gender is set from "male", and both fields are locked.
        if(resultCode == Activity.RESULT_OK && requestCode == REQ_SELECT_USER){
            user = (UserBean)data.getSerializableExtra("user");
            String nickNameText = user.getFullname();
            nickName.setText(nickNameText);
            if(nickNameText == null|| nickNameText.isEmpty() ){
                nickName.setText(user.getUsername());
            }
            nickName.setEnabled(false);
            sex.setSelected(false);
            if (!TextUtils.isEmpty(user.getGender())&&user.getGender().equals("male")){
                sex.setSelected(true);
            }
            sex.setEnabled(false);
        }
    }
}
