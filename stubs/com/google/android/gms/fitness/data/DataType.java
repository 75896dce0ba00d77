// Stand-in for Google Fit's data types (not served by Maven Central).
package com.google.android.gms.fitness.data;

public class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType();
    public static final DataType TYPE_HEART_RATE_BPM = new DataType();
    public static final DataType TYPE_WEIGHT = new DataType();
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType();
}
