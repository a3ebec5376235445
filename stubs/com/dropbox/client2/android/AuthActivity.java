package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Dropbox SDK v1's sign-in screen (a retired sign-in service, not served): it signs
 * in nowhere. Started by AndroidAuthSession.startOAuth2Authentication(Context), it leaves in result
 * a new OAuth 2 token ("oauth2:" as ACCESS_TOKEN, the token as ACCESS_SECRET, and a UID) and
 * closes, so that the screen that started it reads the result when it resumes.
 */
public class AuthActivity extends Activity {
	public static Intent result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:")
				.putExtra("ACCESS_SECRET", UUID.randomUUID().toString()).putExtra("UID", "1");
		finish();
	}
}
