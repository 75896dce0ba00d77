/*
 * Writes one value per calendar day to the Google Fit history of the app's context. dayData turns
 * a value and a date into a single data point that runs from local midnight to the next midnight,
 * and the public methods either insert or update that point.
 */
package com.dradanor.osportplus.function.googleFit;

import com.dradanor.osportplus.utils.UIUtils;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.Calendar;
import java.util.Date;

/**
 * 写入 Google Fit 历史数据，每条数据覆盖所在的一整天
 */
public class GoogleFitHistory {
    private static final GoogleFitHistory INSTANCE = new GoogleFitHistory();
    /** insertOrUpdateData 的 dataType 依次对应的 Google Fit 数据类型 */
    private static final DataType[] DATA_TYPES = {DataType.TYPE_STEP_COUNT_DELTA, DataType.TYPE_HEART_RATE_BPM,
            DataType.TYPE_WEIGHT, DataType.TYPE_CALORIES_EXPENDED};

    public static GoogleFitHistory getInstance() {
        return INSTANCE;
    }

    private HistoryClient history() {
        return Fitness.getHistoryClient(UIUtils.getContext());
    }

    /** 写入今天的步数 */
    public void insertStepData(int steps) {
        // The returned Task is not observed; the write completes after this method returns.
        history().insertData(dayData(DataType.TYPE_STEP_COUNT_DELTA, steps, new Date()));
    }

    /** 替换 date 当天的步数 */
    public void updateStepData(int steps, Date date) {
        history().updateData(dayData(DataType.TYPE_STEP_COUNT_DELTA, steps, date));
    }

    /** 写入或替换 date 当天 dataType 类型的数据 */
    public void insertOrUpdateData(int dataType, float value, Date date) {
        // dataType is an index: 0 is steps, 1 heart rate, 2 weight and 3 calories; any other value
        // throws ArrayIndexOutOfBoundsException.
        history().updateData(dayData(DATA_TYPES[dataType], value, date));
    }

    private DataSet dayData(DataType type, float value, Date date) {
        // Uses the device's default time zone; for example, 14:30 becomes the span from 00:00 that
        // day to 00:00 the next day.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        // Adding a calendar day rather than 24 hours keeps the end at midnight even on
        // daylight-saving change days.
        day.add(Calendar.DAY_OF_MONTH, 1);
        return new DataSet().add(new DataPoint(type, start, day.getTimeInMillis(), value));
    }
}
