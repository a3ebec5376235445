/*
 * Browses one ContentDirectory container of the device currently selected in MainActivity, with
 * one fragment instance per container level. The inherited SharedServerFileListFragment handles
 * listing, deletion and playlist naming through the overridden browseDirectory, destroyObject and
 * getPlaylistName. The first two find the ContentDirectory:1 service on the current device and run
 * a jupnp action through the activity's control point. Deletion results pass through the static
 * destroyResult, which DestroyObjectCallback writes and destroyObject reads after the call has
 * run.
 */
package com.jaltero.upnp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.jaltero.util.AppLog;
import com.jaltero.util.CommonUtils;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.MediaObject;
import com.jaltero.network.SharedServerFileListFragment;

import java.util.ArrayList;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;

public class UPnPFileListFragment extends SharedServerFileListFragment {
	/**
	 * Shared by every instance; it is written by DestroyObjectCallback and read by destroyObject.
	 */
	static int destroyResult = -1;
	/**
	 * The container id goes into the fragment arguments under containerIdKey, so it survives the
	 * fragment being recreated.
	 */
	public static UPnPFileListFragment newInstance(String containerId){
		UPnPFileListFragment fragment = new UPnPFileListFragment();
		Bundle args = new Bundle();
	    args.putString(containerIdKey, containerId);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("VLC/MainActivity/UPnPFileListFragment", "onCreate");
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		MediaObject mo = (MediaObject) (getListAdapter().getItem(position));
		// An entry whose id is "-1" does nothing when clicked.
		if (mo.getId().equals("-1")) {
			return;
		} else {
			// Items, and any click while an action mode is active, go to the inherited handling. A
			// container clicked outside action mode opens a new fragment for that container.
			if (!mo.isContainer() || actionMode != null) {
				super.onListItemClick(l, v, position, id);
			}
			else {
				UPnPFileListFragment newFragment = UPnPFileListFragment.newInstance(mo.getId());
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				// The container id doubles as the fragment tag, and the back-stack entry lets Back
				// return to the parent container.
				ft.replace(R.id.fragment_placeholder, newFragment, mo.getId());
				ft.addToBackStack(null);
				ft.commit();
			}
		}
	}
	
	@Override
	public final void browseDirectory(String containerId, ArrayList<MediaObject> folders, ArrayList<MediaObject> files) 
	{
		Service conDir = null;
		Action browse = null;
		ServiceType contentDirectory = new ServiceType("schemas-upnp-org", "ContentDirectory", 1);
		MainActivity.UPnPDeviceItem currentDeviceItem = ((MainActivity) getActivity()).getCurrentDevice();
		if (currentDeviceItem != null) {
			conDir = currentDeviceItem.getDevice().findService(contentDirectory);
		    if (conDir != null) {
		      browse = conDir.getAction("Browse");
		    }
		  
		    if (browse != null) {
				// Only direct children are requested, one level per fragment. The callback adds
				// containers to folders and items to files.
				final Browse callback = new BrowseCallback(this, conDir, containerId, BrowseFlag.DIRECT_CHILDREN  , folders, files);
				  	
				// Without the activity's UPnP service nothing is requested, and the lists stay as
				// they were passed in.
				if (((MainActivity) getActivity()).getUpnpService() != null) {
					callback.setControlPoint(((MainActivity) getActivity()).getUpnpService().getControlPoint());
					callback.run();
				}
			}
		    else {
		    	AppLog.debug("VLC/MainActivity/UPnPFileListFragment", "current device is not null, but service is not ok, maybe should post delay??");
		    }
		    
		} else {
			AppLog.debug("VLC/MainActivity/UPnPFileListFragment", "current device is null");
		}
	}
	
	@Override
	protected final int destroyObject(MediaObject mo)
	{
		Service conDir = null;
		Action destroyObject = null;
		ServiceType contentDirectory = new ServiceType("schemas-upnp-org", "ContentDirectory", 1);
		// -1 stands unless DestroyObject runs and succeeds, also when no device or action is found.
		destroyResult = -1;
		MainActivity.UPnPDeviceItem currentDeviceItem = ((MainActivity) getActivity()).getCurrentDevice();
		if (currentDeviceItem != null) {
			conDir = currentDeviceItem.getDevice().findService(contentDirectory);
		    if (conDir != null) {
		      destroyObject = conDir.getAction("DestroyObject");
		    }
		  
		    if (destroyObject != null) {
		    	ActionInvocation invocation = new ActionInvocation(destroyObject);
		    	invocation.setInput("ObjectID", mo.getId());
		    	ActionCallback actionCallback = new DestroyObjectCallback(this, invocation);
		    	if (((MainActivity) getActivity()).getUpnpService() != null) {
		    		actionCallback.setControlPoint(((MainActivity) getActivity()).getUpnpService().getControlPoint());
		    		// destroyObject reads destroyResult right after run() returns, so the value
		    		// returned is whatever the callback has set by then, or -1 if it has set
		    		// nothing.
		    		actionCallback.run();
		    	} else {
		    		return -1;
		    	}
			}
		}
		return destroyResult;
	}
	
	@Override
    public final String getPlaylistName(MediaObject mediaObject) {
		// Example: a title of "/" gives "UPnPPlaylist.m3u". Any other title gives "UPnP", then the
		// title passed through CommonUtils.toFileName, then "Playlist.m3u".
		if (mediaObject.getTitle().equals("/")) {
			return "UPnPPlaylist.m3u";
		} else {
			return "UPnP" + CommonUtils.toFileName(mediaObject.getTitle()) + "Playlist.m3u";
		}
	}
}
