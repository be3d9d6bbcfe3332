/*
 * Checks how GCMIntentService turns RECEIVE messages into notifications or Unity calls. send
 * builds a RECEIVE intent with type, title and data plus any further name and value pairs, and
 * hands it to AppTest.deliver. shown waits for the notification with id 0, the id these tests
 * expect each message to use. The tests cover a message in the background against one while
 * MainActivity is in the foreground, the three notification layouts chosen by type, and types that
 * show nothing.
 */
package net.alsatix.quizcanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

public class GCMMessageTest extends AppTest {

    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private ShadowNotificationManager notifications() {
        return shadowOf(manager);
    }

    private Notification shown() throws InterruptedException {
        waitFor(() -> notifications().getNotification(0) != null);
        return notifications().getNotification(0);
    }

    private void send(String type, String title, String data, String... extras) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", type).putExtra("title", title).putExtra("data", data);
        // The extras are read as name, value pairs: send(..., "event", "gift") adds the extra
        // event=gift.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        deliver(message);
    }

    @Test
    public void messageShowsInTheBackgroundAndGoesToUnityWhileActive() throws Exception {
        send("3", "Quiz", "A new quiz is open");
        Notification n = shown();
        assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
        assertEquals("Quiz", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new quiz is open", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Constants.APP_TITLE, n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // With auto-cancel set, a tap also dismisses the notification.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Clearing the first notification lets the final size check count only what the second
        // message posts.
        manager.cancelAll();
        // Once launched, MainActivity is active, so the data is expected to go to Unity's
        // NativeHandlePushMessage unchanged and no notification to be posted.
        launch();
        send("3", "Quiz", "{\"quiz\":7}");
        waitFor(() -> "[PlatformManager] NativeHandlePushMessage {\"quiz\":7}".equals(lastUnityMessage()));
        assertEquals(0, notifications().size());
    }

    @Test
    public void eachTypeShowsItsNotificationAndABadTypeShowsNothing() throws Exception {
        // Launched and then paused, so the activity exists but is not active and messages become
        // notifications.
        ActivityController<MainActivity> c = launch().pause();

        // type 0: plain; a tap opens the running MainActivity with the other extras
        send("0", "Hello", "Plain text", "event", "gift");
        Notification n = shown();
        assertEquals("Plain text", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP delivers the tap to the running activity through onNewIntent
        // instead of starting another.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());
        // type is dropped from the tap intent, while the other extras, such as event, are kept.
        assertFalse(tap.hasExtra("type"));
        c.newIntent(tap);
        // This holds because MainActivity.onNewIntent calls setIntent; otherwise getIntent would
        // still return the launch intent.
        assertEquals("gift", c.get().getIntent().getStringExtra("event"));

        // type 1: the push layout, its title in the given colour
        manager.cancelAll();
        // 16711680 is 0xFF0000 with no alpha; the check against Color.RED (0xFFFF0000) expects the
        // title colour to come out fully opaque.
        send("1", "Red", "Coloured", "color", "16711680");
        // Applying the RemoteViews inflates the push layout so that its text views can be read.
        View view = shown().contentView.apply(app, null);
        TextView title = view.findViewById(R.id.push_title);
        assertEquals("Red", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals("Coloured", ((TextView) view.findViewById(R.id.push_message)).getText().toString());

        // type 2: a big picture loaded from imageURL
        manager.cancelAll();
        // The picture is written to the cache directory and passed as a file: URL, so loading it
        // needs no network.
        File image = new File(app.getCacheDir(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        send("2", "Banner", "Look", "imageURL", "file://" + image.getAbsolutePath());
        n = shown();
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        // In the big-picture layout the data is shown as the summary text.
        assertEquals("Look", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        // a bad type shows nothing, and the next message is still handled
        manager.cancelAll();
        // A non-numeric type, the out-of-range type 4 and a message with no type at all are each
        // expected to post nothing.
        send("x", "Bad", "nothing");
        send("4", "Bad", "nothing");
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", "no type"));
        assertNull(notifications().getNotification(0));
        // A valid message afterwards still posts, so a bad message does not stop the service from
        // handling the next one.
        send("0", "Next", "still works");
        assertEquals("Next", shown().extras.getString(Notification.EXTRA_TITLE));
    }
}
