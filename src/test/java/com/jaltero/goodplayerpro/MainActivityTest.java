/*
 * Checks MainActivity right after Robolectric sets it up and the main looper is drained. The side
 * menu list must be visible with "Media folders" as its first row, and the action bar must exist.
 */
package com.jaltero.goodplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithTheSideMenuOpen() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowLooper.idleMainLooper();
		ListView sidebar = (ListView) activity.findViewById(R.id.sidebar);
		assertEquals(View.VISIBLE, sidebar.getVisibility());
		assertEquals("Media folders", sidebar.getItemAtPosition(0).toString());
		assertTrue(activity.getSupportActionBar() != null);
	}
}
