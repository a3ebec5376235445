package com.jaltero.util;

import com.jaltero.network.MediaObject;

import java.util.Comparator;

/**
 * Orders shared-server entries by title (case ignored, key 0) or by length (key 1); a direction of
 * -1 reverses the order.
 */
public final class MediaComparator implements Comparator<MediaObject> {
	private final int sortKey;
	private final int direction;

	public MediaComparator(int sortKey, int direction) {
		this.sortKey = sortKey;
		this.direction = direction;
	}

	@Override
	public int compare(MediaObject m1, MediaObject m2) {
		int result = 0;
		switch (sortKey) {
		case 0:
			result = m1.getTitle().compareToIgnoreCase(m2.getTitle());
			break;
		case 1:
			result = Long.valueOf(m1.getLength()).compareTo(Long.valueOf(m2.getLength()));
			break;
		}
		return result * direction;
	}
}
