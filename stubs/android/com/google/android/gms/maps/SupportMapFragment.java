// Stand-in for the maps library's map fragment (no served version has getMap(), and a real map
// needs Google Play services): it holds one GoogleMap stand-in and shows a plain placeholder view.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mapa = new GoogleMap();

    public GoogleMap getMap() {
        return mapa;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView vista = new TextView(inflater.getContext());
        vista.setText("Mapa");
        vista.setGravity(Gravity.CENTER);
        vista.setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
        vista.setTextColor(Color.BLACK);
        return vista;
    }
}
