/*
 * Shows the detail page of one quick contest: its brief, an enrollment bar, and a swipeable list
 * of enrolled players, with sharing and a QR code. onCreate reads game_id and category from the
 * launch extras, builds the share URL and QR bitmap, wires the views in initViews, and then calls
 * loadData. The loadData callback parses the reply with Gson into gameInfo, contestInfo and the
 * member list, then fills the brief header, both adjust-bar heads and the shared data list behind
 * ContentAdapter. The value from Game.getStatusInt decides the title, bottom bar and buttons.
 * Sub-screens report back through onActivityResult using REQ_ADD and REQ_START, and the static
 * needRefresh flag triggers a reload in onResume.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.android.share.SharePopupWindow;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.ContestApply;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordMatchListActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.adapter.BaseSwipeAdapter2;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api.FastGameApplyRequest;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api.FastGameDetailRequest;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.ContestInfoBean;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.FastGameBean;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.FastGameDetailResponse;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.GameInfoBean;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.UserBean;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.Game;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.utils.Screen;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.AdjustHeadListView;
import com.eldarix.happypingpang.oldandroid.widget.CustomPupupDialog;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.image.CicleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qr.zxing.android.coding.QRCodeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the loaded gameInfo and contestInfo and the member list that ContentAdapter reads; every
 * handler in the class works on this shared state.
 */
public class GameFastContestActivity extends FragmentActivity{
	
	/**
	 * The brief header. It is inflated in initViews, added to the list as a header, and stays GONE
	 * until initViewPager fills it.
	 */
	private View page1;
	private Button add,edit;
	/**
	 * Null until the first successful load, which is why several click handlers check it before
	 * use.
	 */
	private GameInfoBean gameInfo;
	/**
	 * Public and static, so any code can set it; onResume clears it and triggers one refresh, so
	 * each setting causes at most one reload.
	 */
	public static boolean needRefresh;
	/**
	 * topHeadView and listHeadView are handed over by AdjustHeadListView's callback, and
	 * initHeadView fills both with the same content.
	 */
	private View topHeadView;
	/**
	 * Caches avatar images both in memory and on disc for the list rows.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	
	private ImageLoader mImageCacheManager;
	private TitleBarView titleBar;
	private ContestInfoBean contestInfo;
	private View listHeadView;
	/**
	 * The same list object is passed to ContentAdapter, so changes made here show after
	 * notifyDataSetChanged. When the list is not empty, its last element is a blank UserBean used
	 * as the end row.
	 */
	private List<UserBean> data=new ArrayList<>();
	private ContentAdapter adapter;
	private ContestApply mContestApply;
	private LinearLayout bottomBar;
	private Load mLoad;
	private FastGameBean bean;
	private AdjustHeadListView listView;
	private LinearLayout slideMask;
	private LinearLayout slideOrgMask;
	private LinearLayout refreshLinear;
	/**
	 * The last reported scroll state; onScroll reads it to decide whether the refresh button goes
	 * back to full opacity.
	 */
	private int mScrollState=AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private ImageView refreshIcon;
	private LinearLayout maskLinear;
	/**
	 * A 120x120 QR of shareUrl, built before initViews because initViews reads it for the empty
	 * view.
	 */
	private Bitmap qrBitmap;
	private QRCodePopup popup;
	private String shareUrl;
    private String gameCategory;
	
	//POST_REQ_CODE
	private final int REQ_ADD=1;
	/**
	 * REQ_ADD (1) and REQ_START (2) are the request codes that onActivityResult tells apart.
	 */
	private final int REQ_START=2;
    
    /**
     * Launches with no intent flags; the four-argument overload skips setFlags when flags is 0.
     */
    public static void launchGameFastContestActivity(Context context, Bundle extras,String gameCategory){
        launchGameFastContestActivity(context, extras,gameCategory, 0);
    }
    
    /**
     * The flags are applied only when positive. The category is stored only when extras is
     * non-null, and that mutates the caller's Bundle. With null extras the activity starts without
     * a game_id, and onCreate then returns before any view is wired.
     */
    public static void launchGameFastContestActivity(Context context, Bundle extras, String gameCategory, int flags) {
        Intent intent = new Intent(context, GameFastContestActivity.class);
        if(flags > 0){
            intent.setFlags(flags);
        }
        if(extras != null){
            extras.putString("category", gameCategory);
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_fast_contest);
		mImageCacheManager = ImageLoader.getInstance();
		// The shared loader shows a non-cancelable progress dialog for requests; loadData and the
		// refresh button switch that dialog on and off later.
		mLoad=new Load(this);
		mLoad.ifNoCheck(true);
		mLoad.setCancelable(false);
		mLoad.setProgressDialogVisiility(true);
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		MobclickAgent.onEvent(this, "2083");
		// Without extras nothing is initialised, so the screen stays as the bare layout.
		if(extras==null)
			return;
		String game_id = extras.getString("game_id");
        gameCategory=extras.getString("category");
		if(game_id!=null){
			// For example, game_id "42" gives wapHome + "/match/weixinView/42?from=Android". This
			// URL feeds the share sheet, the list QR, the header QR and the popup.
			shareUrl=JSONInterface.wapHome+"/match/weixinView/"+game_id+"?from=Android";
			// The QR is created before initViews because initViews puts qrBitmap into the empty
			// view only when it is non-null.
			qrBitmap = QRCodeUtils.createQRImage(shareUrl, 120, 120, 3);
			popup = new QRCodePopup(this, shareUrl);
			// initViews has to run before loadData, because the load callback uses titleBar,
			// bottomBar, the masks and the adapter.
			initViews();
			loadData(game_id);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// The views already exist, so only the URL, the QR, the popup and the empty-view image are
		// rebuilt before reloading.
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if(extras==null)
			return;
		String game_id = extras.getString("game_id");
        gameCategory=extras.getString("category");
		if(game_id!=null){
			shareUrl=JSONInterface.wapHome+"/match/weixinView/"+game_id+"?from=Android";
			qrBitmap = QRCodeUtils.createQRImage(shareUrl, 120, 120, 3);
			popup = new QRCodePopup(this, shareUrl);
			// The empty view is looked up from the list because the local reference from initViews
			// is not kept.
			if(listView!=null&&listView.getEmptyView()!=null&&qrBitmap!=null){
				((ImageView)listView.getEmptyView().findViewById(R.id.qr_imageView)).setImageBitmap(qrBitmap);
			}
			loadData(game_id);
		}
	}

	
	
	/**
	 * Fills the brief header from the game and contest info. If either is null it returns early
	 * and the header stays GONE.
	 */
	private void initViewPager(final View page1,final GameInfoBean gameInfo,ContestInfoBean contest) {
		if(gameInfo==null||contest==null)
			return;
		page1.setVisibility(View.VISIBLE);
		TextView sponsor = (TextView)page1.findViewById(R.id.game_sponser_txt);
		TextView cosponsor = (TextView)page1.findViewById(R.id.game_cosponser_txt);
		// The sponsor and co-sponsor label slots are reused here as labels for location and time;
		// the arena and scheduled start date go into their value fields.
		sponsor.setText("比赛地点：");
		cosponsor.setText("比赛时间：");
		TextView contactName=(TextView)page1.findViewById(R.id.contact_name);
		TextView contact=(TextView)page1.findViewById(R.id.contact_phone);
		TextView sponserTxt = (TextView)page1.findViewById(R.id.tv_game_sponser);
		// Dials the number shown in the text view, which is gameInfo's phone. ACTION_DIAL opens
		// the dialer with the number filled in but does not place the call.
		contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GameFastContestActivity.this, "2079");
                final String number = ((TextView) v).getText().toString();
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                startActivity(intent);
            }
        });
		TextView cosponserTxt = (TextView)page1.findViewById(R.id.tv_game_cosponser);
		sponserTxt.setText(contest.getArena());
		contactName.setText(gameInfo.getContact());
		cosponserTxt.setText(contest.getScheduledStartDate());
		contact.setText(gameInfo.getPhone());
		
		CicleImage qrImage=(CicleImage)page1.findViewById(R.id.game_icon);
        final LinearLayout noticeLayout = (LinearLayout) page1.findViewById(R.id.game_fast_list_head_notice_linear);
        TextView noticeTxt = (TextView) page1.findViewById(R.id.game_fast_list_head_notice);
        int paddingleftright = Utils.dip2px(this, 1);
        int paddingtopbottom = Utils.dip2px(this, 60);
        qrImage.setCycleEnable(false);
        // Sets setCycleEnable(false) so the 80x80 QR is drawn square instead of being cropped as
        // an avatar.
        qrImage.setImageBitmap(QRCodeUtils.createQRImage(shareUrl, 80, 80, 3));
        qrImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the popup only if it exists and is not already open. The y offset is the
				// status bar height, which matches the popup height, since that height excludes
				// the status bar.
				if(popup!=null&&!popup.isShowing()){
					popup.showAtLocation(page1, 0, 0, new Screen(GameFastContestActivity.this).getStatusBarHeight(page1));
				}
			}

		});
		
		TextView tagName=(TextView)page1.findViewById(R.id.tag_name);
		// The tag is optional; without one the tag label keeps its layout visibility. A click
		// opens TagInfoActivity with the tag's id and name.
		if(gameInfo != null && gameInfo.tag != null){
			tagName.setVisibility(View.VISIBLE);
			tagName.setText(gameInfo.tag.name);
			tagName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GameFastContestActivity.this, TagInfoActivity.class);
                    intent.putExtra("tagid", gameInfo.tag.id);
                    intent.putExtra("tagname", gameInfo.tag.name);
                    startActivity(intent);
				}
			});
		}
		View brief=page1.findViewById(R.id.brief1);
		brief.findViewById(R.id.goTie).setVisibility(View.GONE);
		TextView title=(TextView) brief.findViewById(R.id.game_title);
		TextView location=(TextView) brief.findViewById(R.id.game_location);				
		location.setText(gameInfo.getRegionText().getDistrict());
		title.setText(gameInfo.getName());
		brief.setVisibility(View.VISIBLE);
        // The notice row is visible only when the bulletin has text; tapping it shows the full
        // bulletin in a CustomPupupDialog anchored to the header.
        if(!TextUtils.isEmpty(gameInfo.getBulletin())){
            noticeLayout.setVisibility(View.VISIBLE);
        }else{
            noticeLayout.setVisibility(View.GONE);
        }
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomPupupDialog dialog = new CustomPupupDialog(GameFastContestActivity.this);
                dialog.setMessage(gameInfo.getBulletin()).show(page1);
            }
        });
	}

	/**
	 * A load with no completion listener.
	 */
	private void loadData(final String game_id){
		loadData(game_id, null);
	}
	public interface OnLoadResultListener{
		 void onLoadResult(String jsonString);
	}
	/**
	 * Requests the contest detail for game_id as the current user. Any listener is called after
	 * every reply, whether ok or not, with the raw JSON.
	 */
	private void loadData(final String game_id,final OnLoadResultListener listener){
		FastGameDetailRequest reqData = new FastGameDetailRequest();
		reqData.user_id=""+SportsApp.mAppInstance.getUserId();
		reqData.game_id = game_id;
		mLoad.load(reqData, new ICallback() {
			@Override
			public void callback(boolean success, String jsonString) {
				// The refresh button turns the dialog off before calling here, so it is turned
				// back on so that later loads, such as enrolling, show progress again.
				mLoad.setProgressDialogVisiility(true);
				// The reply is parsed twice: first as DTOBase to read the ok flag, then as the
				// full FastGameDetailResponse.
				boolean ok = ((DTOBase) new Gson().fromJson(jsonString, new TypeToken<DTOBase>() {
				}.getType())).isOk();
				if (ok) {
					FastGameDetailResponse res = new Gson().fromJson(jsonString, new TypeToken<FastGameDetailResponse>() {
					}.getType());
					gameInfo=res.getData().getGame_info();
					contestInfo=res.getData().getContest_info();
					// The brief header and both adjust-bar heads are refreshed from the same
					// gameInfo and contestInfo.
					initViewPager(page1, gameInfo, contestInfo);
					initHeadView(GameFastContestActivity.this.listHeadView,gameInfo,contestInfo);
					initHeadView(GameFastContestActivity.this.topHeadView,gameInfo,contestInfo);
					maskLinear.setVisibility(View.GONE);
					if(contestInfo!=null&&gameInfo!=null){
						// Status below 2 is treated as the enrollment phase (title "正在报名"), 2 to 3
						// as in progress, and above 3 as finished. For example, status 3 sets the
						// in-progress title and hides the bottom bar.
						final int status = Game.getStatusInt(contestInfo.getStatus());
						// The creator id is compared as a string with the current user id, which
						// is turned into a string by concatenation.
						final boolean iscreater = gameInfo.getCreator().equals(""+SportsApp.mAppInstance.getUserId());
						titleBar.setSubmit(R.drawable.oldhpp_share, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SharePopupWindow sharePopup = new SharePopupWindow(GameFastContestActivity.this);
								// The share text asks people to sign up while status is below 2,
								// and to follow progress after that.
								sharePopup.show2ShareWebPage(shareUrl, status < 2 ? "快来报名吧！" : "快来看比赛进展！",gameInfo.getName()+"比赛，有你更精彩", null);     
							}
						});
						bottomBar.setVisibility(View.VISIBLE);
						if(status<2){
							titleBar.setTitle("正在报名");
							if(iscreater){
								edit.setVisibility(View.VISIBLE);
								add.setText("添加报名");
							}else{
								edit.setVisibility(View.GONE);
								add.setText("报名");
							}
						}else {
							if(status<=3){
								titleBar.setTitle("报名结束，比赛正在进行");
							}else{
								titleBar.setTitle("比赛结束");
							}
							bottomBar.setVisibility(View.GONE);
						}
						// Opens GameCreateActivity in edit mode with the serialized game and
						// contest info. The button is shown only to the creator during enrollment.
						edit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle extras=new Bundle();
								extras.putBoolean("isedit", true);
								extras.putSerializable("gameinfo", gameInfo);
								extras.putSerializable("contestinfo", contestInfo);
								GameCreateActivity.launchGameCreateActivity(GameFastContestActivity.this, extras);
							}
						});
						// checkLoginDialog returning true stops the click. The creator opens
						// GameFastApplyActivity for a REQ_ADD result to enroll someone, while
						// anyone else enrolls themselves directly with a FastGameApplyRequest.
						add.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(LoginHelper.checkLoginDialog(GameFastContestActivity.this)){
									return;
								}
								if(iscreater){
									MobclickAgent.onEvent(GameFastContestActivity.this, "2076");
									GameFastApplyActivity.launchForResult(GameFastContestActivity.this, REQ_ADD, gameInfo.getId(),
											contestInfo.getId(),iscreater);
								}else{
									FastGameApplyRequest reqData=new FastGameApplyRequest();
									reqData.game_id=gameInfo.getId();
									reqData.enroll_user_id=""+SportsApp.mAppInstance.getUserId();
									reqData.contest_id=contestInfo.getId();
									reqData.user_id=""+SportsApp.mAppInstance.getUserId();
									mLoad.load(reqData, new ICallback() {
										@Override
										public void callback(boolean success, String jsonString) {
											boolean ok = ((DTOBase) new Gson().fromJson(jsonString, new TypeToken<DTOBase>() {
											}.getType())).isOk();
											if (ok) {
												// On success it shows the one-time swipe hint, hides
												// the enroll button and reloads, so the list and
												// counts come from the server.
												showFirstView(GameFastContestActivity.this, slideMask, "slidemask");
												Toast.makeText(GameFastContestActivity.this	, "您已报名成功！", Toast.LENGTH_LONG).show();
												add.setVisibility(View.GONE);
												loadData(gameInfo.getId());
											}
										}
									});
									MobclickAgent.onEvent(GameFastContestActivity.this, "2077");
								}
							}
						});
						// The list is replaced only when the reply has members; an empty or
						// missing member list leaves the current rows in place.
						if(!(res.getData().getEnroll_member()==null||res.getData().getEnroll_member().isEmpty()))
						{
							data.clear();
							if(iscreater){
								showFirstView(GameFastContestActivity.this, slideOrgMask, "slideorgmask");
							}
							data.addAll(res.getData().getEnroll_member());
							// trailing placeholder row for the end item
							if(!data.isEmpty()){
								// With two members, data becomes [m1, m2, blank], so the count is
								// 3 and ContentAdapter draws the blank row as TYPE_END.
								data.add(new UserBean());
							}
							// For a non-creator, the enroll button is hidden when the first listed
							// member is the current user.
							if(data.get(0).getUser_id().equals(""+SportsApp.mAppInstance.getUserId())&&!iscreater){
								add.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}
						// Clearing the animation lets the refresh button accept the next click,
						// since it only starts a reload when no animation is attached. Note that
						// this runs only when both infos are present.
						refreshIcon.clearAnimation();
						refreshLinear.setSelected(false);
					}
				}
				if(listener!=null){
					listener.onLoadResult(jsonString);
				}
			}
		});
	}
	/**
	 * Going back only finishes this activity; the title bar back button and the system back key
	 * both come here.
	 */
	private void back() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled; cancelled sub-screens change nothing.
		if(resultCode==RESULT_OK){
			if(requestCode==REQ_ADD){
				if(gameInfo==null)	return;
				// Updates the enroll count on the client instead of reloading, then redraws both
				// heads with the new number.
				gameInfo.setEnrollNum(gameInfo.getEnrollNum()+1);
				initHeadView(GameFastContestActivity.this.listHeadView,gameInfo,contestInfo);
				initHeadView(GameFastContestActivity.this.topHeadView,gameInfo,contestInfo);
				// If the list was empty, the blank end row is added first so the new player is not
				// drawn as the end row. For example, [] becomes [blank] and then [user, blank].
				if (GameFastContestActivity.this.data.isEmpty()) {
					GameFastContestActivity.this.data.add(new UserBean());
				}
				UserBean apply = (UserBean)(data.getSerializableExtra("user"));
				GameFastContestActivity.this.data.add(0, apply);
				adapter.notifyDataSetChanged();
				showFirstView(GameFastContestActivity.this, slideOrgMask, "slideorgmask");
			}
			// After the contest is started, the page reloads first, so contestInfo holds the new
			// status before the match list is opened.
			if(requestCode==REQ_START){
				loadData(gameInfo.getId(), new OnLoadResultListener() {
					@Override
					public void onLoadResult(String jsonString) {
						jump2RecordMatchList();
					}
				});
			}
		}
	}
	/**
	 * Shows view v until the user taps it once. The flag is stored under key in a preferences file
	 * also named key and defaults to true. A tap writes false, and later calls hide v straight
	 * away. Null arguments do nothing.
	 */
	private void showFirstView(Context context,View v,String key){
		if(v==null||context==null||key==null)
			return;
		final String token=key;
		final SharedPreferences sharedPreferences=context.getSharedPreferences(token, Context.MODE_PRIVATE);
		if(sharedPreferences.getBoolean(token, true)){
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putBoolean(token, false);
					// commit writes synchronously, so the hint stays dismissed even if the screen
					// closes right away.
					edit.commit();
					v.setVisibility(View.GONE);
				}
			});
		}else{
			v.setVisibility(View.GONE);
		}
	}
	@Override
	public void onBackPressed() {
		back();
	}
	/**
	 * The list adapter over the shared member list: the last position is always the blank end row,
	 * and every other row is a swipeable member item.
	 */
	private class ContentAdapter extends BaseSwipeAdapter2{
		private final int TYPE_ITEM=0;
		private final int TYPE_END=1;
		private Context context;
		private LayoutInflater inflater;
		private List<UserBean> data;
		public ContentAdapter(Context context,List<UserBean> data){
			this.context=context;
			inflater=LayoutInflater.from(context);
			this.data=data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getItemViewType(int position) {
			// The last position is the end row. For count 3, positions 0 and 1 are items and
			// position 2 is the end row; an empty list has no rows.
			if (getCount()-1==position) {
				return TYPE_END;
			}else{
				return TYPE_ITEM;
			}
		}
		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled convertViews matched to their layout, so an end row is
			// never reused as a member row.
			return 2;
		}
		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.fast_content_item_swipe;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type=getItemViewType(position);
			if (convertView==null) {
				convertView=generateView(position, parent);
				// Only member rows are registered with mItemManger, both on creation and on reuse;
				// the end row takes no part in swiping.
				if (type==TYPE_ITEM) {
					mItemManger.initialize(convertView, position);
				}
			}else{
				if (type==TYPE_ITEM) {
					mItemManger.updateConvertView(convertView, position);	
				}
			}
			fillValues(position, convertView);
			return convertView;
		}
		
		@Override
		public View generateView(int position, ViewGroup parent) {
		  if (getItemViewType(position)==TYPE_END) {
			  return inflater.inflate(R.layout.game_fast_content_listview_end_item, parent,false);
		  }else{
			  return  inflater.inflate(R.layout.game_fast_content_listview_item, parent,false); 
		  }
		}

		@Override
		public void fillValues(int position, View v) {
			// The end row has nothing to bind.
			if(getItemViewType(position)==TYPE_END) return;
			final UserBean item=(UserBean) getItem(position);
			LinearLayout itemBg=(LinearLayout) v.findViewById(R.id.fast_content_item_bg);
			final CicleImage userIcon=(CicleImage) v.findViewById(R.id.fast_content_item_head);
			final ImageView userSex=(ImageView) v.findViewById(R.id.fast_content_item_sex);
			final ImageView userPhone=(ImageView) v.findViewById(R.id.fast_content_item_phone);
			TextView name=(TextView) v.findViewById(R.id.fast_content_item_name);
			TextView rank=(TextView) v.findViewById(R.id.fast_content_item_rank);
			TextView address=(TextView) v.findViewById(R.id.fast_content_item_address);
			TextView callPhone=(TextView) v.findViewById(R.id.fast_content_item_call);
			TextView userInfo=(TextView) v.findViewById(R.id.fast_content_item_user_info);
			TextView cancel=(TextView) v.findViewById(R.id.fast_content_item_apply);
			TextView reject =(TextView) v.findViewById(R.id.fast_content_item_abstain);
			TextView time=(TextView) v.findViewById(R.id.fast_content_item_time);
			TextView me=(TextView) v.findViewById(R.id.fast_content_item_me);
			// The current user's row gets a grey background, the "me" badge and the user-info
			// link.
			if(item.getUser_id().equals(""+SportsApp.mAppInstance.getUserId())){
				itemBg.setBackgroundColor(Color.parseColor("#f8f8f8"));
				me.setVisibility(View.VISIBLE);
				userInfo.setVisibility(View.VISIBLE);
			}else{
				itemBg.setBackgroundColor(Color.WHITE);
				me.setVisibility(View.GONE);
				userInfo.setVisibility(View.GONE);
			}
			// A blank or missing rank hides the label; otherwise rank "3" shows as "第3名".
			if(item.getRank()==null||item.getRank().isEmpty()){
				rank.setVisibility(View.GONE);
			}else{
				rank.setVisibility(View.VISIBLE);
				rank.setText("第"+item.getRank()+"名");
			}
			// The row buttons depend on status and role. During enrollment, the creator can cancel
			// any row and call everyone except themselves, while others can cancel only their own
			// row. While the contest runs, only the creator's call button remains, and after it
			// all are hidden.
			if(GameFastContestActivity.this.gameInfo != null
                    && GameFastContestActivity.this.contestInfo != null){
                int status=Game.getStatusInt(GameFastContestActivity.this.contestInfo.getStatus());
                boolean iscreater=GameFastContestActivity.this.gameInfo.getCreator().equals(""+SportsApp.mAppInstance.getUserId());
                if(status<2){
                    if(iscreater){
                        if(item.getUser_id().equals(""+SportsApp.mAppInstance.getUserId()))callPhone.setVisibility(View.GONE);
                        else callPhone.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.VISIBLE);
                        reject.setVisibility(View.GONE);
                    }else{
                        callPhone.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);
                        reject.setVisibility(View.GONE);
                        if(item.getUser_id().equals(""+SportsApp.mAppInstance.getUserId()))cancel.setVisibility(View.VISIBLE);
                    }
                }else if(status<=3){
                    if(iscreater){
                        if(item.getUser_id().equals(""+SportsApp.mAppInstance.getUserId()))callPhone.setVisibility(View.GONE);
                        else callPhone.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.GONE);
                        reject.setVisibility(View.GONE);
                    }else{
                        callPhone.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);
                        reject.setVisibility(View.GONE);
                        if(item.getUser_id().equals(""+SportsApp.mAppInstance.getUserId()))reject.setVisibility(View.GONE);
                    }
                }else{
                    callPhone.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    reject.setVisibility(View.GONE);
                }
				// These listeners are set only when both infos are loaded; a button that is GONE
				// cannot be tapped anyway.
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(GameFastContestActivity.this);
						builder  
						.setTitle("重要提示");  
						builder  
						.setMessage("确定要取消此处的报名么？"); 
						builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (mContestApply==null) {
									mContestApply=new ContestApply(GameFastContestActivity.this);
								}
								MobclickAgent.onEvent(GameFastContestActivity.this, "2078");
								// The contest and user ids are parsed as ints for ContestApply. On
								// success the row is removed, the enroll button returns, and the
								// count drops by one in both heads. The dialog is dismissed
								// whatever the outcome.
								mContestApply.cancelApply(Integer.parseInt(contestInfo.getId()), Integer.parseInt(item.getUser_id()), new ICallback() {
									@Override
									public void callback(boolean success, String jsonString) {
										if (success) {
											// Here data is the adapter's field, which is the same
											// list object as the activity's, so both see the
											// removal.
											data.remove(item);
											notifyDataSetChanged();
                                            add.setVisibility(View.VISIBLE);
											gameInfo.setEnrollNum(gameInfo.getEnrollNum()-1);
											initHeadView(GameFastContestActivity.this.listHeadView,gameInfo,contestInfo);
											initHeadView(GameFastContestActivity.this.topHeadView,gameInfo,contestInfo);
											Toast.makeText(GameFastContestActivity.this, getString(R.string.cancel_apply_success), Toast.LENGTH_SHORT).show();
											adapter.closeAllItems();
										}
										dialog.dismiss();
									}
								});
							}  
						}); 
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}  
						}); 
						builder.create().show(); 
					}
				});
                // Asks for confirmation before opening the dialer with the member's mobile number.
                callPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        //启动电话应用
                        final String number = item.getMobile();
                        AlertDialog.Builder dialog=new AlertDialog.Builder(GameFastContestActivity.this);
                        dialog.setMessage("是否拨通号码为："+number+"的电话");
                        dialog.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                                startActivity(intent);
                                MobclickAgent.onEvent(GameFastContestActivity.this, "2079");
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.create().show();
                    }
                });
				// This link is visible only on the current user's row and opens their own
				// UserInfoActivity after the login check.
				userInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(LoginHelper.checkLoginDialog(GameFastContestActivity.this)){
							return;
						}
						Intent intent = new Intent(GameFastContestActivity.this, UserInfoActivity.class);
						startActivity(intent);
					}
				});
			}
			// Only the exact value "male" gives the male avatar and enables the sex icon; null or
			// any other value falls back to the female default.
			if(item.getGender()!=null&&item.getGender().equals("male")){
				userSex.setEnabled(true);
				userIcon.setImageResource(R.drawable.avater_male);
			}else{
				userSex.setEnabled(false);
				userIcon.setImageResource(R.drawable.avater_female);
			}
			name.setText(item.getFullname());
			address.setText(item.getCity());
			// A null enroll type or "app" shows the phone icon. Any other type makes it INVISIBLE,
			// which keeps its space in the row.
			if(item.getEnroll_type()==null||item.getEnroll_type().equals("app")){
				userPhone.setVisibility(View.VISIBLE);
			}else{
				userPhone.setVisibility(View.INVISIBLE);
			}
			time.setText(item.getCreated());
			// The avatar URL is mServer + "/" + avatar. It is stored as the view tag so that a
			// load finishing after the view was recycled for another row is ignored.
			final String avatarUrl=JSONInterface.mServer+"/"+item.getAvatar();
			userIcon.setTag(avatarUrl);
			mImageCacheManager.loadImage(avatarUrl, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}
				@Override
				public void onLoadingComplete(String imageUri, View loadedImage,
						Bitmap loadedBitmap) {
					// The bitmap is applied only if the view still shows this item; otherwise the
					// placeholder avatar set above stays.
					if(avatarUrl.equals(userIcon.getTag())){
						userIcon.setImageBitmap(loadedBitmap);
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});

            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouterHelper.startUserCardActivity(context, item.getUser_id());
                }
            });
		}
	}
	/**
	 * Reloads at most once per raised flag by performing the refresh button's click, which does
	 * nothing until gameInfo has loaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(needRefresh&&refreshLinear!=null){
			needRefresh=false;
			this.refreshLinear.performClick();
		}
	}
	/**
	 * Finds and wires the views. It must run after the QR is built and before any load, since the
	 * loaders and onNewIntent rely on these fields.
	 */
	private void initViews(){
		titleBar=(TitleBarView) findViewById(R.id.game_fast_titleBar);
		titleBar.setCancel(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		titleBar.setBackground(R.color.game_fast_detail_bg);
		bottomBar=(LinearLayout) findViewById(R.id.game_fast_content_bottom_bar);
		refreshIcon=(ImageView) findViewById(R.id.game_fast_content_refresh);
		refreshLinear=(LinearLayout) findViewById(R.id.game_fast_content_refresh_linear);
		slideOrgMask=(LinearLayout) findViewById(R.id.game_fast_content_org_slide_mask);
		slideMask=(LinearLayout) findViewById(R.id.game_fast_content_slide_mask);
		maskLinear=(LinearLayout) findViewById(R.id.game_fast_content_mask);
		edit=(Button) findViewById(R.id.game_fast_content_edit);
		add=(Button) findViewById(R.id.game_fast_content_add);
        page1 = View.inflate(this, R.layout.game_brief,null);
        page1.setVisibility(View.GONE);
		listView=(AdjustHeadListView) findViewById(R.id.game_fast_content_listview);
        // The brief header is added before setAdapter, which older ListView versions require for
        // headers.
        listView.addHeaderView(page1);
		// Despite the name, this view is the list's empty view. It gets the 120x120 QR, and
		// tapping it opens the large QR popup.
		View headerView=LayoutInflater.from(this).inflate(R.layout.game_fast_empty_view, listView, false);
		if(qrBitmap!=null){
			ImageView qrView=(ImageView) headerView.findViewById(R.id.qr_imageView);
			qrView.setImageBitmap(qrBitmap);
			qrView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popup.showAtLocation(page1, 0, 0, new Screen(GameFastContestActivity.this).getStatusBarHeight(page1));
				}
			});
		}
		listView.setEmptyView(headerView);
		// The empty view starts hidden.
		headerView.setVisibility(View.GONE);
		// AdjustHeadListView supplies a pinned top head and an in-list head of the same layout;
		// both stay hidden until initHeadView has data.
		listView.setHeadViewRes(R.layout.game_fast_adjust_bar, new AdjustHeadListView.HeadCallback() {
			@Override
			public void callBack(View topHead, View listHead) {
				GameFastContestActivity.this.topHeadView=topHead;
				GameFastContestActivity.this.listHeadView=listHead;
				GameFastContestActivity.this.topHeadView.setVisibility(View.GONE);
				GameFastContestActivity.this.listHeadView.setVisibility(View.GONE);
			}
		});
		// The adapter gets the activity's own data list, so later changes to data reach it
		// directly.
		adapter=new ContentAdapter(this,data);
		listView.setAdapter(adapter);
		refreshLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads only when no spin is running and a game is loaded, so repeated taps
				// don't start overlapping requests. The progress dialog is switched off because
				// the spinning icon already shows the load.
				if(refreshIcon.getAnimation()==null&&gameInfo!=null){
					Animation rotate = AnimationUtils.loadAnimation(GameFastContestActivity.this,
							R.anim.anim_rotate_forever);
					refreshIcon.startAnimation(rotate);
					refreshLinear.setSelected(true);
					mLoad.setProgressDialogVisiility(false);
					loadData(gameInfo.getId());
				}
			}
		});
		// The refresh button fades to half opacity while the list scrolls and returns to full
		// opacity once the scroll state is idle.
		listView.setOnScrollListener2(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==SCROLL_STATE_IDLE){
					refreshLinear.setAlpha(1.0f);
				}
				mScrollState=scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				refreshLinear.setAlpha(0.5f);
				if(mScrollState==SCROLL_STATE_IDLE){
					refreshLinear.setAlpha(1.0f);
				}
			}
		});
	}
	
	/**
	 * Fills one adjust-bar head with the enroll count, a status line and the start or bracket
	 * button, based on status and whether the current user is the creator. Null info leaves the
	 * head hidden.
	 */
	private void initHeadView(View page,GameInfoBean gameInfo,ContestInfoBean contestInfo) {
		if(gameInfo==null||contestInfo==null)
			return;
		page.setVisibility(View.VISIBLE);
		TextView countTxt=(TextView) page.findViewById(R.id.game_fast_adjust_bar_txt1);
		TextView statsDescTxt=(TextView) page.findViewById(R.id.game_fast_adjust_bar_txt2);
		TextView statsTxt=(TextView) page.findViewById(R.id.game_fast_adjust_bar_txt3);
		Button startBtn=(Button) page.findViewById(R.id.game_fast_adjust_bar_btn);
		final int status=Game.getStatusInt(contestInfo.getStatus());
		final boolean iscreater=gameInfo.getCreator().equals(""+SportsApp.mAppInstance.getUserId());
		if(status<2){
			statsTxt.setText(iscreater?"等待您开赛":"等待组织者开赛");
			statsDescTxt.setVisibility(View.GONE);
			// With no enrollments the creator sees "比赛创建成功" and others see "0人报名"; otherwise the
			// count is shown, for example "5人报名".
			if(gameInfo.getEnrollNum()>0){
				countTxt.setText(gameInfo.getEnrollNum()+"人报名");
			}else{
				countTxt.setText(iscreater?"比赛创建成功":"0人报名");
			}
			if (iscreater) {
				startBtn.setVisibility(View.VISIBLE);
				startBtn.setText("开赛");
				startBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The adapter count includes the blank end row, so fewer than 3 means
						// fewer than two real members and starting is refused.
						if (adapter.getCount()<3) {
							Toast.makeText(GameFastContestActivity.this, "开赛需要2人以上报名！", Toast.LENGTH_LONG).show();
						}else{
							AlertDialog.Builder builder = new AlertDialog.Builder(GameFastContestActivity.this);
							builder.setTitle("重要提示");
							builder.setMessage("亲！点击“开赛”后会生成比赛对阵表，在对阵表上进行计分操作，计分完成后自动出名次。开赛后报名通道会自动关闭~");
							builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(GameFastContestActivity.this, "2081");
                                    // Opens GameFormatActivity for a REQ_START result;
                                    // onActivityResult then reloads and opens the match list.
                                    GameFormatActivity.launchForResult(GameFastContestActivity.this,REQ_START, contestInfo,gameInfo);
								}
							});
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
				});
			}else{
				startBtn.setVisibility(View.GONE);
			}
		}else if(status<=3){
			statsTxt.setText("已开赛，比赛正在进行中");
			statsDescTxt.setVisibility(View.GONE);
			countTxt.setText(gameInfo.getEnrollNum()+"人报名");
			startBtn.setText("看对阵");
			startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jump2RecordMatchList();
                }
            });
		}else{
			statsTxt.setText("比赛结束");
			statsDescTxt.setVisibility(View.GONE);
			countTxt.setText(gameInfo.getEnrollNum()+"人报名");
			startBtn.setText("看对阵");
            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jump2RecordMatchList();
                }
            });
		}
	}

    /**
     * Stops with a toast for cancelled or draft contests, or when the login dialog is shown.
     * Otherwise it copies the contest fields into a GameContest and starts
     * RecordMatchListActivity. It reuses this activity's own intent, so the extras are added to
     * that intent.
     */
    private void jump2RecordMatchList() {
        if(ifCanceled())return;
        if(ifDraft())return;
        if(LoginHelper.checkLoginDialog(this))return;
        Intent data=getIntent();
        GameContest contest=new GameContest();
        // The contest id is parsed from a string into the int field that GameContest holds.
        contest.id=Integer.parseInt(contestInfo.getId());
        contest.name=contestInfo.getName();
        contest.mode=contestInfo.getMode();
        contest.schemeText=contestInfo.getScheme();
        contest.gameCategory=gameCategory;
        data.putExtra("contest", contest);
        data.putExtra("isfast", true);
        data.setClass(this, RecordMatchListActivity.class);
        startActivity(data);
        MobclickAgent.onEvent(this, "2082");
    }

    /**
     * True, with a toast, only when loaded contest info has status "cancel"; if nothing is loaded
     * yet, the check passes.
     */
    private boolean ifCanceled(){
        if(contestInfo==null)return false;
        else if(contestInfo.getStatus().equals("cancel")){
            Toast.makeText(this, R.string.contest_canceled, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Works like ifCanceled but checks for status "draft".
     */
    private boolean ifDraft(){
        if(contestInfo==null)return false;
        else if(contestInfo.getStatus().equals("draft")){
            Toast.makeText(this, R.string.contest_draft, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

	/**
	 * A full-width popup with a 410px QR of the share URL over a semi-transparent black
	 * background. Tapping anywhere closes it, and tapping the image area saves the QR to the
	 * gallery.
	 */
	private class QRCodePopup  extends PopupWindow{
		private Screen screen;
		private Context context;
		private boolean saved = false;
		ImageView qrcode;
		public QRCodePopup(final Activity context,String url) {
			screen=new Screen(context);
			this.context=context;
			this.setFocusable(true);
			setBackgroundDrawable(new ColorDrawable(0x99000000));
			View view=LayoutInflater.from(context).inflate(R.layout.popup_qrcode_layout, null);
			setContentView(view);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// The height leaves out the status bar, which matches the y offset the callers pass to
			// showAtLocation.
			setHeight(screen.getHeight()-screen.getStatusBarHeight(context.getWindow().getDecorView()));
			qrcode = (ImageView)view.findViewById(R.id.popup_qrcode_image);
			// This larger bitmap is built once per popup; onCreate and onNewIntent each create a
			// new popup and therefore a new bitmap.
			final Bitmap bitmap = QRCodeUtils.createQRImage(url, 410, 410);
			qrcode.setImageBitmap(bitmap);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
				
			});
            view.findViewById(R.id.popup_qrcode_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved flag limits each popup instance to one gallery insert, but the
                    // toast appears on every tap.
                    if (!saved) {
                        saved = true;
                        MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                bitmap, System.currentTimeMillis() + "", "happySport");
                    }
                    Toast.makeText(context, "图片已保存到本地相册中！", Toast.LENGTH_LONG).show();
                }
            });
		}
	}
}
