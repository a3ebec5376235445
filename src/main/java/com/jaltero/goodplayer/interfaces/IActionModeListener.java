package com.jaltero.goodplayer.interfaces;

/**
 * A screen that offers multi-select (the select menu item).
 */
public interface IActionModeListener {
	void startActionMode();
}
