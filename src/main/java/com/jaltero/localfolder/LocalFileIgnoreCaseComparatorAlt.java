package com.jaltero.localfolder;

import java.io.File;
import java.util.Comparator;

/**
 * Identical to LocalFileIgnoreCaseComparator: path ignoring case, or size, then signed by
 * sortDirection.
 */
final class LocalFileIgnoreCaseComparatorAlt implements Comparator<Object> {
	
	final LocalFileListFragment fragment;
	
	LocalFileIgnoreCaseComparatorAlt(LocalFileListFragment localfilelistfragment) {
		fragment = localfilelistfragment;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		File x = (File) lhs;
		File y = (File) rhs;
		int retVal = 0;
		switch (fragment.sortField) {
			// by path
			case 0:
				retVal = x.getPath().compareToIgnoreCase(y.getPath());
				break;
			// by size
			case 1:
				// Compares on Long, so sizes above the int range still order correctly.
				retVal = Long.valueOf(x.length()).compareTo(y.length());
				break;
		}
		return retVal * fragment.sortDirection;
	}

}
