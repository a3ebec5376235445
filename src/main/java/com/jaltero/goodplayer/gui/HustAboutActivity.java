/*
 * About screen that shows the app name and version and wires the email, Twitter, Facebook, online
 * help and rate buttons to listener objects that each receive this activity. The version text
 * built here is also used as the email subject, and the rate listener gets the package name. The
 * up button in the action bar closes the screen.
 */
package com.jaltero.goodplayer.gui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayerpro.R;

public class HustAboutActivity extends SherlockActivity {
    private View emailButton = null;
    private View twitterButton = null;
    private View facebookButton = null;

    // Opens the given address in a viewer activity.
    static void openUrl(HustAboutActivity activity, String url) {
	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setData(Uri.parse(url));
	activity.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	final String appTheme = prefs.getString("app_theme", "0");
	if (appTheme.equals("0"))
	    setTheme(R.style.Theme_GoodPlayerWhite);
	else
	    setTheme(R.style.Theme_GoodPlayerBlack);
	
	// A mask of only DISPLAY_SHOW_TITLE with a value of 0 turns off the title and leaves the other
	// display flags unchanged.
	getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	// The home icon has a different view id on tablets than with the action bar library's own
	// layout, so the id is chosen by device type; the padding is skipped when no view is found.
	ImageView img = (ImageView)findViewById( DeviceUtils.isTablet() ? android.R.id.home : R.id.abs__home);
	if (img != null)
	    img.setPadding(20, 0, 0, 0);

	setContentView(R.layout.chooser);

	final String appName = getResources().getString(R.string.app_name);
	final String versionName = getResources().getString(R.string.version_name);
	// The goodplayer_full_name format string takes the app name and version name as its two
	// arguments.
	final String version = getResources().getString(R.string.goodplayer_full_name, appName, versionName);
	((TextView) findViewById(R.id.about)).setText(version);

	final String emailSubject = getResources().getString(R.string.email_subject, version);
	emailButton = findViewById(R.id.email_goodplayer);
	emailButton.setOnClickListener(new EmailClickListener(this, emailSubject));
	twitterButton = findViewById(R.id.twitter_goodplayer);
	twitterButton.setOnClickListener(new TwitterClickListener(this));
	facebookButton = findViewById(R.id.facebook_goodplayer);
	facebookButton.setOnClickListener(new FacebookClickListener(this));
	findViewById(R.id.online_help).setOnClickListener(new OnlineHelpClickListener(this));
	final String packageName = getPackageName();
	findViewById(R.id.rate_me).setOnClickListener(new RateClickListener(this, packageName));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
	    case android.R.id.home:
		finish();
		break;
        }
        return true;
    }
}
