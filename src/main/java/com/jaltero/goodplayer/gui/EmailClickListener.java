package com.jaltero.goodplayer.gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jaltero.goodplayerpro.R;

/**
 * Opens a new mail to the app's address, with the given subject.
 */
public class EmailClickListener implements View.OnClickListener {
	private final HustAboutActivity activity;
	private final String subject;

	public EmailClickListener(HustAboutActivity activity, String subject) {
		this.activity = activity;
		this.subject = subject;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.email_address)));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		activity.startActivity(intent);
	}
}
