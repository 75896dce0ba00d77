// Stand-in for Google Fit's history (not served by Maven Central): written points are kept in memory.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public class HistoryClient {
    private final List<DataPoint> points = new ArrayList<>();

    public synchronized void insertData(DataSet dataSet) {
        points.addAll(dataSet.getDataPoints());
    }

    /** Replaces the points of the set's type that overlap each new point's time range. */
    public synchronized void updateData(DataSet dataSet) {
        for (DataPoint point : dataSet.getDataPoints()) {
            points.removeIf(old -> old.getDataType() == point.getDataType()
                    && old.getStartTime() < point.getEndTime() && point.getStartTime() < old.getEndTime());
        }
        insertData(dataSet);
    }

    /**
     * Google Fit answers through a Task; this returns the points at once.
     */
    public synchronized List<DataPoint> readData(DataType type, long startTime, long endTime) {
        List<DataPoint> result = new ArrayList<>();
        for (DataPoint point : points) {
            if (point.getDataType() == type && point.getStartTime() < endTime && startTime < point.getEndTime()) {
                result.add(point);
            }
        }
        return result;
    }
}
