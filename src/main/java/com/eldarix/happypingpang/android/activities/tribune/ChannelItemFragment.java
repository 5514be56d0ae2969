/*
 * Shows one channel's posts in a pull-to-refresh list, fetching pages of 20 with a POST request
 * built from the channel passed in the arguments. loadData sends the request, and its callback
 * merges the response into the one list that the fragment and its adapter share. Hot entries go at
 * the head and regular posts go after them. isLoading and isEmpty decide whether reaching the last
 * row may fetch the next page. Each row of a full post can open EditPopupWindow. After the user
 * confirms, its delete and stick actions send a request and, on success, edit the shared list in
 * place.
 */
package com.eldarix.happypingpang.android.activities.tribune;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestDeleteTopic;
import com.eldarix.happypingpang.android.business.RequestGetDefaultList;
import com.eldarix.happypingpang.android.business.RequestSetStick;
import com.eldarix.happypingpang.android.business.dto.DTOBase;
import com.eldarix.happypingpang.android.business.dto.DTOChannelItem;
import com.eldarix.happypingpang.android.business.dto.DTOTribuneItem;
import com.eldarix.happypingpang.android.business.dto.DTOTribuneItemBase;
import com.eldarix.happypingpang.android.business.dto.ResultGetDefaultList;
import com.eldarix.happypingpang.android.utils.DialogHelper;
import com.eldarix.happypingpang.android.utils.Screen;
import com.eldarix.happypingpang.android.widget.ListViewFootView;
import com.eldarix.happypingpang.android.widget.PostImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChannelItemFragment extends Fragment {
	private PullToRefreshListView listview;
	private ListViewFootView footView;

	private ImageLoader loader;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	private ChannelItemAdapter adapter;
	private Load mLoad;
	/**
	 * Handed to the adapter by reference, so every change here followed by notifyDataSetChanged is
	 * what the list view shows.
	 */
	private List<DTOTribuneItemBase> list = new ArrayList<DTOTribuneItemBase>();
	/**
	 * Number of the last page that loaded successfully; it starts at 1.
	 */
	private int pageIndex = 1;
	/**
	 * Set before every request and cleared in its callback whether or not the request succeeded,
	 * so the last-row listener never starts a second fetch while one is running.
	 */
	private boolean isLoading = false;
	private DTOChannelItem item;
	/**
	 * Set once a response looks like the last page, or lacks data; while it is set, paging stops
	 * and the footer shows its empty state.
	 */
	private boolean isEmpty = false;
	private Screen screen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoad = new Load(getActivity());
		mLoad.ifNoCheck(true);
		mLoad.setHttpMethod("POST");
		mLoad.setProgressDialogVisiility(false);
		// Requires a "channel" argument holding a serializable DTOChannelItem; its id and type go
		// into every list request.
		item = (DTOChannelItem) getArguments()
				.getSerializable("channel");
		loader = ImageLoader.getInstance();
		screen = new Screen(getActivity());
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.channel_item_fragment, container,
				false);
		listview = (PullToRefreshListView) view
				.findViewById(R.id.channel_item_listView);
		// Only pull-down refresh is enabled; the next page is fetched by the last-row listener
		// instead.
		listview.setMode(Mode.PULL_DOWN_TO_REFRESH);
		footView = new ListViewFootView(getActivity());
		// The footer is added here, before setAdapter runs in onViewCreated, because older
		// ListView versions reject footers added after an adapter is set.
		listview.getRefreshableView().addFooterView(footView);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
		adapter = new ChannelItemAdapter(getActivity(), list);
		
		listview.setAdapter(adapter);
		// The list field outlives the view, so a recreated view reuses rows it already holds and
		// fetches page 1 only when there are none.
		if(list.isEmpty()){
			isLoading = true;
			loadData(pageIndex);
		}
		listview.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Page is advanced only when a request succeeds, so skipped or failed triggers do
				// not skip pages.
				if (!isLoading && !isEmpty) {
					isLoading = true;
					footView.setEmpty(false);
					loadData(pageIndex + 1);
				} else if (isEmpty) {
					footView.setEmpty(true);
				}
			}
		});
	};

	/**
	 * isEmpty is not reset here; the page-1 callback sets it again from the new response.
	 */
	public void refresh() {
		list.clear();
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		isLoading = true;
		loadData(pageIndex);
	}

	private void loadData(final int page) {
		RequestGetDefaultList request = new RequestGetDefaultList();
		request.userId = "" + SportsApp.mAppInstance.getUserId();
		request.limit = "20";
		request.page = "" + page;
		request.id = item.getId();
		request.type = item.getType();
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {
				// Parsed first only as DTOBase to check the status; the full result type is parsed
				// only after isOk.
				DTOBase base = new Gson().fromJson(result,
						new TypeToken<DTOBase>() {
						}.getType());
				if (base != null && base.isOk()) {
					// The page counter moves only here, on success, so a failed request for page 3
					// leaves pageIndex at 2 and the next trigger asks for page 3 again.
					pageIndex = page;
					ResultGetDefaultList data = new Gson().fromJson(result,
							new TypeToken<ResultGetDefaultList>() {
							}.getType());
					if (data.getData() != null) {
						List<DTOTribuneItemBase> hots = data.getData()
								.getHot();
						if (hots != null && hots.size() > 0) {
							// Hot entries sit at the head: an empty list takes them all, and a
							// list at least as long has its first hots.size() slots overwritten.
							// With 23 rows and 3 hots, slots 0 to 2 are replaced; a non-empty list
							// shorter than the hot list keeps its rows unchanged.
							if (list.isEmpty()) {
								list.addAll(hots);
							} else if (list.size() >= hots.size()) {
								for (int i = 0; i < hots.size(); i++) {
									list.set(i, hots.get(i));
								}
							} 
						}else{
							isEmpty = true;
						}
						if (data.getData().getList() != null) {
							// A page is the last one when hot entries and posts together number
							// fewer than the limit of 20. For example, 3 hots plus 15 posts is 18,
							// so isEmpty is set; no hots plus 20 posts clears it.
							if (data.getData().getList().size()
									+ (hots != null ? hots.size() : 0) < 20) {
								isEmpty = true;
							} else {
								isEmpty = false;
							}
							// Rows equal to incoming posts are removed before the posts are
							// appended, so a post the server repeats appears once, at the tail.
							list.removeAll(data.getData().getList());
							list.addAll(data.getData().getList());
						} else {
							isEmpty = true;
						}
					}else{
						isEmpty = true;
					}
					adapter.notifyDataSetChanged();
				}
				// Runs on failure as well, so the loading flag and the refresh spinner are always
				// released.
				isLoading = false;
				listview.onRefreshComplete();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listview.onRefreshComplete();
	}

	private class ChannelItemAdapter extends BaseAdapter {

		LayoutInflater inflater;
		/**
		 * The same list instance the fragment fills.
		 */
		List<DTOTribuneItemBase> list;
		TextView hotName;

		public ChannelItemAdapter(Context context,
				List<DTOTribuneItemBase> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private static final int TYPE_TRI = 0;
		private static final int TYPE_HOT = 1;

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Any DTOTribuneItem gets the full post layout; every other DTOTribuneItemBase is a
			// hot row. This is why the view type count is 2.
			return list.get(position) instanceof DTOTribuneItem ? TYPE_TRI
					: TYPE_HOT;
		}

		/**
		 * Child views of the row being bound; getView looks them up again on every call before
		 * filling them.
		 */
		private ImageView portrait;
		private ImageView sex;
		private TextView nickName;
		private TextView time;
		private TextView msgCount;
		private TextView title;
		private TextView dec;
		private PostImageView postImageView;
		private LinearLayout guanliLinear;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Object item = getItem(position);
			// A new row is inflated only when nothing is recycled; a recycled view always has the
			// same type because getItemViewType separates the two layouts.
			if (convertView == null) {
				if (getItemViewType(position) == TYPE_TRI) {
					convertView = inflater.inflate(R.layout.channel_list_item,
							parent, false);
				} else if (getItemViewType(position) == TYPE_HOT) {
					convertView = inflater.inflate(
							R.layout.channel_list_hot_item, parent, false);
				}
			}
			if (getItemViewType(position) == TYPE_TRI) {
				portrait = (ImageView) convertView
						.findViewById(R.id.channel_list_item_portrait);
				sex = (ImageView) convertView
						.findViewById(R.id.channel_list_item_sex);
				sex.setVisibility(View.GONE);
				nickName = (TextView) convertView
						.findViewById(R.id.channel_list_item_nickName);
				time = (TextView) convertView
						.findViewById(R.id.channel_list_item_time);
				msgCount = (TextView) convertView
						.findViewById(R.id.channel_list_item_msg_count);
				title = (TextView) convertView
						.findViewById(R.id.channel_list_item_title);
				dec = (TextView) convertView
						.findViewById(R.id.channel_list_item_content);
				postImageView = (PostImageView) convertView
						.findViewById(R.id.channel_list_item_postImageView);
				guanliLinear = (LinearLayout) convertView
						.findViewById(R.id.channel_list_item_guanli_linear);

			} else if (getItemViewType(position) == TYPE_HOT) {
				hotName = (TextView) convertView
						.findViewById(R.id.channel_list_hot_item_name);
			}
			if (getItemViewType(position) == TYPE_TRI) {
				final DTOTribuneItem tItem = (DTOTribuneItem) item;
				if (tItem.getUser() != null) {
					loader.displayImage(tItem.getUser().getImg(), portrait,
							options);
					portrait.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
					// A sex value of "1" enables the icon; any other value disables it.
					if (tItem.getUser().getSex().equals("1")) {
						sex.setEnabled(true);
					} else {
						sex.setEnabled(false);
					}
					nickName.setText(tItem.getUser().getNickname());
				}
				time.setText(tItem.getShow_time());
				msgCount.setText(tItem.getNum_of_reply());
				title.setText(tItem.getSubject());
				dec.setText(tItem.getIntroduction());
				postImageView.setUrls(tItem.getImages(), tItem.getImages());
				//管理者有操作链球权限或贴子作者，才能操作链球
				if (tItem.isCan_stick() || tItem.getCan_delete()>0) {
					guanliLinear.setVisibility(View.VISIBLE);
				} else {
					guanliLinear.setVisibility(View.GONE);
				}
				guanliLinear.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The anonymous subclass supplies the delete and stick actions, capturing
						// the bound item and tItem.
						new EditPopupWindow(getActivity(), listview) {

							@Override
							protected void onDeleteClick() {
								MobclickAgent.onEvent(getActivity(), "Button_CHANNEL_DELETE");
								RequestDeleteTopic request = new RequestDeleteTopic();
								request.id = tItem.getId();
								request.liaobaId = tItem.getLiaobaId();
								request.userId = ""
										+ SportsApp.mAppInstance.getUserId();
								mLoad.load(request, new ICallback() {

									@Override
									public void callback(boolean ifSuccess,
											String result) {
										DTOBase base = new Gson().fromJson(
												result,
												new TypeToken<DTOBase>() {
												}.getType());
										if (base != null && base.isOk()) {
											// Removes the row by object rather than by position,
											// so rows added or removed since binding do not change
											// which row goes.
											list.remove(item);
											notifyDataSetChanged();
										}
									}
								});
							}

							@Override
							protected void onTopClick() {
								MobclickAgent.onEvent(getActivity(), "Button_CHANNEL_TOP");
								RequestSetStick request = new RequestSetStick();
								request.id = tItem.getId();
								request.liaobaId = tItem.getLiaobaId();
								request.userId = ""
										+ SportsApp.mAppInstance.getUserId();
								mLoad.load(request, new ICallback() {

									@Override
									public void callback(boolean ifSuccess,
											String result) {
										DTOBase base = new Gson().fromJson(
												result,
												new TypeToken<DTOBase>() {
												}.getType());
										if (base != null && base.isOk()) {
											// After a successful stick, the post's row is removed
											// and every hot row is collected. A wrapper for the
											// post is put first and the group is capped at three,
											// then reinserted at the head. For example, with hots
											// A, B and C, sticking X leaves X, A, B at the top and
											// drops C.
											List<DTOTribuneItemBase> tops = new ArrayList<DTOTribuneItemBase>();
											list.remove(item);
											// 如果list中包含链球，则将链球插入在最前面，并将多余的链球删除（链球的数量保持在三个以内）。
											for (int i = 0; i < list.size(); i++) {
												if (!(list.get(i) instanceof DTOTribuneItem)) {
													tops.add(list.get(i));
												}
											}
											if(tops.isEmpty()){
												list.add(0,new DTOTribuneItemBase(tItem));
											}else{
												list.removeAll(tops);
												tops.add(0,new DTOTribuneItemBase(tItem));
												if(tops.size()>3){
													// subList gives a view of tops; addAll then copies
													// its elements into the list.
													tops = tops.subList(0, 3);
												}
												list.addAll(0,tops);
											}
											notifyDataSetChanged();
										}
									}
								});
							}

						}.showAtLocation(
								listview,
								Gravity.NO_GRAVITY,
								0,
								screen.getStatusBarHeight(listview));
					}
				});
			} else if (getItemViewType(position) == TYPE_HOT) {
				DTOTribuneItemBase base = (DTOTribuneItemBase) item;
				hotName.setText(base.getSubject());
			}
			// The detail screen reads the row at click time, using the position captured when the
			// row was bound.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "Button_CHANNEL_DETAIL");
					Intent intent = new Intent(getActivity(),
							TribuneTieActivity.class);
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("liaoba", list.get(position)
							.getLiaobaId());
					intent.putExtra("subject", list.get(position)
							.getSubject());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Popup offering delete, stick and cancel; the two abstract hooks run only after the user
	 * confirms in a dialog.
	 */
	private abstract class EditPopupWindow extends PopupWindow {
		private Button cancelBtn, deleteBtn, topBtn;

		public EditPopupWindow(Context context, View parentView) {
			super();
			this.context = context;
			this.setFocusable(true);
			// A translucent black background behind the buttons.
			ColorDrawable dw = new ColorDrawable(0x99000000);
			this.setBackgroundDrawable(dw);
			View view = LayoutInflater.from(context).inflate(
					R.layout.channel_item_popup_view, null);
			this.setContentView(view);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// Fills the screen below the status bar; it is shown at y equal to the status bar
			// height, so it covers the rest of the screen.
			this.setHeight((int) (screen.getHeight() - screen
					.getStatusBarHeight(parentView)));
			initViews(view);
			bindListeners();
		}

		private void initViews(View v) {
			cancelBtn = (Button) v.findViewById(R.id.channel_item_popup_cancelBtn);
			deleteBtn = (Button) v.findViewById(R.id.channel_item_popup_delBtn);
			topBtn = (Button) v.findViewById(R.id.channel_item_popup_topBtn);
		}

		private void bindListeners() {
			cancelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					EditPopupWindow.this.dismiss();
				}
			});
			deleteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogHelper.showAlertPositiveNegative(getActivity(),
							"提示", "你确定删除此贴？", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The popup is dismissed before the action starts its request.
									EditPopupWindow.this.dismiss();
									onDeleteClick();
								}
							}, null);
				}
			});
			topBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogHelper.showAlertPositiveNegative(getActivity(),
							"提示", "你确定置顶此贴？", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EditPopupWindow.this.dismiss();
									onTopClick();
								}
							}, null);
				}
			});
		}

		protected abstract void onDeleteClick();

		protected abstract void onTopClick();

		private Context context;

	}
}
