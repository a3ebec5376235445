/*
 * Sorts File objects for the folder list by path, ignoring case, or by size, using the
 * LocalFolderListFragment's current sortField and sortDirection.
 */
package com.jaltero.localfolder;

import java.io.File;
import java.util.Comparator;

final class LocalFolderComparator implements Comparator<Object> {

	final LocalFolderListFragment fragment;
	
	LocalFolderComparator(LocalFolderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		File x = (File) lhs;
		File y = (File) rhs;
		int retVal = 0;
		// Only 0 and 1 are handled; any other field yields 0, so no order is imposed.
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
		// The sign of sortDirection sets ascending or descending order.
		return retVal * fragment.sortDirection;
	}

}
