/*
 * Lists message channels and sends a tap to the matching channel screen. loaddata fetches the
 * channel map, replaces the contents of channels that the adapter shows, and pushes the summed
 * unread count to the host activity's left menu. It runs when the view is created, on every resume
 * and on pull-to-refresh. The click handler relies on the map's key order matching the row order.
 */
package com.eldarix.happypingpang.oldandroid.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.message.adapter.ChannelAdapter;
import com.eldarix.happypingpang.oldandroid.message.api.MessageChannelsRequest;
import com.eldarix.happypingpang.oldandroid.message.bean.MessageChannelBean;
import com.eldarix.happypingpang.oldandroid.message.bean.MessageChannelsResponse;
import com.eldarix.happypingpang.oldandroid.widget.RTPullListView;
import com.eldarix.happypingpang.oldandroid.widget.TabFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class MessageFragment extends TabFragment implements AdapterView.OnItemClickListener, RTPullListView.OnRefreshListener,
		AbsListView.OnScrollListener {

	private Load mLoad;
	private RTPullListView channelsListView;

	private ChannelAdapter adapter;
	/**
	 * LinkedHashMap keeps keys in insertion order, which lets onItemClick turn a row position into
	 * a channel key.
	 */
	private LinkedHashMap<String, MessageChannelBean> channels = new LinkedHashMap<String, MessageChannelBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		channelsListView = (RTPullListView) view.findViewById(R.id.channels);
		channelsListView.setonRefreshListener(this);
		channelsListView.setOnScrollListener(this);
		channelsListView.setOnItemClickListener(this);
		adapter = new ChannelAdapter(getActivity(), channels);
		channelsListView.setAdapter(adapter);

		// No progress dialog and a cancelable loader, so the channel refresh runs quietly in the
		// background.
		mLoad = new Load(getActivity());
		mLoad.setProgressDialogVisiility(false);
		mLoad.setCancelable(true);
		mLoad.ifShowToast(false);

		loaddata();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MessageFragment");
		loaddata();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("MessageFragment");
		super.onPause();
	}

	private void loaddata() {
		MessageChannelsRequest request = new MessageChannelsRequest();
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean success, String json) {
				try {
					if (!TextUtils.isEmpty(json)) {
						JSONObject jobj = new JSONObject(json);
						if (TextUtils.equals(jobj.optString("code"), "00001")) {
							MessageChannelsResponse response = new Gson().fromJson(json,
									new TypeToken<MessageChannelsResponse>() {
									}.getType());
							// The map is cleared before putAll, so channels missing from the
							// latest reply disappear from the list.
							channels.clear();
							channels.putAll(response.getData());
							adapter.notifyDataSetChanged();

							// Adds up each channel's unread count, so 2 news and 3 talks give 5,
							// and hands the total to the left menu; the cast needs the host to be
							// an HppActivity.
							int unread = 0;
							for (String ch : channels.keySet()) {
								unread += channels.get(ch).getUnread().intValue();
							}

							((HppActivity) getActivity()).leftMenuFragment
									.refreshMessageHint(unread);
						}
					}
				} catch (Exception e) {
				}
				// Runs after the try block, so the pull header is released on failed or unparsable
				// replies too.
				channelsListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// list positions are offset by one for the pull-to-refresh header
		String ch = null;
		// With three channels, position 1 maps to the first key and position 3 to the last; larger
		// positions leave ch null.
		if (position <= channels.size()) {
			ch = (String) channels.keySet().toArray()[position - 1];
		}
		// Each known key opens its screen and logs event 2014 with a label; an unknown key or null
		// does nothing.
		if ("news".equals(ch)) {
			MobclickAgent.onEvent(getActivity(), "2014", "新闻");
			startActivity(new Intent(getActivity(), MessageNewsActivity.class));
		} else if ("talks".equals(ch)) {
			MobclickAgent.onEvent(getActivity(), "2014", "论坛");
			startActivity(new Intent(getActivity(), MessageTribuneActivity.class));
		} else if ("games".equals(ch)) {
			MobclickAgent.onEvent(getActivity(), "2014", "赛事");
			startActivity(new Intent(getActivity(), MessageGameActivity.class));
		} else if ("coaches".equals(ch)) {
			startActivity(new Intent(getActivity(), MessageCoachActivity.class));
			MobclickAgent.onEvent(getActivity(), "2014", "教练");
		} else if ("acts".equals(ch)) {
			startActivity(new Intent(getActivity(), MessageSportActivity.class));
			MobclickAgent.onEvent(getActivity(), "2014", "活动");
		}
	}

	@Override
	public void onRefresh() {
		loaddata();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

}
