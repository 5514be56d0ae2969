/*
 * Shows the signed-in user's own profile and lets them edit it field by field, handing off to
 * MemberInfoActivity when the launching intent carries another user. onCreate wires the rows, then
 * onLoad fetches the member from the server, and its callback stores the result and calls setData
 * to fill the views. Tapping a row opens an editor with a request code; onActivityResult writes
 * the returned value into the view and calls checkIfEdited. checkIfEdited compares the views with
 * the account profile, builds mNewProfile from the changed fields and switches the title bar into
 * submit mode. onSubmit validates required fields and sends mNewProfile through UpdateProfile, and
 * mCallback replaces the account user and redraws. The views themselves hold pending edits, with
 * gender and job kept as the enabled state of two image views.
 */
package com.eldarix.happypingpang.android.activities.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.ShortcutActivity;
import com.eldarix.happypingpang.android.activities.business.BuddyManager;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.business.UpdateProfile;
import com.eldarix.happypingpang.android.activities.utils.LoginAlertDialog;
import com.eldarix.happypingpang.android.activities.utils.NameUtils;
import com.eldarix.happypingpang.android.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.Profile;
import com.eldarix.happypingpang.android.business.RequestUserMember;
import com.eldarix.happypingpang.android.business.UnKnownValue;
import com.eldarix.happypingpang.android.business.User;
import com.eldarix.happypingpang.android.business.Zone;
import com.eldarix.happypingpang.android.utils.DialogHelper;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * One onClick serves both the title bar buttons and every profile row, dispatching on the view id.
 */
public class UserInfoActivity extends ShortcutActivity implements View.OnClickListener {
	/**
	 * Used by initAvater so the avatar URL is cached in memory and on disc between loads.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .build();
	/**
	 * These three values are compared against mIfBuddy, which comes from the "isBuddy" field of
	 * the load response; addBuddy sets it to pending and breakBuddy sets it to "false".
	 */
	private static final String BUDDY_ACCEPTED = "accepted";
	private static final String BUDDY_OTHERWISE = "false";
	private static final String BUDDY_PENDING = "pending";
	private static final String TAG = "UserInfoActivity";
	private ImageLoader mImageCacheManager;
	private TitleBarView titleBar;
	private ImageView avatar;
	private TextView nickName;
	private TextView userName;
	private TextView realName;
	private ImageView gender;
	private TextView contact;
	private TextView email;
	private TextView birth;
	private TextView location;
	private ImageView job;
	private TextView school;
	private TextView identity;
	private TextView idText;

	/**
	 * Zone picked in the location editor (request 11); a non-null value always counts as an edit
	 * and is cleared after a successful submit.
	 */
	private Zone mZone;
	private User mMember;
	/**
	 * Holds only the fields that differ from the account profile, rebuilt by checkIfEdited;
	 * onSubmit refuses to send while it is null, and it is reset to an empty Profile after
	 * success.
	 */
	private Profile mNewProfile;
	private BuddyManager mBuddyManager;
	private String mIfBuddy;
	/**
	 * Both names are kept so toggling the job row can swap the school row between company and
	 * school text without losing either edit.
	 */
	private String mCompanyName;
	private String mSchoolName;
	private Load mLoad;
	/**
	 * Set when the avatar editor returns a usable bitmap; makes onSubmit upload the bitmap
	 * currently shown in the avatar view.
	 */
	private boolean mIfEditedAvater = false;

	/**
	 * Read from the "if_credit" extra; it shows the idText marker and makes the identity number
	 * mandatory in onSubmit.
	 */
	private boolean ifCredit = false;
	private boolean ifApply = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = null;
		Intent i = getIntent();
		if (i != null) {
			ifApply = i.getBooleanExtra("if_complete_info", false);
			ifCredit = i.getBooleanExtra("if_credit", false);
			bundle = i.getExtras();
			if (bundle != null) {
				mMember = User.createFromBundle(bundle, "user");
			}
		}
		// If the passed user is the logged-in account itself (same id), it is dropped so the
		// editable own-profile screen is shown instead of the member screen.
		if(mMember!=null&&SportsApp.mAppInstance.isLogined()) {
			User user=SportsApp.mAppInstance.mAccount.mUser;
			if(user.id==mMember.id) {
				mMember=null;
			}
		}
		if (mMember != null) {
			// another member's profile is shown by MemberInfoActivity
			Intent intent = new Intent(this, MemberInfoActivity.class);
			// The original extras are forwarded unchanged, so MemberInfoActivity reads the same
			// "user" bundle entry.
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.n_user_info);

			mImageCacheManager = ImageLoader.getInstance();

			titleBar = (TitleBarView) findViewById(R.id.titlebar);
			titleBar.setCancel(R.drawable.btn_back, this);
			titleBar.setTitle("我的信息");

			// Each row container ending in "_p" is the click target; the child view only displays
			// the value.
			findViewById(R.id.avatar_p).setOnClickListener(this);
			avatar = (ImageView) findViewById(R.id.avatar);

			findViewById(R.id.nick_name_p).setOnClickListener(this);
			nickName = (TextView) findViewById(R.id.nickname);


			findViewById(R.id.user_name_p).setOnClickListener(this);
			userName = (TextView) findViewById(R.id.user_name);

			findViewById(R.id.real_name_p).setOnClickListener(this);
			realName = (TextView) findViewById(R.id.real_name);

			findViewById(R.id.gendar_p).setOnClickListener(this);
			gender = (ImageView) findViewById(R.id.gendar);

			findViewById(R.id.contact_p).setOnClickListener(this);
			contact = (TextView) findViewById(R.id.contact);

			email = (TextView) findViewById(R.id.email);

			findViewById(R.id.birth_p).setOnClickListener(this);
			birth = (TextView) findViewById(R.id.birth);

			findViewById(R.id.location_p).setOnClickListener(this);
			location = (TextView) findViewById(R.id.location);
			job = (ImageView) findViewById(R.id.job);
			findViewById(R.id.job_p).setOnClickListener(this);
			school = (TextView) findViewById(R.id.school);
			findViewById(R.id.school_p).setOnClickListener(this);
			identity = (TextView) findViewById(R.id.identity_content);
			findViewById(R.id.identity_p).setOnClickListener(this);
			idText = (TextView)findViewById(R.id.id_red);
			if(ifCredit) {
				idText.setVisibility(View.VISIBLE);
			}else {
				idText.setVisibility(View.GONE);
			}
			// The load is asynchronous, so the views stay unfilled until the load callback runs
			// setData.
			onLoad();
			findViews();
			setListeners();
		}
	}

	/**
	 * Creates the Load helper once and reuses it on later reloads, such as request 1024; its
	 * progress dialog cannot be cancelled.
	 */
	private void onLoad() {
		if (mLoad == null) {
			mLoad = new Load(this);
			mLoad.ifShowToast(true);
			mLoad.setCancelable(false);
			mLoad.setProgressDialogVisiility(true);
		}

		ICallback callback = new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				if (ifSuccess) {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject member = json.optJSONObject("member");
						User user = User.createFromJson(member);
						// For the own profile the fresh user replaces and is saved as the account
						// user; otherwise only mMember is replaced.
						if(SportsApp.mAppInstance.isLogined()&&mMember==null) {
							SportsApp.mAppInstance.mAccount.mUser = user;
							SportsApp.mAppInstance.mAccount.saveUser(user);
						}else {
							if(mMember!=null) {
									mMember = user;
							}						
						}
						setData();
						// Read after setData, so if parsing throws earlier mIfBuddy keeps its
						// previous value.
						mIfBuddy = json.optString("isBuddy");
					} catch (Exception e) {
						Log.e(TAG, "exception", e);
					}
					showIfBuddy();

				} else {
					// A failed load closes the screen rather than showing stale data.
					finish();
				}
			}
		};
		User user = (mMember == null) ? SportsApp.mAppInstance.mAccount
				.mUser : mMember;
		RequestUserMember request = new RequestUserMember();
		// The member id is whose profile to fetch; the user id is the viewer when logged in, or
		// the member itself otherwise.
		request.mMemberId = user.id;
		if (SportsApp.mAppInstance.isLogined())
			request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
		else
			request.mUserId = user.id;
		mLoad.load(request, callback);
	}

	/**
	 * With true, the bar shows submit and cancel labels, and cancel asks for confirmation before
	 * discarding edits; with false it restores the plain back button, as setData does after each
	 * load or submit.
	 */
	private void setTitlebarState(boolean enable) {
		if (enable) {
			titleBar.setSubmit("提交", this);
			titleBar.setCancel("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogHelper.showAlertPositiveNegative(UserInfoActivity.this, "放弃修改", "是否放弃修改?", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UserInfoActivity.this.finish();
						}
					}, null);
				}
			});
		} else {
			titleBar.setSubmit("", null);
			titleBar.setCancel(R.drawable.btn_back, this);
		}
	}

	/**
	 * An avatar equal to the server root plus "/" means none was uploaded, so a gender-based
	 * server default URL is chosen and a matching local drawable is shown at once as a
	 * placeholder. An empty or "null" gender gets the unknown image, "true" gets the male image,
	 * and any other value gets the female image. displayImage then loads whichever URL remains.
	 */
	private void initAvater(User user) {
		String avater = user.profile.avatar;

		if (TextUtils.equals(JSONInterface.mServer + "/", avater)) {
			if (TextUtils.isEmpty(user.profile.gender) ||"null".equals(user.profile.gender)) {
				avater = JSONInterface.mServer + "/img/unknown-gender.png";
				avatar.setImageResource(R.drawable.user_default_avatar);
			} else if ("true".equals(user.profile.gender)) {
				avater = JSONInterface.mServer + "/img/boy.gif";
				avatar.setImageResource(R.drawable.avater_male);
			} else {
				avater = JSONInterface.mServer + "/img/girl.gif";
				avatar.setImageResource(R.drawable.avater_female);
			}
		}
		mImageCacheManager.displayImage(avater, avatar, options);
	}

	/**
	 * Redraws every field from the current account user, or from mMember, and finishes when no
	 * user is available.
	 */
	private void setData() {
		setTitlebarState(false);
		User user = null;
		if (mMember == null) {
			if (SportsApp.mAppInstance.isLogined())
				user = SportsApp.mAppInstance.mAccount.mUser;
		} else {
			user = mMember;
		}
		
		if(user==null) {
			finish();
			return;
		}
		mSchoolName = user.profile.school;
		mCompanyName = user.profile.company;

		Resources res = this.getResources();
		initAvater(user);
		final Profile profile = user.profile;
		
		// enabled state of the gender view means male
		gender.setEnabled(true);
		// Only "true" or "1" leaves the view enabled, meaning male; any other value, such as "0",
		// "false" or empty, disables it.
		if (!profile.gender.equals("true") && !profile.gender.equals("1")) {
			if (profile.gender.equals("false") || profile.gender.equals("0")) {
				gender.setEnabled(false);
			} 
			else {
				gender.setEnabled(false);
			}
		}
		
		// When isGamed is true, the identity row becomes read-only once it holds a value (arrow
		// hidden, click removed) and stays editable while empty; when false it is always editable.
		// Real name and contact below follow the same rule.
		if(user.isGamed) {
			if(TextUtils.isEmpty(profile.zhengjianNumber)) {
				findViewById(R.id.identity_right_arrow).setVisibility(View.VISIBLE);
				findViewById(R.id.identity_p).setOnClickListener(this);
			}else {
				findViewById(R.id.identity_right_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.identity_p).setOnClickListener(null);
			}
		}else {
			findViewById(R.id.identity_right_arrow).setVisibility(View.VISIBLE);
			findViewById(R.id.identity_p).setOnClickListener(this);
		}
		identity.setText(profile.zhengjianNumber);
		
		
		
		nickName.setText(profile.nickname);
		
		TextView tvPoint = (TextView) findViewById(R.id.points);
		tvPoint.setText(String.valueOf(user.credit.amount));
		TextView tvHappyPoint = (TextView) findViewById(R.id.happy_point);
		tvHappyPoint.setText(String.valueOf(user.points));
		
		String birthday = null;
		if (profile.birthday != null) {
			// Formatted as yyyy-MM-dd, the same pattern checkIfEdited parses back; a null birthday
			// shows the UnKnownValue placeholder.
			birthday = DateFormat.format("yyyy-MM-dd", profile.birthday).toString();
		}
		birth.setText(UnKnownValue.getValue(birthday));
		
		userName.setText(user.username);
		if(user.isGamed) {
			if(TextUtils.isEmpty(profile.fullname)) {
				findViewById(R.id.real_name_arrow).setVisibility(View.VISIBLE);
				findViewById(R.id.real_name_p).setOnClickListener(this);
			}else {	
				findViewById(R.id.real_name_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.real_name_p).setOnClickListener(null);
			}
		}else {
			findViewById(R.id.real_name_arrow).setVisibility(View.VISIBLE);
			findViewById(R.id.real_name_p).setOnClickListener(this);
		}
		realName.setText(profile.fullname);
		
		// Email ignores isGamed and is editable only while it is still empty.
		if(TextUtils.isEmpty(profile.email)) {
				findViewById(R.id.email_arrow).setVisibility(View.VISIBLE);
				findViewById(R.id.email_p).setOnClickListener(this);
		}else {
				findViewById(R.id.email_arrow).setVisibility(View.INVISIBLE);
				findViewById(R.id.email_p).setOnClickListener(null);
		}
		email.setText(profile.email);
		
		if (user.isGamed) {
			if (TextUtils.isEmpty(profile.mobile)) {
				findViewById(R.id.temp_contact).setVisibility(View.VISIBLE);
				findViewById(R.id.contact_p).setOnClickListener(this);
			} else {
				findViewById(R.id.temp_contact).setVisibility(View.INVISIBLE);
				findViewById(R.id.contact_p).setOnClickListener(null);
			}
		} else {
			findViewById(R.id.temp_contact).setVisibility(View.VISIBLE);
			findViewById(R.id.contact_p).setOnClickListener(this);
		}
		contact.setText(profile.mobile);

		String job_worker = res.getString(R.string.job_worker);
		// An unknown, worker-named or literal "null" job all count as worker, so a missing job
		// shows the company field; job enabled means worker.
		boolean isWorker = UnKnownValue.ifUnknown(profile.job)
				|| profile.job.equals(job_worker)
				|| TextUtils.equals("null", profile.job);

		job.setEnabled(isWorker);
		findViewById(R.id.location_right_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.location_p).setOnClickListener(this);
		location.setText(profile.getLocationName(this, mZone));
		
		school.setText(profile.school);

		// The school row shows the company instead when the user is a worker.
		if (isWorker) {
			school.setText(profile.company);
		}
	}

	/**
	 * Asks for confirmation using the shown avatar as the icon; a successful break sets the buddy
	 * state to "false", so editBuddy would offer adding again.
	 */
	private void breakBuddy() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert);
		builder.setIcon(avatar.getDrawable());
		builder.setMessage(getString(R.string.message_break_buddy,NameUtils.getFullName(mMember)));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int userId = SportsApp.mAppInstance.mAccount.mUser.id;
				int buddyId = mMember.id;
				mBuddyManager.breakBuddy(userId, buddyId,
						new ICallback() {

							@Override
							public void callback(boolean ifSuccess, String result) {
								if (ifSuccess) {
									Toast.makeText(
											UserInfoActivity.this,
											R.string.message_sended_break_buddy,
											Toast.LENGTH_SHORT).show();
									mIfBuddy = BUDDY_OTHERWISE;
									showIfBuddy();
								} else {
									SubmitDialogHelper.getDialog(UserInfoActivity.this, R.string.alert, R.string.message_submit_add_buddy_fail, null).show();;
								}
							}
						});
			}
		});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Sends the trimmed greeting text with the request; success marks the state pending, which
	 * editBuddy leaves without any action.
	 */
	private void addBuddy() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mMember.profile.nickname);
		builder.setIcon(avatar.getDrawable());
		final EditText editText = new EditText(this);
		editText.setHint(R.string.hint_greeting);
		editText.setHighlightColor(getResources().getColor(R.color.silver));
		editText.setHeight(200);
		editText.setGravity(Gravity.TOP);
		builder.setView(editText);
		builder.setPositiveButton(R.string.send_request, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int userId = SportsApp.mAppInstance.mAccount.mUser.id;
				int buddyId = mMember.id;
				String greeting = editText.getText().toString().trim();
				mBuddyManager.addBuddy(userId, buddyId, greeting,
						new ICallback() {

							@Override
							public void callback(boolean ifSuccess, String result) {
								if (ifSuccess) {
									Toast.makeText(
											UserInfoActivity.this,
											R.string.message_sended_add_buddy,
											Toast.LENGTH_SHORT).show();
									mIfBuddy = BUDDY_PENDING;
									showIfBuddy();
								} else {
									SubmitDialogHelper.getDialog(UserInfoActivity.this, R.string.alert, R.string.message_submit_add_buddy_fail, null).show();;
								}
							}
						});
			}
		});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showIfBuddy() {
	}

	/**
	 * Only resultCode 100 counts as a saved edit, and any other result is ignored. Request codes
	 * match the field_id sent in onClick: 7 nickname, 1 real name, 111 identity, 3 contact, 10
	 * email, 4 birthday, 11 location, 6 school, 60 company, 8 avatar; 1024 reloads from the
	 * server.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LocalLog.i(TAG, "resultCode = " + resultCode);
		if (resultCode == 100) {
			String value;
			switch (requestCode) {
			case 10:
				email.setText(data.getStringExtra("field_value"));
				break;
			case 1:
				realName.setText(data.getStringExtra("field_value"));
				break;
			case 111:
				identity.setText(data.getStringExtra("field_value"));
				break;
			case 7:
				nickName.setText(data.getStringExtra("field_value"));
				break;
			case 3:
				contact.setText(data.getStringExtra("field_value"));
				break;
			case 8: {
				Bitmap bmp = data.getParcelableExtra("field_avater");
				// A recycled bitmap cannot be drawn, so such a result is ignored and the avatar is
				// not marked as edited.
				if (bmp != null && !bmp.isRecycled()) {
					mIfEditedAvater = true;
					avatar.setImageBitmap(bmp);
				}
				break;
			}
			case 11:
				mZone = (Zone) data.getSerializableExtra("field_value");
				// A null profile is passed, so the name comes only from the picked zone.
				location.setText(Profile.getLocationName(this, null, mZone));
				break;
			case 60: // worker
				value = data.getStringExtra("field_value");
				// Cached so that toggling the job row later restores this company text.
				mCompanyName = value;
				school.setText(value);
				break;
			case 6: // student
				value = data.getStringExtra("field_value");
				mSchoolName = value;
				school.setText(value);
				break;
			case 4:
				String birthday = data.getStringExtra("field_value");
				birth.setText(birthday);
				break;
			case 1024:
				onLoad();
				break;
			}
			// Recomputed after every result, so typing back the old value returns the bar to
			// back-button mode, unless a zone or avatar edit is still pending.
			setTitlebarState(checkIfEdited());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this); 
	}
	
	/**
	 * Returns true whenever nobody is logged in. Otherwise it compares each view's text with the
	 * account profile and copies only the differing values into a fresh Profile, which becomes
	 * mNewProfile only if something changed. Example: the nickname view shows "Ann" while the
	 * stored nickname is "Anna", so profile.nickname becomes "Ann" and the result is true.
	 */
	private boolean checkIfEdited() {
		boolean ifEdited;
		if (!SportsApp.mAppInstance.isLogined()) {
			ifEdited = true;
		} else {
			ifEdited = false;
			Resources res = this.getResources();
			Profile profile =  new Profile();
			Profile oldProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
			String nickName = this.nickName.getText().toString();
			if (!nickName.equals(oldProfile.nickname)) {
				profile.nickname = nickName;
				ifEdited = true;
			}
			// The view state becomes "true" or "false"; a stored "1" therefore differs from "true"
			// and counts as edited here.
			String gender = String.valueOf(this.gender.isEnabled());
			if (!gender.equals(oldProfile.gender)) {
				profile.gender = gender;
				ifEdited = true;
			}
			boolean ifWorker = this.job.isEnabled();
			String job = res.getString(R.string.job_student);
			if (ifWorker) {
				job = res.getString(R.string.job_worker);
			}
			if (!job.equals(oldProfile.job)) {
				profile.job = job;
				ifEdited = true;
			}

			// The single school row is compared against company or school depending on the job
			// toggle.
			String school = this.school.getText().toString();
			if (ifWorker) {
				if (!oldProfile.company.equals(school)) {
					profile.company = school;
					ifEdited = true;
				}
			} else {
				if (!oldProfile.school.equals(school)) {
					profile.school = school;
					ifEdited = true;
				}
			}
			
			String realName = this.realName.getText().toString();
			if (!oldProfile.fullname.equals(realName)) {
				profile.fullname = realName;
				ifEdited = true;
			}

			// Any picked zone counts as a change; the area is optional, so zone is set only when
			// the zone carries one.
			if (mZone != null) {
				profile.state = mZone.province.code;
				profile.city = mZone.city.code;
				if(mZone.area!=null) {
					profile.zone = mZone.area.code;
				}
				profile.cityText = mZone.city.district;
				ifEdited = true;
			}
			
			if(checkIfGenderEdited()) {
				ifEdited=true;
			}
			if(checkIfJobEdited()) {
				ifEdited=true;
			}
			String email = this.email.getText().toString();
			if (!oldProfile.email.equals(email)) {
				profile.email = email;
				ifEdited = true;
			}

			String phone = contact.getText().toString();
			if (!oldProfile.mobile.equals(phone)) {
				profile.mobile = phone;
				ifEdited = true;
			}

			String identify = identity.getText().toString();
			if (!oldProfile.zhengjianNumber.equals(identify)) {
				profile.zhengjianNumber = identify;
				ifEdited = true;
			}
			
			// A placeholder birthday is skipped. With no stored date, any shown date counts as
			// edited, even if parsing fails and leaves newDate null. With a stored date, a parse
			// failure leaves it unedited; otherwise the two dates are compared by day.
			String birthdayStr = birth.getText().toString();
			if(!UnKnownValue.ifUnknown(birthdayStr)) {
				Date oldDate = oldProfile.birthday;
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date newDate = null;
				boolean ifBirthdayEdited = false;
				if (oldDate != null) {
					try {
						newDate = format.parse(birthdayStr);
						ifBirthdayEdited = ifDiffirent(newDate, oldDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					ifBirthdayEdited = true;
					try {
						newDate = format.parse(birthdayStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if(ifBirthdayEdited) {
					profile.birthday = newDate;
				}
				if(ifBirthdayEdited) {
					ifEdited = true;
				}
			}
		
			if (mIfEditedAvater) {
				ifEdited = true;
			}
			if (ifEdited) {
				mNewProfile = profile;
			} 
		}
		return ifEdited;
	}
	
	/**
	 * Compares only year, month and day in the default calendar, ignoring time of day. Example:
	 * 1990-05-01 08:00 against 1990-05-01 00:00 gives false.
	 */
	private boolean ifDiffirent(Date newDate, Date oldDate) {
		boolean ifDiff = false;
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTime(newDate);
		Calendar oldCalendar = Calendar.getInstance();
		oldCalendar.setTime(oldDate);
		if(newCalendar.get(Calendar.YEAR)!=oldCalendar.get(Calendar.YEAR)
			||newCalendar.get(Calendar.MONTH)!=oldCalendar.get(Calendar.MONTH)
			||newCalendar.get(Calendar.DAY_OF_MONTH)!=oldCalendar.get(Calendar.DAY_OF_MONTH)) {
			ifDiff = true;
		}
		return ifDiff;
	}
	/**
	 * Writes "true" or "false" into mNewProfile, creating it if absent, and reports an edit when
	 * the stored gender is empty or disagrees with the view. Example: stored "0" with the view
	 * enabled gives true.
	 */
	private boolean checkIfGenderEdited() {
		Profile oldProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
		boolean gendar=   gender.isEnabled();
		if(mNewProfile==null) {
			mNewProfile = new Profile();
		}
		mNewProfile.gender=""+gendar;
		return TextUtils.isEmpty(oldProfile.gender) || (gendar&&(TextUtils.equals(oldProfile.gender, "false")||TextUtils.equals(oldProfile.gender, "0")))
				||(!gendar&&(TextUtils.equals(oldProfile.gender, "true")||TextUtils.equals(oldProfile.gender, "1")));
	}
	
	/**
	 * Reports whether the worker or student string differs from the stored job. When mNewProfile
	 * exists, it copies the stored school (for a worker) or company (for a student) into it, so
	 * the field not shown keeps its stored value. It is reached only through checkIfEdited's
	 * logged-in branch.
	 */
	private boolean checkIfJobEdited() {
		Profile oldProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
		boolean ifEdited=false;
		Resources res = this.getResources();
		boolean ifWorker = this.job.isEnabled();
		String job = res.getString(R.string.job_student);
		if (ifWorker) {
			job = res.getString(R.string.job_worker);
		}
		
		if(!job.equals(oldProfile.job)) {
			ifEdited = true;
		}
		if(mNewProfile!=null) {
			mNewProfile.job = job;
		}
			Profile currentProfile = null;
			if (SportsApp.mAppInstance.isLogined()) 
				currentProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
			
			
			if(mNewProfile!=null) {
				if(ifWorker) {
					mNewProfile.school=currentProfile.school;
				}
				else {
					mNewProfile.company=currentProfile.company;
				}
			}
		return ifEdited;
	}
	
	@Override
	protected void refresh() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel finishes for any profile; every other action below applies only to the own
		// profile.
		case R.id.cancel:
			finish();
			break;
		}

		if (mMember == null) {
			switch (v.getId()) {
			case R.id.submit:
				onSubmit();
				break;
			case R.id.gendar_p: {
				// Gender is a two-state toggle on the view's enabled flag, checked immediately so
				// the bar reflects it.
				gender.setEnabled(!gender.isEnabled());
				boolean ifEdited=checkIfEdited();
				setTitlebarState(ifEdited);
				break;
			}
			case R.id.avatar_p:
				editAvater();
				break;
			case R.id.nick_name_p: {
				Intent intent = new Intent(this, ProfileEditActivity.class);
				
				intent.putExtra("field_id",
						7);
				intent.putExtra("field_value", (nickName.getText()
								.toString()));
				
				// The request code equals field_id so onActivityResult can route the returned
				// value to this view.
				startActivityForResult(intent, 7);
				break;
			}
			case R.id.real_name_p: {
				Intent intent = new Intent(this, ProfileEditActivity.class);
				
				intent.putExtra(
						"field_id",
						1);
				intent.putExtra("field_value", (realName.getText().toString()));
				
				startActivityForResult(intent,
						1);
				break;
			}
			case R.id.identity_p:{
				Intent intent = new Intent(this, ProfileEditActivity.class);
				intent.putExtra("field_id",
						111);
				intent.putExtra("field_value", (identity.getText().toString()));
				startActivityForResult(intent,
						111);
				break;
			}
			case R.id.contact_p: {
				Intent intent = new Intent(this, ProfileEditActivity.class);
				
				intent.putExtra("field_id",
						3);
				intent.putExtra("field_value", (contact.getText().toString()));
				startActivityForResult(intent,
						3);
				break;
			}
			case R.id.email_p: {
				Intent intent = new Intent(this, ProfileEditActivity.class);
				intent.putExtra("field_id",
						10);
				intent.putExtra("field_value", (email.getText().toString()));
				startActivityForResult(intent, 10);
				break;
			}
			case R.id.birth_p: {
				// Birthday editing goes to LocationActivity with field 4, and the result comes
				// back as a formatted string.
				Intent intent = new Intent(this, LocationActivity.class);
				intent.putExtra("field_id",
						4);
				intent.putExtra("field_value", (birth.getText().toString()));
				startActivityForResult(intent,
						4);
				break;
			}
			case R.id.location_p: {
				Intent intent = new Intent(this, LocationActivity.class);
				intent.putExtra("field_id",
						11);
				startActivityForResult(intent,
						11);
				break;
			}
			case R.id.job_p: {
				// Toggling job swaps the shown text to the cached company or school name.
				job.setEnabled(!job.isEnabled());
				school.setText(job.isEnabled() ? mCompanyName : mSchoolName);
				boolean ifEdited=checkIfEdited();
				setTitlebarState(ifEdited);
				break;
			}
			
			case R.id.school_p: {
				Intent intent = new Intent(this, ProfileEditActivity.class);
				// Code 6 edits the school and 60 edits the company, chosen by the job toggle at
				// tap time.
				int flag = 6;
				intent.putExtra("field_value", school.getText().toString());
				if (job.isEnabled()) {
					flag=60;
				}
				intent.putExtra("field_id", flag);
				startActivityForResult(intent, flag);
				break;
			}
			
			default:
				break;
			}
		}
	}

	/**
	 * Nothing is sent unless checkIfEdited finds a change. When logged in, real name, mobile and
	 * city must each be present either in the stored profile or in the new one, because
	 * mNewProfile holds only changed fields. The identity number is required the same way when
	 * ifCredit is set.
	 */
	public void onSubmit() {
		boolean ifEdited = checkIfEdited();
		if (!ifEdited||mNewProfile==null) {
			Toast.makeText(this, R.string.message_nothing_update,
					Toast.LENGTH_SHORT).show();
		} else {
			if (SportsApp.mAppInstance.isLogined())
			{
				
				Profile currentProfile = SportsApp.mAppInstance.mAccount.mUser.profile;
				if((TextUtils.isEmpty(currentProfile.fullname)&&TextUtils.isEmpty(mNewProfile.fullname)))
				{
					Toast.makeText(this, "请输入真实名字", Toast.LENGTH_SHORT).show();
					return;
				}
				if((currentProfile.mobile == null||currentProfile.mobile.isEmpty())&&(mNewProfile.mobile == null||mNewProfile.mobile.isEmpty()))
				{
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(UnKnownValue.ifUnknown(currentProfile.cityText)&&UnKnownValue.ifUnknown(mNewProfile.cityText)){
					Toast.makeText(this, "请输入常驻地！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(ifCredit
						&&(currentProfile.zhengjianNumber == null||currentProfile.zhengjianNumber.isEmpty())
						&&( mNewProfile.zhengjianNumber == null || mNewProfile.zhengjianNumber.isEmpty()))
				{
					Toast.makeText(this ,"请输入身份证号码", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			int userId = SportsApp.mAppInstance.mAccount.mUser.id;
			Bitmap bmp = null;
			if (mIfEditedAvater) {
				// The bitmap is taken from the view only after an avatar edit; otherwise null is
				// passed and no image is uploaded.
				BitmapDrawable drawable = (BitmapDrawable) avatar.getDrawable();
				if (drawable != null)
					bmp = drawable.getBitmap();
			}
			UpdateProfile update = new UpdateProfile(this);
			update.update(mNewProfile, bmp, userId, mCallback);
		}
	}

	/**
	 * On success it clears edit state and replaces the account user with the server's "user"
	 * object. Buddy and colony counts and city and zone text are carried over from the old user,
	 * since the response's values are not used. If a zone was submitted, its district names
	 * override the copied text and mZone is cleared, then setData redraws. On failure an alert is
	 * shown only while the activity is not finishing.
	 */
	private ICallback mCallback = new ICallback() {

		@Override
		public void callback(boolean ifSuccess, String result) {
			if (ifSuccess) {
				if(ifSuccess) {
					mIfEditedAvater=false;
					mNewProfile = new Profile();
					Toast.makeText(UserInfoActivity.this, R.string.message_update_success, Toast.LENGTH_SHORT).show();
					try {
						JSONObject json = new JSONObject(result);
						JSONObject userJson = json.optJSONObject("user");
						User user = null;
						if(userJson!=null) {
							user = User.createFromJson(userJson);
						}
						
						if(user!=null) {
							User oldUser = SportsApp.mAppInstance.mAccount.mUser;
							user.buddyAmount=oldUser.buddyAmount;
							user.colonyAmount=oldUser.colonyAmount;
							user.profile.cityText=oldUser.profile.cityText;
							user.profile.zoneText=oldUser.profile.zoneText;
							SportsApp.mAppInstance.mAccount.mUser = user;
							
							if(mZone!=null) {
								user.profile.cityText=mZone.city.district;	
								if(mZone.area!=null) {
									user.profile.zoneText=mZone.area.district;
								}
								mZone =null;
							}
						}
					} catch(Exception e) {
						LocalLog.e(TAG, "exception", e);
					}
					setData();
				}
			} else {
				if (!UserInfoActivity.this.isFinishing())
					SubmitDialogHelper.getDialog(UserInfoActivity.this, R.string.alert,
							R.string.message_submit_fail, null).show();
			}
		}
	};

	/**
	 * Passes the current avatar bitmap to the editor, which assumes the view holds a
	 * BitmapDrawable; the result returns on request code 8.
	 */
	private void editAvater() {
		Intent intent = new Intent(this, AvatarModifyActivity.class);
		Bitmap bmp = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		intent.putExtra("field_avater", bmp);
		startActivityForResult(intent, 8);
	}

	/**
	 * Shows a login prompt when signed out and creates BuddyManager lazily. An accepted state
	 * offers to break and "false" offers to add; pending takes no action.
	 */
	private void editBuddy() {
		if (!SportsApp.mAppInstance.isLogined()) {
			AlertDialog dialog = new LoginAlertDialog(this).getAlertDialog();
			dialog.show();
		} else {
			if (mBuddyManager == null) {
				mBuddyManager = new BuddyManager(this);
			}
			if (mIfBuddy.equals(BUDDY_ACCEPTED)) {
				breakBuddy();
			} else if (mIfBuddy.equals(BUDDY_OTHERWISE)) {
				addBuddy();
			}
		}
	}
}
