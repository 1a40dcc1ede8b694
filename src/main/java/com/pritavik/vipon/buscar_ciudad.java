/*
 * Lets the user pick a city. The list is downloaded from the web service into the adapter's list
 * and into a separate full copy. Each change in the SearchView filters that full copy and animates
 * the adapter to the result. Tapping a row returns the city id and name to the caller as an
 * activity result and closes the screen.
 */
package com.pritavik.vipon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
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

public class buscar_ciudad extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private static final String TAG = "buscar_ciudad LOG";

    Context contexto;
    RecyclerView rv_ciudades;
    adaptador_recyclerview adaptador;

    /**
     * Full, unfiltered city list. Searches always start from this list, so deleting characters
     * brings rows back.
     */
    private List<clase_ciudadPais> lista_original = Collections.emptyList();

    private final String ruta = datos.ruta_webservice+"get_ciudades.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar_ciudad);
        contexto = this;

        funciones.definirToolbar(this, "Buscar ciudad");

        List<Integer> lista = new ArrayList<>();
        lista.add(R.id.lbTextoItemSimple);
        // Replaced with a mutable list so the download task can add to it.
        lista_original = new ArrayList<>();

        // The adapter gets its own empty mutable list, which animateTo edits. Its single view id
        // makes views.get(0) the text label.
        adaptador = new adaptador_recyclerview<clase_ciudadPais>(this, new ArrayList<clase_ciudadPais>(), R.layout.item_lista_simple, lista){
            @Override
            public void onBindView(clase_ciudadPais item, List<View> views) {
                ((TextView)views.get(0)).setText(item.nombre);
            }
            @Override
            public boolean valorCoincide(clase_ciudadPais item, String textoBuscar){
                // Case-insensitive substring test; for example the query "lim" matches the name
                // "Lima".
                return item.nombre.toLowerCase().contains(textoBuscar.toLowerCase());
            }
        };

        rv_ciudades = findViewById(R.id.rv_ciudades);
        rv_ciudades.setAdapter(adaptador);
        rv_ciudades.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        adaptador.setOnItemClickListener(new adaptador_recyclerview.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads from the adapter's current, possibly filtered, list so the position
                // matches the visible row.
                clase_ciudadPais i = (clase_ciudadPais) adaptador.getLista().get(position);

                // The caller reads the extras id_ciudad and nombre_ciudad from this RESULT_OK
                // intent.
                Intent intent = new Intent().putExtra("id_ciudad", i.id).putExtra("nombre_ciudad", i.nombre);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The task gets the adapter; each row is parsed in obtenerArray.
        new asyncTask(this, adaptador).setMensajeDialog("Cargando ciudades...").execute(ruta);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buscar_ciudad, menu);
        ((SearchView) menu.findItem(R.id.buscar_Ciudad).getActionView()).setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView; filtering already happens on each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters the full list, not the adapter's current one.
        final List<clase_ciudadPais> filteredModelList = adaptador.filter(lista_original, query);
        adaptador.animateTo(filteredModelList);
        // Scrolls to the top so the first match is shown.
        rv_ciudades.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    ////////////////////////// clases //////////////////////////

    public static class clase_ciudadPais implements Serializable {
        public String id, nombre;

        /**
         * Takes id at index 0 and name at index 1; fewer than two arguments throw
         * ArrayIndexOutOfBoundsException.
         */
        public clase_ciudadPais(String... parametros){
            id = parametros[0];
            nombre = parametros[1];
        }

        public static clase_ciudadPais objeto_clase(JSONObject obj) throws JSONException{
            return new clase_ciudadPais(
                    obj.getString("id"),
                    obj.getString("nombre")
            );
        }
    }

    private class asyncTask extends descarga_json_rv<clase_ciudadPais> {
        public asyncTask(Context contexto, adaptador_recyclerview adaptador) {
            super(contexto, adaptador);
        }

        @Override
        public void sinConexionInternet() {

        }

        @Override
        public void obtenerArray(String resultadoStr, List<clase_ciudadPais> lista) throws JSONException {
            JSONArray arrayJSON = new JSONArray(resultadoStr);

            int filas = arrayJSON.length();
            // Starts at 1, skipping element 0 of the response. Each row is parsed twice, so the
            // adapter list and lista_original hold separate objects.
            for (int x = 1; x < filas; x++) {
                lista.add(clase_ciudadPais.objeto_clase(arrayJSON.getJSONObject(x)));
                lista_original.add(clase_ciudadPais.objeto_clase(arrayJSON.getJSONObject(x)));
            }
        }

        @Override
        public void despuesEjecucion(List<clase_ciudadPais> resultado) {
        }
    }
}
