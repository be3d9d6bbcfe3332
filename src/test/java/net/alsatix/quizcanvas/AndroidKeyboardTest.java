/*
 * Drives AndroidKeyboard through the dialog it opens. The helper launches MainActivity, opens the
 * keyboard and runs the main looper so the dialog exists before it is fetched. One test types text
 * and submits it with the GO action, then checks the text becoming final, setText and close. The
 * other checks that a second open reuses the dialog and that back cancels without keeping any
 * text.
 */
package net.alsatix.quizcanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AndroidKeyboardTest extends AppTest {

    private Dialog openDialog() throws Exception {
        launch();
        AndroidKeyboard.open();
        // Idling runs the work posted to the main thread, which is what shows the dialog; without
        // it getLatestDialog would find none.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void typedTextCompletesWithTheKeyboardsActionKey() throws Exception {
        Dialog dialog = openDialog();
        assertTrue(AndroidKeyboard.isVisible());
        assertFalse(AndroidKeyboard.isDone());
        EditText field = (EditText) dialog.getCurrentFocus();

        // The keyboard types through the field's input connection and presses its GO key.
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        keyboard.commitText("hello", 1);
        assertEquals("hello", AndroidKeyboard.getText());
        keyboard.performEditorAction(EditorInfo.IME_ACTION_GO);

        assertTrue(AndroidKeyboard.isDone());
        assertFalse(AndroidKeyboard.isCanceled());
        assertEquals("hello", AndroidKeyboard.getFinalText());
        // After GO the live text is reset to empty while the dialog stays up, so a finished entry
        // leaves the keyboard visible.
        assertEquals("", AndroidKeyboard.getText());
        assertTrue(AndroidKeyboard.isVisible());

        AndroidKeyboard.setText("again");
        // setText reaches the field only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("again", field.getText().toString());

        AndroidKeyboard.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // close keeps the final text; it becomes null only through clearFinalText.
        assertEquals("hello", AndroidKeyboard.getFinalText());
        AndroidKeyboard.clearFinalText();
        assertNull(AndroidKeyboard.getFinalText());
    }

    @Test
    public void backCancelsAndASecondOpenIsIgnored() throws Exception {
        Dialog dialog = openDialog();
        AndroidKeyboard.open();
        shadowOf(Looper.getMainLooper()).idle();
        // The repeated open shows no new dialog, so the one already showing is still the latest.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        EditText field = (EditText) dialog.getCurrentFocus();
        field.setText("typed");
        // Back is sent as a pre-IME key event; the typed text is dropped, not kept as final text.
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(dialog.isShowing());
        assertFalse(AndroidKeyboard.isVisible());
        assertTrue(AndroidKeyboard.isDone());
        assertTrue(AndroidKeyboard.isCanceled());
        assertNull(AndroidKeyboard.getFinalText());
    }
}
