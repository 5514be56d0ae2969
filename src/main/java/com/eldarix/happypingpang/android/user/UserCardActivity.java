/*
 * Displays a user's profile card: games, rank, points, play style, up to three equipment models
 * and win/loss stats. onCreate binds the views and the back button, then loadData sends an
 * asynchronous user-info request. The request uses the user id from the launching Intent and a
 * token from Util.getToken. Retrofit hands the reply to onResponse, which passes an ok body to
 * updateView. If the app is not logged in, or the call fails or is not ok, the views keep their
 * layout defaults.
 */
package com.eldarix.happypingpang.android.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.hppgame.BaseActivity;
import com.eldarix.happypingpang.android.libcom.widget.CircleImageView;
import com.eldarix.happypingpang.android.main.SportsApp;
import com.eldarix.happypingpang.android.user.api.UserAPIFactory;
import com.eldarix.happypingpang.android.user.bean.EquipmentBean;
import com.eldarix.happypingpang.android.user.bean.UserInfoParams;
import com.eldarix.happypingpang.android.user.bean.UserInfoResponse;
import com.eldarix.happypingpang.android.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserCardActivity extends BaseActivity {
	/**
	 * Intent extra key for the user id; loadData reads it, and a missing extra leaves
	 * params.user_id null.
	 */
	public static final String ARG_USER_ID_STRING = "user_id_string";

	private ImageView mBack;
	private TextView coin;
	private TextView gameNumber;
	private TextView order;//名次
	private CircleImageView head;//头像
	private TextView name;
	private TextView play;//打法
	private TextView equipment1;//器材1
	private TextView equipment2;//器材2
	private TextView equipment3;//器材3
	private TextView winCount;
	private TextView totalCount;
	private TextView odds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		initViews();
		initListeners();
		// loadData runs last, so updateView, called from the response callback, finds every view
		// field already assigned.
		loadData();
	}

	private void loadData() {
		// When not logged in, no request is made and the card stays as inflated.
		if (!SportsApp.mAppInstance.isLogined()) return;
		UserInfoParams params = new UserInfoParams();
		params.user_id = getIntent().getStringExtra(ARG_USER_ID_STRING);
		// The token is derived from the same id that is being looked up.
		params.token = Util.getToken(params.user_id);

		Call<UserInfoResponse> request = UserAPIFactory.getUserAPISingleton()
				.getUserInfo(params);
		// enqueue returns at once and the callback runs later, so onCreate finishes before any
		// data is shown.
		request.enqueue(new Callback<UserInfoResponse>() {
			@Override
			public void onResponse(Call<UserInfoResponse> restCall,
					Response<UserInfoResponse> response) {
				// Only a non-null body whose isOk() is true reaches updateView; any other reply is
				// dropped without a message.
				if (response != null && response.body() != null) {
					if (response.body().isOk()) {
						updateView(response.body());
					}
				}
			}

			@Override
			public void onFailure(Call<UserInfoResponse> restCall, Throwable t) {
			}
		});
	}
	
	private void updateView(UserInfoResponse body) {
		// updateView fills nothing when the body or its data is null.
		if (body == null)
			return;
		if (body.getData()==null) {
			return;
		}
		// A null nested object, such as an equipment entry, throws inside this block. The catch
		// then skips every later section, including game stats and equipment.
		try {
			if (body.getData().getInfo()!=null) {
				// Concatenating with an empty string yields a String, so the String overload of
				// setText is used rather than the int overload, which treats its argument as a
				// resource id.
				gameNumber.setText(""+body.getData().getInfo().amount);
				order.setText(""+body.getData().getInfo().rank);
				coin.setText(""+body.getData().getInfo().point);
				// Play style sits inside the info check, so it is shown only when info is also
				// present.
				if (body.getData().getSkill_classify()!=null) {
					play.setText(body.getData().getSkill_classify().getSkill());
				}
				ImageLoader.getInstance().displayImage(body.getData().getInfo().img,head);
				name.setText(body.getData().getInfo().name);
			}
			
			if (body.getData().getGame()!=null) {
				odds.setText(body.getData().getGame().winPecent()+"%");
				// Total games is losses plus wins; for example, 3 losses and 7 wins give 10.
				totalCount.setText(""+(body.getData().getGame().getLose_num()+body.getData().getGame().getWin_num()));
				winCount.setText(""+body.getData().getGame().getWin_num());
			}
			
			if (body.getData().getEquipments()!=null) {
				List<EquipmentBean> equipments = body.getData().getEquipments();
				// Only indexes 0 to 2 map to a view. A list of 5 fills all three views and ignores
				// the rest; a list of 2 leaves equipment3 unchanged.
				for (int i = 0; i < equipments.size(); i++) {
					if (i==0) {
						equipment1.setText(body.getData().getEquipments().get(i).getModel());
					}
					if (i==1) {
						equipment2.setText(body.getData().getEquipments().get(i).getModel());
					}
					if (i==2) {
						equipment3.setText(body.getData().getEquipments().get(i).getModel());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.btn_back);
		coin = (TextView) findViewById(R.id.user_card_coin);
		name = (TextView) findViewById(R.id.user_card_name);
		head = (CircleImageView) findViewById(R.id.user_card_head);
		order = (TextView) findViewById(R.id.user_card_order);
		gameNumber = (TextView) findViewById(R.id.user_card_number);
		play = (TextView) findViewById(R.id.user_card_play);
		equipment1 = (TextView) findViewById(R.id.user_card_equipment1);
		equipment2 = (TextView) findViewById(R.id.user_card_equipment2);
		equipment3 = (TextView) findViewById(R.id.user_card_equipment3);
		winCount = (TextView) findViewById(R.id.user_card_win_count);
		totalCount = (TextView) findViewById(R.id.user_card_total_count);
		odds = (TextView) findViewById(R.id.user_card_odds);
	}

	private void initListeners() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon only finishes this activity, returning to whatever screen launched
				// it.
				UserCardActivity.this.finish();
			}
		});
	}

}
