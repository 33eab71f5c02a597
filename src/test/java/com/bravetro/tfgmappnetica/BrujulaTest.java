/*
 * Robolectric tests for the compass screen, which is reached through the menu's second option.
 * Before each test the accelerometer and magnetometer are added. The tests then push fabricated
 * sensor events and read back the field and heading texts, drive both buttons of the calibrate
 * dialog, and check that the title image and labels follow the saved language. Each sensor test
 * first sends a flat-device accelerometer event, with all of gravity on z, before any magnetometer
 * reading.
 */
package com.bravetro.tfgmappnetica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrujulaTest {

	private SensorManager sensores;

	/**
	 * Runs before every test, so both sensors are present before any screen is opened.
	 */
	@Before
	public void ponerSensores() {
		sensores = Pantallas.ponerSensores();
	}

	/**
	 * Delivers one event to the listeners registered for the default sensor of the given type,
	 * with the timestamp fixed at 1. That sensor must already have been added, as ponerSensores
	 * does. MapaTest reuses this helper.
	 */
	static void enviar(SensorManager sensores, int tipo, float... valores) {
		shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensores.getDefaultSensor(tipo)).setValues(valores).setTimestamp(1).build());
	}

	@Test
	public void muestraCampoYRumboDeLosSensores() throws Exception {
		Activity brujula = Pantallas.desdeMenu(R.id.opcion_2);
		enviar(sensores, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		// Campo horizontal hacia +x: el norte queda a la derecha y el rumbo es -90, es decir 270.
		for (int i = 0; i < 15; i++) {
			// Worked example: sqrt(30² + 0² + (-40)²) = sqrt(2500) = 50, shown as 50.00 µT. The
			// same reading is repeated, so an average over the readings is still 50.
			enviar(sensores, Sensor.TYPE_MAGNETIC_FIELD, 30, 0, -40);
		}
		assertEquals("50.00 µT", Pantallas.texto(brujula, R.id.valor_campo));
		assertEquals("270.0º", Pantallas.texto(brujula, R.id.desviacion));
	}

	@Test
	public void elRumboCercaDelNorteSePromediaEnElCirculo() throws Exception {
		Activity brujula = Pantallas.desdeMenu(R.id.opcion_2);
		enviar(sensores, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		// Cuatro lecturas, a 9.5 grados a cada lado del norte: la media es 0, no 48 ni 180.
		for (int i = 0; i < 4; i++) {
			// i % 2 gives 5, -5, 5, -5, which puts two readings on each side of north; atan2(5,
			// 30) is about 9.5 degrees.
			enviar(sensores, Sensor.TYPE_MAGNETIC_FIELD, i % 2 == 0 ? 5 : -5, 30, -40);
		}
		assertEquals("0.0º", Pantallas.texto(brujula, R.id.desviacion));
	}

	@Test
	public void calibrarCancelaOReiniciaLaBrujula() throws Exception {
		Activity brujula = Pantallas.desdeMenu(R.id.opcion_2);
		brujula.findViewById(R.id.calibrar).performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel must only close the dialog. idle runs the pending main-looper work before the
		// checks.
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(brujula.getMainLooper()).idle();
		assertFalse(dialogo.isShowing());
		assertFalse(brujula.isFinishing());

		brujula.findViewById(R.id.calibrar).performClick();
		// Accepting is expected to start a new compass screen and finish this one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(brujula.getMainLooper()).idle();
		assertEquals(Activity_brujula.class.getName(), shadowOf(brujula).getNextStartedActivity().getComponent().getClassName());
		assertTrue(brujula.isFinishing());
	}

	@Test
	public void elTituloSigueElIdiomaGuardado() throws Exception {
		Pantallas.guardarIdioma("en");
		Activity brujula = Pantallas.abrir(new Intent(RuntimeEnvironment.getApplication(), Activity_brujula.class));
		assertEquals(R.drawable.titulo_compass, Pantallas.imagen(brujula, R.id.titulo_brujula));
		assertEquals("Magnetic field", Pantallas.texto(brujula, R.id.texto_campo_magnetico));

		Pantallas.guardarIdioma("es");
		brujula = Pantallas.abrir(new Intent(RuntimeEnvironment.getApplication(), Activity_brujula.class));
		assertEquals(R.drawable.brujula, Pantallas.imagen(brujula, R.id.titulo_brujula));
		assertEquals("Campo magnético", Pantallas.texto(brujula, R.id.texto_campo_magnetico));
	}
}
