package com.fentedex.android.temp;

/**
 * Placeholder for UpdateParams.last_position_attributes; nothing reads or sets a member.
 */
public class Position {
}
