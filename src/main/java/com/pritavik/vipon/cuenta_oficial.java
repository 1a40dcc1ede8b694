/*
 * Activity that shows one official account. onCreate posts the user id to
 * get_cuentas_oficiales.php, adding the account id when the launching intent carries a non-blank
 * one. The async task parses the reply as a JSON array and builds a clase_cuentas_oficiales from
 * its element at index 1. despuesEjecucion then fills the logo, name, link buttons, address, phone
 * and web rows and a map marker, hiding a row or button when its value is blank. The map is
 * fetched in onCreate and fetched again there if it was still null.
 */
package com.pritavik.vipon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cuenta_oficial  extends AppCompatActivity {

    private static final String TAG = "cuenta_oficial LOG";
    Context contexto;

    ImageView logoEmpresa, btFacebook, btInstagram, btGaleria;
    TextView lbNombreEmpresa, lbDireccion, lbTelefono, lbWeb;
    GoogleMap mapaEmpresa;
    private final String ruta = datos.ruta_webservice + "get_cuentas_oficiales.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuenta_oficial);
        funciones.definirToolbar(this, "Cuentas oficiales");
        contexto = this;

        logoEmpresa = findViewById(R.id.imgLogoEmpresa_CuentaOficial);
        lbNombreEmpresa = findViewById(R.id.lbNombreEmpresa_CuentaOficial);
        lbDireccion = findViewById(R.id.lbDireccionEmpresa_CuentaOficial);
        lbTelefono = findViewById(R.id.lbTelefonoEmpresa_CuentaOficial);
        lbWeb = findViewById(R.id.lbWebEmpresa_CuentaOficial);
        btFacebook = findViewById(R.id.btFacebook_CuentaOficial);
        btInstagram = findViewById(R.id.btInstagram_CuentaOficial);
        btGaleria = findViewById(R.id.btGaleria_CuentaOficial);

        ContentValues parametros = new ContentValues();
        parametros.put("id_usuario_", datos.id_usuario);
        // getString with a default of "" makes a missing extra and an empty one behave alike: in
        // both cases no account id is posted. The same ID_CUENTA key names both the intent extra
        // and the post parameter.
        if (!getIntent().getExtras().getString(clase_cuentas_oficiales.ID_CUENTA, "").equals(""))
            parametros.put(clase_cuentas_oficiales.ID_CUENTA, getIntent().getStringExtra(clase_cuentas_oficiales.ID_CUENTA));

        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapaEmpresa_CuentaOficial);
        // getMap can return null when the map is not ready, and despuesEjecucion retries it before
        // placing the marker.
        mapaEmpresa = fm.getMap();
        if (mapaEmpresa != null) {}

        new asyncTask(cuenta_oficial.this).setMensajeDialog("Cargando información...")
                .setParametrosPost(parametros).execute(this.ruta);
    }

    /**
     * Holds one account as strings. The constants are the JSON keys read by objeto_clase, except
     * for the id, which is read from "id_empresa" while ID_CUENTA serves only as the intent and
     * post key.
     */
    private static class clase_cuentas_oficiales implements Serializable {

        public static final String ID_CUENTA = "id_cuenta";
        public static final String URL_LOGO = "url_logo_empresa";
        public static final String NOMBRE_EMPRESA = "nombre_empresa";
        public static final String DIRECCION_EMPRESA = "direccion_ue";
        public static final String TELEFONO_EMPRESA = "telefono_ue";
        public static final String WEB_EMPRESA = "sitio_web_empresa";
        public static final String LAT_EMPRESA = "latitud_ue";
        public static final String LON_EMPRESA = "longitud_ue";
        public static final String FB_EMPRESA = "url_facebook_ue";
        public static final String INSTA_EMPRESA = "url_instagram_ue";
        public static final String GALERIA_EMPRESA = "url_galeria_ue";

        public String id_cuenta;
        public String url_logo;
        public String nombre_empresa;
        public String direccion_empresa;
        public String telefono_empresa;
        public String web_empresa;
        public String latitud_empresa;
        public String longitud_empresa;
        public String url_facebook;
        public String url_instagram;
        public String url_galeria;

        /**
         * Arguments are positional and need at least 11 values, and fewer throw
         * ArrayIndexOutOfBoundsException. The name comes before the logo URL, unlike the field
         * order, so callers must follow this index order.
         */
        public clase_cuentas_oficiales(String ... parametros){
            id_cuenta=parametros[0];
            nombre_empresa = parametros[1];
            url_logo = parametros[2];
            direccion_empresa = parametros[3];
            telefono_empresa = parametros[4];
            web_empresa = parametros[5];
            latitud_empresa = parametros[6];
            longitud_empresa = parametros[7];
            url_facebook = parametros[8];
            url_instagram = parametros[9];
            url_galeria = parametros[10];
        }

        /**
         * Passes the values in the constructor's index order. getString throws JSONException if
         * any of the eleven keys is absent.
         */
        public static clase_cuentas_oficiales objeto_clase(JSONObject obj) throws JSONException {
            return new clase_cuentas_oficiales(obj.getString("id_empresa"),
                    obj.getString(NOMBRE_EMPRESA),
                    obj.getString(URL_LOGO), obj.getString(DIRECCION_EMPRESA),
                    obj.getString(TELEFONO_EMPRESA), obj.getString(WEB_EMPRESA),
                    obj.getString(LAT_EMPRESA), obj.getString(LON_EMPRESA),
                    obj.getString(FB_EMPRESA), obj.getString(INSTA_EMPRESA),
                    obj.getString(GALERIA_EMPRESA));
        }

    }

    private class asyncTask extends descarga_json<clase_cuentas_oficiales> {

        public asyncTask(Context contexto) {
            super(contexto);
        }

        @Override
        public clase_cuentas_oficiales obtenerArray(String resultadoStr) throws JSONException {
            JSONArray arrayJSON = new JSONArray(resultadoStr);
            // Only the object at index 1 is read: element 0 is skipped, later ones are ignored,
            // and an array shorter than two elements throws JSONException.
            return clase_cuentas_oficiales.objeto_clase(arrayJSON.getJSONObject(1));
        }

        @Override
        public void sinConexionInternet() {
        }

        @Override
        public void despuesEjecucionConError(String numero_error, String mensaje_error) {
        }

        @Override
        public void despuesEjecucion(final clase_cuentas_oficiales resultado) {
            // descarga_json passes null when the parsed list is empty, in which case nothing on
            // screen changes.
            if(resultado!=null){
                funciones.cargarImagen(datos.ruta_imagenes_logos + resultado.url_logo, logoEmpresa,
                        findViewById(R.id.panelCargando), cuenta_oficial.this);
                lbNombreEmpresa.setText(resultado.nombre_empresa);
                // The Facebook button stays visible and shows a Toast when its URL is blank,
                // whereas the Instagram and gallery buttons are hidden instead.
                btFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!resultado.url_facebook.trim().equals("")) {
                            Uri uri = Uri.parse(resultado.url_facebook);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else
                            Toast.makeText(cuenta_oficial.this,
                                    "No se ha registrado una cuenta de Facebook",
                                    Toast.LENGTH_SHORT).show();

                    }
                });
                if (!resultado.url_instagram.trim().equals(""))
                    btInstagram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(resultado.url_instagram);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                else
                    btInstagram.setVisibility(View.GONE);
                if (!resultado.url_galeria.trim().equals(""))
                    btGaleria.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(resultado.url_galeria);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                else
                    btGaleria.setVisibility(View.GONE);
                // A blank address, phone or web value hides its whole row layout, not just the
                // label.
                if(!resultado.direccion_empresa.trim().equals(""))
                    lbDireccion.setText(resultado.direccion_empresa);
                else
                    findViewById(R.id.layout_EmpresaDireccion_CuentaOficial).setVisibility(View.GONE);
                if(!resultado.telefono_empresa.trim().equals(""))
                    lbTelefono.setText(resultado.telefono_empresa);
                else
                    findViewById(R.id.layout_EmpresaTelefono_CuentaOficial).setVisibility(View.GONE);
                if(!resultado.web_empresa.trim().equals(""))
                    lbWeb.setText(resultado.web_empresa);
                else
                    findViewById(R.id.layout_EmpresaWeb_CuentaOficial).setVisibility(View.GONE);
                // Second attempt to get the map, for when it was not ready during onCreate.
                if (mapaEmpresa == null)
                    mapaEmpresa = ((SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.mapaEmpresa_CuentaOficial)).getMap();
                // Coordinates are parsed with Double.parseDouble, so a non-blank value that is not
                // a number throws NumberFormatException here.
                if(mapaEmpresa != null && !resultado.latitud_empresa.trim().equals("") && !resultado.longitud_empresa.trim().equals("")){
                    LatLng latLng = new LatLng(Double.parseDouble(resultado.latitud_empresa),
                            Double.parseDouble(resultado.longitud_empresa));

                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                    mapaEmpresa.addMarker(options);

                    // The camera jumps to the marker first and then animates to zoom level 12, so
                    // the zoom happens around the marker.
                    mapaEmpresa.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    mapaEmpresa.animateCamera(CameraUpdateFactory.zoomTo(12));

                    // The location section is shown only when a marker was placed. It is hidden
                    // otherwise, including when the map is unavailable.
                    findViewById(R.id.layout_ubicacion_CuentaOficial).setVisibility(View.VISIBLE);
                }
                else
                    findViewById(R.id.layout_ubicacion_CuentaOficial).setVisibility(View.GONE);
            }

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean manejado;
        // Home in the toolbar finishes the activity, and other items fall back to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            manejado = true;
        }
        else
            manejado =  super.onOptionsItemSelected(item);
        return manejado;
    }

}
