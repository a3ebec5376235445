/*
 * Reports the outcome of a ContentDirectory DestroyObject call by writing UPnPFileListFragment's
 * static destroyResult: 0 on success and -1 on failure. UPnPFileListFragment.destroyObject reads
 * that field after running this callback, so the shared static is this callback's only output.
 */
package com.jaltero.upnp;

import com.jaltero.util.AppLog;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

final class DestroyObjectCallback extends ActionCallback {
  final UPnPFileListFragment fragment;
  
  DestroyObjectCallback(final UPnPFileListFragment fragment,
                        final ActionInvocation actionInvocation) {
    super(actionInvocation);
    this.fragment = fragment;
  }
  
  /**
   * Logs the failure and marks the deletion as failed.
   */
  @Override
  public void failure(
      ActionInvocation invocation,
      UpnpResponse operation,
      String defaultMsg) {
	  if (operation != null) {
		  AppLog.debug("VLC/MainActivity/UPnPFileListFragment", "DestroyObject.failure:" + operation.getResponseDetails());
	  } else {
		  AppLog.debug("VLC/MainActivity/UPnPFileListFragment", "DestroyObject.failure:" + defaultMsg);
	  }
	  // The failure details go only to the log, and the fragment learns of the failure through the
	  // -1.
	  UPnPFileListFragment.destroyResult = -1;
  }

  @Override
  public void success(ActionInvocation invocation) {
	  UPnPFileListFragment.destroyResult = 0;
  }
}
