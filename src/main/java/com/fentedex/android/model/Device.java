/*
 * Holds the data for one tracked device. Instances are built by
 * DataSnapshot.getValue(Device.class), which needs the no-argument constructor, or by the two
 * convenience constructors. The field names follow the snake_case keys stored under each device. A
 * placeholder entry for adding a device is marked only by a reserved picture id. equals compares
 * ids, and list lookups such as indexOf and remove depend on it.
 */
package com.fentedex.android.model;

import com.fentedex.android.tables.LastZoneArea;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable {
    /**
     * Picture id reserved for the add-device placeholder; callers compare getPicture_id against it
     * to tell the placeholder from real devices.
     */
    public static int ID_PICTURE_ADD_DEVICE = -2;
    private int id;
    private String name;
    private String id_module;
    private DeviceType type;
    private String serial_number;
    private String activation_date;
    /**
     * Stays 0 when the stored data has no battery value.
     */
    private long battery_status = 0;
    private String bluetooth_uuid;
    private boolean is_connected;
    private boolean use_zone_area;
    private String create_at;
    /**
     * updated_at, lost_mode and own_device are public and read or written directly; they have no
     * accessors.
     */
    public String updated_at;
    private LastZoneArea last_zone_area;
    private boolean alert_mode;
    private List<TripPath> trips;
    public boolean lost_mode;
    public boolean own_device;
    private String shared_time;
    private ArrayList<String> shared_emails;


    /**
     * Picture id chosen locally; createAddDeviceSign sets it to the reserved value.
     */
    private int picture_id;

    /**
     * Needed by Firebase mapping, which instantiates the class before filling its fields.
     */
    public Device(){
    }

    /**
     * Builds an entry with only a name and picture; id stays 0.
     */
    public Device(String name, int picture_id) {
        this.name = name;
        this.picture_id = picture_id;
    }

    /**
     * Builds an entry that identifies a device by id and serial number only.
     */
    public Device(int id, String serial_number) {
        this.id = id;
        this.serial_number = serial_number;
    }

    /**
     * The placeholder keeps id 0 and a null name, so getName returns the fixed default label for
     * it.
     */
    public static Device createAddDeviceSign() {
        Device addSign = new Device();
        addSign.setPicture_id(ID_PICTURE_ADD_DEVICE);
        return addSign;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        // Only null triggers the default label; an empty name is returned as is.
        return name == null ? "Beepings" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBluetooth_uuid() {
        return bluetooth_uuid;
    }

    public void setBluetooth_uuid(String bluetooth_uuid) {
        this.bluetooth_uuid = bluetooth_uuid;
    }

    public int getPicture_id() {
        return picture_id;
    }

    /**
     * Returns the value it was given, so a call can assign and read the id in one expression.
     */
    public int setPicture_id(int picture_id) {
        this.picture_id = picture_id;
        return picture_id;
    }

    public String getActivation_date() {
        return activation_date;
    }

    public void setActivation_date(String activation_date) {
        this.activation_date = activation_date;
    }

    public long getBattery_status() {
        return battery_status;
    }

    public void setBattery_status(long battery_status) {
        this.battery_status = battery_status;
    }

    public LastZoneArea getLast_zone_area() {
        return last_zone_area;
    }

    public void setLast_zone_area(LastZoneArea last_zone_area) {
        this.last_zone_area = last_zone_area;
    }

    public List<TripPath> getTrips() {
        return trips;
    }

    public void setTrips(List<TripPath> trips) {
        this.trips = trips;
    }

    public boolean isUse_zone_area() {
        return use_zone_area;
    }

    public void setUse_zone_area(boolean use_zone_area) {
        this.use_zone_area = use_zone_area;
    }

    public boolean isAlert_mode() {
        return alert_mode;
    }

    public void setAlert_mode(boolean alert_mode) {
        this.alert_mode = alert_mode;
    }

    public boolean getIs_connected() {
        return is_connected;
    }

    public void setIsConnected(boolean is_connected) {
        this.is_connected = is_connected;
    }

    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Two devices count as equal whenever their ids match, whatever their other fields hold.
        return ((Device)o).getId() == this.getId();
    }

    /**
     * Returns the stored shared-email list itself, so changes to it change this device.
     */
    public ArrayList<String> getEmail() {
        return shared_emails;
    }

    public void setEmail(ArrayList<String> shared_emails) {
        this.shared_emails = shared_emails;
    }

    public String getShared_time() {
        return shared_time;
    }

    public void setShared_time(String shared_time) {
        this.shared_time = shared_time;
    }

}
