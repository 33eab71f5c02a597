/*
 * End-to-end Robolectric tests of the map screen's upload and update against the local
 * ServidorMapas on port 20162. AsyncTasks started by the app are queued on a paused executor, so
 * each test decides when background work runs and then lets the main looper deliver the results.
 * The tests also query the server's PHP endpoints directly to check what it holds. A new server
 * starts before each test and is stopped after it.
 */
package com.bravetro.tfgmappnetica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.bravetro.tfgmappnetica.nonActivityClasses.MapaMagnetico;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import servidor.ServidorMapas;

@RunWith(RobolectricTestRunner.class)
public class ServidorTest {

	private static final String PHP = "http://servidor-mapas.example:20162/files_php/";

	private ServidorMapas servidor;
	/**
	 * Holds submitted tasks until runAll. It is installed as the AsyncTask executor before the map
	 * opens, so tasks started while the screen starts are captured too.
	 */
	private final PausedExecutorService tareas = new PausedExecutorService();
	private FragmentActivity mapa;

	@Before
	public void arrancar() throws Exception {
		servidor = ServidorMapas.arrancar("stubs/apuntes");
		ShadowPausedAsyncTask.overrideExecutor(tareas);
		mapa = MapaTest.abrirMapa();
	}

	@After
	public void parar() {
		// Null when a test already stopped the server and cleared the field.
		if (servidor != null) {
			servidor.parar();
		}
	}

	private static String pedir(String url) throws Exception {
		InputStream entrada = new URL(url).openStream();
		String respuesta = new String(entrada.readAllBytes(), "UTF-8");
		entrada.close();
		return respuesta;
	}

	private static String titulo(AlertDialog dialogo) {
		return shadowOf(dialogo).getTitle().toString();
	}

	//Pulsa un botón del último diálogo y deja terminar la tarea que lance.
	private void pulsar(int boton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		terminarTareas();
	}

	/**
	 * The first idle lets posted click work queue its task. runAll then runs every queued
	 * background step, and the last idle delivers the results and any dialog or toast they show.
	 */
	private void terminarTareas() {
		shadowOf(mapa.getMainLooper()).idle();
		tareas.runAll();
		shadowOf(mapa.getMainLooper()).idle();
	}

	private void actualizar() {
		mapa.findViewById(R.id.actualizar_mapa).performClick();
		terminarTareas();
	}

	private int filasLocales() {
		MapaMagnetico base = new MapaMagnetico(RuntimeEnvironment.getApplication(), "mapamagnetico.sqlite");
		base.abrirMapaMagnetico();
		Cursor filas = base.myDataBase.rawQuery("select * from puntos", null);
		int cuenta = filas.getCount();
		filas.close();
		base.close();
		return cuenta;
	}

	/**
	 * Adds a point to the server without going through the app. The server answers ok only when
	 * all nine fields are present.
	 */
	private static void subirDesdeFuera(String titulo) throws Exception {
		assertEquals("ok", pedir(PHP + "submit_point.php/?titulo=" + titulo
				+ "&cuerpo=(1.0,2.0,3.0)&modulo=3.74&azimuth=5.0&latitud=40.5&longitud=-3.5&x=1.0&y=2.0&z=3.0"));
	}

	@Test
	public void subirUnaLecturaCompleta() throws Exception {
		MapaTest.leer(mapa, 40.4168, -3.7038);
		mapa.findViewById(R.id.subir_punto).performClick();
		String mensaje = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(mensaje, mensaje.contains("40º 25' 0\"") && mensaje.contains("-3º 42' 13\"") && mensaje.contains("50.00µT"));
		pulsar(DialogInterface.BUTTON_POSITIVE);

		// After the upload the server holds exactly one point. Its first field is modulo, 50.0 for
		// the 50 µT reading.
		assertEquals("1", pedir(PHP + "get_num_items.php"));
		assertTrue(pedir(PHP + "update_database.php").startsWith("50.0*"));
		// The upload is also expected to refresh the local table: one row, plus two markers, the
		// stored point and the live reading.
		assertEquals(1, filasLocales());
		assertEquals(2, MapaTest.marcadores(mapa).size());
		assertEquals(mapa.getString(R.string.actualizacion_correcta), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinPosicionGpsOfreceLosAjustesDeLocalizacion() {
		mapa.findViewById(R.id.subir_punto).performClick();
		assertEquals(mapa.getString(R.string.titulo_error_gps), titulo(ShadowAlertDialog.getLatestAlertDialog()));
		pulsar(DialogInterface.BUTTON_POSITIVE);
		// Accepting the GPS error opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mapa).getNextStartedActivity().getAction());
	}

	@Test
	public void sinServidorLaSubidaOfreceReintentar() {
		servidor.parar();
		servidor = null;
		MapaTest.leer(mapa, 40.4168, -3.7038);
		mapa.findViewById(R.id.subir_punto).performClick();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mapa.getString(R.string.titulo_error), titulo(dialogo));
		assertEquals(mapa.getString(R.string.Reintentar), dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// A failed upload leaves the local table empty.
		assertEquals(0, filasLocales());
	}

	@Test
	public void actualizarDescargaLosPuntosDelServidor() throws Exception {
		MapaTest.guardarPunto("viejo", 1, 1, 0);
		subirDesdeFuera("uno");
		subirDesdeFuera("dos");
		actualizar();
		// The confirmation title carries the server's point count, 2.
		assertTrue(titulo(ShadowAlertDialog.getLatestAlertDialog()).contains(" 2 "));
		pulsar(DialogInterface.BUTTON_POSITIVE);

		// Two rows, not three, because the old local row is replaced rather than kept.
		assertEquals(2, filasLocales());
		assertEquals(mapa.getString(R.string.actualizacion_correcta), ShadowToast.getTextOfLatestToast());
		assertEquals(2, MapaTest.marcadores(mapa).size());
		assertEquals("uno", MapaTest.marcadores(mapa).get(0).getTitle());
		// -3.5 is the longitude sent by subirDesdeFuera.
		assertEquals(-3.5, MapaTest.marcadores(mapa).get(0).getPosition().longitude, 0);
	}

	@Test
	public void actualizarSinServidorOSinPuntos() throws Exception {
		servidor.parar();
		actualizar();
		assertEquals(mapa.getString(R.string.titulo_error_conexion), titulo(ShadowAlertDialog.getLatestAlertDialog()));

		// The new server starts empty, so the retry reaches it but finds no points.
		servidor = ServidorMapas.arrancar("stubs/apuntes");
		actualizar();
		assertEquals(mapa.getString(R.string.titulo_nopuntos), titulo(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void siNoLleganTodosLosPuntosNoSeTocaLaBaseLocal() throws Exception {
		MapaTest.guardarPunto("viejo", 1, 1, 0);
		subirDesdeFuera("uno");
		actualizar();
		subirDesdeFuera("dos");
		// The confirmation was prepared while the server held one point. A second point arrives
		// before accepting, so the download no longer matches the count.
		pulsar(DialogInterface.BUTTON_POSITIVE);
		assertEquals(mapa.getString(R.string.titulo_error_actualizacion), titulo(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(1, filasLocales());

		// Una nueva actualización completa no arrastra lo que quedó de la fallida.
		actualizar();
		pulsar(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, filasLocales());
	}

	@Test
	public void cancelarElProgresoCancelaLaTarea() {
		mapa.findViewById(R.id.actualizar_mapa).performClick();
		// Cancel on the progress dialog. pulsar still runs the queued task, so the cancellation is
		// reported.
		pulsar(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(mapa.getString(R.string.actualizacion_cancelada), ShadowToast.getTextOfLatestToast());
	}
}
