// Stand-in for Google Maps: a marker's picture, a bitmap or a drawable resource id.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Read-out: the bitmap, or null for a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Read-out: the drawable resource id, or 0 for a bitmap. */
    public int getResourceId() {
        return resourceId;
    }
}
