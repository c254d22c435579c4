// Stand-in for android-maps-utils' ClusterManager: draws each item as its own marker (no clustering) on every camera change.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final List<T> items = new ArrayList<>();
    private final Map<Marker, T> drawn = new HashMap<>();
    /**
     * Unrelated to the drawn markers; in the library this collection holds the item markers, so
     * its info-window adapter serves them.
     */
    private final MarkerManager.Collection markerCollection = new MarkerManager().newCollection();
    private ClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void addItem(T item) {
        // Not drawn until the next onCameraChange; the library also redraws on cluster().
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markerCollection;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        for (Marker marker : drawn.keySet()) {
            marker.remove();
        }
        drawn.clear();
        for (T item : items) {
            drawn.put(renderer.renderItem(item), item);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = drawn.get(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }
}
