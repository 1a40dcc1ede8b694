// Stand-in for the maps library's marker: its position and icon.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    public LatLng posicion;
    public BitmapDescriptor icono;

    public MarkerOptions position(LatLng posicion) {
        this.posicion = posicion;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icono) {
        this.icono = icono;
        return this;
    }
}
