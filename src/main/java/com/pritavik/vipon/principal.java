/*
 * Serves as the home screen: it sets up the toolbar, wires six buttons to other screens, and sends
 * the floating menu's share and feedback actions through onFabClick. On every resume it posts the
 * stored user and password to get_acceso.php through the inner asyncTask, with its loading dialog
 * and error messages turned off. A good reply copies the user's fields into datos and writes them
 * back to preferences, under the same keys the splash screen checks before routing here. A failed
 * reply shows a prompt that sends the user to acceso and closes this screen.
 */
package com.pritavik.vipon;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class principal extends AppCompatActivity {

    /**
     * Floating menu that holds the share and feedback buttons; onBackPressed reads its expanded
     * state.
     */
    FloatingActionsMenu opciones;
    /**
     * One listener is shared by the menu and both floating buttons, so all their clicks go through
     * onFabClick's switch on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onFabClick(view);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);



        // The toolbar title is the app name in capitals, with the slogan as subtitle and the
        // launcher icon; the home-as-up arrow is turned off on this screen.
        funciones.definirToolbar(this,getResources().getString(R.string.app_name).toUpperCase());
        this.getSupportActionBar().setSubtitle(getString(R.string.texto_eslogan));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.getSupportActionBar().setIcon(getResources().getDrawable(R.mipmap.ic_launcher));

        opciones = findViewById(R.id.fabOpciones_Principal);

        // The menu's own id has no case in onFabClick, so a click on the menu itself does nothing
        // there.
        opciones.setOnClickListener(clickListener);

        findViewById(R.id.fabCompartir).setOnClickListener(clickListener);
        findViewById(R.id.fabComentarios).setOnClickListener(clickListener);

        // Each button below only starts its screen and leaves this one on the back stack;
        // btGuardado opens en_desarrollo.
        findViewById(R.id.btPromociones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(principal.this,promociones.class));
            }
        });
        findViewById(R.id.btCupones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(principal.this,cupones.class));
            }
        });
        findViewById(R.id.btCategorias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(principal.this,categorias.class));
            }
        });
        findViewById(R.id.btPerfil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(principal.this,perfil.class));
            }
        });
        findViewById(R.id.btCuentas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(principal.this,listado_cuentas_oficiales.class));
            }
        });
        findViewById(R.id.btGuardado).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(principal.this,en_desarrollo.class));
            }
        });
    }

    /**
     * Dispatches by view id: share builds a plain-text ACTION_SEND intent shown through a chooser,
     * and comentarios opens enviar_comentarios; any other id falls through with no action.
     */
    public void onFabClick(View v) {
        switch (v.getId())
        {
            case R.id.fabCompartir:
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "Descarga la app Vipon, aquí: https://play.google.com/store/apps/details?id=com.pritavik.vipon");
                startActivity(Intent.createChooser(i, "Comparte Vipon"));
                Log.d("FAB Click","Compartir");
                break;
            case R.id.fabComentarios:
                startActivity(new Intent(principal.this,enviar_comentarios.class));
                Log.d("FAB Click", "fabComentarios");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Credentials come from preferences with empty-string defaults, so with nothing saved the
        // request still goes out with an empty user and password.
        ContentValues parametros_post=new ContentValues();
        parametros_post.put("usuario_",funciones.recuperarValorPref("_usuario_",""));
        parametros_post.put("contrasena_",funciones.recuperarValorPref("_contra_",""));

        // Runs on each resume, not just the first start, so the session is rechecked whenever the
        // user returns; dialog and error output are silenced, so only the prompt in
        // despuesEjecucionConError can appear.
        new asyncTask(principal.this)
                .setMostrarAlertError(false)
                .setMostrarMensajeError(false)
                .setMostrarDialog(false)
                .setParametrosPost(parametros_post)
                .execute(datos.ruta_webservice+"get_acceso.php");
    }

    @Override
    public void onBackPressed() {

        // While the menu is open, the first back press only collapses it; if the check throws, the
        // normal back behaviour runs instead.
        try {
            if (!opciones.isExpanded())
                super.onBackPressed();
            else
                opciones.collapse();
        }
        catch (Exception ex)
        {
            super.onBackPressed();
        }
    }

    private class asyncTask extends descarga_json<Boolean>{
        public asyncTask(Context contexto) {
            super(contexto);
        }

        /**
         * Reads the user from element 1 of the reply array; element 0 is not read here. Fields are
         * copied into datos one by one, so if a later key is missing, the earlier ones stay
         * assigned while the method returns false.
         */
        @Override
        public Boolean obtenerArray(String resultadoStr) throws JSONException {

            Boolean resultado;
            try {
                JSONArray arrayJSON = new JSONArray(resultadoStr);
                JSONObject obj = arrayJSON.getJSONObject(1);

                datos.id_usuario = obj.getString("id_usuario");
                datos.usuario = obj.getString("correo_usuario");
                datos.nombre_usuario=obj.getString("nombre_usuario");
                datos.password_usuario = obj.getString("contrasena");
                datos.correo = obj.getString("correo_usuario");

                datos.id_ciudad_usuario=obj.getString("id_ciudad");
                datos.nombre_ciudad_usuario=obj.getString("nombre_ciudad");

                resultado=true;

            }
            catch (Exception ex)
            {
                resultado=false;
            }
            return resultado;
        }


        @Override
        public void sinConexionInternet() {

        }

        /**
         * A null result is ignored and false changes nothing; only true writes the login flag and
         * the user, password and id from datos to preferences, all of which the splash screen
         * requires to be non-empty to skip the login screen.
         */
        @Override
        public void despuesEjecucion(Boolean resultado) {
            try {
                if (resultado!=null) {
                    if (resultado)
                    {
                        funciones.guardarValorPref(
                                new String[]{"_logeado_", "true"},
                                new String[]{"_usuario_", datos.usuario},
                                new String[]{"_contra_", datos.password_usuario},
                                new String[]{"_id_usuario_",datos.id_usuario}
                        );
                    }
                }
            }catch (Exception ex){}
        }

        /**
         * Any error reported for this request shows a prompt that cannot be cancelled; its only
         * button opens acceso and finishes this screen.
         */
        @Override
        public void despuesEjecucionConError(String numero_error, String mensaje_error) {
            try {
                new AlertDialog.Builder(contexto)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startActivity(new Intent(contexto, acceso.class));
                                principal.this.finish();
                            }
                        })
                        .setMessage("Debe autenticarse nuevamente")
                        .setTitle("")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .show();
            }
            catch (Exception ex)
            {
            }
        }
    }
}
