/*
 * Decides which entries a folder listing shows: dot-names are rejected first, folders pass, and
 * other files pass only when their extension is in EXTENSIONS.
 */
package com.jaltero.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Lets through folders and the files the player can open (media and playlists), hiding dot-files.
 */
public class MediaFileFilter implements FileFilter {
	/**
	 * Entries are lower-case with no dot, since isPlayableFile lower-cases the extension before
	 * looking it up.
	 */
	static final Set<String> EXTENSIONS = new HashSet<String>(Arrays.asList(
			"3gp", "aac", "ac3", "aif", "aiff", "amr", "ape", "asf", "avi", "divx", "flac", "flv",
			"m2ts", "m4a", "m4v", "mka", "mkv", "mov", "mp2", "mp3", "mp4", "mpeg", "mpg", "mts",
			"oga", "ogg", "ogm", "ogv", "opus", "rm", "rmvb", "ts", "vob", "wav", "webm", "wma",
			"wmv", "m3u", "m3u8", "pls", "cue"));

	@Override
	public boolean accept(File file) {
		String name = file.getName();
		// This runs before the folder test, so hidden folders are dropped too.
		if (name.startsWith("."))
			return false;
		if (file.isDirectory())
			return true;
		return CommonUtils.isPlayableFile(name);
	}
}
