/*
 * Applies one discovery result, posted by postServerUpdate, to the fragment's serverList on the UI
 * thread, then redraws the list. Only FTP_SERVER results change the list, while the rest only
 * cause a redraw.
 */
package com.jaltero.ftp;

import android.widget.BaseAdapter;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;

/**
 * 更新服务器端任务
 */
final class ServerUpdateTask implements Runnable {
	final FtpServerListFragment fragment;
	private final ServerInfo serverInfo;
	private final boolean add;
	private final boolean updateFields;

	ServerUpdateTask(FtpServerListFragment fragment,
			ServerInfo serverInfo, boolean add, boolean updateFields) {
		this.fragment = fragment;
		this.serverInfo = serverInfo;
		this.add = add;
		this.updateFields = updateFields;
	}

	@Override
	public final void run() {
		ServerType serverType = serverInfo.getType();
		switch (serverType) {
		case FTP_SERVER:
			if (add) {
				// 更新名称
				if (updateFields) {
					for (ServerInfo nowServerInfo : fragment.serverList) {
						if (nowServerInfo.getHost().equals(serverInfo.getHost())) {
							nowServerInfo.setName(serverInfo.getName());
							nowServerInfo.setPath(serverInfo.getPath());
						}
					}
				} else {
					for (ServerInfo nowServerInfo : fragment.serverList) {
						if (nowServerInfo.getHost().equals(serverInfo.getHost())) {
							serverInfo.setName(nowServerInfo.getName());
							serverInfo.setPath(nowServerInfo.getPath());
						}
					}
				}
				// Both the duplicate check and the removal go by ServerInfo.equals.
				if (!fragment.serverList.contains(serverInfo)) {
					fragment.serverList.add(serverInfo);
				}
			} else {
				fragment.serverList.remove(serverInfo);
			}
			break;
		default:
			break;
		}
		((BaseAdapter) fragment.getListAdapter())
				.notifyDataSetChanged();
	}
}
