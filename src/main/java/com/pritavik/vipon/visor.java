/*
 * Shows one publication's image full screen in a pager, with a like button, a like count and a
 * menu that leads to the publisher's account, and reports interactions to a web service. On
 * creation it reads the publication id, like state, count, image path and names from the intent
 * extras, then posts an interaction of type 1; a like tap posts type 3. Each post runs on a new
 * asyncTask_postearInteraccion built from the template in postearInteraccion, and a failed like
 * post undoes the icon and count change made before it. The close button, actions layout, options
 * menu and context sit in static fields so the static image fragment can toggle them when its
 * image is tapped.
 */
package com.pritavik.vipon;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class visor extends AppCompatActivity
{
    /**
     * Publication id from the "id_promocion" extra, sent as id_publicacion_ in every post.
     */
    String id_publicacion = "";
    adaptador_imagenes adpt_imagenes;
    ImageView btMeGusta;
    TextView lbConteo;
    /**
     * Like count shown in lbConteo; each setearIcono(true) call moves it by exactly one.
     */
    int conteo = 0;
    /**
     * Static so the static nested fragmento_slider can reach it; it is assigned in onCreate, so
     * the fragment depends on the activity having been created first.
     */
    static ImageView btCerrarVisor;
    ViewPager vpImagenes;
    /**
     * Used by setearIcono to load drawables and by the fragment to start Picasso loads.
     */
    static Context contexto;
    private final String ruta = datos.ruta_webservice + "post_interaccion.php";
    static FloatingActionsMenu opciones;
    /**
     * Holds the options of the posts; each post runs a new copy of it, since a task runs once.
     */
    asyncTask_postearInteraccion postearInteraccion;
    static RelativeLayout layout_acciones;

    public enum tipo_interaccion
    {
        VISTO,
        COMPARTIDO,
        ME_GUSTA
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visor_promociones);
        contexto = this;
        // This instance is only a template handed to the copying constructor below; it is never
        // executed itself.
        postearInteraccion = new asyncTask_postearInteraccion(contexto);
        postearInteraccion.setMostrarMensajeError(false).setMostrarDialog(false).setMostrarMensajeSinConexion(false).setMostrarAlertError(false);
        postearInteraccion.setMensajeDialog("Registrando interacción...");

        id_publicacion = getIntent().getExtras().getString("id_promocion", "");


        btMeGusta = findViewById(R.id.btMeGusta_Visor);
        btMeGusta.setOnClickListener(clickListener);
        // The tag holds the like state as the string "1" or "0", and setearIcono compares against
        // those exact strings.
        btMeGusta.setTag(getIntent().getExtras().getString("estado_meGusta", "0"));
        // With false, only the icon is drawn to match the tag; the count is left as received.
        setearIcono(false);

        conteo = getIntent().getExtras().getInt("conteo", 0);
        lbConteo = findViewById(R.id.lbConteo_Visor);
        lbConteo.setText("" + conteo);

        layout_acciones = findViewById(R.id.layout_interacciones_publicacion);

        opciones = findViewById(R.id.fabOpciones_Visor);
        btCerrarVisor = findViewById(R.id.btCerrarVisor);
        btCerrarVisor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        vpImagenes = findViewById(R.id.vpImagenesPromociones);
        List<String> lista = new ArrayList<String>();
        // The list holds a single URL, so the pager shows exactly one page.
        lista.add(datos.ruta_imagenes_publicaciones + getIntent().getStringExtra("url_imagen"));
        findViewById(R.id.fabCuentaOficial_Visor).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.lbNombreEmpresa_Visor)).setText(getIntent().getExtras().getString("nombre_empresa", ""));
        adpt_imagenes = new adaptador_imagenes(getSupportFragmentManager(), lista);
        vpImagenes.setAdapter(adpt_imagenes);

        // Opening post of type 1; the task handlers react only to type 3, so a failure here
        // changes nothing on screen.
        ContentValues parametros_post = new ContentValues();
        parametros_post.put("id_usuario_", datos.id_usuario);
        parametros_post.put("id_publicacion_", id_publicacion);
        parametros_post.put("tipo_interaccion_", 1);
        new asyncTask_postearInteraccion(postearInteraccion).setParametrosPost(parametros_post).execute(ruta);
    }//oncreate

    public void click_Visor(View v)
    {
        // The menu is collapsed before any action so it does not stay open behind a new screen or
        // a like toggle.
        opciones.collapse();
        switch (v.getId())
        {
            case R.id.fabCuentaOficial_Visor:
            case R.id.lbNombreEmpresa_Visor:
                // The "id_cuenta" extra is passed on unchanged to the account screen.
                startActivity(new Intent(getApplicationContext(), cuenta_oficial.class).putExtra("id_cuenta", getIntent().getStringExtra("id_cuenta")));
                break;
            case R.id.btMeGusta_Visor:
                // The icon and count change before the post is sent; the task handlers call
                // setearIcono(true) again to undo it if the post fails.
                setearIcono(true);
                ContentValues parametros_post = new ContentValues();
                parametros_post.put("id_usuario_", datos.id_usuario);
                parametros_post.put("id_publicacion_", id_publicacion);
                parametros_post.put("tipo_interaccion_", 3);
                new asyncTask_postearInteraccion(postearInteraccion).setParametrosPost(parametros_post).execute(ruta);
                break;
        }
    }

    /**
     * Shared listener that forwards to click_Visor so one switch handles every wired view.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            visor.this.click_Visor(v);
        }
    };

    /**
     * With inverso true it toggles the like: tag "0" and count 5 becomes the filled icon, count 6
     * and tag "1"; a second call returns to the empty icon, 5 and "0". With false it only draws
     * the icon that matches the current tag.
     */
    private void setearIcono(boolean inverso)
    {
        if (inverso)
        {
            if (btMeGusta.getTag().equals("1"))
            {
                btMeGusta.setImageDrawable(contexto.getResources().getDrawable(R.drawable.me_interesa));
                conteo--;
                lbConteo.setText("" + conteo);
            } else if (btMeGusta.getTag().equals("0"))
            {
                btMeGusta.setImageDrawable(contexto.getResources().getDrawable(R.drawable.me_interesa_fill4));
                conteo++;
                lbConteo.setText("" + conteo);
            }

            // The tag flips after the branch above because that branch reads the old value; a tag
            // other than "0" or "1" becomes "1" with no icon or count change.
            btMeGusta.setTag(btMeGusta.getTag().equals("1") ? "0" : "1");
        } else
        {
            if (btMeGusta.getTag().equals("1"))
            {
                btMeGusta.setImageDrawable(contexto.getResources().getDrawable(R.drawable.me_interesa_fill4));
            } else if (btMeGusta.getTag().equals("0"))
            {
                btMeGusta.setImageDrawable(contexto.getResources().getDrawable(R.drawable.me_interesa));
            }
        }
    }

    /**
     * Shows the activity's loading panel and hides it again whether Picasso succeeds or fails.
     */
    private void cargarImagen(String ruta)
    {
        final ImageView img = findViewById(R.id.imgPromocion);
        final View panel = findViewById(R.id.panelCargando);
        panel.setVisibility(View.VISIBLE);
        com.squareup.picasso.Callback c = new com.squareup.picasso.Callback()
        {
            @Override
            public void onSuccess()
            {
                panel.setVisibility(View.GONE);
            }

            @Override
            public void onError()
            {
                panel.setVisibility(View.GONE);
            }
        };

        Target t = new Target()
        {
            @Override
            public void onPrepareLoad(Drawable drawable)
            {
            }

            @Override
            public void onBitmapLoaded(Bitmap photo, Picasso.LoadedFrom from)
            {
                img.setImageBitmap(photo);
            }

            @Override
            public void onBitmapFailed(Drawable drawable)
            {

            }
        };

        Picasso.with(contexto).load(ruta).into(img, c);
    }

    @Override
    public void onBackPressed()
    {
        // Back first collapses an open menu; only a second press with the menu closed leaves the
        // screen.
        if (!opciones.isExpanded())
        {
            super.onBackPressed();
        } else
        {
            opciones.collapse();
        }
    }

    /**
     * Pager adapter that turns each URL in its list into one image fragment.
     */
    public class adaptador_imagenes extends FragmentStatePagerAdapter
    {
        private List<String> lista_url = Collections.emptyList();

        public adaptador_imagenes(FragmentManager fm, List<String> lista)
        {
            super(fm);
            this.lista_url = lista;
        }

        public List<String> getLista()
        {
            return lista_url;
        }

        @Override
        public float getPageWidth(int position)
        {
            // Each page takes the full width of the pager.
            return 1f;
        }

        @Override
        public Fragment getItem(int position)
        {
            // A new fragment is built per position; the state adapter may destroy it and call this
            // again when the page returns.
            return fragmento_slider.crear(lista_url.get(position));
        }

        @Override
        public int getCount()
        {
            return lista_url.size();
        }
    }//adaptador_imagenes


    @SuppressLint("ValidFragment")
    public static class fragmento_slider extends Fragment
    {

        private static final String ITEM = "urlImagen";

        /**
         * The URL goes into the arguments bundle so the framework can restore it when it
         * re-creates the fragment.
         */
        public static fragmento_slider crear(String url)
        {
            fragmento_slider f = new fragmento_slider();
            Bundle bundle = new Bundle();
            bundle.putString(ITEM, url);
            f.setArguments(bundle);
            return (f);
        }


        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState)
        {
            View layout = inflater.inflate(R.layout.fragmento_promocion, container,
                    false);
            final Bundle arguments = getArguments();

            // Without arguments the inflated layout is returned with no image load and no tap
            // handler.
            if (arguments != null)
            {
                final ImageView img = layout.findViewById(R.id.imgPromocion);
                img.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The new state comes from the close button alone and is applied to all
                        // three views so they stay in step: close button visible means all three
                        // become GONE.
                        int nuevo_estado_visible = btCerrarVisor.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;

                        // While the menu is expanded a tap only collapses it and leaves the
                        // visibility unchanged.
                        if (!opciones.isExpanded())
                        {
                            btCerrarVisor.setVisibility(nuevo_estado_visible);
                            layout_acciones.setVisibility(nuevo_estado_visible);
                            opciones.setVisibility(nuevo_estado_visible);
                        } else
                        {
                            opciones.collapse();
                        }
                    }
                });
                // ITEM doubles as the log tag here.
                Log.i(ITEM, arguments.getString(ITEM));
                final View panel = layout.findViewById(R.id.panelCargando);
                panel.setVisibility(View.VISIBLE);
                com.squareup.picasso.Callback c = new com.squareup.picasso.Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        panel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError()
                    {
                        panel.setVisibility(View.GONE);
                    }
                };
                Target t = new Target()
                {
                    @Override
                    public void onPrepareLoad(Drawable drawable)
                    {
                        panel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap photo, Picasso.LoadedFrom from)
                    {
                        img.setImageBitmap(photo);
                        panel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable)
                    {
                        panel.setVisibility(View.GONE);
                    }
                };

                // The panel shown above is hidden by the callback on both success and error, so it
                // never stays visible after a load ends.
                Picasso.with(contexto).load(arguments.getString(ITEM)).into(img, c);
            }

            return (layout);
        }
    }//fragmento_slider


    /**
     * Posts one interaction; the response content is not used, and only like posts (type 3) change
     * the screen when they fail.
     */
    private class asyncTask_postearInteraccion extends descarga_json<Boolean>
    {
        public asyncTask_postearInteraccion(Context contexto)
        {
            super(contexto);
        }

        public asyncTask_postearInteraccion(asyncTask_postearInteraccion anterior)
        {
            super(anterior);
        }

        @Override
        public Boolean obtenerArray(String resultadoStr) throws JSONException
        {
            // The response text is ignored; any run that reaches this step yields true.
            return true;
        }

        @Override
        public void sinConexionInternet()
        {
            // Without a connection a like post calls setearIcono(true) again, restoring the icon,
            // count and tag to their state before the tap.
            if (this.parametros_post.getAsInteger("tipo_interaccion_").equals(3))
            {
                setearIcono(true);
            }
        }

        @Override
        public void despuesEjecucionConError(String numero_error, String mensaje_error)
        {
            if (this.parametros_post.getAsInteger("tipo_interaccion_").equals(3))
            {
                // Error number "2" keeps the new like state; any other error number reverts it.
                if (!numero_error.equals("2"))
                {
                    setearIcono(true);
                }
            }
        }

        @Override
        public void despuesEjecucion(Boolean resultado)
        {
            // On success nothing is done, so the state set before the post stays.
            if (this.parametros_post.getAsInteger("tipo_interaccion_").equals(3))
            {
            }
        }
    }



}
