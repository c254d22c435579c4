/*
 * Pairs a numeric picture id with an image URI string; both are fixed at construction.
 */
package com.fentedex.android.model;

public class DeviceImage {
    private int pictureId;
    private String uri;

    public DeviceImage(int pictureId, String uri){
        this.pictureId = pictureId;
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public int getPictureId() {
        return pictureId;
    }
}
