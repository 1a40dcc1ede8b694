package com.pritavik.vipon;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

/**
 * The app's start under Robolectric, its host here: the launcher activity with the web service
 * replacement running (started and pointed at by base_prueba), then a login as the seeded user
 * (-Dusuario, -Dcontrasena).
 * Run: mvn -q test -Dtest=iniciar_app
 */
public class iniciar_app extends base_prueba {

    @Test
    public void iniciar() {
        System.out.println("Servicio web: " + datos.ruta_webservice);

        Activity pantalla = abrir(splashScreen.class);
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
        pantalla = abrir(acceso.class, siguiente(pantalla));
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());

        ((EditText) pantalla.findViewById(R.id.txtUsuario)).setText(System.getProperty("usuario", "ana@correo.example"));
        ((EditText) pantalla.findViewById(R.id.txtPassword)).setText(System.getProperty("contrasena", "clave123"));
        pantalla.findViewById(R.id.btnIngresar).performClick();
        pantalla = abrir(principal.class, siguiente(pantalla));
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
}
