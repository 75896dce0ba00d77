/*
 * Posting FIRMWARE_CHECK_VERSION_AUTO on EventBus makes the service ask the local AppServer for
 * firmware, post an answer event, and store isNewFirm and the check time. The tests cover a newer
 * and an equal version, the skipped cases (inside the check interval, no android id, empty
 * platform code), an unreachable server, the state report and direct OTAService calls. setUp
 * starts the server before building the service so its URL is in the remote config, and registers
 * this subscriber last so events holds only what each test triggers.
 */
package com.dradanor.osportplus.base;

import static com.dradanor.osportplus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradanor.osportplus.TestSupport;
import com.dradanor.osportplus.bean.CommonServerParameter;
import com.dradanor.osportplus.bean.FitCloudEvent;
import com.dradanor.osportplus.bluetoothlegatt.fitcloud.FitCloudBluetoothService;
import com.dradanor.osportplus.data.PreferencesHelper;
import com.dradanor.osportplus.event.MessageEvent;
import com.dradanor.osportplus.function.firmware.ota.bean.FirmVersionBean;
import com.dradanor.osportplus.function.firmware.ota.service.OTAService;
import com.dradanor.osportplus.main.OsportApplication;
import com.dradanor.osportplus.utils.KUtils;
import com.dradanor.osportplus.utils.UIUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.AppServer;

/** The automatic firmware check, the state report and the other OTA calls against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {
    /**
     * Default POSTING delivery runs handlers on the posting thread, which may be a network thread
     * while the test thread reads, hence a copy-on-write list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private AppServer server;
    private ServiceController<FitCloudBluetoothService> service;

    /**
     * The test's own check event is delivered here too, as the first element.
     */
    @Subscribe
    public void on(MessageEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(FitCloudEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        service = Robolectric.buildService(FitCloudBluetoothService.class).create();
        // A non-empty android id is required for the check to send a request.
        OsportApplication.serverParameter.setAndroidId("android-id");
        // The version compared with the server's answer: 1.0.0 gets 1.2.0 offered, 1.2.0 gets
        // nothing new.
        PreferencesHelper.getInstance().setAppversion("1.0.0");
        prefs().edit().putString("platformCode", "A100").commit();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering before the service and server stop keeps late answers out of events.
        EventBus.getDefault().unregister(this);
        service.destroy();
        server.stop();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesHelper.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private MessageEvent checkAndWaitForAnswer() throws InterruptedException {
        EventBus.getDefault().post(new MessageEvent("FIRMWARE_CHECK_VERSION_AUTO"));
        waitUntil(() -> events.size() == 2); // the check posted here, then the answer
        return (MessageEvent) events.get(1);
    }

    /**
     * Nothing may reach the server within 500 ms of the post.
     */
    private void checkAndExpectNoRequest() throws InterruptedException {
        EventBus.getDefault().post(new MessageEvent("FIRMWARE_CHECK_VERSION_AUTO"));
        Thread.sleep(500);
        assertEquals(List.of(), server.requests);
    }

    /**
     * A newer version is announced with the parsed FirmVersionBean as data and stored as isNewFirm
     * true with a positive check time.
     */
    @Test
    public void newerFirmwareIsAnnouncedWithTheAnswerAndStored() throws Exception {
        MessageEvent event = checkAndWaitForAnswer();
        assertEquals("FIRMWARE_NEW_VERSION_AVAILABLE", event.getMessageType());
        assertEquals("1.2.0", ((FirmVersionBean) event.getData()).getData().getVersion());
        assertTrue(PreferencesHelper.getInstance().isNewFirm());
        assertTrue(PreferencesHelper.getInstance().getFirmCheckTime() > 0);
    }

    @Test
    public void sameVersionIsNoNewVersion() throws Exception {
        PreferencesHelper.getInstance().setAppversion("1.2.0");
        assertEquals("FIRMWARE_NO_NEW_VERSION", checkAndWaitForAnswer().getMessageType());
        assertFalse(PreferencesHelper.getInstance().isNewFirm());
    }

    @Test
    public void noRequestInsideTheIntervalOrWithoutAndroidId() throws Exception {
        // A check time of now falls inside the interval, so no request goes out.
        PreferencesHelper.getInstance().setFirmCheckTime(System.currentTimeMillis());
        checkAndExpectNoRequest();
        PreferencesHelper.getInstance().setFirmCheckTime(0);
        OsportApplication.serverParameter.setAndroidId("");
        Thread.sleep(3000); // repeated auto checks within 3 s are ignored
        checkAndExpectNoRequest();
    }

    /**
     * An empty platform code sends nothing and posts a FitCloudEvent instead.
     */
    @Test
    public void emptyPlatformCodePostsFitCloudEvent() throws Exception {
        prefs().edit().putString("platformCode", "").commit();
        checkAndExpectNoRequest();
        assertTrue(events.stream().anyMatch(e -> e instanceof FitCloudEvent));
    }

    /**
     * A connection failure is reported as no new version, and the check time stays 0, so the
     * interval does not start.
     */
    @Test
    public void unreachableServerIsNoNewVersionAndKeepsTheCheckTime() throws Exception {
        server.stop();
        assertEquals("FIRMWARE_NO_NEW_VERSION", checkAndWaitForAnswer().getMessageType());
        assertEquals(0L, (long) PreferencesHelper.getInstance().getFirmCheckTime());
    }

    @Test
    public void firmwareStateReportReachesTheServer() throws Exception {
        KUtils.Companion.returnFirmState("fw-7", "1.0.0", "1.2.0", "success");
        // The report is sent asynchronously, so the test waits until the server has recorded it.
        waitUntil(() -> server.updateReports.size() == 1);
        Map<String, String> report = server.updateReports.get(0);
        assertEquals(List.of("fw-7", "1.0.0", "1.2.0", "success"), List.of(report.get("firmwareId"),
                report.get("curVersion"), report.get("targetVersion"), report.get("updateState")));
    }

    @Test
    public void otherOtaCalls() throws Exception {
        OTAService ota = BaseService.getOTAService(false);
        CommonServerParameter p = OsportApplication.serverParameter;
        // blockingFirst waits for and returns the first item of each Rx call; only "tester-key"
        // passes checkKey.
        assertTrue(ota.checkKey(p.getValueMap(), p.getCrcValueMap(), "tester-key").blockingFirst().isValid());
        assertFalse(ota.checkKey(p.getValueMap(), p.getCrcValueMap(), "other-key").blockingFirst().isValid());
        // The same seconds value goes into the request and into getCrcKey.
        long time = UIUtils.getTime();
        FirmVersionBean answer = ota.checkFirm(p.getAndroidId(), p.getPhoneModel(), p.getPhoneOsVersion(), "", "", "",
                p.getLang(), "1", "com.dradanor.osportplus", "1", "1.1.0", "0", "A100", "" + time, "", UIUtils.getCrcKey(time)).blockingFirst();
        // The sent version 1.1.0 is below 1.2.0, so needUpdate comes back as the string "true".
        assertEquals("true", answer.getData().getNeedUpdate());
        // The url from the answer is fetched through the same service.
        assertEquals("file A100-1.2.0.bin", ota.download(answer.getData().getUrl()).blockingFirst().string());
        assertFalse(ota.checkVersion("1.2.0", "1", "0", "A100").blockingFirst().isNeedUpdate());
    }
}
