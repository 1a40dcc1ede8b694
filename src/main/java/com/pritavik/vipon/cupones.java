/*
 * Activity listing coupon publications in a grid. onCreate builds the adapter with an ordered list
 * of view ids, plus a click handler that opens visor with the tapped publication's data. On every
 * resume, onResume posts pub_tipo CUPON and the user id to get_publicaciones.php. The async task
 * empties the list before loading and converts each array element after the first into a
 * promociones.clase_publicaciones.
 */
package com.pritavik.vipon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class cupones extends AppCompatActivity {

    private static final String TAG = "cupones LOG";
    Context contexto;
    RecyclerView rv_cupones;

    adaptador_recyclerview adaptador;
    private final String ruta = datos.ruta_webservice + "get_publicaciones.php";
    /**
     * Starts as an immutable empty list. onCreate replaces it with an ArrayList before handing it
     * to the adapter, so that it can be filled.
     */
    private List<promociones.clase_publicaciones> lista = Collections.emptyList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cupones);
        funciones.definirToolbar(this, "Cupones");
        contexto = this;

        // The order of these ids is the index contract for onBindView: 0 logo, 1 company name, 2
        // lbTiempo, 3 description, 4 panelCargando, 5 imgNuevaPublicacion. Reordering them here
        // requires matching changes there.
        List<Integer> lista_controles = new ArrayList<>();
        lista_controles.add(R.id.imgLogoEmpresa_Cupon);
        lista_controles.add(R.id.lbEmpresa_Cupon);
        lista_controles.add(R.id.lbTiempo_Cupon);
        lista_controles.add(R.id.lbDescripcion_Cupon);
        lista_controles.add(R.id.panelCargando);
        lista_controles.add(R.id.imgNuevaPublicacion_Cupon);

        lista = new ArrayList<>();
        adaptador = new adaptador_recyclerview(this, lista, R.layout.item_cupon, lista_controles);
        rv_cupones = findViewById(R.id.rv_cupones);
        rv_cupones.setHasFixedSize(true);
        // The column count comes from the cantidad_cards_cupones integer resource, so it can
        // differ by device configuration.
        rv_cupones.setLayoutManager(new GridLayoutManager(this,
                getResources().getInteger(R.integer.cantidad_cards_cupones)));
        rv_cupones.setAdapter(adaptador);

        adaptador.setOnItemClickListener(new adaptador_recyclerview.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int posicion) {
                // Reads from the adapter's current list by position, and sends estado_marca as a
                // String extra via String.valueOf.
                promociones.clase_publicaciones publicacion =
                        adaptador.getLista().get(posicion);
                startActivity(new Intent(getApplicationContext(), visor.class)
                        .putExtra("id_promocion",
                                publicacion.id_promocion)
                        .putExtra("url_imagen", publicacion.url_imagen)
                        .putExtra("id_cuenta", publicacion.id_empresa)
                        .putExtra("nombre_empresa",
                                publicacion.nombre_empresa)
                        .putExtra("estado_meGusta",
                                String.valueOf(publicacion.estado_marca))
                        .putExtra("conteo", publicacion.conteo));
            }
        });
    }

    @Override
    protected void onResume() {
        // Loading in onResume rather than onCreate re-fetches the coupons each time the screen
        // returns to the foreground, such as after visor closes.
        super.onResume();
        ContentValues parametros = new ContentValues();
        parametros.put("pub_tipo", "CUPON");
        parametros.put("id_usuario_", datos.id_usuario);

        new asyncTask(this, adaptador).setMensajeDialog("Cargando promociones...")
                .setParametrosPost(parametros).execute(this.ruta);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean manejado;
        if (item.getItemId() == android.R.id.home) {
            finish();
            manejado = true;
        } else
            manejado = super.onOptionsItemSelected(item);
        return manejado;
    }

    private class adaptador_recyclerview
            extends com.pritavik.vipon.adaptador_recyclerview<promociones.clase_publicaciones> {

        public adaptador_recyclerview(Context ctx, List<promociones.clase_publicaciones> lista,
                                      int item_layout, List<Integer> views) {
            super(ctx, lista, item_layout, views);
        }

        @Override
        public void onBindView(promociones.clase_publicaciones item, List<View> views) {
            // The logo URL is the logos base path plus the item's url_logo. The view at index 4 is
            // passed to cargarImagen together with the image view.
            funciones.cargarImagen(datos.ruta_imagenes_logos + item.url_logo, views.get(0),
                    views.get(4), cupones.this);
            ((TextView) views.get(1)).setText(item.nombre_empresa);
            ((TextView) views.get(2)).setText(item.restante);
            ((TextView) views.get(3)).setText(item.texto_corto);
            // The view at index 5 is visible only for publications not yet marked as seen.
            views.get(5).setVisibility(item.publicacionEstaVista? View.GONE : View.VISIBLE);
        }
    }

    private class asyncTask
            extends descarga_json_rv<promociones.clase_publicaciones> {

        @Override
        public void antesEjecucion() {
            // Clearing before each load keeps items from a previous resume from staying in the
            // grid alongside the new results.
            adaptador.getLista().clear();
            adaptador.notifyDataSetChanged();
        }

        public asyncTask(Context contexto, adaptador_recyclerview adaptador) {
            super(contexto, adaptador);
        }

        @Override
        public void obtenerArray(String resultadoStr, List<promociones.clase_publicaciones> lista) throws JSONException {
            JSONArray arrayJSON = new JSONArray(resultadoStr);
            // An array holding only its first element therefore yields an empty list.
            int filas = arrayJSON.length();
            // El primer elemento del arreglo no es una publicación
            for (int x = 1; x < filas; x++) {
                lista.add(promociones.clase_publicaciones
                        .objeto_clase(arrayJSON.getJSONObject(x)));
            }
        }

        @Override
        public void sinConexionInternet() {
        }

        @Override
        public void despuesEjecucionConError(String numero_error, String mensaje_error) {
        }

        @Override
        public void despuesEjecucion(List<promociones.clase_publicaciones> resultado) {
        }
    }

}
