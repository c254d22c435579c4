/*
 * Zone area model tied to a device id and carrying an id, a type string, timestamps, a circle
 * (center coordinates and radius) and a list of segments. It is Serializable, so its
 * SegmentPosition items must be Serializable as well, and they are.
 */
package com.fentedex.android.tables;

import com.fentedex.android.temp.SegmentPosition;

import java.io.Serializable;
import java.util.List;

public class LastZoneArea implements Serializable {

    /**
     * Center coordinates are stored as strings and parsed to double only when read.
     */
    private String circle_center_lat;
    private String circle_center_lng;
    private double circle_radius;
    public String created_at;
    public String updated_at;

    private int id;

    private String type_of_zone;

    private int device_id;

    private List<SegmentPosition> segments;

    public String getType_of_zone() {
        return type_of_zone;
    }

    public void setType_of_zone(String type_of_zone) {
        this.type_of_zone = type_of_zone;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<SegmentPosition> getSegments() {
        return segments;
    }

    public void setSegments(List<SegmentPosition> segments) {
        this.segments = segments;
    }

    /**
     * Parses the string on every call, so "48.5" returns 48.5. A latitude that was never set
     * throws NullPointerException, and non-numeric text throws NumberFormatException.
     */
    public double getCircle_center_lat() {
        return Double.parseDouble(circle_center_lat);
    }

    public void setCircle_center_lat(String circle_center_lat) {
        this.circle_center_lat = circle_center_lat;
    }

    public double getCircle_center_lng() {
        return Double.parseDouble(circle_center_lng);
    }

    public void setCircle_center_lng(String circle_center_lng) {
        this.circle_center_lng = circle_center_lng;
    }

    public double getCircle_radius() {
        return circle_radius;
    }

    public void setCircle_radius(double circle_radius) {
        this.circle_radius = circle_radius;
    }

    @Override
    public String toString() {
        // Joins id and type with one space, so id 7 with type "x" gives "7 x", and an unset type
        // prints as null.
        return id + " " + type_of_zone;
    }
}
