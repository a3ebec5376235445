package com.jeremyfeinstein.slidingmenu.lib;

import android.view.View;

/**
 * Stand-in for the sliding-menu library (not served): it keeps no animation or drag handling and
 * only shows the side menu over the content, or hides it again.
 */
public class SlidingMenu {
	private final View menu;

	public SlidingMenu(View menu) {
		this.menu = menu;
	}

	public void showMenu() {
		menu.setVisibility(View.VISIBLE);
		menu.bringToFront();
	}

	public void showContent() {
		menu.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE;
	}
}
