/*
 * Manages the soft keyboard for the rename field. When the field gains focus and holds text, the
 * cursor moves before the last dot and the keyboard is forced open. When the field loses focus,
 * the keyboard is hidden for that view's window.
 */
package com.jaltero.network;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class RenameFocusListener implements View.OnFocusChangeListener {

	private final Context context;
	final SharedServerFileListFragment.SelectionActionCallback actionCallback;

	RenameFocusListener(SharedServerFileListFragment.SelectionActionCallback _actionCallback, Context _context) {
		actionCallback = _actionCallback;
		context = _context;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			EditText input = (EditText) v;
			if (!TextUtils.isEmpty(input.getText())) {
				// For "clip.mp4" the dot is at index 4, so the cursor lands between "clip" and
				// ".mp4".
				int dotPos = input.getText().toString().lastIndexOf('.');
				if (dotPos >= 0)
					input.setSelection(dotPos);
				((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(input, InputMethodManager.SHOW_FORCED);
			}
		} else {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
