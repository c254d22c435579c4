package com.fentedex.android.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One device on the map: its name, the address of its last trip's end, its id, its last position
 * and its picture (null when it has none).
 */
public class DevMarker implements ClusterItem {

    private final String name;
    private final String address;
    private final int id;
    private final LatLng position;
    private final Bitmap bmp;

    public DevMarker(String name, String address, int id, double lat, double lng, Bitmap bmp) {
        this.name = name;
        this.address = address;
        this.id = id;
        this.position = new LatLng(lat, lng);
        this.bmp = bmp;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public Bitmap getBmp() {
        return bmp;
    }
}
