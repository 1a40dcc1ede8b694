package com.pritavik.vipon;

import android.content.Context;

import java.util.List;

import org.json.JSONException;

// Variante de descarga_json_rv que trabaja con un único objeto en lugar de una lista
public class descarga_json<Class> extends descarga_json_rv<Class> {

    public descarga_json(descarga_json_rv<Class> anterior) {
        super(anterior);
    }

    public descarga_json(Context contexto){
        super(contexto, null);
    }

    @Override
    public final void obtenerArray(String resultadoStr, List<Class> lista) throws JSONException {
        lista.add(obtenerArray(resultadoStr));
    }

    public Class obtenerArray(String resultadoStr) throws JSONException {
        throw new IllegalStateException("Debes sobreescribir este método.");
    }

    // A blank response gives an empty list, which reaches the subclass as null.
    @Override
    public final void despuesEjecucion(List<Class> resultado) {
        despuesEjecucion(resultado.isEmpty() ? null : resultado.get(0));
    }

    public void despuesEjecucion(Class resultado) {
    }
}
