/*
 * Maps ftp4j transfer callbacks onto the DownloadWorker's state. started resets the speed clock
 * and sets state 1, and each chunk adds to downloadedBytes and publishes state 2 on every second
 * chunk. Reaching the known total, or completed, sets state 3, failed records code 3 (state 5),
 * and aborted sets state 6. A cancel seen during a chunk aborts the transfer instead of counting
 * the chunk.
 */
package com.jaltero.network.download;

import com.jaltero.util.AppLog;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.IOException;

final class FtpDownloadListener implements FTPDataTransferListener {
    final DownloadWorker task;
    private final FTPClient ftpClient;
	
    FtpDownloadListener(DownloadWorker task, FTPClient ftpClient) {
        this.task = task;
        this.ftpClient = ftpClient;
    }

    @Override
    public void aborted() {
        AppLog.debug("GoodPlayerDownloadTask", "ftp download aborted");
        task.updateState(6);
    }

    @Override
    public void completed() {
        AppLog.debug("GoodPlayerDownloadTask", "ftp download completed");
        task.updateState(3);
    }

    @Override
    public void failed() {
        AppLog.debug("GoodPlayerDownloadTask", "ftp download failed");
        task.setStatusCode(3);
    }

    @Override
    public void transferred(int bytesReceived) {
        // On cancel, ftpClient.abortCurrentDataTransfer() aborts the transfer, and its abort callback sets the state.
        if (task.cancelled) {
			try {
				ftpClient.abortCurrentDataTransfer();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			}
			return;
        }
        // downloadedBytes starts at the resume offset, so the sum is an absolute file position.
        task.downloadedBytes += bytesReceived;
        task.taskInfo.setDownloadedSize(task.downloadedBytes);
        task.progressTicks += 1;
        // Reaching the total already sets state 3 here, so completed() may set it again. With no
        // total known only completed() completes the task.
        if(task.downloadedBytes < task.taskInfo.getTotalSize() || task.taskInfo.getTotalSize() <= 0) {
			task.taskInfo.setSpeed(task.getSpeed());
			task.taskInfo.setTimeInfo(task.formatRemainingTime(task.taskInfo.getTotalSize(), task.taskInfo.getDownloadedSize()));
			// As in the HTTP loop, only every second chunk publishes state 2.
			if(task.progressTicks >= 2) {
				task.updateState(2);
				task.progressTicks = 0;
			}
		}else {
			AppLog.info("GoodPlayerDownloadTask", "TASK_STATUS_COMPLETED");
			task.updateState(3);
		}
    }

    @Override
    public void started() {
        AppLog.debug("GoodPlayerDownloadTask", "ftp download started");
        // Speed is measured from the transfer's start, not from connect and login.
        task.startTime = System.currentTimeMillis();
        task.updateState(1);
    }
}
