/*
 * Orders DownloadTask objects by file name, ignoring case (key 0), or by total size (key 1), then
 * multiplies the result by the direction: 1 keeps ascending order and -1 reverses it.
 */
package com.jaltero.network.download;

import java.util.Comparator;

public final class DownloadComparator implements Comparator {

	private int sortKey;
	private int direction;
	
	public DownloadComparator() {
		sortKey = 0;
		direction  = 1;
	}
	
	public DownloadComparator(int sortKey, int direction) {
		this.sortKey = sortKey;
		this.direction = direction;
	}
	
	@Override
	public final int compare(Object object1, Object object2) {
		DownloadTask d1 = (DownloadTask)object1;
		DownloadTask d2 = (DownloadTask)object2;
		int result = 0;
		// Any other sort key leaves result at 0, so every pair compares equal and the order does
		// not change.
		switch (sortKey) {
		case 0:
			result = d1.getFileName().compareToIgnoreCase(d2.getFileName());
			break;
		case 1:
			result = (Long.valueOf(d1.getTotalSize())).compareTo(Long.valueOf(d2.getTotalSize()));
			break;
		}
		return result * direction;
	}
}
