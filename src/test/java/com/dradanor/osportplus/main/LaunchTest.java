/*
 * Boots the app under Robolectric as Android would and checks three things: the launcher screen
 * starts the watch service in the foreground, that service runs its update check, and two buttons
 * open their screens. The launcher activity is looked up from the manifest, not named in the test.
 * Robolectric only records the service intent that the launch queues, so the test builds and runs
 * that service itself.
 */
package com.dradanor.osportplus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradanor.osportplus.R;
import com.dradanor.osportplus.bluetoothlegatt.fitcloud.FitCloudBluetoothService;
import com.dradanor.osportplus.data.PreferencesHelper;
import com.dradanor.osportplus.function.feedback.FeedbackActivity;
import com.dradanor.osportplus.function.weathersetting.WeatherActivity;
import com.dradanor.osportplus.utils.DateTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The app started as Android starts it: application from the manifest, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsWatchServiceInForegroundAndOpensScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof OsportApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity gives null when no activity in this package answers MAIN/LAUNCHER, and
        // the test then fails with a NullPointerException here.
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        // setup() runs create, start and resume and makes the window visible, so anything the
        // launcher starts in those steps is queued before the checks below.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();

        // getNextStartedService removes the oldest queued intent, so this passes only if the watch
        // service was the first one started; with none queued it returns null.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(FitCloudBluetoothService.class.getName(), serviceIntent.getComponent().getClassName());
        ServiceController<FitCloudBluetoothService> service = Robolectric.buildService(FitCloudBluetoothService.class, serviceIntent).create().startCommand(0, 1);
        // This is null unless onStartCommand called startForeground, and the EXTRA_TITLE read
        // below then throws.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        String running = notification.extras.getString(Notification.EXTRA_TITLE);
        assertEquals(app.getString(R.string.notification_running), running);
        // CHECK_APP_UPDATE reached the service: the store was asked and today's date stored
        assertEquals(DateTools.currentDate(), app.getSharedPreferences(PreferencesHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("appUpdateCheckDate", ""));

        System.out.println("Screen " + activity.getClass().getSimpleName() + " shows: " + texts(activity.getWindow().getDecorView()));
        System.out.println("Service " + service.get().getClass().getSimpleName() + " runs in the foreground: \"" + running + "\"");

        // performClick runs the listener at once, and getNextStartedActivity takes intents oldest
        // first, so each click's intent is checked before the next click.
        activity.findViewById(R.id.btn_weather).performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        service.destroy();
    }

    /**
     * A TextView, and so also a Button, ends the walk with its text in brackets; a ViewGroup joins
     * its children's results depth-first; a plain View gives "". A layout holding a label "A" and
     * a button "Go" gives "[A] [Go] ".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return "[" + ((TextView) view).getText() + "] ";
        StringBuilder result = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            result.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return result.toString();
    }
}
