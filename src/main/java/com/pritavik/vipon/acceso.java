/*
 * Login screen that checks that a user name and password were typed, posts them to the web
 * service's access script, and on success copies the returned user record into the static fields
 * of datos. It then saves a login flag, the credentials and the user id as preferences, and opens
 * principal in a fresh task so that Back cannot return here. Stored preferences are recovered in
 * onCreate before any view is wired. Parsing and navigation both happen in the inner task class,
 * which the button click starts through ingresar.
 */
package com.pritavik.vipon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class acceso extends AppCompatActivity {
    private static final String TAG = "acceso LOG";
    EditText txtUsuario, txtContra;

    Context contexto;

    /**
     * Built once per instance by appending the script name to datos.ruta_webservice.
     */
    private final String ruta = datos.ruta_webservice+"get_acceso.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceso);
        contexto = this;

        funciones.recuperarPreferencias(this);

        txtUsuario = findViewById(R.id.txtUsuario);
        txtContra = findViewById(R.id.txtPassword);

        findViewById(R.id.btnIngresar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String _usuario = txtUsuario.getText().toString().trim();
                final String _contrasena = txtContra.getText().toString().trim();
                // False here, so an empty field takes focus and shows a prompt.
                ingresar(_usuario, _contrasena, false);
            }
        });
    }

    public void abrirRegistro(View v){
        startActivity(new Intent(acceso.this, crear_usuario.class));
    }

    /**
     * The user name is checked before the password, so if both are empty only the user prompt
     * appears. When desdeInicio is true, focus and messages are suppressed and empty credentials
     * silently do nothing.
     */
    public void ingresar(String _usuario, String _contrasena, Boolean desdeInicio){
        if(_usuario.isEmpty()){
            if(!desdeInicio){
                txtUsuario.requestFocus();
                funciones.mostrar_mensaje(contexto, "Ingrese usuario");
            }
        }else if(_contrasena.isEmpty()){
            if(!desdeInicio) {
                txtContra.requestFocus();
                funciones.mostrar_mensaje(contexto, "Ingrese contraseña");
            }
        }else {
            ContentValues parametros_post = new ContentValues();
            parametros_post.put("usuario_", _usuario);
            parametros_post.put("contrasena_", _contrasena);
            // All options and the POST parameters are set on the builder before execute, which
            // receives the URL as its only argument.
            new asyncTask(this).
                    setParametrosPost(parametros_post).setMostrarMensajeError(false).setMostrarAlertError(true).
                    setMensajeDialog("Iniciando sesión...").
                    execute(ruta);
        }
    }

    ///////////////////////// clases /////////////////////////
    private class asyncTask extends descarga_json<Boolean>{
        public asyncTask(Context contexto) {
            super(contexto);
        }
        @Override
        public void sinConexionInternet() {

        }

        @Override
        public Boolean obtenerArray(String resultadoStr) throws JSONException {
            // The user record is read from element 1, so element 0 of the response is skipped.
            // getString throws JSONException if any key is missing, and then nothing is returned.
            JSONArray arrayJSON = new JSONArray(resultadoStr);
            JSONObject obj = arrayJSON.getJSONObject(1);

            datos.id_usuario = obj.getString("id_usuario");
            // usuario and correo are both filled from correo_usuario.
            datos.usuario = obj.getString("correo_usuario");
            datos.nombre_usuario = obj.getString("nombre_usuario");
            datos.password_usuario = obj.getString("contrasena");
            datos.correo = obj.getString("correo_usuario");
            datos.id_ciudad_usuario = obj.getString("id_ciudad");
            datos.nombre_ciudad_usuario = obj.getString("nombre_ciudad");

            return true;
        }

        @Override
        public void despuesEjecucion(Boolean resultado) {
            // Only a non-null true result logs the user in; any other result leaves this screen
            // open.
            if(resultado != null && resultado) {
                funciones.guardarValorPref(new String[]{"_logeado_", "true"}
                        ,new String[]{"_usuario_",datos.usuario}
                        ,new String[]{"_contra_",datos.password_usuario}
                        ,new String[]{"_id_usuario_",datos.id_usuario});

                Intent i = new Intent(contexto, principal.class);
                // CLEAR_TASK with NEW_TASK starts principal as the root of a new task and clears
                // the old activities; finish also closes this one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        }
    }
}
