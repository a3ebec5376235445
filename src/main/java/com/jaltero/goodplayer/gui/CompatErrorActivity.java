/*
 * Shows an incompatibility screen whose text is the error message from LibVlcUtil. When the
 * launching intent has runtimeError set and carries a message extra, that extra replaces the
 * library message and the headline switches to the not-compatible string.
 */
package com.jaltero.goodplayer.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jaltero.goodplayerpro.R;

import org.videolan.libvlc.LibVlcUtil;

public class CompatErrorActivity extends Activity {

    public final static String TAG = "VLC/CompatErrorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.not_compatible);

	String defaultMessage = LibVlcUtil.getErrorMsg();
	if (getIntent().getBooleanExtra("runtimeError", false) && getIntent().getStringExtra("message") != null) {
	    defaultMessage = getIntent().getStringExtra("message");
	    ((TextView) findViewById(R.id.message)).setText(R.string.error_not_compatible);
	}
	// The shown text is the error_message_is label, a newline, then whichever message was chosen
	// above.
	String message = getResources().getString(R.string.error_message_is) + "\n" + defaultMessage;
	((TextView) findViewById(R.id.errormsg)).setText(message);
    }
}
