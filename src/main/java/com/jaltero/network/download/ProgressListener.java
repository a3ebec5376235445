package com.jaltero.network.download;

/**
 * Feeds Dropbox download progress into the worker: saves bytes done and, until done, shows a fixed
 * 0.5 MB/s speed and a remaining-seconds text, publishing state 2 on every second callback.
 */
final class ProgressListener extends com.dropbox.client2.ProgressListener {
      final DownloadWorker task;

      ProgressListener(DownloadWorker task) {
          super();
          this.task = task;
      }

      @Override
      public void onProgress(long progress, long total) {
          task.taskInfo.setDownloadedSize(progress);
           if (progress < total) {
                task.taskInfo.setSpeed(500 * 1000);  // 0.5 M/s
                // 1,000,000 bytes left gives "2.0秒".
                task.taskInfo.setTimeInfo((total - progress) / (500 * 1000.0F) + "秒");
                task.progressTicks += 1;
                if (task.progressTicks >= 2) {
                    task.updateState(2);
                    task.progressTicks = 0;
                }
                }
      }
 }
