/*
 * Robolectric tests for the map screen, which is reached through the menu's third option. Points
 * are seeded straight into the puntos table of the local SQLite file, the screen is opened, and
 * its markers are read back from the map held by the googlemap fragment. A simulated GPS fix plus
 * a magnetometer reading stands for a live measurement. ServidorTest shares these static helpers.
 */
package com.bravetro.tfgmappnetica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;

import com.bravetro.tfgmappnetica.nonActivityClasses.MapaMagnetico;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapaTest {

	/**
	 * Returns a copy of the markers now on the map, in the order they were added.
	 */
	static List<Marker> marcadores(FragmentActivity mapa) {
		return ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.googlemap)).getMap().getMarcadores();
	}

	/**
	 * Writes one row straight into puntos, the table the screen is expected to turn into markers,
	 * so the file name must match the one the screen opens. The body and x, y, z are fixed at (1,
	 * 2, 3), and modulo 3.74 is their length: sqrt(1 + 4 + 9) ≈ 3.742.
	 */
	static void guardarPunto(String titulo, double latitud, double longitud, float azimuth) {
		MapaMagnetico base = new MapaMagnetico(RuntimeEnvironment.getApplication(), "mapamagnetico.sqlite");
		base.abrirMapaMagnetico();
		ContentValues fila = new ContentValues();
		fila.put("titulo", titulo);
		fila.put("cuerpo", "(1.0,2.0,3.0)");
		fila.put("modulo", 3.74);
		fila.put("azimuth", azimuth);
		fila.put("latitud", latitud);
		fila.put("longitud", longitud);
		fila.put("x", 1.0);
		fila.put("y", 2.0);
		fila.put("z", 3.0);
		base.myDataBase.insert("puntos", null, fila);
		base.close();
	}

	//Prepara los sensores y da una posición GPS y una lectura del magnetómetro.
	static void leer(FragmentActivity mapa, double latitud, double longitud) {
		LocationManager gps = (LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE);
		Location fijo = new Location(LocationManager.GPS_PROVIDER);
		fijo.setLatitude(latitud);
		fijo.setLongitude(longitud);
		shadowOf(gps).simulateLocation(fijo);
		BrujulaTest.enviar((SensorManager) mapa.getSystemService(Context.SENSOR_SERVICE), Sensor.TYPE_MAGNETIC_FIELD, 30, 0, -40);
		// Runs the main-looper work that the fix and the event posted, so texts and markers are
		// updated before the caller checks them.
		shadowOf(mapa.getMainLooper()).idle();
	}

	static FragmentActivity abrirMapa() throws Exception {
		Pantallas.ponerSensores();
		return (FragmentActivity) Pantallas.desdeMenu(R.id.opcion_3);
	}

	@Test
	public void cadaFilaDePuntosEsUnMarcador() throws Exception {
		guardarPunto("48.25µT", 40.5, -3.25, 12.5f);
		guardarPunto("50.00µT", 41.0, 2.0, -7f);
		List<Marker> puestos = marcadores(abrirMapa());
		assertEquals(2, puestos.size());
		Marker primero = puestos.get(0);
		assertEquals("48.25µT", primero.getTitle());
		assertEquals("(1.0,2.0,3.0)", primero.getSnippet());
		assertEquals(40.5, primero.getPosition().latitude, 0);
		assertEquals(-3.25, primero.getPosition().longitude, 0);
		assertEquals(12.5f, primero.getRotation(), 0);
		assertEquals(R.drawable.flecha_mapa, primero.getIcono());
		assertEquals(-7f, puestos.get(1).getRotation(), 0);
	}

	@Test
	public void laLecturaEnVivoMueveElMarcadorActual() throws Exception {
		guardarPunto("48.25µT", 40.5, -3.25, 0);
		FragmentActivity mapa = abrirMapa();
		leer(mapa, 40.4168, -3.7038);
		assertEquals("40º 25' 0\"", Pantallas.texto(mapa, R.id.texto_latitud));
		// Worked example: 0.7038° × 60 = 42.228', and 0.228' × 60 = 13.68", which is shown as 13",
		// so seconds are cut, not rounded. The latitude gives 25.008' and 0.48", hence 25' 0".
		assertEquals("-3º 42' 13\"", Pantallas.texto(mapa, R.id.texto_longitud));
		assertEquals("50.00µT", Pantallas.texto(mapa, R.id.texto_campo));
		List<Marker> puestos = marcadores(mapa);
		assertEquals(2, puestos.size());
		assertEquals(R.drawable.flecha_auxiliar, puestos.get(1).getIcono());
		// The expected value is the float 40.4168f widened to double, so the marker position must
		// carry float precision; the double 40.4168 would fail with a delta of 0.
		assertEquals(40.4168f, puestos.get(1).getPosition().latitude, 0);

		leer(mapa, 41.5, 2.25);
		puestos = marcadores(mapa);
		// There are still two markers, because a second fix moves the live marker instead of
		// adding one.
		assertEquals(2, puestos.size());
		assertEquals(R.drawable.flecha_auxiliar, puestos.get(1).getIcono());
		assertEquals(41.5, puestos.get(1).getPosition().latitude, 0);
		// 41.5 and 2.25 are exact in float, so plain doubles compare equal here.
		assertEquals(2.25, puestos.get(1).getPosition().longitude, 0);
	}

	@Test
	public void elNorteMagneticoSePromediaEnElCirculo() throws Exception {
		FragmentActivity mapa = abrirMapa();
		SensorManager sensores = (SensorManager) mapa.getSystemService(Context.SENSOR_SERVICE);
		BrujulaTest.enviar(sensores, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		// Cuatro lecturas, a 9.5 grados a cada lado del norte: el norte magnético queda en 0.
		for (int i = 0; i < 4; i++) {
			BrujulaTest.enviar(sensores, Sensor.TYPE_MAGNETIC_FIELD, i % 2 == 0 ? 5 : -5, 30, -40);
		}
		// una posición sin rumbo (0): el giro del marcador es 0 menos el norte magnético
		shadowOf((LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		shadowOf(mapa.getMainLooper()).idle();
		// This test saves no point, so the first marker is the live one.
		assertEquals(0f, marcadores(mapa).get(0).getRotation(), 0);
	}
}
