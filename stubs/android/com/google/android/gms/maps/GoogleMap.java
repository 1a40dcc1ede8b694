// Stand-in for the maps library's map: it keeps the markers and the camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public final List<MarkerOptions> marcadores = new ArrayList<>();
    public LatLng posicionCamara;
    public float zoomCamara;

    public void addMarker(MarkerOptions opciones) {
        marcadores.add(opciones);
    }

    public void moveCamera(CameraUpdate cambio) {
        aplicar(cambio);
    }

    /**
     * Applies the change at once, unlike the library, which animates the camera over time.
     */
    public void animateCamera(CameraUpdate cambio) {
        aplicar(cambio);
    }

    private void aplicar(CameraUpdate cambio) {
        if (cambio.posicion != null)
            posicionCamara = cambio.posicion;
        if (cambio.zoom != null)
            zoomCamara = cambio.zoom;
    }
}
