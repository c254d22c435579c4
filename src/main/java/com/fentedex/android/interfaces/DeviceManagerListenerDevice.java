/*
 * Listener that receives the current list of Device objects after it changes.
 */
package com.fentedex.android.interfaces;

import com.fentedex.android.model.Device;

import java.util.List;

public interface DeviceManagerListenerDevice {

    void deviceDidUpdate(List<Device> devices);
}
