/*
 * Extends TextWatcher with a completion callback; KBDialog passes null text on cancel.
 */
package net.alsatix.quizcanvas;

import android.text.TextWatcher;

public interface KBInputListener extends TextWatcher {
	public void onTextCompleted(String text, boolean wasActionButtonPressed);
}
