/*
 * Sets up process-wide services once at start: the UIUtils context, Firebase with its Remote
 * Config defaults, and the shared serverParameter that FeedbackActivity reads. logEvent sends a
 * named Analytics event carrying the success and flag booleans.
 */
package com.dradanor.osportplus.main;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dradanor.osportplus.R;
import com.dradanor.osportplus.bean.CommonServerParameter;
import com.dradanor.osportplus.utils.UIUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class OsportApplication extends Application {
    /** 与服务器交互的常用参数 */
    public static CommonServerParameter serverParameter;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first, because PreferencesHelper, GoogleFitHistory and logEvent all get
        // their Context from UIUtils.
        UIUtils.init(this);
        FirebaseApp.initializeApp(this);
        getRemoteConfig().setDefaultsAsync(R.xml.remote_config_default);
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, in which case an empty string is stored; the other fields are
        // the device model, the OS release, three empty strings and "1".
        serverParameter = new CommonServerParameter(androidId == null ? "" : androidId,
                Build.MODEL, Build.VERSION.RELEASE, "", "", "", "1");
    }

    public static FirebaseRemoteConfig getRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    /**
     * 统计事件
     *
     * @param event   事件名
     * @param success 请求是否成功
     * @param flag    附加标记
     */
    public static void logEvent(String event, boolean success, boolean flag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putBoolean("flag", flag);
        FirebaseAnalytics.getInstance(UIUtils.getContext()).logEvent(event, bundle);
    }
}
