package com.talmevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The example's launcher, on Robolectric as the device: run by JUnitCore from the README (mvn exec:exec@example),
 * with the config server stand-in reached through the proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws InterruptedException {
        // Robolectric's log goes to the console, so the run's Log lines are the example's output.
        ShadowLog.stream = System.out;
        connectNetwork();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both callbacks of MainActivity and the plugin's log line. The plugin list only
        // comes after the sdkparams answer arrives on another thread.
        idleUntil(() -> MainActivity.sResults >= 2 && !ShadowLog.getLogsForTag("LogPlugin").isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        Log.i("Example", "splash opened " + next.getComponent().getClassName());
        Thread.sleep(1000); // the payment's last report is still on its way to the server
    }

    /** Gives the device a connected, available network. */
    public static void connectNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network that is available. With no active network, init leaves the
        // config empty (see NoNetworkTest).
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until done holds; fails after 10 seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is on the wall clock, so a slow idle pass counts toward the 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass first runs everything queued on the paused main looper. The 20 ms sleep
            // lets background threads move on between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
