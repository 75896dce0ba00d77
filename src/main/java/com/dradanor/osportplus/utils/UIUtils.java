/*
 * Keeps the application Context in a static field set by init, and from it hands out resources,
 * the stored watch details and a time-based server key.
 */
package com.dradanor.osportplus.utils;

import android.content.Context;
import android.content.res.Resources;

import com.dradanor.osportplus.data.PreferencesHelper;

public class UIUtils {
    /**
     * Null until init runs, so getResources and getString throw NullPointerException before then.
     */
    private static Context context;

    /** 由 OsportApplication 启动时设置 */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    /** 已连接手表的蓝牙地址 */
    public static String getDeviceAddress() {
        return PreferencesHelper.getInstance().getDeviceAddress();
    }

    /** 已连接手表的蓝牙名称 */
    public static String getDeviceName() {
        return PreferencesHelper.getInstance().getDeviceName();
    }

    /** 当前时间（秒） */
    public static long getTime() {
        // Integer division truncates, so 1_234_567 ms gives 1_234 seconds.
        return System.currentTimeMillis() / 1000;
    }

    /** 服务器校验 key：crcSeed 与时间拼接后的 CRC32 */
    public static String getCrcKey(long time) {
        // The seed and time are joined as text, so time 42 appends "42"; the firmware test sends
        // this same seconds value as a request field.
        return KUtils.Companion.Crc32(FBRCUtils.getCrcSeed() + time);
    }
}
