/*
 * Shows the user's name and city from the shared datos fields, and lets the user pick a new city
 * or log out. The change-city button starts buscar_ciudad for a result with request code 1. A
 * successful result updates the label and datos at once, then posts the new city id through
 * asyncTask_postearDatosUsuario without a dialog. Logging out clears the stored login preferences
 * and restarts at acceso in a fresh task.
 */
package com.pritavik.vipon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;

public class perfil extends AppCompatActivity {

    private static final String TAG = "perfil LOG";
    Context contexto;
    private final String ruta = datos.ruta_webservice + "post_datosPerfil.php";
    TextView lbCiudad_Perfil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        contexto = this;

        if (funciones.definirToolbar(this,
                "Mi perfil")) {
        }

        ((TextView) findViewById(R.id.lbNombreUsuario_Perfil)).setText("Hola, " + datos.nombre_usuario);
        lbCiudad_Perfil = findViewById(R.id.lbCiudad_Perfil);
        lbCiudad_Perfil.setText(datos.nombre_ciudad_usuario);

        findViewById(R.id.btCambiarCiudad_Perfil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the only one handled in onActivityResult.
                startActivityForResult(new Intent(perfil.this, buscar_ciudad.class), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 with RESULT_OK does anything; a cancelled pick leaves the label, datos
        // and the server unchanged.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        // The label and datos change before the post is sent, so they keep the new
                        // city even if the server rejects it.
                        lbCiudad_Perfil.setText(data.getStringExtra("nombre_ciudad"));
                        datos.nombre_ciudad_usuario = data.getStringExtra("nombre_ciudad");
                        datos.id_ciudad_usuario = data.getStringExtra("id_ciudad");
                        try {
                            ContentValues parametros_post = new ContentValues();
                            parametros_post.put("id_usuario_", datos.id_usuario);
                            parametros_post.put("id_ciudad_", data.getStringExtra("id_ciudad"));

                            // Runs without a dialog; only a failure (any code but "2") shows
                            // the server's message in a toast.
                            new asyncTask_postearDatosUsuario(this)
                                    .setMostrarDialog(false)
                                    .setMostrarAlertError(false)
                                    .setMostrarMensajeError(false)
                                    .setParametrosPost(parametros_post)
                                    .execute(ruta);
                        } catch (Exception e) {

                        }

                        break;
                }
        }
    }

    public void cerarSesion_Perfil(View v) {
        // Each pair is a preference key and value: the login flag becomes false and the stored
        // user, password and user id are emptied.
        funciones.guardarValorPref(new String[]{"_logeado_", "false"},
                new String[]{"_usuario_", ""},
                new String[]{"_contra_", ""},
                new String[]{"_id_usuario_", ""});

        Intent intent = new Intent(contexto, acceso.class);
        // CLEAR_TASK together with NEW_TASK makes acceso the root of a new task, so Back cannot
        // return to the profile or to earlier screens.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class asyncTask_postearDatosUsuario extends descarga_json<Boolean> {

        public asyncTask_postearDatosUsuario(Context contexto) {
            super(contexto);
        }

        @Override
        public void sinConexionInternet() {

        }

        @Override
        public Boolean obtenerArray(String resultado) throws JSONException {
            // Returns true without reading the response, since a success needs no further action.
            return true;
        }

        @Override
        public void despuesEjecucionConError(String numero_error, String mensaje_error) {
            if (!numero_error.equals("2"))
                funciones.mostrar_mensaje(contexto, mensaje_error);
        }

        @Override
        public void despuesEjecucion(Boolean resultado) {

        }
    }
}
