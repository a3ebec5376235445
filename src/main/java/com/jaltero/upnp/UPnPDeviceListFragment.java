/*
 * Lists the UPnP servers found by the host activity and hands clicks back to it. It does not own
 * the device list: onActivityCreated installs the adapter held by MainActivity. onAttach requires
 * the host to implement DeviceSelectionListener, which then receives the position of each clicked
 * row. The host must therefore be a MainActivity that also implements DeviceSelectionListener, or
 * attaching or creating the fragment throws a ClassCastException.
 */
package com.jaltero.upnp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jaltero.util.AppLog;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.R;

public class UPnPDeviceListFragment extends SherlockListFragment {
	private static String TAG = "VLC/MainActivity/UPnPDeviceListFragment";
	
	public static UPnPDeviceListFragment newInstance(){
		return new UPnPDeviceListFragment();
	}
	
	/**
	 * Receives only the row index; the host decides what a click means.
	 */
	public interface DeviceSelectionListener {
		public void onDeviceListItemClicked(int position);
	}
	// Host activity notified of device clicks
    private DeviceSelectionListener listener = null;
	
	
	@Override
  	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    
	    AppLog.debug(TAG, "onActivityCreated");
    
    	// Populate list with the activity's device adapter.
    	setListAdapter(((MainActivity) getActivity()).getDeviceListAdapter());
 	}
	
	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
   
	  // This makes sure that the container activity has implemented
	  // the callback interface. If not, it throws an exception
	  try {
	     // The cast fails at attach time rather than at the first click, and the rethrown
	     // exception names the activity.
	     listener = (DeviceSelectionListener) activity;
	  } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnListItemSelectedListener");
	  }
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate");
    }
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// The action bar title is set each time the view is created, so coming back to this screen
		// restores it.
		getSherlockActivity().getSupportActionBar().setTitle(R.string.upnp_client);
		return inflater.inflate(R.layout.upnp_server_list, container, false);
	}

	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// listener is assigned in onAttach, which runs before the list can be shown or clicked.
		listener.onDeviceListItemClicked(position);
	}

}
