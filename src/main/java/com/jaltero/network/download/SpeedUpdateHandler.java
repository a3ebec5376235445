/*
 * Refreshes the fragment's visible list rows once a second. Each UPDATE_SPEED_AND_TIME message
 * updates holders whose viewType is 1, then posts itself again after 1000 ms, so one message keeps
 * the loop going.
 */
package com.jaltero.network.download;

import android.os.Handler;
import android.os.Message;

import com.jaltero.util.AppLog;

final class SpeedUpdateHandler implements Handler.Callback {
	final static int UPDATE_SPEED_AND_TIME = 0;
	final DownloadManagerFragment fragment;
	
	SpeedUpdateHandler(DownloadManagerFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final boolean handleMessage(Message msg) {
		switch(msg.what) {
		// In this case, we want to update download speed and time for every 1s
		case UPDATE_SPEED_AND_TIME:
			AppLog.debug(DownloadManagerFragment.TAG, "UPDATE_SPEED_AND_TIME");
			// Only the children currently laid out are visited, and a child without a tag is
			// skipped.
			int size = fragment.listView.getChildCount();
			for(int i=0; i<size; i++) {
				DownloadViewHolder holder = 
						(DownloadViewHolder)fragment.listView.getChildAt(i).getTag();
				if(holder != null) {
					if(holder.viewType == 1) {
						holder.updateViews();
					}
				}
			}
			fragment.handler.sendEmptyMessageDelayed(UPDATE_SPEED_AND_TIME, 1000);
			break;
		}
		return true;
	}

}
