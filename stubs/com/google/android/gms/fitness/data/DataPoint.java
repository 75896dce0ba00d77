// Stand-in for Google Fit's data points (not served by Maven Central): one value over a time range (ms).
package com.google.android.gms.fitness.data;

public class DataPoint {
    private final DataType dataType;
    private final long startTime;
    private final long endTime;
    private final float value;

    public DataPoint(DataType dataType, long startTime, long endTime, float value) {
        this.dataType = dataType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.value = value;
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Google Fit's getValue takes a Field.
     */
    public float getValue() {
        return value;
    }
}
