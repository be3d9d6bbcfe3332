/*
 * Base for the Robolectric tests. It launches MainActivity as the launcher would, fakes the
 * device's GCM service package, passes GCM broadcasts through the app's receiver into
 * GCMIntentService and polls for results that arrive from other threads. Each launched activity is
 * recorded so that the @After step can tear it down and reset the static push token that the tests
 * share.
 */
package net.alsatix.quizcanvas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Plays Android and the device's GCM service for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> c : launched) {
            c.pause().stop().destroy();
        }
        // initPushToken is static and outlives a test, so it is reset here to keep one test's
        // token out of the next.
        MainActivity.initPushToken = null;
    }

    void installGcmService() {
        PackageInfo gsf = new PackageInfo();
        // GCMRegistrar.checkDevice looks up a package of this name, so tests that expect a
        // registration request call this first.
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
    }

    /** Starts the activity that the manifest's launcher intent names, as Android does. */
    @SuppressWarnings("unchecked")
    ActivityController<MainActivity> launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the resolved launch intent, not a literal, so launching also checks
        // that the manifest's launcher entry names MainActivity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<MainActivity> c = (ActivityController<MainActivity>) Robolectric.buildActivity(type, intent).setup();
        launched.add(c);
        return c;
    }

    /** Sends a GCM broadcast to the app's receiver, then runs the service it starts. */
    void deliver(Intent gcm) {
        gcm.addCategory(app.getPackageName());
        // Clearing first makes getNextStartedService return the service started by this broadcast
        // rather than an earlier request such as REGISTER.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(gcm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services by itself, so the service is built from the
        // started intent and given one start command; IntentService then handles it on its own
        // worker thread, which is why callers wait with waitFor.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 seconds, checking every 20 ms and idling the main looper each time so
        // that work posted back to the main thread can run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last message that Unity (the stand-in) was sent, as "object method message". */
    static String lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Null when nothing has been logged under the tag Unity.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
