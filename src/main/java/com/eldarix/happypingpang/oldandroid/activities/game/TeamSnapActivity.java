/*
 * Runs a two-step screen for registering a team in a contest. The user first enters a team name,
 * which the server checks, and then picks a captain and members before saving the team. onCreate
 * reads the contest from the intent, builds three wrappers that each drive one region of the same
 * layout, and shows the name step. The wrappers sit in static fields so their listeners can switch
 * each other's regions on and off. Picker screens are launched through the parent activity, and
 * their results are passed into CreateTeamWrapper.update by onChildActivityResult. A successful
 * save opens the team-apply screen and closes this one.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamGroupActivity.IGetChildActivityResult;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.RequestCheckTeamName;
import com.eldarix.happypingpang.oldandroid.business.RequestSaveTeam;
import com.eldarix.happypingpang.oldandroid.game.TeamApplyActivity;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IGetChildActivityResult so that the wrappers can cast their activity to it and open
 * picker screens through the hosting parent.
 */
public class TeamSnapActivity extends Activity implements TeamGroupActivity.IGetChildActivityResult {
    /**
     * One loader shared by the name check and the team save, set up once in onCreate: POST, a
     * progress dialog shown, and not cancelable.
     */
    private Load mLoad;
    private GameContest mGameContest;
    private String mGameName;
    /**
     * These request codes are used both to start the pickers and to route their results in
     * onChildActivityResult, so they must stay distinct.
     */
    private static final int REQ_CAPTAIN = 1;//select 领队
    public static final int REQ_MEMBERS = 2;//select 队员

    /**
     * Static so that listeners inside one nested wrapper can reach the others, for example the
     * name step calling createTeamWrapper.show. Each onCreate replaces all three, so they always
     * point at the views of the most recently created activity.
     */
    private static CreateTeamNameWrapper createTeamNameWrapper;
    private static CreateTeamWrapper createTeamWrapper;
    private static MoreInfoWrapper moreInfoWrapper;

    /**
     * Order matters here: setContentView must run before any wrapper, because the constructors
     * call findViewById. parse must run before them too, because each wrapper captures
     * mGameContest. moreInfoWrapper and createTeamWrapper must be assigned before
     * createTeamNameWrapper.show(), which calls both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is configured before the wrappers are given it, so every request made through
        // them uses this setup.
        mLoad = new Load(this);
        mLoad.setCancelable(false);
        mLoad.setHttpMethod("POST");
        mLoad.setProgressDialogVisiility(true);
        setContentView(R.layout.activity_team_snap);
        parse();
        createTeamNameWrapper = new CreateTeamNameWrapper(this, mLoad, mGameContest);
        moreInfoWrapper = new MoreInfoWrapper(this, mGameContest, mGameName);
        createTeamWrapper = new CreateTeamWrapper(this, mLoad, mGameContest);
        createTeamNameWrapper.show();
    }

    /**
     * Reads the contest from the "contest" extra and the display name from "game_name". If the
     * intent or its extras are absent, both fields stay unset.
     */
    private void parse() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mGameContest = GameContest.createFromBundle(bundle, "contest");
                mGameName = bundle.getString("game_name");
                // maxEnrollNum is overwritten with "3", so checkCondition needs at least three
                // members before submit is allowed, whatever value came with the contest.
                mGameContest.maxEnrollNum = "3";
            }
        }
    }


    /**
     * Launches through getParent() so that the hosting activity receives the result. When there is
     * no parent, nothing is started and no result ever arrives.
     */
    @Override
    public void startChildActivityForResult(Intent intent, int reqcode) {
        Activity ac = getParent();
        if (ac != null)
            ac.startActivityForResult(intent, reqcode);

    }

    /**
     * Results other than RESULT_OK are ignored, so cancelling a picker keeps the current captain
     * and members.
     */
    @Override
    public void onChildActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == REQ_CAPTAIN) {
                Bundle b = data.getExtras();
                // The captain comes back as a Serializable under "selectP". update(Person) ignores
                // null, so a missing extra leaves the old captain in place.
                TeamCaptainSelectActivity.Person person = (TeamCaptainSelectActivity.Person) b.getSerializable("selectP");
                createTeamWrapper.update(person);
            } else if (reqCode == REQ_MEMBERS) {
                Bundle b = data.getExtras();
                // Members come back as a JSON string under "selectList". If that string is null or
                // empty, the current member list is left unchanged.
                String data1 = b.getString("selectList");
                if (data1 != null && !data1.isEmpty()) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds Person objects and not generic maps.
                    List<TeamMembersSelectActivity.Person> members = gson.fromJson(data1,
                            new TypeToken<List<TeamMembersSelectActivity.Person>>() {
                            }.getType());
                    createTeamWrapper.update(members);
                }

            }
        }
    }

    /**
     * First step: the team-name input, its error label and its submit button. Success in this step
     * hands the entered name to the team step.
     */
    public static class CreateTeamNameWrapper {
        private Load mLoad;
        private GameContest mGameContest;
        private EditText editText;
        private TextView inputError;
        private Button submitBtn;
        private Activity parentActivity;

        public CreateTeamNameWrapper(final Activity parentActivity, Load mLoad, GameContest mGameContest) {
            this.mLoad = mLoad;
            this.mGameContest = mGameContest;
            this.parentActivity = parentActivity;
            initViews();

        }


        /**
         * Views are looked up on the activity, so the activity's content view must already be set
         * when this wrapper is built.
         */
        private void initViews() {
            editText = (EditText) parentActivity.findViewById(R.id.team_snap_input_name_editText);
            inputError = (TextView) parentActivity.findViewById(R.id.team_snap_input_name_error);
            submitBtn = (Button) parentActivity.findViewById(R.id.team_snap_create_name_submit_btn);
            // On click, the name is checked locally for emptiness and then on the server against
            // this contest's id. Only a successful server reply moves the user on to the team
            // step.
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //check teamName
                    if (checkInput()) {
                        RequestCheckTeamName req = new RequestCheckTeamName();
                        req.contestId = "" + mGameContest.id;
                        req.teamName = editText.getText().toString();
                        mLoad.load(req, new ICallback() {
                            @Override
                            public void callback(boolean succ, String msg) {
                                if (succ) {
                                    // On success this step is hidden, the keyboard is closed and
                                    // the info panel collapsed. The team step is then shown with
                                    // the same text that was sent for checking.
                                    hide();
                                    Utils.hideSystemKeyBoard(parentActivity, editText);//收起键盘
                                    moreInfoWrapper.hide();
                                    createTeamWrapper.show(editText.getText().toString());
                                    editText.setTextColor(0xff8d8d9a);
                                    Drawable drawable = parentActivity.getResources().getDrawable(R.drawable.team_snap_input_teamname);
                                    // setCompoundDrawables draws nothing unless the drawable has
                                    // bounds, so the bounds are set to its minimum size first. The
                                    // same pattern is repeated for each icon change below.
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    editText.setCompoundDrawables(drawable, null, null, null);
                                } else {
                                    // On failure the input switches to its error look and the
                                    // error label is shown. The label stays visible until the text
                                    // changes again.
                                    editText.setTextColor(0xffff0000);
                                    inputError.setVisibility(View.VISIBLE);
                                    Drawable drawable = parentActivity.getResources().getDrawable(R.drawable.team_snap_input_teamname_error);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    editText.setCompoundDrawables(drawable, null, null, null);
                                }
                            }
                        });
                    }
                }
            });
            // Any edit, including one made by code, clears the error label and switches to the
            // active icon and colour. This resets a rejected name as soon as the user types.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    inputError.setVisibility(View.GONE);
                    editText.setTextColor(0xff228ece);
                    Drawable drawable = parentActivity.getResources().getDrawable(R.drawable.team_snap_input_teamname_action);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    editText.setCompoundDrawables(drawable, null, null, null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        //check teamname input can't be null.
        private boolean checkInput() {
            // Rejects only an empty string: it sets an inline error and moves focus to the field.
            // A name made only of spaces passes and goes to the server as typed.
            if (editText != null) {
                String name = editText.getText().toString();
                if (name == null || name.isEmpty()) {
                    editText.setError("输入不能为空！");
                    editText.requestFocus();
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        /**
         * Shows the name step and the info panel and hides the team step. It depends on the static
         * wrappers already being assigned.
         */
        public void show() {
            editText.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.VISIBLE);
            moreInfoWrapper.show();
            createTeamWrapper.hide();
        }

        /**
         * Hides only the input and the button. The error label keeps whatever visibility it had.
         */
        public void hide() {
            editText.setVisibility(View.GONE);
            submitBtn.setVisibility(View.GONE);
        }

    }


    /**
     * Second step: it holds the chosen captain and members and enables submit only when
     * checkCondition allows. All selection changes come through the two update methods.
     */
    public static class CreateTeamWrapper {
        private Load mLoad;
        private GameContest mGameContest;
        private Activity parentActivity;
        private LinearLayout createTeamLinear, teamNameLinear, captainLinear, membersLinear;
        private ImageView teamNameImg, teamNamePassImg, captainImg, captainPassImg, membersImg, membersPassImg;
        private TextView teamNameTxt, captainTxt, membersErrorTxt, memberContinueTxt, membersTxt;
        private CicleImage captainHead;
        private ListView membersListView;
        private CheckBox checkBox;
        private Button submitBtn;
        private ImageLoader imageLoader;
        /**
         * Avatars are cached in memory and on disk, so list rows that are rebound do not download
         * the same image again.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象

        /**
         * Forwarded to the member picker only after setTeamId has set it. Otherwise the "teamId"
         * extra is left out.
         */
        private String teamId = null;
        private TeamCaptainSelectActivity.Person captain = null;
        private List<TeamMembersSelectActivity.Person> members = null;

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }

        public CreateTeamWrapper(Activity parentActivity, Load mLoad, GameContest mGameContest) {
            this.parentActivity = parentActivity;
            this.mGameContest = mGameContest;
            this.mLoad = mLoad;
            imageLoader = ImageLoader.getInstance();
            initViews();
            initListeners();
        }

        private void initViews() {
            teamNameImg = (ImageView) parentActivity.findViewById(R.id.team_snap_team_name_img);
            teamNamePassImg = (ImageView) parentActivity.findViewById(R.id.team_snap_team_name_pass_icon);
            // The pass icons are swapped only when isSnap() is false. Otherwise the images from
            // the layout stay as they are.
            if (!isSnap()) {
                teamNamePassImg.setImageResource(R.drawable.team_list_icon_pass2);
            }
            teamNameTxt = (TextView) parentActivity.findViewById(R.id.team_snap_team_name_txt);
            captainImg = (ImageView) parentActivity.findViewById(R.id.team_snap_captain_img);
            captainHead = (CicleImage) parentActivity.findViewById(R.id.team_snap_captain_head);
            captainPassImg = (ImageView) parentActivity.findViewById(R.id.team_snap_captain_pass_icon);
            if (!isSnap()) {
                captainPassImg.setImageResource(R.drawable.team_list_icon_pass2);
            }
            captainTxt = (TextView) parentActivity.findViewById(R.id.team_snap_captain_name_txt);
            membersImg = (ImageView) parentActivity.findViewById(R.id.team_snap_members_img);
            membersErrorTxt = (TextView) parentActivity.findViewById(R.id.team_snap_members_error_txt);
            memberContinueTxt = (TextView) parentActivity.findViewById(R.id.team_snap_members_continue_txt);
            membersTxt = (TextView) parentActivity.findViewById(R.id.team_snap_members_txt);
            membersListView = (ListView) parentActivity.findViewById(R.id.team_snap_members_listview);
            membersPassImg = (ImageView) parentActivity.findViewById(R.id.team_snap_members_pass_icon);
            checkBox = (CheckBox) parentActivity.findViewById(R.id.team_snap_checkbox);
            // The box is checked here, before initListeners attaches its listener, so starting the
            // screen does not open the rules page.
            checkBox.setChecked(true);
            submitBtn = (Button) parentActivity.findViewById(R.id.team_snap_create_team_submit_btn);
            createTeamLinear = (LinearLayout) parentActivity.findViewById(R.id.team_snap_create_team_linear);
            teamNameLinear = (LinearLayout) parentActivity.findViewById(R.id.team_snap_team_name_linear);
            captainLinear = (LinearLayout) parentActivity.findViewById(R.id.team_snap_captain_linear);
            membersLinear = (LinearLayout) parentActivity.findViewById(R.id.team_snap_members_linear);

        }


        /**
         * Submit is enabled only when there is a captain, at least one member, at least
         * maxEnrollNum members, and the box is checked. A null or empty maxEnrollNum skips the
         * count check, and the text "null" counts as 0. Example: with "3", two members keep submit
         * disabled, while three members with a captain and a checked box enable it.
         */
        private void checkCondition() {
            if (captain == null) {
                submitBtn.setEnabled(false);
                return;
            }
            if (members == null || members.size() == 0 || (mGameContest.maxEnrollNum != null && !mGameContest.maxEnrollNum.isEmpty() && members.size() < Integer.parseInt(mGameContest.maxEnrollNum.equals("null") ? "0" : mGameContest.maxEnrollNum))) {
                submitBtn.setEnabled(false);
                return;
            }
            if (!checkBox.isChecked()) {
                submitBtn.setEnabled(false);
                return;
            }

            submitBtn.setEnabled(true);
        }

        /**
         * Shows the list given to it directly, so removing a row also changes the list held in
         * members.
         */
        class MyAdatper extends BaseAdapter {
            private List<TeamMembersSelectActivity.Person> mList;

            public MyAdatper(List<TeamMembersSelectActivity.Person> list) {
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

            /**
             * Reuses convertView when the list offers one. The gender avatar ("1" chooses the male
             * one) is set first as the image shown until the server image at mServer/head finishes
             * loading.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(parentActivity, R.layout.team_snap_members_list_item, null);

                }
                CicleImage imageView = (CicleImage) convertView.findViewById(R.id.team_snap_members_list_item_head);
                TextView nickNameTxt = (TextView) convertView.findViewById(R.id.team_snap_members_list_item_nickName);
                TextView fullNameTxt = (TextView) convertView.findViewById(R.id.team_snap_members_list_item_fullName);
                TextView delTxt = (TextView) convertView.findViewById(R.id.team_snap_members_list_item_del);

                nickNameTxt.setText(mList.get(position).nickname);
                fullNameTxt.setText("(" + mList.get(position).fullname + ")");
                if (mList.get(position).gender.equals("1")) {
                    imageView.setImageResource(R.drawable.avater_male);
                } else {
                    imageView.setImageResource(R.drawable.avater_female);
                }
                imageLoader.displayImage(JSONInterface.mServer + "/" + mList.get(position).head, imageView, options);

                // Deleting removes the row at the captured position and then passes the same list
                // back into update. That rebuilds the adapter, refreshes the count text and
                // rechecks submit, so the positions of the rebuilt rows match the list again.
                delTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mList.remove(position);
                        notifyDataSetChanged();
                        createTeamWrapper.update(mList);
                    }
                });


                return convertView;
            }
        }

        /**
         * Sends the contest id as a string along with the contest gender. The cast requires the
         * activity to implement IGetChildActivityResult, and the result returns under REQ_CAPTAIN.
         */
        public void onCaptainLinearClick() {
            Intent intent = new Intent(parentActivity, TeamCaptainSelectActivity.class);
            intent.putExtra("contestId", "" + mGameContest.id);
            intent.putExtra("gender", mGameContest.gender);
            IGetChildActivityResult igcar = (IGetChildActivityResult) parentActivity;
            igcar.startChildActivityForResult(intent, REQ_CAPTAIN);
        }

        /**
         * Wires submit, the captain and member rows, the rules checkbox and both member links. All
         * picker launches go through the parent activity.
         */
        private void initListeners() {
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //submit
                    checkCondition();
                    // Runs checkCondition again before sending, so a button state that is out of
                    // date cannot send an incomplete team.
                    if (!submitBtn.isEnabled()) return;

                    // The request uses a fixed enroll mode, the current user id and the team name
                    // shown on screen, not the text in the name field.
                    RequestSaveTeam req = new RequestSaveTeam(isSnap());

                    req.contestId = "" + mGameContest.id;

                    req.enrollMode = getEnrollMode();

                    req.userId = "" + SportsApp.mAppInstance.getUserId();

                    req.teamName = teamNameTxt.getText().toString();

                    // With isSnap() true, the captain's id is sent as leaderId. Otherwise it would
                    // be sent as teamId.
                    if (isSnap())
                        req.leaderId = captain.id;
                    else
                        req.teamId = captain.id;

                    // Joins member ids with commas, for example ids 7, 9 and 12 give "7,9,12".
                    // get(0) is reached only after checkCondition has required a non-empty list.
                    StringBuffer memberList = new StringBuffer();
                    memberList.append(members.get(0).id);
                    for (int i = 1; i < members.size(); i++) {
                        memberList.append(",");
                        memberList.append(members.get(i).id);
                    }


                    req.playerIds = memberList.toString();

                    req.unique = SportsApp.uuid;

                    // Only a successful save gets a response here: a toast, then the move to the
                    // team-apply screen. A failed save leaves this screen as it is.
                    mLoad.load(req, new ICallback() {
                        @Override
                        public void callback(boolean succ, String msg) {
                            if (succ) {
                                Toast.makeText(parentActivity, "创建成功", Toast.LENGTH_LONG).show();

                                Turning2TeamApply();
                            }
                        }
                    });

                }
            });
            teamNameLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            captainLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCaptainLinearClick();
                }
            });

            // Passes the current selection as JSON, or "[]" when nothing is chosen yet, so the
            // picker can start from it. membersErrorTxt and memberContinueTxt below build the same
            // intent.
            membersLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parentActivity, TeamMembersSelectActivity.class);
                    intent.putExtra("contestId", "" + mGameContest.id);
                    intent.putExtra("gender", mGameContest.gender);
                    intent.putExtra("list", members == null ? new Gson().toJson(new ArrayList<TeamMembersSelectActivity.Person>()) :
                            new Gson().toJson(members));
                    intent.putExtra("isSnap", isSnap());
                    if (teamId != null)
                        intent.putExtra("teamId", teamId);
                    IGetChildActivityResult igcar = (IGetChildActivityResult) parentActivity;
                    igcar.startChildActivityForResult(intent, REQ_MEMBERS);

                }
            });

            // Each time the box is checked, the rules screen opens. Unchecking runs
            // checkCondition, which disables submit.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Intent intent = new Intent(parentActivity,
                                ShuangdaRuleActivity.class);
                        parentActivity.startActivity(intent);
                    }
                    checkCondition();
                }
            });

            // Tapping the "too few members" label reopens the member picker with the current
            // selection.
            membersErrorTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parentActivity, TeamMembersSelectActivity.class);
                    intent.putExtra("contestId", "" + mGameContest.id);
                    intent.putExtra("gender", mGameContest.gender);
                    intent.putExtra("list", members == null ? new Gson().toJson(new ArrayList<TeamMembersSelectActivity.Person>()) :
                            new Gson().toJson(members));
                    intent.putExtra("isSnap", isSnap());
                    if (teamId != null)
                        intent.putExtra("teamId", teamId);
                    IGetChildActivityResult igcar = (IGetChildActivityResult) parentActivity;
                    igcar.startChildActivityForResult(intent, REQ_MEMBERS);

                }
            });

            // The "add more" link opens the same member picker. update shows it only while fewer
            // than ten members are chosen.
            memberContinueTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parentActivity, TeamMembersSelectActivity.class);
                    intent.putExtra("contestId", "" + mGameContest.id);
                    intent.putExtra("gender", mGameContest.gender);
                    intent.putExtra("list", members == null ? new Gson().toJson(new ArrayList<TeamMembersSelectActivity.Person>()) :
                            new Gson().toJson(members));
                    intent.putExtra("isSnap", isSnap());
                    if (teamId != null)
                        intent.putExtra("teamId", teamId);
                    IGetChildActivityResult igcar = (IGetChildActivityResult) parentActivity;
                    igcar.startChildActivityForResult(intent, REQ_MEMBERS);

                }
            });

        }

        //显示的时候teamName要加
        public void show(String teamName) {
            // The team name text is replaced only when a non-empty name is given. Otherwise the
            // previous text stays.
            createTeamLinear.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            if (teamName != null && !teamName.isEmpty())
                teamNameTxt.setText(teamName);

        }


        /**
         * A null captain is ignored, so the earlier choice and its display stay as they are.
         */
        public void update(TeamCaptainSelectActivity.Person captain) {
            if (captain == null) return;
            this.captain = captain;

            captainImg.setImageResource(R.drawable.team_snap_input_captain_action);
            captainHead.setVisibility(View.VISIBLE);
            captainPassImg.setVisibility(View.VISIBLE);
            captainTxt.setTextColor(0xff228ece);
            captainTxt.setText(captain.fullname);
            // A gender of null or anything other than "1" gets the female placeholder, which stays
            // until the network image at mServer/head replaces it.
            if (captain.gender != null && captain.gender.equals("1")) {
                captainHead.setImageResource(R.drawable.avater_male);
            } else {
                captainHead.setImageResource(R.drawable.avater_female);
            }
            imageLoader.displayImage(JSONInterface.mServer + "/" + captain.head, captainHead, options);
            checkCondition();
        }

        /**
         * A null list changes nothing on screen but still clears members, so checkCondition then
         * disables submit.
         */
        public void update(List<TeamMembersSelectActivity.Person> members) {
            if (members != null) {
                membersImg.setImageResource(R.drawable.team_snap_input_members_action);
                membersListView.setVisibility(View.VISIBLE);
                membersTxt.setTextColor(0xff228ece);
                membersTxt.setText("已选" + members.size() + "人");

                // This label check uses a fixed 3, not maxEnrollNum, and only when maxEnrollNum is
                // set. Example: with two members the error label shows and "add more" is hidden;
                // with five the error is hidden and "add more" shows; at ten both are hidden.
                if (mGameContest.maxEnrollNum == null || mGameContest.maxEnrollNum.isEmpty() || mGameContest.maxEnrollNum.equals("null") || members.size() >= 3) {
                    membersErrorTxt.setVisibility(View.GONE);
                    if (members.size() < 10) {
                        memberContinueTxt.setVisibility(View.VISIBLE);
                    } else {
                        memberContinueTxt.setVisibility(View.GONE);
                    }

                } else {
                    memberContinueTxt.setVisibility(View.GONE);
                    membersErrorTxt.setVisibility(View.VISIBLE);
                }
                // A new adapter is built for each update, so the list view always shows the list
                // that was just passed in.
                MyAdatper adatper = new MyAdatper(members);
                membersListView.setAdapter(adatper);
            }
            this.members = members;
            checkCondition();
        }


        /**
         * Hides only the team section, the submit button and the checkbox. The chosen captain and
         * members are kept.
         */
        public void hide() {
            createTeamLinear.setVisibility(View.GONE);
            submitBtn.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }


        //确定报名方式
        public String getEnrollMode() {
            // Always returns "tmp", which is sent as enrollMode with every save request.
            return "tmp";
        }

        //定义是否是抢报
        public boolean isSnap() {
            // Always true. The result decides leaderId versus teamId in the save request, which
            // pass icons are shown, and the "isSnap" extra sent to the member picker.
            return true;
        }

        private void Turning2TeamApply() {
            // Sets the static refresh flag on GameDetailActivity, opens TeamApplyActivity with the
            // contest and enrollSuccess=true, and then finishes, so pressing back does not return
            // to the filled-in form.
            GameDetailActivity.needRefresh = true;
            Intent intent = new Intent(parentActivity, TeamApplyActivity.class);
            intent.putExtra("contest", mGameContest);
            intent.putExtra("enrollSuccess", true);
            parentActivity.startActivity(intent);
            parentActivity.finish();
        }
    }

    /**
     * Collapsible panel that shows the contest's details: gender limit, arena, rules, plan and
     * dates. moreBtn toggles it, and showState tracks whether it is open.
     */
    public static class MoreInfoWrapper {
        private GameContest mGameContest;
        private Activity parentActivity;
        private String mGameName;
        private ScrollView moreContent;
        private TextView gameName, sexLimit, gameItem, gameLoction,
                applyCondition, gamePlan, time;
        private Button moreBtn;


        /**
         * Starts true, so the first tap on moreBtn hides the panel. show and hide keep this flag
         * in step with the panel's visibility.
         */
        private boolean showState = true;

        public MoreInfoWrapper(Activity parentActivity, GameContest mGameContest, String gameName) {
            this.parentActivity = parentActivity;
            this.mGameContest = mGameContest;
            this.mGameName = gameName;
            initViews();
        }

        private void initViews() {
            gameItem = (TextView) parentActivity.findViewById(R.id.team_snap_more_game_item_txt);
            gameName = (TextView) parentActivity.findViewById(R.id.team_snap_more_game_name_txt);
            applyCondition = (TextView) parentActivity.findViewById(R.id.team_snap_more_apply_condition);
            sexLimit = (TextView) parentActivity.findViewById(R.id.team_snap_more_sex_limit_txt);
            time = (TextView) parentActivity.findViewById(R.id.team_snap_more_time_txt);
            gamePlan = (TextView) parentActivity.findViewById(R.id.team_snap_more_game_plan_txt);
            gameLoction = (TextView) parentActivity.findViewById(R.id.team_snap_more_loction_txt);

            moreContent = (ScrollView) parentActivity.findViewById(R.id.team_snap_more_content);

            moreBtn = (Button) parentActivity.findViewById(R.id.team_snap_moer_info_btn);
            // The info panel is wired only when gender, arena, start and end date are all present.
            // Otherwise the button, the content and game_info_view are hidden for good.
            if (mGameContest.gender != null && mGameContest.arena != null && mGameContest.scheduledStartDate != null && mGameContest.scheduledEndDate != null) {
                moreBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Toggles on showState, not on the view's visibility. That is why show and
                        // hide must be the only places that change moreContent.
                        if (!showState) {
                            //show
                            show();
                        } else {
                            //hide
                            hide();
                        }
                    }
                });

                if (mGameContest != null) {
                    gameName.setText(mGameName == null ? "" : mGameName);
                    // "male" and "mixed" get their own labels. Any other value falls through to
                    // the female label.
                    if (mGameContest.gender.equals("male")) {
                        sexLimit.setText("男");
                    } else if (mGameContest.gender.equals("mixed")) {
                        sexLimit.setText("混合");
                    } else {
                        sexLimit.setText("女");
                    }
                    gameItem.setText(mGameContest.name);
                    gameLoction.setText(mGameContest.arena);
                    // Plan lines are joined with newlines and no trailing break. When the list is
                    // empty, gamePlan keeps the text from the layout.
                    List<String> scheme = mGameContest.schemeText;
                    StringBuffer sb2 = new StringBuffer();
                    if (scheme != null && scheme.size() > 0) {
                        for (int i = 0; i < scheme.size(); i++) {
                            sb2.append(scheme.get(i));
                            if (i != scheme.size() - 1) {
                                sb2.append("\n");
                            }
                        }
                        gamePlan.setText(sb2.toString());
                    }
                    List<String> rules = mGameContest.rules;
                    StringBuffer sb = new StringBuffer();
                    // Rules are joined the same way. An empty or missing list shows a placeholder,
                    // not blank text.
                    if (rules != null && rules.size() > 0) {
                        for (int i = 0; i < rules.size(); i++) {
                            sb.append(rules.get(i));
                            if (i != rules.size() - 1) {
                                sb.append("\n");
                            }
                        }
                        applyCondition.setText(sb.toString());
                    } else {
                        applyCondition.setText("无");
                    }
                    // Both dates use the yyyy-MM-dd pattern and are joined into a single range
                    // string.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    StringBuffer sb1 = new StringBuffer();
                    sb1.append(sdf.format(mGameContest.scheduledStartDate)).append(" 到  ").append(sdf.format(mGameContest.scheduledEndDate));
                    time.setText(sb1.toString());

                }
            } else {
                // The game_info_view container is hidden along with the button and the content, so
                // the whole section disappears.
                moreBtn.setVisibility(View.GONE);
                moreContent.setVisibility(View.GONE);
                parentActivity.findViewById(R.id.game_info_view).setVisibility(View.GONE);

            }
        }

        /**
         * Called by the toggle and by the name step's show.
         */
        public void show() {
            showState = true;
            moreContent.setVisibility(View.VISIBLE);
        }

        /**
         * Called by the toggle and when the team-name check succeeds, so the panel closes as the
         * team step opens.
         */
        public void hide() {
            showState = false;
            moreContent.setVisibility(View.GONE);
        }
    }


}
