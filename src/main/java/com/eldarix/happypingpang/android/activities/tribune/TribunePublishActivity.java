/*
 * Lets the user compose a forum post (title, content, target channel and up to eight pictures) and
 * publish it. The activity fetches the user's channel list through Load and hands it to
 * InputWrapper. InputWrapper owns every input view and a bitmap list whose last entry is an "add
 * picture" placeholder. Picked or captured images come back through onActivityResult and are
 * inserted before that placeholder. State is kept across recreation by saving the text fields, the
 * channel list as JSON and the picked bitmaps as cache files. Submitting sends a
 * RequestPublishPost and, on success, clears the form and finishes with RESULT_OK.
 */
package com.eldarix.happypingpang.android.activities.tribune;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.CameraHelper;
import com.eldarix.happypingpang.android.activities.utils.KeyboardUtils;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestGetMyLiaoba;
import com.eldarix.happypingpang.android.business.RequestPublishPost;
import com.eldarix.happypingpang.android.business.dto.DTOBase;
import com.eldarix.happypingpang.android.business.dto.DTOChannelItem;
import com.eldarix.happypingpang.android.business.dto.ResultGetMyLiaoba;
import com.eldarix.happypingpang.android.utils.ImageUtils;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TribunePublishActivity extends Activity {

	/**
	 * Uri of the image most recently returned to onActivityResult, resolved from the result
	 * intent, the camera Uri or ImageUtils.getUri in that order.
	 */
	private Uri mUri;

	private static final String TAG = TribunePublishActivity.class.getSimpleName();

	private DTOChannelItem currentItem;

	private Load mLoad;

	private InputWrapper inputWrapper;

	private TitleBarView titleBar;

	/**
	 * Static so the static nested InputWrapper can open the camera from its gallery click
	 * listener; it is replaced on every onCreate.
	 */
	static CameraHelper mCameraHelper;
	/**
	 * Uri reported by CameraHelper.pictureUriResult. It is the fallback when the result intent
	 * carries no data, and is saved under "uri" so it survives recreation while the camera is
	 * open.
	 */
	private Uri photoPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tribune_publish);

		// Channel the screen was opened for; setChannels uses it to preselect the spinner.
		currentItem = (DTOChannelItem) getIntent().getSerializableExtra(
				"item");

		mLoad = new Load(this);
		mLoad.ifNoCheck(true);
		mLoad.setProgressDialogVisiility(true);
		// Must follow setContentView because the wrapper looks up its views in the constructor. It
		// must also exist before the channel request below, whose callback writes into it.
		inputWrapper = new InputWrapper(this, mLoad, currentItem);
		RequestGetMyLiaoba request = new RequestGetMyLiaoba();
		request.userId = SportsApp.mAppInstance.getUserId() + "";
		// The reply is parsed twice: first as DTOBase to read the status, then as
		// ResultGetMyLiaoba for the data. When the status is not ok nothing is shown and the
		// spinner stays empty.
		mLoad.load(request, new ICallback() {

			@Override
			public void callback(boolean ifSuccess, String result) {
				DTOBase dtoBase = new Gson().fromJson(result,
						new TypeToken<DTOBase>() {
						}.getType());
				if (dtoBase.isOk()) {
					ResultGetMyLiaoba resultGetMyLiaoba = new Gson().fromJson(
							result, new TypeToken<ResultGetMyLiaoba>() {
							}.getType());
					inputWrapper.setChannels(resultGetMyLiaoba.getData());
				}
			}
		});

		titleBar = (TitleBarView) findViewById(R.id.tribune_publish_titleBar);
		titleBar.setTitle("发表主题");
		titleBar.setCancel(R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		titleBar.setSubmit("发帖", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inputWrapper != null) {
					inputWrapper.onSubmitClick();
				}
			}
		});

		// Anonymous subclass that only records the Uri the helper hands back; the image itself
		// arrives later through onActivityResult.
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
		if (savedInstanceState != null) {
			photoPicture = savedInstanceState.getParcelable("uri");
		}
		// Rebuilds the picture list, channels and text from the bundle written by
		// InputWrapper.onSaveInstanceState.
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
		// request codes used by CameraHelper for gallery and camera
		if (requestCode == CameraHelper.REQUEST_CAMERA
				|| requestCode == CameraHelper.REQUEST_GALLERY) {
			// Gallery results usually carry the Uri in the intent. A camera capture may return no
			// data, so the Uri remembered from pictureUriResult is used, with ImageUtils.getUri as
			// the last attempt.
			if (data != null && data.getData() != null) {
				mUri = data.getData();
			} else {
				mUri = photoPicture;
			}
			if (mUri == null) {
				mUri = ImageUtils.getUri(this, data);
			}
			try {

				// 480 and 800 are passed as size bounds to ImageUtils.getBitmap; a null bitmap is
				// silently ignored.
				Bitmap bitmap = ImageUtils.getBitmap(this, mUri, 480, 800);

				if (bitmap != null)
					inputWrapper.onBitmapResult(bitmap);
			} catch (IOException e) {
				LocalLog.e(TAG, e.getMessage());
			} finally {
				// Cleared in finally so a stale camera Uri is not reused as the fallback for a
				// later result, even when decoding throws.
				photoPicture = null;
			}
		}
	}

	/**
	 * imgCount is kept equal to list.size() - 1, the number of real pictures, by every method that
	 * edits the list.
	 */
	static class InputWrapper {
		private EditText editText;
		private EditText title;
		private Gallery mGallery;
		private TextView numTxt;
		private TextView takeImg;
		LinearLayout moreLinear;
		TribunePublishActivity parentActivity;

		int imgCount;
		private static final int MAX_IMG_COUNT = 8;
		ArrayList<Bitmap> list = new ArrayList<Bitmap>();
		GalleryAdapter adapter;

		/**
		 * Blocks a second submit while a publish request is in flight; it is reset in the request
		 * callback.
		 */
		boolean isSending = false;
		private Load mLoad;

		private DTOChannelItem currentItem;
		private Spinner spinner;
		private SpinnerAdapter spinnerAdapter;
		private List<DTOChannelItem> channels;
		private TextView moreTxt;

		public InputWrapper(TribunePublishActivity parent, Load load,
				DTOChannelItem item) {
			parentActivity = parent;
			mLoad = load;
			currentItem = item;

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

			// the last entry is always the "add picture" placeholder
			list.add(BitmapFactory.decodeResource(parentActivity.getResources(),
					R.drawable.game_tie_add_pic));
			adapter = new GalleryAdapter(list);
			mGallery.setAdapter(adapter);
			// With imgCount still 0 this shows the "can pick 8" hint and hides the number badge.
			updateCount(imgCount);

			bindListener();

		}

		public void setChannels(List<DTOChannelItem> data) {
			if (data != null) {
				channels = data;
				spinnerAdapter = new SpinnerAdapter(parentActivity, channels);
				spinner.setAdapter(spinnerAdapter);
				// indexOf returns -1 when currentItem is not in the list, so the check falls back
				// to the first channel. For example, an item at index 3 is selected, and a missing
				// item gives -1 and selection 0.
				spinner.setSelection(channels.indexOf(currentItem) > 0 ? channels
						.indexOf(currentItem) : 0);
			} else {
				Toast.makeText(parentActivity, "频道为空！", Toast.LENGTH_LONG).show();
				parentActivity.finish();
			}
		}

		/**
		 * Drops entries whose type is "author" and rewrites the given list in place. It returns
		 * where the entry at indexOf ends up, or 0. Example: [a(author), b, c] with indexOf 2
		 * picks c, the list becomes [b, c] and 1 is returned. If the chosen entry was filtered
		 * out, indexOf yields -1, giving 0. indexOf must be a valid index when the list is
		 * non-null, and each entry's type must be non-null.
		 */
		private int filterChannels(List<DTOChannelItem> channels, int indexOf) {
			int index = 0;
			List<DTOChannelItem> filter = new ArrayList<DTOChannelItem>();
			if (channels != null) {
				for (int i = 0; i < channels.size(); i++) {
					if (!channels.get(i).getType().equals("author")) {
						filter.add(channels.get(i));
					}
				}
				index = filter.indexOf(channels.get(indexOf));
				channels.clear();
				channels.addAll(filter);
			}
			return index > 0 ? index : 0;
		}

		public void onSaveInstanceState(Bundle out) {
			if (channels != null) {
				out.putString("channels",
						new Gson().toJson(channels));
			}
			// The picked bitmaps are written to cache files and only their paths are saved; the
			// placeholder is added again on restore.
			ArrayList<String> paths = new ArrayList<String>();
			// Stops before the last entry so the placeholder is not written. Files are named by
			// index, so each save overwrites the previous files. A write that throws is logged and
			// its path is left out, so fewer pictures come back on restore.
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
			out.putStringArrayList("bitmapPaths", paths);
			// Stored for completeness; restore recomputes the count from the decoded files
			// instead.
			out.putInt("count", imgCount);
			out.putString("edit", editText.getText().toString());
			out.putString("title", title.getText().toString());
		}

		public void onRestoreInstanceState(Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				String json = savedInstanceState
						.getString("channels");
				if (json != null && !json.isEmpty()) {
					channels = new Gson().fromJson(json,
							new TypeToken<List<DTOChannelItem>>() {
							}.getType());
				}
				ArrayList<String> paths = savedInstanceState
						.getStringArrayList("bitmapPaths");
				// A new list and a new adapter are built because the old adapter still references
				// the list created in the constructor.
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
				// Derived from what actually decoded, so a missing cache file lowers the count
				// rather than leaving it out of sync.
				imgCount = list.size() - 1;
				updateCount(imgCount);
				bindListener();

				// Runs the takeImg listener, which hides the keyboard and opens the picture panel,
				// so the restored pictures are visible.
				takeImg.performClick();

				editText.setText(savedInstanceState.getString("edit"));
				title.setText(savedInstanceState.getString("title"));
			}
		}

		public void onBitmapResult(Bitmap bitmap) {
			// Results beyond MAX_IMG_COUNT are dropped without a message. Inserting at index 0
			// keeps the placeholder last, and the newest picture appears first.
			if (imgCount < MAX_IMG_COUNT) {
				imgCount++;
				updateCount(imgCount);
				list.add(0, bitmap);
				adapter.notifyDataSetChanged();
			}
		}

		public void clear() {
			KeyboardUtils.hideKeyboard(parentActivity, editText);

			// Removes from the front until only the placeholder remains.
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
		 * The zero test and the badge use the parameter, while the hint text reads the field;
		 * callers always pass the field. Example: with 3 pictures the hint reads 3 chosen and 5
		 * more allowed.
		 */
		final void updateCount(int imgCount) {
			if (imgCount == 0) {
				moreTxt.setText("共可选照片" + MAX_IMG_COUNT + "张");
				numTxt.setVisibility(View.GONE);
			} else {
				moreTxt.setText("已选照片" + this.imgCount + "张，"
						+ "还可以添加" + (MAX_IMG_COUNT - this.imgCount)
						+ "张");
				numTxt.setVisibility(View.VISIBLE);
				numTxt.setText("" + imgCount);
			}
		}

		public void onSubmitClick() {
			// checkLoginDialog returning true stops the submit, as does an empty title or empty
			// content.
			if (isSending || LoginHelper.checkLoginDialog(parentActivity))
				return;
			if (!checkInput())
				return;

			// Begin to submit
			isSending = true;
			List<Bitmap> images = new ArrayList<Bitmap>();
			// Copies every entry except the trailing placeholder, so a post without pictures sends
			// an empty list.
			for (int i = 0; i < list.size() - 1; i++) {
				images.add(list.get(i));
			}
			RequestPublishPost request = new RequestPublishPost();
			request.content = editText.getText().toString();
			request.images = images;
			request.title = title.getText().toString();
			request.userId = SportsApp.mAppInstance.getUserId() + "";
			// The spinner position indexes straight into channels, which holds the same list the
			// SpinnerAdapter shows.
			request.liaobaId = channels.get(spinner.getSelectedItemPosition())
					.getId();
			mLoad.load(request, new ICallback() {

				@Override
				public void callback(boolean ifSuccess, String result) {
					// Reset before parsing so a failed publish lets the user try again. On failure
					// nothing else happens and the form is kept.
					isSending = false;
					DTOBase dtoBase = new Gson().fromJson(result,
							new TypeToken<DTOBase>() {
							}.getType());
					if (dtoBase.isOk()) {
						Toast.makeText(parentActivity, dtoBase.getMsg(),
								Toast.LENGTH_LONG).show();
						MobclickAgent.onEvent(parentActivity,
								"Button_CHANNEL_POST");

						// Clearing before finish also hides the keyboard through KeyboardUtils.
						clear();

						parentActivity.setResult(Activity.RESULT_OK);
						parentActivity.finish();
					}
				}
			});

		}

		private boolean checkInput() {
			// Only a completely empty field is rejected; whitespace-only text passes. The title is
			// checked before the content.
			if (title.getText() == null || title.getText().toString().isEmpty()) {
				Toast.makeText(parentActivity, "标题不能为空！", Toast.LENGTH_LONG)
						.show();
				return false;
			}
			if (editText.getText() == null
					|| editText.getText().toString().isEmpty()) {
				Toast.makeText(parentActivity, "内容不能为空！", Toast.LENGTH_LONG)
						.show();
				return false;
			}
			return true;
		}

		private void bindListener() {

			// Showing the soft keyboard closes the picture panel, so the two never overlap.
			KeyboardUtils.observeSoftKeyBoard(parentActivity, new KeyboardUtils.OnSoftKeyBoardHideListener() {

				@Override
				public void onSoftKeyBoardVisible(boolean visible) {
					if (visible) {
						moreLinear.setVisibility(View.GONE);
					}

				}
			});

			takeImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(parentActivity, editText);
					if (!moreLinear.isShown()) {
						moreLinear.setVisibility(View.VISIBLE);
					}
				}
			});

			editText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					moreLinear.setVisibility(View.GONE);
				}
			});

			mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only the placeholder, always the last item, reacts to taps; taps on real
					// pictures are ignored.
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
		 * Shares the list reference with InputWrapper, so edits to that list show up after
		 * notifyDataSetChanged.
		 */
		class GalleryAdapter extends BaseAdapter {

			List<Bitmap> list;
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

				Holder holder = null;
				if (convertView == null) {
					holder = new Holder();
					convertView = inflater.inflate(
							R.layout.game_tie_image_item, null);
					holder.del = (ImageView) convertView
							.findViewById(R.id.game_tie_image_item_del);
					holder.content = (ImageView) convertView
							.findViewById(R.id.game_tie_game_item_content);
				}

				// The placeholder position hides the delete button; every other position shows its
				// bitmap with a delete button.
				if (position == list.size() - 1) {
					holder.del.setVisibility(View.GONE);
				} else {
					holder.content.setImageBitmap(list.get(position));
					holder.del.setVisibility(View.VISIBLE);
					// The captured position removes that entry, then the count and the hint are
					// updated. The refresh goes through the outer adapter field, which is this
					// adapter after any restore.
					holder.del.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							list.remove(position);
							imgCount--;
							updateCount(imgCount);
							adapter.notifyDataSetChanged();
						}
					});
				}

				return convertView;
			}

			class Holder {
				ImageView del;
				ImageView content;
			}

		}

		/**
		 * Shows each channel's name. Its list is the same object InputWrapper uses to map the
		 * selected position to a channel id.
		 */
		class SpinnerAdapter extends BaseAdapter {

			private LayoutInflater inflater;
			private List<DTOChannelItem> channels;

			public SpinnerAdapter(Context context, List<DTOChannelItem> channels) {
				this.inflater = LayoutInflater.from(context);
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

				TextView textView = (TextView) convertView
						.findViewById(R.id.tribune_publish_spinner_item_text);
				DTOChannelItem item = channels.get(position);
				textView.setText(item.getName());
				return convertView;
			}
		}
	}
}
