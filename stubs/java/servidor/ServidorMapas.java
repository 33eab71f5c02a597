/* Stand-in for the app's server at port 20162 (servidor-mapas.example and apuntes.example): it keeps
 * the submitted points in memory and serves the theory pages from stubs/apuntes.
 * Alone: java -cp target/classes servidor.ServidorMapas [carpeta de apuntes] */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServidorMapas {

	// Orden de los campos de cada punto en la respuesta de update_database.php.
	private static final String[] CAMPOS = {"modulo", "azimuth", "latitud", "longitud", "x", "y", "z", "titulo", "cuerpo"};

	private final List<String[]> puntos = new ArrayList<String[]>();
	private final HttpServer servidor;

	private ServidorMapas(final File apuntes) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 20162), 0);
		servidor.createContext("/files_php/", new HttpHandler() {
			@Override
			public void handle(HttpExchange peticion) throws IOException {
				responder(peticion, 200, php(peticion.getRequestURI().getPath(), peticion.getRequestURI().getRawQuery()).getBytes("UTF-8"));
			}
		});
		servidor.createContext("/TFG/", new HttpHandler() {
			@Override
			public void handle(HttpExchange peticion) throws IOException {
				File pagina = new File(apuntes, peticion.getRequestURI().getPath().substring("/TFG/".length()));
				if (pagina.isFile() && pagina.getCanonicalPath().startsWith(apuntes.getCanonicalPath())) {
					peticion.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
					responder(peticion, 200, Files.readAllBytes(pagina.toPath()));
				} else {
					responder(peticion, 404, "no existe".getBytes("UTF-8"));
				}
			}
		});
		servidor.start();
	}

	public static ServidorMapas arrancar(String apuntes) throws IOException {
		return new ServidorMapas(new File(apuntes));
	}

	public void parar() {
		servidor.stop(0);
	}

	private synchronized String php(String ruta, String consulta) throws IOException {
		if (ruta.endsWith("get_num_items.php")) {
			return Integer.toString(puntos.size());
		}
		if (ruta.endsWith("update_database.php")) {
			StringBuilder lista = new StringBuilder();
			for (String[] punto : puntos) {
				lista.append(String.join("*", punto)).append('#');
			}
			return lista.toString();
		}
		if (ruta.contains("submit_point.php")) {
			Map<String, String> valores = new HashMap<String, String>();
			for (String par : (consulta == null ? "" : consulta).split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0) {
					valores.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
				}
			}
			String[] punto = new String[CAMPOS.length];
			for (int i = 0; i < CAMPOS.length; i++) {
				punto[i] = valores.get(CAMPOS[i]);
				if (punto[i] == null) {
					return "falta " + CAMPOS[i];
				}
			}
			puntos.add(punto);
			return "ok";
		}
		return "desconocido";
	}

	private static void responder(HttpExchange peticion, int codigo, byte[] cuerpo) throws IOException {
		peticion.sendResponseHeaders(codigo, cuerpo.length);
		OutputStream salida = peticion.getResponseBody();
		salida.write(cuerpo);
		salida.close();
	}

	public static void main(String[] args) throws IOException {
		arrancar(args.length > 0 ? args[0] : "stubs/apuntes");
		System.out.println("Servidor en 127.0.0.1:20162");
	}
}
