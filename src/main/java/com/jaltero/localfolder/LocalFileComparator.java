/*
 * Orders File objects for the local file list by the fragment's sortField and sortDirection, which
 * are read on every compare, so a change takes effect at the next sort.
 */
package com.jaltero.localfolder;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

final class LocalFileComparator implements Comparator<Object> {
	
	final LocalFileListFragment fragment;
	
	LocalFileComparator(LocalFileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		File x = (File) lhs;
		File y = (File) rhs;
		int retVal = 0;
		// Only 0 (path) and 1 (size) are handled; any other value leaves retVal at 0, so all files
		// compare equal.
		switch (fragment.sortField) {
			// by path
			case 0:
				// Both paths are upper-cased in the device locale, so "a.mp3" and "A.MP3" compare
				// equal.
				retVal = x.getPath().toUpperCase(Locale.getDefault())
				.compareTo(y.getPath().toUpperCase(Locale.getDefault()));
				break;
			// by size
			case 1:
				retVal = Long.valueOf(x.length()).compareTo(y.length());
				break;
		}
		// sortDirection scales the result: sizes 10 and 20 give -1, and with sortDirection -1 the
		// result becomes 1, so the larger file sorts first.
		return retVal * fragment.sortDirection;
	}

}
