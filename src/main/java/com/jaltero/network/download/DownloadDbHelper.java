/*
 * Opens a named SQLite database at schema version 1 and gives subclasses and same-package code
 * thin insert, update, delete and query wrappers over it. Each wrapper fetches the writable
 * database on every call. onCreate builds the download table when the database file is first made,
 * and onUpgrade only records the old version number.
 */
package com.jaltero.network.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDbHelper extends SQLiteOpenHelper {
	private static DownloadDbHelper instance = null;
	/**
	 * Set by onUpgrade to the version found on disk; nothing here changes the schema for it.
	 */
	private int dbVersion = 1;

    protected DownloadDbHelper(Context context, String name){
    	super(context, name, null, 1);
    }
    
    protected final int insertRow(String table, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 on error, narrowed here to int.
        return (int) getWritableDatabase().insert(table, "Null", values);
    }
    
    protected final int updateRows(String table, ContentValues values,
            String whereClause, String[] whereArgs) {
    	// Returns the number of rows changed; a null whereClause updates every row.
    	return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }
    
    protected final int deleteRows(String table, String whereClause,
            String[] whereArgs) {
    	// Returns the number of rows deleted; a null whereClause deletes every row.
    	return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
    
    protected final synchronized Cursor queryRows(String table, String selection,
            String[] selectionArgs, String orderBy) {
    	// A null column list selects all columns; the caller owns the returned Cursor and must
    	// close it.
    	return getWritableDatabase().query(table, null, selection, selectionArgs, null, null,
                orderBy);
    }

    /**
     * 数据升级、创建等
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
     	// IF NOT EXISTS leaves an existing table untouched. status holds the task states 0-6 used
     	// by DownloadWorker.
     	database.execSQL("CREATE TABLE IF NOT EXISTS download ("
     			+ "id INTEGER PRIMARY KEY autoincrement, " // 下载任主键Id
     			+ "url TEXT, " // url
     			+ "filename TEXT, " // 下载文件名
     			+ "filefolderpath TEXT, " // 下载文件存放目录
     			+ "totalsize LONG, " // 下载文件总大小
     			+ "downloadsize LONG, " // 已下载大小
     			+ "status BYTE, " // 下载任务状态
     			+ "createdate INTEGER, " // 任务生成日期
     			+ "donedate INTEGER, " // 执行结束日期
     			+ " TEXT DEFAULT '', "
     			+ "flag INTEGER DEFAULT 0, "
     			+ " BYTE, "
     			+ "tasktype INTEGER" //任务类型
     			+");"
     			);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	     // No table is altered on upgrade, so the existing download table stays as it was.
	     dbVersion = oldVersion;
    }

}
