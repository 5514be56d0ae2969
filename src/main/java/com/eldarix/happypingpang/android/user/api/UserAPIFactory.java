package com.eldarix.happypingpang.android.user.api;

import android.os.Handler;
import android.os.Looper;

import com.eldarix.happypingpang.android.libcom.Domains;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the UserAPI service on the main domain with Gson bodies; callbacks run on the main thread.
 */
public class UserAPIFactory {
    private static UserAPI sUserAPI;

    public static synchronized UserAPI getUserAPISingleton() {
        if (sUserAPI == null) {
            String baseUrl = Domains.getInstance().getMainDomain();
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            final Handler handler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            sUserAPI = retrofit.create(UserAPI.class);
        }
        return sUserAPI;
    }
}
