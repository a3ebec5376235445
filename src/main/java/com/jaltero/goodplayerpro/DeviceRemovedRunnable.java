package com.jaltero.goodplayerpro;

import java.util.Iterator;

import org.jupnp.model.meta.Device;

final class DeviceRemovedRunnable implements Runnable {
	final MainActivity.DeviceRegistryListener owner;
	private final Device device;

	 DeviceRemovedRunnable(MainActivity.DeviceRegistryListener owner, Device device) {
	    this.owner = owner;
	    this.device = device;
	 }

	 @Override
	 public final void run() {
		 // Removes the matching list item. Listeners are notified even if the device was never
		 // listed.
		 MainActivity.UPnPDeviceItem item = owner.activity.new UPnPDeviceItem(device);
		 owner.activity.deviceAdapter.remove(item);
		 // The selection goes with its device; its id stays, so it is selected again when it comes back.
		 if (item.equals(owner.activity.selectedDevice))
			 owner.activity.selectedDevice = null;
		 for (Iterator iterator = owner.activity.deviceListeners.iterator(); iterator.hasNext();) {
			 MainActivity.UPnPDeviceListener listener = (MainActivity.UPnPDeviceListener)iterator.next();
			 listener.onDeviceListChanged();
		 }
	}
}
