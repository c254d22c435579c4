// Stand-in for android-maps-utils' MarkerManager: only the collection's info-window adapter is kept.
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;

public class MarkerManager {

    public Collection newCollection() {
        return new Collection();
    }

    public class Collection {

        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }

        /** Read-out: the adapter set for this collection's markers. */
        public GoogleMap.InfoWindowAdapter getInfoWindowAdapter() {
            return infoWindowAdapter;
        }
    }
}
