/*
 * Helpers shared by all the screen tests. They open screens from real intents, save the language
 * preference the screens read, and report through Robolectric shadows the text and drawable
 * resource ids that views show.
 */
package com.bravetro.tfgmappnetica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/* Abre las pantallas como lo hace Android: la del lanzador y luego las que piden los intents. */
class Pantallas {

	/**
	 * The intent must name an explicit component, and asSubclass throws ClassCastException if that
	 * class is not an Activity. setup drives the new activity from creation to resumed and
	 * visible.
	 */
	static Activity abrir(Intent intent) throws Exception {
		Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	static Activity lanzar() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return abrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so each call opens a different
	 * started screen. With nothing queued, the call fails.
	 */
	static Activity siguiente(Activity actual) throws Exception {
		return abrir(shadowOf(actual).getNextStartedActivity());
	}

	//Pulsa el botón del menú que abre la pantalla pedida.
	static Activity desdeMenu(int opcion) throws Exception {
		Activity menu = lanzar();
		menu.findViewById(opcion).performClick();
		return siguiente(menu);
	}

	static void guardarIdioma(String idioma) {
		// commit writes synchronously, so a screen opened right after sees the value.
		RuntimeEnvironment.getApplication().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE)
				.edit().putString("Idioma", idioma).commit();
	}

	//Da al teléfono acelerómetro y magnetómetro; devuelve su gestor de sensores.
	static SensorManager ponerSensores() {
		SensorManager sensores = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		return sensores;
	}

	static String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	static int imagen(Activity pantalla, int id) {
		return shadowOf(((ImageView) pantalla.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static int fondo(Activity pantalla, int id) {
		View vista = pantalla.findViewById(id);
		return shadowOf(vista.getBackground()).getCreatedFromResId();
	}
}
