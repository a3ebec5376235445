package com.jaltero.network.download;

/**
 * Gets the worker after each published state change and once more after the run ends.
 */
public interface TaskListener {
    public void onTaskUpdated(DownloadWorker task);
}
