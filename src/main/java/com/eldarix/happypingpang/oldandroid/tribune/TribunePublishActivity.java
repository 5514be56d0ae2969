/*
 * Composes and publishes a forum post with a title, body text, a channel picked from a spinner and
 * up to eight pictures. onCreate requests the user's channel list through Load and passes it to
 * InputWrapper, which owns every input view, the picture list and the submit flow. Camera or
 * gallery results arrive in onActivityResult, become a bitmap and go to
 * InputWrapper.onBitmapResult. The picture list always ends with an add-picture placeholder, so
 * real pictures sit at indices 0 to size-2. A successful publish clears the form and finishes with
 * RESULT_OK; on recreation, the activity and the wrapper each save and restore their own state.
 */
package com.eldarix.happypingpang.oldandroid.tribune;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.utils.CameraHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.KeyboardUtils;
import com.eldarix.happypingpang.oldandroid.activities.utils.KeyboardUtils.OnSoftKeyBoardHideListener;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestGetMyLiaoba;
import com.eldarix.happypingpang.oldandroid.business.RequestPublishPost;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOChannelItem;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultGetMyLiaoba;
import com.eldarix.happypingpang.oldandroid.utils.ImageUtils;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TribunePublishActivity extends Activity {

	private static final String TAG = TribunePublishActivity.class
			.getSimpleName();

	private TitleBarView titleBar;
	private Load mLoad;
	/**
	 * Uri reported by CameraHelper.pictureUriResult; it is saved under "uri" so it survives
	 * recreation, serves as a fallback in onActivityResult and is cleared after every handled
	 * result.
	 */
	private Uri photoPicture;
	private Uri mUri;
	private DTOChannelItem currentItem;
	/**
	 * Static so the static InputWrapper can open the camera from its gallery click handler; it is
	 * reassigned on every onCreate.
	 */
	private static CameraHelper mCameraHelper;
	private InputWrapper inputWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tribune_publish);
		Intent intent = getIntent();
		// Channel to preselect; if the extra is absent this is null, indexOf finds nothing and
		// setChannels falls back to position 0.
		currentItem = (DTOChannelItem) intent.getSerializableExtra("item");

		mLoad = new Load(this);
		mLoad.ifNoCheck(true);
		mLoad.setProgressDialogVisiility(true);

		// Must follow setContentView, because the InputWrapper constructor looks up its views by
		// id.
		inputWrapper = new InputWrapper(this, mLoad, currentItem);

		RequestGetMyLiaoba requestGetMyLiaoba = new RequestGetMyLiaoba();
		requestGetMyLiaoba.userId = SportsApp.mAppInstance.getUserId() + "";
		// The reply is parsed once as DTOBase to read its status, then again as ResultGetMyLiaoba
		// for the channel list; only base.isOk() decides whether the spinner is filled.
		mLoad.load(requestGetMyLiaoba, new ICallback() {
			@Override
			public void callback(boolean isOK, String data) {
				DTOBase base = new Gson().fromJson(data,
						new TypeToken<DTOBase>() {
						}.getType());
				if (base.isOk()) {
					ResultGetMyLiaoba result = new Gson().fromJson(data,
							new TypeToken<ResultGetMyLiaoba>() {
							}.getType());

					// A null list makes setChannels show a toast and finish the activity.
					inputWrapper.setChannels(result.getData());
				}

			}
		});

		titleBar = (TitleBarView) findViewById(R.id.tribune_publish_titleBar);
		titleBar.setTitle("发表主题");
		titleBar.setCancel(R.drawable.btn_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleBar.setSubmit("发帖", new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != inputWrapper) {
					inputWrapper.onSubmitClick();
				}

			}
		});

		// The anonymous subclass captures the Uri the camera will write to, because camera results
		// may come back without data.
		mCameraHelper = new CameraHelper(this) {

			@Override
			protected void pictureUriResult(Uri uri) {
				photoPicture = uri;
			}
		};
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (null != savedInstanceState) {
			photoPicture = savedInstanceState.getParcelable("uri");
		}
		// inputWrapper is non-null here because onCreate always runs before
		// onRestoreInstanceState.
		inputWrapper.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri", photoPicture);
		inputWrapper.onSaveInstanceState(outState);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only these two request codes are handled. When the result Intent carries no Uri, fall
		// back to the Uri kept from pictureUriResult.
		if (requestCode == CameraHelper.REQUEST_CAMERA || requestCode == CameraHelper.REQUEST_GALLERY) {
			// The Uri is chosen in order: the result Intent's data, then the saved photoPicture,
			// then whatever ImageUtils.getUri derives from the Intent.
			if (data != null && data.getData() != null) {
				mUri = data.getData();
			} else {
				mUri = photoPicture;
			}
			if (null == mUri) {
				mUri = ImageUtils.getUri(this, data);
			}

			try {
				// A null bitmap is ignored, and an IOException is only logged, so a failed pick
				// leaves the picture list unchanged.
				Bitmap bm = ImageUtils.getBitmap(this, mUri, 480, 800);
				if (bm != null) {
					inputWrapper.onBitmapResult(bm);
				}
			} catch (IOException e) {
				LocalLog.e(TAG, e.getMessage());
			} finally {
				photoPicture = null;// 释放掉遇存的路径
			}
		}
	}

	/**
	 * Static nested class holding the form views, the picture list, the channel list and the
	 * sending flag; its parentActivity reference is used for toasts, resources and finishing.
	 */
	private static class InputWrapper {
		/**
		 * Upper bound checked both before opening the camera and when a bitmap arrives.
		 */
		private final static int MAX_IMG_COUNT = 8;
		private EditText title;
		private Spinner spinner;
		private EditText editText;
		private TextView takeImg;
		private TextView numTxt;
		private LinearLayout moreLinear;
		private Gallery mGallery;
		private TextView moreTxt;
		private List<DTOChannelItem> channels;
		private SpinnerAdapter spinnerAdapter;
		private Load mLoad;
		private GalleryAdapter adapter;
		/**
		 * Newest picture first, placeholder last; after adding A and then B the list is [B, A,
		 * placeholder] and imgCount is 2.
		 */
		private ArrayList<Bitmap> list = new ArrayList<Bitmap>();
		/**
		 * Kept equal to list.size() - 1 by add, delete, clear and restore.
		 */
		private int imgCount;
		private TribunePublishActivity parentActivity;
		private DTOChannelItem currentItem;
		/**
		 * Blocks repeated submits while a publish request is in flight; every callback resets it.
		 */
		private boolean isSending = false;

		public void setChannels(List<DTOChannelItem> result) {
			if (null != result) {
				this.channels = result;
				spinnerAdapter = new SpinnerAdapter(parentActivity, channels);
				spinner.setAdapter(spinnerAdapter);

				// indexOf relies on DTOChannelItem.equals; a missing item gives -1, which is
				// clamped to 0.
				int index = channels.indexOf(currentItem);
				if (index <= 0) {
					index = 0;
				}
				spinner.setSelection(index);

			} else {
				Toast.makeText(parentActivity, "频道为空！", Toast.LENGTH_LONG).show();
				parentActivity.finish();
			}
		}

		/**
		 * Removes "author" items from result in place and returns the new position of the item
		 * that was at position, or 0. Example: [author, A, B] with position 2 leaves [A, B] and
		 * returns 1; position 0 returns 0. Position must be a valid index into result, and every
		 * item must have a non-null type.
		 */
		private int filterChannels(List<DTOChannelItem> result, int position) {
			List list = new ArrayList<DTOChannelItem>();
			if (null != result) {
				for (int i = 0; i < result.size(); i++) {
					// 过滤掉类型为 author 的频道项
					if (!result.get(i).getType().equals("author")) {
						list.add(result.get(i));
					}
				}
				// Read before result is cleared, since result.get reads the unfiltered list.
				int index = list.indexOf(result.get(position));
				result.clear();
				result.addAll(list);
				if (index > 0) {
					return index;
				}
			}
			return 0;
		}

		/**
		 * @param parentActivity
		 *            父亲类
		 * @param mLoad
		 *            网络请求load
		 * @param currentItem
		 *            默认选中的频道项
		 */
		public InputWrapper(TribunePublishActivity parentActivity, Load mLoad,
				DTOChannelItem currentItem) {
			this.parentActivity = parentActivity;
			this.mLoad = mLoad;
			this.currentItem = currentItem;

			title = (EditText) parentActivity
					.findViewById(R.id.tribune_publish_title_editText);
			spinner = (Spinner) parentActivity
					.findViewById(R.id.tribune_publish_spinner);
			editText = (EditText) parentActivity
					.findViewById(R.id.tribune_publish_content_editText);
			takeImg = (TextView) parentActivity
					.findViewById(R.id.tribune_publish_take_pic_btn);
			numTxt = (TextView) parentActivity
					.findViewById(R.id.tribune_publish_number_txt);
			moreLinear = (LinearLayout) parentActivity
					.findViewById(R.id.tribune_publish_more_linear);
			mGallery = (Gallery) parentActivity
					.findViewById(R.id.tribune_publish_gallery);
			moreTxt = (TextView) parentActivity
					.findViewById(R.id.tribune_publish_more_text);

			// The placeholder goes in first, so a new form starts with one entry and imgCount 0.
			list.add(BitmapFactory.decodeResource(parentActivity.getResources(),
					R.drawable.game_tie_add_pic));
			adapter = new GalleryAdapter(list);
			mGallery.setAdapter(adapter);
			// Shows the initial "up to eight" text and hides the count badge.
			updateCount(imgCount);

			bindListener();

		}

		public void onSaveInstanceState(Bundle outState) {
			if (null != channels) {
				outState.putString("channels", new Gson().toJson(channels));
			}
			// The picked bitmaps are written to cache files and only their paths are saved; the
			// placeholder is added again on restore.
			ArrayList<String> paths = new ArrayList<String>();
			// Stops before the placeholder; file names follow list positions, so each save
			// overwrites the previous files, and a failed write just leaves that picture out.
			for (int i = 0; i < list.size() - 1; i++) {
				File file = new File(parentActivity.getCacheDir(), "publish_img_" + i + ".png");
				try {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						list.get(i).compress(Bitmap.CompressFormat.PNG, 100, fos);
					} finally {
						fos.close();
					}
					paths.add(file.getAbsolutePath());
				} catch (IOException e) {
					LocalLog.e(TAG, e.getMessage());
				}
			}
			outState.putStringArrayList("bitmapPaths", paths);
			outState.putInt("count", imgCount);
			outState.putString("edit", editText.getText().toString());
			outState.putString("title", title.getText().toString());

		}

		@SuppressWarnings("serial")
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			if (null != savedInstanceState) {
				// Channels are restored from JSON so onSubmitClick can still index them by spinner
				// position.
				String string = savedInstanceState.getString("channels");
				if (null != string && !string.isEmpty()) {
					channels = new Gson().fromJson(string,
							new TypeToken<List<DTOChannelItem>>() {
							}.getType());
				}
				ArrayList<String> paths = savedInstanceState.getStringArrayList("bitmapPaths");
				// A fresh list replaces the old one, which is why the adapter is rebuilt below;
				// files that fail to decode are dropped.
				list = new ArrayList<Bitmap>();
				if (paths != null) {
					for (String path : paths) {
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						if (bitmap != null) {
							list.add(bitmap);
						}
					}
				}
				list.add(BitmapFactory.decodeResource(parentActivity.getResources(),
						R.drawable.game_tie_add_pic));
				adapter = new GalleryAdapter(list);
				mGallery.setAdapter(adapter);
				// Recomputed from what actually decoded rather than taken from the saved "count".
				imgCount = list.size() - 1;
				updateCount(imgCount);
				bindListener();
				// Runs the takeImg listener, which hides the keyboard and reopens the picture
				// panel.
				takeImg.performClick();
				editText.setText(savedInstanceState.getString("edit"));
				title.setText(savedInstanceState.getString("title"));

			}

		}

		/**
		 * Bitmaps beyond MAX_IMG_COUNT are dropped without a message.
		 */
		public void onBitmapResult(Bitmap bm) {
			if (imgCount < MAX_IMG_COUNT) {
				updateCount(++imgCount);
				// Inserting at 0 keeps the placeholder last and the newest picture first.
				list.add(0, bm);
				adapter.notifyDataSetChanged();
			}
		}

		public void clear() {
			KeyboardUtils.hideKeyboard(parentActivity, editText);
			// 保留最后一项（添加图片按钮）
			while (list.size() > 1) {
				list.remove(0);
			}
			editText.setText("");
			title.setText("");
			adapter.notifyDataSetChanged();
			imgCount = 0;
			updateCount(imgCount);
			moreLinear.setVisibility(View.GONE);

		}

		/**
		 * For 0 it shows the total allowed and hides the badge; otherwise, with imgCount 3, the
		 * text reports 3 chosen and 5 remaining and the badge shows 3. The text reads the imgCount
		 * field, so callers pass imgCount.
		 */
		private void updateCount(int count) {
			if (count == 0) {
				moreTxt.setText("共可选照片" + MAX_IMG_COUNT + "张");
				numTxt.setVisibility(View.GONE);
			} else {
				moreTxt.setText("已选照片" + imgCount + "张，还可以添加"
						+ (MAX_IMG_COUNT - imgCount) + "张");
				numTxt.setVisibility(View.VISIBLE);
				numTxt.setText(count + "");
			}

		}

		/**
		 * Checks run in order: a request already in flight, the login dialog (returning when it
		 * reports true), then empty fields.
		 */
		public void onSubmitClick() {
			if (isSending) {
				return;
			}
			if (LoginHelper.checkLoginDialog(parentActivity)) {
				return;
			}
			if (checkInput()) {
				isSending = true;
				List<Bitmap> imagesList = new ArrayList<Bitmap>();
				// Copies every entry except the trailing placeholder.
				for (int i = 0; i < list.size() - 1; i++) {
					imagesList.add(list.get(i));
				}
				// 标题和内容都已填写，可以发表
				RequestPublishPost request = new RequestPublishPost();
				request.content = editText.getText().toString();
				request.images = imagesList;
				request.title = this.title.getText().toString();
				request.userId = SportsApp.mAppInstance.getUserId() + "";
				// The spinner position indexes channels directly, so channels must already be set
				// by setChannels or by restore.
				int liaobaSelect = spinner.getSelectedItemPosition();
				request.liaobaId = channels.get(liaobaSelect).getId();
				mLoad.load(request, new ICallback() {
					@Override
					public void callback(boolean isOK, String data) {
						// Reset before parsing, so a rejected publish allows another attempt.
						isSending = false;
						DTOBase base = new Gson().fromJson(data,
								new TypeToken<DTOBase>() {
								}.getType());
						if (base.isOk()) {
							Toast.makeText(parentActivity, base.getMsg(),
									Toast.LENGTH_LONG).show();
							MobclickAgent.onEvent(parentActivity, "2049");
							clear();
							parentActivity.setResult(Activity.RESULT_OK);
							parentActivity.finish();// 发表成功，关闭页面
						}

					}
				});

			}

		}

		/**
		 * Only empty strings are rejected; a title or body of just spaces passes.
		 */
		private boolean checkInput() {
			if (null == title.getText() || title.getText().toString().isEmpty()) {
				Toast.makeText(parentActivity, "标题不能为空！", Toast.LENGTH_LONG)
						.show();
				return false;
			}
			if (null == editText.getText()
					|| editText.getText().toString().isEmpty()) {
				Toast.makeText(parentActivity, "内容不能为空！", Toast.LENGTH_LONG)
						.show();
				return false;
			}
			return true;
		}

		/**
		 * Wires the keyboard observer, the picture panel toggles and the gallery taps; both the
		 * constructor and restore call it.
		 */
		private void bindListener() {
			KeyboardUtils.observeSoftKeyBoard(parentActivity,
					new OnSoftKeyBoardHideListener() {
						@Override
						public void onSoftKeyBoardVisible(boolean visible) {
							// When the soft keyboard appears, the picture panel is hidden so the
							// two don't overlap.
							if (visible) {
								moreLinear.setVisibility(View.GONE);
							}
						}
					});
			takeImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(parentActivity, editText);
					if (!moreLinear.isShown()) {
						moreLinear.setVisibility(View.VISIBLE);
					}
				}
			});
			editText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					moreLinear.setVisibility(View.GONE);
				}
			});

			mGallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only a tap on the last entry, the placeholder, opens the camera; taps on
					// pictures do nothing here.
					if (position == list.size() - 1) {
						if (imgCount < MAX_IMG_COUNT) {
							mCameraHelper.showCamera();
						} else {
							Toast.makeText(parentActivity, "无法继续添加图片!",
									Toast.LENGTH_LONG).show();
						}
					}
				}

			});

		}

		/**
		 * Holds the same list instance the wrapper changes, so changes appear after
		 * notifyDataSetChanged.
		 */
		class GalleryAdapter extends BaseAdapter {

			private List<Bitmap> list;
			LayoutInflater inflater;

			public GalleryAdapter(List<Bitmap> list) {
				this.list = list;
				inflater = LayoutInflater.from(parentActivity);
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

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = null;
				ImageView delImg = null;
				ImageView contentImg = null;

				if (convertView == null) {
					view = inflater.inflate(R.layout.game_tie_image_item, null);
				} else {
					view = convertView;
				}
				delImg = (ImageView) view
						.findViewById(R.id.game_tie_image_item_del);
				contentImg = (ImageView) view
						.findViewById(R.id.game_tie_game_item_content);

				// The placeholder row never shows a delete button.
				if (position == list.size() - 1) {
					delImg.setVisibility(View.GONE);
				} else {
					contentImg.setImageBitmap(list.get(position));
					delImg.setVisibility(View.VISIBLE);
					delImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removes the picture at the position bound to this row, then lowers
							// the count and refreshes the strip.
							list.remove(position);
							imgCount--;
							updateCount(imgCount);
							adapter.notifyDataSetChanged();
						}
					});
				}
				return view;
			}
		}

		/**
		 * Shows channel names; BaseAdapter's default getDropDownView calls getView, so the
		 * dropdown uses the same row layout.
		 */
		class SpinnerAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			private List<DTOChannelItem> channels;

			public SpinnerAdapter(Context mContext,
					List<DTOChannelItem> channels) {
				inflater = LayoutInflater.from(mContext);
				this.channels = channels;
			}

			@Override
			public int getCount() {
				return channels.size();
			}

			@Override
			public Object getItem(int position) {
				return channels.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.tribune_publish_spinner_item, parent,
							false);
				}
				TextView text = (TextView) convertView
						.findViewById(R.id.tribune_publish_spinner_item_text);
				text.setText(channels.get(position).getName());
				return convertView;
			}
		}

	}
}
