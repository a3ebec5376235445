package com.jaltero.goodplayer.interfaces;

/**
 * A screen whose list can be sorted: key 0 by name, 1 by size or date. The same key again flips
 * the direction.
 */
public interface ISortable {
	void sortBy(int key);
}
