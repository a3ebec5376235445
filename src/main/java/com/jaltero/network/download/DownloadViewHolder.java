package com.jaltero.network.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltero.util.CommonUtils;
import com.jaltero.goodplayerpro.R;

public final class DownloadViewHolder {
	public ImageView statusIcon;
	public TextView fileNameText;
	public ProgressBar progressBar;
	public TextView sizeText;
	public TextView speedText;
	public TextView timeText;
	public TextView statusText;
	public TextView completedNameText;
	public TextView completedSizeText;
	public DownloadTask task;
	public String sourceUrl;
	/**
	 * Also decides whether the fragment's per-task refresh will redraw this row.
	 */
	public byte viewType;//1:下载中   3：下载完
	
	@Override
	public final String toString() {
		return task.getFileName();
	}
	
	public final void updateViews() {
		// Besides the null check, this method needs the in-progress widgets, which are only filled
		// for holders built from the in-progress layout.
		if (task == null) {
			return;
		}
		statusIcon.setImageResource(task.status==1 || task.status==2 ?
				R.drawable.browser_download_icon_ongoing : R.drawable.browser_download_icon_pause);
		// Status 3 or any unlisted code leaves the status text as it was, which may be from a task
		// this recycled row showed before.
		switch(task.status) {
		case 6:
			statusText.setText(R.string.paused);
			break;
		case 1:
		case 2:
			statusText.setText(R.string.downloading);
			break;
		case 0:
			statusText.setText(R.string.waiting);
			break;
		case 4:
		case 5:
			statusText.setText(R.string.error);
			break;
		default:
			break;
		}
		progressBar.setEnabled(false);
		fileNameText.setText(task.getFileName());
		long downloadSize = task.getDownloadedSize();
		long totalSize = task.getTotalSize();

		sizeText.setText(CommonUtils.formatFileSize(totalSize));
		speedText.setText(CommonUtils.formatSpeed(task.getSpeed()));
		timeText.setText(task.getTimeInfo());
		
		int progress = 0;
		if (totalSize > 0 && downloadSize > 0) {
			// Progress is in thousandths of the total; for example, 512 of 1024 bytes gives 512000
			// / 1024 = 500. A known total with nothing downloaded stays at 0.
			progress = (int)(downloadSize * 1000 / totalSize);
		} else if (totalSize <= 0){
			// 总大小不可知时用已下载数据衡量进度
			progress = (int)(downloadSize / 3072);
			// With an unknown total, each 3072 bytes count as one unit, capped at 95000; for
			// example, 3145728 bytes gives 1024.
			if (progress > 95000) {
				progress = 95000;
			}
		}
		progressBar.setProgress(progress);

		// Speed and time show only while downloading (status 1 or 2); both other branches hide
		// them.
		if (task.status == 1 || task.status == 2) {
			speedText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
		} else if(task.status == 0 || task.status == 6
				|| task.status == 5) {
			speedText.setVisibility(View.INVISIBLE);
			timeText.setVisibility(View.INVISIBLE);
		}
		else {
			speedText.setVisibility(View.INVISIBLE);
			timeText.setVisibility(View.INVISIBLE);
		}
	}
}
