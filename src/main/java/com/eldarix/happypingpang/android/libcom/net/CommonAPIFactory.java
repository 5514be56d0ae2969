package com.eldarix.happypingpang.android.libcom.net;

import android.os.Handler;
import android.os.Looper;

import com.eldarix.happypingpang.android.libcom.Domains;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the CommonAPI service, and the Retrofit that the app's other services are built on: the
 * main domain; a String body is sent as it is (the callers pass ready JSON text), other bodies and
 * all replies go through Gson; callbacks run on the main thread.
 */
public class CommonAPIFactory {
    private static CommonAPI sCommonAPI;
    private static Retrofit sRetrofit;

    public static synchronized CommonAPI getCommonAPISingleton() {
        if (sCommonAPI == null) {
            sCommonAPI = retrofit().create(CommonAPI.class);
        }
        return sCommonAPI;
    }

    public static synchronized Retrofit retrofit() {
        if (sRetrofit == null) {
            String baseUrl = Domains.getInstance().getMainDomain();
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            final Handler handler = new Handler(Looper.getMainLooper());
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .addConverterFactory(new Converter.Factory() {
                        @Override
                        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
                            if (type != String.class) {
                                return null;
                            }
                            return new Converter<String, RequestBody>() {
                                @Override
                                public RequestBody convert(String value) {
                                    return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), value);
                                }
                            };
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }
}
