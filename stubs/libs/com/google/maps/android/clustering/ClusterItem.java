// Stand-in for android-maps-utils' clustering: an item drawn as a marker.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();
}
