/*
 * Sorts File objects for the local file list by upper-cased path or by length, as chosen by the
 * fragment's sortField, and multiplies the result by its sortDirection.
 */
package com.jaltero.localfolder;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

final class LocalFileUpperCaseComparator implements Comparator<Object> {
	
	final LocalFileListFragment fragment;
	
	LocalFileUpperCaseComparator(LocalFileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		File x = (File) lhs;
		File y = (File) rhs;
		int retVal = 0;
		switch (fragment.sortField) {
			// by path
			case 0:
				// Upper-casing in the default locale makes the path compare ignore case in that
				// locale.
				retVal = x.getPath().toUpperCase(Locale.getDefault())
				.compareTo(y.getPath().toUpperCase(Locale.getDefault()));
				break;
			// by size
			case 1:
				retVal = Long.valueOf(x.length()).compareTo(y.length());
				break;
		}
		// With sortDirection 1 the natural order holds; with -1, a 10-byte file compared with a
		// 20-byte one gives 1 instead of -1.
		return retVal * fragment.sortDirection;
	}

}
