/*
 * Lists the categories returned by the web service for the logged-in user and shows each as "name
 * (count)" with the icon hidden. The user id from datos is posted with the request, and the rows
 * are parsed into the adapter's list and also into lista_original. Tapping a row opens
 * listado_cuentas_oficiales with that category's id and name. This screen stays on the back stack.
 */
package com.pritavik.vipon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class categorias extends AppCompatActivity {
    private static final String TAG = "categorias LOG";

    Context contexto;
    RecyclerView rv_categorias;
    adaptador_recyclerview adaptador;

    private List<clase_categorias> lista_original = Collections.emptyList();

    private final String ruta = datos.ruta_webservice+"get_categorias.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorias);

        // The action bar is recoloured only when definirToolbar returns true.
        if(funciones.definirToolbar(this, "Categorías")){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.icono_categorias)));
        }

        contexto = this;

        // Reuses a layout that has an icon: views.get(0) is the image and views.get(1) is the
        // label.
        List<Integer> lista = new ArrayList<>();
        lista.add(R.id.imgLogoEmpresa_CuentaOficial);
        lista.add(R.id.lbNombreEmpresa_CuentaOficial);
        lista_original = new ArrayList<>();

        adaptador = new adaptador_recyclerview<clase_categorias>(this, new ArrayList<clase_categorias>(), R.layout.item_lista_simple_con_icono, lista){
            @Override
            public void onBindView(clase_categorias item, List<View> views) {
                // For example, nombre "Food" and conteo "12" give "Food (12)".
                String texto = item.nombre+" ("+item.conteo+")";
                views.get(0).setVisibility(View.GONE);
                ((TextView)views.get(1)).setText(texto);
            }
            @Override
            public boolean valorCoincide(clase_categorias item, String textoBuscar){
                return item.nombre.toLowerCase().contains(textoBuscar.toLowerCase());
            }
        };

        rv_categorias = findViewById(R.id.rv_categorias);
        rv_categorias.setAdapter(adaptador);
        rv_categorias.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        adaptador.setOnItemClickListener(new adaptador_recyclerview.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Indexes the adapter's current list with the clicked position.
                clase_categorias i = (clase_categorias) adaptador.getLista().get(position);

                // Does not call finish, so Back from the listing returns here.
                Intent intent = new Intent(contexto, listado_cuentas_oficiales.class)
                        .putExtra("id_categoria", i.id)
                        .putExtra("nombre_categoria", i.nombre);
                startActivity(intent);
            }
        });

        ContentValues parametros = new ContentValues();
        // Sends the id stored in datos.id_usuario, which the login screen sets.
        parametros.put("id_usuario_", datos.id_usuario);

        new asyncTask(this, adaptador).setMensajeDialog("Cargando categorías...").setParametrosPost(parametros).execute(ruta);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    ////////////////////////// clases //////////////////////////

    private static class clase_categorias implements Serializable {
        public String id, nombre, conteo;

        /**
         * Arguments in order: id, name, count. Fewer than three throw
         * ArrayIndexOutOfBoundsException.
         */
        public clase_categorias(String... parametros){
            id = parametros[0];
            nombre = parametros[1];
            conteo = parametros[2];
        }

        public static clase_categorias objeto_clase(JSONObject obj) throws JSONException{
            // getString throws JSONException if id, nombre or conteo is missing.
            return new clase_categorias(
                    obj.getString("id"),
                    obj.getString("nombre"),
                    obj.getString("conteo")
            );
        }
    }

    private class asyncTask extends descarga_json_rv<clase_categorias> {
        public asyncTask(Context contexto, adaptador_recyclerview adaptador) {
            super(contexto, adaptador);
        }

        @Override
        public void sinConexionInternet() {

        }

        @Override
        public void obtenerArray(String resultadoStr, List<clase_categorias> lista) throws JSONException {
            JSONArray arrayJSON = new JSONArray(resultadoStr);

            int filas = arrayJSON.length();
            // Starts at 1, skipping element 0 of the response. Each row is parsed twice into
            // separate objects for the two lists.
            for (int x = 1; x < filas; x++) {
                lista.add(clase_categorias.objeto_clase(arrayJSON.getJSONObject(x)));
                lista_original.add(clase_categorias.objeto_clase(arrayJSON.getJSONObject(x)));
            }
        }

        @Override
        public void despuesEjecucion(List<clase_categorias> resultado) {
        }
    }
}
