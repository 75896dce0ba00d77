/*
 * Runs as a foreground service that, once created, posts an EventBus message asking listeners to
 * check for an app update. A static reference to the running instance is set in onCreate and
 * cleared in onDestroy, so getInstance returns null while the service is not alive.
 */
package com.dradanor.osportplus.bluetoothlegatt.fitcloud;

import com.dradanor.osportplus.base.BaseService;
import com.dradanor.osportplus.data.PreferencesHelper;
import com.dradanor.osportplus.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 手表服务：前台运行，启动后检查 APP 更新
 */
public class FitCloudBluetoothService extends BaseService {
    private static FitCloudBluetoothService instance;

    public static FitCloudBluetoothService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        openForegroundService();
        // BaseService.onCreate 已注册 EventBus，此时发出的事件不会丢失
        EventBus.getDefault().post(new MessageEvent("CHECK_APP_UPDATE"));
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /** 保存的 FitCloud 项目号 */
    public String getsaveFitCloudProjctCode() {
        // Returns an empty string when no code has been saved.
        return PreferencesHelper.getInstance().getFitCloudProjectCode();
    }
}
