// Stand-in for android-maps-utils' ClusterRenderer: puts one item's marker on the map.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

public interface ClusterRenderer<T extends ClusterItem> {

    Marker renderItem(T item);
}
