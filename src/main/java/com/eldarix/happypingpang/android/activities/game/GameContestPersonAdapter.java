/*
 * Fills list rows with contest participants in one of three layouts, chosen by a mode number:
 * single players as User items, teams as Team items, and doubles pairs as Team items whose first
 * two members are drawn side by side. The mode comes from the contest's mode string in the
 * constructor, or later from setMode, and getView reads it for every row. Avatars are first drawn
 * from bundled drawables, then replaced asynchronously through the shared ImageLoader. A tag on
 * each avatar view holds the expected URI, which lets MyImageLoadingListener drop results meant
 * for a recycled row.
 */
package com.eldarix.happypingpang.android.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.android.business.District;
import com.eldarix.happypingpang.android.business.GameContest;
import com.eldarix.happypingpang.android.business.Opponent;
import com.eldarix.happypingpang.android.business.Profile;
import com.eldarix.happypingpang.android.business.Team;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.db.china_area.DialogCityDB;
import com.eldarix.happypingpang.android.utils.DialogHelper;
import com.eldarix.happypingpang.android.utils.ImageUtils;
import com.eldarix.happypingpang.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class GameContestPersonAdapter extends ArrayAdapter implements View.OnClickListener {

	/**
	 * Process-wide ImageLoader singleton, fetched in the constructor; it runs the avatar and logo
	 * downloads.
	 */
	private ImageLoader cacheManager;

	// 1 = single, 2 = team, 3 = double
	private int mode = 1;

	/**
	 * Ring thickness and final avatar size in pixels, converted from 1dp and 45dp in the
	 * constructor and passed to every createAnnulus call.
	 */
	private int borderWidth;
	private int avaterWidth;

	private GameContest contest;

	private Opponent team;//报名的选手

	/**
	 * Downloaded images are kept both in memory and in the disc cache, so repeated loads for rows
	 * that scroll back into view can be served from cache.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * Items must match the mode, because getView casts without checking: User objects for single,
	 * Team objects otherwise. A contest mode of double gives 3, team gives 2, and any other string
	 * gives 1; with a null contest the mode stays 1.
	 */
	public GameContestPersonAdapter(Context context, List objects, GameContest contest) {
		super(context, -1, objects);
		this.contest = contest;

		cacheManager = ImageLoader.getInstance();
		if (team != null) {
			mode = 1;
		}
		if(contest != null){
			if(contest.mode.equals("double")){
				mode = 3;
			}else if(contest.mode.equals("team")){
				mode = 2;
			}else{
				mode = 1;
			}
		}
		avaterWidth = Utils.dip2px(context, 45);
		borderWidth = Utils.dip2px(context, 1);
	}

	/**
	 * Same mapping as the constructor, for switching mode after creation; mo must be non-null,
	 * since equals is called on it.
	 */
	public void setMode(String mo){
		if(mo.equals("double")){
			mode = 3;
		}else if(mo.equals("team")){
			mode = 2;
		}else{
			mode = 1;
		}
	}

	/**
	 * A layout is picked only when a new row view is inflated, so a recycled convertView keeps
	 * whichever layout it was made with; every mode then looks up the same shared view ids before
	 * filling them.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			if(mode == 3){
				convertView = View.inflate(getContext(), R.layout.contest_double_person_item, null);
			}else{
				convertView = View.inflate(getContext(), R.layout.contest_person_item, null);
			}
		}

		ImageView avater = (ImageView)convertView.findViewById(R.id.avater);
		TextView name = (TextView)convertView.findViewById(R.id.name);
		TextView result = (TextView)convertView.findViewById(R.id.result);
		TextView points = (TextView)convertView.findViewById(R.id.points);
		TextView city = (TextView)convertView.findViewById(R.id.city);
		TextView sign = (TextView)convertView.findViewById(R.id.sign);
		TextView des = (TextView)convertView.findViewById(R.id.des);
		TextView pointTeam = (TextView)convertView.findViewById(R.id.points_team);
		View enrollType = convertView.findViewById(R.id.enrolltype);
		View encroll = convertView.findViewById(R.id.encroll);
		ImageView tv_gender_icon = (ImageView)convertView.findViewById(R.id.tv_gender_icon);
		
		// Hidden and cleared on each pass because rows are recycled: the enrolled badge is turned
		// on again only in single mode. A null avatar tag makes the image listener accept any
		// loaded result until a mode sets its expected URI.
		encroll.setVisibility(View.GONE);
		avater.setTag(R.id.avater, null);

		TextView person = (TextView)convertView.findViewById(R.id.persons);
		TextView mobilePerson = (TextView)convertView.findViewById(R.id.mobile_persons);

		if(mode == 1){
			User u = (User)getItem(position);
			
			encroll.setVisibility(u.hasEnrolled? View.VISIBLE:View.GONE);
			if(TextUtils.equals(u.enroll_type, "app")){
				enrollType.setVisibility(View.VISIBLE);
			}else{
				enrollType.setVisibility(View.INVISIBLE);
			}

			if(SportsApp.mAppInstance.getUserId() == u.id){
				name.setText("我");
			}else{
				name.setText(u.profile.nickname);
			}

			des.setText(u.created);
			points.setText(u.credit.amount+"积分");
			result.setVisibility(View.INVISIBLE);
			// The district name is looked up from the city code only when missing and is written
			// back into the profile, so later binds of the same user skip the database; if no
			// district matches, the field shows whatever cityText already held.
			if(TextUtils.isEmpty(u.profile.cityText)){
				District temp = DialogCityDB.getItemInfoByCode(getContext(), u.profile.city);
				if(temp != null) u.profile.cityText=temp.district;
			}
			city.setText(u.profile.cityText);
			
			// An empty gender uses the generic avatar but marks the gender icon selected, the same
			// icon state as male.
			int defaultAvater = -1;
			if(TextUtils.isEmpty(u.profile.gender)){
				defaultAvater = R.drawable.user_default_avatar;
				tv_gender_icon.setSelected(true);
			}else if(u.profile.isMale()){
				defaultAvater = R.drawable.avater_male;
				tv_gender_icon.setSelected(true);
			}else{
				defaultAvater = R.drawable.avater_female;
				tv_gender_icon.setSelected(false);
			}

			if(defaultAvater != -1){
				// The placeholder is set at once so a recycled row does not keep showing the
				// previous occupant's picture while the download runs.
				Bitmap map = ImageUtils.createAnnulus(BitmapFactory.decodeResource(getContext().getResources(), defaultAvater), borderWidth, -0x1, avaterWidth);
				avater.setImageBitmap(map);
			}

			// The tag is the same string passed to loadImage, so the listener can match the
			// returned URI; a null avatar becomes the text null, no load starts, and the
			// placeholder stays.
			avater.setTag(R.id.avater, String.valueOf(u.profile.avatar));
			if(!TextUtils.isEmpty(u.profile.avatar)){
				cacheManager.loadImage(u.profile.avatar, options, new MyImageLoadingListener(avater));
			}
			des.setVisibility(View.VISIBLE);
			sign.setVisibility(View.GONE);
		}else if(mode == 2){
			Team u = (Team)getItem(position);
			person.setVisibility(View.VISIBLE);
			mobilePerson.setVisibility(View.VISIBLE);
			// Both counts use the same apply_count format string: enrollCount for the persons view
			// and appCount for the mobile persons view.
			person.setText(getContext().getString(R.string.apply_count, u.enrollCount));
			mobilePerson.setText(getContext().getString(R.string.apply_count, u.appCount));
			pointTeam.setText("积分和："+u.allAmount+"积分");
			name.setText(u.name);
			des.setVisibility(View.VISIBLE);
			sign.setVisibility(View.GONE);
			result.setVisibility(View.INVISIBLE);
			tv_gender_icon.setVisibility(View.GONE);
			// The bundled team logo is the placeholder until u.logo, if present, finishes loading.
			Bitmap map = ImageUtils.createAnnulus(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.team_logo), borderWidth, -0x1, avaterWidth);
			avater.setImageBitmap(map);
			avater.setTag(R.id.avater, String.valueOf(u.logo));
			if(!TextUtils.isEmpty(u.logo)){
				cacheManager.loadImage(u.logo, options, new MyImageLoadingListener(avater));
			}
			des.setText(u.doubleCreate );
		}else{
			Team u = (Team)getItem(position);

			// Only the first two members are drawn; a null team or one with fewer than two members
			// gets no fields set, so the row keeps whatever the inflated or recycled view already
			// showed.
			if(u != null && u.memberList.size()>=2){
				User user1 = u.memberList.get(0);
				User user2 = u.memberList.get(1);

				ImageView tv_gender_icon1 = (ImageView)convertView.findViewById(R.id.tv_gender_icon1);
				ImageView a1 = (ImageView)convertView.findViewById(R.id.avater1);
				View enrollType1 = convertView.findViewById(R.id.enrolltype1);
				View layout1 = convertView.findViewById(R.id.layout1);
				View layout2 = convertView.findViewById(R.id.layout2);

				// Any exception while binding the pair is printed and swallowed, leaving the row
				// partly filled rather than failing the list.
				try{
					int defaultAvater = -1;
					if(user1.profile.isMale()){
						defaultAvater = R.drawable.avater_male;
						tv_gender_icon.setSelected(true);
					}else{
						defaultAvater = R.drawable.avater_female;
						tv_gender_icon.setSelected(false);
					}
					Bitmap map = ImageUtils.createAnnulus(BitmapFactory.decodeResource(getContext().getResources(), defaultAvater), borderWidth, -0x1, avaterWidth);
					avater.setImageBitmap(map);

					if(user2.profile.isMale()){
						defaultAvater = R.drawable.avater_male;
						tv_gender_icon1.setSelected(true);
					}else{
						defaultAvater = R.drawable.avater_female;
						tv_gender_icon1.setSelected(false);
					}
					map = ImageUtils.createAnnulus(BitmapFactory.decodeResource(getContext().getResources(), defaultAvater), borderWidth, -0x1, avaterWidth);
					a1.setImageBitmap(map);


					if(TextUtils.equals(user1.enroll_type, "app")){
						enrollType.setVisibility(View.VISIBLE);
					}else{
						enrollType.setVisibility(View.GONE);
					}
					if(TextUtils.equals(user2.enroll_type, "app")){
						enrollType1.setVisibility(View.VISIBLE);
					}else{
						enrollType1.setVisibility(View.GONE);
					}

					// Tags are set before the loads start and use the same Profile.getAvater value
					// passed to loadImage, so the listener's URI check matches; user2 goes to the
					// second avatar a1, user1 to the main one.
					a1.setTag(R.id.avater, Profile.getAvater(user2.profile.avatar));
					avater.setTag(R.id.avater, Profile.getAvater(user1.profile.avatar));
					cacheManager.loadImage(Profile.getAvater(user2.profile.avatar), options, new MyImageLoadingListener(a1));
					cacheManager.loadImage(Profile.getAvater(user1.profile.avatar), options, new MyImageLoadingListener(avater));

					layout1.setOnClickListener(this);
					layout2.setOnClickListener(this);

					points.setText("积分和："+u.allAmount+"积分");
					city.setVisibility(View.INVISIBLE);

					// User ids stored as Integer tags on the two member layouts are what onClick
					// reads to open a profile.
					int id1 = user1.id;
					int id2 = user2.id;
					layout1.setTag(id1);
					layout2.setTag(id2);
					TextView n1 = (TextView) convertView.findViewById(R.id.name1);
					TextView n2 = (TextView) convertView.findViewById(R.id.name2);

					// Whichever member is the signed-in user is shown as 我, and the other keeps
					// their nickname.
					if(SportsApp.mAppInstance.getUserId() == id1){
						n1.setText("我");
						n2.setText(user2.profile.nickname);
					}else if(SportsApp.mAppInstance.getUserId() == id2){
						n2.setText("我");
						n1.setText(user1.profile.nickname);
					}else{
						n1.setText(user1.profile.nickname);
						n2.setText(user2.profile.nickname);
					}
					des.setText(u.doubleCreate);
					des.setVisibility(View.VISIBLE);
					sign.setVisibility(View.GONE);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		return convertView;
	}

	/**
	 * For member views, a tag holding an Integer user id opens UserInfoActivity, and the User
	 * passed along carries only that id. The sign view asks for confirmation before applying or
	 * cancelling, depending on contest.isApply.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout1:
		case R.id.avater:
		case R.id.layout2:
		case R.id.avater1:
			Object o = v.getTag();
			if(o != null && o instanceof Integer){
				User u = new User();
				u.id = (Integer) o;

				Intent intent = new Intent(getContext(), UserInfoActivity.class);
				Bundle bundle = new Bundle();
				
				// A logged-out viewer always gets the user bundle; a logged-in one gets it only
				// for someone else, so tapping their own entry sends an intent with no user extra.
				if(SportsApp.mAppInstance.isLogined()) {
					User self = SportsApp.mAppInstance.mAccount.mUser;
					if(self.id != u.id) {
						u.toBundle(bundle, "user");
						intent.putExtras(bundle);
					}
				}else {
					u.toBundle(bundle, "user");
					intent.putExtras(bundle);
				}
				
				getContext().startActivity(intent);
			}
			break;
		case R.id.sign:
			if(contest.isApply){
				// The cast requires the adapter's context to be an Activity; the confirm action
				// runs only if that context is a GameContestDetailActivity, calling onApply with
				// the contest, null and -1.
				DialogHelper.showAlertPositiveNegative((Activity) getContext(), getContext().getResources().getString(R.string.alert), getContext().getResources().getString(R.string.ask_apply, contest.name),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(getContext() instanceof GameContestDetailActivity){
							((GameContestDetailActivity)getContext()).onApply(contest, null,-1);
						}
					}
				}
				, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}else{
				// Same pattern for withdrawing: confirming calls cancelApply on the detail
				// activity, and the negative buttons in both dialogs do nothing here.
				DialogHelper.showAlertPositiveNegative((Activity) getContext(), getContext().getResources().getString(R.string.alert), getContext().getResources().getString(R.string.ask_cancel_apply),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(getContext() instanceof GameContestDetailActivity){
							((GameContestDetailActivity)getContext()).cancelApply(contest);
						}
					}
				}
				, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
			break;
		}
	}

	/**
	 * Draws a downloaded image into one avatar view, wrapped in the annulus border; cancel,
	 * failure and start do nothing, so the placeholder remains.
	 */
	class MyImageLoadingListener implements ImageLoadingListener{
		private ImageView view;

		public MyImageLoadingListener(ImageView imageview){
			this.view = imageview;
		}
		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			// arg0 is the loaded URI; if the view's tag now names a different one, the row was
			// rebound to another item during the load and this result is dropped. A null tag
			// accepts the result.
			Object expected = view.getTag(R.id.avater);
			if(expected != null && !expected.equals(arg0)){
				return;
			}
			// Same size and ring width as the placeholder, but with a different border colour from
			// the one used for placeholders.
			Bitmap map = ImageUtils.createAnnulus(arg2, borderWidth, -14540236, avaterWidth);
			view.setImageBitmap(map);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}
	}
}
