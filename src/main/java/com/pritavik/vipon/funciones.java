/*
 * Static helpers shared by the app's screens, covering saved settings, toasts and dialogs, the top
 * bar, network checks, HTTP POST requests and image loading. The settings helpers all go through
 * one static preferences handle, so recuperarPreferencias must run before recuperarValorPref or
 * guardarValorPref is called. obtenerJSON sends the form fields synchronously on the calling
 * thread and returns the raw response text for the caller to parse. cargarImagen shows a loading
 * panel and hides it again from Picasso's callback once the image succeeds or fails.
 */
package com.pritavik.vipon;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Funciones compartidas por las pantallas: preferencias, mensajes, barra,
 * conexión y descargas.
 */
public class funciones {

    /**
     * Null until recuperarPreferencias assigns it, so reading or saving before that throws
     * NullPointerException; the one handle serves the whole process.
     */
    private static SharedPreferences preferencias;

    //Carga el archivo de configuración que leen y escriben las demás funciones de preferencias.
    public static void recuperarPreferencias(Context contexto) {
        // Calling this again just reopens the same "configuracion" file, so repeated calls from
        // several screens are harmless.
        preferencias = contexto.getSharedPreferences("configuracion", Context.MODE_PRIVATE);
    }

    public static String recuperarValorPref(String llave, String valorDefecto) {
        // valorDefecto comes back only when the key was never stored.
        return preferencias.getString(llave, valorDefecto);
    }

    //Cada par es {llave, valor}.
    public static void guardarValorPref(String[]... pares) {
        // Every pair goes into one editor and is applied once, so all pairs become visible
        // together. For a repeated key the later pair wins: {"a","1"},{"a","2"} leaves "2".
        SharedPreferences.Editor editor = preferencias.edit();
        // Each pair needs at least two elements, or par[1] throws ArrayIndexOutOfBoundsException;
        // any extra elements are ignored.
        for (String[] par : pares)
            editor.putString(par[0], par[1]);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new values.
        editor.apply();
    }

    public static void mostrar_mensaje(Context contexto, String mensaje) {
        Toast.makeText(contexto, mensaje, Toast.LENGTH_SHORT).show();
    }

    public static void mostrar_alert(Context contexto, String mensaje) {
        // The short form makes the dialog cancelable and gives it the platform info icon.
        mostrar_alert(contexto, mensaje, true, android.R.drawable.ic_dialog_info);
    }

    public static void mostrar_alert(Context contexto, String mensaje, boolean cancelable, int icono) {
        // The button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(contexto)
                .setMessage(mensaje)
                .setIcon(icono)
                .setCancelable(cancelable)
                .setPositiveButton("Aceptar", null)
                .show();
    }

    //Usa la barra R.id.toolbar de la pantalla como action bar, con el título y la flecha de regreso.
    public static boolean definirToolbar(AppCompatActivity actividad, String titulo) {
        Toolbar toolbar = actividad.findViewById(R.id.toolbar);
        // Returns false without touching the action bar when the layout has no R.id.toolbar, so
        // callers can tell the bar was not installed.
        if (toolbar == null)
            return false;
        actividad.setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just installed the toolbar.
        actividad.getSupportActionBar().setTitle(titulo);
        actividad.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    public static boolean conexionInternet(Context contexto) {
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, and the method then reports no connection
        // without dereferencing it.
        NetworkInfo red = cm.getActiveNetworkInfo();
        return red != null && red.isConnected();
    }

    //POST de los parámetros como campos de formulario; devuelve el cuerpo de la respuesta.
    public static String obtenerJSON(String url, ContentValues parametros) throws Exception {
        StringBuilder cuerpo = new StringBuilder();
        // A null parametros sends a POST with an empty body.
        if (parametros != null)
            for (String llave : parametros.keySet()) {
                // The '&' goes only between pairs. With a=1 and b="x y" the body is "a=1&b=x+y",
                // because URLEncoder writes a space as '+'. Pair order follows the key set, which
                // is not guaranteed.
                if (cuerpo.length() > 0)
                    cuerpo.append('&');
                cuerpo.append(URLEncoder.encode(llave, "UTF-8")).append('=')
                        .append(URLEncoder.encode(parametros.getAsString(llave), "UTF-8"));
            }

        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        try {
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            // The value of datos.usuario_web goes after "Basic " as it stands; no encoding is done
            // here.
            conexion.setRequestProperty("Authorization", "Basic " + datos.usuario_web);
            conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream salida = conexion.getOutputStream();
            salida.write(cuerpo.toString().getBytes("UTF-8"));
            salida.close();

            // For an HTTP error status this throws IOException, so error responses reach the
            // caller as exceptions and never as a returned body.
            InputStream entrada = conexion.getInputStream();
            ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
            byte[] bufer = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = entrada.read(bufer)) != -1; )
                respuesta.write(bufer, 0, n);
            entrada.close();
            // The body is decoded only after all of it has been read, so a multi-byte UTF-8
            // character split across two chunks still decodes correctly.
            return respuesta.toString("UTF-8");
        } finally {
            // Runs on both success and exception so the connection is always released.
            conexion.disconnect();
        }
    }

    //Carga la imagen con Picasso; el panel de carga se oculta cuando termina, bien o mal.
    public static void cargarImagen(String url, View imagen, final View panelCargando, Context contexto) {
        // imagen must be an ImageView or the cast below throws. The panel is shown first, and each
        // callback hides it on the main thread whatever the outcome.
        panelCargando.setVisibility(View.VISIBLE);
        Picasso.with(contexto).load(url).into((ImageView) imagen, new Callback() {
            @Override
            public void onSuccess() {
                panelCargando.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                panelCargando.setVisibility(View.GONE);
            }
        });
    }
}
