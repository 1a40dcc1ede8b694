/*
 * Lists official accounts, optionally filtered by a category id taken from the intent extra
 * id_categoria, which defaults to "0". onCreate builds the recycler view with the nested adapter,
 * then starts a descarga_json_rv task that posts the user and category ids. That task clears the
 * list before loading and parses each array element after the status object into
 * clase_cuentas_oficiales, and the base class hands the list to the adapter. Tapping a row opens
 * cuenta_oficial with that account's id and logo path.
 */
package com.pritavik.vipon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Archivo encargado de listar las cuentas oficiales de vipon.
 */

public class listado_cuentas_oficiales extends AppCompatActivity {
    private static final String TAG = "cuentas_oficiales LOG";
    adaptador_recyclerview adaptador;
    RecyclerView rv_cuentas_oficiales;
    Context contexto;

    private final String ruta = datos.ruta_webservice + "get_cuentas_oficiales.php";
    /**
     * Starts as an empty immutable list and is replaced in onCreate before the adapter receives
     * it.
     */
    private List<clase_cuentas_oficiales> lista = Collections.emptyList();

    //Variables recibidas por el Bundle
    private String id_categoria = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_cuentas_oficiales);

        if (funciones.definirToolbar(this,
                "Cuentas oficiales")) {
        }

        contexto = this;

        //Obtener el id categoria
        if (getIntent().getStringExtra("id_categoria") != null)
            id_categoria = getIntent().getStringExtra("id_categoria");
        else
            id_categoria = "0";

        // The order of these ids matters: onBindView reads the views by position, with 0 the logo
        // image, 1 the name label and 2 the loading panel.
        List<Integer> lista_controles = new ArrayList<>();
        lista_controles.add(R.id.imgLogoEmpresa_CuentaOficial); //0
        lista_controles.add(R.id.lbNombreEmpresa_CuentaOficial); //1
        lista_controles.add(R.id.panelCargando); //2

        lista = new ArrayList<>();
        // The simple name resolves to the private nested subclass below, not to the base adapter
        // of the same name.
        adaptador = new adaptador_recyclerview(this, lista, R.layout.item_lista_simple_con_icono, lista_controles);

        rv_cuentas_oficiales = findViewById(R.id.rv_cuentas_oficiales);
        rv_cuentas_oficiales.setLayoutManager(new LinearLayoutManager(this));
        rv_cuentas_oficiales.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).build());
        rv_cuentas_oficiales.setAdapter(adaptador);

        adaptador.setOnItemClickListener(new com.pritavik.vipon.adaptador_recyclerview.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int posicion) {
                clase_cuentas_oficiales i;
                i = adaptador.getLista().get(posicion);

                // Sends the account id and the relative logo path, which cuenta_oficial receives
                // as the extras id_cuenta and url_imagen.
                startActivity(new Intent(getApplicationContext(), cuenta_oficial.class)
                        .putExtra("id_cuenta", i.id_cuenta)
                        .putExtra("url_imagen", i.url_logo));

            }
        });

        ContentValues parametros_post = new ContentValues();
        parametros_post.put("id_usuario_", datos.id_usuario);
        parametros_post.put("id_categoria", id_categoria);


        // Uses the default progress dialog and error toast, with no empty-list or loading view
        // set.
        new asyncTask(this, adaptador)
                .setMensajeDialog("Cargando cuentas oficiales...")
                .setParametrosPost(parametros_post)
                .execute(ruta);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adaptador del recyclerview.
     */
    private class adaptador_recyclerview extends com.pritavik.vipon.adaptador_recyclerview<clase_cuentas_oficiales> {

        public adaptador_recyclerview(Context contexto, List<clase_cuentas_oficiales> lista,
                                      int item_layout, List<Integer> controles) {
            super(contexto, lista, item_layout, controles);

        }

        @Override
        public void onBindView(clase_cuentas_oficiales i, List<View> controles) {
            // The logo URL is the shared image prefix plus the relative path from the server; the
            // image view and the loading panel are passed by their positions 0 and 2.
            funciones.cargarImagen(datos.ruta_imagenes_logos + i.url_logo,
                    controles.get(0),
                    controles.get(2),
                    listado_cuentas_oficiales.this);

            ((TextView) controles.get(1)).setText(i.nombre_empresa);
        }
    }

    private class asyncTask extends descarga_json_rv<clase_cuentas_oficiales> {

        @Override
        public void antesEjecucion() {
            // Runs from onPreExecute only when connected, so a reload starts from an empty list
            // instead of showing the previous rows.
            adaptador.getLista().clear();
            adaptador.notifyDataSetChanged();
        }

        public asyncTask(Context contexto, adaptador_recyclerview adaptador) {
            super(contexto, adaptador);
        }

        @Override
        public void sinConexionInternet() {

        }

        @Override
        public void obtenerArray(String resultado, List<clase_cuentas_oficiales> lista) throws JSONException {
            // resultado is the whole raw response, so it is parsed again here. Index 0 holds the
            // status object, which is why the loop starts at 1; an array of 4 elements yields 3
            // accounts.
            JSONArray array_datos = new JSONArray(resultado);

            int filas = array_datos.length();

            for (int x = 1; x < filas; x++) {
                // A missing key makes objeto_clase throw JSONException, and doInBackground then
                // fails the whole load with code "100" instead of skipping the row.
                lista.add(clase_cuentas_oficiales.objeto_clase(array_datos.getJSONObject(x)));
            }
        }

        @Override
        public void despuesEjecucion(List<clase_cuentas_oficiales> resultado) {

        }

        @Override
        public void despuesEjecucionConError(String numero_error, String mensaje_error) {

        }
    }

    /**
     * Clase para list los datos.
     */
    public static class clase_cuentas_oficiales implements Serializable {
        public String id_cuenta;
        public String nombre_empresa;
        public String url_logo;

        /**
         * Takes the values by position as id, name and logo path; passing fewer than three throws
         * ArrayIndexOutOfBoundsException.
         */
        public clase_cuentas_oficiales(String... parametros) {
            this.id_cuenta = parametros[0];
            this.nombre_empresa = parametros[1];
            this.url_logo = parametros[2];
        }

        /**
         * The account id is read from the id_empresa key.
         */
        public static clase_cuentas_oficiales objeto_clase(JSONObject objeto) throws JSONException {
            return new clase_cuentas_oficiales(
                    objeto.getString("id_empresa"),
                    objeto.getString("nombre_empresa"),
                    objeto.getString("url_logo_empresa"));
        }
    }
}
