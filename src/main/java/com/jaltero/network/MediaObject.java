package com.jaltero.network;

import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.goodplayerpro.R;

/**
 * Plain holder for a remote item's id, title, url, container flag, length and thumbnail.
 */
public class MediaObject {

	/**
	 * Resolved when the class loads, so app resources must be available before first use.
	 */
	public static final String DOWNLOADING = GoodPlayerApplication.getAppResources()
    								.getString(R.string.downloading);
    
    /**
     * Id value marking an object as not valid. It is not final, so it can be reassigned.
     */
    public static String INVALIDATE_ID = "-1";
	/**
	 * ID that distinctly identifies this object
	 */
	private String id = "0";
	/**
	 * Object's title
	 */
	private String title = "title";
	/**
	 * URL to retrieve object's content
	 */
	private String url = null;
	
	/**
	 * Is this object a container
	 */
	private boolean isContainer = false;
	/**
	 * length of this object's content
	 */
	private long length = 0;
	
    /**
     * Null means no thumbnail, as the setter states.
     */
    private String mThumbnailUrl = null;
	
	/**
	 * Create a default MediaObject with ID = 0
	 */
	public MediaObject() {}
	
	/**
	 * Create a MediaObject with specified ID, title and isContainer
	 * @param id ID that distinctly identifies this object
	 * @param title Object's title
	 * @param isContainer Is this object a container
	 */
	public MediaObject(String id, String title, boolean isContainer) {
		this.id = id;
		this.title = title;
		this.isContainer = isContainer;
	}
	
	/**
	 * Get ID that distinctly identifies this object
	 * @return ID that distinctly identifies this object
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get length of this object's content
	 * @return length of this object's content
	 */
	public long getLength() {
		return length;
	}
	
	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}
	
	/**
	 * Get Object's title
	 * @return Object's title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get URL to retrieve object's content
	 * @return URL to retrieve object's content
	 */
	public String getUrl() {
		return url;
	}

	
	public boolean isContainer() {
		return isContainer;
	}

	
	public void setContainer(boolean isContainer) {
		this.isContainer = isContainer;
	}

	/**
	 * Set ID, which distinguishes this object from others
	 * @param id ID, which distinguishes this object from others
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Set Length of this object's content
	 * @param length length of this object's content
	 */
	public void setLength(long length) {
		this.length = length;
	}
	
	/**
	 * Set thumbnail url for this object's content or null when no thumbnail present.
	 */
	public void setThumbnailUrl(String thumbnailUrl) {
		mThumbnailUrl = thumbnailUrl;
	}

	/**
	 * Set the content title of this object
	 * @param title Content title of this object
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Set the URL to retrieve this object's content
	 * @param url URL to retrieve this object's content
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	/** Title of this object is used for toString */
	@Override
	public String toString() {
		// Returns null if setTitle(null) was called. The default is "title".
		return this.title;
	}

}
