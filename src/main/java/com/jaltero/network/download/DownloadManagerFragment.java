/*
 * Shows download tasks in an expandable list and lets the user pause, resume, delete or play them
 * by tapping a row or from a context menu. onCreate takes the DownloadManager singleton and
 * onCreateView builds the adapter. onStart registers this fragment as the manager's listener and
 * reloads, and onStop unregisters it. onResume starts a Handler driven by SpeedUpdateHandler,
 * first firing after 1000 ms, and onPause clears its messages. Status codes 0 to 2 are treated as
 * active and 4 to 6 as resumable. Manager callbacks either reload the whole list or, in
 * onDataChanged, redraw only the visible row of the matching task.
 */
package com.jaltero.network.download;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.jaltero.util.AppLog;
import com.jaltero.util.NetworkUtils;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.interfaces.IRefreshListView;
import com.jaltero.goodplayer.interfaces.ISortable;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.videolan.libvlc.LibVLC;

/**
 * 下载管理Fragment
 *
 */
public class DownloadManagerFragment extends SherlockFragment implements ExpandableListView.OnChildClickListener, IRefreshListView, ISortable, DownloadCallback {
	static String TAG = "DownloadManagerFragment";

	ExpandableListView listView;
	DownloadManager taskManager;
	private DownloadListAdapter adapter;

	/**
	 * sortBy flips this between 1 and -1 when the same key is chosen twice in a row.
	 */
	private int sortDirection = 1;
	private int sortType = 0;
	
	/**
	 * Created in onResume; onPause uses it, so it relies on onResume having run first.
	 */
	Handler handler = null;
	
	/**
	 * Playback always builds a one-item list, so it starts at index 0.
	 */
	private final int startIndex = 0;
	public static Fragment newInstance() {
		return new DownloadManagerFragment();
	}

	/**
	 * Kept as a field so the chosen task still exists after onContextItemSelected returns, for
	 * example while a delete dialog is open.
	 */
	DownloadTask selectedTask = null;
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		boolean result = true;
		
		// Menus are only created for child rows (see onCreateContextMenu), so the packed position
		// here always has a valid child index.
		long packedPos = info.packedPosition;
		int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
		int childPos = ExpandableListView.getPackedPositionChild(packedPos);
		
		selectedTask = (DownloadTask) adapter.getChild(groupPos, childPos);
		
		if (info != null) {
			// checkbox用于删除文件时用户可选择是否同时删除文件
			CheckBox checkbox = new CheckBox(getActivity());
			if (selectedTask != null) {
				int status = selectedTask.status;
				switch (item.getItemId()) {
				case R.id.downloading_menu_start:
					taskManager.resumeTask(selectedTask.getTaskId());
					break;
				case R.id.downloading_menu_pause:
					// Pause is only sent while the task is waiting or downloading (status 0, 1 or
					// 2).
					if (status == 0 || status == 1 || status == 2) {
						taskManager.pauseTask(selectedTask.getTaskId());
					}
					break;
				case R.id.downloading_menu_delete: {
					checkbox.setText(R.string.delete_file);
					
					// Both delete dialogs confirm through DeleteTaskConfirmListener, which gets the
					// checkbox so it can read the user's choice when confirmed.
					new AlertDialog.Builder(
							getActivity())
							.setTitle(R.string.validation)
							.setMessage(
									getActivity()
											.getResources()
											.getString(
													R.string.confirm_delete,
													selectedTask
															.getFileName()))
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setView(checkbox)
							.setPositiveButton(
									android.R.string.yes,
									new DeleteTaskConfirmListener(
											DownloadManagerFragment.this,
											checkbox))
							.setNegativeButton(android.R.string.cancel, null)
							.show();
					break;
				}
				case R.id.downloaded_menu_playback: {
					// Builds the file path as directory plus "/" plus file name and converts it to
					// a URI for the player.
					String mrl = LibVLC.PathToURI(selectedTask.getDirectory() + "/" + selectedTask.getFileName());
					List<MediaItem> mediaItemList = new ArrayList<MediaItem>();
					MediaItem filePlayerItem = new MediaItem(mrl,false);
					filePlayerItem.setTitle(selectedTask.getFileName());
					mediaItemList.add(filePlayerItem);
					PlaybackManager.getInstance().playMediaList(mediaItemList, startIndex, true);
					break;
				}
				case R.id.downloaded_menu_delete: {
					checkbox.setText(R.string.delete_file);
					new AlertDialog.Builder(
							getActivity())
							.setTitle(R.string.validation)
							.setMessage(
									getActivity()
											.getResources()
											.getString(
													R.string.confirm_delete,
													selectedTask
															.getFileName()))
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setView(checkbox)
							.setPositiveButton(
									android.R.string.yes,
									new DeleteTaskConfirmListener(
											DownloadManagerFragment.this,
											checkbox))
							.setNegativeButton(android.R.string.cancel, null)
							.show();
					break;
				}
				default:
					break;
				}
			}

			// Runs after every handled item, including playback and delete, where the dialog has
			// only been shown and not yet confirmed.
			taskManager.scheduleNextTask();
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		taskManager = DownloadManager.getInstance();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast assumes the menu was registered on the expandable list, as onViewCreated does.
		long packedPos = ((ExpandableListView.ExpandableListContextMenuInfo)menuInfo).packedPosition;
		int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
		int childPos = ExpandableListView.getPackedPositionChild(packedPos);
		
		// Group headers give a child index of -1 and get no menu.
		if (childPos != -1) {
			try {
				DownloadTask task = (DownloadTask) adapter.getChild(groupPos, childPos);
				
				MenuInflater inflater = getActivity().getMenuInflater();
				if (groupPos == 0) {
					switch(task.status) {
					case 0:
					case 1:
					case 2://下载中
						// Tasks whose source URL starts with "cloud" get a delete menu instead of
						// pause, matching onChildClick, which never pauses them.
						if (!task.getSourceUrl().startsWith("cloud")) {
							inflater.inflate(R.menu.downloading_item_menu_pause, menu);
						} else {
							inflater.inflate(R.menu.downloading_item_menu_cloud_delete, menu);
						}
						break;
					case 4:
					case 5:
					case 6://已暂停
						// Any other status, such as 3, gets no menu items in the pending group.
						inflater.inflate(R.menu.downloading_item_menu_start, menu);
						break;
					default:
						break;
					}
				} else {
					inflater.inflate(R.menu.downloaded_item_menu, menu);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getSherlockActivity().getSupportActionBar().setTitle(R.string.download_manager);

		View view = inflater.inflate(R.layout.download_manager_layout, container, false);

		listView = (ExpandableListView)view.findViewById(R.id.download_listview);

		// The clear-all button's listener is handed this fragment.
		view.findViewById(R.id.clear_all).setOnClickListener(new ClearAllClickListener(this));
		
		// The adapter is created here so that it exists before onStart calls refreshListView,
		// since onCreateView runs before onStart.
		adapter = new DownloadListAdapter(getActivity());
		listView.setAdapter(adapter);
		
		listView.setOnChildClickListener(this);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Drops every queued message, so no speed updates run while the fragment is paused.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new Handler is built on each resume, and the first speed and time update comes one
		// second later.
		handler = new Handler(new SpeedUpdateHandler(this));
		handler.sendEmptyMessageDelayed(SpeedUpdateHandler.UPDATE_SPEED_AND_TIME, 1000);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AppLog.debug(TAG, "onStart");
		// Callbacks arrive only between onStart and onStop. The refresh here picks up changes made
		// while the fragment was stopped.
		taskManager.addStateListener(this);
		refreshListView();
	}

	@Override
	public void onStop() {
		super.onStop();
		taskManager.removeStateListener(this);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// listView is assigned in onCreateView, so registering here finds it set.
		registerForContextMenu(listView);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		if (groupPosition == 0) {

			// The default tag holds the DownloadViewHolder set by the adapter.
			DownloadViewHolder viewHolder = (DownloadViewHolder)(view.getTag());
			DownloadTask task = viewHolder.task;
			// 点击列表视图，可以暂停/继续下载任务
			switch (task.status) {
			case 4:
			case 5:
			case 6:
				// Without a network connection, tapping a paused or failed task does nothing.
				if (NetworkUtils.isNetworkAvailable()) {
					taskManager.resumeTask(viewHolder.task.getTaskId());
					// The row is redrawn at once from the task's current state rather than waiting
					// for a manager callback.
					viewHolder.updateViews();
				}
				break;
			case 0:
			case 1:
			case 2:
				if (!task.getSourceUrl().startsWith("cloud")) {
					taskManager.pauseTask(task.getTaskId());
					viewHolder.updateViews();
				}
				break;
			}
		} else {
			//播放下载完成的文件
			DownloadViewHolder viewHolder = (DownloadViewHolder)(view.getTag());
			DownloadTask task = viewHolder.task;
			
			String mrl =  LibVLC.PathToURI(task.getDirectory() + "/" + task.getFileName());
			List<MediaItem> mediaItemList = new ArrayList<MediaItem>();
			MediaItem filePlayerItem = new MediaItem(mrl,false);
			filePlayerItem.setTitle(task.getFileName());
			mediaItemList.add(filePlayerItem);
			PlaybackManager.getInstance().playMediaList(mediaItemList, startIndex, true);
		}

		// The click is always consumed, including statuses that match no case.
		return true;
	}

	@Override
	public void refreshListView() {
		adapter.loadTasks();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void sortBy(int sortType) {
		// Starting from name ascending (type 0, direction 1): sortBy(0) gives name descending
		// (-1); sortBy(1) then gives size ascending (1); sortBy(1) again gives size descending
		// (-1). Any other key resets to name ascending.
		switch (sortType) {
		case 0:
			if (this.sortType == 0) {
				sortDirection *= -1;
			} else {
				this.sortType = 0;
				sortDirection = 1;
			}
			break;
		case 1:
			if (this.sortType == 1) {
				sortDirection *= -1;
			} else {
				this.sortType = 1;
				sortDirection = 1;
			}
			break;
		default:
			this.sortType = 0;
			sortDirection = 1;
		}
		// Sorts the lists returned by the manager's getters in place; refreshListView then reloads
		// those lists into the adapter.
		Collections.sort(taskManager.getPendingTasks(), new DownloadComparator(this.sortType, sortDirection));
		Collections.sort(taskManager.getCompletedTasks(), new DownloadComparator(this.sortType, sortDirection));
		refreshListView();
	}

	@Override
	public void onDataChanged(DownloadTask task, String error) {
		// getChildCount counts only the laid-out rows, so a task scrolled off screen is not
		// touched here. It is drawn fresh by getChildView when it scrolls back.
		int childNum = listView.getChildCount();
		
		boolean found = false;
		for (int i = 0; !found && i < childNum; i++) {
			DownloadViewHolder viewHolder = (DownloadViewHolder)listView.getChildAt(i).getTag();
			// Header views have no holder (null) and completed rows have viewType 3, so only
			// in-progress rows can match the task id.
			if (viewHolder != null && (viewHolder.viewType == 1) && (viewHolder.task.getTaskId() == task.getTaskId())) {
				found = true;
				AppLog.debug(TAG, "Refresh fail task - " + task.status);
				viewHolder.updateViews();
				// A toast is shown only for a non-null, non-empty error message.
				if (error != null && !"".equals(error)) {
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onFinished() {
		// Finish, failure, start and abort events all reload both lists, since a task may have
		// moved between groups.
		refreshListView();
	}

	@Override
	public void onFailed() {
		refreshListView();
	}

	@Override
	public void onStarted() {
		refreshListView();
	}

	@Override
	public void onAborted() {
		refreshListView();
	}
}
