package com.eldarix.happypingpang.oldandroid.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.message.adapter.TribuneMessageAdapter;
import com.eldarix.happypingpang.oldandroid.message.api.MessageTribuneRequest;
import com.eldarix.happypingpang.oldandroid.message.api.TribuneDeleteRequest;
import com.eldarix.happypingpang.oldandroid.message.api.TribuneReadRequest;
import com.eldarix.happypingpang.oldandroid.message.bean.MessageTribuneResponse;
import com.eldarix.happypingpang.oldandroid.message.bean.TribuneMessageBean;
import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;
import com.eldarix.happypingpang.oldandroid.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageTribuneActivity extends Activity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, OnMessageClickListener,
        PullToRefreshBase.OnLastItemVisibleListener {

    private TitleBarView title;
    private PullToRefreshListView pullToRefreshListView;
    private ArrayList<TribuneMessageBean> messages;
    private TribuneMessageAdapter adapter;
    private Load mLoad;
    private int page = 1;
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_tribune);
        title = (TitleBarView) findViewById(R.id.message_tribune_titleBar);
        title.setTitle("论坛");
        title.setCancel(R.drawable.btn_back, titltListener);
        title.setSubmit("全部已读", titltListener);
        title.setSubmit(getResources().getColor(R.color.white));
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.message_tribune_listView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnLastItemVisibleListener(this);
        messages = new ArrayList<TribuneMessageBean>();
        adapter = new TribuneMessageAdapter(this, messages);
        adapter.setOnMessageClickListener(this);
        pullToRefreshListView.setAdapter(adapter);
        mLoad = new Load(this);
        mLoad.setProgressDialogVisiility(true);
        mLoad.setCancelable(false);
        mLoad.ifShowToast(false);
        loaddata(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loaddata(false);
    }

    private void loaddata(boolean next) {
        MessageTribuneRequest request = new MessageTribuneRequest();
        final int prevPage = page;
        if (next) {
            page = page + 1;
        } else {
            page = 1;
        }
        request.setPage(page);
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean isOK, String result) {
                boolean ok = false;
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (TextUtils.equals(code, "00001")) {
                            MessageTribuneResponse response = new Gson().fromJson(result,
                                    new TypeToken<MessageTribuneResponse>() {
                                    }.getType());
                            if (page == 1) {
                                messages.clear();
                            }
                            if (response.getData() != null && response.getData().getList() != null) {
                                total = response.getData().getCount();
                                messages.addAll(response.getData().getList());
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            isOK = false;
                        }
                        ok = isOK;
                    }
                } catch (Exception e) {
                }
                pullToRefreshListView.onRefreshComplete();
                // Go back to the page held before when the load failed
                if (!ok) {
                    page = prevPage;
                }
            }
        });
    }

    private void read(final int position, TribuneReadRequest request) {
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean isOK, String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (TextUtils.equals(code, "00001")) {
                            // -1 marks every message as read
                            if (-1 == position) {
                                for (TribuneMessageBean one : messages) {
                                    one.setUnread("no");
                                }
                            } else {
                                messages.get(position).setUnread("no");
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void delete(final int position, TribuneDeleteRequest request) {
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean isOK, String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (TextUtils.equals(code, "00001")) {
                            messages.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private View.OnClickListener titltListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.submit) {
                MobclickAgent.onEvent(MessageTribuneActivity.this, "2015","论坛");
                TribuneReadRequest request = new TribuneReadRequest();
                request.type = "all";
                read(-1, request);
            } else if (id == R.id.cancel) {
                finish();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onDelete(int position) {
        onRead(position);
        TribuneDeleteRequest request = new TribuneDeleteRequest();
        request.id = messages.get(position).getId();
        delete(position, request);
    }

    @Override
    public void onGotoOrigin(int position) {
        MobclickAgent.onEvent(this, "2016","论坛");
        onRead(position);
        startActivity(CommonIntent.url(messages.get(position).getOriginal()));
    }

    @Override
    public void onOpen(int position) {
        MobclickAgent.onEvent(this, "2018");
        onRead(position);
        if (!TextUtils.isEmpty(messages.get(position).getOpen())) {
            Intent intent = CommonIntent.url(messages.get(position).getOpen());
            intent.putExtra("subject", messages.get(position).getSubject());
            startActivity(intent);
        }
    }

    @Override
    public void onRead(int position) {
        if ("yes".equals(messages.get(position).getUnread())) {
            TribuneReadRequest request = new TribuneReadRequest();
            request.id = messages.get(position).getId();
            read(position, request);
        }
    }

    @Override
    public void onLastItemVisible() {
        if (total > messages.size()) {
            loaddata(true);
        }
    }

}
