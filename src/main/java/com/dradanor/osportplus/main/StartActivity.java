/*
 * Entry screen that starts the watch service and offers buttons that open the weather and feedback
 * screens.
 */
package com.dradanor.osportplus.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dradanor.osportplus.R;
import com.dradanor.osportplus.bluetoothlegatt.fitcloud.FitCloudBluetoothService;
import com.dradanor.osportplus.function.feedback.FeedbackActivity;
import com.dradanor.osportplus.function.weathersetting.WeatherActivity;

/**
 * 启动页：启动手表服务，并打开天气与反馈界面
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // ContextCompat calls startForegroundService on API 26 and later, which requires the
        // service to enter the foreground soon after starting; older versions get a plain
        // startService.
        ContextCompat.startForegroundService(this, new Intent(this, FitCloudBluetoothService.class));
        findViewById(R.id.btn_weather).setOnClickListener(v -> startActivity(new Intent(this, WeatherActivity.class)));
        findViewById(R.id.btn_feedback).setOnClickListener(v -> startActivity(new Intent(this, FeedbackActivity.class)));
    }
}
