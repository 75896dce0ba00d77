// Stand-in for Google Fit (not served by Maven Central; needs Google sign-in): one history kept in memory.
package com.google.android.gms.fitness;

import android.content.Context;

public class Fitness {
    private static final HistoryClient HISTORY = new HistoryClient();

    /**
     * Google Fit also needs a sign-in account; here one history serves all callers.
     */
    public static HistoryClient getHistoryClient(Context context) {
        return HISTORY;
    }
}
