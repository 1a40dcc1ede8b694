/*
 * Shows a comment form and posts the trimmed text, together with the current user id, to
 * post_comentarios.php. enviar_Comentarios takes a View so it can serve as a click handler. It
 * validates the text and starts asyncTask_postearComentario, whose error hook alerts on server
 * codes "2" and "3" and closes the screen on "2".
 */
package com.pritavik.vipon;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;

/**
 * Arhivo encargado de mostrar un formulario para que
 * los usuarios realicen sus observaciones o sugerencias.
 */

public class enviar_comentarios extends AppCompatActivity {

    private static final String TAG = "enviar_comentarios LOG";
    Context contexto;

    EditText txtComentario;

    private final String ruta = datos.ruta_webservice + "post_comentarios.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_comentarios);

        contexto = this;

        if (funciones.definirToolbar(this,
                "Envíanos tus comentarios")) {
        }

        txtComentario = findViewById(R.id.txtComentario_Comentarios);
    }

    public void enviar_Comentarios(View v) {
        try {
            // Whitespace-only input counts as empty: "   " shows the alert and puts focus back on
            // the text box.
            if (!txtComentario.getText().toString().trim().equals("")) {
                ContentValues parametros_post = new ContentValues();
                parametros_post.put("id_usuario_", datos.id_usuario);
                parametros_post.put("comentario_", txtComentario.getText().toString().trim());

                // Both built-in error displays are off, so server errors reach the user only
                // through despuesEjecucionConError.
                new asyncTask_postearComentario(this)
                        .setMensajeDialog("Registrando comentario")
                        .setMostrarAlertError(false)
                        .setMostrarMensajeError(false)
                        .setParametrosPost(parametros_post)
                        .execute(ruta);


            } else {
                funciones.mostrar_alert(contexto, "Ingrese su comentario");
                txtComentario.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen; other items get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * sync para postear comentario.
     */
    private class asyncTask_postearComentario extends descarga_json<Boolean> {

        public asyncTask_postearComentario(Context contexto) {
            super(contexto);
        }

        @Override
        public void sinConexionInternet() {
        }

        @Override
        public Boolean obtenerArray(String resultado) throws JSONException {
            return true;
        }

        @Override
        public void despuesEjecucionConError(String numero_error, String mensaje_error) {
            // Any code other than "2" or "3" produces no message at all.
            if (numero_error.equals("3") || numero_error.equals("2")) //Mostrar un mensaje.
                funciones.mostrar_alert(enviar_comentarios.this, mensaje_error);

            if (numero_error.equals("2"))
                finish();
        }

        @Override
        public void despuesEjecucion(Boolean resultado) {
        }
    }

}
