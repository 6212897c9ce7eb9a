package lksd.BART;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share with the start (Start): a device on which the launcher activity starts as the program does. */
public class Device {
    /** Starts the launcher activity named by the manifest, on a device whose storage has Android/data. */
    public static ActivityController<BART> launch() {
        Context app = RuntimeEnvironment.getApplication();
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<BART> c = Robolectric.buildActivity(BART.class, launch).setup();
        idle(1500);
        return c;
    }

    /** Lets the main looper run for the given time of the device's clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
