package com.fentedex.android.model;

import java.io.Serializable;

/**
 * One point of a trip, read from the database. Field names are the database's keys.
 */
public class TripPosition implements Serializable, Comparable<TripPosition> {
    private double latitude;
    private double longitude;
    private String created_at;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * The oldest point first, so the last point is the end of the trip.
     */
    @Override
    public int compareTo(TripPosition other) {
        return created_at.compareTo(other.created_at);
    }
}
