/*
 * Checks the helpers reached through KUtils' Companion, together with NetUtils and FBRCUtils,
 * inside the Robolectric application. The tests read the static OsportApplication.serverParameter
 * and the static remote config, and they write the app's shared preferences, so a value set in one
 * step is seen by every later step of the same test.
 */
package com.dradanor.osportplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.dradanor.osportplus.bean.CommonServerParameter;
import com.dradanor.osportplus.bluetoothlegatt.fitcloud.FitCloudBluetoothService;
import com.dradanor.osportplus.data.PreferencesHelper;
import com.dradanor.osportplus.main.OsportApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class KUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final KUtils.Companion k = KUtils.Companion;

    @Test
    public void helpersFormatDatesCrcVersionAndNetwork() {
        // The expected strings come from SimpleDateFormat in the default time zone, so these
        // checks hold in any zone.
        Date d = new Date(1_700_000_000_000L);
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(d), k.date2Str(d, "dd/MM/yy"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d), k.date2Str(d));
        // A null date gives "" rather than throwing.
        assertEquals("", k.date2Str(null));
        // The checksum is written as eight lowercase hex digits, with a leading zero kept.
        assertEquals("06b9df6f", k.Crc32("c"));
        assertEquals("1.0", k.getVerName(app));
        assertEquals(1, k.getVersionCode(app));
        assertTrue(k.isHttpUrl("http://h"));
        assertFalse(NetUtils.INSTANCE.isHttpUrl("ftp://h"));
        // Marks the active network as Wi-Fi so that isConnected sees a connection; clearing the
        // active network info afterwards must make it report false.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        assertTrue(k.isConnected(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(k.isConnected(app));
    }

    @Test
    public void serverParametersAddWatchKeysWhenConnectedAndCrcKeyMatchesTime() {
        CommonServerParameter p = OsportApplication.serverParameter;
        // Map.of rejects null values, so a null Android ID, model or release fails the test here.
        // With no watch stored, the map holds exactly these eight keys, and appver matches the
        // version code 1 checked in the first test.
        Map<String, String> base = Map.of("UUID", p.getAndroidId(), "phoneModel", Build.MODEL,
                "phoneOSVersion", Build.VERSION.RELEASE, "FIID", "", "lang", "cn", "clientType", "1",
                "apppkg", app.getPackageName(), "appver", "1");
        assertEquals(base, p.getValueMap());
        SharedPreferences sp = app.getSharedPreferences(PreferencesHelper.PREFS_NAME, 0);
        sp.edit().putString("deviceAddress", "aa:bb:cc:dd:ee:ff").putString("deviceName", "Watch 5 Pro")
                .putString("platformCode", "A100").putString("fitCloudProjectCode", "FC7").commit();
        Map<String, String> watch = new HashMap<>(base);
        // The watch keys are derived from the stored values. The address loses its colons and is
        // upper-cased (aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF). The name loses its spaces and is
        // upper-cased (Watch 5 Pro becomes WATCH5PRO). adapterID is the platform code, and protoID
        // is "0" while no deviceType is stored.
        watch.putAll(Map.of("btaddress", "AABBCCDDEEFF", "btdevice", "WATCH5PRO", "adapterID", "A100", "protoID", "0"));
        assertEquals(watch, p.getValueMap());
        // While the watch service exists and deviceType 8 is stored, adapterID switches to the
        // stored fitCloudProjectCode and protoID to "8". The finally block destroys the service
        // even when an assertion fails.
        ServiceController<FitCloudBluetoothService> fc = Robolectric.buildService(FitCloudBluetoothService.class).create();
        try {
            sp.edit().putInt("deviceType", 8).commit();
            assertEquals("FC7", p.getValueMap().get("adapterID"));
            assertEquals("8", p.getValueMap().get("protoID"));
            // A pending DFU with its own platform overrides adapterID again, here with DFU9.
            sp.edit().putBoolean("kctUndoneDFUState", true).putString("kctUndoneDFUPlatform", "DFU9").commit();
            assertEquals("DFU9", p.getValueMap().get("adapterID"));
        } finally {
            fc.destroy();
        }
        Map<String, String> crc = p.getCrcValueMap();
        CRC32 expected = new CRC32();
        // crcKey is the CRC32 of "osport" plus the sent time, written as %08x. AppServer's
        // crcKeyOf computes the same from its seed, so a server built with the seed "osport"
        // accepts these requests.
        expected.update(("osport" + crc.get("time")).getBytes());
        assertEquals(String.format("%08x", expected.getValue()), crc.get("crcKey"));
    }

    @Test
    public void urlAppendKeepsOwnParametersAndPortAndLanguagePagesReplaceSuffix() {
        // The URL keeps its own foo=1 and its port, its lang=xx is replaced by lang=cn, and
        // passing true adds crcKey and time.
        String url = k.getUrlAppendString("http://h:81/a/b?foo=1&lang=xx", true);
        assertTrue(url, url.startsWith("http://h:81/a/b?") && url.contains("foo=1") && url.contains("lang=cn")
                && !url.contains("lang=xx") && url.contains("crcKey=") && url.contains("time="));
        // Without an existing query the parameters start after a new "?", and passing false leaves
        // out crcKey.
        url = k.getUrlAppendString("http://h/a", false);
        assertTrue(url, url.startsWith("http://h/a?") && url.contains("UUID=") && !url.contains("crcKey="));
        String page = "-" + UtilTools.getLanguage() + ".html?";
        for (String ext : List.of(".html", ".php")) {
            // setDefaultsAsync(Map) takes effect at once here, so the very next call reads these
            // URLs.
            OsportApplication.getRemoteConfig().setDefaultsAsync(Map.of("faq_url", "http://h/faq" + ext,
                    "privacypolicy_url", "http://h/pp" + ext));
            url = k.getFaqByLanguage();
            assertTrue(url, url.startsWith("http://h/faq" + page) && url.contains("support_status=0"));
            url = k.getPrivacyPolicyByLanguage();
            assertTrue(url, url.startsWith("http://h/pp" + page) && url.contains("UUID="));
        }
    }

    @Test
    public void remoteConfigFallbacksAndBundledMapKey() {
        // These are the values read before this test sets any of these keys.
        assertEquals(4, FBRCUtils.getFirmwareSnooze());
        assertEquals(12, FBRCUtils.getFirmwareShieldingTime());
        assertEquals(50404, FBRCUtils.getStravaClientId());
        assertEquals(" ", FBRCUtils.getStravaClientSecret());
        assertEquals("000000", FBRCUtils.getFbrcDoc());
        assertEquals("000000", FBRCUtils.getFbrcCloud());
        assertFalse(FBRCUtils.getGoogleFitSupportStatus());
        OsportApplication.getRemoteConfig().setDefaultsAsync(Map.of("firmware_snooze", "6",
                "firmware_shielding_time", "24", "openweather_keys_array", "[\"k1\",\"k2\"]",
                "google_fit_status", "1", "google_maps_key", "remote-key"));
        assertEquals(6, FBRCUtils.getFirmwareSnooze());
        assertEquals(24, FBRCUtils.getFirmwareShieldingTime());
        assertEquals(List.of("k1", "k2"), FBRCUtils.getOpenWeatherKeysArray());
        assertTrue(FBRCUtils.getGoogleFitSupportStatus());
        // The map key stays the bundled value even though google_maps_key is set remotely.
        assertEquals("maps-key-placeholder", FBRCUtils.getGoogleMapKey());
        // A value that is not a JSON array yields an empty list rather than an exception.
        OsportApplication.getRemoteConfig().setDefaultsAsync(Map.of("openweather_keys_array", "{bad"));
        assertTrue(FBRCUtils.getOpenWeatherKeysArray().isEmpty());
    }
}
