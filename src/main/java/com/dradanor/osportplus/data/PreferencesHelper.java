/*
 * Reads and writes the app's settings as typed keys in the private osport_prefs file, through
 * small private helpers that fix each type's default. Every access fetches the preferences through
 * UIUtils.getContext(), so the class works only after UIUtils.init has run, which
 * OsportApplication.onCreate does first. Writes use apply, so a later read sees the new value at
 * once while the disk write happens in the background.
 */
package com.dradanor.osportplus.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradanor.osportplus.utils.UIUtils;

/**
 * 应用的本地配置，全部存放在同一个 SharedPreferences 文件中
 */
public class PreferencesHelper {
    public static final String PREFS_NAME = "osport_prefs";
    /**
     * Eagerly created singleton; it holds no state of its own and only goes through the shared
     * file.
     */
    private static final PreferencesHelper INSTANCE = new PreferencesHelper();

    public static PreferencesHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return UIUtils.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // A missing key reads as an empty string, so callers cannot tell an unset value from one
        // stored as empty.
        return sp().getString(key, "");
    }

    private void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    private long getLong(String key) {
        // A missing long key reads as 0.
        return sp().getLong(key, 0L);
    }

    private void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public String getDeviceAddress() {
        return getString("deviceAddress");
    }

    public String getDeviceName() {
        return getString("deviceName");
    }

    public int getDeviceType() {
        // This is the only int key, so it reads the file directly; a missing value means 0.
        return sp().getInt("deviceType", 0);
    }

    public String getPlatformCode() {
        return getString("platformCode");
    }

    public String getFitCloudProjectCode() {
        return getString("fitCloudProjectCode");
    }

    public String getAppversion() {
        return getString("appversion");
    }

    public void setAppversion(String appversion) {
        putString("appversion", appversion);
    }

    public void setAppUpdateCheckDate(String date) {
        putString("appUpdateCheckDate", date);
    }

    public String getTestKey() {
        return getString("testKey");
    }

    public Boolean getKCTUndoneDFUState() {
        // The primitive false default is boxed, so this Boolean is never null.
        return getBoolean("kctUndoneDFUState");
    }

    public String getKCTUndoneDFUVersion() {
        return getString("kctUndoneDFUVersion");
    }

    public String getKCTUndoneDFUPlatform() {
        return getString("kctUndoneDFUPlatform");
    }

    public boolean isNewFirm() {
        return getBoolean("newFirm");
    }

    public void setNewFirm(boolean newFirm) {
        putBoolean("newFirm", newFirm);
    }

    public void setIsLastVersion(boolean isLastVersion) {
        putBoolean("isLastVersion", isLastVersion);
    }

    public Long getFirmCheckTime() {
        // Boxes the primitive getLong result, so an unset time comes back as 0 rather than null.
        return getLong("firmCheckTime");
    }

    public void setFirmCheckTime(long time) {
        putLong("firmCheckTime", time);
    }

    public boolean isGoogleFitIsOpen() {
        return getBoolean("googleFitIsOpen");
    }

    /** 当前天气的同步时间（秒） */
    public long getWeatherSyncTime() {
        return getLong("weatherSyncTime");
    }

    public void setWeatherSyncTime(long time) {
        putLong("weatherSyncTime", time);
    }

    /** 未来天气的同步时间（秒） */
    public long getWeatherSyncTimeHis() {
        return getLong("weatherSyncTimeHis");
    }

    public void setWeatherSyncTimeHis(long time) {
        putLong("weatherSyncTimeHis", time);
    }

    /** 当前天气的屏蔽时长（小时） */
    public Float getWeatherShieldingTime() {
        // A missing value reads as 1 hour here, while the future-weather value below defaults to 3
        // hours.
        return sp().getFloat("weatherShieldingTime", 1f);
    }

    /** 未来天气的屏蔽时长（小时） */
    public Float getWeatherShieldingTimeHistory() {
        return sp().getFloat("weatherShieldingTimeHistory", 3f);
    }

    public void setWeatherCityId(String cityId) {
        putString("weatherCityId", cityId);
    }
}
