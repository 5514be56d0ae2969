/*
 * Shows a paged list of comments about one coach. It reloads from page one whenever the activity
 * starts or the user pulls to refresh, and asks for the next page when the list is scrolled to its
 * end. Pages of 20 come from a POST through one shared Load. The callback turns each item into a
 * CoachComment with Gson, adds it to the list that backs the adapter, then notifies the adapter.
 * isLoad keeps a second request from starting while one is pending, and canLoad stops paging once
 * the server's count is reached. mPage is advanced before a page request and rolled back when that
 * request fails, so the next scroll asks for the same page again.
 */
package com.eldarix.happypingpang.oldandroid.coach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.dto.CoachComment;
import com.eldarix.happypingpang.oldandroid.widget.ImageTitleBarView;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachCommentsActivity extends Activity implements
		AbsListView.OnScrollListener, RTPullListView.OnRefreshListener {

	public static final String EXTRA_COACH = "EXTRA_COACH";

	/**
	 * Request code for the add-comment screen; the list is refreshed by onStart when this screen
	 * becomes visible again.
	 */
	private static final int REQUEAT_ADD_COMMENT = 1;

	private RTPullListView commentsListView;
	private CommentsAdaper commentsAdaper;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Turns false once the list holds as many comments as the server's count.
	 */
	private boolean canLoad = true;
	/**
	 * True while a request is pending; cleared first thing in the callback.
	 */
	private boolean isLoad = false;
	/**
	 * One-based page number, read by CoachListRequest when the body is built.
	 */
	private int mPage = 1;
	/**
	 * The same list object backs the adapter, so items added here appear after
	 * notifyDataSetChanged.
	 */
	private List<CoachComment> comments = new ArrayList<CoachComment>();
	private Load mLoad;
	private String coach;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		coach = getIntent().getStringExtra(EXTRA_COACH);
		if (null == coach) {
			finish();
			return;
		}

		setContentView(R.layout.coach_comments);

		ImageTitleBarView titleBar = (ImageTitleBarView) findViewById(R.id.title_bar);
		titleBar.setTitle("评价");
		titleBar.setLeft(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRight(R.drawable.icon_pj_, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(CoachCommentsActivity.this,
						CoachAddCommentActivity.class);
				i.putExtra(CoachAddCommentActivity.EXTRA_COACH, coach);
				startActivityForResult(i, REQUEAT_ADD_COMMENT);
			}
		});
		commentsListView = (RTPullListView) findViewById(R.id.comments);
		commentsListView.setOnScrollListener(this);
		commentsListView.setonRefreshListener(this);
		mProgressDialog = new CustomProgressDialog(this);

		mLoad = new Load(this);
		mLoad.ifNoCheck(true);
		mLoad.setHttpMethod("POST");
		mLoad.setProgressDialogVisiility(true);

		commentsAdaper = new CommentsAdaper(this, comments);
		commentsListView.setAdapter(commentsAdaper);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, including on return from the add-comment
		// screen, so the list restarts at page one.
		loadData(true);
	}

	private void loadData(boolean first) {
		// A fresh load resets the page and both flags, so it is sent even if an earlier request is
		// still pending. Old comments are cleared only when the page-1 answer arrives.
		if (first) {
			canLoad = true;
			isLoad = false;
			mPage = 1;
		}

		// isLoad blocks overlapping requests until the answer comes. canLoad turns false once every
		// comment is loaded.
		if (!isLoad && canLoad) {
			isLoad = true;

			mLoad.load(new CoachListRequest(), new ICallback() {
				@Override
				public void callback(boolean success, String response) {
					// The flag is cleared and the refresh header closed before parsing, so a
					// failed or malformed answer still allows the next request.
					isLoad = false;
					commentsListView.onRefreshComplete();
					try {
						JSONObject json = new JSONObject(response);
						if ("00001".equals(json.getString("code"))) {
							// Page 1 replaces the list and later pages append to it.
							if (mPage == 1)
								comments.clear();
							JSONObject jsonRes = json.getJSONObject("data");
							JSONArray items = jsonRes.getJSONArray("list");
							for (int i = 0; i < items.length(); i++) {
								// Each item is mapped from its JSON text onto the fields declared
								// by CoachComment.
								CoachComment item = new Gson()
										.fromJson(items.getJSONObject(i)
												.toString(),
												CoachComment.class);
								comments.add(item);
							}

							// Example: with count 45 and limit 20, pages 1, 2 and 3 leave 20, 40
							// and 45 items; at 45 canLoad turns false and scrolling stops
							// requesting. A count of 0 stops it after the first answer.
							if (jsonRes.getInt("count") <= comments.size())
								canLoad = false;
							commentsAdaper.notifyDataSetChanged();
						} else {
							// Undoes the increment from onScroll so the next scroll to the end
							// asks for the same page; page 1 is never decremented.
							if (mPage > 1)
								mPage--;
							Toast.makeText(CoachCommentsActivity.this,
									json.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (Exception e) {
						// Same rollback when the response is not valid JSON or lacks a key, but no
						// toast is shown.
						if (mPage > 1)
							mPage--;
					}
				}
			});
		}
	}

	class CoachListRequest extends JSONRequest {
		String id;
		String content;

		CoachListRequest() {
			setmRequestPath("/v1/coaches/commentList/" + coach);
		}

		@Override
		public JSONObject requestData() {
			JSONObject json = new JSONObject();
			try {
				// The body carries the current page and a page size of 20, which the count check
				// in the callback relies on.
				json.put("page", mPage);
				json.put("limit", 20);
			} catch (Exception e) {

			}
			return json;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible. firstVisibleItem != 0 skips lists that fit on one
		// screen or are empty, so they never trigger paging. Example: 20 rows, first visible 12
		// and 8 visible gives 20 == total, so page 2 is requested.
		if (firstVisibleItem != 0 && firstVisibleItem + visibleItemCount == totalItemCount
				&& !isLoad && canLoad) {
			// mPage is raised before loading because the request reads it when the body is built.
			mPage++;
			loadData(false);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page one, as onStart does.
		loadData(true);
	}

	/**
	 * The layout id -1 is passed because getView inflates its own layout; each row is bound from
	 * getItem.
	 */
	static class CommentsAdaper extends ArrayAdapter<CoachComment> {
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		private ImageLoader cacheManager = ImageLoader.getInstance();

		public CommentsAdaper(Context context, List<CoachComment> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// Only a missing view is inflated. With no holder kept, the child views are looked up
			// on every bind.
			if (null == contentView) {
				contentView = View.inflate(getContext(),
						R.layout.coach_comment_item, null);
			}
			CoachComment item = getItem(position);
			ImageView icon = (ImageView) contentView.findViewById(R.id.icon);
			TextView name = (TextView) contentView.findViewById(R.id.name);
			TextView time = (TextView) contentView.findViewById(R.id.time);
			TextView comment = (TextView) contentView
					.findViewById(R.id.comment);

			// Avatars go through the shared ImageLoader with memory and disk caching, like the
			// chat room list.
			cacheManager.displayImage(item.getAvatar(), icon, options);
			name.setText(item.getUsername());
			time.setText(item.getTime());
			comment.setText(item.getContent());
			return contentView;
		}
	}
}
