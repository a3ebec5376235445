/*
 * Launches MainActivity under Robolectric and drains the main looper. It then prints the action
 * bar title, whether the side menu list is visible, and that list's rows. Last it prints the rows
 * of the first list found inside the fragment placeholder, or that list's empty-view text when it
 * has no rows.
 */
package com.jaltero.goodplayerpro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program: Robolectric plays the host and launches MainActivity, then this prints what
 * the screen shows. Run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Runs the work posted during setup, so the views read below reflect it.
		ShadowLooper.idleMainLooper();
		System.out.println("title: " + activity.getSupportActionBar().getTitle());
		ListView sidebar = (ListView) activity.findViewById(R.id.sidebar);
		System.out.println("side menu (" + (sidebar.getVisibility() == View.VISIBLE ? "open" : "closed") + "):");
		for (int i = 0; i < sidebar.getCount(); i++) {
			System.out.println("  " + sidebar.getItemAtPosition(i));
		}
		ListView list = findList(activity.findViewById(R.id.fragment_placeholder));
		if (list != null) {
			System.out.println("screen:");
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println("  " + list.getItemAtPosition(i));
			}
			View empty = list.getEmptyView();
			// The empty view's text is printed only when the list has no rows and that view is a
			// TextView.
			if (list.getCount() == 0 && empty instanceof TextView) {
				System.out.println("  " + ((TextView) empty).getText());
			}
		}
	}

	/**
	 * Searches depth-first in child order and returns the view itself if it is a ListView, else
	 * the first ListView below it. Returns null for a leaf view or a group with none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView list = findList(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
