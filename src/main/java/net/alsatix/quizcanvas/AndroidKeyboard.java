/*
 * Exposes a single-line text input dialog through static, class-synchronized calls that post
 * dialog work onto the UI thread of UnityPlayer.currentActivity and let callers poll its state.
 * One private instance holds the dialog and volatile fields that the KBInputListener callbacks,
 * invoked by KBDialog on the UI thread, write to: onTextChanged keeps the latest text, and
 * onTextCompleted records the final text and whether the action key ended input. A caller opens
 * the dialog, polls isDone and isCanceled, reads getText or getFinalText, and closes it.
 */
package net.alsatix.quizcanvas;

import android.app.Activity;
import android.text.Editable;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidKeyboard implements KBInputListener {

	static final String logTag = "AndroidKeyboard";
	private static final AndroidKeyboard instance = new AndroidKeyboard();

	private volatile KBDialog inputDialog = null;
	private volatile String lastKnownInputText = "";
	private volatile boolean wasActionButtonPressed = false;
	private volatile String finalText = "";

	public synchronized static void open() {
		instance.doOpen();
	}

	public synchronized static void close() {
		instance.doClose();
	}

	public synchronized static boolean isDone() {
		return instance.doIsDone();
	}

	public synchronized static boolean isCanceled() {
		return instance.doIsCanceled();
	}

	public synchronized static boolean isVisible() {
		return instance.doIsVisible();
	}

	public synchronized static String getText() {
		return instance.doGetText();
	}

	public synchronized static void setText(final String text) {
		instance.doSetText(text == null ? "" : text);
	}

	public synchronized static String getFinalText() {
		return instance.finalText;
	}

	public synchronized static void clearFinalText() {
		instance.finalText = null;
	}

	private Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	private void doOpen() {
		if (this.doIsVisible()) {
			Log.e(logTag, "open() Already visible. Ignore.");
			return;
		}

		// These are reset before posting so a new session does not report the previous session's
		// action press or text; until the runnable shows the dialog, isVisible is false and isDone
		// returns true.
		this.wasActionButtonPressed = false;
		this.lastKnownInputText = "";

		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {

				// Checked again on the UI thread because two open() calls can both pass the first
				// check before either posted runnable has created the dialog.
				if (AndroidKeyboard.this.doIsVisible()) {
					Log.e(AndroidKeyboard.logTag, "open() Already visible. Ignore.");
					return;
				}

				AndroidKeyboard.this.inputDialog = new KBDialog(AndroidKeyboard.this.getActivity(),
						AndroidKeyboard.this);
				AndroidKeyboard.this.inputDialog.show();
			}
		});
	}

	private void doClose() {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (AndroidKeyboard.this.inputDialog == null) {
					Log.e(AndroidKeyboard.logTag, "close() Already closed. Ignore.");
					return;
				}

				// KBDialog.dismiss reports a null, non-action completion if none was recorded,
				// which sets finalText to null and makes isCanceled true.
				AndroidKeyboard.this.inputDialog.dismiss();
				AndroidKeyboard.this.inputDialog = null;
			}
		});
	}

	private boolean doIsVisible() {
		return (this.inputDialog != null && this.inputDialog.isShowing());
	}

	public boolean doIsDone() {
		if (!this.doIsVisible())
			return true;
		else if (this.wasActionButtonPressed)
			return true;
		else
			return false;
	}

	public boolean doIsCanceled() {
		if (!this.doIsDone())
			return false;

		return !this.wasActionButtonPressed;
	}

	public String doGetText() {
		return this.lastKnownInputText;
	}

	private void doSetText(final String text) {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (AndroidKeyboard.this.inputDialog != null)
					AndroidKeyboard.this.inputDialog.setText(text);
			}
		});
	}

	private AndroidKeyboard() {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// After an action press the dialog clears its field, so this runs again with an empty
		// string; getText then returns "" while getFinalText keeps the submitted text.
		this.lastKnownInputText = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextCompleted(String text, boolean wasActionButtonPressed) {
		this.wasActionButtonPressed = wasActionButtonPressed;
		this.finalText = text;
	}

}
