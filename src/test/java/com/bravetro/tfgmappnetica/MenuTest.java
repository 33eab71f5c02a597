/*
 * Robolectric tests for the launcher menu. Its labels and title image follow the saved language,
 * or the device's when none is saved, and the device labels expected here are English. Each of the
 * four buttons takes the pressed background, starts its own screen, and gets its normal background
 * back on resume.
 */
package com.bravetro.tfgmappnetica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Kept in the same order as the screen classes in the navigation test, which are matched by
	 * index.
	 */
	private static final int[] OPCIONES = {R.id.opcion_1, R.id.opcion_2, R.id.opcion_3, R.id.opcion_4};

	@Test
	public void sinIdiomaGuardadoUsaElDelDispositivo() throws Exception {
		Activity menu = Pantallas.lanzar();
		assertEquals(Activity_menu.class, menu.getClass());
		assertEquals("Settings", Pantallas.texto(menu, R.id.opcion_4));
		assertEquals(R.drawable.main_menu, Pantallas.imagen(menu, R.id.titulo_menu));
		for (int opcion : OPCIONES) {
			assertEquals(R.drawable.estilo_boton, Pantallas.fondo(menu, opcion));
		}
	}

	@Test
	public void conEspanolGuardadoSeEtiquetaEnEspanol() throws Exception {
		Pantallas.guardarIdioma("es");
		Activity menu = Pantallas.lanzar();
		assertEquals("Teoría", Pantallas.texto(menu, R.id.opcion_1));
		assertEquals("Opciones", Pantallas.texto(menu, R.id.opcion_4));
		assertEquals(R.drawable.menu_principal, Pantallas.imagen(menu, R.id.titulo_menu));
	}

	@Test
	public void cadaBotonAbreSuPantallaYAlVolverRecuperaSuEstilo() throws Exception {
		Class<?>[] pantallas = {Activity_teoria.class, Activity_brujula.class, Activity_map.class, Activity_opciones.class};
		for (int i = 0; i < OPCIONES.length; i++) {
			// A fresh menu for each button, so earlier clicks leave no pressed background and no
			// pending intent.
			org.robolectric.android.controller.ActivityController<Activity_menu> controlador =
					Robolectric.buildActivity(Activity_menu.class).setup();
			Activity menu = controlador.get();
			menu.findViewById(OPCIONES[i]).performClick();
			assertEquals(R.drawable.estilo_boton_pulsado, Pantallas.fondo(menu, OPCIONES[i]));
			assertEquals(pantallas[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			// Pausing and then resuming stands for coming back from the opened screen.
			controlador.pause().resume();
			assertEquals(R.drawable.estilo_boton, Pantallas.fondo(menu, OPCIONES[i]));
		}
	}
}
