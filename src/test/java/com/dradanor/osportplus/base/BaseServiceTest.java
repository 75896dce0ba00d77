/*
 * Exercises BaseService through FitCloudBluetoothService under Robolectric: the app-update check
 * at start, foreground and pushed notifications, the remote shutter, Google Fit writes behind a
 * preference, ending calls and the rate link. Event tests subscribe only around one create and
 * destroy, while the other tests keep the controller in a field for the @After method to destroy.
 * State that outlives a test, the update availability and the telecom shadow's counters, is reset
 * by the code that sets it.
 */
package com.dradanor.osportplus.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.telecom.TelecomManager;

import com.dradanor.osportplus.R;
import com.dradanor.osportplus.bluetoothlegatt.fitcloud.FitCloudBluetoothService;
import com.dradanor.osportplus.camera.CameraActivity;
import com.dradanor.osportplus.data.PreferencesHelper;
import com.dradanor.osportplus.event.MessageEvent;
import com.dradanor.osportplus.utils.DateTools;
import com.dradanor.osportplus.utils.KUtils;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Message types in arrival order; eventsOfServiceStart clears it and returns this same list,
     * so each result must be read before the next call.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Stays null in tests that only use eventsOfServiceStart, which destroys its own service.
     */
    private ServiceController<FitCloudBluetoothService> service;

    /**
     * MAIN mode runs the handler on the main thread; events posted from another thread only arrive
     * here once the main looper runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(MessageEvent event) {
        events.add(event.getMessageType());
    }

    /** Events posted while creating the service, the store offering these update types. */
    private List<String> eventsOfServiceStart(int... allowedUpdateTypes) {
        AppUpdateManager.setUpdateAvailable(allowedUpdateTypes);
        events.clear();
        EventBus.getDefault().register(this);
        try {
            Robolectric.buildService(FitCloudBluetoothService.class).create().destroy();
        } finally {
            EventBus.getDefault().unregister(this);
            AppUpdateManager.setUpdateAvailable();
        }
        return events;
    }

    private BaseService start() {
        service = Robolectric.buildService(FitCloudBluetoothService.class).create();
        return service.get();
    }

    @After
    public void destroyService() {
        if (service != null) service.destroy();
    }

    /**
     * With no update offered, no APP_UPDATE is posted but today's date is still stored; only an
     * IMMEDIATE offer is announced, a FLEXIBLE one is not.
     */
    @Test
    public void serviceStartChecksAppUpdate() {
        PreferencesHelper.getInstance().setAppversion("1.0.0");
        assertFalse(eventsOfServiceStart().contains("APP_UPDATE"));
        assertEquals(DateTools.currentDate(), app.getSharedPreferences(PreferencesHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("appUpdateCheckDate", ""));
        assertEquals("1.0.0", PreferencesHelper.getInstance().getAppversion());
        assertTrue(eventsOfServiceStart(AppUpdateType.IMMEDIATE).contains("APP_UPDATE"));
        assertFalse(eventsOfServiceStart(AppUpdateType.FLEXIBLE).contains("APP_UPDATE"));
    }

    @Test
    public void foregroundAndPushedNotifications() {
        BaseService s = start();
        s.openForegroundService("Syncing watch");
        Notification shown = shadowOf(s).getLastForegroundNotification();
        assertEquals("Syncing watch", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification id is the resource id R.string.app_name, the same id pushNotification
        // uses below.
        assertEquals(R.string.app_name, shadowOf(s).getLastForegroundNotificationId());
        assertFalse(shadowOf(s).isForegroundStopped());
        // Closing must both stop the foreground state and remove the notification, leaving nothing
        // under that id.
        s.closeForegroundService();
        assertTrue(shadowOf(s).isForegroundStopped());
        assertNull(shadowOf(s).getLastForegroundNotification());
        assertNull(shadowOf(s.notificationManager).getNotification(R.string.app_name));
        Notification pushed = new Notification.Builder(app, app.getPackageName()).setContentTitle("Goal reached").build();
        s.pushNotification(pushed);
        // assertSame shows the given Notification object itself is posted under R.string.app_name,
        // replacing anything shown there.
        assertSame(pushed, shadowOf(s.notificationManager).getNotification(R.string.app_name));
    }

    @Test
    public void remoteShutterOpensCameraOrTakesPicture() {
        BaseService s = start();
        s.remotelyPhotographed(); // no task open
        assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A non-camera screen on top is handled like having no task: CameraActivity is started
        // again.
        setTopActivity(s, new ComponentName(app, "com.dradanor.osportplus.main.StartActivity"));
        s.remotelyPhotographed();
        assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        var activity = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = activity.get();
        // Once CameraActivity is reported on top, the shutter takes a picture instead of starting
        // an activity.
        setTopActivity(s, camera.getComponentName());
        s.remotelyPhotographed();
        // Runs queued main-looper work so the capture can finish before the files are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        File[] pictures = camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, pictures.length);
        activity.pause().stop().destroy();
    }

    /**
     * Makes ActivityManager report a single running task whose top activity is the given
     * component.
     */
    private static void setTopActivity(Context context, ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    /**
     * Steps reach the Fit history only after googleFitIsOpen is true; updateStep then leaves one
     * point for the day holding the new value, 100 becoming 250.
     */
    @Test
    public void stepsGoToGoogleFitOnlyWhenSwitchedOn() {
        BaseService s = start();
        Date today = new Date();
        // Counts are compared with this starting size rather than with zero.
        int before = points(DataType.TYPE_STEP_COUNT_DELTA, today).size();
        s.insertStep(100);
        assertEquals(before, points(DataType.TYPE_STEP_COUNT_DELTA, today).size());

        // commit writes before returning, so the next insertStep already sees the switch.
        app.getSharedPreferences(PreferencesHelper.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("googleFitIsOpen", true).commit();
        s.insertStep(100);
        assertEquals(before + 1, points(DataType.TYPE_STEP_COUNT_DELTA, today).size());
        s.updateStep(250, today);
        List<DataPoint> steps = points(DataType.TYPE_STEP_COUNT_DELTA, today);
        assertEquals(1, steps.size());
        assertEquals(250f, steps.get(0).getValue(), 0f);

        Date day = new Date(1_000_000_000_000L);
        // The point written with code 2 and 70.5 is read back as a TYPE_WEIGHT value.
        s.updateData(2, 70.5f, day);
        assertEquals(70.5f, points(DataType.TYPE_WEIGHT, day).get(0).getValue(), 0f);
    }

    private List<DataPoint> points(DataType type, Date date) {
        return Fitness.getHistoryClient(app).readData(type, date.getTime(), date.getTime() + 1);
    }

    /**
     * Replaces TelecomManager.endCall: each call increments ends and returns answer, and both are
     * static, so the test sets them before use.
     */
    @Implements(TelecomManager.class)
    public static class CountingTelecom extends ShadowTelecomManager {
        static int ends;
        static boolean answer;

        @Implementation
        @Override
        public boolean endCall() {
            ends++;
            return answer;
        }
    }

    /**
     * Without ANSWER_PHONE_CALLS, endCall returns false before reaching telecom; with it, the
     * result follows telecom, and a false answer costs exactly one more telecom call.
     */
    @Test
    @Config(shadows = CountingTelecom.class)
    public void endCallNeedsPermission() {
        CountingTelecom.ends = 0;
        CountingTelecom.answer = true;
        assertFalse(KUtils.Companion.endCall());
        assertEquals(0, CountingTelecom.ends);

        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        assertTrue(KUtils.Companion.endCall());
        assertEquals(1, CountingTelecom.ends);
        // telecom fails: the reflection fallback fails too on this Android
        CountingTelecom.answer = false;
        assertFalse(KUtils.Companion.endCall());
        assertEquals(2, CountingTelecom.ends);
    }

    /**
     * rateNow starts nothing when no activity handles the links, opens the https store listing
     * when only a browser does, and prefers the market link pinned to com.android.vending once
     * that app handles it.
     */
    @Test
    public void rateNowOpensStoreElseWebListing() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        KUtils.Companion.rateNow(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());
        addViewer("com.example.browser", "https");
        KUtils.Companion.rateNow(screen);
        assertEquals("https://play.google.com/store/apps/details?id=com.dradanor.osportplus",
                shadowOf(screen).getNextStartedActivity().getDataString());
        addViewer("com.android.vending", "market");
        KUtils.Companion.rateNow(screen);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=com.dradanor.osportplus", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    /**
     * Registers an activity that answers VIEW intents for one scheme; CATEGORY_DEFAULT is needed
     * because implicit startActivity calls only match filters that declare it.
     */
    private void addViewer(String pkg, String scheme) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName viewer = new ComponentName(pkg, pkg + ".View");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(viewer, filter);
    }
}
