// Stand-in for Firebase Realtime Database: a path whose value is read with GET <base>/<path>.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class DatabaseReference {

    /** The listeners that are attached, so that a removed one is told nothing more. */
    private static final Set<ValueEventListener> ATTACHED = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<ValueEventListener, Boolean>()));

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * A no-op; the library would keep this location cached and refreshed on the device.
     */
    public void keepSynced(boolean keepSynced) {
    }

    /** Reads the value once on a background thread and answers on the main thread. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ATTACHED.add(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DataSnapshot snapshot = new DataSnapshot(key(), read());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ATTACHED.contains(listener))
                                listener.onDataChange(snapshot);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, network ones included, calls onCancelled; the library calls it
                    // only when the server refuses the read.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ATTACHED.contains(listener))
                                listener.onCancelled(new DatabaseError(String.valueOf(e.getMessage())));
                        }
                    });
                }
            }
        }).start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        ATTACHED.remove(listener);
    }

    private String key() {
        // The root gives an empty key here; the library's root key is null.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private JsonElement read() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(FirebaseDatabase.BASE_URL + path + ".json").openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
            }
            try (Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                JsonElement element = new Gson().fromJson(reader, JsonElement.class);
                return element == null ? JsonNull.INSTANCE : element;
            }
        } finally {
            conn.disconnect();
        }
    }
}
