package com.jaltero.goodplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.jaltero.TestDevice;
import com.jaltero.goodplayer.gui.CompatErrorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.videolan.libvlc.LibVLC;

@RunWith(RobolectricTestRunner.class)
public class CompatErrorTest {

	@After
	public void tearDown() throws Exception {
		TestDevice.resetSingletons(LibVLC.class);
	}

	@Test
	public void errorScreenShowsWhenLibVlcCannotStart() throws Exception {
		TestDevice.resetSingletons(LibVLC.class);
		ShadowBuild.setSupportedAbis(new String[] { "mips" });
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/clip.mp4"));
		ActivityController<HustPlayerActivity> controller = Robolectric.buildActivity(HustPlayerActivity.class, view).create();
		HustPlayerActivity player = controller.get();
		assertTrue(player.isFinishing());
		controller.destroy();

		Intent started = shadowOf(player).getNextStartedActivity();
		assertEquals(CompatErrorActivity.class.getName(), started.getComponent().getClassName());
		CompatErrorActivity error = Robolectric.buildActivity(CompatErrorActivity.class, started).setup().get();
		assertEquals("The error message was:\nThe native player library is not built for this CPU",
				((TextView) error.findViewById(R.id.errormsg)).getText().toString());
	}
}
