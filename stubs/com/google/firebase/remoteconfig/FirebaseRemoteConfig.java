// Stand-in for Firebase Remote Config (not served by Maven Central): no fetching, the values are the defaults
// read from the app's defaults XML (entry/key/value), which tests may extend with setDefaultsAsync(Map).
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Both overloads act before returning and return nothing, unlike Firebase, whose
     * setDefaultsAsync returns a Task that completes later.
     */
    public void setDefaultsAsync(int resourceId) {
        values.clear();
        try (XmlResourceParser xml = FirebaseApp.getApplicationContext().getResources().getXml(resourceId)) {
            String tag = "", key = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = xml.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = "";
                } else if (event == XmlPullParser.TEXT && tag.equals("key")) {
                    key = xml.getText();
                } else if (event == XmlPullParser.TEXT && tag.equals("value")) {
                    values.put(key, xml.getText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad remote config defaults", e);
        }
    }

    public void setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
