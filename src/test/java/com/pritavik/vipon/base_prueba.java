/*
 * Base class for the Robolectric tests. Before each test it starts and resets the web service
 * replacement, points the datos URLs at it, clears the session fields and loads preferences, so
 * the screens under test talk only to that server. Its static helpers open activities through
 * their full lifecycle and pump the main looper while background tasks finish. They also pick up
 * the intent an activity started, lay out lists so their rows exist, and find the dialog showing a
 * given message. Subclass @Before methods run after prepararServidor, so they can build a session
 * on top of this clean state.
 */
package com.pritavik.vipon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import servidor.servidor_web;

/** Common set-up of the tests: the web service replacement, a clean session and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class base_prueba {

    /**
     * Per-test handle that subclasses read to assert on its counters, such as peticiones and
     * comentarios.
     */
    servidor_web servidor;

    @Before
    public void prepararServidor() throws Exception {
        servidor = servidor_web.iniciar();
        // Reset before any activity is opened, so no request can arrive before the state the test
        // asserts on is in place.
        servidor.reiniciar();
        // Each base URL ends in '/', so the screens can append file or script names to it
        // directly.
        datos.ruta_webservice = servidor.url() + "webservice/";
        datos.ruta_imagenes_publicaciones = servidor.url() + "pub_cargadas/";
        datos.ruta_imagenes_logos = servidor.url() + "emp_logos/";
        // The datos fields are static and outlive a single test, so they are cleared here to stop
        // one test's login leaking into the next.
        datos.id_usuario = datos.usuario = datos.password_usuario = datos.nombre_usuario = datos.correo = "";
        datos.id_ciudad_usuario = datos.nombre_ciudad_usuario = "";
        // Must come after the fields above and before any screen opens, because funciones'
        // preference helpers throw until this has run.
        funciones.recuperarPreferencias(RuntimeEnvironment.getApplication());
    }

    /** The seeded user, as a login leaves it. */
    static void sesionAna() {
        // Sets the values a login as the seeded user leaves. Tests rely on id "1", for example as
        // the author stored with a comment.
        datos.id_usuario = "1";
        datos.usuario = datos.correo = "ana@correo.example";
        datos.password_usuario = "clave123";
        datos.nombre_usuario = "Ana López";
        datos.id_ciudad_usuario = "1";
        datos.nombre_ciudad_usuario = "San Salvador";
    }

    static <A extends Activity> A abrir(Class<A> clase, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // start-up work has been kicked off.
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    static <A extends Activity> A abrir(Class<A> clase) {
        // A plain explicit intent with no extras.
        return abrir(clase, new Intent(RuntimeEnvironment.getApplication(), clase));
    }

    /** Runs the main looper until the condition holds, while the background tasks work. */
    static void esperar(BooleanSupplier condicion) {
        // A 15-second wall-clock limit, after which the test fails.
        long limite = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < limite) {
            // Runs the tasks queued on the main looper, such as results posted by background work,
            // before checking the condition. The 10 ms sleep below gives background threads time
            // to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("La condición no se cumplió a tiempo");
    }

    /** Moves the fake clock too, which Picasso's callbacks need. */
    static void esperarConReloj(BooleanSupplier condicion) {
        // Unlike esperar, this checks the condition first and moves the looper's clock 250 ms each
        // round, so delayed posts also run.
        long limite = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite)
                fail("La condición no se cumplió a tiempo");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits for the activity to start another one and returns its intent. */
    static Intent siguiente(Activity actividad) {
        Intent[] intent = new Intent[1];
        // A one-slot array because the lambda cannot assign a local variable.
        // getNextStartedActivity removes the intent from the queue, so the value is kept here
        // rather than read again.
        esperar(() -> (intent[0] = shadowOf(actividad).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Waits for a list download to fill the RecyclerView, lays it out and returns its rows. */
    static RecyclerView lista(Activity actividad, int id, int filas) {
        RecyclerView rv = actividad.findViewById(id);
        // Waits for an exact count, so the same helper also waits for a list to shrink after
        // filtering.
        esperar(() -> rv.getAdapter().getItemCount() == filas);
        // Without measure and layout the RecyclerView creates no view holders, and fila would find
        // no row. The 4000-pixel height fits the short lists used in these tests.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    static View fila(RecyclerView rv, int posicion) {
        // Throws NullPointerException if the position has no laid-out holder.
        return rv.findViewHolderForAdapterPosition(posicion).itemView;
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** Waits for a dialog that shows the message and returns it. */
    static Dialog alerta(String mensaje) {
        esperar(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The null check on the message view comes before texto, which would otherwise throw
            // for a dialog with no message view. The text must match exactly.
            return d != null && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && mensaje.equals(texto(d.getWindow().getDecorView(), android.R.id.message));
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }
}
