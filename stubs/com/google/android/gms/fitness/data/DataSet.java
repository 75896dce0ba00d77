// Stand-in for Google Fit's data sets (not served by Maven Central).
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
    private final List<DataPoint> dataPoints = new ArrayList<>();

    public DataSet add(DataPoint point) {
        dataPoints.add(point);
        return this;
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }
}
