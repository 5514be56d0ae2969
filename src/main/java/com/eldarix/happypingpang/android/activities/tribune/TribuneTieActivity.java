/*
 * Shows a forum topic thread on top of the list-and-reply screen inherited from GameTieActivity,
 * adding forum-specific page requests, a sort toggle and a share menu. onCreate reads the forum
 * and topic IDs before the parent's onCreate runs, taking them from extras or else from a
 * deep-link URI, and then checks whether the user follows that forum. The subscription check and
 * the optional subscribe request both go through the inherited mLoad loader, and each step opens
 * the next dialog from its callback. The sort direction lives in the parent's reverse flag:
 * getListRequest and getGetOwnerReplySort read it, and the popup's order items flip it and reload
 * the list.
 */
package com.eldarix.happypingpang.android.activities.tribune;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.game.GameTieActivity;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.RequestAddPush;
import com.eldarix.happypingpang.android.business.RequestCheckPush;
import com.eldarix.happypingpang.android.business.RequestGetDetailById;
import com.eldarix.happypingpang.android.business.dto.DTOBase;
import com.eldarix.happypingpang.android.business.dto.ResultCheckPush;
import com.eldarix.happypingpang.android.message.ReadMessageUtil;
import com.eldarix.happypingpang.android.utils.DialogHelper;
import com.eldarix.happypingpang.android.utils.Screen;
import com.eldarix.happypingpang.android.utils.Utils;
import com.eldarix.happypingpang.android.widget.ImageTitleBarView;
import com.eldarix.happypingpang.android.wxapi.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TribuneTieActivity extends GameTieActivity {
	
	
	/**
	 * 贴吧ID
	 */
	private String liaobaId;
	/**
	 * 帖子主题
	 */
	private String subject;
	
	private ImageTitleBarView titleBar;
	
	/**
	 * Set from the id passed to getListRequest, so it holds the topic of the latest page request;
	 * the share link is built from it.
	 */
	private String topicId;
	
	/**
	 * Created in onCreate and used here to measure the status bar when placing the popup.
	 */
	Screen screen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that liaobaId and the inherited id are filled before the
		// parent's setup.
		parseIntent();
		super.onCreate(savedInstanceState);
		
		// A missing or empty forum ID closes the screen.
		if(liaobaId==null || "".equals(liaobaId)){
			finish();
		}
		
		subject = getIntent().getStringExtra("subject");
		
		screen = new Screen(this);
		// The thread opens in ascending order; the popup's order items change this later.
		setReverse(false);
		autoAddChannel(liaobaId);
	}
	
	/**
	 * Extras "liaoba" and "id" come first. The URI path is used only when the forum ID is missing
	 * or empty: segment 0 becomes the forum ID and segment 1 the topic ID, so a path /42/1001
	 * gives "42" and "1001". A path with fewer than two segments throws inside the try, and both
	 * IDs are reset to null.
	 */
	private void parseIntent(){
		Intent intent = getIntent();
		if (intent != null) {
			try {
				liaobaId = getIntent().getStringExtra("liaoba");
				id = getIntent().getStringExtra("id");
			} catch (Exception e) {
				liaobaId = null;
				id = null;
			}
			if (liaobaId == null || "".equals(liaobaId)) {
				Uri uri = intent.getData();
				if (uri != null) {
					try {
						List<String> strs = uri.getPathSegments();
						liaobaId = strs.get(0);
						id = strs.get(1);
					} catch (Exception e) {
						liaobaId = null;
						id = null;
					}
				}
				// Reached only in the fallback branch, and the URI is passed even when it is null.
				ReadMessageUtil.readMsg(this, uri);
			}
		}
	}
	
	/**
	 * Asks the server about the user's subscription to this forum. If the response is OK and
	 * isDraft is false, a count below 8 opens a subscribe prompt naming the forum. Any other count
	 * opens a dialog saying the list is full, with a button to ChannelActivity.
	 */
	private void autoAddChannel(String liaobaId){
		RequestCheckPush request = new RequestCheckPush();
		request.liaobaId = liaobaId;
		request.userId = SportsApp.mAppInstance.getUserId() + "";

		mLoad.load(request, new ICallback() {
			
			@Override
			public void callback(boolean ifSuccess, String result) {
				// The same JSON is parsed twice: first as DTOBase to test isOk, then as
				// ResultCheckPush to read the payload.
				DTOBase base = new Gson().fromJson(result,
						new TypeToken<DTOBase>() {
						}.getType());
				if (base.isOk()) {
					final ResultCheckPush data = new Gson()
							.fromJson(result,
									new TypeToken<ResultCheckPush>() {
									}.getType());
					if (!data.getData().isDraft()) {
						if (data.getData().getCount() < 8) {
							DialogHelper.showAlertPositiveNegative(
									TribuneTieActivity.this,
									"订阅贴吧",
									"此贴归属\""
											+ data.getData().getInfo()
													.getName()
											+ "\"是否订阅此吧?",
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Subscribes by sending the forum info object from the
											// check result back as the item to add.
											RequestAddPush request = new RequestAddPush();
											request.item = data.getData()
													.getInfo();
											request.userId = SportsApp.mAppInstance
													.getUserId()
													+ "";
											mLoad.load(request,
													new ICallback() {

														@Override
														public void callback(
																boolean ifSuccess,
																String result) {
															DTOBase base = new Gson()
																	.fromJson(
																			result,
																			new TypeToken<DTOBase>() {
																			}
																					.getType());
															if (base.isOk()) {
																// Raises TribuneFragment's static refresh flag after
																// a successful subscribe, then confirms with a
																// dialog.
																TribuneFragment.refresh = true;
																DialogHelper.showAlertPositive(
																		TribuneTieActivity.this,
																		"添加成功",
																		"\""
																				+ data.getData()
																						.getInfo()
																						.getName()
																				+ "\"添加成功！",
																		null);
															}
														}
													});
										}
									}, null);
						} else {
							// Reached when the count is 8 or more, so no subscribe request is made
							// from this screen.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									TribuneTieActivity.this);
							builder.setTitle("订阅已满");
							builder.setMessage("您关注的频道已满，请到论坛页面定制添加\""
									+ data.getData().getInfo().getName() + "\"");
							builder.setPositiveButton("去定制", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(TribuneTieActivity.this, ChannelActivity.class);
									startActivity(intent);
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
				}
			}
		});	
	}

	/**
	 * Builds one page request: 20 items per page, the page number as a string, and sort "desc"
	 * when reversed, else "asc". For example, page 2 with no reversal gives page "2", limit "20",
	 * sort "asc". It also stores the topic ID for the share link.
	 */
	@Override
	public JSONRequest getListRequest(int page, String id) {
		topicId = id;
		RequestGetDetailById request = new RequestGetDetailById();
		request.topicId = id;
		request.liaobaId = liaobaId;
		request.limit = "20";
		request.page = page + "";		request.sort = isReverse() ? "desc" : "asc";
		request.userId = SportsApp.mAppInstance.getUserId() + "";
		return request;
	}

	@Override
	public String getLouZhuString() {
		return "楼主";
	}
	
	@Override
	public String getGetOwnerReplySort() {
		// Logs an analytics event on every call, then returns the same sort value that
		// getListRequest uses.
		MobclickAgent.onEvent(this, "Button_CHANNEL_LORD");
		return isReverse() ? "desc" : "asc";
	}
	
	@Override
	public void jump2Reply(boolean isFloor, String jsonReply, String jsonPost, String jsonChildReply) {
		super.jump2Reply(isFloor, jsonReply, jsonPost, jsonChildReply);
		// The analytics event is logged after the parent has handled the reply jump.
		MobclickAgent.onEvent(this, "Button_CHANNEL_REPLY");
	}

	/**
	 * Left empty, so the role passed in has no effect on this screen.
	 */
	@Override
	protected void initRole(String role) {
		
	}
	
	@Override
	public void initTitleBar(final ImageTitleBarView titleBarView) {
		super.initTitleBar(titleBarView);
		titleBar = titleBarView;
		
		titleBarView.setTitle("主题帖");
		titleBarView.setRight(R.drawable.btn_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the popup with a y offset of 50dp converted to pixels plus the status bar
				// height, so it sits below the title bar area.
				new MorePopupWindow(TribuneTieActivity.this).showAtLocation(titleBarView, 0, 0, Utils.dip2px(TribuneTieActivity.this, 50.0F) + screen.getStatusBarHeight(titleBarView));
			}
		});
	}
	
	/**
	 * Menu with a share item and one sort item; only the item that switches away from the current
	 * order is visible.
	 */
	private class MorePopupWindow extends PopupWindow {
		
		private LinearLayout shareLinear;
		private LinearLayout zhenxuLinear;
		private LinearLayout daoxuLinear;
	    
	    /**
	     * Being focusable and outside-touchable, with a background drawable set, lets a touch
	     * outside the popup dismiss it.
	     */
	    public MorePopupWindow(Context context) {
			super();
			// 设置可触
			setFocusable(true);
			// 弹出窗体的背景
			ColorDrawable dw = new ColorDrawable(0xff000000);
			this.setBackgroundDrawable(dw);
			
			// 导入布局
			View view = LayoutInflater.from(context).inflate(
					R.layout.tribune_tie_more_pop_view, null);
			
			this.setContentView(view);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);

			// 设置弹出窗体可点击
			this.setOutsideTouchable(true);

			initViews(view);
			bindListeners();
		}
	    
	    private void initViews(View v) {
	    	shareLinear = (LinearLayout) v.findViewById(R.id.tribune_tie_share_linear);
	    	zhenxuLinear = (LinearLayout) v.findViewById(R.id.tribune_tie_zhengxu_linear);
	    	daoxuLinear = (LinearLayout) v.findViewById(R.id.tribune_tie_daoxu_linear);
	    	
	    	// When reversed, only zhenxuLinear shows, which switches back to ascending; otherwise
	    	// only daoxuLinear shows, which switches to descending.
	    	if (isReverse()) {
	    		zhenxuLinear.setVisibility(View.VISIBLE);
	    		daoxuLinear.setVisibility(View.GONE);
	    	} else {
	    		zhenxuLinear.setVisibility(View.GONE);
	    		daoxuLinear.setVisibility(View.VISIBLE);
	    	}
		}
	    
	    private void bindListeners() {
	    	shareLinear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(TribuneTieActivity.this, "Button_CHANNEL_SHARE");
					// The link is wapHome + "/talk/topic/" + forum ID + "/" + topic ID +
					// "/index/m", so forum 42 with topic 1001 gives
					// .../talk/topic/42/1001/index/m.
					new ShareDialog(TribuneTieActivity.this).show("" + subject, JSONInterface.wapHome + "/talk/topic/" + liaobaId + "/" + topicId + "/index/m");
					dismiss();
				}
			});
	    	zhenxuLinear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(TribuneTieActivity.this, "Button_CHANNEL_ORDER");
					// Each order item sets the flag, swaps which item is visible and reloads the
					// list, so the next getListRequest sends the new sort.
					setReverse(false);
					daoxuLinear.setVisibility(View.VISIBLE);
		    		zhenxuLinear.setVisibility(View.GONE);
		    		reloadList();
					dismiss();
				}
			});
	    	daoxuLinear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(TribuneTieActivity.this, "Button_CHANNEL_ORDER");
					setReverse(true);
					zhenxuLinear.setVisibility(View.VISIBLE);
		    		daoxuLinear.setVisibility(View.GONE);
		    		reloadList();
					dismiss();
				}
			});
	    }
	}

}
