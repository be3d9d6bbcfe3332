/*
 * Launches MainActivity with and without the fake GCM service package. With it, creation should
 * make the activity both the shared instance and Unity's current activity, mark it active, and
 * start a REGISTER request naming Constants.GCM_SENDER; pausing then clears active. Without it,
 * the activity still starts and becomes active, but no service is started.
 */
package net.alsatix.quizcanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void startsFromLauncherAndAsksGcmForAnId() throws Exception {
        installGcmService();
        ActivityController<MainActivity> c = launch();

        assertSame(c.get(), MainActivity.get());
        assertSame(c.get(), UnityPlayer.currentActivity);
        assertTrue(MainActivity.active);
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals(Constants.GCM_SENDER, request.getStringExtra("sender"));

        c.pause();
        assertFalse(MainActivity.active);
    }

    @Test
    public void startsWithoutGcmService() throws Exception {
        ActivityController<MainActivity> c = launch();

        assertSame(c.get(), MainActivity.get());
        assertTrue(MainActivity.active);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
