package com.fentedex.android.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("first-name")
    @Expose
    private String firstName;
    @SerializedName("last-name")
    @Expose
    private String lastName;
    @SerializedName("mobile-phone")
    @Expose
    private String mobilePhone;
    @SerializedName("birthdate")
    @Expose
    private String birthdate;
    /**
     * Boxed, so a missing picture stays null. Unboxing getPicture() into an int would then throw a
     * NullPointerException.
     */
    @SerializedName("picture")
    @Expose
    private Integer picture;
    /**
     * The rcv-* preferences are kept as raw strings, not booleans, so callers must compare text
     * values.
     */
    @SerializedName("rcv-alert-msg")
    @Expose
    private String rcvAlertMsg;
    @SerializedName("rcv-update-notif")
    @Expose
    private String rcvUpdateNotif;
    @SerializedName("rcv-commercial-offer")
    @Expose
    private String rcvCommercialOffer;
    @SerializedName("rcv-device-alert-mode")
    @Expose
    private String rcvDeviceAlertMode;
    @SerializedName("rcv-alert-zonearea")
    @Expose
    private String rcvAlertZonearea;
    /**
     * Timestamps are kept exactly as received, with no date parsing.
     */
    @SerializedName("created-at")
    @Expose
    private String createdAt;
    @SerializedName("updated-at")
    @Expose
    private String updatedAt;

    /**
     * @return The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email The email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return The firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName The first-name
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return The lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @param lastName The last-name
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @return The mobilePhone
     */
    public String getMobilePhone() {
        return mobilePhone;
    }

    /**
     * @param mobilePhone The mobile-phone
     */
    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * @return The birthdate
     */
    public String getBirthdate() {
        return birthdate;
    }

    /**
     * @param birthdate The birthdate
     */
    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    /**
     * @return The picture
     */
    public Integer getPicture() {
        return picture;
    }

    /**
     * @param picture The picture
     */
    public void setPicture(Integer picture) {
        this.picture = picture;
    }

    /**
     * @return The rcvAlertMsg
     */
    public String getRcvAlertMsg() {
        return rcvAlertMsg;
    }

    /**
     * @param rcvAlertMsg The rcv-alert-msg
     */
    public void setRcvAlertMsg(String rcvAlertMsg) {
        this.rcvAlertMsg = rcvAlertMsg;
    }

    /**
     * @return The rcvUpdateNotif
     */
    public String getRcvUpdateNotif() {
        return rcvUpdateNotif;
    }

    /**
     * @param rcvUpdateNotif The rcv-update-notif
     */
    public void setRcvUpdateNotif(String rcvUpdateNotif) {
        this.rcvUpdateNotif = rcvUpdateNotif;
    }

    /**
     * @return The rcvCommercialOffer
     */
    public String getRcvCommercialOffer() {
        return rcvCommercialOffer;
    }

    /**
     * @param rcvCommercialOffer The rcv-commercial-offer
     */
    public void setRcvCommercialOffer(String rcvCommercialOffer) {
        this.rcvCommercialOffer = rcvCommercialOffer;
    }

    /**
     * @return The rcvDeviceAlertMode
     */
    public String getRcvDeviceAlertMode() {
        return rcvDeviceAlertMode;
    }

    /**
     * @param rcvDeviceAlertMode The rcv-device-alert-mode
     */
    public void setRcvDeviceAlertMode(String rcvDeviceAlertMode) {
        this.rcvDeviceAlertMode = rcvDeviceAlertMode;
    }

    /**
     * @return The rcvAlertZonearea
     */
    public String getRcvAlertZonearea() {
        return rcvAlertZonearea;
    }

    /**
     * @param rcvAlertZonearea The rcv-alert-zonearea
     */
    public void setRcvAlertZonearea(String rcvAlertZonearea) {
        this.rcvAlertZonearea = rcvAlertZonearea;
    }

    /**
     * @return The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @param createdAt The created-at
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * @return The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @param updatedAt The updated-at
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

}
