/*
 * Serializable holder of an access token, a device id and a list of SegmentPosition items. The
 * fields are public, so the getters and setters are not the only way to reach them.
 */
package com.fentedex.android.temp;

import java.io.Serializable;
import java.util.List;

public class SegmentParams implements Serializable {

	public String access_token;

	public int device_id;

	public int getDevice_id() {
		return device_id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public List<SegmentPosition> getItinerary_segments_attributes() {
		return itinerary_segments_attributes;
	}

	public void setItinerary_segments_attributes(
			List<SegmentPosition> itinerary_segments_attributes) {
		this.itinerary_segments_attributes = itinerary_segments_attributes;
	}

	/**
	 * Declared after its accessors, which makes no difference to behaviour.
	 */
	public List<SegmentPosition> itinerary_segments_attributes;

}
