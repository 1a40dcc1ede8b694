// Stand-in for the maps library's camera change: a new position, a new zoom, or both.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng posicion;
    final Float zoom;

    CameraUpdate(LatLng posicion, Float zoom) {
        this.posicion = posicion;
        this.zoom = zoom;
    }
}
