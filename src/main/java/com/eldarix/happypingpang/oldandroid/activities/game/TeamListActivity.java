/*
 * Shows the logged-in user's teams for one contest and lets them pick one to start a team entry.
 * onCreate reads the contest and game name from the intent extras, builds three wrapper views that
 * share that contest, then posts a team request; its callback either fills the list or shows the
 * empty view. Tapping a row marks that team as selected in the adapter, and the next button opens
 * the create-team view filled from the selected team. Member picks from child screens come back
 * through the IGetChildActivityResult methods and go to createTeamWrapper, while result code 100
 * closes this screen and flags GameDetailActivity for refresh.
 */
package com.eldarix.happypingpang.oldandroid.activities.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.adapter.TeamAdapter;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestTeams;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOTeam;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultGetTeamList;

import java.util.List;

/**
 * 团体比赛
 */
public class TeamListActivity extends Activity implements View.OnClickListener,
		TeamGroupActivity.IGetChildActivityResult {
	private static final String TAG = "TeamListActivity";

	private GameContest mGameContest;
	private String mGameName;

	/**
	 * Public and static, so these are shared by every instance and reassigned on each init call;
	 * back2TeamList, the next button and onChildActivityResult act on whichever were built last.
	 */
	public static TeamSnapActivity.CreateTeamWrapper createTeamWrapper;
	public static TeamSnapActivity.MoreInfoWrapper moreInfoWrapper;
	private static TeamSnapActivity.CreateTeamNameWrapper createTeamNameWrapper;

	private Activity mActivity;

	private Load mLoad;

	private ImageView mImageView_Back;
	private TextView mTextView_Title;

	private ListView mListView_Team;

	private TeamAdapter adapter;

	private LinearLayout noneLinear;

	private Button clubBtn=null;

	private View createTeamView; //创建团队

	private Button nextBtn;

	/**
	 * When true, onBackPressed reports result code 100 to the caller.
	 */
	private boolean mIfEdited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_list);
		mActivity = this;

		init();
	}
	/**
	 * Returns the screen to the plain team list by hiding the more-info and create-team wrappers
	 * and the create-team container; the wrappers must already be built by init.
	 */
	public void back2TeamList(){
		moreInfoWrapper.hide();
		createTeamView.setVisibility(View.GONE);
		createTeamWrapper.hide();
	}
	private void init() {
		// The two loaders differ only in ifNoCheck: mLoad (true) fetches the team list, and
		// loadSnap (false) is handed to the create-team wrappers.
		mLoad = new Load(mActivity);
		mLoad.setCancelable(false);
		mLoad.setHttpMethod("POST");
		mLoad.ifNoCheck(true);
		mLoad.setProgressDialogVisiility(true);

		Load loadSnap = new Load(mActivity);
		loadSnap.setCancelable(false);
		loadSnap.setHttpMethod("POST");
		loadSnap.ifNoCheck(false);
		loadSnap.setProgressDialogVisiility(true);

		// Must run before the wrappers are built, since they receive mGameContest and mGameName.
		parse();

		moreInfoWrapper = new TeamSnapActivity.MoreInfoWrapper(this,
				mGameContest, mGameName);
		createTeamWrapper=new CreateTeamListWrapper(this,
				loadSnap, mGameContest);
		createTeamNameWrapper = new TeamSnapActivity.CreateTeamNameWrapper(
				this, loadSnap, mGameContest);
		createTeamNameWrapper.hide();

		// Views are looked up before listeners are attached and before the request, whose callback
		// writes to noneLinear and the list view.
		findViews();
		setListeners();

		// A parsed contest and a logged-in user are both needed to build the request; otherwise
		// the activity closes without loading. For example, with no "contest" extra, mGameContest
		// stays null and finish runs.
		if (mGameContest != null && SportsApp.mAppInstance.isLogined()) {
			RequestTeams mRequestTeams = new RequestTeams();
			mRequestTeams.mContestId = mGameContest.id;
			mRequestTeams.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;

			mLoad.load(mRequestTeams, mCallback);
		}else{
			finish();
		}
	}
	/**
	 * Create-team wrapper for this list screen: it reports isSnap false, uses the enroll mode
	 * "created" and does nothing when the captain row is clicked.
	 */
	private static class CreateTeamListWrapper extends TeamSnapActivity.CreateTeamWrapper{
		public CreateTeamListWrapper(Activity context, Load load,
									 GameContest contest) {
			super(context, load, contest);
		}

		@Override
		public boolean isSnap(){
			return false;
		}

		@Override
		public String getEnrollMode(){
			return "created";
		}

		@Override
		public void onCaptainLinearClick(){
		}
	}

	private void findViews() {
		View process = findViewById(R.id.relative_titlebar);
		process.setVisibility(View.GONE);
		noneLinear = (LinearLayout) findViewById(R.id.team_list_none_view);
		clubBtn=(Button)noneLinear.findViewById(R.id.button1);
		createTeamView = findViewById(R.id.team_list_snap_view);
		nextBtn = (Button) findViewById(R.id.team_list_next_btn);
		mImageView_Back = (ImageView) findViewById(R.id.iv_titlebar_back);

		ImageView search = (ImageView) findViewById(R.id.iv_titlebar_search);
		search.setVisibility(View.GONE);

		mTextView_Title = (TextView) findViewById(R.id.tv_titlebar_title);
		mTextView_Title.setText("团体报名");
		mTextView_Title.setSelected(true);

		mListView_Team = (ListView) findViewById(R.id.lv_team);
	}

	private void setListeners() {
		mImageView_Back.setOnClickListener(this);
		// Opens a fixed web address outside the app with ACTION_VIEW.
		clubBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://club.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击下一步
				if(adapter!=null&&adapter.getSelectT()!=null){
					//显示创建团队视图
					createTeamView.setVisibility(View.VISIBLE);
					
					// The earlier null checks keep these calls from running before a row is
					// tapped. The selected team then supplies the wrapper's name, its id and,
					// through TeamCaptainSelectActivity.Person.parse, its person entry.
					createTeamWrapper.show(adapter.getSelectT().getName());
		            createTeamWrapper.setTeamId(adapter.getSelectT().getId());
		            createTeamWrapper.update(TeamCaptainSelectActivity.Person
		                        .parse(adapter.getSelectT()));
				}
			}
		});
		mListView_Team.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The local adapter hides the field of the same name; both refer to the adapter
				// set by setAdapter.
				TeamAdapter adapter = (TeamAdapter) mListView_Team.getAdapter();
				adapter.setSelectT((DTOTeam) adapter.getItem(position));

			}
		});
	}

	/**
	 * A missing intent or missing extras leave mGameContest and mGameName null, and init then
	 * finishes the activity.
	 */
	private void parse() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				mGameContest = GameContest.createFromBundle(data, "contest");
				mGameName = data.getString("game_name");
			}
		}
	}

	private void setAdapter(List<DTOTeam> data){
		adapter = new TeamAdapter(mActivity, data);
		mListView_Team.setAdapter(adapter);
		
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		if (mIfEdited) {
			// The same code 100 is what onActivityResult here treats as a signal to close.
			setResult(100);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == mImageView_Back) {
			onBackPressed();
		}
	}

	/**
	 * An empty list, a not-ok response and an empty or unreadable reply all show the empty view
	 * instead of the list.
	 */
	private ICallback mCallback = new ICallback() {

		@Override
		public void callback(boolean ok, String result) {
			ResultGetTeamList data = null;
			try {
				data = new Gson().fromJson(result,
						new TypeToken<ResultGetTeamList>() {
						}.getType());
			} catch (JsonParseException e) {
			}

			if (data != null && data.isOk()) {
				if (data.getData() != null
						&& !data.getData().isEmpty()) {
					// 显示数据
					setAdapter(data.getData());
				} else {
					noneLinear.setVisibility(View.VISIBLE);
				}
			} else {
				noneLinear.setVisibility(View.VISIBLE);
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 from a child closes this screen, or its parent when it runs as a child
		// activity, and marks GameDetailActivity to reload.
		if (resultCode == 100) {
			if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}
			GameDetailActivity.needRefresh = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Matches by comparing the id's string form with each team's getId, removes the first match
	 * and refreshes the list. The loop breaks right after removing, so the cached size N is never
	 * used on the shortened list.
	 */
	private void removeFromList(int id) {
		TeamAdapter t = (TeamAdapter) mListView_Team.getAdapter();
		List<DTOTeam> list = t.getSrcList();
		for (int i = 0, N = list.size(); i < N; i++) {
			if (("" + id).equals(list.get(i).getId())) {
				list.remove(i);
				t.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Shows the team count in the title: three teams give the team_list string followed by "(3队)".
	 * When no teams remain it returns result 100, flags the detail screen for refresh and closes.
	 */
	private void initData(){    	
        int counts = ((TeamAdapter)mListView_Team.getAdapter()).getSrcList().size();    	
        if(counts<=0)
	        	mTextView_Title.setText(getString(R.string.team_list));
	        else
	        	mTextView_Title.setText(getString(R.string.team_list)+"("+counts+"队)");
        if(counts<=0){
        	// 没数据了
        	setResult(100);	
			GameDetailActivity.needRefresh = true;
        	finish();
        }        
    }	
	  @Override
	    public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
	        // Only a successful REQ_MEMBERS result is handled. The "selectList" JSON written by
	        // TeamMembersSelectActivity.onFinish is turned back into Person objects and passed to
	        // the create-team wrapper.
	        if (resultCode==Activity.RESULT_OK&&requestCode==TeamSnapActivity.REQ_MEMBERS) {
	        String json = data.getExtras().getString("selectList");
	        if (json != null && !json.isEmpty()) {
	            List<TeamMembersSelectActivity.Person> selectList = new Gson().fromJson(json,
	                        new TypeToken<List<TeamMembersSelectActivity.Person>>(){}.getType());
	                    createTeamWrapper.update(selectList);
	            }
	        }
	    }

	    @Override
	    public void startChildActivityForResult(Intent intent, int requestCode) {
	        // Child screens are started through the parent activity; with no parent, nothing is
	        // started.
	        Activity parentActivity = getParent();
	        if (parentActivity != null) {
	            parentActivity.startActivityForResult(intent, requestCode);
	        }
	    }
	
}
