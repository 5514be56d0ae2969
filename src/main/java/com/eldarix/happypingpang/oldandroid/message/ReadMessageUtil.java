package com.eldarix.happypingpang.oldandroid.message;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarix.happypingpang.oldandroid.activities.HppActivity;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.message.api.GameReadRequest;
import com.eldarix.happypingpang.oldandroid.message.api.MessageChannelsRequest;
import com.eldarix.happypingpang.oldandroid.message.api.NewsReadRequest;
import com.eldarix.happypingpang.oldandroid.message.api.TribuneReadRequest;
import com.eldarix.happypingpang.oldandroid.message.bean.MessageChannelBean;
import com.eldarix.happypingpang.oldandroid.message.bean.MessageChannelsResponse;

import org.json.JSONObject;

public class ReadMessageUtil {

    public static void readMsg(Activity act, String module, String id) {
        if ("game".equals(module)) {
            readGame(act, id);
        } else if ("news".equals(module)) {
            readNews(act, id);
        } else if ("talk".equals(module)) {
            readTribune(act, id);
        } else if ("sport".equals(module)) {
            readSport(act, id);
        } else if ("coach".equals(module)) {
            readCoach(act, id);
        }
    }

    public static void readNews(Activity act, String id) {
        Load load = new Load(act);
        load.setProgressDialogVisiility(false);
        load.setCancelable(true);
        NewsReadRequest request = new NewsReadRequest();
        request.id = id;
        load.load(request, new ICallback() {

            @Override
            public void callback(boolean isOK, String result) {
            }
        });
    }

    public static void readGame(Activity act, String id) {
        Load load = new Load(act);
        load.setProgressDialogVisiility(false);
        load.setCancelable(true);
        GameReadRequest request = new GameReadRequest();
        request.id = id;
        load.load(request, new ICallback() {

            @Override
            public void callback(boolean isOK, String result) {
            }
        });
    }

    public static void readTribune(Activity act, String id) {
        Load load = new Load(act);
        load.setProgressDialogVisiility(false);
        load.setCancelable(true);
        TribuneReadRequest request = new TribuneReadRequest();
        request.id = id;
        load.load(request, new ICallback() {

            @Override
            public void callback(boolean isOK, String result) {
            }
        });
    }

    public static void readSport(Activity act, String id) {
    }

    public static void readCoach(Activity act, String id) {
    }


    public static void readMsg(Activity act, Uri uri) {
        try {
            String msgId = uri.getQueryParameter("msgid");
            String msgModule = uri.getQueryParameter("module");
            if (msgId != null && !"".equals(msgId) && msgModule != null && !"".equals(msgModule)) {
                readMsg(act, msgModule, msgId);
            }
        } catch (Exception e) {
        }
    }


    public static void requestUnRead(final HppActivity act) {
        if (!(act instanceof HppActivity))
            return;
        Load load = new Load(act);
        load.setProgressDialogVisiility(false);
        load.setCancelable(true);
        load.ifNoCheck(true);
        load.load(new MessageChannelsRequest(), new ICallback() {

            @Override
            public void callback(boolean isOK, String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (TextUtils.equals(code, "00001")) {
                            MessageChannelsResponse response = new Gson().fromJson(result,
                                    new TypeToken<MessageChannelsResponse>() {
                                    }.getType());
                            // Sum the unread counts of all channels
                            int unread = 0;
                            for (String key : response.getData().keySet()) {
                                MessageChannelBean channel = response.getData().get(key);
                                unread += channel.getUnread();
                            }
                            act.leftMenuFragment.refreshMessageHint(unread);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

}
