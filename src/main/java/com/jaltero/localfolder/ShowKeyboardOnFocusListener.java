package com.jaltero.localfolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focus listener for the playlist name field. On focus it moves the cursor in front of the
 * extension and raises the keyboard; leaving the field hides it.
 */
final class ShowKeyboardOnFocusListener implements android.view.View.OnFocusChangeListener {

	final LocalFileListFragment.ActionModeCallback owner;

	private final Context context;

	ShowKeyboardOnFocusListener(
			LocalFileListFragment.ActionModeCallback owner,
			Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			EditText editText = (EditText) view;
			
			// An empty field gets no cursor move and no keyboard here.
			if (!TextUtils.isEmpty(editText.getText())) {
				// place the cursor before the file extension
				int index = editText.getText().toString().lastIndexOf('.');
				// A name with no dot gives -1, so the cursor stays where it is. For "clip.mp4" it
				// goes to index 4.
				if (index >= 0) {
					editText.setSelection(index);
				}
				
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED keeps the keyboard up even though focus did not come from a touch.
				inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		} else {
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
