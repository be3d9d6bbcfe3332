/*
 * Checks the registration side of GCM. A REGISTRATION intent carrying an id should store it in
 * GCMRegistrar and set MainActivity.initPushToken, send it to Unity when MainActivity exists, and
 * tell listeners true. An unregistered intent should clear the id and tell listeners false.
 * register should start a REGISTER request only when no id is stored or when it is forced.
 */
package net.alsatix.quizcanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GCMRegistrationTest extends AppTest {
    private final List<Boolean> heard = new ArrayList<>();
    private final GCMManager.IStatusListener listener = registered -> {
        // Listeners must be called on the main thread, even though the intent service runs on its
        // own worker thread.
        assertEquals(Looper.getMainLooper(), Looper.myLooper());
        heard.add(registered);
    };

    private static Intent registration(String extra, String value) {
        return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
    }

    @Test
    public void registrationIdReachesUnityAndListeners() throws Exception {
        installGcmService();
        launch();
        GCMManager.getInstance().addListener(listener);
        try {
            deliver(registration("registration_id", "id-1"));
            waitFor(() -> !heard.isEmpty());
        } finally {
            // Removal sits in finally so that a timed-out wait does not leave this listener to
            // hear later deliveries.
            GCMManager.getInstance().removeListener(listener);
        }

        assertEquals("id-1", GCMRegistrar.getRegistrationId(app));
        assertEquals("id-1", MainActivity.initPushToken);
        assertEquals("[PlatformManager] NativeHandlePushToken id-1", lastUnityMessage());
        assertEquals(List.of(true), heard);
    }

    @Test
    public void registerAsksOnlyWithoutAStoredIdOrWhenForced() throws Exception {
        installGcmService();
        GCMManager.getInstance().register(app, false);
        // No id is stored yet, so an unforced register sends a request naming
        // Constants.GCM_SENDER.
        assertEquals(Constants.GCM_SENDER, shadowOf(app).getNextStartedService().getStringExtra("sender"));

        deliver(registration("registration_id", "id-2"));
        waitFor(() -> "id-2".equals(MainActivity.initPushToken));
        GCMManager.getInstance().register(app, false);
        // With id-2 stored, an unforced register starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        GCMManager.getInstance().register(app, true);
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void withoutMainActivityOnlyTheTokenIsKeptAndUnregisteringIsHeard() throws Exception {
        GCMManager.getInstance().addListener(listener);
        deliver(registration("registration_id", "id-3"));
        waitFor(() -> heard.size() == 1);
        assertEquals("id-3", MainActivity.initPushToken);
        // No activity was launched, so only the static token is set and nothing reaches Unity.
        assertNull(lastUnityMessage());

        deliver(registration("unregistered", app.getPackageName()));
        waitFor(() -> heard.size() == 2);
        // After unregistering, the stored id reads back as empty, which is getRegistrationId's
        // value when there is none.
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        assertEquals(List.of(true, false), heard);

        GCMManager.getInstance().removeListener(listener);
        deliver(registration("registration_id", "id-4"));
        waitFor(() -> "id-4".equals(MainActivity.initPushToken));
        // The extra idle lets any callback still posted to the main thread run before the check
        // that the removed listener heard nothing new.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
    }
}
