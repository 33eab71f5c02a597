/*
 * Robolectric tests for the theory section, which is reached through the menu's first option. Each
 * of its three buttons starts the page screen with a tipo extra. That screen loads the page for
 * the saved or device language and marks the matching button.
 */
package com.bravetro.tfgmappnetica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeoriaTest {

	/**
	 * The URL the page screen's WebView loaded last.
	 */
	private static String pagina(Activity teoria) {
		return shadowOf((WebView) teoria.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void cadaBotonAbreLaPaginaDeSuTipo() throws Exception {
		Activity menu = Pantallas.desdeMenu(R.id.opcion_1);
		assertEquals(R.drawable.theory, Pantallas.imagen(menu, R.id.titulo_teoria));
		// Buttons and tipo values are paired by index.
		int[] botones = {R.id.info_campos, R.id.info_sensores, R.id.info_gps};
		String[] tipos = {"magnetismo", "sensor", "gps"};
		for (int i = 0; i < botones.length; i++) {
			menu.findViewById(botones[i]).performClick();
			// Each click queues one intent, which is removed here before the next click.
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(Activity_mostrar_teoria.class.getName(), intent.getComponent().getClassName());
			assertEquals(tipos[i], intent.getStringExtra("tipo"));
		}
	}

	@Test
	public void laPaginaSigueElIdiomaYMarcaSuBoton() throws Exception {
		Pantallas.guardarIdioma("es");
		Activity menu = Pantallas.desdeMenu(R.id.opcion_1);
		assertEquals(R.drawable.teoria, Pantallas.imagen(menu, R.id.titulo_teoria));
		menu.findViewById(R.id.info_sensores).performClick();
		Activity teoria = Pantallas.siguiente(menu);
		// Worked example: language es and tipo sensor give the folder es and the page sensor.html.
		assertEquals("http://apuntes.example:20162/TFG/es/sensor.html", pagina(teoria));
		assertEquals(R.drawable.estilo_boton_marcado, Pantallas.fondo(teoria, R.id.sensores));
		assertEquals(R.drawable.estilo_boton, Pantallas.fondo(teoria, R.id.magnetismo));

		// Switching topics inside the page screen reloads the WebView and moves the marked
		// background.
		teoria.findViewById(R.id.gps).performClick();
		assertEquals("http://apuntes.example:20162/TFG/es/gps.html", pagina(teoria));
		assertEquals(R.drawable.estilo_boton_marcado, Pantallas.fondo(teoria, R.id.gps));
		assertEquals(R.drawable.estilo_boton, Pantallas.fondo(teoria, R.id.sensores));
	}

	@Test
	public void sinIdiomaGuardadoCargaLaCarpetaDelDispositivo() throws Exception {
		Activity menu = Pantallas.desdeMenu(R.id.opcion_1);
		menu.findViewById(R.id.info_campos).performClick();
		Activity teoria = Pantallas.siguiente(menu);
		// With nothing saved, the device language gives the en folder.
		assertEquals("http://apuntes.example:20162/TFG/en/magnetismo.html", pagina(teoria));
		assertEquals(R.drawable.estilo_boton_marcado, Pantallas.fondo(teoria, R.id.magnetismo));
	}
}
