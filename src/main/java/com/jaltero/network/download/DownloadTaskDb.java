/*
 * Static helpers that map DownloadTask objects to rows of DownloadContract.DownloadsTable through
 * the application's ContentResolver. They delete a row by id, rewrite one row, look a row up by
 * url, and turn a query Cursor into tasks. cursorToTasks is the shared reader and closes each
 * cursor it is given, so no state is kept between calls.
 */
package com.jaltero.network.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.jaltero.util.AppLog;
import com.jaltero.goodplayerpro.GoodPlayerApplication;

import java.util.LinkedList;
import java.util.List;

public final class DownloadTaskDb {
	
	public static int deleteTaskById(int taskId)
	{
		// Returns how many rows the provider deleted; 0 means no row had this id.
		return GoodPlayerApplication.getAppContext().getContentResolver().
		delete(DownloadContract.DownloadsTable.CONTENT_URI,
				"id=?", new String[] {String.valueOf(taskId)});
	}
	
	/**
	 * Rewrites every column except createdate for the row with the task's id and returns the
	 * number of rows updated, or -1 for a null task.
	 */
	public static int updateTask(DownloadTask task) {
        if (task == null) {
            return -1;
        }

        String url = task.getSourceUrl();
        String fileName = task.getFileName();

        ContentValues cv = new ContentValues();
        cv.put("url", url);
        cv.put("filename", fileName);
        cv.put("filefolderpath", task.getDirectory());
        cv.put("totalsize", task.getTotalSize());
        cv.put("downloadsize", task.getDownloadedSize());
        cv.put("status", task.status);
        cv.put("flag", task.getPriority());
        cv.put("tasktype", task.getPendingFlag());
        // donedate is stamped on every update, not only on completion, so it holds the time of the
        // last write; the task gets the same value through setPreviousTime.
        long previousTime = System.currentTimeMillis();
        cv.put("donedate", previousTime);
        cv.put("tasktype", task.getPendingFlag());
        task.setPreviousTime(previousTime);
        
        Uri uri = ContentUris.withAppendedId(DownloadContract.DownloadsTable.CONTENT_URI, task.getTaskId());
        return GoodPlayerApplication.getAppContext().
        			getContentResolver().
        				update(uri, cv, 
        						"id=?", new String[]{String.valueOf(task.getTaskId())});
    }
	
	/**
	 * Returns only the first matching row. No sort order is given, so when several rows share a
	 * url, the provider decides which one comes first.
	 */
	public static DownloadTask findTaskByUrl(String url) {
		Uri uri = DownloadContract.DownloadsTable.CONTENT_URI;
		List<DownloadTask> tasks = cursorToTasks(GoodPlayerApplication.getAppContext().
				getContentResolver().query(uri, null, "url=?",
				new String[]{url}, null));
		
		if(tasks == null) {
			return null;
		} else if(tasks.size() > 0) {
			return tasks.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns a list that is never null: it is empty when the cursor is null or has no rows, and
	 * the cursor is closed before returning.
	 */
	public static List<DownloadTask> cursorToTasks(Cursor result) {
		List<DownloadTask> tasks = new LinkedList<DownloadTask>();
		
		if (result == null) {
			AppLog.debug("GoodPlayerDownloadProviderManager", "query() return cursor is null");
			return tasks;
		}

		// This call only tests for a first row; the loop below sets each position with
		// moveToPosition, so the advance skips nothing.
		if (!result.moveToNext()) {
		    result.close();
		    return tasks;
		}

		// If a column is missing, getColumnIndexOrThrow throws; the catch logs it, and the list
		// keeps the rows read before that point.
		try {
			for (int i = 0; i < result.getCount(); i++) {
				result.moveToPosition(i);

				int columnId = result
				        .getColumnIndexOrThrow("id");
				int columnDataStatus = result
				        .getColumnIndexOrThrow("status");
				int columnDataUrl = result
				        .getColumnIndexOrThrow("url");
				int columnFileName = result
				        .getColumnIndexOrThrow("filename");
				int columnFileFolderPath = result
				        .getColumnIndexOrThrow("filefolderpath");
				int columnDownloadSize = result
				        .getColumnIndexOrThrow("downloadsize");
				int columnTotalSize = result
				        .getColumnIndexOrThrow("totalsize");
				int columnDoneDate = result
				        .getColumnIndexOrThrow("donedate");
				int columnCreatedDate = result
				        .getColumnIndexOrThrow("createdate");
				int columnPriority = result
				        .getColumnIndexOrThrow("flag");
				int columnPendingFlag = result
				        .getColumnIndexOrThrow("tasktype");
				DownloadTask data = new DownloadTask();
				data.setTaskId(result.getInt(columnId));
				data.status = result.getInt(columnDataStatus);
				data.setSourceUrl(result.getString(columnDataUrl));
				data.setFileName(result.getString(columnFileName));
				data.setDirectory(result.getString(columnFileFolderPath));
				data.setDownloadedSize(result.getLong(columnDownloadSize));
				data.setTotalSize(result.getLong(columnTotalSize));
				// donedate is read into previousTime and createdate into previousDownloaded, the
				// same pairing addNewTask and updateTask use when writing.
				data.setPreviousTime(result.getLong(columnDoneDate));
				
				data.setPriority(result.getInt(columnPriority));
				data.setPreviousDownloaded(result.getLong(columnCreatedDate));// createdDate
				data.setPendingFlag(result.getInt(columnPendingFlag));

				tasks.add(data);
			}
		} catch (Exception e) {
				AppLog.error("GoodPlayerDownloadProviderManager", e.getMessage());
		} finally {
			if (result != null) {
				result.close();
			}
		}
		
		return tasks;
	}
}
