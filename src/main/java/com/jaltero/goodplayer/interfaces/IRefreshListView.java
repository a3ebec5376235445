package com.jaltero.goodplayer.interfaces;

/**
 * A screen whose list can be read again on request (the refresh menu item).
 */
public interface IRefreshListView {
	void refreshListView();
}
