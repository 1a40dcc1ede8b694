/*
 * Downloads a JSON array from a web service on a background thread, turns it into a list of items
 * and hands that list to a recycler view adapter. Callers configure the task with chained setters,
 * then call execute with the URL as the first argument. onPreExecute checks connectivity and
 * either cancels the task or shows the loading view and dialog. doInBackground fetches the
 * response, checks the leading status object and delegates item parsing to obtenerArray, which
 * subclasses must override. onPostExecute hides the loading UI, then fills the adapter or reports
 * the stored error, and empty hooks let subclasses react at each stage.
 */
package com.pritavik.vipon;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase encargada de obtener datos de un webService de
 * tipo Array JSON y luego enviarlos al adaptador del
 * recyclerview.
 */


public class descarga_json_rv<Class> extends AsyncTask<String, Void, List<Class>> {
    final String TAG = "descarga_json_rv LOG";

    Context contexto;
    adaptador_recyclerview adaptador;
    ContentValues parametros_post = null;
    boolean mostrarDialog = true;
    /**
     * Pull-to-refresh view whose spinner is stopped when the task ends or finds no connection;
     * null means there is none.
     */
    SwipeRefreshLayout loaderLista = null;
    /**
     * mostrarMensajeError shows the error through funciones.mostrar_mensaje, mostrarAlertError
     * through funciones.mostrar_alert with alertCancelable as its cancelable flag; both can be on
     * at once.
     */
    boolean mostrarMensajeError = true;
    boolean mostrarAlertError = false;
    boolean alertCancelable = true;
    boolean mostrarMensajeSinConexion = true;

    /**
     * Replaced by a new dialog in every onPreExecute, so a dialog passed to setDialog or copied
     * from another task is not the one shown.
     */
    ProgressDialog progressDialog;
    boolean dialogCancelable = false;
    String mensajeDialog = "Descargando datos...";
    String tituloDialog = "";

    /**
     * Optional views: objetoCargando is visible only while loading, and objetoListaVacia is shown
     * when there is no connection or the result is null.
     */
    View objetoCargando = null;
    View objetoListaVacia = null;

    //Variables para errores.
    String mensaje_error = "";
    /**
     * Written in doInBackground on failure and read in onPostExecute; an empty mensaje_error means
     * nothing is reported. Code "100" marks a fetch or parse failure, and other codes come from
     * the server's success field.
     */
    String numero_error = "";

    /**
     * Constructor por defecto. Debe recibir el contexto
     * de la actividad donde se hace la llamada.
     */
    public descarga_json_rv(Context contexto,
                            adaptador_recyclerview adaptador) {

        establecerValores(contexto, adaptador);
    }

    /**
     * Constructor que recibe un objeto descarga_json_rv
     * para usar luego los métodos.
     */
    public descarga_json_rv(descarga_json_rv<Class> anterior) {
        // Copies the earlier task's configuration so the same request can be run again on a new
        // instance, since an AsyncTask executes only once; alertCancelable is not copied and keeps
        // its default of true.
        establecerValores(anterior.contexto, anterior.adaptador);

        this.parametros_post = anterior.parametros_post;
        this.mostrarDialog = anterior.mostrarDialog;
        this.loaderLista = anterior.loaderLista;
        this.mostrarMensajeError = anterior.mostrarMensajeError;
        this.progressDialog = anterior.progressDialog;
        this.dialogCancelable = anterior.dialogCancelable;
        this.mensajeDialog = anterior.mensajeDialog;
        this.tituloDialog = anterior.tituloDialog;
        this.objetoCargando = anterior.objetoCargando;
        this.mostrarAlertError = anterior.mostrarAlertError;
        this.objetoListaVacia = anterior.objetoListaVacia;
        this.mostrarMensajeSinConexion = anterior.mostrarMensajeSinConexion;
    }


    //Métodos que recibe los parámetros opcionas utilizados.
    descarga_json_rv<Class> setParametrosPost(ContentValues values) {
        // Each setter returns this so options can be chained, and only calls made before execute
        // matter, because the values are read from onPreExecute onward.
        parametros_post = values;
        return this;
    }

    descarga_json_rv<Class> setMostrarDialog(boolean mostrar) {
        mostrarDialog = mostrar;
        return this;
    }

    descarga_json_rv<Class> setMostrarLoaderLista(SwipeRefreshLayout loader) {
        loaderLista = loader;
        return this;
    }

    descarga_json_rv<Class> setMostrarMensajeError(boolean mostrarMensajeError) {
        this.mostrarMensajeError = mostrarMensajeError;
        return this;
    }

    descarga_json_rv<Class> setMostrarAlertError(boolean mostrarAlertError) {
        this.mostrarAlertError = mostrarAlertError;
        return this;
    }

    descarga_json_rv<Class> setAlertCancelable(boolean cancelable) {
        this.alertCancelable = cancelable;
        return this;
    }

    descarga_json_rv<Class> setDialog(ProgressDialog dialog) {
        this.progressDialog = dialog;
        return this;
    }

    descarga_json_rv<Class> setDialogCancelable(boolean cancelable) {
        this.dialogCancelable = cancelable;
        return this;
    }

    descarga_json_rv<Class> setMensajeDialog(String mensaje) {
        this.mensajeDialog = mensaje;
        return this;
    }

    descarga_json_rv<Class> setTituloDialog(String titulo) {
        this.tituloDialog = titulo;
        return this;
    }

    descarga_json_rv<Class> setObjetoCargando(View objetoCargando) {
        this.objetoCargando = objetoCargando;
        return this;
    }

    descarga_json_rv<Class> setObjetoListaVacia(View objetoListaVacia) {
        this.objetoListaVacia = objetoListaVacia;
        return this;
    }

    descarga_json_rv<Class> setMostrarMensajeSinConexion(Boolean mostrar) {
        this.mostrarMensajeSinConexion = mostrar;
        return this;
    }

    //Método que recibe los argumentos con el contexto y el adaptador.
    protected final void establecerValores(Context contexto, adaptador_recyclerview adaptador) {

        this.contexto = contexto;
        this.adaptador = adaptador;
    }

    //Método que se llama cuando no se tiene conexión a internet.

    /**
     * Cuando no existe conexión a internet.
     */
    protected final void sinInternet() {
        // Runs on the UI thread from onPreExecute; it puts the list views back in their idle state
        // and lets the subclass react through sinConexionInternet before the task is cancelled.
        if (mostrarMensajeSinConexion)
            funciones.mostrar_mensaje(contexto, "Sin conexión a internet");

        if (objetoListaVacia!=null)
            objetoListaVacia.setVisibility(View.VISIBLE);

        if(loaderLista!=null)
            loaderLista.setRefreshing(false);

        if (objetoCargando!=null)
            objetoCargando.setVisibility(View.GONE);

        sinConexionInternet();

        // After this cancel, onPreExecute skips the loading setup, and the framework calls
        // onCancelled instead of onPostExecute, so no cleanup or result hooks run.
        cancel(true);
    }

    //Seteo de los atributos antes de iniciar.
    @Override
    protected final void onPreExecute() {

        super.onPreExecute();

        // Created before the connectivity check so progressDialog is never null when onPostExecute
        // dismisses it; with mostrarDialog set, a second dialog replaces this one below.
        progressDialog = new ProgressDialog(contexto);

        if (objetoListaVacia!=null)
            objetoListaVacia.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));

        boolean conectadoInternet = funciones.conexionInternet(contexto);

        if (!conectadoInternet)
            sinInternet();

        if (!isCancelled()) {
            antesEjecucion();

            if (objetoListaVacia!=null)
                objetoListaVacia.setVisibility(View.GONE);

            if (objetoCargando!=null)
                objetoCargando.setVisibility(View.VISIBLE);

            if (mostrarDialog) {
                progressDialog = new ProgressDialog(contexto);
                progressDialog.setCancelable(dialogCancelable);
                progressDialog.setTitle(tituloDialog);
                progressDialog.setMessage(mensajeDialog);
                progressDialog.show();
            }
        }
    }

    //Cuando se completa el proceso de obtener los datos.
    @Override
    protected void onPostExecute(List<Class> resultado) {
        super.onPostExecute(resultado);
        if (!isCancelled()) {

            if(loaderLista!=null)
                loaderLista.setRefreshing(false);

            if (objetoCargando!=null)
                objetoCargando.setVisibility(View.GONE);

            //Cierre de los procedimientos.
            if (mostrarDialog) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }

            // An empty but non-null list still replaces the adapter's data and leaves the empty
            // view hidden; a blank response produces exactly this case.
            if (resultado != null) {

                if(adaptador!=null){
                    adaptador.setLista(resultado);
                    adaptador.notifyDataSetChanged();
                }

                despuesEjecucion(resultado);
            } else {

                if (objetoListaVacia!=null)
                    objetoListaVacia.setVisibility(View.VISIBLE);

                if (!mensaje_error.equals("")) {

                    despuesEjecucionConError(numero_error, mensaje_error);

                    if (mostrarMensajeError) {
                        funciones.mostrar_mensaje(contexto, mensaje_error);
                    }

                    if (mostrarAlertError) {
                        funciones.mostrar_alert(contexto, mensaje_error, alertCancelable, android.R.drawable.ic_dialog_alert);
                    }
                }
            }
        }
    }

    //Proceso en segundo plano. Obtener los datos a través del webservice.
    @Override
    protected List<Class> doInBackground(String... params) {

        enEjecucion();

        if (isCancelled())
            return null;
        else {
            List<Class> lista = new ArrayList<>();

            try {

                // Only the first execute argument is used; calling execute with no arguments
                // throws here and is reported as code "100".
                String url = params[0];

                String resultado = funciones.obtenerJSON(url, parametros_post);

                JSONArray datos = null;

                if (!resultado.trim().equals("")) {
                    datos = new JSONArray(resultado);

                    JSONObject obj;

                    try {
                        // Expected form: an array whose first element is the status object, for
                        // example [{"success":"1"}, item, item]. On success "1" the whole raw
                        // string goes to obtenerArray.
                        obj = datos.getJSONObject(0);

                        if (obj.getString("success").equals("1")) {
                            obtenerArray(resultado, lista);
                        } else {

                            // For example [{"success":"3","mensaje":"..."}] stores code "3" with
                            // that message and returns null.
                            numero_error = obj.getString("success");

                            mensaje_error = obj.getString("mensaje");

                            return null;
                        }
                    } catch (JSONException e0) {
                        // Reached when element 0 is not an object, or when obtenerArray threw a
                        // JSONException; it retries with the status object nested one level
                        // deeper, as in [[{"success":"1"}, ...]].
                        try {
                            e0.printStackTrace();

                            JSONArray array_datos = datos.getJSONArray(0);

                            obj = array_datos.getJSONObject(0);


                            if (obj.getString("success").equals("1")) {
                               obtenerArray(resultado,lista);
                            } else {

                                numero_error = obj.getString("success");

                                mensaje_error = obj.getString("mensaje");

                                return null;
                            }
                        } catch (Exception e1) {

                            e1.printStackTrace();

                            // Any failure of the nested form, including a missing success or
                            // mensaje key, ends as code "100" with the no-connection message.
                            numero_error = "100";
                            mensaje_error = "Sin conexión a internet";

                            return null;
                        }
                    }
                }

            } catch (Throwable t) {
                // Catches failures of the fetch itself, and any non-JSON exception from
                // obtenerArray, such as the IllegalStateException of the default implementation.
                t.printStackTrace();
                numero_error = "100";
                mensaje_error = "Sin conexión a internet";

                return null;
            }
            return lista;
        }

    }

    /**
     * Proceso mientras que se está obteniendo la información.
     * Es llamado luego del preExecute();
     */
    public void enEjecucion() {
    }

    /**
     * Se ejecuta cuando se ha establecido conexion a internet y ha iniciado
     * el proceso onPreExecute.
     */
    public void antesEjecucion() {
    }

    /**
     * Se ejecuta cuando el webService devuelve una respuesta
     * evaluada como "correcta".
     */
    public  void obtenerArray(String resultado,  List<Class> lista) throws JSONException {
        // Subclasses must override this to parse resultado and add items to lista; the exception
        // thrown here is caught in doInBackground and reported as code "100".
        throw new IllegalStateException("Debes sobreescribir este método.");
    }

    /**
     * Se ejecuta dentro del onPostExecute() cuando se obtuvo un resultado.
     */
    public void despuesEjecucion(List<Class> resultado) {
    }

    /**
     * Se ejecuta cuando ocurrió un error durante el proceso.
     */
    public void despuesEjecucionConError(String numero_error, String mensaje_error) {
    }

    /**
     * Se ejecuta si el usuario no cuenta con una conexion a internet.
     */
    public void sinConexionInternet(){}

}
