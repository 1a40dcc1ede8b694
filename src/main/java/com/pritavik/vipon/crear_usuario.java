/*
 * Activity for a sign-up form: it checks name, email, password and its confirmation in that order,
 * stops at the first failure with an alert and focus on that field, and otherwise posts the form
 * to post_usuario.php through a descarga_json subclass. Tapping the birth-date field opens a date
 * picker whose choice is written to that field both as text and as a tag.
 */
package com.pritavik.vipon;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONException;

public class crear_usuario extends AppCompatActivity {

    private static final String TAG = "crear_usuario LOG";
    Context contexto;

    TextView txtNombre, txtFechaNacimiento, txtTelefono, txtCorreo, txtContrasena, txtContrasena2;
    private final String ruta = datos.ruta_webservice + "post_usuario.php";

    /**
     * Initial date of the picker. An mYear of 0 marks that the picker has not been opened yet, and
     * onDateSet never writes these fields back.
     */
    private int mYear=0, mMonth=0, mDay=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_usuario);
        contexto = this;
        funciones.definirToolbar(this, "Crear usuario");

        txtNombre = findViewById(R.id.txtNombre_Usuario);
        txtCorreo = findViewById(R.id.txtCorreo_Usuario);
        txtContrasena = findViewById(R.id.txtContrasena_Usuario);
        txtContrasena2 = findViewById(R.id.txtContrasena2_Usuario);
        txtFechaNacimiento = findViewById(R.id.txtFechaNac_Usuario);
        txtFechaNacimiento.setOnClickListener(click_Usuario);
    }

    View.OnClickListener click_Usuario = new View.OnClickListener(){
        public void onClick(View v){
            switch (v.getId()) {
                case R.id.txtFechaNac_Usuario:
                        final Calendar calendario = Calendar.getInstance();
                        // Month and day test mYear before the year line replaces it. Assigning
                        // mYear first would leave them at 0. Calendar months are zero-based, so
                        // March is 2.
                        mMonth   = mYear == 0? calendario.get(Calendar.MONTH) : mMonth;
                        mDay = mYear == 0? calendario.get(Calendar.DAY_OF_MONTH) : mDay;
                        mYear   = mYear == 0? calendario.get(Calendar.YEAR) : mYear;

                        DatePickerDialog datePickerDialog = new DatePickerDialog(crear_usuario.this,
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        // monthOfYear is zero-based, so day 5 of month index 2 in
                                        // year Y shows as "5/3/Y" and is tagged "Y-3-5", with no
                                        // zero padding.
                                        txtFechaNacimiento.setText(dayOfMonth + "/"
                                                + (monthOfYear + 1) + "/" + year);
                                        txtFechaNacimiento.setTag(year + "-"
                                                + (monthOfYear + 1) +
                                                "-" + dayOfMonth);

                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.show();
                    break;
            }
        }
    };

    /**
     * Checks use trimmed text, but the posted values are untrimmed, so passwords "abc " and "abc"
     * pass the match test while "abc " is sent. Only one alert appears per call, for the first
     * failing check.
     */
    public void registrar_Usuario(View v){
        if (txtNombre.getText().toString().trim().equals("")){
            funciones.mostrar_alert(this, "Ingrese su nombre");
            txtNombre.requestFocus();
        }
        else if (txtCorreo.getText().toString().trim().equals("")){
            funciones.mostrar_alert(this, "Ingrese su correo electrónico");
            txtCorreo.requestFocus();
        }
        else if (txtContrasena.getText().toString().trim().equals("")){
            funciones.mostrar_alert(this, "Ingrese su contraseña");
            txtContrasena.requestFocus();
        }
        else if (!txtContrasena.getText().toString().trim().equals(txtContrasena2.getText().toString().trim())) {
            funciones.mostrar_alert(this, "Las contraseñas no coinciden");
            txtContrasena2.requestFocus();
        }
        else{

            ContentValues parametros_post = new ContentValues();
            parametros_post.put("nombre_", txtNombre.getText().toString());
            parametros_post.put("fecha_", "");
            parametros_post.put("no_telefono_", "");
            parametros_post.put("correo_", txtCorreo.getText().toString());
            parametros_post.put("contrasena_", txtContrasena.getText().toString());

            // Registration runs asynchronously: this method returns before the server answers, and
            // the result is handled in asyncTask.
            new asyncTask(crear_usuario.this).setParametrosPost(parametros_post).setMensajeDialog("Registrando usuario...")
                    .execute(ruta);
        }

    }

    /**
     * The response body is ignored, because obtenerArray yields true for any text, so only the
     * error callback affects the screen.
     */
    private class asyncTask extends descarga_json<Boolean> {

        public asyncTask(Context contexto) {
            super(contexto);
        }

        @Override
        public Boolean obtenerArray(String resultadoStr) throws JSONException {
            return true;
        }

        @Override
        public void sinConexionInternet() {
        }

        @Override
        public void despuesEjecucionConError(String numero_error, String mensaje_error) {
            // Only error code "2" closes the form. Any other code keeps the activity open with the
            // entered data.
            if (numero_error.equals("2"))
                crear_usuario.this.finish();
        }

        @Override
        public void despuesEjecucion(Boolean resultado) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean manejado;
        // The toolbar's home button closes the activity, and other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            manejado = true;
        }
        else
            manejado =  super.onOptionsItemSelected(item);
        return manejado;
    }

}
