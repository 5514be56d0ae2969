/*
 * Lets the user pick one tag from a list fetched from the server, or create a new tag for a chosen
 * city, and returns the picked tag's id and name to the caller. onCreate wires up the title bar,
 * the name field and the city picker, then calls getTags. The getTags callback fills mTagInfo,
 * preselects the id passed in ARGS_SELECTED_ID and calls initTags. initTags rebuilds every tag
 * view from mTagInfo, mSelectedPostion and isShowLess, so any change to those three is followed by
 * a call to it. A newly created tag is inserted at index 0 and becomes the selection.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.libcom.net.CommonResponse;
import com.eldarix.happypingpang.android.libcom.utils.ScreenUtil;
import com.eldarix.happypingpang.android.libcom.widget.WidgetTitleBar;
import com.eldarix.happypingpang.android.locationlib.CitySelectionActivity2;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api.TagCreateRequest;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.api.TagRelatedRequest;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.RelatedTagBean;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean.TagBean;
import com.eldarix.happypingpang.oldandroid.business.ICallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TagCreateActivity extends Activity {

    private WidgetTitleBar mTitleBar;
    private LinearLayout mLLTags;
    private EditText mTagName;
    private TextView mBtnCreate;
    private TextView mTagLocation;
    /**
     * City the new tag is created for. It starts as LocationHelper's selected city, is replaced by
     * the city picker's result, and supplies city_name and region to the create request.
     */
    private City mCityInfo;
    private Load mLoad;
    /**
     * Matched in onActivityResult to recognise the city picker's result.
     */
    private final int REQUEST_CODE_SELECT_CITY = 10001;
    private LinearLayout mLLTagsArea;

    /**
     * When true, initTags draws only the first five tags plus a "更多" entry. It is set when more
     * than five tags are loaded and cleared by tapping that entry.
     */
    private boolean isShowLess = false;
    public static final String ARGS_SELECTED_ID = "selected_id";
    /**
     * Index into mTagInfo of the selected tag, or -1 for none. It is compared with the position
     * each view stores through setTag.
     */
    private int mSelectedPostion = -1;
    private ArrayList<TextView> mTagViewList = new ArrayList<>();
    /**
     * Tags in display order. Both the selection index and the view positions refer to this list.
     */
    private ArrayList<TagBean> mTagInfo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libgame_activity_tag_create);
        mLoad = new Load(this);
        mLoad.ifNoCheck(true);
        mLoad.setCancelable(true);
        mLoad.setProgressDialogVisiility(true);

        mTitleBar = (WidgetTitleBar) findViewById(R.id.title);
        mTitleBar.setCancel(this);
        mTitleBar.setTitle("添加标签");
        mTitleBar.setSubmit("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // With no selection the caller still receives both extras, as empty strings.
                if (mSelectedPostion < 0) {
                    it.putExtra("tagid", "");
                    it.putExtra("tagname", "");
                } else {
                    it.putExtra("tagid", mTagInfo.get(mSelectedPostion).id);
                    it.putExtra("tagname", mTagInfo.get(mSelectedPostion).name);
                }

                setResult(RESULT_OK, it);
                finish();
            }
        });

        mLLTags = (LinearLayout) findViewById(R.id.ll_tags);
        mLLTagsArea = (LinearLayout) findViewById(R.id.ll_area_viewtags);
        mTagName = (EditText) findViewById(R.id.editText_tag_name);
        mTagLocation = (TextView) findViewById(R.id.btn_tag_location);
        mBtnCreate = (TextView) findViewById(R.id.btn_tag_create);
        // mCityInfo is still null on the first onCreate, so the default city is loaded here and
        // shown in the location label.
        if (mCityInfo == null) {
            mCityInfo = LocationHelper.getSelectCity(this);
            mTagLocation.setText("当前定位 : " + mCityInfo.name);
        }
        mTagName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i1) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i1) {
                // The create button is enabled only when the text has a non-whitespace character,
                // so "  " keeps it grey with no listener. The listener is set again on every
                // change and reads the field when clicked, so the latest text is sent.
                if (!TextUtils.isEmpty(charSequence) && !"".equals(charSequence.toString().trim())) {
                    mBtnCreate.setBackgroundResource(R.drawable.gamefast_tag_bg_yellow);
                    mBtnCreate.setTextColor(getBaseContext().getResources().getColor(R.color.white));
                    mBtnCreate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCityInfo == null) {
                                Toast.makeText(TagCreateActivity.this, "请选择城市", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //创建标签
                            TagCreateRequest tagCreateRequest = new TagCreateRequest();
                            if (mCityInfo != null) {
                                tagCreateRequest.city_name = mCityInfo.name;
                                tagCreateRequest.region = mCityInfo.code;
                            }

                            // The name is sent as typed, without trimming.
                            tagCreateRequest.name = mTagName.getText().toString();
                            tagCreateRequest.user_id = String.valueOf(((AppHelper) getApplication()).getLocalUserId());
                            mLoad.load(tagCreateRequest, new ICallback() {
                                @Override
                                public void callback(boolean success, String content) {
                                    try {
                                        JSONObject jObj = new JSONObject(content);
                                        // "00001" marks success. The whole body is parsed again
                                        // with Gson as CommonResponse<TagBean> to get the full tag
                                        // object.
                                        if ("00001".equals(jObj.optString("code"))) {
                                            String tagId = jObj.optJSONObject("data").optString("id");
                                            if (!TextUtils.isEmpty(tagId) && !"".equals(tagId)) {
                                                Gson gson = new Gson();
                                                CommonResponse commonResponse = gson.fromJson(content, new TypeToken<CommonResponse<TagBean>>() {
                                                }.getType());
                                                // Inserting at index 0 shifts every existing tag
                                                // down by one. Setting the selection to 0 therefore
                                                // keeps it pointing at the new tag rather than at a
                                                // shifted one.
                                                mSelectedPostion = 0;
                                                mTagInfo.add(0, (TagBean) commonResponse.data);
                                                initTags();
                                                //刷新标签名称
                                                mTagName.setText("");
                                                mBtnCreate.setTextColor(getResources().getColor(R.color.libcom_text_gray_dark_929292_color));
                                                mBtnCreate.setBackgroundResource(R.drawable.gamefast_tag_bg_grey);
                                            }
                                        } else if ("00000".equals(jObj.optString("code")) && "标签已存在".equals(jObj.optString("msg"))) {
                                            //重复创建同意城市同一标签
                                            AlertDialog.Builder builder = new AlertDialog.Builder(TagCreateActivity.this);
                                            builder.setMessage("您的城市已存在该标签，请创建不重复的标签！");
                                            builder.setTitle("重要提示");
                                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    mBtnCreate.setOnClickListener(null);
                    mBtnCreate.setBackgroundResource(R.drawable.gamefast_tag_bg_grey);
                    mBtnCreate.setTextColor(getBaseContext().getResources().getColor(R.color.libcom_text_gray_dark_929292_color));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This only shows a warning once the text reaches 10 characters. It does not
                // shorten the text.
                if (editable.toString().length() >= 10) {
                    Toast.makeText(getApplicationContext(), "字符不能超过10个", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mTagLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagCreateActivity.this, CitySelectionActivity2.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
            }
        });

        getTags();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择城市结果
        if (requestCode == REQUEST_CODE_SELECT_CITY && resultCode == RESULT_OK) {
            mCityInfo = new City();
            mCityInfo.name = data.getStringExtra("cityName");
            mCityInfo.code = data.getStringExtra("cityCode");

            mTagLocation.setText("当前定位 : " + mCityInfo.name);
        }
    }

    /**
     * Loads the current user's related tags. The callback rebuilds mTagInfo and then redraws.
     */
    private void getTags() {
        TagRelatedRequest request = new TagRelatedRequest();
        request.setUser_id(String.valueOf(((AppHelper) getApplication()).getLocalUserId()));
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean success, String content) {
                try {
                    // The list is cleared before parsing, so a failed parse leaves it empty or
                    // partly filled. initTags still runs after the catch.
                    mTagInfo.clear();
                    Gson gson = new Gson();
                    CommonResponse commonResponse = gson.fromJson(content, new TypeToken<CommonResponse<ArrayList<RelatedTagBean>>>() {
                    }.getType());

                    String mSeletedId = getIntent().getStringExtra(ARGS_SELECTED_ID);
                    // index counts only tags actually added, skipping null beans and beans without
                    // AppTag, so it matches the tag's position in mTagInfo.
                    int index = 0;
                    for (RelatedTagBean bean : (ArrayList<RelatedTagBean>) commonResponse.data) {
                        //创建tag的bean
                        if (bean != null && bean.AppTag != null) {
                            mTagInfo.add(bean.AppTag);
                            if (!TextUtils.isEmpty(mSeletedId) && mSeletedId.equals(bean.AppTag.id)) {
                                mSelectedPostion = index;
                            }
                            index++;
                        }
                    }

                    // For example, 8 tags make this true, and initTags then draws 6 views: five
                    // tags and "更多". With 5 or fewer tags it is false and every tag is drawn.
                    isShowLess = mTagInfo.size() > 5;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                initTags();
            }
        });
    }

    /**
     * Removes all tag rows and redraws them, wrapping tag views into horizontal rows that are
     * added to mLLTags.
     */
    private void initTags() {
        mTagViewList.clear();
        mLLTags.removeAllViews();
        int currentWidth = 0;
        int screenWidth = ScreenUtil.getScreenWidth(TagCreateActivity.this);
        // Collapsed mode draws six slots. isShowLess is set only when more than five tags exist,
        // so mTagInfo.get(i) for i below 5 stays in range.
        int size = isShowLess ? 6 : mTagInfo.size();
        LinearLayout layout = null;
        for (int i = 0; i < size; i++) {
            TagBean bean;
            // The last collapsed slot is a placeholder bean, not an entry of mTagInfo.
            if (isShowLess && i == size - 1) {
                bean = new TagBean();
                bean.name = "更多";
                bean.id = "0";
            } else {
                bean = mTagInfo.get(i);
            }
            final TextView textView = new TextView(TagCreateActivity.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(TagCreateActivity.this, 48));
            layoutParams.leftMargin = ScreenUtil.dip2px(TagCreateActivity.this, 12);
            textView.setPadding(ScreenUtil.dip2px(TagCreateActivity.this, 12), 0, ScreenUtil.dip2px(TagCreateActivity.this, 12), 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setLayoutParams(layoutParams);
            textView.setMaxLines(1);
            textView.setText(bean.name);
            // The loop position is stored on the view so the click listener can recover which tag
            // was tapped.
            textView.setTag(i);
            if (i == mSelectedPostion) {
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.gamefast_tag_bg_blue);
                // The location label shows the selected tag's city. mCityInfo is not changed, so
                // the next create still uses the previously chosen city.
                mTagLocation.setText("当前定位 : " + mTagInfo.get(i).city_name);
            } else {
                textView.setTextColor(getResources().getColor(R.color.libcom_text_gray_dark_929292_color));
                textView.setBackgroundResource(R.drawable.gamefast_tag_bg_grey);
            }

            // currentWidth is the space left in the current row, in pixels. It starts at 0, so the
            // first tag always opens a new row. A tag joins the current row only if the space left
            // is at least its text width plus 48dp. Example with a 1080px screen at density 3
            // (48dp = 144, 36dp = 108): a 200px tag opens a row and leaves 1080-144-200 = 736. A
            // 300px tag fits (736 ≥ 444) and leaves 736-300-108 = 328. A further 200px tag needs
            // 344, so it starts a new row.
            int tvWidth = (int) textView.getPaint().measureText(bean.name);
            if (currentWidth < tvWidth + ScreenUtil.dip2px(TagCreateActivity.this, 48)) {
                currentWidth = screenWidth - ScreenUtil.dip2px(TagCreateActivity.this, 48) - tvWidth;
                // A row is added to mLLTags only when the next row replaces it. The final row is
                // added after the loop.
                if (layout != null) {
                    mLLTags.addView(layout);
                }
                layout = getLLaout();
            } else {
                currentWidth = currentWidth - tvWidth - ScreenUtil.dip2px(TagCreateActivity.this, 36);
            }
            mTagViewList.add(textView);
            layout.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the selection triggers a full redraw, which moves the blue
                    // highlight to the tapped tag.
                    mSelectedPostion = (Integer) textView.getTag();
                    initTags();
                }
            });

            // The "更多" slot is restyled, and its listener replaces the selection listener, so
            // tapping it expands the list instead of selecting index 5.
            if (isShowLess && i == size - 1) {
                textView.setTextColor(getResources().getColor(R.color.libcom_text_gray_dark_929292_color));
                textView.setBackgroundResource(R.drawable.gamefast_tag_bg_white);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isShowLess = false;
                        initTags();
                    }
                });
            }
        }

        if (layout != null) {
            mLLTags.addView(layout);
        }

        // The tag area is hidden when no row was built, that is when mTagInfo is empty.
        if (mLLTags.getChildCount() > 0) {
            mLLTagsArea.setVisibility(View.VISIBLE);
        } else {
            mLLTagsArea.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one empty full-width horizontal row with a 12dp top margin. initTags fills it with
     * tag views.
     */
    private LinearLayout getLLaout() {
        LinearLayout linearLayout = new LinearLayout(TagCreateActivity.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ScreenUtil.dip2px(TagCreateActivity.this, 12);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);

        return linearLayout;
    }
}
