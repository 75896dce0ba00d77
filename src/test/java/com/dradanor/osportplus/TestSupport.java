package com.dradanor.osportplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradanor.osportplus.main.OsportApplication;
import com.dradanor.osportplus.utils.FBRCUtils;

import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** Shared by the tests: the server stand-in on loopback, and waiting for answers on the main looper. */
public class TestSupport {

    /** Starts the server stand-in on a free port and points the remote config's otav2_url at it. */
    public static AppServer startServer() throws Exception {
        // Built with the app's own seed so its CRC keys match the ones the app computes.
        AppServer server = new AppServer(FBRCUtils.getCrcSeed());
        // start() returns the server's base URL, which the app then reads as otav2_url.
        OsportApplication.getRemoteConfig().setDefaultsAsync(Map.of("otav2_url", server.start()));
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The sleep lets network threads finish; idle then runs the callbacks they posted to
            // the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition met on the final pass still passes.
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }
}
