/*
 * Turns the reply to a UPnP ContentDirectory Browse call into MediaObjects and appends them to two
 * lists the caller passed in. Containers become folder entries, and items become file entries with
 * URL, size and album art when the server supplies them. Failures are logged and shown through the
 * owning fragment's showMessage. The lists are filled as the reply is received, so the caller sees
 * the results in the same list objects it handed over.
 */
package com.jaltero.upnp;

import android.net.Uri;

import com.jaltero.util.AppLog;
import com.jaltero.util.CommonUtils;
import com.jaltero.network.MediaObject;

import java.net.URI;
import java.util.ArrayList;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * Browse result handler that splits the reply into two caller-owned lists: containers go to
 * folders and items go to files.
 */
final class BrowseCallback extends Browse {
  /**
   * Failure text goes to this fragment's showMessage.
   */
  final UPnPFileListFragment fragment;
  private final ArrayList folders;
  private final ArrayList files;
  
  /**
   * The lists are kept as given and only appended to, never cleared, so any entries already in
   * them stay ahead of the new ones.
   */
  BrowseCallback(UPnPFileListFragment fragment,
                 Service service, String containerId, BrowseFlag flag,
                 ArrayList folders, ArrayList files) {
    super(service, containerId, flag);
    this.fragment = fragment;
    this.folders = folders;
    this.files = files;
  }

  /**
   * Logs the failure and reports it to the fragment.
   */
  @Override
  public void failure(
      ActionInvocation invocation,
      UpnpResponse operation,
      String defaultMsg) {
	  // The response details from the server's reply are preferred, and the library's default
	  // message is used only when operation is null.
	  if (operation != null) {
		  AppLog.debug("VLC/MainActivity/UPnPFileListFragment", "Browse.failure:" + operation.getResponseDetails());
		  fragment.showMessage(operation.getResponseDetails());
	  } else {
		  AppLog.debug("VLC/MainActivity/UPnPFileListFragment", "Browse.failure:" + defaultMsg);
		  fragment.showMessage(defaultMsg);
	  }
  }

  /**
   * Adds received containers and items to the result lists.
   */
  @Override
  public void received(final ActionInvocation actionInvocation,
                       final DIDLContent didl) {
    // add all to list
	  if (didl.getContainers() != null) {
		  // Containers are marked as folders by the third argument, true, and no URL, size or art
		  // is read for them.
		  for (Container container : didl.getContainers()) {
			  AppLog.debug("hello", "container" + container.getId() + container.getTitle());
			  MediaObject mediaObject = new MediaObject(container.getId(), container.getTitle(), true);
			  folders.add(mediaObject);
		  }
	  }

	  if (didl.getItems() != null) {
		  for (Item item : didl.getItems()) {
			  AppLog.debug("hello", "item:"+item.getId() + item.getTitle());
			  MediaObject mediaObject = new MediaObject(item.getId(), item.getTitle(), false);
			  // Only the first resource is used: its value becomes the playback URL, and its size
			  // becomes the length when the server gives one.
			  if (item.getFirstResource() != null) {
				  mediaObject.setUrl(item.getFirstResource().getValue());
				  if (item.getFirstResource().getSize() != null) {
					  mediaObject.setLength(item.getFirstResource().getSize());
				  }
			  }

			  // The album-art property is read twice, once for the null check and once for the
			  // value, which is then stored as a string.
			  if (item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
				  URI albumArtUri = item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
				  mediaObject.setThumbnailUrl(albumArtUri.toString());				  
			  }

			  // Example: a URL whose last path segment is song.mp3 gives lastIndexOf(".") = 4, so
			  // the suffix ".mp3" is appended to the title. A segment with no dot gives -1 and
			  // leaves the title unchanged.
			  if (!CommonUtils.isEmpty(mediaObject.getUrl()) && CommonUtils.isEmpty(mediaObject.getTitle())) {
				  // append the file extension of the URL's path to the title, when it has one
				  String fileName = Uri.parse(mediaObject.getUrl()).getLastPathSegment();
				  // getLastPathSegment can return null for a URL without a path; that case is
				  // mapped to -1 so no suffix is added.
				  int posSuffix = fileName == null ? -1 : fileName.lastIndexOf(".");
				  if (posSuffix >= 0) {
					  String suffix = fileName.substring(posSuffix);
					  mediaObject.setTitle(mediaObject.getTitle() + suffix);
				  }
			  }

			  files.add(mediaObject);
		  }
	  }
  }

  /**
   * Status changes are only logged and never reach the fragment.
   */
  @Override
  public void updateStatus(Status status) {
    AppLog.debug("VLC/MainActivity/UPnPFileListFragment", "Browse.updateStatus:" + status.getDefaultMessage());
  }
}
