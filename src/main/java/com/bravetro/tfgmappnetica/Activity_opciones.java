/*
 * Lets the user toggle the app language between Spanish and English and shows the current one. A
 * click on cambiar_idioma calls cambiarIdioma, which stores the code under "Idioma" in
 * "CommonPrefs", sets the default locale and resource configuration, and reloads every label. The
 * other screens read the same key when they resume.
 */
package com.bravetro.tfgmappnetica;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetro.tfgmappnetica.nonActivityClasses.Idioma;

import java.util.Locale;

public class Activity_opciones extends Activity implements Idioma {

	private TextView idioma_actual, cambiar_idioma, idioma, desarrollo, version;
	private ImageView titulo_opciones;
	private Locale local;
	private Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_opciones);

		this.context = this;

		idioma_actual = findViewById(R.id.idioma_actual);
		cambiar_idioma = findViewById(R.id.cambiar_idioma);
		idioma = findViewById(R.id.idioma);
		desarrollo = findViewById(R.id.desarrollo);
		version = findViewById(R.id.version);
		titulo_opciones = findViewById(R.id.titulo_opciones);
		
		// This runs after the views are looked up, because applying a saved language rewrites
		// their texts.
		cargarIdioma();

		cambiar_idioma.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {

				// The label is compared with the Spanish text, so a Spanish screen switches to
				// "en" and any other label switches to "es".
				if(idioma_actual.getText().equals("Español")){
					cambiarIdioma("en");
				}else{
					cambiarIdioma("es");
				}

			}

		});


	}
	/*######METODOS IDIOMA########*/

	@Override
	public void cambiarIdioma(String lang){

		if(!lang.equalsIgnoreCase("")){
			local = new Locale(lang);
			guardarIdioma(lang);
			Locale.setDefault(local);
			Configuration config = new Configuration();
			config.locale = local;
			// Updating the base context's resources makes the following setText calls resolve
			// strings in the new language.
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
		// commit writes synchronously, so the value is stored before the locale is applied.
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

		idioma.setText(R.string.idioma);
		idioma_actual.setText(R.string.idioma_actual);
		cambiar_idioma.setText(R.string.cambiar_idioma);
		desarrollo.setText(R.string.desarrollo);
		version.setText(R.string.version);

		// The title image is chosen by the same label test as the click handler.
		if(idioma_actual.getText().equals("Español")){

			titulo_opciones.setImageResource(R.drawable.opciones);

		}else{
			titulo_opciones.setImageResource(R.drawable.settings);
		}

	} 

}
