/*
 * Adds a newly found UPnP device to MainActivity's device list, but only when it offers a
 * ContentDirectory service, replacing an equal entry in place. If no device is selected and this
 * one matches the remembered selected id, it becomes the selection again and an open UPnP file
 * list is refreshed. Every registered device listener is then told that the list changed.
 */
package com.jaltero.goodplayerpro;

import android.support.v4.app.Fragment;

import com.jaltero.upnp.UPnPFileListFragment;

import java.util.Iterator;

import org.jupnp.model.meta.Device;
import org.jupnp.model.types.ServiceType;

final class DeviceAddedRunnable implements Runnable {
	final MainActivity.DeviceRegistryListener owner;
	private final Device device;

	 DeviceAddedRunnable(MainActivity.DeviceRegistryListener owner, Device device) {
	    this.owner = owner;
	    this.device = device;
	 }

	 @Override
	 public final void run() {
		 MainActivity.UPnPDeviceItem deviceItem = owner.activity.new UPnPDeviceItem(device);
		 if (deviceItem.device.findService(new ServiceType("schemas-upnp-org", "ContentDirectory", 1)) != null) {
			 // getPosition relies on UPnPDeviceItem equality. A match is removed and inserted
			 // again at the same index, so the list order stays put while the entry takes the new
			 // device object.
			 int index = owner.activity.deviceAdapter.getPosition(deviceItem);
			 if (index >= 0) {
				 owner.activity.deviceAdapter.remove(deviceItem);
				 owner.activity.deviceAdapter.insert(deviceItem, index);
			 } else
				 owner.activity.deviceAdapter.add(deviceItem);

			 // The saved id is compared with device.toString(). An existing selection is never
			 // replaced here.
			 if (owner.activity.selectedDevice == null && owner.activity.selectedDeviceId != null && device.toString().equals(owner.activity.selectedDeviceId)) { // Is a previous selected device
				 owner.activity.selectedDevice = deviceItem;
				 owner.activity.updateSelectedDevice();
				 Fragment fragment = owner.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
				 if (fragment != null && (fragment instanceof UPnPFileListFragment))
					 ((UPnPFileListFragment)fragment).refreshListView();
				}
			 for (Iterator iterator = owner.activity.deviceListeners.iterator(); iterator.hasNext();) {
				 MainActivity.UPnPDeviceListener listener = (MainActivity.UPnPDeviceListener)iterator.next();
				 listener.onDeviceListChanged();
			 }
		 }
	 }
}
