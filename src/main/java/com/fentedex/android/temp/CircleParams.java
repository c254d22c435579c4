/*
 * Pairs an access token with a Circle held in a public field named last_zone_area_attributes.
 */
package com.fentedex.android.temp;

public class CircleParams {

    public String access_token;
    public Circle last_zone_area_attributes;

    public CircleParams(String access_token, Circle last_zone_area_attributes) {
        this.access_token = access_token;
        this.last_zone_area_attributes = last_zone_area_attributes;
    }
}
