package com.fentedex.android.map;

import android.content.Context;

import com.fentedex.android.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws a device's marker with its name, its address and its picture, or the green pin when it
 * has none.
 */
public class CustomRenderer extends DefaultClusterRenderer<DevMarker> {

    public CustomRenderer(Context context, GoogleMap map, ClusterManager<DevMarker> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(DevMarker item, MarkerOptions markerOptions) {
        markerOptions.title(item.getName()).snippet(item.getAddress());
        if (item.getBmp() != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.getBmp()));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.picto_geo_beeping_petit_vert));
        }
    }
}
