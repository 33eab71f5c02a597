/*
 * Robolectric tests for the options screen. Its change button toggles the Idioma value in
 * CommonPrefs between es and en and relabels the open screen at once, without reopening it.
 */
package com.bravetro.tfgmappnetica;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpcionesTest {

	/**
	 * Reads the saved language straight from preferences, giving an empty string when none was
	 * saved.
	 */
	private static String idioma(Activity pantalla) {
		return pantalla.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getString("Idioma", "");
	}

	@Test
	public void cambiarIdiomaAlternaEspanolEIngles() throws Exception {
		Pantallas.guardarIdioma("es");
		Activity opciones = Pantallas.desdeMenu(R.id.opcion_4);
		assertEquals("Español", Pantallas.texto(opciones, R.id.idioma_actual));

		// A single click both saves en and rewrites the visible texts and the title image.
		opciones.findViewById(R.id.cambiar_idioma).performClick();
		assertEquals("en", idioma(opciones));
		assertEquals("English", Pantallas.texto(opciones, R.id.idioma_actual));
		assertEquals("Language", Pantallas.texto(opciones, R.id.idioma));
		assertEquals(R.drawable.settings, Pantallas.imagen(opciones, R.id.titulo_opciones));

		opciones.findViewById(R.id.cambiar_idioma).performClick();
		assertEquals("es", idioma(opciones));
		assertEquals("Idioma", Pantallas.texto(opciones, R.id.idioma));
		assertEquals(R.drawable.opciones, Pantallas.imagen(opciones, R.id.titulo_opciones));
	}

	@Test
	public void sinIdiomaGuardadoElPrimerCambioPasaAEspanol() throws Exception {
		// With nothing saved the screen shows English, yet the first toggle writes es, just as
		// when English was saved.
		Activity opciones = Pantallas.desdeMenu(R.id.opcion_4);
		assertEquals("English", Pantallas.texto(opciones, R.id.idioma_actual));
		opciones.findViewById(R.id.cambiar_idioma).performClick();
		assertEquals("es", idioma(opciones));
		assertEquals(R.drawable.opciones, Pantallas.imagen(opciones, R.id.titulo_opciones));
	}
}
