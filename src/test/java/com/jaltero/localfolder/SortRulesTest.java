/*
 * Checks that the four comparators behind the local file and folder lists order the same three
 * files alike for each sort field and direction. One file fragment and one folder fragment hold
 * the settings that every comparator reads. Each pass of the loop therefore sets both fragments
 * before it sorts a fresh copy and compares the joined names.
 */
package com.jaltero.localfolder;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The comparators the local lists sort with: path ignoring case (0) or size (1), signed by the
 * direction.
 */
@RunWith(RobolectricTestRunner.class)
public class SortRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fills the new file with size zero bytes, so its length on disk equals size.
	 */
	private File file(String name, int size) throws IOException {
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	/**
	 * Sorts a copy, so the input list keeps its order for the next comparator.
	 */
	private static String sorted(List<File> files, Comparator<Object> comparator) {
		List<File> copy = new ArrayList<File>(files);
		Collections.sort(copy, comparator);
		StringBuilder names = new StringBuilder();
		for (File f : copy)
			names.append(f.getName()).append(' ');
		return names.toString().trim();
	}

	@Test
	public void comparatorsOrderByPathIgnoringCaseOrBySizeInEitherDirection() throws IOException {
		List<File> files = Arrays.asList(file("b.mp3", 1), file("C.mp3", 30), file("a.mp3", 20));
		LocalFileListFragment fragment = new LocalFileListFragment();
		LocalFolderListFragment folders = new LocalFolderListFragment();
		List<Comparator<Object>> comparators = Arrays.<Comparator<Object>> asList(
				new LocalFileComparator(fragment), new LocalFileUpperCaseComparator(fragment),
				new LocalFileIgnoreCaseComparator(fragment),
				new LocalFolderComparator(folders));
		int[][] settings = { { 0, 1 }, { 0, -1 }, { 1, 1 }, { 1, -1 } };
		// Sizes are b 1, a 20 and C 30, so size ascending gives b a C. Ignoring case, the names
		// run a b C, where a case-sensitive compare would give C a b.
		String[] expected = { "a.mp3 b.mp3 C.mp3", "C.mp3 b.mp3 a.mp3", "b.mp3 a.mp3 C.mp3", "C.mp3 a.mp3 b.mp3" };
		for (int i = 0; i < settings.length; i++) {
			fragment.sortField = folders.sortField = settings[i][0];
			fragment.sortDirection = folders.sortDirection = settings[i][1];
			for (Comparator<Object> comparator : comparators)
				assertEquals(comparator.getClass().getSimpleName(), expected[i], sorted(files, comparator));
		}
	}
}
