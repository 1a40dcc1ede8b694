/*
 * Tests for the main menu and its buttons, the floating menu and back handling, the in-development
 * screen, changing the city from the profile, the city search filter, sending comments and the
 * offline case. Each test starts logged in, with the seeded credentials saved in preferences.
 * Several tests pass an activity's started intent or result straight into the next screen, and
 * they check the server's request counter to confirm what was or was not sent.
 */
package com.pritavik.vipon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 8 and 16 to 19: main menu, profile, city search, comments and no connection. */
public class prueba_menu extends base_prueba {

    @Before
    public void iniciarSesion() {
        sesionAna();
        // Works only because the base @Before has already loaded preferences; the keys are the
        // ones this test expects the app to read saved credentials from.
        funciones.guardarValorPref(new String[]{"_usuario_", "ana@correo.example"}, new String[]{"_contra_", "clave123"});
    }

    private static String abre(Activity pantalla, int boton) {
        pantalla.findViewById(boton).performClick();
        // Returns only the target class name, which is enough to check the navigation of each
        // button in turn.
        return shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void principal_barraYBotonesAbrenCadaPantalla() {
        principal pantalla = abrir(principal.class);
        Toolbar barra = pantalla.findViewById(R.id.toolbar);
        assertEquals("VIPON", barra.getTitle().toString());
        assertEquals("Promociones y cupones cerca de ti", barra.getSubtitle().toString());
        // Each click queues one intent and abre consumes it, so every assertion sees the screen
        // opened by its own button.
        assertEquals(promociones.class.getName(), abre(pantalla, R.id.btPromociones));
        assertEquals(cupones.class.getName(), abre(pantalla, R.id.btCupones));
        assertEquals(categorias.class.getName(), abre(pantalla, R.id.btCategorias));
        assertEquals(perfil.class.getName(), abre(pantalla, R.id.btPerfil));
        assertEquals(listado_cuentas_oficiales.class.getName(), abre(pantalla, R.id.btCuentas));
        assertEquals(en_desarrollo.class.getName(), abre(pantalla, R.id.btGuardado));
    }

    @Test
    public void principal_menuFlotanteCompartirComentariosYAtras() {
        principal pantalla = abrir(principal.class);
        pantalla.findViewById(R.id.fabCompartir).performClick();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent, and the shared text is
        // expected to start with the download invitation.
        Intent selector = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent compartir = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).startsWith("Descarga la app"));
        assertEquals(enviar_comentarios.class.getName(), abre(pantalla, R.id.fabComentarios));

        FloatingActionsMenu menu = pantalla.findViewById(R.id.fabOpciones_Principal);
        // With the floating menu open, the first back press only collapses it and the activity
        // stays. The second press finishes the activity.
        menu.expand();
        pantalla.onBackPressed();
        assertFalse(menu.isExpanded());
        assertFalse(pantalla.isFinishing());
        pantalla.onBackPressed();
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void enDesarrollo_cerrarVuelve() {
        en_desarrollo pantalla = abrir(en_desarrollo.class);
        pantalla.findViewById(R.id.btCerrarEnDesarrollo).performClick();
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void perfil_cambiarCiudad_laMuestraYElServidorLaGuarda() {
        perfil pantalla = abrir(perfil.class);
        assertEquals("Hola, Ana López", texto(pantalla.getWindow().getDecorView(), R.id.lbNombreUsuario_Perfil));
        assertEquals("San Salvador", texto(pantalla.getWindow().getDecorView(), R.id.lbCiudad_Perfil));

        pantalla.findViewById(R.id.btCambiarCiudad_Perfil).performClick();
        // The profile starts the city search for a result, and the request intent is kept so the
        // result can be delivered back for it.
        Intent pedido = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        buscar_ciudad ciudades = abrir(buscar_ciudad.class, pedido);
        // Four cities are listed; row index 2 is the city the assertions after the result expect.
        fila(lista(ciudades, R.id.rv_ciudades, 4), 2).performClick();
        // Delivers the search screen's result intent to the profile as RESULT_OK, as the system
        // would when the search finishes.
        shadowOf(pantalla).receiveResult(pedido, Activity.RESULT_OK, shadowOf(ciudades).getResultIntent());
        assertEquals("San Miguel", texto(pantalla.getWindow().getDecorView(), R.id.lbCiudad_Perfil));
        // Waits until the server has counted two requests since its reset.
        esperar(() -> servidor.peticiones == 2);

        // Clearing the name and reopening the main menu checks that the city now comes back from
        // the server, with id "3".
        datos.nombre_ciudad_usuario = "";
        abrir(principal.class);
        esperar(() -> datos.nombre_ciudad_usuario.equals("San Miguel"));
        assertEquals("3", datos.id_ciudad_usuario);
    }

    @Test
    public void buscarCiudad_elTextoFiltraYUnToqueDevuelveLaCiudad() {
        buscar_ciudad pantalla = abrir(buscar_ciudad.class);
        RecyclerView rv = lista(pantalla, R.id.rv_ciudades, 4);
        Toolbar barra = pantalla.findViewById(R.id.toolbar);
        ((SearchView) barra.getMenu().findItem(R.id.buscar_Ciudad).getActionView()).setQuery("SAN ", false);
        rv = lista(pantalla, R.id.rv_ciudades, 2);
        assertEquals("San Salvador", texto(fila(rv, 0), R.id.lbTextoItemSimple));
        assertEquals("San Miguel", texto(fila(rv, 1), R.id.lbTextoItemSimple));

        fila(rv, 1).performClick();
        // Tapping a row finishes the search with RESULT_OK and returns both the id and the name of
        // the city.
        assertTrue(pantalla.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
        assertEquals("3", shadowOf(pantalla).getResultIntent().getStringExtra("id_ciudad"));
        assertEquals("San Miguel", shadowOf(pantalla).getResultIntent().getStringExtra("nombre_ciudad"));
    }

    private static enviar_comentarios comentar(String comentario) {
        enviar_comentarios pantalla = abrir(enviar_comentarios.class);
        ((EditText) pantalla.findViewById(R.id.txtComentario_Comentarios)).setText(comentario);
        // Calls the screen's click handler directly with a null view, skipping the send button.
        pantalla.enviar_Comentarios(null);
        return pantalla;
    }

    @Test
    public void comentarios_seGuardanMuestranElMensajeYCierran() {
        // The surrounding spaces are expected to be trimmed before sending. The stored comment is
        // expected to carry user id "1" from sesionAna.
        enviar_comentarios pantalla = comentar("  Más cupones, por favor ");
        alerta("¡Gracias! Hemos recibido tu comentario.");
        assertTrue(pantalla.isFinishing());
        assertEquals("1", servidor.comentarios.get(0)[0]);
        assertEquals("Más cupones, por favor", servidor.comentarios.get(0)[1]);
    }

    @Test
    public void comentarios_enBlanco_avisaSinEnviar() {
        // Text made only of spaces must raise the warning dialog, leave the screen open and send
        // no request.
        enviar_comentarios pantalla = comentar("   ");
        alerta("Ingrese su comentario");
        assertFalse(pantalla.isFinishing());
        assertEquals(0, servidor.peticiones);
    }

    @Test
    public void sinConexion_avisaYNoConsulta() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        abrir(categorias.class);
        esperar(() -> "Sin conexión a internet".equals(ShadowToast.getTextOfLatestToast()));
        // The pause and one more looper pass give any request that would still go out time to be
        // counted before asserting that there were none.
        Thread.sleep(200);
        esperar(() -> true);
        assertEquals(0, servidor.peticiones);
    }
}
