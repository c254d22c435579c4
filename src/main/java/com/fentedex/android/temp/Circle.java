/*
 * Value object for a circle: center latitude and longitude as doubles plus a radius, set in the
 * constructor and left public.
 */
package com.fentedex.android.temp;

public class Circle {

    public double circle_center_lat;
    public double circle_center_lng;
    public double circle_radius;

    public Circle(double circle_center_lat, double circle_center_lng, double circle_radius) {
        this.circle_center_lat = circle_center_lat;
        this.circle_center_lng = circle_center_lng;
        this.circle_radius = circle_radius;
    }
}
