/*
 * JUnit tests run under Robolectric that drive the splash, login, registration, main and profile
 * screens through their views and handlers. Each test checks which screen is started next, the
 * toast or alert shown, and the session values kept through funciones and in the static datos
 * fields. The helpers ingresar, formulario and guardarSesion set up a login attempt, a filled
 * registration form or a stored session, while abrir, siguiente, alerta and esperar come from
 * base_prueba. One test points datos.ruta_webservice at its own local server that sends empty
 * replies.
 */
package com.pritavik.vipon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5: start, log in, register, keep the session and log out. */
public class prueba_sesion extends base_prueba {

    /**
     * Tests mask an intent's flags with this and compare, so the intent must carry both flags,
     * whatever other flags it has.
     */
    private static final int NUEVA_TAREA = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Test
    public void inicio_sinSesion_abreAcceso() {
        splashScreen splash = abrir(splashScreen.class);
        // With no stored session the splash must start acceso and also be finishing.
        assertEquals(acceso.class.getName(), siguiente(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void inicio_conSesionGuardada_abrePrincipal() {
        // A stored logged-in session written before the splash opens makes it start principal
        // instead of acceso.
        guardarSesion("clave123");
        splashScreen splash = abrir(splashScreen.class);
        assertEquals(principal.class.getName(), siguiente(splash).getComponent().getClassName());
    }

    /**
     * Opens a fresh acceso screen, fills both fields and taps the button; it returns the screen so
     * callers can read what it started, whether it is finishing, or the latest toast.
     */
    private static acceso ingresar(String usuario, String contrasena) {
        acceso pantalla = abrir(acceso.class);
        ((EditText) pantalla.findViewById(R.id.txtUsuario)).setText(usuario);
        ((EditText) pantalla.findViewById(R.id.txtPassword)).setText(contrasena);
        pantalla.findViewById(R.id.btnIngresar).performClick();
        return pantalla;
    }

    @Test
    public void acceso_conCredenciales_guardaSesionYAbrePrincipal() {
        Intent i = siguiente(ingresar("ana@correo.example", "clave123"));
        assertEquals(principal.class.getName(), i.getComponent().getClassName());
        assertEquals(NUEVA_TAREA, i.getFlags() & NUEVA_TAREA);
        assertEquals("Ana López", datos.nombre_usuario);
        assertEquals("San Salvador", datos.nombre_ciudad_usuario);
        // The logged flag is kept as the text "true", and the id and password as strings too.
        assertEquals("true", funciones.recuperarValorPref("_logeado_", ""));
        assertEquals("1", funciones.recuperarValorPref("_id_usuario_", ""));
        assertEquals("clave123", funciones.recuperarValorPref("_contra_", ""));
    }

    @Test
    public void acceso_camposVacios_avisanSinConsultar() {
        // Each empty field gives its own toast; the second case expects a password of one space to
        // count as empty.
        ingresar("", "clave123");
        assertEquals("Ingrese usuario", ShadowToast.getTextOfLatestToast());
        ingresar("ana@correo.example", " ");
        assertEquals("Ingrese contraseña", ShadowToast.getTextOfLatestToast());
        // A count of 0 in servidor.peticiones is how the test tells that both checks stopped the
        // login before any request.
        assertEquals(0, servidor.peticiones);
    }

    @Test
    public void acceso_rechazado_muestraElMensajeDelServidor() {
        acceso pantalla = ingresar("ana@correo.example", "otra");
        alerta("Usuario o contraseña incorrectos");
        assertFalse(pantalla.isFinishing());
        // The default "false" passed here also covers a key that was never written, so the test
        // passes only if no true flag was stored.
        assertEquals("false", funciones.recuperarValorPref("_logeado_", "false"));
    }

    @Test
    public void acceso_respuestaEnBlanco_seQuedaSinSesion() throws Exception {
        // Port 0 picks a free port; every path gets status 200 and, with length -1, no body at
        // all.
        HttpServer enBlanco = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        enBlanco.createContext("/", intercambio -> {
            intercambio.sendResponseHeaders(200, -1);
            intercambio.close();
        });
        enBlanco.start();
        try {
            datos.ruta_webservice = "http://127.0.0.1:" + enBlanco.getAddress().getPort() + "/";
            acceso pantalla = ingresar("ana@correo.example", "clave123");
            // Waits until the latest dialog stops showing before checking that the screen stayed
            // open and nothing was saved.
            esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(pantalla.isFinishing());
            assertEquals("false", funciones.recuperarValorPref("_logeado_", "false"));
        } finally {
            // stop(0) shuts the server down at once, and the finally block runs it even when an
            // assertion fails.
            enBlanco.stop(0);
        }
    }

    /**
     * Reaches crear_usuario the way the app does, by opening acceso, calling abrirRegistro and
     * opening the screen with the intent acceso started; it fills the four fields but does not
     * submit.
     */
    private static crear_usuario formulario(String nombre, String correo, String contrasena, String repetida) {
        acceso inicio = abrir(acceso.class);
        inicio.abrirRegistro(null);
        crear_usuario pantalla = abrir(crear_usuario.class, siguiente(inicio));
        ((TextView) pantalla.findViewById(R.id.txtNombre_Usuario)).setText(nombre);
        ((TextView) pantalla.findViewById(R.id.txtCorreo_Usuario)).setText(correo);
        ((TextView) pantalla.findViewById(R.id.txtContrasena_Usuario)).setText(contrasena);
        ((TextView) pantalla.findViewById(R.id.txtContrasena2_Usuario)).setText(repetida);
        return pantalla;
    }

    @Test
    public void registro_nuevoCorreo_seGuardaYCierraElFormulario() {
        crear_usuario pantalla = formulario("Marta Ruiz", "marta@correo.example", "secreta", "secreta");
        pantalla.registrar_Usuario(null);
        // The form closes only after the reply, hence the wait; logging in with the new account
        // must then reach principal.
        esperar(pantalla::isFinishing);
        assertEquals("Usuario registrado correctamente", ShadowToast.getTextOfLatestToast());
        assertEquals(principal.class.getName(),
                siguiente(ingresar("marta@correo.example", "secreta")).getComponent().getClassName());
    }

    @Test
    public void registro_correoExistente_avisaYSeQueda() {
        crear_usuario pantalla = formulario("Otra Ana", "ana@correo.example", "x", "x");
        pantalla.registrar_Usuario(null);
        esperar(() -> "El correo ya está registrado".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pantalla.isFinishing());
    }

    @Test
    public void registro_camposFaltantes_avisanSinEnviar() {
        // Each row holds name, email, password, repeat and the expected alert; each row breaks
        // only the rule it targets, and the email of one space must count as empty.
        String[][] casos = {
                {"", "a@b.example", "x", "x", "Ingrese su nombre"},
                {"Marta", " ", "x", "x", "Ingrese su correo electrónico"},
                {"Marta", "a@b.example", "", "", "Ingrese su contraseña"},
                {"Marta", "a@b.example", "x", "y", "Las contraseñas no coinciden"}};
        for (String[] c : casos) {
            formulario(c[0], c[1], c[2], c[3]).registrar_Usuario(null);
            alerta(c[4]);
        }
        assertEquals(0, servidor.peticiones);
    }

    @Test
    public void registro_fechaDeNacimiento_abreHoyYMuestraLaElegida() {
        // Empty email and passwords do no harm here because the form is never submitted.
        crear_usuario pantalla = formulario("Marta", "", "", "");
        TextView fecha = pantalla.findViewById(R.id.txtFechaNac_Usuario);
        fecha.performClick();
        DatePickerDialog dialogo = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        DatePicker selector = dialogo.getDatePicker();
        Calendar hoy = Calendar.getInstance();
        assertEquals(hoy.get(Calendar.YEAR), selector.getYear());
        assertEquals(hoy.get(Calendar.MONTH), selector.getMonth());
        assertEquals(hoy.get(Calendar.DAY_OF_MONTH), selector.getDayOfMonth());
        // DatePicker months start at 0, so 4 is May and the field must read 17/5/1990,
        // day/month/year with no zero padding.
        selector.updateDate(1990, 4, 17);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> fecha.getText().length() > 0);
        assertEquals("17/5/1990", fecha.getText().toString());
    }

    /**
     * Writes the four keys that a successful login leaves; a password other than clave123 lets a
     * test make the stored session fail.
     */
    private static void guardarSesion(String contrasena) {
        funciones.guardarValorPref(new String[]{"_logeado_", "true"}, new String[]{"_usuario_", "ana@correo.example"},
                new String[]{"_contra_", contrasena}, new String[]{"_id_usuario_", "1"});
    }

    @Test
    public void mantenerSesion_valida_recargaLosDatos() {
        guardarSesion("clave123");
        abrir(principal.class);
        // The wait ends once datos.id_usuario becomes "1", after which the reloaded name can be
        // read.
        esperar(() -> datos.id_usuario.equals("1"));
        assertEquals("Ana López", datos.nombre_usuario);
    }

    @Test
    public void mantenerSesion_rechazada_pideAutenticarseYAbreAcceso() {
        // A stored password that no longer matches makes principal show the alert; confirming it
        // must start acceso and finish principal.
        guardarSesion("cambiada");
        principal pantalla = abrir(principal.class);
        AlertDialog dialogo = (AlertDialog) alerta("Debe autenticarse nuevamente");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(acceso.class.getName(), siguiente(pantalla).getComponent().getClassName());
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void cerrarSesion_borraLaSesionYAbreAcceso() {
        guardarSesion("clave123");
        sesionAna();
        perfil pantalla = abrir(perfil.class);
        pantalla.cerarSesion_Perfil(null);
        Intent i = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(acceso.class.getName(), i.getComponent().getClassName());
        assertEquals(NUEVA_TAREA, i.getFlags() & NUEVA_TAREA);
        assertEquals("false", funciones.recuperarValorPref("_logeado_", ""));
        // The defaults "x" make these checks fail if the keys were removed, so logging out must
        // write them as empty strings.
        assertEquals("", funciones.recuperarValorPref("_contra_", "x"));
        assertEquals("", funciones.recuperarValorPref("_id_usuario_", "x"));
    }
}
