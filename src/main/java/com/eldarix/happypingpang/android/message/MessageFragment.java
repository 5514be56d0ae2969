/*
 * Shows message channels in a pull-to-refresh list. The channel data is loaded when the view is
 * created, on every resume and on every pull. A successful response replaces the contents of the
 * channel map in place, which the ChannelAdapter renders. The channels' unread counts are added up
 * for the left menu's hint. Tapping rows 1 to 3 logs an analytics event and opens the news, game
 * or tribune message screen.
 */
package com.eldarix.happypingpang.android.message;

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
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.HppActivity;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.message.api.MessageChannelsRequest;
import com.eldarix.happypingpang.android.message.bean.MessageChannelBean;
import com.eldarix.happypingpang.android.message.bean.MessageChannelsResponse;
import com.eldarix.happypingpang.android.widget.RTPullListView;
import com.eldarix.happypingpang.android.widget.TabFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class MessageFragment extends TabFragment implements
		AdapterView.OnItemClickListener, RTPullListView.OnRefreshListener,
		AbsListView.OnScrollListener {

	private RTPullListView channelsListView;
	private ChannelAdapter adapter;
	private Load mLoad;
	/**
	 * An insertion-ordered map shared with ChannelAdapter. It is refilled in place, so the adapter
	 * keeps a valid reference and rows follow the response's key order.
	 */
	private LinkedHashMap<String, MessageChannelBean> channels = new LinkedHashMap<String, MessageChannelBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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

		// Configured to load quietly, with no progress dialog and no toasts, since it runs on
		// every resume and refresh.
		mLoad = new Load(getActivity());
		mLoad.setProgressDialogVisiility(false);
		mLoad.setCancelable(true);
		mLoad.ifShowToast(false);
		loaddata();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		// Reloads on every resume, so unread counts reflect messages read in a screen opened from
		// this list.
		loaddata();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
		
	}

	private void loaddata() {
		MessageChannelsRequest request = new MessageChannelsRequest();
		mLoad.load(request, new ICallback() {
			@Override
			public void callback(boolean ifSuccess, String result) {

				try {
					// Only a non-empty result whose code is "00001" changes anything. Other codes,
					// empty results and parse exceptions leave the channels as they were.
					if (!TextUtils.isEmpty(result)) {
						if (TextUtils.equals(
								new JSONObject(result).optString("code"),
								"00001")) {
							MessageChannelsResponse resp = new Gson().fromJson(
									result,
									new TypeToken<MessageChannelsResponse>() {
									}.getType());
							// Clearing first means channels missing from the new response
							// disappear from the list.
							channels.clear();
							channels.putAll(resp.getData());
							adapter.notifyDataSetChanged();
							
							// Adds up unread counts across channels: for example, 2, 0 and 5 give
							// a hint of 7.
							int messages = 0;
							for (String key : channels.keySet()) {
								MessageChannelBean channel = channels.get(key);
								messages += channel.getUnread();
							}
							
							((HppActivity) getActivity()).leftMenuFragment.refreshMessageHint(messages);
							
						}
					}
				} catch (Exception e) {

				}
				// Runs on both success and failure, including after a swallowed exception, so the
				// pull indicator always stops.
				channelsListView.onRefreshComplete();
			}

		});

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onRefresh() {
		loaddata();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 has no action. Each other case logs its own analytics event before starting
		// its screen.
		switch (position) {
		case 0:
			break;
		case 1:
			MobclickAgent.onEvent(getActivity(), "Message_News");
			startActivity(new Intent(getActivity(), MessageNewsActivity.class));
			break;
		case 2:
			MobclickAgent.onEvent(getActivity(), "Message_Game");
			startActivity(new Intent(getActivity(), MessageGameActivity.class));
			break;
		case 3:
			MobclickAgent.onEvent(getActivity(), "Message_Tribune");
			startActivity(new Intent(getActivity(), MessageTribuneActivity.class));
			break;
		}

	}
}
