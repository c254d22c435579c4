/*
 * Keeps one shared in-memory list of the signed-in user's devices, mirrored from the Firebase
 * Realtime Database node devices/<uid>, and tells registered listeners when it changes.
 * getInstance builds the single instance, whose constructor calls loadDevices to attach a value
 * listener. On each snapshot that listener clears the list and decodes every child on its own
 * background thread. Each decoded device is appended on the UI thread, and updateDevices decides
 * whether to notify listeners. currentSnapshot and count are shared by these callbacks.
 * removeDeviceManager detaches the database listener and clears the static instance, so the next
 * getInstance builds a new one.
 */
package com.fentedex.android.managers;

import android.app.Activity;

import com.fentedex.android.ParseApplication;
import com.fentedex.android.interfaces.DeviceManagerListenerDevice;
import com.fentedex.android.interfaces.DeviceManagerOnResult;
import com.fentedex.android.model.Device;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.PrefManager;

public class DevicesManager {
    private Activity activity;
    private Device device;
    /**
     * Only written through setLoaded and read through isLoaded; nothing in this class sets it by
     * itself.
     */
    private boolean isLoaded;
    private List<Device> devices = new ArrayList<>();
    /**
     * Single instance returned by getInstance; set back to null by removeDeviceManager.
     */
    private static DevicesManager manager = null;
    private DatabaseReference mDevicesReference;
    private ValueEventListener devicesListener;
    /**
     * Latest snapshot delivered by the database; UI-thread callbacks compare their own snapshot
     * against it by reference.
     */
    private DataSnapshot currentSnapshot;
    /**
     * Each single call on this list is synchronized on the list itself; index loops over it take
     * no lock for the whole loop.
     */
    private List<DeviceManagerListenerDevice> listenerDevices = Collections.synchronizedList(new ArrayList<DeviceManagerListenerDevice>());
    /**
     * Starts at 1 for each snapshot and goes up once per device added on the UI thread;
     * updateDevices also notifies when the list size reaches this value.
     */
    private int count = 1;

    /**
     * Private, so instances only come from getInstance; the activity given there becomes the one
     * used for UI-thread posting.
     */
    private DevicesManager(Activity activity) {
        this.loadDevices(activity);
    }


    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * A null context leaves everything unchanged. Otherwise the user id from PrefManager selects
     * which child of "devices" is watched.
     */
    public void loadDevices(final Activity context){
        if(null == context)
            return;

        activity = context;

        String userUid = PrefManager.getInstance(context).getUid();
        // The previous listener is detached from the previous reference before that reference is
        // replaced; otherwise both would keep writing into the same list.
        if (devicesListener != null)
            mDevicesReference.removeEventListener(devicesListener);
        mDevicesReference = ParseApplication.getFirebaseDatabaseInstance().getReference().child("devices").child(userUid);
        // Asks Firebase to keep this location's data synced locally even while nothing is
        // listening.
        mDevicesReference.keepSynced(true);

        // The listener fires once with the current data and again on every change. Each
        // loadDevices call replaces the listener of the one before.
        devicesListener = mDevicesReference.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                try {
                    // With count reset to 1, a snapshot with 0 children notifies right away: size
                    // 0 equals a children count of 0. With 3 children, size 0 matches neither 3
                    // nor 1, so nothing is sent yet.
                    devices.clear();
                    count = 1;
                    currentSnapshot = dataSnapshot;
                    updateDevices(dataSnapshot);

                    // Get devices in list
                    for (final DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        // Devices are appended in whatever order their UI runnables run, which
                        // need not follow the child order.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Device device;
                                try {
                                    device = postSnapshot.getValue(Device.class);
                                } catch (DatabaseException e) {
                                    e.printStackTrace();
                                    // A child that can't be mapped to Device is skipped and never
                                    // added, so the list can then stay shorter than the children
                                    // count.
                                    return;
                                }

                                // The list is filled and listeners are notified on the UI thread.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A device decoded from an older snapshot is dropped.
                                        if (dataSnapshot != currentSnapshot)
                                            return;
                                        // count rises together with the list, so at this point
                                        // size always equals count. With 3 children: adds see
                                        // (1,1), (2,2) and (3,3), so listeners are notified after
                                        // each add.
                                        devices.add(device);
                                        updateDevices(dataSnapshot);
                                        count ++;
                                    }
                                });
                            }
                        }).start();
                    }

                } catch (DatabaseException e){
                    // A mapping error at this level is logged and swallowed; the list keeps
                    // whatever was added before it.
                    e.printStackTrace();
                }
            }

            // Cancellation, for example a permission error, is ignored; the list keeps its last
            // contents.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Removes every device with this id from the local list only; the next snapshot rebuilds the
     * list from the database. i-- re-checks the slot that the following element shifts into, and
     * listeners are notified once per removal.
     */
    public void deleteDevice(int idDelete){
        for(int i = 0; i < devices.size(); i++){
            if(devices.get(i).getId() == idDelete){
                devices.remove(i--);

                for(int j = 0 ; j < listenerDevices.size(); j++) {
                    listenerDevices.get(j).deviceDidUpdate(devices);
                }
            }
        }
    }

    /**
     * Called once per snapshot and once per added device, always on the UI thread.
     */
    private void updateDevices(final DataSnapshot dataSnapshot){
        // More devices held than the snapshot contains: reload from the database
        if((devices.size() > dataSnapshot.getChildrenCount())){
            loadDevices(activity);
        }

        // Listeners receive the live list, not a copy.
        if((listenerDevices.size() > 0) && (devices.size() == dataSnapshot.getChildrenCount() || devices.size() == count)) {
            for (int i = 0; i < listenerDevices.size(); i++) {
                listenerDevices.get(i).deviceDidUpdate(devices);
            }
        }
    }



    public boolean isLoaded()
    {
        return this.isLoaded;
    }

    public void registerListener(DeviceManagerListenerDevice listener)
    {
        // indexOf uses the listener's equals, so a listener already present is not added twice.
        if(listenerDevices.indexOf(listener) == -1){
            listenerDevices.add(listener);
        }
    }

    public void removeDeviceManager()
    {
        // Drops the static reference and detaches the database listener.
        if (devicesListener != null)
            mDevicesReference.removeEventListener(devicesListener);
        manager = null;
    }

    public void removeListener(DeviceManagerListenerDevice listener)
    {
        listenerDevices.remove(listener);
    }



    /**
     * Calls the handler synchronously on the caller's thread, with the live list as it is now,
     * even if loading has not finished.
     */
    public void getDevices(DeviceManagerOnResult handler)
    {
        handler.onResult(this.devices);
    }

    // ----------------------------------------------------------------
    // FABRIQUE
    // ----------------------------------------------------------------

    public static DevicesManager getInstance(Activity activity)
    {
        // The activity argument only matters on the first call; later calls return the existing
        // instance unchanged.
        if (manager == null)
        {
            manager = new DevicesManager(activity);
        }
        return manager;
    }
}
