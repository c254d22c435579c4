/*
 * Public fields holding a token, device details and a nested Position.
 */
package com.fentedex.android.temp;

public class UpdateParams {
	
	public String access_token;
	public String bluetooth_uuid;
	public String name;
	public String alert_mode;
	public String lost_mode;
	
	public Position last_position_attributes;

}
