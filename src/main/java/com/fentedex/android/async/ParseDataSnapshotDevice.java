/*
 * Converts a database snapshot into a list of devices on a background thread and hands the list to
 * a callback on the main thread. The list is held in a field between the two steps. If conversion
 * fails, it stays null and the callback receives null.
 */
package com.fentedex.android.async;

import android.os.AsyncTask;

import com.fentedex.android.interfaces.CompletionParseDevice;
import com.fentedex.android.model.Device;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.GenericTypeIndicator;

import java.util.List;

public class ParseDataSnapshotDevice extends AsyncTask<Void, Void, Void> {
    private DataSnapshot dataSnapshot;
    private List<Device> devices;
    private CompletionParseDevice completionParseDevice;

    public ParseDataSnapshotDevice(DataSnapshot dataSnapshot, CompletionParseDevice completionParseDevice) {
        this.dataSnapshot = dataSnapshot;
        this.completionParseDevice = completionParseDevice;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        completionParseDevice.onResult(devices);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The anonymous subclass keeps the List<Device> type, which the snapshot needs to convert
        // each child into a Device.
        GenericTypeIndicator<List<Device>> t = new GenericTypeIndicator<List<Device>>() {
        };

        try {
            devices = dataSnapshot.getValue(t);
        } catch (DatabaseException ex) {
        }
        return null;
    }
}
