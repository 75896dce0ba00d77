/*
 * Builds Retrofit clients that parse JSON with Gson and return RxJava2 types, reached through one
 * shared RetrofitUtil instance that holds no state.
 */
package com.dradanor.osportplus.utils;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    /**
     * Created eagerly when the class loads, and getInstance always returns this same object.
     */
    private static final RetrofitUtil INSTANCE = new RetrofitUtil();

    public static RetrofitUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Gson 解析、RxJava2 适配；isDebug 时打印请求与返回；Call 的回调在主线程执行（回调会更新界面）
     */
    public Retrofit getRetrofit(boolean isDebug, String baseUrl) {
        // Each call builds a new OkHttpClient and Retrofit, so nothing is shared between base URLs
        // or debug settings.
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (isDebug) {
            // BODY logs the headers and full bodies of each request and response.
            client.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
