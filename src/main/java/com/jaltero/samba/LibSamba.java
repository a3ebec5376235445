package com.jaltero.samba;

import com.jaltero.util.CommonUtils;
import com.jaltero.network.MediaObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Singleton that wraps the native Samba library.
 */
public class LibSamba {
	
	private static LibSamba instance = null;
	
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
	
	private native int nativeInit();
	
	public native int openDir(String path);
	
	public native int getContentList(String dirPath, ArrayList<MediaObject> els, ArrayList<MediaObject> fileList);
	
	public final int getPlayableContentList(String dirPath, ArrayList<MediaObject> els, ArrayList<MediaObject> fileList) {
		int ret = -1;
		
		// Null lists return -1 without calling native code.
		if(els == null || fileList == null)
			return ret;
		
		// ret reports the listing result. The filtering below never changes it.
		ret = getContentList(dirPath, els, fileList);
		
		/*
		 * Keep only the playable items in fileList.
		 */
		Iterator<MediaObject> itr = fileList.iterator();
		// Removal goes through the iterator so fileList can be filtered in place. els is returned
		// unfiltered.
		while (itr.hasNext()) {
			MediaObject el = itr.next();
			if (!CommonUtils.isPlayable(el.getUrl()))
				itr.remove();
		}
		
		return ret;
	}
	
	public native int openFile(String path);
	
	public native int read(int fd, byte[] data, int maxLen);
	
	public native long seek(int fd, long offset);
	
	
	public native int deleteFile(String path);
	
	public native int deleteDir(String path);
	
	public native long getFileSize(String path);
	
}
