package com.jaltero.samba;

import android.net.Uri;

import com.jaltero.util.AppLog;
import com.jaltero.util.CommonUtils;
import com.jaltero.network.MediaObject;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton Samba client over jcifs (SMB1). Paths are smb:// URLs, user and password in them
 * escaped or not, the path with its %XX escapes or plain (a space as %20 or as it is). Listed items
 * get their folder's URL with the escaped name added, and folders end with "/".
 */
public class LibSamba {
	
	private static LibSamba instance = null;
	
	/** Open files by handle (there is no close: they stay open). */
	private final Map<Integer, SmbRandomAccessFile> files = new ConcurrentHashMap<Integer, SmbRandomAccessFile>();
	private final AtomicInteger nextHandle = new AtomicInteger();
	
	/**
	 * Created lazily on first call. nativeInit runs only then, and its result is ignored.
	 */
	public static LibSamba getInstance(){
		if(instance == null){
			instance = new LibSamba();
			instance.nativeInit();
		}
		return instance;
	}
	
	private int nativeInit() {
		return 0;
	}
	
	/** 0 when path is a folder that can be read, else -1. */
	public int openDir(String path) {
		try {
			return smbFile(path).isDirectory() ? 0 : -1;
		} catch (IOException e) {
			AppLog.error("LibSamba", "openDir " + e);
			return -1;
		}
	}
	
	/**
	 * Lists the folder (or the shares of a server) into folderList (as containers) and fileList
	 * (files with their sizes); id and url are the item's smb:// URL. 0, or -1 when it can't be read.
	 */
	public int getContentList(String dirPath, ArrayList<MediaObject> folderList, ArrayList<MediaObject> fileList) {
		if(!dirPath.endsWith("/"))
			dirPath += "/";
		try {
			for(SmbFile child : smbFile(dirPath).listFiles()) {
				int type = child.getType();
				if(type == SmbFile.TYPE_NAMED_PIPE || type == SmbFile.TYPE_PRINTER)
					continue;
				boolean folder = child.isDirectory();
				String name = child.getName();
				if(folder)
					name = name.substring(0, name.length() - 1);
				String url = dirPath + Uri.encode(name) + (folder ? "/" : "");
				MediaObject item = new MediaObject(url, name, folder);
				item.setUrl(url);
				if(folder) {
					folderList.add(item);
				}
				else {
					item.setLength(child.length());
					fileList.add(item);
				}
			}
			return 0;
		} catch (IOException e) {
			AppLog.error("LibSamba", "getContentList " + e);
			return -1;
		}
	}
	
	public final int getPlayableContentList(String dirPath, ArrayList<MediaObject> folderList, ArrayList<MediaObject> fileList) {
		int ret = -1;
		
		// Null lists return -1 without a listing.
		if(folderList == null || fileList == null)
			return ret;
		
		// ret reports the listing result. The filtering below never changes it.
		ret = getContentList(dirPath, folderList, fileList);
		
		/*
		 * Keep only the playable items in fileList.
		 */
		Iterator<MediaObject> itr = fileList.iterator();
		// Removal goes through the iterator so fileList can be filtered in place.
		// folderList is returned unfiltered.
		while (itr.hasNext()) {
			MediaObject item = itr.next();
			if (!CommonUtils.isPlayableFile(item.getUrl()))
				itr.remove();
		}
		
		return ret;
	}
	
	/** Opens the file for reading: its handle, or -1. */
	public int openFile(String path) {
		try {
			// jcifs would make a missing file, even to read it.
			SmbFile smbFile = smbFile(path);
			if(!smbFile.isFile())
				return -1;
			SmbRandomAccessFile file = new SmbRandomAccessFile(smbFile, "r");
			int fd = nextHandle.getAndIncrement();
			files.put(fd, file);
			return fd;
		} catch (IOException e) {
			AppLog.error("LibSamba", "openFile " + e);
			return -1;
		}
	}
	
	/** Reads up to maxLen bytes into data: the count read, 0 at the end of the file, -1 on an error. */
	public int read(int fd, byte[] data, int maxLen) {
		SmbRandomAccessFile file = files.get(fd);
		if(file == null)
			return -1;
		try {
			return Math.max(file.read(data, 0, maxLen), 0);
		} catch (IOException e) {
			AppLog.error("LibSamba", "read " + e);
			return -1;
		}
	}
	
	/** Moves the file's read position: the new position, or -1. */
	public long seek(int fd, long offset) {
		SmbRandomAccessFile file = files.get(fd);
		if(file == null)
			return -1;
		try {
			file.seek(offset);
			return offset;
		} catch (IOException e) {
			AppLog.error("LibSamba", "seek " + e);
			return -1;
		}
	}
	
	/** 0 when the file is deleted, else -1. */
	public int deleteFile(String path) {
		try {
			smbFile(path).delete();
			return 0;
		} catch (IOException e) {
			AppLog.error("LibSamba", "deleteFile " + e);
			return -1;
		}
	}
	
	/** 0 when the folder is deleted with all it holds, else -1. */
	public int deleteDir(String path) {
		return deleteFile(path.endsWith("/") ? path : path + "/");
	}
	
	/** The file's size in bytes, or -1. */
	public long getFileSize(String path) {
		try {
			return smbFile(path).length();
		} catch (IOException e) {
			AppLog.error("LibSamba", "getFileSize " + e);
			return -1;
		}
	}
	
	/** jcifs reads the path as it stands, so its %XX escapes are decoded first. */
	private static SmbFile smbFile(String url) throws MalformedURLException {
		int path = url.indexOf('/', "smb://".length());
		if(path < 0)
			return new SmbFile(url);
		return new SmbFile(url.substring(0, path) + Uri.decode(url.substring(path)));
	}
}
