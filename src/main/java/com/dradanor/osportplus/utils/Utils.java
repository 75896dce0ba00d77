/*
 * Static helpers: a Retrofit shortcut over RetrofitUtil, the package name, and a random pick from
 * the remote-config weather key list.
 */
package com.dradanor.osportplus.utils;

import android.content.Context;

import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import retrofit2.Retrofit;

public class Utils {

    public static Retrofit getRetrofit(boolean isDebug, String baseUrl) {
        return RetrofitUtil.getInstance().getRetrofit(isDebug, baseUrl);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 从 FBRC 的 openweather_keys_array 中随机取一个 key；没有 key 时不回调
     */
    public static void getWeatherApiKey(Consumer<String> consumer) {
        List<String> keys = FBRCUtils.getOpenWeatherKeysArray();
        if (!keys.isEmpty()) {
            // nextInt(size) gives each index an equal chance, e.g. 0, 1 or 2 for three keys, using
            // a new Random on each call.
            consumer.accept(keys.get(new Random().nextInt(keys.size())));
        }
    }
}
