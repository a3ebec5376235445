/*
 * Holds the mutable state of one download: id, source URL, target file name and directory, sizes,
 * status code, queue values, and the speed and time text shown in the list. status is a public
 * field that the adapter, view holder and fragment read directly; every other field goes through a
 * getter and setter. previousTime and previousDownloaded store an earlier time and byte count next
 * to the speed; this class does no arithmetic with them.
 */
package com.jaltero.network.download;

import com.jaltero.util.NetworkUtils;

public final class DownloadTask {
	/**
	 * Stays -1 until assigned. The fragment matches visible rows to tasks by this id.
	 */
	private int taskId = -1;
	private String sourceUrl = null;
	private String fileName = null;
	/**
	 * Evaluated for each new task, so a task gets the current download directory unless
	 * setDirectory replaces it.
	 */
	private String directory = NetworkUtils.getDownloadDirectory().getAbsolutePath();
	/**
	 * A value of 0 or less makes the view holder measure progress from downloaded bytes alone.
	 */
	private long totalSize = 0;

	private long downloadedSize = 0;
	/**
	 * As read by the views: 0 waiting, 1 and 2 downloading, 4 and 5 error, 6 paused.
	 */
	public int status = 0;
	private int pendingFlag = 0;
	private int priority = 0;
	private String timeInfo;
	private float speed;
	
	private long previousTime;
	private long previousDownloaded;
	
	
	public final float getSpeed() {
		return speed;
	}

	public final void setSpeed(float speed) {
		this.speed = speed;
	}

	public final void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	
	public final int getTaskId() {
		return taskId;
	}

	public final void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	
	public final String getSourceUrl() {
		return sourceUrl;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public final String getFileName() {
		return fileName;
	}

	public final void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public final String getDirectory() {
		return directory;
	}

	public final long getTotalSize() {
		return totalSize;
	}
	
	public final void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public final long getDownloadedSize() {
		return downloadedSize;
	}
	
	public final void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public final void setPendingFlag(int pendingFlag) {
		this.pendingFlag = pendingFlag;
	}
	
	public final int getPendingFlag() {
		return pendingFlag;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final int getPriority() {
		return priority;
	}

	public final long getPreviousDownloaded() {
		return previousDownloaded;
	}
	
	public final void setPreviousDownloaded(long previousDownloaded) {
		this.previousDownloaded = previousDownloaded;
	}
	
	public final long getPreviousTime() {
		return previousTime;
	}

	public final void setPreviousTime(long previousTime) {
		this.previousTime = previousTime;
	}

	public final void setTimeInfo(String timeInfo) {
		this.timeInfo = timeInfo;
	}

	public final String getTimeInfo() {
		return timeInfo;
	}
}
