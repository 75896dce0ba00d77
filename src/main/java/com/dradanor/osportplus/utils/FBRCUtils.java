/*
 * Reads app settings from the remote configuration held by OsportApplication, through one private
 * lookup shared by the remote-config getters, and turns the raw strings into booleans, ints, lists
 * or defaults. The firmware getters treat the string "0" as unset and fall back to a fixed number,
 * while the Strava, OpenWeather and fbrc getters test for an empty value instead. The Google Maps
 * key is read from the bundled remote_config_default XML resource rather than the live config. The
 * class holds no state of its own.
 */
package com.dradanor.osportplus.utils;

import android.content.res.XmlResourceParser;

import com.dradanor.osportplus.Exception.Slog;
import com.dradanor.osportplus.R;
import com.dradanor.osportplus.main.OsportApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class FBRCUtils {
    /**
     * 根据Key,获取FBRC里面的值
     */
    private static String getValueByFBRC(String key) {
        // A null key yields "0", the same string the firmware getters read as unset, so they fall
        // back to their defaults.
        if (key != null) {
            return OsportApplication.getRemoteConfig().getString(key);
        }
        return "0";
    }

    public static boolean getGoogleFitSupportStatus() {
        String googleFitStatusStr = getValueByFBRC("google_fit_status");
        // Only the exact string "1" enables the feature; any other value reads as off.
        return googleFitStatusStr.equals("1");
    }

    public static Boolean getIsOpenInAppMessage() {
        String fiamStatusStr = getValueByFBRC("fiam_status");
        Slog.d("输出===fiam_status_str--" + fiamStatusStr + "--" + getGoogleFitSupportStatus());
        return fiamStatusStr.equals("1");
    }

    /**
     * 固件升级间隔时长
     */
    public static int getFirmwareSnooze() {
        String snoozeStr = getValueByFBRC("firmware_snooze");

        // "0" selects the default of 4; any other value must be an integer string, for example "6"
        // returns 6, or Integer.parseInt throws NumberFormatException to the caller.
        if (!snoozeStr.equals("0")) return Integer.parseInt(snoozeStr);
        return 4;
    }

    /**
     * 固件升级屏蔽时长
     */
    public static int getFirmwareShieldingTime() {
        String shieldingTimeStr = getValueByFBRC("firmware_shielding_time");
        // Same rule as the snooze interval: "0" gives 12, otherwise the parsed number.
        if (!shieldingTimeStr.equals("0")) return Integer.parseInt(shieldingTimeStr);
        return 12;
    }

    /**
     * 固件下载路径
     */
    public static String getBaseUrl() {
        return getValueByFBRC("otav2_url");
    }

    /**
     * 固件下载校验
     */
    public static String getCrcSeed() {
        return getValueByFBRC("crcSeed");
    }


    /**
     * 获取GoogleMap Key
     */
    public static String getGoogleMapKey() {
        // Try-with-resources closes the parser on every path, including the early return from
        // inside the loop.
        try (XmlResourceParser xml = UIUtils.getResources().getXml(R.xml.remote_config_default)) {
            int eventType = xml.getEventType();//获取xml指标解决
            boolean isFind = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {//是否文档结束位置
                if (eventType == XmlPullParser.TEXT) {//判断是否文本位置
                    // Text events are checked in document order: once a text equal to
                    // google_maps_key has been seen, the next text event is returned as its value,
                    // so the XML must place the value's text right after the key's text.
                    if (isFind) {//文本位置获得地址
                        return xml.getText();
                    }//是否为节点
                    if (xml.getText().equals("google_maps_key")) {
                        isFind = true;
                    }
                }
                eventType = xml.next();//获得xml指标下移
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the key text never appears, nothing follows it, or parsing throws.
        return "";
    }

    /**
     * 获取strava_client_id
     */
    public static int getStravaClientId() {
        String stravaId = getValueByFBRC("strava_client_id");
        // The fallback is chosen on an empty string, not on "0"; a non-numeric value throws
        // NumberFormatException.
        if (!stravaId.isEmpty()) {
            return Integer.parseInt(stravaId);
        }
        return 50404;
    }

    /**
     * 获取strava_client_secret
     */
    public static String getStravaClientSecret() {
        String stravaClientSecret = getValueByFBRC("strava_client_secret");
        if (!stravaClientSecret.isEmpty()) {
            return stravaClientSecret;
        }
        return " ";
    }

    /**
     * 获取openWeather_keys_url
     */
    public static String getOpenWeatherKeysUrl() {
        String openWeatherKeysUrlStr = getValueByFBRC("openweather_keys_url");
        if (!openWeatherKeysUrlStr.isEmpty()) {
            return openWeatherKeysUrlStr;
        }
        return " ";
    }

    /**
     * 获取openWeather_keys_array
     */
    public static List<String> getOpenWeatherKeysArray() {
        String openWeatherKeysArrayStr = getValueByFBRC("openweather_keys_array");
        List<String> list = new ArrayList<>();
        try {
            // The value must be a JSON array of strings, for example ["k1","k2"] yields a
            // two-element list; if it is not valid JSON the exception is printed and an empty list
            // is returned.
            JSONArray jsonArray = new JSONArray(openWeatherKeysArrayStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void getBTDeviceList(Supplier<String> btList) {
    }

    /**
     * 获取fbrc_doc的值，为空时返回"000000"
     */
    public static String getFbrcDoc() {
        String docStr = getValueByFBRC("fbrc_doc");
        if (docStr.isEmpty()) return "000000";
        return docStr;
    }

    /**
     * 获取fbrc_cloud的值，为空时返回"000000"
     */
    public static String getFbrcCloud() {
        String cloudStr = getValueByFBRC("fbrc_cloud");
        if (cloudStr.isEmpty()) return "000000";
        return cloudStr;
    }

}
