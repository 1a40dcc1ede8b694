/*
 * Tests for the categories screen, the official accounts list and a single account, each run with
 * the seeded user logged in. Each test opens a screen, waits for its download, lays the list out
 * and then checks row texts or the intent a tap starts. The account tests also read the map
 * fragment's recorded marker and camera, and check which rows and buttons are hidden when an
 * account lacks data.
 */
package com.pritavik.vipon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 15: categories, the accounts list and one account. */
public class prueba_cuentas extends base_prueba {

    @Before
    public void iniciarSesion() {
        // Runs after the base class's @Before, so the session is filled in after prepararServidor
        // has cleared it.
        sesionAna();
    }

    @Test
    public void categorias_conConteoYUnToqueListaSusCuentas() {
        categorias pantalla = abrir(categorias.class);
        // Three categories are expected, and each label carries a count in parentheses, including
        // a zero count.
        RecyclerView rv = lista(pantalla, R.id.rv_categorias, 3);
        assertEquals("Restaurantes (2)", texto(fila(rv, 0), R.id.lbNombreEmpresa_CuentaOficial));
        assertEquals("Tiendas (1)", texto(fila(rv, 1), R.id.lbNombreEmpresa_CuentaOficial));
        assertEquals("Servicios (0)", texto(fila(rv, 2), R.id.lbNombreEmpresa_CuentaOficial));

        // Tapping the first row must start the accounts list filtered by id_categoria "1". The
        // test then opens that list with the same intent and expects its two matching rows.
        fila(rv, 0).performClick();
        Intent i = shadowOf(pantalla).getNextStartedActivity();
        assertEquals("1", i.getStringExtra("id_categoria"));
        RecyclerView cuentas = lista(abrir(listado_cuentas_oficiales.class, i), R.id.rv_cuentas_oficiales, 2);
        assertEquals("Pizzería Don Luigi", texto(fila(cuentas, 0), R.id.lbNombreEmpresa_CuentaOficial));
        assertEquals("Café La Esquina", texto(fila(cuentas, 1), R.id.lbNombreEmpresa_CuentaOficial));
    }

    @Test
    public void listadoCuentas_desdeElMenuMuestraTodasYAbreLaElegida() {
        principal menu = abrir(principal.class);
        menu.findViewById(R.id.btCuentas).performClick();
        listado_cuentas_oficiales pantalla = abrir(listado_cuentas_oficiales.class,
                shadowOf(menu).getNextStartedActivity());
        RecyclerView rv = lista(pantalla, R.id.rv_cuentas_oficiales, 3);
        // Exactly one item decoration is expected on the list.
        assertEquals(1, rv.getItemDecorationCount());
        View zapateria = fila(rv, 1);
        assertEquals("Zapatería El Paso", texto(zapateria, R.id.lbNombreEmpresa_CuentaOficial));
        // The row's loading panel is hidden only from Picasso's callback in cargarImagen, so the
        // looper clock has to advance before it becomes GONE.
        esperarConReloj(() -> zapateria.findViewById(R.id.panelCargando).getVisibility() == View.GONE);

        zapateria.performClick();
        Intent i = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(cuenta_oficial.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("id_cuenta"));
    }

    private static cuenta_oficial cuenta(String id) {
        cuenta_oficial pantalla = abrir(cuenta_oficial.class,
                new Intent(RuntimeEnvironment.getApplication(), cuenta_oficial.class).putExtra("id_cuenta", id));
        // A non-empty company name is taken as the sign that the account download has been
        // applied.
        esperar(() -> !texto(pantalla.getWindow().getDecorView(), R.id.lbNombreEmpresa_CuentaOficial).isEmpty());
        return pantalla;
    }

    /**
     * Clicks the button and returns the URL of the ACTION_VIEW intent it starts;
     * getNextStartedActivity consumes it, so each call sees only its own click.
     */
    private static String abre(cuenta_oficial pantalla, int boton) {
        pantalla.findViewById(boton).performClick();
        Intent i = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void cuentaOficial_completa_muestraDatosEnlacesYMapa() {
        // Account "1" has every field filled, so every row, link button and the map section should
        // be shown.
        cuenta_oficial pantalla = cuenta("1");
        View raiz = pantalla.getWindow().getDecorView();
        assertEquals("Pizzería Don Luigi", texto(raiz, R.id.lbNombreEmpresa_CuentaOficial));
        assertEquals("Calle Arce 123, San Salvador", texto(raiz, R.id.lbDireccionEmpresa_CuentaOficial));
        assertEquals("2222-1234", texto(raiz, R.id.lbTelefonoEmpresa_CuentaOficial));
        assertEquals("http://donluigi.example", texto(raiz, R.id.lbWebEmpresa_CuentaOficial));
        assertEquals("https://facebook.example/donluigi", abre(pantalla, R.id.btFacebook_CuentaOficial));
        assertEquals("https://instagram.example/donluigi", abre(pantalla, R.id.btInstagram_CuentaOficial));
        assertEquals("http://donluigi.example/galeria", abre(pantalla, R.id.btGaleria_CuentaOficial));

        GoogleMap mapa = ((SupportMapFragment) pantalla.getSupportFragmentManager()
                .findFragmentById(R.id.mapaEmpresa_CuentaOficial)).getMap();
        MarkerOptions marcador = mapa.marcadores.get(0);
        assertEquals(13.6989, marcador.posicion.latitude, 1e-9);
        assertEquals(-89.1914, marcador.posicion.longitude, 1e-9);
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, marcador.icono.tono, 0);
        assertEquals(marcador.posicion, mapa.posicionCamara);
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.layout_ubicacion_CuentaOficial).getVisibility());
    }

    @Test
    public void cuentaOficial_sinDatos_ocultaFilasEnlacesYMapa() {
        // Account "2" has no address, phone, web, Instagram, gallery or location, so every one of
        // those rows and buttons is expected to be GONE.
        cuenta_oficial pantalla = cuenta("2");
        for (int id : new int[]{R.id.layout_EmpresaDireccion_CuentaOficial, R.id.layout_EmpresaTelefono_CuentaOficial,
                R.id.layout_EmpresaWeb_CuentaOficial, R.id.btInstagram_CuentaOficial, R.id.btGaleria_CuentaOficial,
                R.id.layout_ubicacion_CuentaOficial})
            assertEquals(View.GONE, pantalla.findViewById(id).getVisibility());
        // The Facebook button stays visible even without an account; tapping it shows a toast
        // instead of starting an intent.
        pantalla.findViewById(R.id.btFacebook_CuentaOficial).performClick();
        assertEquals("No se ha registrado una cuenta de Facebook", ShadowToast.getTextOfLatestToast());
    }
}
