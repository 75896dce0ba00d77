/*
 * Acts as a base Android service that listens on the default EventBus for app-update and automatic
 * firmware-check messages, and gives subclasses helpers for foreground notifications, remote
 * camera shots and Google Fit data. An automatic firmware check must pass three gates in turn: a
 * 3-second debounce, an interval since the last stored check, and a non-empty value from
 * getAndroidId. After that, getServiceTime picks the version and platform code, and
 * checkNewVersion queries the server through Retrofit and RxJava. Results come back as
 * MessageEvents on the EventBus, while the preferences keep the new-firmware flag and check time
 * that shape the next round. The service registers with EventBus in onCreate and unregisters in
 * onDestroy, so subscriber methods only run between those two calls.
 */
package com.dradanor.osportplus.base;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.dradanor.osportplus.Exception.Slog;
import com.dradanor.osportplus.R;
import com.dradanor.osportplus.bean.CommonServerParameter;
import com.dradanor.osportplus.bean.FitCloudEvent;
import com.dradanor.osportplus.camera.CameraActivity;
import com.dradanor.osportplus.data.PreferencesHelper;
import com.dradanor.osportplus.event.MessageEvent;
import com.dradanor.osportplus.function.firmware.ota.bean.FirmVersionBean;
import com.dradanor.osportplus.function.firmware.ota.service.OTAService;
import com.dradanor.osportplus.function.googleFit.GoogleFitHistory;
import com.dradanor.osportplus.main.OsportApplication;
import com.dradanor.osportplus.main.StartActivity;
import com.dradanor.osportplus.utils.Constants;
import com.dradanor.osportplus.utils.FBRCUtils;
import com.dradanor.osportplus.utils.KUtils;
import com.dradanor.osportplus.utils.NetUtils;
import com.dradanor.osportplus.utils.UIUtils;
import com.dradanor.osportplus.utils.Utils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Meant to be extended; subclasses call the protected and public helpers below, while the
 * subscriber method handles update events for every subclass instance.
 */
public class BaseService extends Service {

    private static final String TAG = "Service";
    /**
     * The int resource id of the app name is reused as the notification id, so pushNotification
     * with this id replaces the notification shown by openForegroundService rather than adding a
     * second one.
     */
    protected static final int NOTIFICATION_ID = R.string.app_name;
    protected NotificationManager notificationManager;
    private Context sContext = null;
    /**
     * Holds the time in ms of the last firmware event that passed the debounce; starting at 0 lets
     * the first event through.
     */
    private Long lastTime = 0L;

    Long AccessTimeLimit = (System.currentTimeMillis() / 1000);

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only used in started form.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This context is what the notification builders in getNotification are created with.
        sContext = UIUtils.getContext();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理 APP 更新检查与固件自动检查事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppResponse(MessageEvent event) {
        Log.d(TAG, "onAppResponse: onAppResponse");
        // The two message types are tested in separate ifs, so each event is matched against both
        // checks.
        if ("CHECK_APP_UPDATE".equals(event.getMessageType())) {
            showInAppUpdateDialog();Log.d(TAG, "onAppResponse: onAppResponse1");
        }
        if ("FIRMWARE_CHECK_VERSION_AUTO".equals(event.getMessageType())) {
            Slog.d("广播：FIRMWARE_CHECK_VERSION_AUTO");

            // 3 秒内重复的广播忽略
            if ((System.currentTimeMillis() - lastTime) < 3000) {
                return;
            }
            // The stamp moves only when an event passes, so events at 0 s, 2.9 s and 3.1 s give
            // pass, drop, pass, because the third is measured from 0 s and not from the dropped
            // one.
            lastTime = System.currentTimeMillis();

            int intervalsTime;
            // If the last server answer reported new firmware, the snooze interval applies;
            // otherwise the shielding interval does. The flag is written in checkNewVersion's
            // onNext.
            if (PreferencesHelper.getInstance().isNewFirm()) {
                intervalsTime = FBRCUtils.getFirmwareSnooze();
                Slog.d("FBRC-> firmware_snooze : " + intervalsTime);
            } else {
                intervalsTime = FBRCUtils.getFirmwareShieldingTime();
                Slog.d("FBRC-> firmware_shielding_time : " + intervalsTime);
            }

            Long firmTime = PreferencesHelper.getInstance().getFirmCheckTime();
            // The check runs once more than the interval has passed since the last stored check.
            // The interval is in hours and is turned into milliseconds, so 24 hours
            // gives 24 * 60 * 60 * 1000 = 86,400,000 ms. The long literal keeps the product from
            // overflowing int.
            if ((System.currentTimeMillis() - firmTime) > (intervalsTime * 60 * 60 * 1000L)) {
                // With an empty id the request is skipped and firmCheckTime stays unchanged, so
                // the next event past the debounce reaches this test again.
                if (OsportApplication.serverParameter.getAndroidId().equals("")) {
                    Slog.d("不需要检查固件 自动 当前时间 " + System.currentTimeMillis());
                    Slog.d("不需要检查固件 自动 上次时间 " + firmTime);
                    Slog.d("不需要检查固件 自动 间隔时间 " + intervalsTime * 3600000L);
                } else {
                    getServiceTime();
                }
                Slog.d("需要检查固件 自动");
            }

        }
    }

    /**
     * Collects the stored version and platform code and hands them to checkNewVersion, or posts a
     * FitCloudEvent instead of querying when either one is empty.
     */
    private void getServiceTime() {
        CommonServerParameter serverParameter = OsportApplication.serverParameter;
        String device = PreferencesHelper.getInstance().getDeviceAddress();
        String appversion = PreferencesHelper.getInstance().getAppversion();
        String platCode = PreferencesHelper.getInstance().getPlatformCode();
        Boolean kctUndoneDFUState = PreferencesHelper.getInstance().getKCTUndoneDFUState();
        Slog.d("getServiceTime: kctUndoneDFUState = " + kctUndoneDFUState);
        // When getKCTUndoneDFUState is true, the version and platform code saved for that state
        // replace the regular ones, so the server is asked about those values.
        if (kctUndoneDFUState) {
            appversion = PreferencesHelper.getInstance().getKCTUndoneDFUVersion();
            platCode = PreferencesHelper.getInstance().getKCTUndoneDFUPlatform();
        }
        if (appversion.isEmpty() || platCode.isEmpty()) {
            Slog.e(" 适配号 或 版本为空  " + device);
            EventBus.getDefault().post(new FitCloudEvent());
        } else {
            checkNewVersion(appversion, platCode, serverParameter);
        }
    }

    /**
     * Builds a new OTAService proxy from a Retrofit instance for the remote-config base URL each
     * time it is called.
     */
    public static OTAService getOTAService(boolean isDebug) {
        return Utils.getRetrofit(isDebug, FBRCUtils.getBaseUrl()).create(OTAService.class);
    }


    /**
     * @param ver           版本号
     * @param platformCode 适配号
     * @param param        参数
     */
    public void checkNewVersion(final String ver, String platformCode, CommonServerParameter param) {
        final int deviceType = PreferencesHelper.getInstance().getDeviceType();
        final String testKey = PreferencesHelper.getInstance().getTestKey();
        // An early return here, or at the URL test below, posts no event and leaves the check time
        // unchanged. Only device type 0 gets past this test, so the type is always sent as "0".
        if (ver.isEmpty() || deviceType != 0 || platformCode.isEmpty()) {
            return;
        }

        Slog.d("请求参数   ver              " + ver);
        Slog.d("请求参数   deviceType       " + deviceType);
        Slog.d("请求参数   platformCode     " + platformCode);
        Slog.d("请求参数   testKey          " + testKey);
        String baseUrl = FBRCUtils.getBaseUrl();
        // The request is made only when the remote-config base URL is non-empty and passes the
        // HTTP URL test.
        if (baseUrl.isEmpty() || !NetUtils.INSTANCE.isHttpUrl(baseUrl)) {
            return;
        }

        //新服务器
        getOTAService(true)
                    .checkFirm(param.getValueMap(), param.getCrcValueMap(),
                            ver,
                            "" + deviceType,
                            platformCode,
                            testKey)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<FirmVersionBean>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            Slog.d("新服务器  订阅成功");
                        }

                        @Override
                        public void onNext(FirmVersionBean otaVersion) {
                            Slog.d("新服务器  返回" + otaVersion.toString());
                            // needUpdate is compared as the string "true"; null data or any other
                            // value counts as no new version. For example, "false" posts
                            // FIRMWARE_NO_NEW_VERSION and clears newFirm, so the next interval
                            // uses the shielding time.
                            if (otaVersion.getData() == null || !otaVersion.getData().getNeedUpdate().equals("true")) {

                                Slog.d("新服务器  没有新版本 " + System.currentTimeMillis() / 1000L);
                                EventBus.getDefault().post(new MessageEvent("FIRMWARE_NO_NEW_VERSION"));
                                PreferencesHelper.getInstance().setNewFirm(false);
                            } else {
                                Slog.d("新服务器 checkLastVersion   BluetoothServicePresenter 检测到新版本  \n "
                                        + otaVersion.toString());
                                EventBus.getDefault().post(new MessageEvent("FIRMWARE_NEW_VERSION_AVAILABLE", otaVersion));
                                PreferencesHelper.getInstance().setNewFirm(true);
                            }
                            // The check time is stored for both outcomes, which restarts the
                            // interval. With a 24-hour interval and a check at time T, the next
                            // automatic request can happen only after T plus 86,400,000 ms.
                            PreferencesHelper.getInstance().setFirmCheckTime(System.currentTimeMillis());
                        }

                        @Override
                        public void onError(Throwable e) {
                            Slog.d("新服务器  请求失败 " + e.toString());
                            Slog.d("新服务器  没有新版本 ");
                            // A failed request posts the same no-new-version event but leaves
                            // newFirm and the check time as they were, so the next event past the
                            // debounce sends the request again.
                            PreferencesHelper.getInstance().setIsLastVersion(true);
                            EventBus.getDefault().post(new MessageEvent("FIRMWARE_NO_NEW_VERSION"));
                        }

                        @Override
                        public void onComplete() {
                            Slog.d("新服务器  请求结束");
                        }
                    });


    }





    /**
     * 判断eventbus是否注册
     **/
    public boolean isEventBusRegisted(Object subscribe) {
        return EventBus.getDefault().isRegistered(subscribe);
    }

    /**
     * 注册eventbus
     **/
    public void registerEventBus(Object subscribe) {
        // EventBus throws if an already registered subscriber registers again, so the isRegistered
        // test makes repeated calls harmless; unregisterEventBus uses the same guard.
        if (!isEventBusRegisted(subscribe)) {
            EventBus.getDefault().register(subscribe);
        }
    }

    /**
     * 反注册eventbus
     **/
    public void unregisterEventBus(Object subscribe) {
        if (isEventBusRegisted(subscribe)) {
            EventBus.getDefault().unregister(subscribe);
        }
    }

    public Notification getNotification(String title, String content) {
        Notification notification = null;
        // On O and later a channel is required, so that branch builds one; older versions use
        // NotificationCompat without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence mChannelName = UIUtils.getString(R.string.notification_running);
            String mChannelId = getPackageName();
            int mChannelImportance = NotificationManager.IMPORTANCE_MIN;
            // The channel id is the package name, with minimum importance and no badge. Creating a
            // channel whose id already exists does not add a second channel, so repeated calls
            // reuse it.
            NotificationChannel mNotificationChannel = new NotificationChannel(mChannelId, mChannelName, mChannelImportance);
            mNotificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mNotificationChannel);
            final Notification.Builder builder = new Notification.Builder(sContext, mChannelId);
            Intent nfIntent = new Intent(this, StartActivity.class);
            // In this branch the content argument becomes the title. In the pre-O branch the app
            // name is the title and the content is the text.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE)) // 设置PendingIntent
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)) // 设置下拉列表中的图标(大图标)
                    .setContentTitle(content) // 设置下拉列表里的标题
                    .setSmallIcon(R.mipmap.today_steps) // 设置状态栏内的小图标
                    .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间
            notification = builder.build();
            // On O and later, building the notification also starts the foreground state with id
            // 1. openForegroundService then calls startForeground again with NOTIFICATION_ID.
            startForeground(1, notification);
        } else {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(sContext);
            Intent nfIntent = new Intent(this, StartActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE)) // 设置PendingIntent
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)) // 设置下拉列表中的图标(大图标)
                        .setContentTitle(UIUtils.getString(R.string.app_name)) // 设置下拉列表里的标题
                        .setSmallIcon(R.mipmap.today_steps) // 设置状态栏内的小图标
                        .setContentText(content) // 设置上下文内容
                        .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间
            }
            notification = builder.build(); // 获取构建通知对象
        }
        return notification;
    }

    public void openForegroundService() {
        // Shows the standard running text from resources.
        startForeground(NOTIFICATION_ID, getNotification("", UIUtils.getString(R.string.notification_running)));
    }

    public void openForegroundService(String text) {
        startForeground(NOTIFICATION_ID, getNotification("", text));
    }

    public void closeForegroundService() {
        try {
            // Passing true also removes the foreground notification; any exception is only
            // printed.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pushNotification(Notification notification) {
        // Send the notification.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }


    protected void remotelyPhotographed() {
        Slog.d("remotelyPhotographed: 拍照");
        // If CameraActivity is on top, a local broadcast asks it to take a picture; otherwise the
        // activity is started so the user can take one.
        if (isCameraActivityTop()) {
            Slog.d("发送本地广播 拍照");
            Intent reviceActionIntent = new Intent(CameraActivity.ACTION_TAKE_PICTURES);
            reviceActionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LocalBroadcastManager.getInstance(this).sendBroadcast(reviceActionIntent);
        } else {
            Slog.d("启动拍照界面");
            Intent cameraIntent = new Intent(this, CameraActivity.class);
            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK; without it
            // startActivity throws.
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(cameraIntent);
        }
    }

    protected boolean isCameraActivityTop() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is asked for. On newer Android versions getRunningTasks returns only
        // this app's own tasks, and none when the app has no task open.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        // The top activity is matched by full class name, and an empty list returns false before
        // get(0) is reached.
        return !runningTaskInfos.isEmpty() && runningTaskInfos.get(0).topActivity.getClassName().equals(CameraActivity.class.getName());
    }

    protected void insertStep(int steps) {
        // Steps go to Google Fit only when the stored preference says the Google Fit link is open;
        // updateStep applies the same test.
        if (PreferencesHelper.getInstance().isGoogleFitIsOpen()) {
            GoogleFitHistory.getInstance().insertStepData(steps);
        }

    }

    protected void updateStep(int steps, Date date) {
        if (PreferencesHelper.getInstance().isGoogleFitIsOpen()) {
            GoogleFitHistory.getInstance().updateStepData(steps, date);
        }
    }

    protected void updateData(int dataType, float fl, Date date) {
        // Unlike the two step methods, this forwards the value without checking the Google Fit
        // preference.
        GoogleFitHistory.getInstance().insertOrUpdateData(dataType, fl, date);
    }


    /**
     * 检查app是否需要更新
     */

    private void showInAppUpdateDialog() {
        // A new AppUpdateManager is created on each check, and the result arrives asynchronously
        // through the task listeners.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        Log.d(TAG,"可以更新2");
        appUpdateInfoTask.addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {

            //当前日期
            String date = KUtils.Companion.date2Str(new Date(), "yyyy-MM-dd");
            // On a successful update-info query, today's date in yyyy-MM-dd form is stored under
            // its own key, apart from the version that getServiceTime checks.
            PreferencesHelper.getInstance().setAppUpdateCheckDate(date);
            Log.d(TAG,"可以更新1");
            // APP_UPDATE is posted only when an update is available and the immediate update type
            // is allowed. A flexible-only update is logged as not updatable.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                Log.d(TAG,"可以更新");
                EventBus.getDefault().post(new MessageEvent("APP_UPDATE"));
            }else {
                Log.d(TAG,"不可以更新");
            }
        }).addOnFailureListener((Exception e) -> {
            // On failure the error is only logged, and the check date is not stored.
            e.printStackTrace();Log.d(TAG,"不可以更新e"+e);
        });
    }

}
