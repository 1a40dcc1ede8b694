// Stand-in for the maps library's camera changes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    /**
     * Needs no maps initialization here, unlike the library, which requires it first.
     */
    public static CameraUpdate newLatLng(LatLng posicion) {
        return new CameraUpdate(posicion, null);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
