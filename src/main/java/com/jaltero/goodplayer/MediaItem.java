package com.jaltero.goodplayer;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.util.HashSet;
import java.util.Set;

/**
 * One media of the library or of a play list, known by its location (an MRL such as file:///...).
 */
public class MediaItem {
	/** Folders (lower case) that hold system sounds, not media. */
	public static final Set<String> excludedDirectories = new HashSet<String>();

	static {
		String root = Environment.getExternalStorageDirectory().getPath();
		String[] folders = { "/alarms", "/notifications", "/ringtones", "/media/alarms",
				"/media/notifications", "/media/ringtones", "/media/audio/alarms",
				"/media/audio/notifications", "/media/audio/ringtones", "/Android/data" };
		for (String folder : folders)
			excludedDirectories.add((root + folder).toLowerCase());
	}

	private final String location;
	private String title;
	private String artist;
	private String album;
	private Bitmap picture;
	private long time = 0;
	private long length = 0;
	private long startTime = 0;
	private int audioTrack = -1;
	private int spuTrack = -2;

	/**
	 * @param location the MRL
	 * @param noParse the media is not read for its tags; the title then comes from the location
	 */
	public MediaItem(String location, boolean noParse) {
		this.location = location;
	}

	/** A media as the library stores it. */
	public MediaItem(String location, String title, long time, long length, int audioTrack, int spuTrack) {
		this.location = location;
		this.title = title;
		this.time = time;
		this.length = length;
		this.audioTrack = audioTrack;
		this.spuTrack = spuTrack;
	}

	public String getLocation() {
		return location;
	}

	/** The title, or else the last part of the location without its extension. */
	public String getTitle() {
		if (title != null && title.length() > 0)
			return title;
		if (location == null)
			return null;
		String name = Uri.decode(location);
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public Bitmap getPicture() {
		return picture;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getLength() {
		return length;
	}

	/** Start offset inside a shared file (cue sheet tracks), in ms. */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/** -1 when none was chosen. */
	public int getAudioTrack() {
		return audioTrack;
	}

	/** -2 when none was chosen; -1 means subtitles off. */
	public int getSpuTrack() {
		return spuTrack;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MediaItem))
			return false;
		String other = ((MediaItem) o).location;
		return location == null ? other == null : location.equals(other);
	}

	@Override
	public int hashCode() {
		return location == null ? 0 : location.hashCode();
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
