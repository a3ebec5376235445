package com.jaltero.network.download;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.jaltero.util.AppLog;
import com.jaltero.util.CommonUtils;
import com.jaltero.util.NetworkUtils;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.goodplayerpro.R;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Singleton that keeps the in-memory pending and completed lists, mirrored from the downloads
 * provider, and runs at most 2 downloads at once. Tasks are started and toasts are shown from the
 * main-looper handler.
 */
public final class DownloadManager implements Handler.Callback, TaskListener {
	/** Singleton instance */
	private static DownloadManager instance;
	
	/** List of listeners related to tasks' state changes */
	protected List<DownloadCallback> stateListeners;
	
	/** List of tasks currently in progress (supports 2 tasks at the same time) */
	protected List<DownloadWorker> ongoingTasks;
	
	/** List of tasks that are not completed yet */
	protected List<DownloadTask> pendingTasks;
	
	/** List of tasks that have been completed */
	protected List<DownloadTask> completedTasks;
	
	/** Handler bound to the main looper */
	private Handler handler;
			
	private DownloadManager() {		
		this.stateListeners = new LinkedList<DownloadCallback>();
		this.ongoingTasks = new LinkedList<DownloadWorker>();
		// Because the handler is bound to the main looper, handleMessage always runs on the main
		// thread, whichever thread posts to it.
		this.handler = new Handler(Looper.getMainLooper(), this);
		
		// Pending means every row with tasktype 0 and status other than 3, oldest first. Completed
		// rows are status 3, newest done first, which matches completed tasks being added at index
		// 0 later on.
		this.pendingTasks = DownloadTaskDb.cursorToTasks(GoodPlayerApplication.getAppContext()
				.getContentResolver().query(DownloadContract.DownloadsTable.CONTENT_URI, null, 
				"status!=3 AND tasktype=0", null,
				"createdate ASC "));
		
		this.completedTasks = DownloadTaskDb.cursorToTasks(GoodPlayerApplication.getAppContext()
				.getContentResolver().query(DownloadContract.DownloadsTable.CONTENT_URI, null, 
				"status=3 AND tasktype=0", null,
				"donedate DESC "));

		// A task that was running when the process ended waits again, and the queue goes on.
		for(DownloadTask task : pendingTasks) {
			if(task.status == 1 || task.status == 2) {
				task.status = 0;
			}
		}
		scheduleNextTask();
	}
	
	/**
	 * Singleton getter
	 * @return singleton instance of DownloadManager
	 */
	public static DownloadManager getInstance() {
		// The first call builds the instance, and that runs both provider queries.
		if(instance == null) {
			instance = new DownloadManager();
		}
		
		return instance;
	}
	
	private static void clearTasks(List<DownloadTask> tasks, boolean deleteFiles) {
		DownloadTask task = null;
		synchronized(tasks) {
			// Removes from the end, so the remaining indexes stay valid. Files are deleted only
			// when deleteFiles is set.
			for(int i=tasks.size()-1; i>=0; i--) {
				task = tasks.remove(i);
				if(deleteFiles && task != null) {
					NetworkUtils.deleteFile(task.getDirectory(), 
							task.getFileName());
				}
			}
		}
	}
	
	/**
	 * Insert a new task to DB, unless a task with the same url already exists
	 * @param newTask
	 * @return the id of the newly inserted task, or -1 on failure
	 */
	private int addNewTask(DownloadTask newTask) {
		// Only tasks whose id is still -1 are inserted. An id already set means the task has a
		// row, so it is rejected.
		if(newTask == null || newTask.getTaskId() != -1) {
			AppLog.debug("GoodPlayerDownloadManager", "Add wrong task - " + newTask);
			return -1;
		} else if(DownloadTaskDb.findTaskByUrl(newTask.getSourceUrl()) != null) {
			AppLog.debug("GoodPlayerDownloadManager", "A task with same url and same fileName already existed, so " +
					"just skipped.");
			return -1;
		} else {
			int taskId = -1;
			
			if (newTask != null) {
				ContentValues cv = new ContentValues();
				cv.put("url", newTask.getSourceUrl());
				cv.put("filename", newTask.getFileName());
				cv.put("filefolderpath", newTask.getDirectory());
				cv.put("totalsize", newTask.getTotalSize());
				cv.put("downloadsize", newTask.getDownloadedSize());
				cv.put("status", newTask.status);
				// createdate and donedate are filled from these two fields, and cursorToTasks
				// reads them back into the same two fields.
				cv.put("createdate", newTask.getPreviousDownloaded());
				cv.put("donedate", newTask.getPreviousTime());
				cv.put("flag", newTask.getPriority());
				cv.put("tasktype", newTask.getPendingFlag());

				Uri uri = GoodPlayerApplication.getAppContext().getContentResolver()
						.insert(DownloadContract.DownloadsTable.CONTENT_URI, cv);
				// The second path segment of the returned URI is parsed as the id. A non-numeric
				// segment throws NumberFormatException.
				taskId = Integer.parseInt(uri.getPathSegments().get(1));
				AppLog.debug("GoodPlayerDownloadProviderManager", "New insert task id - " + taskId);
			}
			
			if(taskId != -1) {
				newTask.setTaskId(taskId);
				insertPendingTask(newTask);
				AppLog.debug("GoodPlayerDownloadManager", newTask.getSourceUrl() + 
						" added successfully.");
			} else {
				AppLog.warn("GoodPlayerDownloadManager", "db addNewTask fails");
			}
			return taskId;
		}
	}
	
	/**
	 * Return a task info by its taskId in the pendingTasks list
	 * @param taskId
	 * @return DownloadTask
	 */
	private DownloadTask getPendingTask(int taskId) {
		synchronized(pendingTasks) {
			for(DownloadTask dataInfo : pendingTasks) {
				if (dataInfo.getTaskId()== taskId) {
					return dataInfo;
				}
			}
			return null;
		}
	}
	
	/**
	 * Insert the new pending task to the correct position in pending 
	 * tasks list by their taskId
	 * @param pendingTask
	 */
	private void insertPendingTask(DownloadTask pendingTask) {
		// Keeps the list sorted by ascending taskId, and a task whose id is already present is not
		// added again. For example, ids [3, 7] plus 5 gives [3, 5, 7], and 9 is appended at the
		// end.
		if(pendingTask != null) {
			synchronized(pendingTasks) {
				boolean insert = true;
				int size = pendingTasks.size();
				int taskId = pendingTask.getTaskId();
				int index = 0;
				
				for(; index<size; index++) {
					DownloadTask task = pendingTasks.get(index);
					int id = task.getTaskId();
					if(id == taskId) {
						insert = false;
						break;
					} else if(id > taskId) {
						insert = true;
						break;
					}
				}
				
				if(insert) {
					pendingTasks.add(index, pendingTask);
				}
			}
		}
	}
	
	/**
	 * Return a completed task info by its taskId
	 * @param taskId
	 * @return DownloadTask
	 */
	private DownloadTask getCompletedTask(int taskId) {
		synchronized(completedTasks) {
			for(DownloadTask dataInfo : completedTasks) {
				if (dataInfo.getTaskId()== taskId) {
					return dataInfo;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Remove and return the pending task that contain this taskId, or return null if not found
	 * @param taskId
	 * @return DownloadTask, if it is found in the pending tasks, otherwise null
	 */
	private DownloadTask removePendingTask(int taskId) {
		synchronized (pendingTasks) {
			int size = pendingTasks.size();
			for(int i=0; i<size; i++) {
				DownloadTask pendingTask = pendingTasks.get(i);
				if(pendingTask.getTaskId() == taskId) {
					return pendingTasks.remove(i);
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Remove and return the completed task that contain this taskId, or return null if not found
	 * @param taskId
	 * @return DownloadTask, if it is found in completed tasks, otherwise null
	 */
	private DownloadTask removeCompletedTask(int taskId) {
		synchronized (completedTasks) {
			int size = completedTasks.size();
			for(int i=0; i<size; i++) {
				DownloadTask completedTask = completedTasks.get(i);
				if(completedTask.getTaskId() == taskId) {
					return completedTasks.remove(i);
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Check to see if there is at least 1 task that is running or waiting
	 * @return whether there is at least 1 task in running/waiting list
	 */
	private boolean hasOngoingTasks() {
		synchronized (ongoingTasks) {
			return ongoingTasks.size() > 0;
		}
	}
	
	/**
	 * Remove the first task with this id from ongoing tasks and cancel it
	 * @param taskId
	 */
	private void cancelOngoingTask(int taskId) {
		synchronized (ongoingTasks) {
			// The break after the removal is required. Continuing the for-each loop after removing
			// would throw ConcurrentModificationException.
			for(DownloadWorker ongoingTask : ongoingTasks) {
				DownloadTask task = ongoingTask.getTaskInfo();
				if(task.getTaskId() == taskId) {
					if(!ongoingTask.isCancelled()) {
						ongoingTask.cancelDownload();
					}
					// only in the case of cloud task, we need to cancel the task itself also
					if(task.getSourceUrl().startsWith("cloud")) {
						ongoingTask.cancel(true);
					}
					ongoingTasks.remove(ongoingTask);
					break;
				}
			}
		}
	}
	
	/**
	 * Remove and return the task contain the task info with this id from ongoing tasks
	 * @param taskId
	 * @return the removed task, or null if not found
	 */
	private DownloadWorker removeOngoingTask(int taskId) {
		synchronized (ongoingTasks) {
			DownloadWorker ongoingTask;
			for(int i=0; i<ongoingTasks.size();i++) {
				ongoingTask = ongoingTasks.get(i);
				if(ongoingTask.getTaskInfo().getTaskId() == taskId) {
					ongoingTasks.remove(ongoingTask);
					return ongoingTask;
				}
			}
			return null;
		}
	}

	/**
	 * Add a new task to the download queue
	 * @param newTask
	 * @return The id of the finished or about to be finished download task, or -1 if somehow
	 * adding task fails
	 */
	public final int addTask(DownloadTask newTask) {
		int taskId = -1;
		// If the task sent by the client does not have a filename extension,
		// we automatically assign a filename extension for it. The user just 
		// need to provide filename.
		if(CommonUtils.hasFileExtension(newTask.getSourceUrl()) && 
				!CommonUtils.hasFileExtension(newTask.getFileName())) {
			int extensionIndex = newTask.getSourceUrl().lastIndexOf(".");
			String fileExtension = newTask.getSourceUrl().substring(extensionIndex);
			newTask.setFileName(newTask.getFileName() + fileExtension);
		}
		if(newTask != null) {
			long totalBytes = newTask.getTotalSize();
			boolean validTask = true;
			// When the SD card is missing or lacks space, the error toast is posted through the
			// handler and -1 is returned. A negative total size skips the space check.
			if(!NetworkUtils.isSdCardAvailable()) {
				Message failureMsg = handler.obtainMessage(HANDLER_ERROR_MESSAGE);
				failureMsg.arg1 = R.string.sdcard_not_available;
				failureMsg.sendToTarget();
				validTask = false;
			} else if(totalBytes >=0 && NetworkUtils.getAvailableSpace() < totalBytes) {
				Message failureMsg = handler.obtainMessage(HANDLER_ERROR_MESSAGE);
				failureMsg.arg1 = R.string.no_space_on_sdcard;
				failureMsg.sendToTarget();
				validTask = false;
			}
			if(validTask) {
				// Find if the new task is already added to the download queue
				DownloadTask task = DownloadTaskDb.findTaskByUrl(newTask.getSourceUrl());
				// If this task already exists, report it, restart it or resume it
				// depending on its status
				if(task != null) {
					AppLog.verbose("GoodPlayerDownloadManager","processDownloadState");
		            if (task != null) {

		                int status = task.status;
		                int id = task.getTaskId();
		                AppLog.debug("GoodPlayerDownloadManager", "status:"+status+
		                		"id:" + id);
		                switch(status) {
		                case 0:
		                case 1:
		                case 2:
		                	Message failureMsg = handler.obtainMessage(HANDLER_ERROR_MESSAGE);
							failureMsg.arg1 = R.string.download_task_already_exist;
							failureMsg.sendToTarget();
		                    break;
		                    
		                case 3: // completed
		                	
		                    // If the file actually no longer exists.
		                    if(!NetworkUtils.fileExists(
		                            task.getDirectory(), task.getFileName())) {
		                        DownloadTask restartTaskData = getCompletedTask(id);
		                        if ((restartTaskData == null)) {
		                            AppLog.warn("GoodPlayerDownloadManager", "restartTask, but getCompletedTaskData is null");
		                        } else{
		                            if(restartTaskData != null && restartTaskData.status == 3)
		                            {
		                            	// The row is deleted first so that addNewTask's URL check
		                            	// does not skip the task. The id is reset to -1 because
		                            	// addNewTask rejects tasks that already have an id.
		                            	DownloadTaskDb.deleteTaskById(restartTaskData.getTaskId());
		                            	removePendingTask(restartTaskData.getTaskId());
		                            	removeCompletedTask(restartTaskData.getTaskId());
		                            	restartTaskData.setTaskId(-1);
		                            	restartTaskData.status = 0;
	        	                        restartTaskData.setDownloadedSize(0);
	        	                        File restartFile = new File(restartTaskData.getDirectory(), restartTaskData.getFileName());
	        	                        restartFile.delete();
	        	                        addNewTask(restartTaskData);
	        	                        // The caller gets the id of the new row.
	        	                        task = restartTaskData;
		                            }
		                            else
		                            {
		                                AppLog.warn("GoodPlayerDownloadManager", "addRestartTaskInfo - data status is not completed!!");
		                            }
		                            scheduleNextTask();
		                        }
		                    }
		                    break;
		                case 4:
		                case 5:
		                case 6:
		                	resumeTask(task.getTaskId());
		                	break;
		                }
		            }
		            taskId = task.getTaskId();
				} else {
					// A name unique in the directory is chosen and an empty file is created. If
					// creation fails, -1 is returned and no row is written.
					newTask.setFileName(NetworkUtils.getUniqueFileName(newTask.getDirectory(), newTask.getFileName()));
					File file = new File(newTask.getDirectory(), newTask.getFileName());
					try {
						file.createNewFile();
					} catch(IOException e) {
						e.printStackTrace();
						return taskId;
					}
					taskId = addNewTask(newTask);
					
					// Schedule the task to be executed if there's a free space
					scheduleNextTask();
				}
			}
		}
		return taskId;
	}	
	
	/**
	 * Pause a task: cancel it if it is running, then mark it as paused
	 * in the DB and schedule the next task.
	 * @param taskId
	 */
	public final DownloadTask pauseTask(int taskId) {			
		// cancel the running download
		cancelOngoingTask(taskId);
		
		DownloadTask task = getPendingTask(taskId);
		if(task != null) {
			task.status = 6;
			DownloadTaskDb.updateTask(task);
		}
		scheduleNextTask();
		return task;
	}
	
	@Override
	public final void onTaskUpdated(DownloadWorker updatedTask) {
		if(updatedTask == null) {
			AppLog.warn("GoodPlayerDownloadManager", "onTaskStateChanged downloadTask is null");
			return;
		}
		
		DownloadTask taskInfo = updatedTask.getTaskInfo();
		if(taskInfo == null) {
			return;
		}
		
		// The end of a task arrives twice (its last state change, then onPostExecute): only the
		// first, which still finds it among the ongoing tasks, is handled.
		if((updatedTask.state == 3 || updatedTask.state == 5)
				&& removeOngoingTask(taskInfo.getTaskId()) == null) {
			return;
		}
		// If the task is completed
		if(updatedTask.state == 3) {
			removePendingTask(taskInfo.getTaskId());
			synchronized (completedTasks) {
				if(!completedTasks.contains(taskInfo)) {
					completedTasks.add(0, taskInfo);
				}
			}
			this.scheduleNextTask();
			GoodPlayerHelper.getInstance().onDownloadCompleted(GoodPlayerApplication.getAppContext());
		}
		// A failed task frees its slot for the next waiting one
		else if(updatedTask.state == 5) {
			this.scheduleNextTask();
		}
		
		for(DownloadCallback listener : stateListeners) {
			if(updatedTask == null || listener == null) {
				continue;
			}
			
			taskInfo = updatedTask.getTaskInfo();
			if(taskInfo == null) {
				continue;
			}
			
			// Listeners are notified according to the task's stored status, not the DownloadWorker
			// state.
			switch(taskInfo.status) {
				case 0:
					listener.onFailed();
					break;
				case 1:
					listener.onStarted();
					break;
				case 3:
					listener.onFinished();
					break;
				case 5:
					int errorStatus = updatedTask.getDownloadStatus();
					String errorMsg = "unknow error";
					Context context = GoodPlayerApplication.getAppContext();
					// Download status codes 1 to 3 map to messages. Any other code keeps the
					// default text.
					switch(errorStatus) {
						case 1:
							errorMsg = context.getResources().getString(R.string.sdcard_not_available);
				    		break;
						case 2:
							errorMsg = context.getResources().getString(R.string.no_space_on_sdcard);
							break;
						case 3:
							errorMsg = context.getResources().getString(R.string.network_error);
							break;
						default:
							break;
					}
					listener.onDataChanged(taskInfo, errorMsg);
					break;
				default:
					break;
			}
		}
	}
	
	public final void addStateListener(DownloadCallback listener) {
		// The same listener is added only once.
		if(!stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}
	
	public final boolean deleteTask(int taskId, boolean deleteFile) {
		// Try to cancel task if task still running
		this.cancelOngoingTask(taskId);
		boolean deleteResult = false;
		DownloadTask task = removePendingTask(taskId);
		
		if(task == null) {
			task = removeCompletedTask(taskId);
		}
		
		if (DownloadTaskDb.deleteTaskById(taskId) > 0) {
			if(deleteFile) {
	            if(task != null) {
	                deleteResult = NetworkUtils.deleteFile(task.getDirectory(), task.getFileName());
	            } else {
	                AppLog.debug("GoodPlayerDownloadManager", "error get this downloadData is null:"
	                        + taskId);
	            }
	        }
		} else {
			 AppLog.debug("GoodPlayerDownloadManager", "error database should has this task:"
                     + taskId);
		}	
		
		// Listeners get onFinished even when nothing was deleted, so lists can refresh.
		for(DownloadCallback listener : stateListeners) {
			if(listener != null) {
				listener.onFinished();
			}
		}
		return deleteResult;
	}
	
	public final boolean deleteAllTasks(boolean deleteFiles) {
		synchronized (ongoingTasks) {
			for(DownloadWorker ongoingTask : ongoingTasks) {
				ongoingTask.cancelDownload();
			}
			ongoingTasks.clear();
		}
		clearTasks(pendingTasks, deleteFiles);
		clearTasks(completedTasks, deleteFiles);
		
		// A null selection removes every row, whatever its tasktype.
		GoodPlayerApplication.getAppContext().getContentResolver().delete(DownloadContract.DownloadsTable.CONTENT_URI, null, null);
		
		for(DownloadCallback listener : stateListeners) {
			if(listener != null) {
				listener.onFinished();
			}
		}
		
		return true;
	}

	public final void resumeTask(final int taskId) {
		DownloadTask task = getPendingTask(taskId);
		
		if ((task == null)) {
			AppLog.error("GoodPlayerDownloadManager", "resumeTask but get getNotCompletedTaskData is null");
		} else {
			int status = task.status;
			// Only statuses 4, 5 and 6 can be resumed. Any other status is ignored and nothing is
			// scheduled.
			if(status == 6 || status == 5
					|| status == 4) {
				File file = new File(task.getDirectory(), task.getFileName());
				// Progress restarts from 0 when the file is missing or shorter than the recorded
				// size, so that no bytes past the end of the file are assumed.
				if(!NetworkUtils.fileExists(
						task.getDirectory(), task.getFileName())) {
					task.setDownloadedSize(0);
				} else if(file.length() < task.getDownloadedSize()) {
					task.setDownloadedSize(0);
				}
				// If this is cloud task 
				if(task.getSourceUrl().startsWith("cloud")) {
					task.setDownloadedSize(0);
				}
				
				if (task == null || task.status == 2) {
					AppLog.warn("GoodPlayerDownloadManager", "addResumeTaskInfo - data status is progress or err");
				} else {
					// Status 0 marks the task as waiting, which is the only status the scheduler
					// picks.
					task.status = 0;
		            // Update database
		            DownloadTaskDb.updateTask(task);
		            insertPendingTask(task);
				}
								
				scheduleNextTask();
			}
		}
	}
	
	public final void removeStateListener(DownloadCallback listener) {
		stateListeners.remove(listener);
	}
	
	/**
	 * Only the first ongoing task is checked. When it is a Samba task, further smb tasks are held
	 * back.
	 */
	public final boolean isFirstTaskBlocking() {
		synchronized (ongoingTasks) {
			if(hasOngoingTasks()) {
				Iterator<DownloadWorker> iterator = ongoingTasks.iterator();
				if(iterator.hasNext()) {
					DownloadWorker firstTask = iterator.next();
					return firstTask.isSambaTask();
				}
			}
			return false;
		}
	}
	
	/**
	 * Message codes for handleMessage.
	 */
	private static final int HANDLER_SCHEDULE_NEXT_TASK = 1;
	private static final int HANDLER_NEXT_TASK_EXECUTION = 2;
	private static final int HANDLER_ERROR_MESSAGE = 3;
	
	/**
	 * Returns the live list, not a copy. The lock is released on return, so callers that iterate
	 * must hold it themselves.
	 */
	public final List<DownloadTask> getPendingTasks() {
			synchronized(pendingTasks) {
				return pendingTasks;
			}
	}
	
	public final List<DownloadTask> getCompletedTasks() {		
			synchronized(completedTasks) {
				return completedTasks;
			}
	}
	
	/**
	 * Posts a request only when a slot is free and tasks are pending. The actual choice is made on
	 * the main thread, and each message starts at most one task.
	 */
	protected final void scheduleNextTask() {
		// The pending lock is taken first, as handleMessage takes them.
		synchronized(pendingTasks) {
			if(pendingTasks.size() > 0) {
				synchronized(ongoingTasks) {
					if(ongoingTasks.size() < 2) {
						handler.sendEmptyMessage(HANDLER_SCHEDULE_NEXT_TASK);
					}
				}
			}
		}
	}
	
	@Override
	public final boolean handleMessage(Message message) {
		switch(message.what) {
		case HANDLER_SCHEDULE_NEXT_TASK:					
			// The size is checked again because several requests can be queued before any of them
			// starts a task.
			if(ongoingTasks.size() < 2) {
				// Loop through pending task list
				synchronized (pendingTasks) {
					for(DownloadTask nextTask : pendingTasks) {
						// If we find out a task that is in waiting state, we continue
						// to see if we can put it to ongoing task list
						if(nextTask.status == 0) {
							// An smb task is skipped while the first ongoing task is a Samba task.
							// The scan goes on to later waiting tasks.
							if(nextTask.getSourceUrl().startsWith("smb://") && isFirstTaskBlocking()) {
								continue;
							} 
							// Try to add this task into ongoing list and start its downloading
							DownloadWorker downloadTask = new DownloadWorker(nextTask);
							// The listener is registered before startDownload, so the first state
							// change is not missed.
							downloadTask.addListener(this);
							if(downloadTask.isSambaTask() && isFirstTaskBlocking()) {
								continue;
							}
							// Started from here on, so that a request queued meanwhile does not
							// start it a second time before its worker runs.
							nextTask.status = 1;
							downloadTask.startDownload();
							synchronized (ongoingTasks) {
								if(!ongoingTasks.contains(downloadTask)) {
									this.ongoingTasks.add(downloadTask);
								} else {
									AppLog.debug("GoodPlayerDownloadManager", "mOngoingTaskList is contains this task");
								}
							}
							// Returns after starting one task. Later requests fill the remaining
							// slot.
							return true;
						}
					}
				}				
			}
			break;
		case HANDLER_NEXT_TASK_EXECUTION:
			// message.obj must be a DownloadWorker.
			DownloadWorker downloadTask = (DownloadWorker)message.obj;
			downloadTask.startDownload();
			break;
		case HANDLER_ERROR_MESSAGE:
			// arg1 carries a string resource id.
			int errorResId = message.arg1;
			// show a toast message in this case
			Context context = GoodPlayerApplication.getAppContext();
			Toast.makeText(context, errorResId, Toast.LENGTH_SHORT).show();
			break;
		}
				
		return true;
	}
}
