/*
 * Callback contract for download lifecycle events: start, abort, failure, finish and data changes
 * with error text.
 */
package com.jaltero.network.download;

public interface DownloadCallback {
    public abstract void onAborted();
    public abstract void onDataChanged(DownloadTask data, String error);
    public abstract void onFailed();
    public abstract void onFinished();
    public abstract void onStarted();
}
