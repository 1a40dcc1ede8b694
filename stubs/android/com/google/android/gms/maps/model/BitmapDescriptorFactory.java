// Stand-in for the maps library's marker icons.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_BLUE = 240f;

    public static BitmapDescriptor defaultMarker(float tono) {
        return new BitmapDescriptor(tono);
    }
}
