// Replacement for the app's PHP web service, which can't be had here: the JDK's HTTP server on
// 127.0.0.1 (a free port), started in-process by the tests and by the start command. It answers
// the endpoints under webservice/ from the seed data in ../datos_semilla.json, held in memory,
// in the format descarga_json_rv reads: a JSON array whose element 0 is {"success", "mensaje"}.
// Images under pub_cargadas/ and emp_logos/ come from ../imagenes/.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class servidor_web {

    private static final File CARPETA = new File("stubs/webservice");
    private static servidor_web instancia;

    private final HttpServer http;
    private JSONObject semilla;
    private LocalDateTime inicio;
    private final List<String[]> interacciones = new ArrayList<>();
    /** Comments received: {id_usuario, comentario}. */
    public final List<String[]> comentarios = new ArrayList<>();
    /** Requests answered under webservice/. */
    public int peticiones;

    /** Starts the server once, with the seed data; later calls return the same server. */
    public static synchronized servidor_web iniciar() throws Exception {
        if (instancia == null)
            instancia = new servidor_web();
        return instancia;
    }

    private servidor_web() throws Exception {
        reiniciar();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    /** The server's root, e.g. http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Loads the seed data again, dropping what the requests changed. */
    public synchronized void reiniciar() throws Exception {
        semilla = new JSONObject(new String(Files.readAllBytes(new File(CARPETA, "datos_semilla.json").toPath()),
                StandardCharsets.UTF_8));
        inicio = LocalDateTime.now();
        interacciones.clear();
        JSONArray dadas = semilla.getJSONArray("interacciones");
        for (int i = 0; i < dadas.length(); i++)
            interacciones.add(new String[]{dadas.getJSONArray(i).getString(0), dadas.getJSONArray(i).getString(1),
                    dadas.getJSONArray(i).getString(2)});
        comentarios.clear();
        peticiones = 0;
    }

    private void atender(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        try {
            if (ruta.startsWith("/pub_cargadas/") || ruta.startsWith("/emp_logos/")) {
                File imagen = new File(CARPETA, "imagenes/" + new File(ruta).getName());
                if (imagen.isFile())
                    enviar(intercambio, 200, Files.readAllBytes(imagen.toPath()), "image/png");
                else
                    enviar(intercambio, 404, new byte[0], "text/plain");
                return;
            }
            String respuesta;
            int estado = 200;
            synchronized (this) {
                if (!ruta.startsWith("/webservice/")) {
                    estado = 404;
                    respuesta = "";
                } else if (!autorizado(intercambio.getRequestHeaders().getFirst("Authorization"))) {
                    estado = 401;
                    respuesta = aviso("0", "No autorizado");
                } else {
                    peticiones++;
                    Map<String, String> p = parametros(new String(intercambio.getRequestBody().readAllBytes(),
                            StandardCharsets.UTF_8));
                    respuesta = responder(ruta.substring("/webservice/".length()), p);
                    if (respuesta == null) {
                        estado = 404;
                        respuesta = "";
                    }
                }
            }
            enviar(intercambio, estado, respuesta.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (JSONException e) {
            enviar(intercambio, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private boolean autorizado(String cabecera) throws JSONException {
        String esperado = semilla.getString("usuario_web") + ":" + semilla.getString("contrasena_web");
        return cabecera != null && cabecera.startsWith("Basic ")
                && esperado.equals(new String(Base64.getDecoder().decode(cabecera.substring(6).trim()),
                StandardCharsets.UTF_8));
    }

    private String responder(String punto, Map<String, String> p) throws JSONException {
        List<JSONObject> filas = new ArrayList<>();
        switch (punto) {
            case "get_acceso.php": {
                JSONObject u = buscar("usuarios", "correo_usuario", p.get("usuario_"));
                if (u == null || !u.getString("contrasena").equals(p.get("contrasena_")))
                    return aviso("0", "Usuario o contraseña incorrectos");
                JSONObject ciudad = buscar("ciudades", "id", u.getString("id_ciudad"));
                filas.add(copiar(u, "id_usuario", "correo_usuario", "nombre_usuario", "contrasena", "id_ciudad")
                        .put("nombre_ciudad", ciudad == null ? "" : ciudad.getString("nombre")));
                return exito(filas);
            }
            case "post_usuario.php": {
                if (buscar("usuarios", "correo_usuario", p.get("correo_")) != null)
                    return aviso("3", "El correo ya está registrado");
                JSONArray usuarios = semilla.getJSONArray("usuarios");
                usuarios.put(new JSONObject().put("id_usuario", String.valueOf(usuarios.length() + 1))
                        .put("nombre_usuario", p.get("nombre_")).put("correo_usuario", p.get("correo_"))
                        .put("contrasena", p.get("contrasena_")).put("id_ciudad", ""));
                return aviso("2", "Usuario registrado correctamente");
            }
            case "get_ciudades.php":
                for (JSONObject c : tabla("ciudades"))
                    filas.add(copiar(c, "id", "nombre"));
                return exito(filas);
            case "get_categorias.php":
                for (JSONObject c : tabla("categorias")) {
                    int conteo = 0;
                    for (JSONObject cuenta : tabla("cuentas"))
                        if (cuenta.getString("id_categoria").equals(c.getString("id")))
                            conteo++;
                    filas.add(copiar(c, "id", "nombre").put("conteo", String.valueOf(conteo)));
                }
                return exito(filas);
            case "get_cuentas_oficiales.php": {
                if (p.containsKey("id_cuenta")) {
                    JSONObject cuenta = buscar("cuentas", "id_empresa", p.get("id_cuenta"));
                    if (cuenta == null)
                        return aviso("0", "Cuenta no encontrada");
                    JSONObject fila = new JSONObject(cuenta.toString());
                    fila.remove("id_categoria");
                    filas.add(fila);
                    return exito(filas);
                }
                String categoria = p.getOrDefault("id_categoria", "0");
                for (JSONObject cuenta : tabla("cuentas"))
                    if (categoria.equals("0") || cuenta.getString("id_categoria").equals(categoria))
                        filas.add(copiar(cuenta, "id_empresa", "nombre_empresa", "url_logo_empresa"));
                return exito(filas);
            }
            case "get_publicaciones.php": {
                String usuario = p.get("id_usuario_");
                LocalDateTime ahora = LocalDateTime.now();
                for (JSONObject pub : tabla("publicaciones")) {
                    LocalDateTime vence = vencimiento(pub);
                    if (!pub.getString("pub_tipo").equals(p.get("pub_tipo")) || !vence.isAfter(ahora))
                        continue;
                    List<String> marcan = usuariosQueMarcan(pub.getString("id_publicacion"));
                    JSONObject cuenta = buscar("cuentas", "id_empresa", pub.getString("fk_empresa_publicacion"));
                    JSONObject fila = copiar(pub, "id_publicacion", "texto_corto", "texto_publicacion",
                            "url_imagen_publicacion", "fk_empresa_publicacion")
                            .put("fecha_vencimiento_publicacion",
                                    vence.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                            .put("url_logo_empresa", cuenta.getString("url_logo_empresa"))
                            .put("nombre_empresa", cuenta.getString("nombre_empresa"))
                            .put("conteo", String.valueOf(marcan.size()))
                            .put("estado_marca", marcan.contains(usuario) ? "1" : "0")
                            .put("publicacion_vista", vista(usuario, pub.getString("id_publicacion")) ? "1" : "0");
                    LocalDateTime t = ahora;
                    String[] unidades = {"meses", "dias", "horas", "minutos"};
                    ChronoUnit[] pasos = {ChronoUnit.MONTHS, ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES};
                    for (int i = 0; i < pasos.length; i++) {
                        long n = pasos[i].between(t, vence);
                        fila.put(unidades[i], String.valueOf(n));
                        t = t.plus(n, pasos[i]);
                    }
                    filas.add(fila);
                }
                return exito(filas);
            }
            case "post_interaccion.php": {
                String tipo = p.getOrDefault("tipo_interaccion_", "");
                if (buscar("usuarios", "id_usuario", p.get("id_usuario_")) == null)
                    return aviso("0", "Usuario no encontrado");
                if (buscar("publicaciones", "id_publicacion", p.get("id_publicacion_")) == null)
                    return aviso("0", "Publicación no encontrada");
                if (!tipo.matches("[123]"))
                    return aviso("0", "Tipo de interacción no válido");
                interacciones.add(new String[]{p.get("id_usuario_"), p.get("id_publicacion_"), tipo});
                return exito(filas);
            }
            case "post_comentarios.php":
                comentarios.add(new String[]{p.get("id_usuario_"), p.get("comentario_")});
                return aviso("2", "¡Gracias! Hemos recibido tu comentario.");
            case "post_datosPerfil.php": {
                JSONObject u = buscar("usuarios", "id_usuario", p.get("id_usuario_"));
                if (u == null || buscar("ciudades", "id", p.get("id_ciudad_")) == null)
                    return aviso("0", "Datos no válidos");
                u.put("id_ciudad", p.get("id_ciudad_"));
                return aviso("2", "Datos actualizados");
            }
            default:
                return null;
        }
    }

    // Users whose likes of the publication are odd in number: a second like takes the first back.
    private List<String> usuariosQueMarcan(String publicacion) {
        Map<String, Integer> veces = new HashMap<>();
        for (String[] i : interacciones)
            if (i[1].equals(publicacion) && i[2].equals("3"))
                veces.merge(i[0], 1, Integer::sum);
        List<String> usuarios = new ArrayList<>();
        veces.forEach((u, n) -> {
            if (n % 2 == 1)
                usuarios.add(u);
        });
        return usuarios;
    }

    private boolean vista(String usuario, String publicacion) {
        for (String[] i : interacciones)
            if (i[0].equals(usuario) && i[1].equals(publicacion) && i[2].equals("1"))
                return true;
        return false;
    }

    private LocalDateTime vencimiento(JSONObject pub) throws JSONException {
        JSONArray v = pub.getJSONArray("vence_en");
        return inicio.plusMonths(v.getInt(0)).plusDays(v.getInt(1)).plusHours(v.getInt(2)).plusMinutes(v.getInt(3));
    }

    private List<JSONObject> tabla(String nombre) throws JSONException {
        JSONArray arreglo = semilla.getJSONArray(nombre);
        List<JSONObject> filas = new ArrayList<>();
        for (int i = 0; i < arreglo.length(); i++)
            filas.add(arreglo.getJSONObject(i));
        return filas;
    }

    private JSONObject buscar(String nombre, String campo, String valor) throws JSONException {
        for (JSONObject fila : tabla(nombre))
            if (fila.getString(campo).equals(valor))
                return fila;
        return null;
    }

    private static JSONObject copiar(JSONObject origen, String... campos) throws JSONException {
        JSONObject copia = new JSONObject();
        for (String campo : campos)
            copia.put(campo, origen.getString(campo));
        return copia;
    }

    private static String exito(List<JSONObject> filas) throws JSONException {
        JSONArray arreglo = new JSONArray().put(new JSONObject().put("success", "1").put("mensaje", ""));
        for (JSONObject fila : filas)
            arreglo.put(fila);
        return arreglo.toString();
    }

    private static String aviso(String codigo, String mensaje) throws JSONException {
        return new JSONArray().put(new JSONObject().put("success", codigo).put("mensaje", mensaje)).toString();
    }

    private static Map<String, String> parametros(String cuerpo) {
        Map<String, String> p = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0)
                p.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void enviar(HttpExchange intercambio, int estado, byte[] cuerpo, String tipo) throws IOException {
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }
}
