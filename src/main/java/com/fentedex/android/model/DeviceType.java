/*
 * Maps device kinds to numeric codes; getType returns the matching constant, or ZEN for any
 * unknown code.
 */
package com.fentedex.android.model;

public enum DeviceType {
    ZEN(1),
    AIR(2);

    private int type;

    private DeviceType(int type) {
        this.type = type;
    }

    public static DeviceType getType(int type) {
        for (DeviceType dt : DeviceType.values()) {
            if (dt.type == type)
                return dt;
        }
        return ZEN;
    }
}
