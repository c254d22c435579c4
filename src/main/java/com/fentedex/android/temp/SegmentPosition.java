/*
 * One segment from a start point to an end point, with an order index. Coordinates are kept as
 * strings and parsed to double by the getters, while id, zone_area_id and the timestamps are set
 * only through their public fields.
 */
package com.fentedex.android.temp;

import java.io.Serializable;

public class SegmentPosition implements Serializable {
	public int id;
	public String updated_at;
	public String created_at;
	public int zone_area_id;
	
	/**
	 * Leaves every coordinate null, so the double getters throw until the coordinates are set.
	 */
	public SegmentPosition() {
	}

	/**
	 * Builds a segment from string coordinates. The id and zone_area_id stay 0, and the timestamps
	 * stay null.
	 */
	public SegmentPosition(int order, String start_lat, String start_lng, String end_lat, String end_lng) {
		this.order = order;
		this.start_lat = start_lat;
		this.start_lng = start_lng;
		this.end_lat = end_lat;
		this.end_lng = end_lng;
	}

	public int order;
	
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Parses on every call, so "12.5" returns 12.5, and non-numeric text throws
	 * NumberFormatException.
	 */
	public double getStart_lat() {
		return Double.parseDouble(start_lat);
	}

	public void setStart_lat(String start_lat) {
		this.start_lat = start_lat;
	}

	public double getStart_lng() {
		return Double.parseDouble(start_lng);
	}

	public void setStart_lng(String start_lng) {
		this.start_lng = start_lng;
	}

	public double getEnd_lat() {
		return Double.parseDouble(end_lat);
	}

	public void setEnd_lat(String end_lat) {
		this.end_lat = end_lat;
	}

	public double getEnd_lng() {
		return Double.parseDouble(end_lng);
	}

	public void setEnd_lng(String end_lng) {
		this.end_lng = end_lng;
	}


	public String start_lat;
	public String start_lng;
	public String end_lat;
	public String end_lng;
}
