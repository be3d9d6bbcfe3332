/*
 * Shows a bottom-aligned, untitled dialog holding one single-line text field with the soft
 * keyboard forced visible, and reports edits and completion to a KBInputListener. Each edit
 * reaches the listener as a TextWatcher event. The GO key reports the text with true and keeps the
 * dialog open, while Back, or any dismiss before a completion, reports null with false. The
 * textCompleted flag stops the close path from reporting twice.
 */
package net.alsatix.quizcanvas;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class KBDialog extends Dialog {
	
	private final KBInputListener listener;
	private final KBView inputView;
	private boolean textCompleted = false;
	
	public KBDialog(final Context context, final KBInputListener listener) {
		super(context);
		
		super.getWindow().setGravity(Gravity.BOTTOM);
		// requestFeature must run before setContentView below, or Android throws.
		super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		// A semi-transparent white backdrop: alpha 100 of 255.
		super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(100, 255, 255, 255)));
		
		this.listener = listener;
		this.inputView = new KBView(context);
		// Registers the listener as a TextWatcher so every edit reaches its onTextChanged; onStop
		// removes it again.
		this.inputView.addTextChangedListener(listener);
		this.inputView.setFocusableInTouchMode(true);
		this.inputView.setSingleLine();
		this.inputView.setMaxLines(1);
		this.inputView.setTextColor(Color.BLACK);
		
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.LEFT_OF, 0x3f050002);
		layout.addView(this.inputView, layoutParams);
		
		super.setContentView(layout);
		
		// Don't dim the activity behind the dialog
		super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	public void setText(String text) {
		this.inputView.setText(text);
	}
	
	@Override
	public void show() {
		super.show();
		
		this.inputView.requestFocus();
	}
	
	@Override
	public void dismiss() {
		Log.d(AndroidKeyboard.logTag, "dismiss()");
		// Covers dismiss calls from outside, such as AndroidKeyboard.close, that come before any
		// completion: the listener then sees a cancel.
		if (!this.textCompleted)
			this.listener.onTextCompleted(null, false);
		super.dismiss();
	}
	
	@Override
	protected void onStop() {
		Log.d(AndroidKeyboard.logTag, "onStop()");
		super.onStop();
		this.inputView.removeTextChangedListener(this.listener);
	}
	
	private void onTextCompleted(String text, boolean wasActionButtonPressed) {
		// Set first so the dismiss call below skips its own cancel report and the listener hears
		// of this completion once. The flag is never reset, so after a GO press a later dismiss
		// reports nothing.
		this.textCompleted = true;
		if(!wasActionButtonPressed)
			this.dismiss();
		this.listener.onTextCompleted(text, wasActionButtonPressed);
	}
	
	
	/** KBView */
	private class KBView extends EditText implements TextView.OnEditorActionListener {
		
		public KBView(Context context) {
			super(context);
			this.setOnEditorActionListener(this);
			this.setSingleLine();
		}
		
		@Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		    // Overrides the editor info the keyboard receives: plain text without suggestions, no
		    // fullscreen or extract editing, and GO as the action key.
		    outAttrs.actionLabel = null;
		    outAttrs.inputType = InputType.TYPE_CLASS_TEXT
		    		 | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		    outAttrs.imeOptions =
		    		EditorInfo.IME_FLAG_NO_EXTRACT_UI
		            | EditorInfo.IME_FLAG_NO_FULLSCREEN
		            | EditorInfo.IME_ACTION_GO;
		    return super.onCreateInputConnection(outAttrs);
		}
		
		@Override
		public boolean onCheckIsTextEditor() {
			return true;
		}
		
		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			// Back is caught before the input method consumes it and turned into a cancel, which
			// dismisses the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				KBDialog.this.onTextCompleted(null, false);
				return true;
			}
			return super.onKeyPreIme(keyCode, event);
		}
		
		@Override
		public boolean onEditorAction(TextView v , int actionId , KeyEvent event) {
			// The GO key that onCreateInputConnection asks for, DONE or Enter (IME_NULL) completes;
			// every action returns true, so other action ids are consumed without completing.
			// The field is cleared only after the text has been reported.
			if(actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
				KBDialog.this.onTextCompleted(v.getText().toString(), true);
				v.setText("");
			}
			return true;
		}

	}


}
