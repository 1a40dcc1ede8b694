/*
 * Static values shared across activities: web service and image base URLs, a Base64 form of
 * authString, and session fields for the current user, all starting as empty strings.
 */
package com.pritavik.vipon;

import android.util.Base64;

public class datos {

    static final String authString = "USUARIO_WEB:CONTRASENA_WEB";
    public static String ruta_webservice = "http://203.0.113.10:1800/webservice/";
    public static String ruta_imagenes_publicaciones = "http://203.0.113.10:1800/pub_cargadas/";
    public static String ruta_imagenes_logos = "http://203.0.113.10:1800/emp_logos/";
    /**
     * Encoded once at class load, without line breaks because of NO_WRAP.
     */
    final static String usuario_web =
            Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);

    public static String id_usuario = "";
    public static String usuario = "";
    public static String password_usuario = "";
    public static String nombre_usuario = "";
    public static String correo = "";
    public static String id_ciudad_usuario = "";
    public static String nombre_ciudad_usuario = "";

}
