/*
 * Sets how a fast game is split into groups and how many rounds it uses, then asks the server to
 * arrange the matches. The contest and game beans come in through the Intent. The game's
 * enrollment count is shown and is used by the grouping watcher to display the group size, while
 * the checked radio button's tag is stored in count. Tapping createLinear runs loadData, which
 * sends the typed group count and count in an ArrangeRequest and returns RESULT_OK on success.
 * ifCanceled, ifDraft and jump2RecordMatchList check the contest's status and open its match
 * record list.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordMatchListActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api.ArrangeRequest;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.ContestInfoBean;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.GameInfoBean;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

public class GameFormatActivity extends Activity {

    private TitleBarView titleBar;
    private TextView applyCount , groups;
    private EditText grouping;
    private RadioGroup radioGroup;

    private RadioButton groupItem1, groupItem2, groupItem3;
    private LinearLayout createLinear;
    private Load mLoad;
    private ContestInfoBean contestInfo;
    private GameInfoBean gameInfo;
    /**
     * Round count taken from the tag of the checked radio button. It is null until a button is
     * checked, which onCreate forces through groupItem1.
     */
    private String count;

    /**
     * Both beans travel as Serializable extras under the keys parseIntent reads.
     */
    public static void launchForResult(Activity activity,int reqCode,ContestInfoBean contestInfo,GameInfoBean gameInfo){
        Intent i = new Intent(activity,GameFormatActivity.class);
        i.putExtra("info",contestInfo);
        i.putExtra("gameInfo",gameInfo);
        activity.startActivityForResult(i,reqCode);
    }

    private void parseIntent(Intent intent){
        if(intent != null){
            contestInfo = (ContestInfoBean) intent.getSerializableExtra("info");
            gameInfo = (GameInfoBean) intent.getSerializableExtra("gameInfo");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_format);
        parseIntent(getIntent());
        mLoad = new Load(this);
        mLoad.setProgressDialogVisiility(true);
        titleBar = (TitleBarView)findViewById(R.id.game_format_titleBar);
        applyCount = (TextView)findViewById(R.id.game_format_apply_count);
        grouping = (EditText)findViewById(R.id.game_format_grouping);
        groups = (TextView)findViewById(R.id.game_format_group_item);

        radioGroup = (RadioGroup)findViewById(R.id.game_format_radio_group);
        groupItem1 = (RadioButton)findViewById(R.id.game_format_radio_group_item1);
        groupItem2 = (RadioButton)findViewById(R.id.game_format_radio_group_item2);
        groupItem3 = (RadioButton)findViewById(R.id.game_format_radio_group_item3);

        createLinear = (LinearLayout)findViewById(R.id.game_format_create_linear);
        titleBar.setTitle("赛制设定");
        titleBar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // gameInfo is dereferenced here, so the caller must pass a game bean.
        applyCount.setText("共"+gameInfo.getEnrollNum()+"人报名成功");
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag is cast to String, so each radio button's tag in the layout must be a
                // string.
                count = (String) group.findViewById(checkedId).getTag();
            }
        });
        createLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        grouping.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field only resets the hint, without a toast.
                if(!TextUtils.isEmpty(editable)){
                   int num = Integer.parseInt(editable.toString());
                    if(num > 0){
                        // Group size is the enrollment count divided by the group count, rounded
                        // up: 10 players in 3 groups gives 10/3.0 = 3.33, shown as 4 per group. A
                        // result of 1 or less, for example 10 players in 10 groups, is reported as
                        // a grouping error.
                        int group = (int) Math.ceil(gameInfo.getEnrollNum()/(num*1.0f));
                        if(group > 1){
                            groups.setText("（每组"+group+"人）");
                        }else{
                            groups.setText("(每组？人)");
                            Toast.makeText(GameFormatActivity.this,"分组错误！",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        groups.setText("(每组？人)");
                        Toast.makeText(GameFormatActivity.this,"分组数要大于0！",Toast.LENGTH_LONG).show();
                    }
                }else{
                    groups.setText("(每组？人)");
                }
            }
        });
        // These initial values are set after the listeners are attached. The watcher therefore
        // computes the size for 1 group, and performClick makes the checked-change listener fill
        // count.
        grouping.setText("1");
        grouping.setSelection(grouping.getText().length());
        groupItem1.performClick();
    }

    private void loadData(){
        // The only local check is that the group field is not empty; its text is sent unchanged,
        // even when the watcher reported an error.
        if(TextUtils.isEmpty(grouping.getText())){
            Toast.makeText(this,"分组不能为空",Toast.LENGTH_LONG).show();
            return;
        }
        ArrangeRequest request = new ArrangeRequest();
        // contestInfo must be non-null here, since its id is read.
        request.contest_id = contestInfo.getId();
        request.game_id = gameInfo.getId();
        request.user_id = ""+SportsApp.mAppInstance.getUserId();
        request.amount = grouping.getText().toString();
        request.round_count = count;
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean isCached, String responseData) {
                Gson gson = new Gson();
                DTOBase dto = gson.fromJson(responseData,new TypeToken<DTOBase>(){}.getType());
                // On a reply whose isOk is false, nothing happens and the screen stays open.
                if(dto.isOk()){
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }



    /**
     * Shows a toast and returns true for a contest whose status is "cancel"; a missing contest
     * counts as not cancelled.
     */
    private boolean ifCanceled() {
        if (contestInfo == null) return false;

        if (contestInfo.getStatus().equals("cancel")) {
            Toast.makeText(this, R.string.contest_canceled, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Shows a toast and returns true for a contest whose status is "draft"; a missing contest
     * counts as not a draft.
     */
    private boolean ifDraft() {
        if (contestInfo == null) return false;

        if (contestInfo.getStatus().equals("draft")) {
            Toast.makeText(this, R.string.contest_draft, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Stops on a cancelled or draft contest, or when LoginHelper.checkLoginDialog returns true.
     * Otherwise it copies the contest id (parsed from its string form into an int), name, mode and
     * scheme into a GameContest. It then reuses this activity's own Intent, so its existing extras
     * also go to RecordMatchListActivity.
     */
    private void jump2RecordMatchList() {
        if (ifCanceled() || ifDraft() || LoginHelper.checkLoginDialog(this)) {
            return;
        }
        Intent intent = getIntent();
        GameContest contest = new GameContest();
        contest.id = Integer.parseInt(contestInfo.getId());
        contest.name = contestInfo.getName();
        contest.mode = contestInfo.getMode();
        contest.schemeText = contestInfo.getScheme();

        intent.putExtra("contest", contest);
        intent.setClass(this, RecordMatchListActivity.class);
        startActivity(intent);
        MobclickAgent.onEvent(this, "2082");
    }
}
