package com.pritavik.vipon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

public class splashScreen extends Activity {

    private Context contexto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        contexto=this;
        //Antes de definir nada de preferencias, primero tenemos que recuperar sino volvemos a definir todo el archivo de configuración.
        //Se llama a la función que se encarga de recuperar todos los datos de las preferencias.
        funciones.recuperarPreferencias(this);

        new AsyncTask<Boolean,Void,Void>(){
            @Override
            protected Void doInBackground(Boolean... booleans) {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                Boolean sesionIniciada=Boolean.parseBoolean(funciones.recuperarValorPref("_logeado_","false"));

                //Con sesión iniciada y credenciales guardadas se va al menú principal.
                if (sesionIniciada
                        && !funciones.recuperarValorPref("_usuario_","").equals("")
                        && !funciones.recuperarValorPref("_contra_","").equals("")
                        && !funciones.recuperarValorPref("_id_usuario_","").equals(""))
                {
                    //Llama al principal y finaliza esta activity.
                    startActivity(new Intent(splashScreen.this,principal.class));
                    splashScreen.this.finish();
                }
                else
                {
                    startActivity(new Intent(splashScreen.this,acceso.class));
                    splashScreen.this.finish();
                }
            }
        }.execute(true);
    }
}
