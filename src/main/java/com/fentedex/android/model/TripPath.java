package com.fentedex.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * One trip of a device, read from the database. Field names are the database's keys.
 */
public class TripPath implements Serializable, Comparable<TripPath> {
    private String start_at;
    private String end_at;
    private String end_address;
    private List<TripPosition> positions;

    public String getStart_at() {
        return start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public String getEnd_address() {
        return end_address;
    }

    public List<TripPosition> getPositions() {
        return positions;
    }

    /**
     * The newest trip first. The times share one fixed-width format, so text order is time order.
     */
    @Override
    public int compareTo(TripPath other) {
        return other.start_at.compareTo(start_at);
    }
}
