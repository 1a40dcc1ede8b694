package com.pritavik.vipon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidor.servidor_web;

/**
 * The app's start under Robolectric, its host here: the launcher activity with the web service
 * replacement running, then a login as the seeded user (-Dusuario, -Dcontrasena).
 * Run: mvn -q test -Dtest=iniciar_app
 */
@RunWith(RobolectricTestRunner.class)
public class iniciar_app {

    @Test
    public void iniciar() throws Exception {
        servidor_web servidor = servidor_web.iniciar();
        datos.ruta_webservice = servidor.url() + "webservice/";
        datos.ruta_imagenes_publicaciones = servidor.url() + "pub_cargadas/";
        datos.ruta_imagenes_logos = servidor.url() + "emp_logos/";
        System.out.println("Servicio web: " + datos.ruta_webservice);

        Activity pantalla = Robolectric.buildActivity(splashScreen.class).setup().get();
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
        pantalla = Robolectric.buildActivity(acceso.class, siguiente(pantalla)).setup().get();
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());

        ((EditText) pantalla.findViewById(R.id.txtUsuario)).setText(System.getProperty("usuario", "ana@correo.example"));
        ((EditText) pantalla.findViewById(R.id.txtPassword)).setText(System.getProperty("contrasena", "clave123"));
        pantalla.findViewById(R.id.btnIngresar).performClick();
        pantalla = Robolectric.buildActivity(principal.class, siguiente(pantalla)).setup().get();
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName() + " (" + datos.nombre_usuario + ")");

        Toolbar barra = pantalla.findViewById(R.id.toolbar);
        System.out.println("  " + barra.getTitle() + " - " + barra.getSubtitle());
        imprimirBotones(pantalla.getWindow().getDecorView());
    }

    private static void imprimirBotones(View vista) {
        if (vista instanceof Button && vista.getVisibility() == View.VISIBLE)
            System.out.println("  [" + ((Button) vista).getText() + "]");
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                imprimirBotones(((ViewGroup) vista).getChildAt(i));
    }

    private static Intent siguiente(Activity pantalla) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(pantalla).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(10);
        }
        throw new IllegalStateException("La pantalla " + pantalla.getClass().getSimpleName() + " no abrió otra");
    }
}
