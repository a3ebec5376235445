/*
 * Orders File objects by path, ignoring case, or by size, as the fragment's sortField selects,
 * with the fragment's sortDirection applied to the result.
 */
package com.jaltero.localfolder;

import java.io.File;
import java.util.Comparator;

final class LocalFileIgnoreCaseComparator implements Comparator<Object> {

	final LocalFileListFragment fragment;

	LocalFileIgnoreCaseComparator(LocalFileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		File x = (File) lhs;
		File y = (File) rhs;
		int retVal = 0;
		// A sortField other than 0 or 1 leaves retVal at 0, making every pair equal.
		switch (fragment.sortField) {
		// by path
		case 0:
			retVal = x.getPath().compareToIgnoreCase(y.getPath());
			break;
		// by size
		case 1:
			retVal = Long.valueOf(x.length()).compareTo(y.length());
			break;
		}
		// A sortDirection of -1 reverses the order; for example, "b" before "a" gives a positive
		// result.
		return retVal * fragment.sortDirection;
	}

}
