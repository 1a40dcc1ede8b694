/*
 * Tests for the promotions and coupons lists, the image viewer with its like button and overlays,
 * and postear_interaccion called directly. Rows are compared by their labels and by the drawable
 * resource each icon was created from. Tests that change server data reopen the promotions list
 * afterwards, to check that the change survived a fresh download. They wait on the server's
 * request count before reopening, so the reload never runs ahead of the update.
 */
package com.pritavik.vipon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9 to 12: promotions, coupons, the viewer and posting an interaction. */
public class prueba_publicaciones extends base_prueba {

    @Before
    public void iniciarSesion() {
        sesionAna();
    }

    private static int icono(View imagen) {
        // Reads, through Robolectric's drawable shadow, the resource id the icon was created from,
        // so an icon can be compared with an R.drawable constant.
        return shadowOf(((ImageView) imagen).getDrawable()).getCreatedFromResId();
    }

    /** Opens promotions and returns its list once the rows are there. */
    private static RecyclerView promociones(promociones[] pantalla) {
        // The one-slot array hands the opened activity back to the caller alongside the returned
        // list, for checking the intents it starts.
        pantalla[0] = abrir(promociones.class);
        return lista(pantalla[0], R.id.rv_promociones, 2);
    }

    @Test
    public void promociones_muestranLasVigentesComoLasCalculaElServidor() {
        promociones[] pantalla = new promociones[1];
        RecyclerView rv = promociones(pantalla);
        View pizza = fila(rv, 0), cafe = fila(rv, 1);
        assertEquals("Pizzería Don Luigi", texto(pizza, R.id.lbEmpresa_Promocion));
        assertEquals("2x1 en pizzas medianas", texto(pizza, R.id.lbTexto_Promocion));
        // The first promotion has one interest and is not liked by this user, which the test
        // expects to show as the fill2 icon. Its "new" badge is visible, while the second row's
        // badge is hidden.
        assertEquals("1 mes restante", texto(pizza, R.id.lbTiempo_Promocion));
        assertEquals("1", texto(pizza, R.id.lbConteo_Promocion));
        assertEquals(R.drawable.me_interesa_fill2, icono(pizza.findViewById(R.id.btMeInteresa_Promocion)));
        assertEquals(View.VISIBLE, pizza.findViewById(R.id.imgNuevaPublicacion_Promocion).getVisibility());
        assertEquals("3 días restantes", texto(cafe, R.id.lbTiempo_Promocion));
        assertEquals(View.GONE, cafe.findViewById(R.id.imgNuevaPublicacion_Promocion).getVisibility());

        // Tapping a row opens the viewer with the promotion id, image name, account id, count 1 as
        // an int and like state "0" as extras.
        pizza.performClick();
        Intent i = shadowOf(pantalla[0]).getNextStartedActivity();
        assertEquals(visor.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("id_promocion"));
        assertEquals("pub_1.png", i.getStringExtra("url_imagen"));
        assertEquals("1", i.getStringExtra("id_cuenta"));
        assertEquals(1, i.getIntExtra("conteo", -1));
        assertEquals("0", i.getStringExtra("estado_meGusta"));
    }

    @Test
    public void cupones_enCuadriculaYUnToqueAbreElVisor() {
        cupones pantalla = abrir(cupones.class);
        RecyclerView rv = lista(pantalla, R.id.rv_cupones, 2);
        // Coupons are laid out in a grid of two columns.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        View calzado = fila(rv, 0);
        assertEquals("Zapatería El Paso", texto(calzado, R.id.lbEmpresa_Cupon));
        assertEquals("20% en calzado", texto(calzado, R.id.lbDescripcion_Cupon));
        // Remaining times are expected in hours for the first coupon and in months for the second,
        // each as the server calculates it.
        assertEquals("5 horas restantes", texto(calzado, R.id.lbTiempo_Cupon));
        assertEquals("2 meses restantes", texto(fila(rv, 1), R.id.lbTiempo_Cupon));
        assertEquals(View.VISIBLE, calzado.findViewById(R.id.imgNuevaPublicacion_Cupon).getVisibility());

        // A coupon opens the same viewer, with its own id "4" as id_promocion.
        calzado.performClick();
        Intent i = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(visor.class.getName(), i.getComponent().getClassName());
        assertEquals("4", i.getStringExtra("id_promocion"));
    }

    /** Opens the viewer as the promotions list does for its first row. */
    private static visor abrirVisor() {
        promociones[] pantalla = new promociones[1];
        // Taps the first promotion so the viewer gets exactly the extras the list builds.
        fila(promociones(pantalla), 0).performClick();
        return abrir(visor.class, shadowOf(pantalla[0]).getNextStartedActivity());
    }

    @Test
    public void visor_muestraLaImagenYMarcaLaPublicacionVista() {
        visor v = abrirVisor();
        ViewPager pager = v.findViewById(R.id.vpImagenesPromociones);
        ImageView imagen = pager.getChildAt(0).findViewById(R.id.imgPromocion);
        // The image arrives through Picasso, whose callback needs the looper clock to move.
        esperarConReloj(() -> imagen.getDrawable() != null);
        assertEquals("Pizzería Don Luigi", texto(v.getWindow().getDecorView(), R.id.lbNombreEmpresa_Visor));

        // After the server has counted two requests, a fresh promotions list must show the first
        // row without its "new" badge.
        esperar(() -> servidor.peticiones == 2);
        RecyclerView rv = promociones(new promociones[1]);
        assertEquals(View.GONE, fila(rv, 0).findViewById(R.id.imgNuevaPublicacion_Promocion).getVisibility());
    }

    @Test
    public void visor_meGustaYQuitarlo_cambianIconoConteoYLista() {
        visor v = abrirVisor();
        ImageView boton = v.findViewById(R.id.btMeGusta_Visor);
        assertEquals(R.drawable.me_interesa, icono(boton));
        // Liking raises the count from 1 to 2 at once and swaps the icon to fill4, before any
        // reply arrives.
        boton.performClick();
        assertEquals(R.drawable.me_interesa_fill4, icono(boton));
        assertEquals("2", texto(v.getWindow().getDecorView(), R.id.lbConteo_Visor));
        // After three requests, the reloaded list shows count 2 and the fill3 icon for the row.
        esperar(() -> servidor.peticiones == 3);

        View pizza = fila(promociones(new promociones[1]), 0);
        assertEquals("2", texto(pizza, R.id.lbConteo_Promocion));
        assertEquals(R.drawable.me_interesa_fill3, icono(pizza.findViewById(R.id.btMeInteresa_Promocion)));

        // Unliking goes back to the plain icon and count 1. After five requests in all, the list
        // shows count 1 and fill2 again.
        boton.performClick();
        assertEquals(R.drawable.me_interesa, icono(boton));
        assertEquals("1", texto(v.getWindow().getDecorView(), R.id.lbConteo_Visor));
        esperar(() -> servidor.peticiones == 5);
        pizza = fila(promociones(new promociones[1]), 0);
        assertEquals("1", texto(pizza, R.id.lbConteo_Promocion));
        assertEquals(R.drawable.me_interesa_fill2, icono(pizza.findViewById(R.id.btMeInteresa_Promocion)));
    }

    @Test
    public void visor_meGustaRechazado_vuelveIconoYConteo() {
        // Promotion "99" is used with the like state "0" and a count of 4, and the test expects
        // the server to reject the like for it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), visor.class).putExtra("id_promocion", "99").putExtra("url_imagen", "pub_1.png")
                .putExtra("id_cuenta", "1").putExtra("nombre_empresa", "X")
                .putExtra("estado_meGusta", "0").putExtra("conteo", 4);
        visor v = abrir(visor.class, i);
        ImageView boton = v.findViewById(R.id.btMeGusta_Visor);
        boton.performClick();
        // The count first jumps from 4 to 5 at once. Once the rejection is handled it returns to 4
        // and the icon goes back to plain.
        assertEquals("5", texto(v.getWindow().getDecorView(), R.id.lbConteo_Visor));
        esperar(() -> "4".equals(texto(v.getWindow().getDecorView(), R.id.lbConteo_Visor)));
        assertEquals(R.drawable.me_interesa, icono(boton));
    }

    @Test
    public void visor_empresaSuperposicionesYMenu() {
        visor v = abrirVisor();
        // The company name and the floating account button each open that account's screen.
        v.findViewById(R.id.lbNombreEmpresa_Visor).performClick();
        Intent i = shadowOf(v).getNextStartedActivity();
        assertEquals(cuenta_oficial.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("id_cuenta"));
        v.findViewById(R.id.fabCuentaOficial_Visor).performClick();
        assertEquals(cuenta_oficial.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = v.findViewById(R.id.vpImagenesPromociones);
        View imagen = pager.getChildAt(0).findViewById(R.id.imgPromocion);
        // One tap on the image hides the close button, the interaction bar and the floating menu;
        // a second tap shows them again.
        imagen.performClick();
        assertEquals(View.GONE, v.findViewById(R.id.btCerrarVisor).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layout_interacciones_publicacion).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.fabOpciones_Visor).getVisibility());
        imagen.performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.btCerrarVisor).getVisibility());

        FloatingActionsMenu menu = v.findViewById(R.id.fabOpciones_Visor);
        menu.expand();
        // Back with the menu open only collapses it, while the close button finishes the viewer.
        v.onBackPressed();
        assertFalse(menu.isExpanded());
        assertFalse(v.isFinishing());
        v.findViewById(R.id.btCerrarVisor).performClick();
        assertTrue(v.isFinishing());
    }

    @Test
    public void postearInteraccion_guardaLaInteraccionYDevuelveElEstado() {
        // Any activity works as the context here. The call should report true and, after one
        // request, the second promotion should show one interest with the fill3 icon.
        assertTrue(postear_interaccion.postear(abrir(en_desarrollo.class), postear_interaccion.tipo_interaccion.ME_GUSTA, 2, true));
        esperar(() -> servidor.peticiones == 1);
        View cafe = fila(promociones(new promociones[1]), 1);
        assertEquals("1", texto(cafe, R.id.lbConteo_Promocion));
        assertEquals(R.drawable.me_interesa_fill3, icono(cafe.findViewById(R.id.btMeInteresa_Promocion)));
    }
}
