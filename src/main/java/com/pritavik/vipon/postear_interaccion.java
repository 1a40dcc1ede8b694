/*
 * Records a user's interaction with a publication by posting the user id, the publication id and a
 * numeric interaction type to post_interaccion.php in a background task. postear returns without
 * waiting for the request.
 */
package com.pritavik.vipon;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONException;

/**
 * Archivo encargado de postear las interacciones del usuario.
 */


public class postear_interaccion {
    private static final String TAG = "postear_interaccion LOG";
    private static final String ruta = datos.ruta_webservice + "post_interaccion.php";

    public enum tipo_interaccion {
        VISTO,
        COMPARTIDO,
        ME_GUSTA,
    }

    public static boolean postear(Context contexto, tipo_interaccion tipo, int id_publicacion, boolean estado_default) {
        // Maps VISTO to 1, COMPARTIDO to 2 and ME_GUSTA to 3; every constant has a case, so -1 is
        // never sent.
        int id_tipo = -1;

        switch (tipo) {
            case VISTO:
                id_tipo = 1;
                break;

            case COMPARTIDO:
                id_tipo = 2;
                break;
            case ME_GUSTA:
                id_tipo = 3;
                break;
        }

        ContentValues parametros_post = new ContentValues();
        parametros_post.put("id_usuario_", datos.id_usuario);
        parametros_post.put("id_publicacion_", id_publicacion);
        parametros_post.put("tipo_interaccion_", id_tipo);

        new asyncTask(contexto)
                .setParametrosPost(parametros_post)
                .setMensajeDialog("Registrando usuario...")
                .execute(ruta);

        // Returns the caller's estado_default unchanged, so the result never reflects whether the
        // server accepted the interaction.
        return estado_default;
    }

    /**
     * asyncrhonous para postear la interacción del usuario.
     */
    private static class asyncTask extends descarga_json<Boolean> {

        public asyncTask(Context contexto) {
            super(contexto);
        }

        @Override
        public void sinConexionInternet() {

        }

        @Override
        public Boolean obtenerArray(String resultado) throws JSONException {
            // Returns true without reading the response.
            return true;
        }

        @Override
        public void despuesEjecucionConError(String numero_error, String mensaje_error) {
            if (!numero_error.equals("2")) {
            }
        }

        @Override
        public void despuesEjecucion(Boolean resultado) {
        }
    }

}
