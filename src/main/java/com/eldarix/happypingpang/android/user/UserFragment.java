package com.eldarix.happypingpang.android.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.bluetooth.BindDeviceActivity;
import com.eldarix.happypingpang.android.bluetooth.bean.BindDeviceResp;
import com.eldarix.happypingpang.android.bluetooth.bean.CommonParams;
import com.eldarix.happypingpang.android.energy.EnergyActivity;
import com.eldarix.happypingpang.android.energy.EnergyHistoryActivity;
import com.eldarix.happypingpang.android.energy.api.EnergyApiFactory;
import com.eldarix.happypingpang.android.hppgame.ui.MyGamesActivity;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.Domains;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;
import com.eldarix.happypingpang.android.libcom.utils.PreferenceUtils;
import com.eldarix.happypingpang.android.libcom.widget.CircleImageView;
import com.eldarix.happypingpang.android.main.SportsApp;
import com.eldarix.happypingpang.android.message.MessageActivity;
import com.eldarix.happypingpang.android.platform.BaseActivity;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.android.user.api.UserAPIFactory;
import com.eldarix.happypingpang.android.user.bean.EquipmentBean;
import com.eldarix.happypingpang.android.user.bean.MessageChannelsParams;
import com.eldarix.happypingpang.android.user.bean.UserInfoParams;
import com.eldarix.happypingpang.android.user.bean.UserInfoResponse;
import com.eldarix.happypingpang.android.util.Util;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.MyVsListActivity;
import com.eldarix.happypingpang.oldandroid.activities.recode.MyRecordListActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserCenterActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.message.bean.MessageChannelBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserFragment extends Fragment {

	private TextView percent;
	private TextView complete;
	private TextView coin;
	private TextView name;
	private CircleImageView head;
	private TextView order;
	private TextView gameNumber;
	private TextView play;
	private TextView equipment1;
	private TextView equipment2;
	private TextView equipment3;
	private LinearLayout myMessage;
	private LinearLayout myGame;
	private LinearLayout scoreGame;
	private LinearLayout against;
	private LinearLayout find;
	private LinearLayout setting;
	private LinearLayout coinLinear;
	private LinearLayout loginLinear;
	private LinearLayout notLoginLinear;
	private TextView meessageCountHint;
	private UserInfoResponse response;
	private TextView winCount;
	private TextView totalCount;
	private TextView odds;
	private LinearLayout duihuan;
	private View mContent;

	private LinearLayout sportsData;
	private LinearLayout energyCoins;
	private LinearLayout bindDevies;

	/**
	 * These are static, so every instance shares them for the life of the process. getBindInfo
	 * writes them, onResume reads the address, and the bind click forwards both to
	 * BindDeviceActivity.
	 */
	public static String mBindDeviceAddress;
	public static String mBindDeviceName;

	private BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshEnergyViews();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This receiver lives for the whole fragment, not its view, so it can fire before
		// onCreateView. Registration here is paired with unregisterReceiver in onDestroy. Android
		// throws IllegalArgumentException when unregistering a receiver that was never registered,
		// so move both calls together.
		getActivity().registerReceiver(mLocationReceiver, new IntentFilter("ACTION_LOCATION_FINISH"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in mContent and returned on later calls. Inflating, binding
		// listeners and loading data therefore happen once per fragment instance, and the view
		// fields set by initViews stay pointing at the view that is shown.
		if (mContent != null) {
			return mContent;
		}
		mContent = inflater.inflate(R.layout.fragment_user, container, false);
		initViews(mContent);
		initListeners();
		loadData(mContent.getContext());
		return mContent;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mLocationReceiver);
		super.onDestroy();
	}

	private void refreshEnergyViews() {
		// the location broadcast can arrive before the views exist
		if(sportsData == null) {
			return;
		}
		// The energy panels appear only when a current city exists, its code starts with "32" and
		// the user is logged in. updateView and the panelPoint click test the same condition, so
		// change all three together.
		if (HppMainActivity.currentCity != null && HppMainActivity.currentCity.code.startsWith("32")
				&& LoginHelper.ifLogined()) {
			sportsData.setVisibility(View.VISIBLE);
			energyCoins.setVisibility(View.VISIBLE);
			bindDevies.setVisibility(View.VISIBLE);
		} else {
			sportsData.setVisibility(View.GONE);
			energyCoins.setVisibility(View.GONE);
			bindDevies.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMessage(getContext());

		// When "LoginStatuesChanged" is set, account info is refreshed before loadData, so the
		// request uses the new login state and user id. The flag is then cleared, so the reload
		// runs once per change.
		boolean needRefresh = PreferenceUtils.getPrefBoolean(getActivity(), "LoginStatuesChanged", false);
		if (needRefresh) {
			SportsApp.mAppInstance.refreshAccountInfo();
			loadData(getContext());
			PreferenceUtils.setPrefBoolean(getActivity(), "LoginStatuesChanged", false);
		}

		if (LoginHelper.ifLogined()) {
			loginLinear.setVisibility(View.VISIBLE);
			notLoginLinear.setVisibility(View.GONE);
			against.setVisibility(View.VISIBLE);
			find.setVisibility(View.VISIBLE);

		} else {
			// loadMessage returns early when logged out. Without this line, a badge count from an
			// earlier session would stay visible.
			meessageCountHint.setVisibility(View.INVISIBLE);
			loginLinear.setVisibility(View.GONE);
			notLoginLinear.setVisibility(View.VISIBLE);
			against.setVisibility(View.GONE);
			find.setVisibility(View.GONE);
		}

		refreshEnergyViews();
		// The device label is cleared only when no address is known. Otherwise the previous name
		// stays shown until getBindInfo answers.
		if (TextUtils.isEmpty(mBindDeviceAddress)) {
			txtDeviceState.setText("");
		}
		getBindInfo();
	}

	private void loadData(Context context) {
		// When logged out, no request is sent and no progress dialog is shown. The views keep
		// whatever they showed before.
		if (!SportsApp.mAppInstance.isLogined()) {
			return;
		}

		((BaseActivity) getActivity()).showProgressDialog(true);

		UserInfoParams request = new UserInfoParams();
		// The numeric user id is sent as its decimal string.
		request.user_id = "" + SportsApp.mAppInstance.getLocalUserId();
		request.token = Util.getToken();
		UserAPIFactory.getUserAPISingleton().getUserInfo(request).enqueue(new Callback<UserInfoResponse>() {

			@Override
			public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
				// The dialog is dismissed whether or not the body is OK, and also in onFailure, so
				// every showProgressDialog above is matched.
				if (response != null && response.body() != null && response.body().isOk()) {
					updateView(response.body());
				}
				if (getActivity() != null) {
					((BaseActivity) getActivity()).dismissDialog();
				}
			}

			@Override
			public void onFailure(Call<UserInfoResponse> call, Throwable t) {
				if (getActivity() != null) {
					((BaseActivity) getActivity()).dismissDialog();
				}
			}
		});
	}

	private void loadMessage(Context context) {
		if (!SportsApp.mAppInstance.isLogined()) {
			return;
		}

		MessageChannelsParams request = new MessageChannelsParams();
		request.userId = "" + SportsApp.mAppInstance.getLocalUserId();
		UserAPIFactory.getUserAPISingleton().getMessageChannels(request).enqueue(new
				Callback<CommonResponse<LinkedHashMap<String, MessageChannelBean>>>() {
			@Override
			public void onResponse(Call<CommonResponse<LinkedHashMap<String, MessageChannelBean>>> call,
			                       Response<CommonResponse<LinkedHashMap<String, MessageChannelBean>>> response) {
				if (response != null && response.body() != null && response.body().isOk(getActivity())) {
					// Unread counts are summed over all channels. A total of 150 shows "99+", and
					// 0 hides the badge.
					int count = 0;
					Set<String> keys = response.body().data.keySet();
					for (String key : keys) {
						count += response.body().data.get(key).getUnread();
					}
					if (count > 99) {
						meessageCountHint.setText("99+");
					} else {
						meessageCountHint.setText("" + count);
					}
					// INVISIBLE rather than GONE keeps the badge's space in the layout.
					meessageCountHint.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Call<CommonResponse<LinkedHashMap<String, MessageChannelBean>>> call, Throwable t) {
			}
		});
	}

	private void updateView(UserInfoResponse response) {

		if (response == null) {
			return;
		}

		if (response.getData() == null) {
			return;
		}
		// Any exception stops the update at that point and is discarded. Fields set before it show
		// new data, later fields keep their old text, and this.response is not replaced.
		try {

			if (response.getData().getInfo() != null) {

				{
					// The amount and its label must change together. coin goes with "能量币" and
					// point goes with "快乐币".
					if (HppMainActivity.currentCity != null && HppMainActivity.currentCity.code.startsWith("32")
							&& LoginHelper.ifLogined()) {
						coin.setText(response.getData().getInfo().coin + "");
						labelPoin.setText("能量币");
					} else {
						coin.setText(response.getData().getInfo().point + "");
						labelPoin.setText("快乐币");
					}
				}

				gameNumber.setText(response.getData().getInfo().amount + "");
				order.setText(response.getData().getInfo().rank + "");
				play.setText(response.getData().getSkill_classify().getSkill());
				// pcent gets "%" appended, e.g. 75 shows "75%".
				percent.setText(response.getData().getInfo().pcent + "%");
				ImageLoader.getInstance().displayImage(response.getData().getInfo().img, head);
				name.setText(response.getData().getInfo().name);
			}

			if (response.getData().getGame() != null) {
				odds.setText(response.getData().getGame().winPecent() + "%");
				// The total is losses plus wins, e.g. 3 losses and 5 wins show "8".
				totalCount.setText((response.getData().getGame().getLose_num() + response.getData().getGame()
						.getWin_num()) + "");
				winCount.setText(response.getData().getGame().getWin_num() + "");
			}

			this.response = response;
			if (response.getData().getEquipments() != null) {
				List<EquipmentBean> equipments = response.getData().getEquipments();
				// Only the first three equipment models are shown and any further items are
				// ignored. With fewer items, e.g. one, the second and third slots keep their
				// earlier text.
				for (int i = 0; i < equipments.size(); i++) {
					if (i == 0) {
						equipment1.setText(response.getData().getEquipments().get(i).getModel());
					}
					if (i == 1) {
						equipment2.setText(response.getData().getEquipments().get(i).getModel());
					}
					if (i == 2) {
						equipment3.setText(response.getData().getEquipments().get(i).getModel());
					}
				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * This must run before initListeners and before refreshEnergyViews can find sportsData
	 * non-null. The fields for the last four lookups are declared below this method.
	 */
	private void initViews(View view) {
		percent = (TextView)view.findViewById(R.id.user_card_percent);
		complete = (TextView)view.findViewById(R.id.user_card_complete);
		coin = (TextView)view.findViewById(R.id.user_card_coin);
		name = (TextView)view.findViewById(R.id.user_card_name);
		head = (CircleImageView)view.findViewById(R.id.user_card_head);
		order = (TextView)view.findViewById(R.id.user_card_order);
		gameNumber = (TextView)view.findViewById(R.id.user_card_number);
		play = (TextView)view.findViewById(R.id.user_card_play);
		equipment1 = (TextView)view.findViewById(R.id.user_card_equipment1);
		equipment2 = (TextView)view.findViewById(R.id.user_card_equipment2);
		equipment3 = (TextView)view.findViewById(R.id.user_card_equipment3);
		winCount = (TextView)view.findViewById(R.id.user_card_win_count);
		totalCount = (TextView)view.findViewById(R.id.user_card_total_count);
		odds = (TextView)view.findViewById(R.id.user_card_odds);
		myMessage = (LinearLayout)view.findViewById(R.id.user_card_message_linear);
		myGame = (LinearLayout)view.findViewById(R.id.user_card_my_game_linear);
		scoreGame = (LinearLayout)view.findViewById(R.id.user_card_score_game_linear);
		against = (LinearLayout)view.findViewById(R.id.user_card_my_against_linear);
		find = (LinearLayout)view.findViewById(R.id.user_card_find_linear);
		setting = (LinearLayout)view.findViewById(R.id.user_card_setting_linear);
		coinLinear = (LinearLayout)view.findViewById(R.id.user_card_coin_linear);
		loginLinear = (LinearLayout)view.findViewById(R.id.user_login_linear);
		notLoginLinear = (LinearLayout)view.findViewById(R.id.user_not_login_linear);
		meessageCountHint = (TextView)view.findViewById(R.id.tv_message_count_hint);
		duihuan = (LinearLayout)view.findViewById(R.id.user_card_duihuan);

		sportsData = (LinearLayout)view.findViewById(R.id.user_card_sports_data);
		energyCoins = (LinearLayout)view.findViewById(R.id.user_card_coins);
		bindDevies = (LinearLayout)view.findViewById(R.id.user_card_bind);
		txtDeviceState = (TextView)view.findViewById(R.id.txtDeviceState);

		labelJifen = (TextView)view.findViewById(R.id.labelJifen);
		panelPoint = view.findViewById(R.id.panelPoint);
		labelPoin = (TextView)view.findViewById(R.id.labelPoin);
	}

	private View panelPoint;
	private TextView labelPoin;
	private TextView labelJifen;
	private TextView txtDeviceState;

	/**
	 * Every listener target is dereferenced here, so initViews must have run first.
	 */
	private void initListeners() {

		panelPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HppMainActivity.currentCity != null && HppMainActivity.currentCity.code.startsWith("32")
						&& LoginHelper.ifLogined()) {
					EnergyActivity.launch(getActivity());
				}
			}
		});

		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginHelper.ifLogined()) {
					Intent intent = new Intent(getContext(), UserInfoActivity.class);
					startActivity(intent);
					MobclickAgent.onEvent(getActivity(), "3022");
				}
			}
		});
		coinLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CoinActivity.launch(v.getContext());
				MobclickAgent.onEvent(getActivity(), "3023");
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginHelper.ifLogined()) {
					startActivity(new Intent(getActivity(), UserCenterActivity.class));
					MobclickAgent.onEvent(getActivity(), "3024");
				} else {
					// The extras "will_back" and "action_login" = 1000 with request code 1024 are
					// repeated in every login redirect in this class. Keep them identical.
					Intent intent = new Intent(getContext(), LoginActivity.class);
					intent.putExtra("will_back", true);
					intent.putExtra("action_login", 1000);
					startActivityForResult(intent, 1024);
				}

			}
		});
		myGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginHelper.ifLogined()) {
					startActivity(new Intent(getActivity(), MyGamesActivity.class));
					MobclickAgent.onEvent(getActivity(), "3025");
				} else {
					Intent intent = new Intent(getContext(), LoginActivity.class);
					intent.putExtra("will_back", true);
					intent.putExtra("action_login", 1000);
					startActivityForResult(intent, 1024);
				}

			}
		});
		scoreGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginHelper.ifLogined()) {
					startActivity(new Intent(getActivity(), MyRecordListActivity.class));
					MobclickAgent.onEvent(getActivity(), "3026");
				} else {
					Intent intent = new Intent(getContext(), LoginActivity.class);
					intent.putExtra("will_back", true);
					intent.putExtra("action_login", 1000);
					startActivityForResult(intent, 1024);
				}

			}
		});
		against.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyVsListActivity.class));
				MobclickAgent.onEvent(getActivity(), "3027");
			}
		});
		find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FindActivity.launch(v.getContext());
				MobclickAgent.onEvent(getActivity(), "3028");
			}
		});
		myMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginHelper.ifLogined()) {

					MessageActivity.launch(v.getContext());
					MobclickAgent.onEvent(getActivity(), "3029");
				} else {
					Intent intent = new Intent(getContext(), LoginActivity.class);
					intent.putExtra("will_back", true);
					intent.putExtra("action_login", 1000);
					startActivityForResult(intent, 1024);
				}

			}
		});
		complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This check reads login state from the oldandroid SportsApp, while the other
				// handlers use LoginHelper.ifLogined().
				if (!com.eldarix.happypingpang.oldandroid.SportsApp.mAppInstance.isLogined()) {
					Intent intent = new Intent(getContext(), LoginActivity.class);
					intent.putExtra("will_back", true);
					intent.putExtra("action_login", 1000);
					startActivityForResult(intent, 1024);
				} else {

					Intent intent = new Intent(getContext(), UserInfoActivity.class);
					startActivity(intent);
					MobclickAgent.onEvent(getActivity(), "3030");
				}

			}
		});
		notLoginLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), LoginActivity.class);
				intent.putExtra("will_back", true);
				intent.putExtra("action_login", 1000);
				startActivityForResult(intent, 1024);

			}
		});
		duihuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppHelper mApplication = (AppHelper)getActivity().getApplicationContext();
				String url = Domains.getInstance().getWapHome() + "/exchange_center/index/" + mApplication.getLocalUserId() + "/1";
				WebViewActivity.launchWebviewActivity(getContext(), WebViewActivity.class, url, null, false);
			}
		});

		sportsData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginHelper.ifLogined()) {
					Intent intent = new Intent(getActivity(), EnergyHistoryActivity.class);
					startActivity(intent);
				}
			}
		});
		energyCoins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginHelper.ifLogined()) {
					EnergyActivity.launch(getActivity());
				}
			}
		});
		bindDevies.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below API level 21 (Android 5.0) the bind screen is not opened, and a toast is
				// shown instead.
				if(Build.VERSION.SDK_INT < 21){
					Toast.makeText(getActivity(), "您的手机安卓版本过低，暂不支持该功能", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(getActivity(), BindDeviceActivity.class);
					// The address and name are passed only when an address is known, and the name
					// always travels with it.
					if(!TextUtils.isEmpty(mBindDeviceAddress)) {
						intent.putExtra("mac_add", mBindDeviceAddress);
						intent.putExtra("device_name", mBindDeviceName);
					}
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The bind-state query runs on every onResume. The static address and name are overwritten
	 * only by an OK response with non-null data, so other outcomes keep the earlier values.
	 */
	public void getBindInfo() {
		CommonParams params = new CommonParams();
		try {
			// If the application context is not an AppHelper, or the lookup throws, the request is
			// sent with user_id left unset.
			params.user_id = String.valueOf(((AppHelper) getActivity().getApplicationContext()).getLocalUserId());
		} catch (Exception e) {
		}
		EnergyApiFactory.getUserAPISingleton().getBindState(params).enqueue(new Callback<CommonResponse<BindDeviceResp>>() {

			@Override
			public void onResponse(Call<CommonResponse<BindDeviceResp>> call, Response<CommonResponse<BindDeviceResp>> response) {

				if (response != null && response.body() != null && response.body().isOk()) {
					if (response.body().data != null) {
						txtDeviceState.setText(response.body().data.Device.device_name);
						mBindDeviceAddress = response.body().data.Device.device_id;
						mBindDeviceName = response.body().data.Device.device_name;
					}
				}
			}

			@Override
			public void onFailure(Call<CommonResponse<BindDeviceResp>> call, Throwable t) {

			}
		});
	}
}
