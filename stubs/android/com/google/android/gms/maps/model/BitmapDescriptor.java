// Stand-in for the maps library's marker icon: the default marker in one hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    public final float tono;

    BitmapDescriptor(float tono) {
        this.tono = tono;
    }
}
