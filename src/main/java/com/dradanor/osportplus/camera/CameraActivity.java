/*
 * Takes photos when another part of the app asks for them. onCreate hooks up the preview surface
 * and a local broadcast receiver, onResume opens the camera and onPause releases it. Each
 * ACTION_TAKE_PICTURES broadcast captures a JPEG, writes it to the app's pictures folder and
 * restarts the preview. The receiver stays registered from onCreate to onDestroy, so a broadcast
 * that arrives while the screen is paused reaches takePicture, which then finds no camera and does
 * nothing.
 */
package com.dradanor.osportplus.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dradanor.osportplus.Exception.Slog;
import com.dradanor.osportplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 遥控拍照界面：显示相机预览，收到 ACTION_TAKE_PICTURES 本地广播时拍照并保存为 JPEG
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
    public static final String ACTION_TAKE_PICTURES = "com.dradanor.osportplus.ACTION_TAKE_PICTURES";

    private Camera camera;

    private final BroadcastReceiver takePicturesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            takePicture();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
        // LocalBroadcastManager only delivers intents sent inside this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(takePicturesReceiver, new IntentFilter(ACTION_TAKE_PICTURES));
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.release();
        camera = null;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(takePicturesReceiver);
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // On failure the preview is not started, but the camera stays open until onPause.
            Slog.e("相机预览失败", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void takePicture() {
        // camera is null between onPause and the next onResume.
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            savePicture(data);
            // The camera stops its preview after a capture, so it is restarted here to allow the
            // next shot.
            cam.startPreview();
        });
    }

    /** 保存到应用的图片目录 */
    private void savePicture(byte[] jpeg) {
        // File names come from the millisecond clock, so they differ only when saves fall in
        // different milliseconds.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
            Slog.d("照片已保存 " + file);
        } catch (IOException e) {
            // A failed write is logged and that picture is dropped.
            Slog.e("照片保存失败", e);
        }
    }
}
