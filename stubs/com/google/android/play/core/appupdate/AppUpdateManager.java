// Stand-in for Play Core's in-app update (not served by Maven Central): the Play Store answers "no update
// available"; only a test's own call to setUpdateAvailable makes one available.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    private static AppUpdateInfo storeAnswer = new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE);

    /** For tests: the store offers an update that allows the given AppUpdateTypes (none: no update). */
    public static void setUpdateAvailable(int... allowedUpdateTypes) {
        storeAnswer = allowedUpdateTypes.length == 0
                ? new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE)
                : new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, allowedUpdateTypes);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(storeAnswer);
    }
}
