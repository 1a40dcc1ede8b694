/*
 * Lists the current publicity posts: on every resume it posts the type PUBLICIDAD and the user id
 * from datos to get_publicaciones.php, and the inner asyncTask clears the adapter's list, then
 * parses each reply row into a clase_publicaciones. The inner adaptador_recyclerview binds each
 * item to the row views whose ids are listed in onCreate, matched by their position in that list.
 * Tapping a row opens visor with the post's id, image, company, count and like state as extras.
 * clase_publicaciones also turns the server's months, days, hours and minutes into a readable
 * time-left label.
 */
package com.pritavik.vipon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class promociones extends AppCompatActivity {

    private static final String TAG ="promociones LOG";

    /**
     * Endpoint built once per instance from datos.ruta_webservice.
     */
    private final String ruta = datos.ruta_webservice + "get_publicaciones.php";

    /**
     * Replaced in onCreate by a new ArrayList that is handed to the adapter; the loader then
     * clears and refills the adapter's list.
     */
    private List<promociones.clase_publicaciones> lista = Collections.emptyList();
    adaptador_recyclerview adaptador;
    RecyclerView rv_promociones;
    /**
     * Set in onCreate so that the inner adapter can load drawables from this activity's resources.
     */
    Context contexto;
    //El enumerador sirve para definir los tipos de interacciones con respecto a la publicación.
    public enum tipo_interaccion
    {
        /**
         * The declaration order matches the ids that postear sends: VISTO 1, COMPARTIDO 2,
         * ME_GUSTA 3.
         */
        VISTO,
        COMPARTIDO,
        ME_GUSTA
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promociones);

        if (funciones.definirToolbar(this,"Promociones"))
        {
        }
        contexto=this;
        List<Integer> lista_controles;

        // The order of these ids is the contract with onBindView, which reads the views by index:
        // 0 logo, 1 company, 2 short text, 3 time left, 4 count, 5 loading panel, 6 like icon, 7
        // new badge. Adding or moving an id shifts every index after it.
        lista_controles=new ArrayList<>();
        lista_controles.add(R.id.imgLogoEmpresa_Promocion);
        lista_controles.add(R.id.lbEmpresa_Promocion);
        lista_controles.add(R.id.lbTexto_Promocion);
        lista_controles.add(R.id.lbTiempo_Promocion);
        lista_controles.add(R.id.lbConteo_Promocion);
        lista_controles.add(R.id.panelCargando);
        lista_controles.add(R.id.btMeInteresa_Promocion);
        lista_controles.add(R.id.imgNuevaPublicacion_Promocion);

        lista=new ArrayList<>();

        adaptador= new adaptador_recyclerview(this,lista,R.layout.item_promocion,lista_controles);

        rv_promociones = findViewById(R.id.rv_promociones);
        rv_promociones.setAdapter(adaptador);
        rv_promociones.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        adaptador.setOnItemClickListener(new com.pritavik.vipon.adaptador_recyclerview.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int posicion) {
                // Reads the tapped item from the adapter's current list; the like state is sent as
                // the string "1" or "0", and conteo as an int extra.
                promociones.clase_publicaciones i = adaptador.getLista().get(posicion);
                startActivity(new Intent(getApplicationContext(), visor.class)
                        .putExtra("id_promocion", i.id_promocion)
                        .putExtra("url_imagen", i.url_imagen)
                        .putExtra("id_cuenta", i.id_empresa)
                        .putExtra("nombre_empresa", i.nombre_empresa)
                        .putExtra("estado_meGusta", String.valueOf(i.estado_marca))
                        .putExtra("conteo", i.conteo)
                );
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // datos.id_usuario is filled by the session check in principal, so this request relies on
        // that check having run.
        ContentValues parametros=new ContentValues();
        parametros.put("pub_tipo","PUBLICIDAD");
        parametros.put("id_usuario_",datos.id_usuario);

        // Runs on every resume, so returning from visor reloads the list from the server;
        // antesEjecucion empties the list first so that rows are not duplicated.
        new asyncTask(promociones.this,adaptador)
                .setMensajeDialog("Cargando promociones...")
                .setParametrosPost(parametros)
                .execute(ruta);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado;
        //El botón de regreso de la barra cierra la activity actual.
        if (item.getItemId() == android.R.id.home) {
            finish(); //Cierra la activity actual
            resultado=true;
        }
        else {
            resultado=super.onOptionsItemSelected(item);
        }
        return resultado;
    }

    /*
    * Clase que permite que el objeto que se conecta con el webservice
    * devuelva los datos a la activity principal.
    * */

    //Un objeto de esta clase debe tener mínimo estos datos en el orden siguiente.
    public static class clase_publicaciones implements Serializable {
        public String id_promocion;
        public String texto_corto;
        public String texto_descriptivo;
        public String url_imagen;
        public String fecha_vence;
        public String restante;//Tiempo restante
        public int conteo;
        public String id_empresa;
        public String url_logo;
        public Bitmap logo_descargado;
        public String nombre_empresa;
        public int estado_marca; //Este campo tiene un 1 si la promoción está marcada como me gusta o un 0 en caso contrario
        public Boolean publicacionEstaVista;

        /**
         * Positions are fixed: 0 id, 1 short text, 2 description, 3 image URL, 4 expiry, 5 time
         * left, 6 count, 7 logo URL, 9 company name, 10 like state, 11 company id, 12 seen flag.
         * Index 8 is never read, yet it must be passed so that later indexes line up. At least 13
         * values are needed, and entries 6 and 10 must parse as integers or a
         * NumberFormatException is thrown.
         */
        public clase_publicaciones(String... parametros) {
            id_promocion=parametros[0];
            texto_corto=parametros[1];
            texto_descriptivo=parametros[2];
            url_imagen=parametros[3];
            fecha_vence=parametros[4];
            restante=parametros[5];
            conteo=Integer.parseInt(parametros[6]);
            url_logo=parametros[7];
            logo_descargado=null;
            nombre_empresa = parametros[9];
            estado_marca = Integer.parseInt(parametros[10]);
            id_empresa=parametros[11];
            //La vista debe tener una cadena '1' o '0'.
            publicacionEstaVista=parametros[12].equals("1");
        }

        /**
         * Maps one JSON row to the constructor's positional order, and any missing key throws
         * JSONException. The time label uses the largest unit that is not the exact string "0":
         * months, else days, else hours, else minutes. For meses "0" and dias "3" it builds "3
         * días", which restantes turns into "3 días restantes"; meses "2" takes the "es" suffix,
         * giving "2 meses restantes".
         */
        public static clase_publicaciones objeto_clase(JSONObject obj) throws JSONException {
            return new clase_publicaciones(
                    obj.getString("id_publicacion"),
                    obj.getString("texto_corto"),
                    obj.getString("texto_publicacion"),
                    obj.getString("url_imagen_publicacion"),
                    obj.getString("fecha_vencimiento_publicacion"),

                    //Tiempo restante en meses, días, horas o minutos
                    restantes(obj.getString("meses").equals("0") ?
                            (obj.getString("dias").equals("0") ? !obj.getString("horas").equals("0") ?  obj.getString("horas") + plural(" hora",obj.getString("horas")):obj.getString("minutos") + plural(" minuto", obj.getString("minutos")) : obj.getString("dias") + plural(" día", obj.getString("dias")))
                            : obj.getString("meses") + plural(" mes",obj.getString("meses"),"es")),

                    obj.getString("conteo"),
                    obj.getString("url_logo_empresa"),
                    //Espacio del logo descargado
                    null,
                    obj.getString("nombre_empresa"),
                    obj.getString("estado_marca"),
                    obj.getString("fk_empresa_publicacion"),
                    obj.getString("publicacion_vista")
            );
        }

        //"1 mes restante", "3 días restantes": el número del tiempo decide el plural.
        private static String restantes(String tiempo)
        {
            // Takes the number back out of the label as the text before the first space, so the
            // label must start with a plain integer.
            return tiempo + plural(" restante", tiempo.split(" ")[0]);
        }
        private static String plural(String singular, String valor)
        {
            return plural(singular,valor,"s");
        }
        /**
         * Adds the suffix only for values above 1, so 0 and 1 stay singular: minutos "0" gives "0
         * minuto restante". A value that is not an integer throws NumberFormatException.
         */
        private static String plural(String singular, String valor, String plural)
        {
            return singular+(Integer.parseInt(valor) <= 1 ? "" : plural);
        }
    }

    /**
     * Loader bound to this screen's adapter through descarga_json_rv; it only supplies parsing and
     * clearing, and it leaves the completion and error hooks empty.
     */
    private class asyncTask extends descarga_json_rv<clase_publicaciones> {

        @Override
        public void antesEjecucion() {
            adaptador.getLista().clear();
            adaptador.notifyDataSetChanged();
        }

        public asyncTask(Context contexto, adaptador_recyclerview adaptador) {
            super(contexto,adaptador);
        }


        @Override
        public void obtenerArray(String resultadoStr, List<promociones.clase_publicaciones> lista) throws JSONException {
            // Starts at index 1, so element 0 of the reply never becomes a post, and a one-element
            // reply yields an empty list. A bad row throws and stops the loop, while the rows
            // already added stay in the list.
            JSONArray arrayJSON = new JSONArray(resultadoStr);
            int filas = arrayJSON.length();

            for (int x = 1; x < filas; x++)
            {
                lista.add(promociones.clase_publicaciones.objeto_clase(arrayJSON.getJSONObject(x)));
            }
        }

        @Override
        public void despuesEjecucion(List<promociones.clase_publicaciones> resultado) {

        }

        @Override
        public void despuesEjecucionConError(String numero_error, String mensaje_error) {

        }

        @Override
        public void sinConexionInternet() {

        }

    }

    private class adaptador_recyclerview extends com.pritavik.vipon.adaptador_recyclerview<clase_publicaciones> {

        public adaptador_recyclerview(Context ctx, List<clase_publicaciones> lista, int item_layout, List<Integer> views) {
            super(ctx, lista, item_layout, views);
        }

        @Override
        public void onBindView(clase_publicaciones item, List<View> views) {

            // The logo URL is relative to datos.ruta_imagenes_logos; the loading panel at index 5
            // is passed to cargarImagen along with the logo view.
            funciones.cargarImagen(datos.ruta_imagenes_logos + item.url_logo, views.get(0), views.get(5),
                    promociones.this);
            ((TextView) views.get(1)).setText(item.nombre_empresa);
            ((TextView) views.get(2)).setText(item.texto_corto);
            ((TextView) views.get(3)).setText(item.restante);
            ((TextView) views.get(4)).setText("" + item.conteo);
            ((ImageView) views.get(6)).setImageDrawable(contexto.getResources()
                    .getDrawable(item.estado_marca == 1 ? R.drawable.me_interesa_fill3 : R.drawable.me_interesa_fill2));
            //Si la publicación ya fue vista, esconder el indicador  de NUEVO, de lo contrario,
            //mostrarlo.
            views.get(7).setVisibility(item.publicacionEstaVista ? View.GONE:View.VISIBLE);
        }
    }

    /**
     * Ignores the reply body and returns true. On an error whose code is not "2", it swaps the
     * like icon by the view's tag: "presionado" gets me_interesa_fill2 and "no_presionado" gets
     * me_interesa_fill3, the two icons onBindView draws; any other tag leaves the icon unchanged.
     */
    private static class asyncTask_postearInteraccion extends descarga_json<Boolean>
    {

        ImageView imgLike;
        public asyncTask_postearInteraccion(Context contexto,ImageView img) {
            super(contexto);
            imgLike=img;
        }

        @Override
        public Boolean obtenerArray(String resultadoStr) throws JSONException {
            return true;
        }

        @Override
        public void despuesEjecucion(Boolean resultado) {

        }

        @SuppressWarnings("deprecation")
        @Override
        public void despuesEjecucionConError(String numero_error, String mensaje_error) {

            if (!numero_error.equals("2"))
            {

                if (imgLike.getTag().equals("presionado"))
                    imgLike.setImageDrawable(contexto.getResources().getDrawable(R.drawable.me_interesa_fill2));
                else if (imgLike.getTag().equals("no_presionado"))
                    imgLike.setImageDrawable(contexto.getResources().getDrawable(R.drawable.me_interesa_fill3));
            }
        }

        @Override
        public void sinConexionInternet() {

        }
    }

    //Prepara los parámetros de la interacción y retorna el estado recibido.
    public boolean postear(tipo_interaccion tipo, int id_publicacion, boolean estado_default)
    {
        // Each of the three enum values sets its own id, so -1 remains only if no case matches.
        int id_tipo=-1;

        switch (tipo)
        {
            case VISTO:
                //Visto
                id_tipo=1;
                break;
            case COMPARTIDO:
                //Compartido
                id_tipo=2;
                break;
            case ME_GUSTA:
                //Me gusta
                id_tipo=3;
                break;
        }

        // Packs the interaction as user id, publication id and type id; the method then returns
        // estado_default unchanged.
        ContentValues parametros_post=new ContentValues();
        parametros_post.put("id_usuario_",datos.id_usuario);
        parametros_post.put("id_publicacion_",id_publicacion);
        parametros_post.put("tipo_interaccion_",id_tipo);

        return estado_default;
    }
}
