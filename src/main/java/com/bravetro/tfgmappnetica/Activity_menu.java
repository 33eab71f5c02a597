package com.bravetro.tfgmappnetica;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bravetro.tfgmappnetica.nonActivityClasses.Idioma;

import java.util.Locale;

/**
 * <h1>Clase que representa la vista del menú principal</h1>
 * <p> Cuando salta el evento onClick de los botones a llama a una actividad concreta
 * dependiendo del botóno pulsado, mediante un objeto context.
 * 
 *
 */
public class Activity_menu extends Activity implements Idioma{

	private Button opcion_teoria, opcion_brujula, opcion_mapa, opcion_opciones;
	private ImageView titulo_menu;

	private Context context;
	private Locale local;


	/**
	 * Método para realizar acciones necesarias al crear una actividad
	 * <p> Aquí se establece el layout xml a utilizar  y se crea un objeto context,
	 * así como los objetos para los botones y la imagen del título.</p>
	 * <p>Se crean también los onClick de los botones para que arranque una actividad
	 * u otra dependiendo del botón pulsado y se cambia la imagen de fondo del botón cuando
	 * éste ha sido pulsado.</p>
	 * @param savedInstanceState El estado posiblemente almacenado de una instancia anterior
	 * @category Activity - Android
	 * @see Activity(Android)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_menu);

		this.context = this;
		opcion_teoria = findViewById(R.id.opcion_1);
		opcion_brujula = findViewById(R.id.opcion_2);
		opcion_mapa = findViewById(R.id.opcion_3);
		opcion_opciones = findViewById(R.id.opcion_4);

		titulo_menu = findViewById(R.id.titulo_menu);

		opcion_teoria.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pressed look stays on after returning; onResume resets every button to the
				// normal style.
				opcion_teoria.setBackgroundResource(R.drawable.estilo_boton_pulsado);
				Intent intent = new Intent(context, Activity_teoria.class);
				startActivity(intent);

			}
		});

		opcion_brujula.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opcion_brujula.setBackgroundResource(R.drawable.estilo_boton_pulsado);
				Intent intent = new Intent(context, Activity_brujula.class);
				startActivity(intent);

			}
		});

		opcion_mapa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opcion_mapa.setBackgroundResource(R.drawable.estilo_boton_pulsado);
				Intent intent = new Intent(context, Activity_map.class);
				startActivity(intent);

			}
		});

		opcion_opciones.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opcion_opciones.setBackgroundResource(R.drawable.estilo_boton_pulsado);
				Intent intent = new Intent(context, Activity_opciones.class);
				startActivity(intent);

			}
		});

	}
	/**
	 * Método para realizar acciones necesarias al reanudar la actividad.
	 * <p> Vuelve a cargar el idioma y a su estado original los botones y en ese caso
	 * también el texto y la imagen dependiendo del idioma cargado</p>
	 * @category Activity - Android
	 * @see Activity(Android)
	 */

	@Override
	public void onResume()
	{   
		super.onResume();
		// Reloads the language on every resume so a change made in the options screen shows up
		// when coming back.
		cargarIdioma();
		opcion_teoria.setBackgroundResource(R.drawable.estilo_boton);
		opcion_brujula.setBackgroundResource(R.drawable.estilo_boton);
		opcion_mapa.setBackgroundResource(R.drawable.estilo_boton);
		opcion_opciones.setBackgroundResource(R.drawable.estilo_boton);
	}
	
	
	/*######METODOS IDIOMA########*/

	@Override
	public void cambiarIdioma(String lang){

		// An empty saved value means the language was never chosen, so the device locale is kept.
		if(!lang.equalsIgnoreCase("")){
			local = new Locale(lang);
			guardarIdioma(lang);
			Locale.setDefault(local);
			Configuration config = new Configuration();
			config.locale = local;
			// Changes the resources of the whole app process and sets the default locale, not just
			// this screen.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			actualizaTextos();
		} 
	}

	@Override
	public void guardarIdioma(String lang){

		final String SPIdioma = "Idioma";

		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SPIdioma, lang);
		// commit writes synchronously, so the next screen's cargarIdioma reads the new value.
		editor.commit();
	}

	@Override
	public void cargarIdioma(){

		final String SPIdioma = "Idioma";
		String lang;
		SharedPreferences prefs=getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
		lang=prefs.getString(SPIdioma, "");

		cambiarIdioma(lang);
	}

	@Override
	public void actualizaTextos(){

		opcion_teoria.setText(R.string.opcion_1);
		opcion_brujula.setText(R.string.opcion_2);
		opcion_mapa.setText(R.string.opcion_3);
		opcion_opciones.setText(R.string.opcion_4);

		// Title image is chosen by comparing the button text with the Spanish literal; any other
		// text gets the English image.
		if(opcion_opciones.getText().equals("Opciones")){
			titulo_menu.setImageResource(R.drawable.menu_principal);

		} else{
			titulo_menu.setImageResource(R.drawable.main_menu);
		}

	}
	

}
